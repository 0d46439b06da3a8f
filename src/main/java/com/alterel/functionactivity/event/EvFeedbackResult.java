package com.alterel.functionactivity.event;

import client.core.model.Event;

/**
 * Result of a feedback upload, posted by LocalService on the "ui" channel: the server's JSON
 * answer (null when the upload failed) and whether it came after the screen stopped waiting.
 */
public class EvFeedbackResult extends Event {
    private final String mFeedbackResult;
    private final boolean mOutOfTime;

    public EvFeedbackResult(String feedbackResult, boolean outOfTime) {
        mFeedbackResult = feedbackResult;
        mOutOfTime = outOfTime;
    }

    public String getFeedbackResult() {
        return mFeedbackResult;
    }

    public boolean isOutOfTime() {
        return mOutOfTime;
    }
}
