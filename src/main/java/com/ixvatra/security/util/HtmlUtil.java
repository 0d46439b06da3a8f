package com.ixvatra.security.util;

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

	public static String fmtB(String text) {
		return "<b>" + text + "</b>";
	}

	public static String fmtColor(String text, Color color) {
		return "<font color='" + color.value + "'>" + text + "</font>";
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}
}
