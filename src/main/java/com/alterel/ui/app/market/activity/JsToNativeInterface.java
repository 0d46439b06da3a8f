/*
 * Exposes methods that page JavaScript in MarketAppWebActivity can call through the
 * @JavascriptInterface bridge. They check and open installed packages, start activities, open
 * URLs, report install state as JSON, and share a snapshot of the web view. The package name,
 * source and category come from the four-argument constructor.
 */
package com.alterel.ui.app.market.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.util.CameraUtils;
import com.alterel.util.TypeToastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsToNativeInterface {

	MarketAppWebActivity mActivity = null;
	private String packageName;
	private int mFromSource;
	private int mCategory;

	public JsToNativeInterface(MarketAppWebActivity activity, String pkgName,
			int fromsource, int category) {
		mActivity = activity;
		this.packageName = pkgName;
		this.mFromSource = fromsource;
		this.mCategory = category;
	}

	/**
	 * Leaves packageName null, so openInstallApp does nothing for objects built this way.
	 */
	public JsToNativeInterface(MarketAppWebActivity activity) {
		mActivity = activity;
	}

	@JavascriptInterface
	public void openInstallApp() {
		// Opens the package only if it is installed, then closes the hosting activity. A missing
		// package leaves the page in place.
		if (!TextUtils.isEmpty(packageName)) {
			boolean isInstall = Commons.isHasPackage(mActivity,
					packageName);
			if (isInstall) {
				Commons.openApp(mActivity, packageName);
				mActivity.finish();
			}
		}
	}

	@JavascriptInterface
	public boolean onGo2CmActivity(String pkgname,String clsname) {
		Intent intent = new Intent();
		intent.setClassName(pkgname, clsname);
		if (isExportedActivity(intent.getComponent())) {
			Commons.startActivity(mActivity, intent);
		}
		return true;
	}

	/**
	 * Returns false when there is no activity or component, or when PackageManager cannot resolve
	 * it. Otherwise the manifest's exported flag decides.
	 */
	private boolean isExportedActivity(ComponentName component) {
		if (mActivity == null || component == null) {
			return false;
		}
		try {
			ActivityInfo info = mActivity.getPackageManager().getActivityInfo(component, 0);
			return info != null && info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@JavascriptInterface
	public String checkInstall(String pkg) {
		String jsonStr = null;
		if (pkg != null && pkg.length() > 0) {
			JSONObject deviceInfoObj = new JSONObject();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(pkg);
				if (jsonArray != null && jsonArray.length() > 0) {
					Object object;
					for (int i = 0; i < jsonArray.length(); i++) {
						object = jsonArray.get(i);
						if (object != null && object instanceof String) {
							deviceInfoObj.put(
									(String) object,
									Commons
											.isHasPackage(
													mActivity,
													(String) object));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonStr = deviceInfoObj.toString();
		}
		return jsonStr;
	}

	@JavascriptInterface
	public void openFacebook(String url) {
		if (mActivity != null && !TextUtils.isEmpty(url)) {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			it.setData(content_url);

			// Sends the view intent to that package only when it is installed; otherwise any
			// handler for the URL may open it.
			if (Commons.isHasPackage(mActivity,
					"com.facebook.katana")) {
				it.setPackage("com.facebook.katana");
			}
			Commons.startActivity(mActivity, it);
		}
	}

	@JavascriptInterface
	public void onShareToFriends(String content, String url) {
		// Snapshots the main web view with request code 1002, then shows a toast from
		// giftbox_lottery_noshareapp.
		CameraUtils.snapShare(mActivity.getMainWebView(),
				1002, null);
		Toast toast = Toast.makeText(mActivity, mActivity
				.getString(R.string.giftbox_lottery_noshareapp), Toast.LENGTH_SHORT);
		TypeToastManager.showToast(toast);
	}
}
