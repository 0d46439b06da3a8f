/*
 * Extends AlertDialog with a Builder that records title, message, custom view, two buttons and
 * cancel and key listeners, then applies them in create to a new MyAlertDialog. The height flag is
 * copied from the builder onto the dialog, and show reads it once the window is on screen to cap
 * the dialog's height. showIsOutsideCancelable sets touch-outside cancelling between create and
 * show.
 */
package com.ixvatra.security.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The app's alert dialog: an AlertDialog built by {@link Builder}, with a no-padding custom view,
 * an optional height limit and a one-call "show, cancelable outside or not".
 */
public class MyAlertDialog extends AlertDialog {

	private boolean mSuitableHeight;

	protected MyAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		// The limit must follow super.show, since the dialog's content is only installed in its
		// window during show and could not be measured before.
		super.show();
		if (mSuitableHeight) {
			limitHeight();
		}
	}

	/** Keeps the dialog at most 80% of the screen high; a shorter dialog keeps its own height. */
	private void limitHeight() {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		View decor = window.getDecorView();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Example: a 1920 px tall screen gives max = 1536; a dialog measuring 1700 px is set to
		// 1536, while one measuring 1200 px is left alone.
		int max = (int) (dm.heightPixels * 0.8f);
		// Width at most the screen width and height unspecified make the decor report its natural,
		// uncapped height.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if (decor.getMeasuredHeight() > max) {
			WindowManager.LayoutParams lp = window.getAttributes();
			// Only the window's height is changed; the width in the layout params stays as it was.
			lp.height = max;
			window.setAttributes(lp);
		}
	}

	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private boolean mNoPadding;
		private boolean mSuitableHeight;
		/**
		 * Dialogs are cancelable unless setCancelable(false) is called.
		 */
		private boolean mCancelable = true;
		private CharSequence mPositiveText, mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener, mNegativeListener;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnKeyListener mOnKeyListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setTitle(int resId) {
			return setTitle(mContext.getText(resId));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int resId) {
			return setMessage(mContext.getText(resId));
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/** The custom view fills the dialog without the default spacing around it. */
		public Builder setCustomNoPadding(boolean noPadding) {
			mNoPadding = noPadding;
			return this;
		}

		/** Limits a long dialog to a height that fits the screen. */
		public Builder enableShowWithSuitableHeight(boolean enable) {
			mSuitableHeight = enable;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(mContext.getText(resId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(mContext.getText(resId), listener);
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			mOnKeyListener = listener;
			return this;
		}

		public MyAlertDialog create() {
			MyAlertDialog dialog = new MyAlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mView != null) {
				if (mNoPadding) {
					// The four zeros are the left, top, right and bottom spacing around the view.
					dialog.setView(mView, 0, 0, 0, 0);
				} else {
					dialog.setView(mView);
				}
			}
			// A null listener still gets a button; AlertDialog dismisses on any button.
			if (mPositiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			dialog.setCancelable(mCancelable);
			if (mOnCancelListener != null) {
				dialog.setOnCancelListener(mOnCancelListener);
			}
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}
			// The flag is stored on the dialog rather than acted on here, because the height can
			// only be measured once show has run.
			dialog.mSuitableHeight = mSuitableHeight;
			return dialog;
		}

		public MyAlertDialog show() {
			MyAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/** Shows the dialog; a touch outside it cancels it only when {@code cancelable}. */
		public MyAlertDialog showIsOutsideCancelable(boolean cancelable) {
			MyAlertDialog dialog = create();
			// Android's Dialog also turns cancelable on when touch-outside cancelling is enabled,
			// so true here overrides an earlier setCancelable(false).
			dialog.setCanceledOnTouchOutside(cancelable);
			dialog.show();
			return dialog;
		}
	}
}
