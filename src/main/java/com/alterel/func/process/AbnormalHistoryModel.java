package com.alterel.func.process;

/**
 * One handling of an abnormal app, for the history: the app record (type 1 CPU app, 2 frequent
 * starter), how it was handled (op type) and when.
 */
public class AbnormalHistoryModel {
    private Object mObj;
    private int mType;
    private int mLastOptType;
    private long mLastOptTime = System.currentTimeMillis();

    public Object getObj() {
        return mObj;
    }

    public void setObj(Object obj) {
        mObj = obj;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getLastOptType() {
        return mLastOptType;
    }

    /** Records how the app was handled, now. */
    public void setLastOptType(int type) {
        mLastOptType = type;
        mLastOptTime = System.currentTimeMillis();
    }

    public long getLastOptTime() {
        return mLastOptTime;
    }

    public void setLastOptTime(long time) {
        mLastOptTime = time;
    }
}
