/*
 * Builds query-style "key=value&key=value" report strings about stopping background apps and sends
 * them through KInfocClientAssist.reportData, each under its own table name, but only while
 * MoSecurityApplication's hasAccess flag is set. The two heavy reports, reportAccStopResult and
 * reportAccProcess, copy the caller's lists and do their counting on the BackgroundThread handler.
 * They return at once, and their records go out later. The entrance and guide reports build and
 * send on the calling thread. reportAccProcess also writes one OpLog line per package through
 * writeStopLog, and no state is kept between calls.
 */
package com.alterel.acc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.acc.ui.AppStandbyShortcut;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.func.process.ProcessModel;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.AppInfo;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.util.OpLog;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccReportUtils {

    /**
     * Codes for the standbyop field of reportAccEntrance; that method sends whatever int it is
     * given without checking it against these.
     */
    public static final int ENTRANCE_OP_SHOW = 1;
    public static final int ENTRANCE_OP_CLICK_LAUNCH = 2;
    public static final int ENTRANCE_OP_CANCEL = 3;

    /**
     * Codes for the pageid field of reportAccEntrance, passed through unchecked in the same way.
     */
    public static final int ENTRANCE_PAGE_RESULT_VIEW = 1;
    public static final int ENTRANCE_PAGE_SHORTCUT = 2;
    public static final int ENTRANCE_PAGE_GUIDE_DIALOG = 3;

    /**
     * Codes for the guidedialog field of reportAccOpenGuide, also sent as given.
     */
    public static final int GUIDE_DIALOG_OP_SHOW = 1;
    public static final int GUIDE_DIALOG_OP_ENABLE = 2;
    public static final int GUIDE_DIALOG_OP_CANCEL = 3;

    /**
     * returnstate values; reportAccOpenGuide maps its boolean to these, true to 1 and false to 2.
     */
    public static final int GUIDE_DIALOG_RESULT_SUCCESS = 1;
    public static final int GUIDE_DIALOG_RESULT_FAILED = 2;

    
    /**
     * Sends one record summing up a stop pass, with counts split into system and user buckets.
     * Installed and awake counts come from the package list, running and killable counts from
     * listAllProessModels, and stop attempts and successes from listHandleProcModels. count and
     * fromWhere are written as given, isfirst becomes 2 for true and 1 for false, and the scan
     * time is cut to whole seconds.
     */
    public static void reportAccStopResult(final int count, final boolean isCreated, final boolean bFirst, final long lScanTimeMS, 
            final List<ProcessModel> listHandleProcModels, final List<ProcessModel> listAllProessModels, final int fromWhere) {
        // Null lists become empty copies, and the runnable reads these copies rather than the
        // caller's lists, so changes the caller makes after this returns do not alter the counts.
        List<ProcessModel> handledModels = new ArrayList<ProcessModel>();
        List<ProcessModel> allModels = new ArrayList<ProcessModel>();
        if (listHandleProcModels != null) {
            handledModels.addAll(listHandleProcModels);
        }
        if (listAllProessModels != null) {
            allModels.addAll(listAllProessModels);
        }
        final List<ProcessModel> finalHandledModels = handledModels;
        final List<ProcessModel> finalAllModels = allModels;
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // createwidget is 3 when isCreated is true; otherwise it is 1 if the standby
                // shortcut already exists and 2 if it does not. The shortcut lookup runs only when
                // isCreated is false.
                int createWidgt;
                if (isCreated) {
                    createWidgt = 3;
                } else { 
                    Context context = MoSecurityApplication.getInstance();
                    boolean bShortcutExisted = Commons.hasShortcut(context, context.getString(
                            R.string.acc_tag_app_standby_shortcut_label), AppStandbyShortcut.class.getName());
                    
                    if (bShortcutExisted) {
                        createWidgt = 1;
                    } else {
                        createWidgt = 2;
                    }
                }
                StringBuilder dataString = new StringBuilder();
                dataString.append("appcount=" + count);
                dataString.append("&").append("createwidget=" + createWidgt);
                // Each pair counts system apps (sys prefix) and user apps separately; all start at
                // zero, so an empty or null input still yields a full record of zeros.
                int sysinstall = 0, install = 0;
                int sysrun = 0, run = 0;
                int syscankb = 0, cankb = 0;
                int syscanClose = 0, canClose = 0, sysstopsuccess = 0, stopsuccess = 0;
                int syswake = 0, wake = 0;
                List<PackageInfo> listPkgInfos = PackageManagerWrapper.getInstance().getPkgInfoList();
                if (listPkgInfos != null) {
                    // A package counts as awake when getPackageStopped does not return
                    // FLAG_STOPPED, e.g. three user apps of which one is stopped give install=3
                    // and wake=2; entries without applicationInfo are skipped and counted nowhere.
                    for (PackageInfo info : listPkgInfos) {
                        if (info == null || info.applicationInfo == null) {
                            continue;
                        }
                        final int nCode = Commons.getPackageStopped(
                                MoSecurityApplication.getInstance().getApplicationContext(),
                                info.packageName);
                        boolean bStopSucceed = (nCode == Commons.FLAG_STOPPED);
                        if (Commons.isUserApp(info.applicationInfo)) {
                            install++;
                            if (!bStopSucceed) {
                                wake++;
                            }
                        } else {
                            sysinstall++;
                            if (!bStopSucceed) {
                                syswake++;
                            }
                        }
                    }
                }
                if (finalAllModels != null) {
                    // Models are split by type 2 versus any other type, and one adds to cankb or
                    // syscankb only when it is checked, not hidden and not on clean strategy 2; a
                    // checked, visible type-2 model with strategy 1 raises both run and cankb.
                    for (ProcessModel model : finalAllModels) {
                        if (model == null) {
                            continue;
                        }
                        // clean strategy 2 means the app is force-stopped instead of killed
                        boolean isKb = (model.getCleanStrategy() != 2) && model.isChecked() && !model.mIsHide;
                        if (model.type == 2) {
                            run++;
                            if (isKb) {
                                cankb++;
                            }
                        } else {
                            sysrun++;
                            if (isKb) {
                                syscankb++;
                            }
                        }
                    }
                }
                if (finalHandledModels != null) {
                    // Only handled models with clean strategy 2 are counted here, and the split
                    // differs from the loop above: type 4 goes to the system counters and every
                    // other type, type 2 included, to the user ones. Because stopsuccess only
                    // rises together with canstop, it never exceeds it.
                    for (ProcessModel model : finalHandledModels) {
                        if (model == null) {
                            continue;
                        }
                        if (model.getCleanStrategy() == 2) {
                            final int nCode = Commons.getPackageStopped(
                                    MoSecurityApplication.getInstance().getApplicationContext(),
                                    model.getPkgName());
                            boolean bStopSucceed = (nCode == Commons.FLAG_STOPPED);
                            if (4 == model.type) {
                                syscanClose++;
                                if (bStopSucceed) {
                                    sysstopsuccess++;
                                }
                            } else {
                                canClose++;
                                if (bStopSucceed) {
                                    stopsuccess++;
                                }
                            }

                        }
                    }
                }

                // The append order fixes the layout of the record; with count 5, isCreated true,
                // bFirst false and lScanTimeMS 12345678 the string begins
                // appcount=5&createwidget=3 and holds isfirst=1 and starttime=12345.
                dataString.append("&").append("sysinstall=" + sysinstall);
                dataString.append("&").append("install=" + install);
                dataString.append("&").append("sysrun=" + sysrun);
                dataString.append("&").append("run=" + run);
                dataString.append("&").append("syscankb=" + syscankb);
                dataString.append("&").append("cankb=" + cankb);
                dataString.append("&").append("syscanstop=" + syscanClose);
                dataString.append("&").append("canstop=" + canClose);
                dataString.append("&").append("sysstopsuccess=" + sysstopsuccess);
                dataString.append("&").append("stopsuccess=" + stopsuccess);
                dataString.append("&").append("isfirst=" + (bFirst ? 2 : 1));
                dataString.append("&").append("syswake=" + syswake);
                dataString.append("&").append("wake=" + wake);
                dataString.append("&").append("starttime=" + lScanTimeMS / 1000L);
                dataString.append("&").append("frompage=").append(fromWhere);
                // All counting above runs even when hasAccess is false; only the send is skipped.
                if (MoSecurityApplication.getInstance().hasAccess.get()) {
                    KInfocClientAssist.getInstance().reportData(
                            "cmlite_standby_process", dataString
                                    .toString());
                }
            }
        });
    }

    /**
     * Builds and sends the entrance record on the calling thread, e.g. standbyop=2&pageid=1 for
     * ENTRANCE_OP_CLICK_LAUNCH with ENTRANCE_PAGE_RESULT_VIEW.
     */
    public static void reportAccEntrance(int standbyop, int pageid) {
        StringBuilder dataString = new StringBuilder();
        dataString.append("standbyop=" + standbyop);
        dataString.append("&").append("pageid=" + pageid);
        if (MoSecurityApplication.getInstance().hasAccess.get()) {
            KInfocClientAssist.getInstance().reportData(
                    "cmlite_standby_entrance", dataString.toString());
        }
    }

    /**
     * Sends the guide-dialog record on the calling thread; guidedialog 2, success true and
     * frompage 3 give guidedialog=2&returnstate=1&frompage=3.
     */
    public static void reportAccOpenGuide(int guidedialog, boolean success, int frompage) {
        StringBuilder dataString = new StringBuilder();
        dataString.append("guidedialog=" + guidedialog);
        dataString.append("&").append("returnstate=" + (success ? GUIDE_DIALOG_RESULT_SUCCESS : GUIDE_DIALOG_RESULT_FAILED));
        dataString.append("&").append("frompage=" + frompage);
        if (MoSecurityApplication.getInstance().hasAccess.get()) {
            KInfocClientAssist.getInstance().reportData(
                    "cmlite_standy_guide", dataString.toString());
        }
    }

    /**
     * Sends one record per package, or one per process state of a package, describing how it was
     * picked and whether it is now force-stopped; a null or empty list sends nothing and posts no
     * work.
     */
    public static final void reportAccProcess(final List<ProcessModel> processModelList, final long lScanTimeMS, final int fromWhere) {
        if (processModelList == null || processModelList.isEmpty()) {
            // 返回不上报
            return;
        }
        // The runnable iterates this copy, so later changes to the caller's list do not affect
        // what is reported.
        final List<ProcessModel> reportList = new ArrayList<ProcessModel>();
        reportList.addAll(processModelList);
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                String dataString;
                // These locals live outside the loop and are reassigned for every model; each must
                // be set again per model, or a value from the previous package would carry into
                // the next record.
                int nStandbyState = 0;
                int nIsDyIgnore = 0;
                long nLastTime = 0;
                int nLogInSignInStatus = 0;
                int nPlayingMusic = 0;
                int nVersionCode = 0;
                int nFromMethod = 2;
                // Values shared by every record of this call are read once before the loop: the
                // build fingerprint, the scan start in seconds, the package now playing music, the
                // map of opened apps and the cloud switch for dynamic filtering.
                final String strAndroidVer = Build.FINGERPRINT;
                final long lStartTime = lScanTimeMS / 1000L;
                String strCloudRuleMatch = null;
                int nSystemApp = 2;
                int nProcState = -1;
                boolean bReport = false;
                
                MoSecurityApplication.getInstance().getApplicationContext();
                final String strCurMusicPkgName = Commons.getCurrentMusicPkgName();
                Map<String, AppInfo> mapAppInfos = DetectAppOpenClient.getAllOpenedAppInfo();
                final boolean bUseDyFilter = BoostCloudConfig.AccessibilityFeatures.isForceStopByDynamicFilter();
                if (reportList != null) {
                    
                    
                    for (ProcessModel model : reportList) {
                        if (model == null) {
                            continue;
                        }
                        // isdyignore is 1 when the importance state is 1, 2, 3 or 4, and 2 for any
                        // other value.
                        int nImportanceState = model.getImportanceState();
                        nIsDyIgnore = 2;
                        if (1 == nImportanceState
                                || 2 == nImportanceState
                                || 3 == nImportanceState
                                || 4 == nImportanceState) {
                            nIsDyIgnore = 1;
                        }
                        // lasttime is the app's last open time from the opened-app map, cut to
                        // seconds; it stays 0 when the package name is empty or the map has no
                        // entry for it.
                        nLastTime = 0;
                        if (mapAppInfos != null && !TextUtils.isEmpty(model.getPkgName())) {
                            AppInfo appinfo = mapAppInfos.get(model.getPkgName());
                            if (appinfo != null) {
                                long longTime = appinfo.getLastOpenTime();
                                nLastTime = longTime / 1000L;
                            }
                        }
                        // islogin collapses the account status to 1 when it is 1 and to 2 for
                        // everything else.
                        nLogInSignInStatus = model.getAccoutStatus();
                        String strPkgName = model.getPkgName();
                        if (1 == nLogInSignInStatus) {
                            nLogInSignInStatus = 1;
                        } else {
                            nLogInSignInStatus = 2;
                        }
                        // isplaying is 1 only when both names are non-empty and the package equals
                        // the one currently playing music.
                        if (!TextUtils.isEmpty(strCurMusicPkgName) && !TextUtils.isEmpty(strPkgName) && strCurMusicPkgName.equals(strPkgName)) {
                            nPlayingMusic = 1;
                        } else {
                            nPlayingMusic = 2;
                        }
                        // A negative version code is reported as 0.
                        nVersionCode = Commons.getVersionCode(MoSecurityApplication.getInstance(), model.getPkgName());
                        if (nVersionCode < 0) {
                            nVersionCode = 0;
                        }

                        // frommethod starts at 1 when the dynamic filter switch is on and 2 when
                        // it is off, then package status overrides it: status 3 gives 3 and status
                        // 2 gives 4.
                        nFromMethod = bUseDyFilter ? 1 : 2;
                        nFromMethod = (3 == model.getPkgStatus()) ? 3 : (2 == model.getPkgStatus()) ? 4 : nFromMethod;
                        // The second assignment wins: a system-signature app gives 3 whatever else
                        // holds, otherwise bit 0x80 in the app flags gives 4, otherwise type 4
                        // gives 1, and any other model gives 2.
                        nSystemApp = model.type == 4 ? 1 : 2;
                        nSystemApp = model.mbSystemSignaturesApp ? 3 : ((128 == (model.getAppFlags() & 0x80)) ? 4 : nSystemApp);
                        
                        strCloudRuleMatch = model.getCloudCheckReasonForReport();
                        // standbystate is 1 when PackageUtil finds the package force-stopped and 2
                        // otherwise; the same value picks the success or failure text of the stop
                        // log.
                        nStandbyState = PackageUtil.isForceStoped(MoSecurityApplication.getInstance(), model.getPkgName()) ? 1 : 2;
                        dataString = "standbystate=" + nStandbyState
                                + "&pkgname=" + ((model.getPkgName() == null) ? "" : model.getPkgName())
                                        + "&frommethod=" + nFromMethod
                                        + "&importance=" + model.getImportanceValue()
                                        + "&oom=" + model.getOOMADJ()
                                        + "&isdyignore=" + (nIsDyIgnore)
                                        + "&lasttime=" + nLastTime 
                                        + "&islogin=" + (nLogInSignInStatus);
                        dataString = dataString + "&isplaying=" + nPlayingMusic;
                        dataString = dataString + "&pkgver=" + nVersionCode;
                        // cmdefault is the check reason shifted up by one, so reason 0 is sent as
                        // 1.
                        dataString = dataString + "&cmdefault=" + (model.getCheckReason() + 1);
                        dataString = dataString + "&androidver=" + strAndroidVer;
                        dataString = dataString + "&starttime=" + lStartTime;
                        // A null cloud reason is sent as an empty value, as is a null package name
                        // in pkgname above.
                        dataString = dataString + "&mappingrule=" + (((null == strCloudRuleMatch) ? "" : strCloudRuleMatch));
                        dataString = dataString + "&frompage=" + fromWhere;
                        dataString = dataString + "&systemapp=" + nSystemApp;
                        
                        // Each process state gets its own record from the same base string, e.g.
                        // states 100 and 200 give two records ending procstate=100 and
                        // procstate=200. bReport is cleared per model so the fallback below is
                        // judged for this model alone.
                        bReport = false;
                        ArrayList<Integer> listProcStates = model.getProcStates();
                        if (listProcStates != null) {
                            for (int p : listProcStates) {
                                nProcState = p;
                                String procData = dataString + "&procstate=" + nProcState;
                                if (MoSecurityApplication.getInstance().hasAccess.get()) {
                                    KInfocClientAssist.getInstance().reportData(
                                            "cmlite_standby_app",
                                            procData);
                                    bReport = true;
                                }
                            }
                        }
                        // When the model has no states, or none were sent because hasAccess was
                        // false, a single record with procstate=-1 is tried; with hasAccess false
                        // that send is skipped too, so nothing leaves for this model.
                        if (!bReport) {
                            nProcState = -1;
                            dataString = dataString + "&procstate=" + nProcState;
                            if (MoSecurityApplication.getInstance().hasAccess.get()) {
                                KInfocClientAssist.getInstance().reportData(
                                        "cmlite_standby_app",
                                        dataString);
                            }
                        }
                        // The log line is written for every non-null model, whether or not a
                        // record was sent.
                        AccReportUtils.writeStopLog(strPkgName, nStandbyState);
                    }
                }
            }
        });
    }
    
    /**
     * Writes one OpLog line under acc_stop_result, e.g. pkgname=com.example.app------> stop
     * success when isSuccess is 1, and stop failed for any other value.
     */
    private static void writeStopLog(String pkgName, int isSuccess) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("pkgname=").append(pkgName)
                     .append("------> ").append((isSuccess == 1) ? "stop success" : "stop failed");
        OpLog.x("acc_stop_result", stringBuilder.toString());
    }
}
