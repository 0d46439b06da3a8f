package com.drarivik.cleaner.bean;

/**
 * A feedback choice (e.g. a share or contact target) with the weight it is ordered by.
 */
public class FeedbackItem {
    private final String mName;
    private final int mWeight;

    public FeedbackItem(String name, int weight) {
        mName = name;
        mWeight = weight;
    }

    public String getName() {
        return mName;
    }

    public int getWeight() {
        return mWeight;
    }
}
