package com.alterel.func.process;

import com.drarivik.cleaner.bean.JunkInfoBase;

import java.util.ArrayList;

/**
 * One running app as the process engine sees it: package, label, memory in bytes (the item
 * size), check state and ignore mark, type 2 user app / 4 system app, and the process details
 * (OOM adj, importance, uid, services) read from ActivityManager. The ignore lists also use it
 * as their entry (type 2000/3000 there).
 */
public class ProcessModel extends JunkInfoBase {

    /** How the app can be stopped. */
    public enum KILL_LEVEL {
        UNABLE, WITH_ROOT, WITHOUT_ROOT
    }

    public int type = 2;
    public boolean mIsHide;
    public boolean mbSystemSignaturesApp;

    private String mPkgName;
    private String mTitle;
    private int mIgnoreMark;
    private boolean mUserCheck;
    private boolean mAbnormal;
    private boolean mInMemoryCheckEx;
    private boolean mFlexibleWhiteList;
    private KILL_LEVEL mKillLevel = KILL_LEVEL.WITHOUT_ROOT;
    private int mCleanStrategy = 1;
    private int mExtKillStrategy;
    private int mAccoutStatus;
    private int mOOMADJ;
    private int mUid;
    private int mServicesCount;
    private int mImportanceValue;
    private int mImportanceState;
    private boolean mForegroundService;
    private int mPkgStatus;
    private int mAppFlags;
    private int mCheckReason;
    private String mCloudCheckReason;
    private final ArrayList<Integer> mProcStates = new ArrayList<Integer>();
    private final ArrayList<Integer> mPids = new ArrayList<Integer>();
    private int mResultAction;
    private int mResultSource;

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getTitle() {
        return mTitle != null ? mTitle : mPkgName;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    /** Memory held by the app's processes, in bytes. */
    public long getMemory() {
        return mSize;
    }

    public void setMemory(long memory) {
        mSize = memory;
    }

    public boolean isChecked() {
        return mCheck;
    }

    public void setChecked(boolean checked) {
        mCheck = checked;
    }

    /** Records that the user, not the engine's default, set the check state. */
    public void setUserCheck(boolean userCheck) {
        mUserCheck = userCheck;
    }

    public int getIgnoreMark() {
        return mIgnoreMark;
    }

    public void setIgnoreMark(int mark) {
        mIgnoreMark = mark;
    }

    public boolean isAbnormal() {
        return mAbnormal;
    }

    public void setAbnormal(boolean abnormal) {
        mAbnormal = abnormal;
    }

    public boolean isInMemoryCheckEx() {
        return mInMemoryCheckEx;
    }

    public boolean isInFlexibleWhiteListState() {
        return mFlexibleWhiteList;
    }

    public KILL_LEVEL getKillLevel() {
        return mKillLevel;
    }

    public void setKillLevel(KILL_LEVEL level) {
        mKillLevel = level;
    }

    /** 1 = kill the background processes, 2 = force-stop the app instead. */
    public int getCleanStrategy() {
        return mCleanStrategy;
    }

    public int getExtKillStrategy() {
        return mExtKillStrategy;
    }

    /** 1 when the app holds a signed-in account, 0 when it holds none. */
    public int getAccoutStatus() {
        return mAccoutStatus;
    }

    public void setAccoutStatus(int status) {
        mAccoutStatus = status;
    }

    public int getOOMADJ() {
        return mOOMADJ;
    }

    public void setOOMADJ(int oom) {
        mOOMADJ = oom;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getServicesCount() {
        return mServicesCount;
    }

    public void setServicesCount(int count) {
        mServicesCount = count;
    }

    /** The lowest (most important) RunningAppProcessInfo.importance of the app's processes. */
    public int getImportanceValue() {
        return mImportanceValue;
    }

    public void setImportanceValue(int value) {
        mImportanceValue = value;
    }

    /** 1 foreground, 2 visible, 3 perceptible, 4 service, 0 background or cached. */
    public int getImportanceState() {
        return mImportanceState;
    }

    public void setImportanceState(int state) {
        mImportanceState = state;
    }

    public boolean isExistForcegroundService() {
        return mForegroundService;
    }

    public void setExistForcegroundService(boolean value) {
        mForegroundService = value;
    }

    /** 2 = the app is stopped, 3 = it was stopped by this app, 1 = running. */
    public int getPkgStatus() {
        return mPkgStatus;
    }

    public void setPkgStatus(int status) {
        mPkgStatus = status;
    }

    public int getAppFlags() {
        return mAppFlags;
    }

    public void setAppFlags(int flags) {
        mAppFlags = flags;
    }

    /** Why the default check state was chosen: 0 default, 1 ignore list, 2 system app. */
    public int getCheckReason() {
        return mCheckReason;
    }

    public void setCheckReason(int reason) {
        mCheckReason = reason;
    }

    public String getCloudCheckReasonForReport() {
        return mCloudCheckReason;
    }

    /** The importance values of each process of the app. */
    public ArrayList<Integer> getProcStates() {
        return mProcStates;
    }

    public ArrayList<Integer> getPids() {
        return mPids;
    }

    /** Records what happened to the row for the report: action and where it came from. */
    public void setResult(int action, int source) {
        mResultAction = action;
        mResultSource = source;
    }

}
