package com.alterel.ui.app;

import android.content.Context;

import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Where and how one guide tip shows on a device group: its vertical place and arrow place (parts
 * of the screen height and width), its text and arrow direction. The static show methods look up
 * the entry for this phone in {@link FloatGuideConfigurationHelper} and show it.
 */
public class FloatGuideConfiguration {

	private static final long TIP_SHOW_TIME = 8000;

	public static class FGCSetting implements Cloneable {
		public float voffset;
		public float arrowHoffset;
		public int msgResId;
		public boolean mArrowUp;
		public FloatGuideList.VIEW_TYPE mViewType = FloatGuideList.VIEW_TYPE.VIEW_TYPE_SANSUNG;

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private final FGCSetting mSetting;

	public FloatGuideConfiguration(float voffset, float arrowHoffset, int msgResId, boolean arrowUp) {
		mSetting = new FGCSetting();
		mSetting.voffset = voffset;
		mSetting.arrowHoffset = arrowHoffset;
		mSetting.msgResId = msgResId;
		mSetting.mArrowUp = arrowUp;
	}

	public FloatGuideConfiguration(FGCSetting setting) {
		mSetting = setting;
	}

	private int voffsetPx() {
		return (int) (DimenUtils.getScreenHeight() * mSetting.voffset);
	}

	private int arrowOffsetPx() {
		return (int) (DimenUtils.getScreenWidth() * mSetting.arrowHoffset);
	}

	private static CharSequence text(Context ctx, int resId) {
		return resId != 0 ? ctx.getText(resId) : "";
	}

	/** Shows this tip alone (replacing the one shown), with its own text. */
	private void showSingle() {
		Context ctx = MoSecurityApplication.getInstance();
		FloatGuide.getInstance().dismiss();
		FloatGuide.getInstance().show(ctx, voffsetPx(), arrowOffsetPx(), TIP_SHOW_TIME, text(ctx, mSetting.msgResId));
	}

	private static void showSingle(String actionTag) {
		FloatGuideConfiguration c = FloatGuideConfigurationHelper.getInst()
				.getFloatGuideConfiguration(actionTag, FloatGuideConfigurationHelper.TIP_DEFAULT);
		if (c != null) {
			c.showSingle();
		}
	}

	public static void show_TIPS_DISABLE() {
		showSingle(FloatGuideConfigurationHelper.TIPS_DISABLE);
	}

	public static void show_TIPS_ENABLE() {
		showSingle(FloatGuideConfigurationHelper.TIPS_ENABLE);
	}

	public static void show_TIPS_DISABLE_UPDATE() {
		showSingle(FloatGuideConfigurationHelper.TIPS_DISABLE_UPDATE);
	}

	public static void showTips2(String actionTag, String defaultPhoneTag, int msgResId) {
		showTips2(actionTag, defaultPhoneTag, msgResId, FloatGuideList.ICON_TYPE_NO_NUM);
	}

	/**
	 * Adds the tip of {@code actionTag} for this phone (or {@code defaultPhoneTag}'s; nothing when
	 * neither has one) to the tip list. A {@code msgResId} of 0 keeps the entry's own text.
	 */
	public static void showTips2(String actionTag, String defaultPhoneTag, int msgResId, int iconType) {
		FloatGuideConfiguration c = FloatGuideConfigurationHelper.getInst()
				.getFloatGuideConfiguration(actionTag, defaultPhoneTag);
		if (c == null) {
			return;
		}
		Context ctx = MoSecurityApplication.getInstance();
		int resId = msgResId != 0 ? msgResId : c.mSetting.msgResId;
		FloatGuideList.getInstance().show(ctx, c.voffsetPx(), c.arrowOffsetPx(), TIP_SHOW_TIME,
				text(ctx, resId), c.mSetting.mArrowUp, iconType, c.mSetting.mViewType);
	}
}
