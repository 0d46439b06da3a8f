package com.cmcm.sdk.http;

/**
 * Base of the report senders: the target url, the callback that hears the state changes and the
 * last extra code / error message of a send.
 */
public abstract class Reporter {
    /** state: 1 started, 3 finished; code: 1000 on success, an error code otherwise. */
    public interface Callback {
        void onStateChanged(int state, int code, int extraCode, String message);
    }

    protected String url;
    protected Callback callback;
    protected int extraCode;
    protected String errorMessage;

    public abstract boolean report(String sUrl, String requestType, Callback callback, String param);
}
