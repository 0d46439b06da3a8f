package com.drarivik.cleaner.bean;

/**
 * Base of every item that the junk and boost engines find: a size in bytes and a check
 * state that decides whether a clean takes it.
 */
public abstract class JunkInfoBase {

    protected long mSize;
    protected boolean mCheck = true;

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    /** The name shown to the user for this item. */
    public abstract String getName();
}
