package com.alterel.cloudconfig.cloudmsg;

/**
 * One cloud message for a place (posId) in the app, with how often it has been shown.
 */
public class CloudMsgInfo {
    public int mId;
    public int mPosId;
    public String mTitle = "";
    public String mContent = "";
    public String mUrl = "";
    public int mShowCount;
    public long mLastShowTime;
}
