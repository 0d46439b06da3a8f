package com.alterel.ui.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Guards for delayed UI work: is the screen's activity going away, and a null-safe visibility change. */
public class MarketUtils {

	/** True when the context's activity is finishing or destroyed (or there is no context). */
	public static boolean checkIsFinishing(Context context) {
		if (context == null) {
			return true;
		}
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == null || base == context) {
				break;
			}
			context = base;
		}
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			return act.isFinishing() || act.isDestroyed();
		}
		return false;
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}
}
