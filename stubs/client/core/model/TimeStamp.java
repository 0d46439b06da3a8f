// Small stand-in replacement for the outside client.core event bus library.
package client.core.model;

import android.os.SystemClock;
import android.util.Log;

/** Records named time points and dumps the time elapsed between them (debug timing). */
public class TimeStamp {
    private final String mTag;
    private final long mStart = SystemClock.elapsedRealtime();
    private long mLast = mStart;
    private final StringBuilder mDump = new StringBuilder();

    public TimeStamp() {
        this("TimeStamp");
    }

    public TimeStamp(String tag) {
        mTag = tag;
    }

    public synchronized void put(String name) {
        long now = SystemClock.elapsedRealtime();
        mDump.append(mTag).append(": ").append(name).append(" +").append(now - mLast)
                .append("ms (total ").append(now - mStart).append("ms)\n");
        mLast = now;
    }

    public synchronized String getDumpString() {
        return mDump.toString();
    }

    public void dump(String logTag) {
        Log.d(logTag, getDumpString());
    }
}
