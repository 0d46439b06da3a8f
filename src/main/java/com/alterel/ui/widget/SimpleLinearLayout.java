package com.alterel.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Base of small self-building bars: on construction the subclass inflates its content
 * (getView) and binds its views (initViews). An optional Bundle of extras is readable from
 * initViews through getExtra(); getParams says how the bar wants to be placed in a RelativeLayout.
 */
public abstract class SimpleLinearLayout extends LinearLayout {
    protected Context mContext;
    private Bundle mExtra;
    private ViewGroup mMainView;

    public SimpleLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SimpleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public SimpleLinearLayout(Context context, Bundle extra) {
        super(context);
        init(context, extra);
    }

    private void init(Context context, Bundle extra) {
        mContext = context;
        mExtra = extra;
        mMainView = getView();
        initViews();
    }

    abstract ViewGroup getView();

    abstract void initViews();

    public abstract void onDestroy();

    public abstract RelativeLayout.LayoutParams getParams();

    public Bundle getExtra() {
        return mExtra;
    }

    protected View findId(int id) {
        return mMainView != null ? mMainView.findViewById(id) : findViewById(id);
    }
}
