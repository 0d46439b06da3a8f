// Small stand-in replacement for the outside Facebook SDK: requests are not sent; each callback
// gets no data and an error response.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/** A "me" profile request. */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public static void executeBatchAsync(final GraphRequest... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (GraphRequest r : requests) {
                    Log.d("GraphRequest", "me request not sent (no Facebook service)");
                    if (r.mCallback != null) r.mCallback.onCompleted(null, new GraphResponse("no Facebook service"));
                }
            }
        });
    }
}
