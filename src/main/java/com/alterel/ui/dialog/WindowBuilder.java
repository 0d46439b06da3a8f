/*
 * Holds a white, padded vertical LinearLayout that parts are appended to, and on the first show
 * wraps it in a title-less Dialog with a transparent window, which is reused afterwards.
 * close(reason) stores the reason just before dismissing, and the dismiss listener reads and
 * clears it. That lets any dismissal not made through close report 0.
 */
package com.alterel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Builds a window from parts stacked top to bottom (appendView) and shows it as a dialog.
 * close(reason) dismisses it and hands the reason to the OnDialogDismissListener.
 */
public class WindowBuilder {
    /** Told why the window closed (0 for back key or outside touch). */
    public interface OnDialogDismissListener {
        /**
         * WindowBuilder ignores the returned boolean.
         */
        boolean onDismiss(int closeReason);
    }

    protected final Context mContext;
    protected final LinearLayout mRoot;
    private Dialog mDialog;
    private OnDialogDismissListener mDismissListener;
    /**
     * Set only for the length of a dismiss started by close, then reset to 0 by the dismiss
     * listener.
     */
    private int mCloseReason = 0;

    public WindowBuilder(Context context) {
        mContext = context;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(Color.WHITE);
        // 8 dp converted to pixels for the current screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        mRoot.setPadding(pad, pad, pad, pad);
    }

    public View getRootView() {
        return mRoot;
    }

    public WindowBuilder appendView(View view) {
        if (view != null) {
            // addView throws for a view that already has a parent, so the view is detached from
            // its old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mRoot.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public void setOnDismissListener(OnDialogDismissListener l) {
        mDismissListener = l;
    }

    public void show() {
        // The dialog is created once; later calls show the same dialog, and parts appended after
        // that appear in it because mRoot is its content.
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mRoot);
            mDialog.setCanceledOnTouchOutside(true);
            Window w = mDialog.getWindow();
            // A transparent window lets only mRoot's white background show.
            if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    int reason = mCloseReason;
                    mCloseReason = 0;
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss(reason);
                    }
                }
            });
        }
        // A failure to show is swallowed, and the window stays hidden.
        try {
            mDialog.show();
        } catch (RuntimeException e) {
            // the activity went away before the window could be shown
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void close() {
        close(0);
    }

    public void close(int reason) {
        // Closing a window that is not showing does nothing and calls no listener.
        if (isShow()) {
            mCloseReason = reason;
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                // Clears the reason when dismiss fails, so a later back key or outside touch
                // reports 0 and not this stale reason.
                mCloseReason = 0;
            }
        }
    }
}
