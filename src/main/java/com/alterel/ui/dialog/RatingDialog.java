/*
 * Collects texts and listeners through setters and only builds the AlertDialog in showDialog, so
 * settings made after showDialog do not reach the dialog already on screen.
 */
package com.alterel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * "Rate us" dialog: title, text, a negative and a positive button. Each button runs its listener
 * and then closes the dialog.
 */
public class RatingDialog {
    private final Context mContext;
    private CharSequence mTitle;
    private CharSequence mContent;
    private CharSequence mNegText;
    private CharSequence mPosText;
    private View.OnClickListener mNegListener;
    private View.OnClickListener mPosListener;
    private DialogInterface.OnDismissListener mDismissListener;
    /**
     * Dialog from the latest showDialog call; each call builds and shows a new one.
     */
    private AlertDialog mDialog;

    public RatingDialog(Context context) {
        mContext = context;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener l) {
        mNegText = text;
        mNegListener = l;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener l) {
        mPosText = text;
        mPosListener = l;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mDismissListener = l;
    }

    public void showDialog(Activity activity) {
        // A null or finishing activity shows nothing; the builder uses this activity, not the
        // constructor's context.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(mTitle).setMessage(mContent);
        // A button is added only when its text was set; a listener set with null text is never
        // called.
        if (mNegText != null) {
            b.setNegativeButton(mNegText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener receives a null View, so it must not rely on its argument.
                    if (mNegListener != null) mNegListener.onClick(null);
                }
            });
        }
        if (mPosText != null) {
            b.setPositiveButton(mPosText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPosListener != null) mPosListener.onClick(null);
                }
            });
        }
        mDialog = b.create();
        // Only a dismiss listener set before showDialog is attached.
        if (mDismissListener != null) mDialog.setOnDismissListener(mDismissListener);
        mDialog.show();
    }
}
