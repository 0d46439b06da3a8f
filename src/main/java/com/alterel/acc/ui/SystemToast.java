package com.alterel.acc.ui;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;

public class SystemToast {

	/**
	 * Lock guarding creation and reuse of the shared toast.
	 */
	private static Object mSyncObject = new Object();
	private static Toast mToast;
    
    /**
     * 显示Toast
     * @param context 
     * @param str 显示的字符串
     * @param isNeedLogo 是否带Logo
     * @param locTop 是否顶部显示
     * @param longShow 长时间或短时间显示
     */
	private static void showToast(final Context context, final String str,
			final boolean isNeedLogo, final boolean locTop,
			final int additionY, final int textSize, final boolean longShow) {
		// A null or empty string shows nothing.
		if (TextUtils.isEmpty(str)) {
			return;
		}
		synchronized (mSyncObject) {
			if (mToast != null) {
				// Below API 14 the shown toast is cancelled before it is shown again.
				if (Build.VERSION.SDK_INT < 14) {
					mToast.cancel();
				}
				// On reuse, only the text and duration change; logo, gravity, offset and text size
				// stay as set by the first call.
				View nView = mToast.getView();
				if (nView != null) {
					TextView content = (TextView) nView
							.findViewById(R.id.content);
					Spanned s = Html.fromHtml(str);
					content.setText(s);
				}
				mToast.setDuration(longShow ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
			} else {
				View nView = View.inflate(context, R.layout.system_toast_layout, null);
				if (!isNeedLogo) {
					View image = nView.findViewById(R.id.image);
					if (image != null) {
						image.setVisibility(View.GONE);
					}
				}
				TextView content = (TextView) nView.findViewById(R.id.content);
				content.setText(Html.fromHtml(str));
				// A size of 0 or less keeps the size from the layout.
				if (textSize > 0)
				    content.setTextSize(textSize);

				// The view is measured with an unspecified size so that its natural height is
				// known before the offset is computed.
				int hm = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				nView.measure(0, hm);

				final int VIEW_HEIGHT_DP = 283;
				// 除开标题和按钮的高度
				int windowHeight = DimenUtils.getWindowHeight();
				windowHeight -= DimenUtils.dp2px(VIEW_HEIGHT_DP);

				// Example: a 1920 px window minus 283 dp at density 3 (849 px) leaves 1071; half
				// is 535, and a 135 px toast gives (535 − 135) / 2 = 200 px. A tall toast can make
				// this negative.
				int topMargin = ((windowHeight) / 2 - nView.getMeasuredHeight())
						/ 2;
				topMargin += additionY;

				mToast = new Toast(context);
				mToast.setView(nView);
				mToast.setDuration(longShow ? Toast.LENGTH_LONG
						: Toast.LENGTH_SHORT);
				mToast.setGravity(locTop ? Gravity.TOP : Gravity.BOTTOM, 0,
						topMargin);
			}
			TypeToastManager.showToast(mToast);
		}
	}

	public static void showToast(final Context context, final String str,
			final boolean longShow) {
		showToast(context, str, true, false, 0, 0, longShow);
	}
}
