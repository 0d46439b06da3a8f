package com.alterel.ui.boost;

/**
 * Keeps the check-out state of the boost screen's rows (lagging, memory, CPU) and turns the
 * highest row colour level into the header's point. The header is drawn once every row has
 * reported at least once.
 */
public class BoostPointChecker {
    public static final int ITEM_LAGGING = 0;
    public static final int ITEM_MEMORY = 1;
    public static final int ITEM_CPU = 2;
    private static final int ITEM_COUNT = 3;

    private final boolean[] mReported = new boolean[ITEM_COUNT];
    private final boolean[] mCheckOut = new boolean[ITEM_COUNT];
    private int mPoint = 100;

    public synchronized void setItemCheckOut(int item, boolean checkOut) {
        if (item >= 0 && item < ITEM_COUNT) {
            mReported[item] = true;
            mCheckOut[item] = checkOut;
        }
    }

    /** True once lagging, memory and CPU have each reported their state. */
    public synchronized boolean canStart() {
        for (boolean r : mReported) {
            if (!r) {
                return false;
            }
        }
        return true;
    }

    public synchronized int getCheckOutNum() {
        int n = 0;
        for (boolean c : mCheckOut) {
            if (c) {
                n++;
            }
        }
        return n;
    }

    /**
     * Point shown for a colour level (1 blue .. 3 red): 100 at level 1, 20 off per level above,
     * 10 off per row with a check-out; never below 0.
     */
    public synchronized int getPoint(int bgColorLevel) {
        int level = Math.max(1, bgColorLevel);
        mPoint = Math.max(0, 100 - (level - 1) * 20 - getCheckOutNum() * 10);
        return mPoint;
    }
}
