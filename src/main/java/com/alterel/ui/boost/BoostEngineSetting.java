package com.alterel.ui.boost;

/**
 * Settings of one boost run: who cleans (1 = boost screen, 2 = main screen) and whether the rows
 * are cleaned one after another (the boost screen's queue) or all at once.
 */
public class BoostEngineSetting {
    public static final int CLEAN_SOURCE_BOOST_MAIN = 1;
    public static final int CLEAN_SOURCE_MAIN_PAGE = 2;

    public int mCleanSource = CLEAN_SOURCE_BOOST_MAIN;
    public boolean mIsCleanOneByOne = false;
}
