package com.alterel.cloudconfig;

import android.text.TextUtils;

/**
 * One cloud notification text (id, title, shown text, ticker) and the rule for language keys.
 */
public class CloudDocEntry {
    private final int mId;
    private final String mTitle;
    private final String mShow;
    private final String mTick;

    public CloudDocEntry(int id, String title, String show, String tick) {
        mId = id;
        mTitle = title;
        mShow = show;
        mTick = tick;
    }

    /** The cloud key of key for a language, e.g. ("title_1", "zh-TW") gives "title_1_zh-TW". */
    public static String getKey(String key, String language) {
        return TextUtils.isEmpty(language) ? key : key + "_" + language;
    }

    public int getId() { return mId; }
    public String getTitleStr() { return mTitle; }
    public String getShowStr() { return mShow; }
    public String getTickStr() { return mTick; }
}
