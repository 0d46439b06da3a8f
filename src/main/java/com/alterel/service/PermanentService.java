package com.alterel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.alterel.common.StorageInsufficientCheckHelp;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.push.CacheScanPush;
import com.alterel.push.CheckPushPolicy;
import com.alterel.push.LongTimeUnusedPush;
import com.alterel.synipc.ServiceManager;
import com.alterel.synipc.SyncIPCPrvidor;
import com.alterel.util.PathOperFunc;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.UsedMemoryWatcher;

import java.io.File;
import java.util.List;

import android.content.pm.ApplicationInfo;

/**
 * The app's permanent service, in the service process. Its binder is the sync IPC service
 * (SyncIpcServiceImpl); creating it brings up the service process's services and the memory
 * watcher. Commons.startPermanentService starts it with extra "from": 2 the first unlock of the
 * day (unused-apps and storage checks, then the cache check when due), 3 the cache reminder is
 * due (scan the apps' cache folders and post the cache notification when they pass the size
 * setting); other values only keep it running.
 */
public class PermanentService extends Service {
    public static final String EXTRA_FROM = "from";
    public static final int FROM_DAILY = 2;
    public static final int FROM_CACHE_SCAN = 3;
    private static final String TAG = "PermanentService";
    /** The weekly self-start ranking notification (258), checked once a statistics period. */
    private final AbnormalDetectionUtils.RankingHelper.NotifyTask mRankingNotifyTask =
            new AbnormalDetectionUtils.RankingHelper.NotifyTask();

    @Override
    public void onCreate() {
        super.onCreate();
        SyncIPCPrvidor.publishService();
        ServiceManager.getInstance();
        UsedMemoryWatcher.getInstance().signalWatch();
        if (AbnormalDetectionUtils.RankingHelper.isNotifyOn()) {
            mRankingNotifyTask.start();
            mRankingNotifyTask.schedule();
        }
    }

    @Override
    public void onDestroy() {
        mRankingNotifyTask.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return SyncIPCPrvidor.publishService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int from = intent == null ? 0 : intent.getIntExtra(EXTRA_FROM, 0);
        final Context context = getApplicationContext();
        Log.d(TAG, "started, from " + from);
        if (from == FROM_DAILY || from == FROM_CACHE_SCAN) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    if (from == FROM_DAILY) {
                        LongTimeUnusedPush.unUseLongTimeNotify(context);
                        if (ServiceConfigManager.getInstanse(context).getUsedSpaceSwitch()) {
                            StorageInsufficientCheckHelp.checkStorageWhetherInsufficient();
                        }
                    }
                    if (from == FROM_CACHE_SCAN || CheckPushPolicy.isNeedCacheScan()) {
                        checkCache(context);
                    }
                }
            });
        }
        return START_STICKY;
    }

    /** Sums the apps' external cache folders and posts the cache notification above the size setting. */
    static void checkCache(Context context) {
        ServiceConfigManager scm = ServiceConfigManager.getInstanse(context);
        if (!scm.getAutoCheckCacheSwitch()) {
            return;
        }
        CheckPushPolicy.setCacheScanned();
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        long[] total = new long[3]; // bytes, folders, files
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo ai : apps) {
            if (!ai.packageName.equals(context.getPackageName())) {
                PathOperFunc.computeFileSize(new File(new File(dataDir, ai.packageName), "cache").getPath(), total, null);
            }
        }
        long limit = scm.getAutoCheckCacheSize() * 1024L * 1024L;
        if (total[0] >= limit) {
            new CacheScanPush().startPush();
        }
    }
}
