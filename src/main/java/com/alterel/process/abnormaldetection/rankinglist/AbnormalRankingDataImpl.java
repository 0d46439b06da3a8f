/*
 * Turns one autostart start record into a ranking entry. The constructor copies the start count
 * and the first and last start times, asks the package manager for the app's label, and sets the
 * status to stopped-handled when the package resolves or to uninstall-handled when the lookup
 * throws. On API 21 and above it also works out how many whole days ago the app was last used,
 * from the usage stats. isHandled checks the package's stopped flag again on each call, and
 * compareTo puts the entries with more starts first.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.Map;

/** A ranking entry built from a start record of the autostart database. */
public class AbnormalRankingDataImpl implements IAbnormalRankingData {
    /**
     * One day is 86,400,000 ms. It sizes the 60-day usage window and turns time gaps into whole
     * days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final String mPkgName;
    private final String mAppName;
    private final int mTotal;
    private final long mFirstMillis;
    private final long mLastMillis;
    /**
     * This field is not final, because setStatus can replace the status set by the constructor.
     */
    private Status mStatus;
    /**
     * The value is 0 both when the last use is unknown and when the app was used less than a day
     * ago.
     */
    private int mUnusedDays;

    public AbnormalRankingDataImpl(FreqStartDatabase.FreqStartRecord record) {
        mPkgName = record.pkgName;
        mTotal = record.count;
        mFirstMillis = record.firstTime;
        mLastMillis = record.lastTime;
        PackageManager pm = MoSecurityApplication.getInstance().getPackageManager();
        String label = null;
        try {
            // This lookup throws when the package is not installed, and any exception here marks
            // the entry as uninstall-handled.
            ApplicationInfo info = pm.getApplicationInfo(mPkgName, 0);
            label = String.valueOf(info.loadLabel(pm));
            mStatus = Status.HANDLED_STOPPKG;
        } catch (Exception e) {
            mStatus = Status.HANDLED_UNINSTALL;
        }
        // When the label is null or empty, as it is for a package that is gone, the package name
        // is shown instead.
        mAppName = TextUtils.isEmpty(label) ? mPkgName : label;
        // UsageStatsManager exists from API 21 on. Below that, mUnusedDays stays 0.
        if (Build.VERSION.SDK_INT >= 21) {
            setUnusedDays(queryLastUsed());
        }
    }

    /** Last use from the usage stats of the last 60 days; 0 when unknown. */
    private long queryLastUsed() {
        try {
            UsageStatsManager usm = (UsageStatsManager) MoSecurityApplication.getInstance()
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // The stats of the 60-day window are merged per package and keyed by package name. A
            // package missing from the map gives 0.
            Map<String, UsageStats> stats = usm == null ? null
                    : usm.queryAndAggregateUsageStats(now - 60 * DAY_MILLIS, now);
            UsageStats s = stats == null ? null : stats.get(mPkgName);
            return s == null ? 0 : s.getLastTimeUsed();
        } catch (Exception e) {
            return 0;
        }
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getTotal() {
        return mTotal;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    public boolean isHandled(boolean root) {
        try {
            ApplicationInfo info = MoSecurityApplication.getInstance().getPackageManager()
                    .getApplicationInfo(mPkgName, 0);
            // FLAG_STOPPED is set while the app is in the stopped state, for example after a force
            // stop.
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can no longer be found counts as handled.
            return true;
        }
    }

    public void handle(boolean root) {
        if (root) {
            SuExec.getInstance().forceStopPackage(mPkgName);
        }
    }

    public int getUnusedDays() {
        return mUnusedDays;
    }

    public void setUnusedDays(long lastUsedMillis) {
        // Example: a last use 3.5 days ago gives 3, by integer division. Math.max turns a last use
        // that lies after now into 0.
        mUnusedDays = lastUsedMillis > 0
                ? (int) Math.max(0, (System.currentTimeMillis() - lastUsedMillis) / DAY_MILLIS) : 0;
    }

    public long getFirstMillis() {
        return mFirstMillis;
    }

    public long getLastMillis() {
        return mLastMillis;
    }

    public int compareTo(IAbnormalRankingData other) {
        // The result is negative when the other entry has fewer starts, so this entry sorts first.
        // Example: this 10, other 4 gives -6.
        return other.getTotal() - mTotal;
    }
}
