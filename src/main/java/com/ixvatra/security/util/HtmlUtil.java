/*
 * Wraps text in bold or font-colour tags and turns such html into a Spanned, choosing the fromHtml
 * overload by API level.
 */
package com.ixvatra.security.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/** Builds the small html snippets that buttons and labels show (bold, coloured) and parses them. */
public class HtmlUtil {

	public enum Color {
		White("#ffffff"),
		TextBlue2("#2c64d9");

		public final String value;

		Color(String value) {
			this.value = value;
		}
	}

	public static String fmtB(CharSequence text) {
		return "<b>" + text + "</b>";
	}

	public static String fmtColor(String text, Color color) {
		return "<font color='" + color.value + "'>" + text + "</font>";
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		// Null parses as an empty string; from API 24 the legacy mode flag keeps the older parsing
		// behaviour.
		String s = html == null ? "" : html;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(s);
	}
}
