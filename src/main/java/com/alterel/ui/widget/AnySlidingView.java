package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * A layer over the screen whose content slides up from the bottom when opened and back down when
 * closed, over a dimmed background; a touch on the dimmed part closes it. The listener hears the
 * start (onOpen / onClose) and the end (onOpened / onClosed) of each move.
 */
public class AnySlidingView extends FrameLayout {
    private static final long DURATION = 300;
    private View mContent;
    private boolean mOpened;
    private OnInteractListener mListener;

    public interface OnInteractListener {
        void onOpen();

        void onOpened();

        void onClose();

        void onClosed();
    }

    public AnySlidingView(Context context) {
        this(context, null);
    }

    public AnySlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLayer(true);
            }
        });
    }

    public void setContent(View content, FrameLayout.LayoutParams params) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        if (content != null) {
            content.setClickable(true);
            addView(content, params);
        }
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void closeLayer(boolean animate) {
        if (!mOpened) return;
        mOpened = false;
        if (mListener != null) mListener.onClose();
        slide(animate, 0f, 1f, new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                if (mListener != null) mListener.onClosed();
            }
        });
    }

    /** Moves the content between from and to (fractions of its height below its place). */
    private void slide(boolean animate, final float from, final float to, final Runnable end) {
        final View content = mContent;
        if (!animate || content == null || content.getHeight() == 0) {
            if (content != null) content.setTranslationY(0f);
            end.run();
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.setTranslationY(content.getHeight() * (Float) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.setTranslationY(0f);
                end.run();
            }
        });
        anim.start();
    }
}
