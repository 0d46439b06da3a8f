/*
 * Draws and handles one feedback image slot. An empty slot paints a dashed box with a plus sign in
 * onDraw, and a click on it asks the listener for an image using the view id; showImage fills the
 * slot and clearImage empties it again. mEmpty is the shared state that decides what is drawn,
 * whether clicks act and whether the delete mark shows, and each change also calls needShow or
 * needHide so the listener can rearrange slots. Set the listener before the slot is used, because
 * callbacks fired earlier reach no one.
 */
package com.alterel.functionfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.util.DimenUtils;

/**
 * One image slot of the feedback screen. Empty, it shows a dashed "+" box; a click asks the
 * listener to pick an image (request code = the slot's id). Filled, it shows the image with a
 * delete mark; deleting tells the listener which slot was cleared. The listener decides which
 * slots are shown (needShow / needHide).
 */
public class FeedbackAddView extends FrameLayout {
    private final ImageView mImage;
    private final TextView mDelete;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mEmpty = true;
    private OnFeedbackOperListener mListener;

    public interface OnFeedbackOperListener {
        void onDelete(int id);

        void onAdd(int requestCode);

        void needShow();

        void needHide();
    }

    public FeedbackAddView(Context context) {
        this(context, null);
    }

    public FeedbackAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this call the dashed empty box would
        // never be drawn.
        setWillNotDraw(false);
        int size = DimenUtils.dp2px(64);
        setMinimumWidth(size);
        setMinimumHeight(size);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(size, size));
        mDelete = new TextView(context);
        // The × sign on a translucent black square in the top-right corner serves as the delete
        // button.
        mDelete.setText("\u00D7");
        mDelete.setTextColor(0xFFFFFFFF);
        mDelete.setBackgroundColor(0x99000000);
        mDelete.setGravity(Gravity.CENTER);
        int d = DimenUtils.dp2px(20);
        addView(mDelete, new LayoutParams(d, d, Gravity.TOP | Gravity.RIGHT));
        mDelete.setVisibility(GONE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DimenUtils.dp2px(1));
        mPaint.setColor(0xFFAAAAAA);
        // Dashes are 8 px long with 6 px gaps, starting at phase 0.
        mPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A filled slot ignores clicks on its body; only the delete mark acts on it then.
                if (mEmpty && mListener != null) {
                    mListener.onAdd(getId());
                }
            }
        });
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImage();
            }
        });
    }

    /** Also settles which slots show at the start: the first empty slot only. */
    public void setOnFeedbackOperListener(OnFeedbackOperListener listener) {
        mListener = listener;
        if (mListener != null && mEmpty) {
            mListener.needHide();
        }
    }

    public void showImage(Bitmap bitmap) {
        // A null bitmap changes nothing and fires no callbacks.
        if (bitmap == null) return;
        mImage.setImageBitmap(bitmap);
        mEmpty = false;
        mDelete.setVisibility(VISIBLE);
        invalidate();
        if (mListener != null) {
            mListener.needShow();
        }
    }

    private void clearImage() {
        mImage.setImageDrawable(null);
        mEmpty = true;
        mDelete.setVisibility(GONE);
        invalidate();
        if (mListener != null) {
            // Callbacks fire only when a listener is set, in the order onDelete with the slot id,
            // then needHide.
            mListener.onDelete(getId());
            mListener.needHide();
        }
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public boolean isHide() {
        return getVisibility() != VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mEmpty) return;
        // Each arm of the plus is a quarter of the shorter side: for a 64x64 px slot s is 16, so
        // each line runs 32 px through the centre.
        float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 4f;
        // The rectangle is inset by 1 px so the outer half of the stroke is not clipped at the
        // view's edges.
        canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
        canvas.drawLine(w / 2 - s, h / 2, w / 2 + s, h / 2, mPaint);
        canvas.drawLine(w / 2, h / 2 - s, w / 2, h / 2 + s, mPaint);
    }
}
