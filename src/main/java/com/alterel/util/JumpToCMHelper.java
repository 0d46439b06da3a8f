package com.alterel.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alterel.common.Commons;

/**
 * Hands a job (space, appmgr, gamebox...) off to the big cleaner app: starts it when it is
 * installed, telling it which part was asked for, else opens its page in the market (or the web).
 */
public class JumpToCMHelper {

	public static final String[] CM_PACKAGES = {"com.alterel.mguard", "com.alterel.mguard_cn"};
	public static final String EXTRA_FROM = "from";

	/** Returns true when something could be started. */
	public static boolean openCm(String from, Context context) {
		if (context == null) {
			return false;
		}
		for (String pkg : CM_PACKAGES) {
			if (Commons.isHasPackage(context, pkg)) {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
				if (launch != null) {
					launch.putExtra(EXTRA_FROM, from);
					launch.putExtra("source", context.getPackageName());
					if (Commons.startActivity(context, launch)) {
						return true;
					}
				}
			}
		}
		String referrer = "utm_source=" + context.getPackageName() + "&utm_content=" + from;
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + CM_PACKAGES[0] + "&referrer=" + Uri.encode(referrer)));
		if (Commons.startActivity(context, market)) {
			return true;
		}
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
				+ CM_PACKAGES[0] + "&referrer=" + Uri.encode(referrer)));
		return Commons.startActivity(context, web);
	}
}
