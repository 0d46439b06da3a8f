// Small stand-in replacement for the outside Facebook SDK.
package com.facebook;

/** Answer of a graph request; here always the error that no server is reachable. */
public class GraphResponse {
    private final String mError;

    public GraphResponse(String error) {
        mError = error;
    }

}
