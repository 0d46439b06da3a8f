/*
 * Checks memory use every minute and posts a notification that opens ProcessManagerActivity when
 * use reaches the user's threshold. getInstance gives one shared watcher. signalWatch fetches the
 * ActivityManager once and, if the cloud switch allows, starts a Timer whose task first runs after
 * 3 seconds. Each run passes the current percentage to showNotifyOrNot, which applies every gate,
 * sends the notification and records the send time through CheckPushPolicy. postpone records that
 * same time so the 12-hour gate acts as if a notice was just shown.
 */
package com.alterel.watcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.cloudconfig.CloudDocSelector;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.push.CheckPushPolicy;
import com.alterel.ui.process.MemoryInfo;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.util.NotificationConfigUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsedMemoryWatcher
{
  private static final long ONEHOUR_INTERVAL = 3600000L;
  private static final String ACTION_NAME_1 = "MemoryUsed_Action1";
  /**
   * 43200000 ms is 12 hours, the least time between two memory notifications.
   */
  private static final long ACTION_PERIOD_1 = 43200000L;
  private static final long SCAN_PERIORD = 60000L;
  private static final boolean DEBUG = false;
  private static final String TAG = "MemMonitor";
  private static UsedMemoryWatcher instance;
  private ActivityManager mActivityManager = null;
  private NotificationConfigUtils mNotificationConfigUtils = null;
  private int[] mDifTextChannelId = { 2010001593, 2010001723 };

  private int[] mClosedChannelId = { 2010001044 };
  Timer timer = null;
  private Context mContext;

  private static void log(String s)
  {
  }

  private UsedMemoryWatcher()
  {
    this.mContext = MoSecurityApplication.getInstance();

    this.mNotificationConfigUtils = NotificationConfigUtils.getInstance();
  }

  public static synchronized UsedMemoryWatcher getInstance()
  {
    if (instance == null) {
      instance = new UsedMemoryWatcher();
    }
    return instance;
  }

  public synchronized void signalWatch()
  {
    log("Signal Watch");
    // While the ActivityManager is unset, getForgroundPkg returns null, which checkForgroundPkg
    // treats as allowing a notice.
    if ((this.mContext != null) && 
      (this.mActivityManager == null)) {
      this.mActivityManager = ((ActivityManager)this.mContext.getSystemService("activity"));
    }

    boolean cloud_switch = CloudCfgDataWrapper.getCloudCfgBooleanValue("switch", "key_task_switch_notify_all", true);
    if (cloud_switch) {
      doWatch();
    }
  }

  public synchronized void stop() {
    log("停止Timer");
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
  }

  private void doWatch()
  {
    // Cancelling any earlier Timer first keeps at most one scan running when signalWatch is called
    // again.
    if (this.timer != null) {
      this.timer.cancel();
      this.timer = null;
    }
    this.timer = new Timer();
    TimerTask task = new TimerTask()
    {
      public void run() {
        // Catching every exception keeps the Timer thread alive; an uncaught exception in a
        // TimerTask would end the Timer and all later scans.
        try {
          UsedMemoryWatcher.log("监控2");
          if (ServiceConfigManager.getInstanse(UsedMemoryWatcher.this.mContext).getMemUsedReminder()) {
            MemoryInfo info = MemoryInfo.newInstance();
            int percentage = info.getPercent();
            UsedMemoryWatcher.log("内存:" + percentage);
            CloudCfgDataWrapper.getCloudCfgBooleanValue("switch", "key_task_switch_notify_2", true);

            UsedMemoryWatcher.log("监控1");
            // The called method sends the notification itself when all its checks pass, so a
            // notice goes out only while key_task_switch_notify_1 is on.
            if ((CloudCfgDataWrapper.getCloudCfgBooleanValue("switch", "key_task_switch_notify_1", true)) && 
              (UsedMemoryWatcher.this.showNotifyOrNot(percentage, ServiceConfigManager.getInstanse(UsedMemoryWatcher.this.mContext).getMemNotifyPercentage())));
          }
        }
        catch (Exception localException)
        {
        }
      }
    };
    if (this.timer != null)
      try {
        this.timer.schedule(task, 3000L, SCAN_PERIORD);
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
  }

  public void postpone()
  {
    CheckPushPolicy.setActionTime("MemoryUsed_Action1");
  }

  /**
   * Returns the top activity's package of the newest task, or null when the ActivityManager is
   * unset, the call throws SecurityException or no task is returned.
   */
  private String getForgroundPkg() {
    String pkg = null;

    if (null == this.mActivityManager) {
      pkg = null;
      return pkg;
    }
    List localList;
    try
    {
      localList = this.mActivityManager.getRunningTasks(1);
    } catch (SecurityException e1) {
      localList = null;
    }
    if ((null != localList) && (localList.size() > 0))
    {
      ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo)localList.get(0);

      if (null != info) {
        ComponentName component = info.topActivity;
        if (component != null) {
          pkg = component.getPackageName();
        }
      }
    }
    return pkg;
  }

  /**
   * Returns false only when the foreground package is known and equals this app's own package, so
   * no notice appears while the user is already inside the app.
   */
  private boolean checkForgroundPkg() {
    boolean flag = true;
    String pkg = getForgroundPkg();
    if (!TextUtils.isEmpty(pkg)) {
      String p = null;
      if (null != this.mContext) {
        p = this.mContext.getPackageName();
        if (!TextUtils.isEmpty(p))
          if (pkg.equals(p))
            flag = false;
      }
    }
    return flag;
  }

  private Intent getNoticePendingIntent(int action, int version)
  {
    // PushReason carries the threshold and pushver carries the cloud entry id, which is 0 when no
    // entry was used.
    Intent intent = new Intent(this.mContext, ProcessManagerActivity.class);
    intent.putExtra("from_where", 2);
    intent.putExtra("PushReason", action);
    intent.putExtra("pushver", version);
    return intent;
  }

  /**
   * Gates run in order: the type is enabled, the channel is not closed, use is at or above
   * threshold, this app is not in the foreground, and no notice went out in 12 hours. The first
   * failing gate returns false. With threshold 80, a use of 85 passes and 79 stops.
   */
  private boolean showNotifyOrNot(int percentage, int threshold) {
    boolean isShow = false;

    if (!this.mNotificationConfigUtils.isNotificationOpen("memory_over_threshold"))
    {
      return false;
    }

    int channelId = Commons.getChannelId();
    if ((this.mClosedChannelId != null) && (this.mClosedChannelId.length > 0))
    {
      for (int id : this.mClosedChannelId) {
        if (id == channelId)
        {
          return false;
        }
      }
    }

    if (percentage < threshold)
    {
      return false;
    }

    if (!checkForgroundPkg())
    {
      return false;
    }

    if (!CheckPushPolicy.shouldTackAction("MemoryUsed_Action1", ACTION_PERIOD_1))
    {
      log("12小时内已经通知过了");
      return false;
    }

    CloudDocEntry entry = null;
    String showMessage = null;
    int push_id = 0;

    // Text comes from the cloud entry unless the type is marked as changed text or the channel is
    // in mDifTextChannelId. Either way, the string resource formatted with the threshold, such as
    // 80%, is the fallback.
    boolean isDifText = this.mNotificationConfigUtils.isChangeText("memory_over_threshold");
    if ((this.mDifTextChannelId != null) && (this.mDifTextChannelId.length > 0)) {
      for (int id : this.mDifTextChannelId) {
        if (id == channelId) {
          isDifText = true;
          break;
        }
      }
    }

    if (!isDifText) {
      entry = CloudDocSelector.getInst().getNotifyEntryOfOverMemoryThreshold(percentage);
      if (entry != null) {
        push_id = entry.getId();
        showMessage = entry.getShowStr();
      } else {
        showMessage = this.mContext.getString(R.string.memory_used_notify, new Object[] { threshold + "%" });
      }
    }
    else {
      showMessage = this.mNotificationConfigUtils.getTextByType("memory_over_threshold");
      if (TextUtils.isEmpty(showMessage)) {
        showMessage = this.mContext.getString(R.string.memory_used_notify, new Object[] { threshold + "%" });
      }
    }

    Intent intent = getNoticePendingIntent(threshold, push_id);
    String tickerText = null;
    String strText = null;
    String title = null;
    // With a cloud entry, an empty tick string falls back to the show string and an empty title
    // falls back to the app name.
    if (entry != null) {
      if (TextUtils.isEmpty(entry.getTickStr()))
        tickerText = entry.getShowStr();
      else {
        tickerText = entry.getTickStr();
      }
      strText = entry.getShowStr();
      if (TextUtils.isEmpty(entry.getTitleStr()))
        title = this.mContext.getString(com.soldeza.R.string.app_name);
      else
        title = entry.getTitleStr();
    }
    else {
      tickerText = showMessage;
      strText = showMessage;
      title = this.mContext.getString(com.soldeza.R.string.app_name);
    }
    NotificationSetting setting = new NotificationSetting();
    setting.mNotifyId = 256;

    NotificationModel nModel = new NotificationModel();
    nModel.mTickerTitle = Html.fromHtml(tickerText);
    nModel.mTitle = Html.fromHtml(title);
    nModel.mContent = Html.fromHtml(strText);
    nModel.mIntent = intent;
    // A failed send leaves isShow false, so nothing is reported or stored, and the next scan can
    // try again.
    try {
      isShow = NotificationManagerWrapper.getInstance().sendNotification(setting, nModel);
    } catch (Exception localException) {
    }
    if (isShow) {
      // With threshold 80, the report is ntype=11&reason=80&action=1.
      KInfocClientAssist.getInstance().reportData("cmlite_push_stat", "ntype=11" + "&reason=" + threshold + "&action=1");

      CheckPushPolicy.setActionTime("MemoryUsed_Action1");
    }

    return isShow;
  }
}
