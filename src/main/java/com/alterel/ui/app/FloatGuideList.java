/*
 * A singleton that shows floating guide tips as system-alert overlay windows and removes them
 * after a timeout. show() builds window parameters with layout(), inflates one of two bubble
 * layouts according to VIEW_TYPE, adds the view through TypeToastManager.showWindow and records it
 * with its Handler in mPops. Every item posts the same mDismissRunnable. Whichever timeout fires
 * first therefore runs dismiss(), which cancels the other pending posts and removes every recorded
 * window at once. The show_* helpers only pick message resources and icon types and pass them on
 * to FloatGuideConfiguration.showTips2.
 */
package com.alterel.ui.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FloatGuideList {
	public static final int ICON_TYPE_NO_NUM = 0;
	public static final int ICON_TYPE_ONE = 1;
	public static final int ICON_TYPE_TWO = 2;
	private WindowManager mWm = null;
	private Context mContext = null;
	private LayoutInflater mInflater;

	public enum VIEW_TYPE {
		VIEW_TYPE_SANSUNG, VIEW_TYPE_CLASSIC
	};

	/**
	 * Eagerly created, so the application context, WindowManager and inflater are fetched once,
	 * when the class is first used.
	 */
	private static FloatGuideList mInstance = new FloatGuideList();

	public static FloatGuideList getInstance() {
		return mInstance;
	}

	private List<FloatItem> mPops;

	private FloatGuideList() {
		mContext = MoSecurityApplication.getInstance();
		mWm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Synchronized together with dismiss() because both touch mPops. If viewType matches neither
	 * constant, view stays null and nothing is shown or recorded.
	 */
	public synchronized void show(Context context, int vOffsetPx,
			int arrowOffsetPx, long timeout, CharSequence message,
			boolean arrowUp, int iconType, VIEW_TYPE viewType) {

		WindowManager.LayoutParams lp = layout(context, vOffsetPx);
		View view = null;
		if (viewType == VIEW_TYPE.VIEW_TYPE_SANSUNG) {
			view = initTipsView2(arrowOffsetPx, message, arrowUp, iconType);
		} else if (viewType == VIEW_TYPE.VIEW_TYPE_CLASSIC) {
			view = initTipsView(arrowOffsetPx, message, arrowUp);
		}
		if (view != null) {
			TypeToastManager.showWindow(mWm, view, lp);
			// A new Handler binds to the calling thread's Looper, so show must run on a thread
			// that has one; the timeout is counted from this post.
			Handler mHandler = new Handler();
			mHandler.postDelayed(mDismissRunnable, timeout);
			FloatItem item = new FloatItem(view, mHandler);
			if (mPops == null) {
				mPops = new ArrayList<FloatItem>();
			}
			mPops.add(item);
		}
	}
	
	/**
	 * Maps the numbered icon types to drawables; ICON_TYPE_NO_NUM or any unknown value yields -1,
	 * which initTipsView2 treats as "no icon".
	 */
	private int getResIdByIconType(int type) {
		int icon = -1;
		switch (type) {
		case ICON_TYPE_ONE:
			icon = R.drawable.float_sys_1;
			break;
		case ICON_TYPE_TWO:
			icon = R.drawable.float_sys_2;
			break;
		default:
			break;
		}
		return icon;
	}

	/**
	 * 气泡布局
	 */
	private View initTipsView2(int arrowOffsetPx, CharSequence message,
			boolean arrowUp, int iconType) {
		View view = mInflater.inflate(R.layout.float_guide_2, null);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.float_area);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		TextView tv = (TextView) view.findViewById(R.id.content);
		int padding = 0;
		if(arrowUp){
			iv.setPadding(iv.getPaddingLeft(), iv.getPaddingTop() + padding,
					iv.getPaddingRight(), iv.getPaddingBottom());
			tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop() + padding,
					tv.getPaddingRight(), tv.getPaddingBottom());
		}else {
			// With the arrow at the bottom, the icon is pushed down by 3dp; padding is 0, so the
			// other adjustments leave the sizes unchanged.
			iv.setPadding(iv.getPaddingLeft(), iv.getPaddingTop() + DimenUtils.dp2px(3),
					iv.getPaddingRight(), iv.getPaddingBottom() + padding);
			tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(),
					tv.getPaddingRight(), tv.getPaddingBottom() + padding);
		}
		if (arrowUp) {
			rl.setBackgroundResource(R.drawable.float_arrow_up);
		} else {
			rl.setBackgroundResource(R.drawable.float_arrow_down);
		}

		int icon = getResIdByIconType(iconType);
		if (icon != -1) {
			iv.setImageResource(icon);
		} else {
			// Without an icon the text takes the whole row, so it is centered horizontally
			// instead.
			iv.setVisibility(View.GONE);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		tv.setText(message);
		return view;
	}

	/**
	 * 气泡布局
	 */
	private View initTipsView(int arrowOffsetPx, CharSequence message,
			boolean arrowUp) {
		View view = mInflater.inflate(R.layout.float_guide_1, null);
		View iv = view.findViewById(R.id.icon);
		// The classic layout never shows an icon; only one of the two arrow views is made visible,
		// matching the arrowUp direction.
		iv.setVisibility(View.GONE);

		View arrow;
		if (arrowUp) {
			arrow = view.findViewById(R.id.arrow_up);
			arrow
					.setBackgroundResource(R.drawable.poparrow_up);
			view.findViewById(R.id.arrow).setVisibility(View.GONE);
		} else {
			arrow = view.findViewById(R.id.arrow);
			arrow.setBackgroundResource(R.drawable.poparrow);
			view.findViewById(R.id.arrow_up).setVisibility(
					View.GONE);
		}
		arrow.setVisibility(View.VISIBLE);

		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setText(message);

		// A non-positive offset hides the arrow, but the margin below is still written. For
		// example, 40 shifts the arrow 40px from the left edge of its parent.
		if (arrowOffsetPx <= 0) {
			arrow.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow
				.getLayoutParams();
		lp.leftMargin = arrowOffsetPx;
		return view;
	}

	/**
	 * Cancels each item's pending dismiss post before removing its window, so a later timeout does
	 * not call dismiss again for a tip that is already gone. Entries are dropped through the
	 * iterator to avoid a ConcurrentModificationException.
	 */
	public synchronized void dismiss() {
		if (mPops != null && mPops.size() > 0) {
			Iterator<FloatItem> iter = mPops.iterator();
			while (iter.hasNext()) {
				FloatItem fi = iter.next();
				if (fi.root != null) {
					if (fi.mHandler != null) {
						fi.mHandler.removeCallbacks(mDismissRunnable);
						fi.mHandler = null;
					}
					mWm.removeView(fi.root);
					fi.root = null;
					iter.remove();
				}
			}
		}

	}

	/**
	 * Produces a full-width strip 70dp high, anchored to the top of the screen and moved down by
	 * yOffset pixels.
	 */
	private WindowManager.LayoutParams layout(Context context, int yOffset) {
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP;
		lp.format = PixelFormat.RGBA_8888;
		lp.height = DimenUtils.dp2px(70);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		lp.y = yOffset;

		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format = PixelFormat.RGBA_8888;
		// This assignment replaces the earlier flags value. The window takes no key focus and lets
		// touches outside its bounds reach the windows behind it.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.packageName = context.getApplicationContext().getPackageName();
		return lp;
	}

	/**
	 * Shared by all items, which is why removeCallbacks with this one instance cancels any pending
	 * post.
	 */
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	class FloatItem {
		View root = null;
		Handler mHandler = null;

		public FloatItem(View r, Handler h) {
			root = r;
			mHandler = h;
		}

	}
	
	public void show_TIPS_DISABLE_UPDATE() {
		FloatGuideConfiguration.showTips2(":TIPS_DISABLE_UPDATE", "default",
				0);
	}

	/**
	 * On API 19 and above a different first-step string is used. When both flags are set, two tips
	 * carry the step-one and step-two icons. When only one flag is set, its tip shows no number,
	 * and when neither is set nothing is shown; period is not read.
	 */
	public void show_TIPS_DISABLE_AND_FORCESTOP(boolean addforcestop, boolean adddisable ,long period) {
		int msgId = R.string.ab_disable_step1;
		if (Build.VERSION.SDK_INT >= 19) {
			msgId = R.string.ab_disable_step1_android44;
		}
		if (addforcestop && adddisable) {
			FloatGuideConfiguration.showTips2(":TIPS_DISABLE_AB", "default",
					msgId, ICON_TYPE_ONE);
			FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB",
					"default", R.string.ab_disable_step2, ICON_TYPE_TWO);
		} else if (addforcestop) {
			FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB",
					"default", R.string.ab_disable_step2, ICON_TYPE_NO_NUM);
		} else if (adddisable) {
			FloatGuideConfiguration.showTips2(":TIPS_DISABLE_AB", "default",
					msgId, ICON_TYPE_NO_NUM);
		}
	}

	public void showForceStopIfPossible() {
		FloatGuideConfiguration.showTips2(":TIPS_FORCE_STOP_AB", null,
				R.string.ab_disable_step2, ICON_TYPE_NO_NUM);
	}
}
