/*
 * Holds one installed application's attributes for a list in which items can be selected and
 * expanded. Callers fill most public fields directly, while a few setters normalise values: an
 * empty name becomes "unknown", and a non-positive install time becomes a localised unknown-date
 * string. isInstallExternalStorage combines the package's external-storage flag with a
 * moved-storage marker. getFormatedMessage builds a text describing what moving the app would
 * affect and then caches it.
 */
package com.alterel.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.dao.InstallMoveInfo;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Application model
 */
public class Application {

    public String mAppName = "";
    public String mPackageName = "";
    String mInstallTimeStr;
    public long mInstallTime;
    public String mVersionName = "";
    public int mVersionCode = 0;
    public long mCacheSize = 0;
    public boolean mIsUnsure = false;
    public boolean mIsSelected = false;
    /**
     * Starts at -1, so getSortableSize and getApkSize both return -1 until a caller sets the code
     * size.
     */
    public long mCodeSize = -1;
    public long mDateSize = 0;
    public String mCodePath = "";
    public boolean mEnabled = true;
    public int mFlags = 0;
    private boolean mIsExpend = false;
    private boolean mIsMovedInternalStorage = false;
    /**
     * Cache for getFormatedMessage; once non-empty it is returned on every later call, even if the
     * install time or move effects change.
     */
    private String mDataDes;

    public String getVersionName() {
        return mVersionName;
    }

    public String getInstallTimeStamp() {
        return mInstallTimeStr;
    }

    public void setIsMovedInternalStorage(boolean set) {
        this.mIsMovedInternalStorage = set;
    }

    public long getSortableSize() {
        return mCodeSize;
    }

    /**
     * For installTime <= 0 only the display text is set and mInstallTime keeps its previous value,
     * 0 on a new object; positive values set both fields.
     */
    public void setInstallTime(Context context, long installTime) {
        if (installTime <= 0) {
            this.mInstallTimeStr = context.getString(R.string.unknown_app_install_date);
        } else {
            this.mInstallTime = installTime;
            this.mInstallTimeStr = Commons.getDateFormatStandard(installTime);
        }
    }

    @TargetApi(8)
    public boolean isInstallExternalStorage() {
        // True when the package flags mark external storage, or when
        // setIsMovedInternalStorage(true) was called even though that flag is clear.
        return (this.mFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 || mIsMovedInternalStorage;
    }

    public void setName(String name) {
        this.mAppName = TextUtils.isEmpty(name) ? "unknown" : name;
    }

    public long getApkSize() {
        return this.mCodeSize;
    }

    public String getSourcePath() {
        return this.mCodePath;
    }

    public void setVersionName(String versionName) {
    }

    public boolean isUnsure() {
        return this.mIsUnsure;
    }

    public boolean selected() {
        return this.mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public void setInstallPath(String string) {
        this.mCodePath = string;

    }

    public void setEnabled(boolean enable) {
        this.mEnabled = enable;
    }

    public void setExpend(boolean isChecked) {
        mIsExpend = isChecked;
    }

    public boolean isExpended() {
        return mIsExpend;
    }

    /**
     * The move info is looked up with the application's base context, while the strings come from
     * the caller's context. Each effect found adds a newline plus its text. With no effect, the
     * no-effect template is filled with the install time stamp only; otherwise it gets the time
     * stamp and the joined lines.
     */
    public String getFormatedMessage(Context context) {
        if (!TextUtils.isEmpty(mDataDes))
            return mDataDes;
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        Context _context = app.getBaseContext();
        InstallMoveInfo result = Commons.getInstallMoveInfo(_context, this);
        StringBuilder sb = new StringBuilder();
        if (result.hasWidget()) {
            sb.append("\n");
            sb.append(context.getString(R.string.uninstall_move_effect_widget));
        }
        if (result.hasBootComplete()) {
            sb.append("\n");
            sb.append(context.getString(R.string.uninstall_move_effect_boot_complete));
        }
        if (result.hasLiveWallpaper()) {
            sb.append("\n");
            sb.append(context.getString(R.string.uninstall_move_effect_live_wallpaper));
        }
        if (TextUtils.isEmpty(sb)) {
            mDataDes = String.format(context.getResources()
                    .getString(R.string.move_data_des_no_effect), getInstallTimeStamp());
        } else {
            mDataDes = String.format(context.getResources()
                    .getString(R.string.move_data_des), getInstallTimeStamp(), sb.toString());
        }
        return mDataDes;
    }

    @Override
    public String toString() {
        // Includes hashCode so that log lines can tell apart two instances with equal field
        // values.
        return " AppName:" + mAppName + "; PackageName:" + mPackageName + "; VersionName:" + mVersionName
                + "; VersionCode:" + mVersionCode + "; CodeSize:" + mCodeSize + "; DataSize: " + mDateSize
                + "CacheSize:" + mCacheSize + "; mHash:" + this.hashCode() + "; enabled: " + mEnabled + "; mSelected=" + mIsSelected;
    }

}
