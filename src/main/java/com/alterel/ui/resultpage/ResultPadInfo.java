package com.alterel.ui.resultpage;

import com.alterel.ui.resultpage.lite.ItemGroup;

import java.util.List;

/**
 * What a result page shows: the header (icon, title, number and unit or subtitle, description),
 * the share data, the bottom button text, the page id and the card groups below.
 */
public class ResultPadInfo {
    public int mIconId;
    /** 1 junk, 2 boost, 3 memory, ... : the page id used for reports and first-show flags. */
    public int mFromPage;
    public CharSequence mTitle;
    public boolean mHasUnit;
    public CharSequence mNumberSubTitle;
    public CharSequence mUnitSubTitle;
    public CharSequence mSubTitle;
    public CharSequence mDescText;
    public CharSequence mButtonText;
    public boolean mShowShareButton;
    public CharSequence mShareSummary;
    public String mShareContent;
    public int mShareValue;
    /** Size cleaned, in bytes. */
    public long mCleanSizeNew;
    public List<ItemGroup> groups;
}
