package com.alterel.ui.resultpage.item;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import client.core.model.Event;

/**
 * One card of a result page. posid identifies the card (for clicks and reports); the adapter sets
 * pageid, isfirst, isLast and showline before it shows the card.
 */
public abstract class BottomItem {
    private static final String TAG = "BottomItem";

    public int posid;
    public int pageid;
    public boolean isfirst;
    public boolean isLast;
    /** Flat index of the card in the whole list. */
    public int showline;
    protected boolean mFocus = false;
    protected int mClickCount = 0;

    public abstract View getView(LayoutInflater inflater, View convertView);

    /** A card with focus is the recommended one of its list. */
    public void setFocus(boolean focus) {
        mFocus = focus;
    }

    public void click() {
        mClickCount++;
    }

    /** Records that the card was shown (and how often it was clicked). */
    public void report() {
        Log.d(TAG, "card shown posid=" + posid + " page=" + pageid + " line=" + showline
                + " first=" + isfirst + " clicks=" + mClickCount);
    }

    /**
     * Lets a card react to a "ui" event while its page is shown: 0 unchanged, 1 changed (list is
     * redrawn), 2 the card is no longer needed (it is removed).
     */
    public int onEventInUiThread(Event event) {
        return 0;
    }

    /** True when view's tag is not a holder of the given class, so the view can't be reused. */
    protected static boolean checkViewHolder(View view, Class<?> holderClass) {
        Object tag = view == null ? null : view.getTag();
        return tag == null || !holderClass.isInstance(tag);
    }

    /** String.format that gives the format itself back instead of throwing. */
    public static String safeFormart(String format, Object... args) {
        return safeFormat(format, format, args);
    }

    public static String safeFormat(String format, String defValue, Object... args) {
        if (format == null) return defValue;
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static Spanned safeFormatHtml(String html) {
        try {
            return Html.fromHtml(html == null ? "" : html);
        } catch (Exception e) {
            return new android.text.SpannedString(html == null ? "" : html);
        }
    }
}
