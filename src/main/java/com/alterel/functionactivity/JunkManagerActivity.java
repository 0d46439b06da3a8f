/*
 * Hosts the standard junk-cleaning screen, whose content is a standard fragment inflated from a
 * view stub during onCreate. Storage and memory usage percentages come either from launch extras
 * or from a background thread, and both paths end in showAlterType, which may flag a system-space
 * alert and adjust the stored alert threshold. onCreate also reports push-launch statistics,
 * records the last use time and may create a sliding back panel. Stay time is measured from
 * onStart to onStop, and onBackPressed and finishActivity let the fragment publish its clean
 * result before the activity closes.
 */
package com.alterel.functionactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.boost.R;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseFragmentActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.functionfragment.JunkStandardFragment;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.StayTimeInfo;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.push.CacheScanPush;
import com.alterel.push.LongTimeUnusedPush;
import com.alterel.ui.widget.AnySlidingViewJunkBackCtr;
import com.alterel.util.EmulateSdCardUtils;
import com.alterel.util.PhonePadUtils;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.update.AssetsControlReporter;

/**
 * 垃圾清理
 */
public class JunkManagerActivity extends GATrackedBaseFragmentActivity {
    // 启动参数
    public static final String JUNK_DELETE_SIZE   = "junk_clean_result";
    /**
     * Read with a default of true, so a launch intent without this extra behaves as a
     * standard-junk launch.
     */
    public static final String SHOW_STANDARD_JUNK = "show_standard_junk";

    public static final String SYSTEM_PERCENT        = "SystemPercent";
    public static final String INTERNAL_PERCENT      = "InternalPercent";
    public static final String SDCARD_PERCENT        = "SDCardPercent";
    public static final String UMP                   = "Ump";
    public static final String SYSTEM_INSUFFICIENT   = "isSystemInsufficient";
    /**
     * Stored as a byte, so senders must put a byte: 1 cancels notification 4, and 0 together with
     * the standard flag makes onCreate take the percentages from the extras.
     */
    public static final String FROM_TYPE="fromtype";


    private JunkStandardFragment  mStandardFragment; // 标准
    AnySlidingViewJunkBackCtr     slidingViewCtr;

    boolean                        isOpenbackLayout = false;
    /**
     * Stays -1 until showAlterType sees the system percentage at or above the threshold; volatile
     * because CalculatePercentThread may write it from a worker thread.
     */
    public volatile int            showAlterTypeStandard = -1; 


    /**
     * These percentages stay 0 unless supplied by launch extras or computed by
     * CalculatePercentThread, for example when a volume reports no size.
     */
    private int   mSystemPercent   = 0;
    private int   mInternalPercent = 0;
    private int   mSDCardPercent   = 0;
    private int   mUmp             = 0;

    private ViewStub              mStandardViewStub  = null;

    private Thread                mCalculatePercentThread = null;

    public  boolean isSystemInsufficient = false;

    private boolean               mHasStandardData = false;

    private RelativeLayout        mStandardLayout = null;
    private boolean               mbRotating      = false;

    /**
     * Set only after the stub is inflated and the fragment looked up; onActivityResult and
     * finishActivity check it before touching the fragment.
     */
    private boolean                 isStandardInflated;

    public boolean mbAdvancedHadShowed = false;

    private long               actStartTime = 0;
    /**
     * Selects which stay-time counter currentStayTime adds to; any value other than 0 or 1 records
     * nothing.
     */
    private int                currentFragment = 0;// 0:标准清理； 1:高级清理

    private static Boolean mFilterSysCacheInStandardScan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = this.getIntent();

        // A missing extra reads as -1, which matches neither 0 nor 1, so neither the notification
        // cancel nor the extras path is taken.
        final byte fromType = intent.getByteExtra(FROM_TYPE, (byte) -1);
        if (-1 != fromType && fromType == 1) {
            NotificationManagerWrapper.getInstance().cancelNotification(4);
        }
        if (intent.getBooleanExtra(SYSTEM_INSUFFICIENT, false)) {
            isSystemInsufficient = true;
        }
        // Only a standard launch with fromType 0 trusts the caller's percentages; a missing
        // percent extra reads as 0, which then meets the threshold only if it is 0 or below.
        if (null != intent && intent.getBooleanExtra(SHOW_STANDARD_JUNK, true) && fromType == 0) {
            mSystemPercent = intent.getIntExtra(SYSTEM_PERCENT, 0);
            mInternalPercent = intent.getIntExtra(INTERNAL_PERCENT, 0);
            mSDCardPercent = intent.getIntExtra(SDCARD_PERCENT, 0);
            mUmp = intent.getIntExtra(UMP, 0);
            showAlterType();
        } else {
            // Otherwise the percentages are measured off the UI thread, so showAlterType runs
            // later and concurrently with the rest of onCreate.
            mCalculatePercentThread = new CalculatePercentThread();
            mCalculatePercentThread.start();
        }

        // The order matters: findView needs the content view to find the stub, and
        // initStandardStub needs the stub that findView stored.
        setContentView(R.layout.activity_junk_clean);
        findView();
        // Inflate standard view stub
        initStandardStub();
        AssetsControlReporter.reportUseSdcardFunc(this, 1);

        // For a push launch with data, ntype is 3 on the first junk push and 1 otherwise; a
        // missing reason becomes empty, e.g. "ntype=1&reason=&action=2".
        mHasStandardData = intent.getBooleanExtra(CacheScanPush.ISHASDATA, false);
        boolean bIsFirstJunkPush = intent.getBooleanExtra(CacheScanPush.ISFIRSTJUNKPUSH, false);
        if (mHasStandardData) {
            String reason = intent.getStringExtra(CacheScanPush.PUSHREASON);
            if (reason == null) {
                reason = "";
            }
            KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
                    (bIsFirstJunkPush ? "ntype=3" : "ntype=1") + "&reason=" + reason + "&action=2");

        }
        final boolean isLongTimeUnUsedPush = intent
                .getBooleanExtra(LongTimeUnusedPush.LONGTIMEUNUSEDEXTRA, false);
        if (true == isLongTimeUnUsedPush) {
            KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
                    "ntype=2&reason=30&action=2");
        }

        //侧滑页
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(MoSecurityApplication
                .getInstance().getApplicationContext());
        // The sliding back panel is built only until onBackPressed sets the first-enter flag, and
        // only for standard launches.
        if (!cfg.isFirstEnterAndScanFinsh()) {
             if (intent.getBooleanExtra(SHOW_STANDARD_JUNK, true)) {
                 slidingViewCtr = new AnySlidingViewJunkBackCtr(this);
             }
         } 

        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                .setLastUseJunkTime(System.currentTimeMillis());
    }

    private void initStandardStub() {
        // Inflating replaces the stub, so this runs once per activity instance; the fragment is
        // looked up only afterwards because it lives in the inflated layout.
        mStandardViewStub.inflate();

        mStandardLayout = (RelativeLayout) findViewById(R.id.standard_layout);
        mStandardFragment = (JunkStandardFragment) getSupportFragmentManager().findFragmentById(
                R.id.junk_standard_fragment);
        isStandardInflated = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results are forwarded to the standard fragment only while its layout is visible;
            // otherwise they are dropped here.
            if (isStandardInflated && mStandardLayout.getVisibility() == View.VISIBLE) {
            mStandardFragment.onActivityResult(requestCode, resultCode, data);
        } 
    }

    @Override
    protected void onDestroy() {
        NewMainActivity.smQuited = false;

        // Clears the standard-unchecked setting whenever the screen is destroyed.
        ServiceConfigManager
                .getInstanse(JunkManagerActivity.this)
                .setJunkStandardUnchecked(false);

        clearUnusedFilterData();

        super.onDestroy();

        // Runs after super.onDestroy, so the icon cleanup sees the activity already torn down.
        AppIconImageView.handleWhenActivityDestroy(this);
    }

    private void clearUnusedFilterData() {

    }

    /**
     * Builds an explicit intent carrying only the standard flag and the byte source type;
     * percentage extras must be added by the caller when fromType is 0.
     */
    static public Intent getLauncherIntent(Context context, boolean bJunkStandard, byte fromType) {
        final Intent intent = new Intent(context, JunkManagerActivity.class);
        intent.putExtra(SHOW_STANDARD_JUNK, bJunkStandard);
        intent.putExtra(FROM_TYPE, fromType);
        return intent;
    }

    @Override
    public void onStart() {
        // Marks the start of the stay-time interval that onStop closes.
        actStartTime = System.currentTimeMillis();
        super.onStart();
        PhonePadUtils.getInstance().setActivityOrientation(this);
    }

    @Override
    public void onStop() {
        currentStayTime(currentFragment);
        super.onStop();
    }

    /**
     * 停留时间统计
     * @param currentFragment
     */
    private void currentStayTime(int currentFragment) {
        long endTime = System.currentTimeMillis();
        // Whole seconds by integer division, e.g. 125,400 ms elapsed gives 125.
        int time = (int) ((endTime - actStartTime) / 1000);
        if(currentFragment == 0){
            StayTimeInfo.getInstance().addJunkStdTime(time);
        }else if(currentFragment == 1){
            StayTimeInfo.getInstance().addJunkAdvTime(time);
        }
        // Restarting the interval at the end time keeps a later call from counting the same span
        // twice.
        actStartTime = endTime;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 屏幕方向改变后回调
     * 
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation rule after each configuration change, as onStart does.
        PhonePadUtils.getInstance().setActivityOrientation(this);
    }

    public void finishActivity() {
        if (isStandardInflated) {
            if (mStandardFragment != null) {   
                // Lets the fragment set its clean result before finish so it is in place when the
                // activity closes.
                mStandardFragment.setCleanResult();
            }
        } 

        this.finish();
    }

    private void findView() {
        mStandardViewStub = (ViewStub) findViewById(R.id.standard_viewStub);
    }

    /**
     * 返回前保存数据
     * 
     */
    @Override
    public void onBackPressed() {
        // While the sliding panel is marked open and is still open, a back press only clears the
        // flag and is consumed without finishing.
        if (isOpenbackLayout) {
            if (null != slidingViewCtr && slidingViewCtr.isOpened()) {
                isOpenbackLayout = false;
                return;
            }
            isOpenbackLayout = false;
        }
        // Both branches finish; the second also sets the first-enter flag, so later launches no
        // longer create the sliding panel.
        if (ServiceConfigManager.getInstanse(
                MoSecurityApplication.getInstance().getApplicationContext())
                .isFirstEnterAndScanFinsh()
                || false == getIntent().getBooleanExtra(SHOW_STANDARD_JUNK, true)) {
            finishActivity();
        } else {
            ServiceConfigManager.getInstanse(
                    MoSecurityApplication.getInstance().getApplicationContext())
                    .setFirstEnterAndScanFinsh(true);
            finishActivity();
        }
    }

    /**
     * -1 clears the cached results for types 1 and 32; any other value clears only that type.
     */
    public static void setRecentDataMgrInvalid(int taskType) {
        if (taskType == -1) {
            BoostDataManager.getInstance().clearResult(1);
            BoostDataManager.getInstance().clearResult(32);
        } else {
            BoostDataManager.getInstance().clearResult(taskType);
        }
    }

    /**
     * 显示页面类型
     */
     public void showAlterType() {
         // May run on the UI thread or on CalculatePercentThread, depending on how onCreate was
         // launched.
         mSystemPercentThreshold = 
                 UIConfigManager.getInstanse(this).getJunkPerSystemSpacePercent();
         if (mSystemPercent >= mSystemPercentThreshold) {
             showAlterTypeStandard = SHOW_ALTER_SYSTEM; //显示系统空间不足提醒标题。 
             // Once the threshold equals 95 it is no longer adjusted, though the alert is still
             // flagged.
             if (mSystemPercentThreshold != 95) {
                 int systemPercentFrequency = 
                 UIConfigManager.getInstanse(this).getJunkPerSystemSpacePercentFrequency();
                 // Counts qualifying calls and raises the threshold by 5 when the counter is at 3,
                 // e.g. threshold 80 with counter 3 becomes 85 with counter 1; counters 1 and 2
                 // just increment.
                 if (systemPercentFrequency == 3) {
                     UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercent(mSystemPercentThreshold + 5);
                     UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercentFrequency(1);
                 }else {
                     UIConfigManager.getInstanse(this).setJunkPerSystemSpacePercentFrequency(systemPercentFrequency + 1);
                 }
             }
         }
     }

    private int getMemoryUsagePercent() {
        return ProcessInfoHelper.getUsedMemoryPercentage();
    }

    public enum ANIM_STATE {
        LEFT, RIGHT,
    }

    public static final int FROM_STANDARD_SWITCH_BTN  = 1;

   

    public static final int  GROUP_ITEM_VIEW_TYPE_PHOTO_GALLERY_DETAIL                   = 4;

    public static final int  SHOW_ALTER_SYSTEM               = 0;
    public static final int  SHOW_ALTER_BATTERY              = 4;

    public static final int  REQUEST_PHOTO_GRID = 10;
    public static final int  REQUEST_PHOTO_PATH_GRID = 11;

    public static final int  REQUEST_SIMILAR_PIC     = 14;
    public static int  REQUEST_CODE_CACHE_VIDEO          = 15;
    public static int  REQUEST_CODE_CACHE_MERGEFILE      = 16;

    
    
    
    /**
     * Refreshed from UIConfigManager on each showAlterType call before the comparison.
     */
    public int         mSystemPercentThreshold;
    
    /**
     * Fills mUmp and the three storage percentages, then calls showAlterType on this worker
     * thread.
     */
    class CalculatePercentThread extends Thread {
        @Override
        public void run() {
            mUmp = getMemoryUsagePercent();
            StorageInfo systemInfo = Commons.getDeviceStorageInfo();
            StorageInfo removeSdcardInfo = Commons.getRemovableSdCardsStorageInfo();
            StorageInfo internalSdInfo = null;
            // The internal card is measured only when its data is not the same as the device
            // storage.
            if(!EmulateSdCardUtils.s_bSdcardDataSame) {
                internalSdInfo = Commons.getInternalSdCardsStorageInfo();
            }
            long systemSize;
            long systemUsedSize;
            long sdcardSize;
            long sdcardUsedSize;
            long phoneSize;
            long phoneUsedSize;
            if(systemInfo != null && systemInfo.allSize != 0) {
                // Space below the low-memory threshold is treated as unavailable, capped at the
                // free size so free never goes negative: total 16,000, free 1,000 and threshold
                // 300 give free 700 and used 15,300.
                long avalThreshold = SystemProperties.getLong("sys.memory.threshold.low", 0);
                avalThreshold = Math.min(systemInfo.freeSize, avalThreshold);
                systemInfo.freeSize -= avalThreshold;
                systemSize = systemInfo.allSize;
                systemUsedSize = systemInfo.allSize - systemInfo.freeSize;
                if(systemSize != 0) {
                    try {
                        mSystemPercent = Commons.calcPercentage(systemUsedSize, systemSize);
                    } catch (IllegalArgumentException e) {
                        String str = String.format("systemInfo.allSize = %s, systemInfo.freeSize = %s", systemInfo.allSize, systemInfo.freeSize);
                        throw new RuntimeException(str);
                    }
                }
            }
            // A missing or zero-sized removable card leaves mSDCardPercent at its current value.
            if(removeSdcardInfo != null && removeSdcardInfo.allSize != 0) {
                sdcardSize = removeSdcardInfo.allSize; 
                sdcardUsedSize = removeSdcardInfo.allSize - removeSdcardInfo.freeSize;
                if(sdcardSize != 0) {
                    try {
                        mSDCardPercent = Commons.calcPercentage(sdcardUsedSize, sdcardSize);
                    } catch (IllegalArgumentException e) {
                        String str = String.format("removeSdcardInfo.allSize = %s, removeSdcardInfo.freeSize = %s", removeSdcardInfo.allSize, removeSdcardInfo.freeSize);
                        throw new RuntimeException(str);
                    }
                }
            }
            if(internalSdInfo != null && internalSdInfo.allSize != 0) {
                phoneSize = internalSdInfo.allSize;
                phoneUsedSize = internalSdInfo.allSize - internalSdInfo.freeSize;
                if(phoneSize != 0) {
                    try {
                        mInternalPercent = Commons.calcPercentage(phoneUsedSize, phoneSize);
                    } catch (IllegalArgumentException e) {
                        String str = String.format("internalSdInfo.allSize = %s, internalSdInfo.freeSize = %s", internalSdInfo.allSize, internalSdInfo.freeSize);
                        throw new RuntimeException(str);
                    }
                }
            }
            // Runs even if some volumes were skipped, so their percentages keep their earlier
            // values.
            showAlterType();
        }
    }

}
