/*
 * Title bar that inflates its own layout and turns taps on the back area or the menu button into
 * one ClickType callback. The only constructor inflates the layout, sets full-width, wrap-content
 * params and a transparent background, then initView binds the children, so the setters work right
 * after construction. A shared touch listener gives the back area pressed feedback while returning
 * false, so the same taps still reach onClick.
 */
package com.alterel.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;

public class FlatTitleLayout extends RelativeLayout implements OnClickListener {
    /**
     * May be null; clicks are then ignored.
     */
    private OnTitleClickListener mListener;
    private TextView mTitleTv;
    private ImageButton mMenuBtn;
    
    public FlatTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Children are added to this layout itself, so initView can find them by id.
        LayoutInflater.from(context).inflate(R.layout.flat_title_layout, this);
        LayoutParams lParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lParams);
        setBackgroundColor(Color.TRANSPARENT);
        
        initView();
    }

    public static enum ClickType {
        BACK,
        MENU
    }
    
    public static interface OnTitleClickListener {
        void onTitleClick(ClickType type);
    }
    
    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }
    
    public void setMenuVisibility(int visibility) {
        mMenuBtn.setVisibility(visibility);
    }
    
    public ImageButton getMenuView() {
        return mMenuBtn;
    }
    
    @Override
    public void onClick(View v) {
        ClickType type;
        // The back layout and the back button both map to BACK; any other id returns without
        // calling the listener.
        switch(v.getId()) {
        case R.id.backLayout:
        case R.id.backIb:
            type = ClickType.BACK;
            break;
        case R.id.menuIb:
            type = ClickType.MENU;
            break;
        default:
            return;
        }
        
        if (mListener != null)
            mListener.onTitleClick(type);
    }
    
    /**
     * The inflated layout must contain titleTv, menuIb, backIb and backLayout; the last three are
     * dereferenced here, so a missing one fails with a null reference.
     */
    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.titleTv);
        
        mMenuBtn = (ImageButton) findViewById(R.id.menuIb);
        
        mMenuBtn.setOnClickListener(this);
        
        final View backIb = findViewById(R.id.backIb);
        backIb.setOnClickListener(this);
        
        final View backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        final int colorNormal = getResources().getColor(R.color.transparent);
        final int colorPress = getResources().getColor(R.color.back_background);
        
        // One listener serves both back views, so a press on either one dims the icon and tints
        // the layout.
        OnTouchListener backTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(backIb, 0.5f);
                    backLayout.setBackgroundColor(colorPress);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(backIb, 1.0f);
                    backLayout.setBackgroundColor(colorNormal);
                    break;
                }

                // Not consuming the event lets each view's own handling still deliver the click.
                return false;
            }
        };
        
        backIb.setOnTouchListener(backTouchListener);
        backLayout.setOnTouchListener(backTouchListener);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setAlpha(View view, float alpha) {
        // Below API 11 the call is skipped, so no dimming happens there.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }

}
