/*
 * Shows a full-screen overlay while a list of packages is processed, turning each progress report
 * into an icon event queued on an animation layout. CoverManager drives it through IMonitor:
 * onStart records the package count, each onProgress counts down and marks the last package as the
 * finish event, and onEnd removes the window and resets the animation layout. The animation layout
 * calls back through IAnimCallback, and each animated icon lowers the remaining count shown in the
 * shadow text. show must add the window before CoverManager is told it is ready, and mShowed keeps
 * the window from being added or removed twice.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;

import java.util.List;

/**
 * [一键加速/待机保护_全屏遮罩]
 *
 */
public final class CoverWindow implements CoverManager.IMonitor, CoverAnimLayout.IAnimCallback {
	private static final String TAG = "CoverWindow";
	private static final boolean DEBUG = false;

	private ICallback mCallback;

	/** 是否需要显示时，进行侧滑动画 **/
	private boolean mNeedSlideAnim = false;
	/** 是否已经显示到界面上 **/
	private boolean mShowed;
	private Context mContext;
	private WindowManager mWinMgr;
	private WindowManager.LayoutParams mLayoutParams;
	private View mRootView;
	private FlatTitleLayout mTitleView;
	private CoverAnimLayout mAnimLayout;
	private TextView mShadowTextView;
	
	/**
	 * Counts packages not yet reported through onProgress; onStart sets it to the total.
	 */
	private int mCurrIndex = 0;
	/**
	 * Packages still shown as remaining; lowered once per animated icon and never below zero.
	 */
	private int mPkgCount;

	/**
	 * 构造方法
	 * 
	 * @param context context
	 */
	public CoverWindow(Context context) {
		mContext = context;
		mWinMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		initView();
	}

	/**
	 * 设置回调
	 * 
	 * @param callback 回调函数
	 */
	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	@Override
	public void onStart(List<String> listPkg, int optCode) {
		// A null list counts as zero packages.
		mPkgCount = (listPkg == null ? 0 : listPkg.size());
		mCurrIndex = mPkgCount;
	}

	@Override
	public void onProgress(String pkg, int optCode, int result, boolean isEnd) {
		Drawable icon = null;
		// The icon is loaded synchronously on the calling thread, and a recycled bitmap is skipped
		// because it can no longer be drawn.
		Bitmap bmp = BitmapLoader.getInstance().loadIconSyncByPkgName(pkg);
		if (bmp != null && !bmp.isRecycled()) {
			icon = new BitmapDrawable(bmp);
		}

		if (icon == null) {
			icon = mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}

		// Example with 3 packages: the calls leave the index at 2, 1 and 0, so only the third
		// becomes ID_FINISH. Any extra call beyond the total is also a finish event.
		mCurrIndex--;
		CoverAnimLayout.Event event = new CoverAnimLayout.Event();
		// 最后一个包为结束事件(2)，其余为图标事件(1)
		event.id = (mCurrIndex <= 0 ? CoverAnimLayout.Event.ID_FINISH : CoverAnimLayout.Event.ID_PROGRESS);
		event.icon = icon;

		// 添加到Anim队列
		mAnimLayout.addEvent(event);
	}

	@Override
	public void onEnd() {
		close();
		// 因为该窗口可以隐藏，因此必须先把mAnimLayout清空，后续再用的时候，重新开始
		mAnimLayout.clear();
		// 通知动画Layout，加速结束，外部不能再向其添加消息
		mAnimLayout.callbackFinish();
	}
	
	@Override
	public void onAnimProgress(boolean isFinish) {
		// The guard keeps the count at zero if more icons animate than onStart announced.
		if (mPkgCount > 0) {
			mPkgCount--;
		}
	}

	@Override
	public void onAnimRefreshNumber() {
		// The plural string is used above 1, and the singular string for 1 and 0.
		if (mPkgCount > 1) {
			mShadowTextView.setText(mContext.getString(R.string.acc_tag_stop_apps_number, 
					String.valueOf(mPkgCount)));
		} else {
			mShadowTextView.setText(mContext.getString(R.string.acc_tag_stop_apps_number_single, 
					String.valueOf(mPkgCount)));
		}
	}
		
	/**
	 * 设置是否需要滑入滑出动画
	 * 
	 * @param need true：需要；false：不需要
	 */
	public void setNeedSlideAnimation(boolean need) {
		mNeedSlideAnim = need;
	}

	/**
	 * 显示
	 */
	public void show() {
		// A repeated call while the window is shown does nothing, and notifyReady is not sent
		// again.
		if (!mShowed) {
			if (mWinMgr != null && mRootView != null) {
				try {
					// If adding the window throws, mShowed stays false and the failure is reported
					// through notifyFailed below.
					TypeToastManager.showWindow(mWinMgr, mRootView, getLayoutParams());
					mShowed = true;
				} catch (Exception e) {
				}
			}

			if (mShowed) {
				// 因为显示是异步的，所以等待显示后，通知CoverManager，CoverWin已经准备就绪
				// 之后就开始添加当前的和后续的消息到Anim消息队列
				if (mNeedSlideAnim) {
					// With the slide animation, notifyReady is held back 300 ms, so icon events
					// start arriving after the window has slid in.
					CoverManager.postDelayed(new Runnable() {
						@Override
						public void run() {
							CoverManager.notifyReady();
						}
					}, 300);
				} else {
					CoverManager.notifyReady();
				}
			} else {
				// 显示失败
				CoverManager.notifyFailed();
			}
		}
	}

	/**
	 * 关闭
	 */
	public void close() {
		if (mShowed) {
			if (mWinMgr != null && mRootView != null) {
				try {
					// If removeView throws, mShowed stays true, so onClose is not called and a
					// later close tries again.
					mWinMgr.removeView(mRootView);
					mShowed = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!mShowed && mCallback != null) {
				mCallback.onClose();
			}
		}
	}

	private void initView() {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.cover_layout, null);
		mTitleView = (FlatTitleLayout) mRootView.findViewById(R.id.cover_title_layout);
		mAnimLayout = (CoverAnimLayout) mRootView.findViewById(R.id.coverAnimLayout);
		mShadowTextView = (TextView) mRootView.findViewById(R.id.shadowTextView);
		mAnimLayout.setCallback(this);

		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setTitle(mContext.getString(R.string.acc_tag_auto_stop_title));
		mTitleView.setMenuVisibility(View.GONE);
		// Any click on the title, whatever its type, goes to the callback as a back press.
		mTitleView.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(FlatTitleLayout.ClickType type) {
				if (mCallback != null) {
					mCallback.onBackPress();
				}
			}

		});
	}

	/**
	 * The params are built once and cached, so setNeedSlideAnimation changes the window animation
	 * only when called before the first show.
	 */
	private WindowManager.LayoutParams getLayoutParams() {
		if (mLayoutParams == null) {
			mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.width = DimenUtils.getScreenWidth();
			mLayoutParams.height = DimenUtils.getScreenHeight();
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mLayoutParams.format = PixelFormat.RGBA_8888;
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mLayoutParams.windowAnimations = (mNeedSlideAnim ? R.style.AppStandbyAnim : R.style.AppStandby_NoAnim);
			mLayoutParams.packageName = mContext.getPackageName();
		}

		return mLayoutParams;
	}

	public interface ICallback {
		public void onBackPress();

		public void onClose();
	}
}
