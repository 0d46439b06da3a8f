/*
 * Keeps an in-memory list of cloud messages read from a shared-preferences JSON array, selects
 * messages for a place by position id or by show limits, and writes each counted showing back to
 * the store. Every public instance method first calls init, which reloads only when the
 * application context differs from the one last loaded, so repeated calls reuse the list. The
 * instance methods are synchronized, so the list and its counters change under one lock, and save
 * rewrites the whole list after each counted showing.
 */
package com.alterel.cloudconfig.cloudmsg;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.init.CloudConfigEnv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud messages held locally (store "cloud_msg", a JSON array under "msgs"): which to show at
 * a place, and counting their showings. No cloud server is contacted.
 */
public class CloudMsgManager {
    /**
     * Milliseconds in an hour as a long, so an int hour count times this stays in long arithmetic:
     * 48 gives 172800000.
     */
    private static final long HOUR = 3600 * 1000L;
    private static CloudMsgManager sInstance;
    private final List<CloudMsgInfo> mMsgs = new ArrayList<CloudMsgInfo>();
    private SharedPreferences mStore;
    /**
     * The context the list was last loaded for; comparing against it lets init skip a reload.
     */
    private Context mStoreContext;

    public static synchronized CloudMsgManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudMsgManager();
        }
        return sInstance;
    }

    /** Loads the held messages. */
    @SuppressWarnings("deprecation")
    public synchronized void init() {
        Context context = CloudConfigEnv.getApplicationContext();
        // A null context leaves the list as it is, empty before the first load, so queries then
        // find nothing.
        if (context == null || context == mStoreContext) {
            return;
        }
        mStoreContext = context;
        // Clearing first keeps a reload for a new context from doubling the entries.
        mMsgs.clear();
        mStore = context.getSharedPreferences("cloud_msg", Context.MODE_MULTI_PROCESS);
        try {
            // A missing key reads as an empty array; a parse failure is caught below, and messages
            // read before the bad element stay in the list.
            JSONArray arr = new JSONArray(mStore.getString("msgs", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                CloudMsgInfo m = new CloudMsgInfo();
                // The opt getters give 0 or "" for absent fields, so an entry without "shows" or
                // "last" counts as never shown.
                m.mId = o.optInt("id");
                m.mPosId = o.optInt("pos");
                m.mTitle = o.optString("title");
                m.mContent = o.optString("content");
                m.mUrl = o.optString("url");
                m.mShowCount = o.optInt("shows");
                m.mLastShowTime = o.optLong("last");
                mMsgs.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Up to count messages for posId. */
    public synchronized List<CloudMsgInfo> getCloudMsg(int posId, int count) {
        init();
        List<CloudMsgInfo> result = new ArrayList<CloudMsgInfo>();
        for (CloudMsgInfo m : mMsgs) {
            // A count of 0 or below means no limit; otherwise the first count matches in stored
            // order are kept, e.g. three messages at pos 5 with count 2 gives the first two.
            if (m.mPosId == posId && (count <= 0 || result.size() < count)) {
                result.add(m);
            }
        }
        return result;
    }

    /** The first message for posId shown fewer than maxShowAmount times and not in the last frequency hours. */
    public synchronized CloudMsgInfo getCloudMsgForFrequency(int posId, int frequency, int maxShowAmount) {
        init();
        long now = System.currentTimeMillis();
        for (CloudMsgInfo m : mMsgs) {
            // With frequency 24, a message last shown 23 hours ago is skipped; a never-shown one
            // has mLastShowTime 0 and passes, and frequency 0 drops the time test.
            if (m.mPosId == posId && m.mShowCount < maxShowAmount && now - m.mLastShowTime >= frequency * HOUR) {
                return m;
            }
        }
        return null;
    }

    /** Counts one showing of info. */
    public synchronized void setCloudMsgShow(CloudMsgInfo info) {
        init();
        if (info == null) {
            return;
        }
        for (CloudMsgInfo m : mMsgs) {
            // Matched by id and position rather than by reference, so an instance from an earlier
            // load still updates the held entry; every entry with that pair is counted.
            if (m.mId == info.mId && m.mPosId == info.mPosId) {
                m.mShowCount++;
                m.mLastShowTime = System.currentTimeMillis();
            }
        }
        // Saved even when nothing matched.
        save();
    }

    /**
     * Writes the full list under the same keys init reads, so counts survive restarts; does
     * nothing before a store has been opened.
     */
    private void save() {
        if (mStore == null) {
            return;
        }
        JSONArray arr = new JSONArray();
        try {
            for (CloudMsgInfo m : mMsgs) {
                arr.put(new JSONObject().put("id", m.mId).put("pos", m.mPosId).put("title", m.mTitle)
                        .put("content", m.mContent).put("url", m.mUrl).put("shows", m.mShowCount)
                        .put("last", m.mLastShowTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes in the background; the in-memory list already holds the new values.
        mStore.edit().putString("msgs", arr.toString()).apply();
    }
}
