package com.alterel.common;

import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands objects that cannot be parcelled to the next screen inside this process: the object is
 * kept here under a unique token and the intent carries the token.
 */
public class GlobalParamsUtil {
    private static final GlobalParamsUtil sInstance = new GlobalParamsUtil();
    private final Map<String, Object> mParams = new HashMap<String, Object>();
    private long mNextId;

    public static GlobalParamsUtil getInstance() {
        return sInstance;
    }

    public synchronized void addGlobalParamToIntent(String key, Object value, Intent intent) {
        String token = key + "#" + (mNextId++);
        for (Iterator<String> it = mParams.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(key + "#")) {
                it.remove();
            }
        }
        mParams.put(token, value);
        intent.putExtra(key, token);
    }

    /** The object for the intent's token; it stays until another object is handed under the key. */
    public synchronized Object getGlobalParamFromIntent(String key, Intent intent) {
        if (intent == null) {
            return null;
        }
        String token = intent.getStringExtra(key);
        return token == null ? null : mParams.get(token);
    }
}
