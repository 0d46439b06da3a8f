package com.alterel.func.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App labels by package name, read from the PackageManager and kept in memory.
 */
public class LabelNameUtil {
    private static LabelNameUtil sInstance;
    private final Map<String, String> mLabels = new ConcurrentHashMap<String, String>();

    public static synchronized LabelNameUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LabelNameUtil();
        }
        return sInstance;
    }

    /** The app's label (cached); the package name when it has none. pi may be null. */
    public String getLabelNameOut(String pkgName, PackageInfo pi) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        String label = mLabels.get(pkgName);
        if (label == null) {
            label = getLabelNameOutNotInService(pkgName, pi);
            mLabels.put(pkgName, label);
        }
        return label;
    }

    /** Drops the cached label of pkgName (the package changed). */
    public void forget(String pkgName) {
        if (pkgName != null) {
            mLabels.remove(pkgName);
        }
    }

    /** The app's label read now from the PackageManager, without the cache. */
    public String getLabelNameOutNotInService(String pkgName, PackageInfo pi) {
        if (TextUtils.isEmpty(pkgName)) {
            return "";
        }
        PackageManager pm = MoSecurityApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo ai = pi != null && pi.applicationInfo != null ? pi.applicationInfo
                    : pm.getApplicationInfo(pkgName, 0);
            CharSequence label = ai.loadLabel(pm);
            if (!TextUtils.isEmpty(label)) {
                return label.toString().trim();
            }
        } catch (Exception e) {
            // not installed
        }
        return pkgName;
    }

    private List<LabelNameModel> allLabels() {
        List<LabelNameModel> list = new ArrayList<LabelNameModel>();
        for (PackageInfo pi : PackageManagerWrapper.getInstance().getPkgInfoList()) {
            list.add(new LabelNameModel(pi.packageName, getLabelNameOut(pi.packageName, pi)));
        }
        Collections.sort(list, new Comparator<LabelNameModel>() {
            @Override
            public int compare(LabelNameModel a, LabelNameModel b) {
                return a.mPkgName.compareTo(b.mPkgName);
            }
        });
        return list;
    }

    public int getALLPackageLableNameCount() {
        return PackageManagerWrapper.getInstance().getPkgInfoList().size();
    }

    /** readCount labels of the installed packages (ordered by package name) from startPos. */
    public List<LabelNameModel> getALLPackageLableName(int startPos, int readCount) {
        List<LabelNameModel> all = allLabels();
        int from = Math.max(0, Math.min(startPos, all.size()));
        int to = readCount <= 0 ? all.size() : Math.min(all.size(), from + readCount);
        return new ArrayList<LabelNameModel>(all.subList(from, to));
    }
}
