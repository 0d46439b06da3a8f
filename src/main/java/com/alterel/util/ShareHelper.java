/*
 * Finds which of six known sharing apps are installed and can receive an ACTION_SEND, and hands a
 * title, text and optional picture to the chosen one. initShareMap queries the package manager
 * once per content type, fills a package-to-activity map, and builds one ShareData per type. Each
 * ShareData checks that map as it is built, and the type codes that pass are kept in a fixed
 * priority order. The public getters and startShare call checkMapInit first, so the static state
 * is rebuilt when it is empty or when the requested content type changes. NewShareItem builds a
 * share link whose query string carries a feature, a size value and the selected language.
 */
package com.alterel.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import gardevo.util.ArrayMap;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享助手
 */
public class ShareHelper {
    public final static boolean CLOSE = false;

    /**
     * Type codes used as keys into mShareMap, as ShareData.mType, and as the values callers pass
     * to startShare and getShareDataByType.
     */
    public final static int MMS = 5;
    public final static int SINA = 6;
    public final static int MMS_GROUP = 7; // 群组
    public final static int QQ = 8;
    public final static int QZONE = 9;
    public final static int TX = 10;
    
    /**
     * Display order of the type codes, refilled on each rebuild; mExistsList follows this order.
     */
    private final static ArrayList<Integer> mPriorityList = new ArrayList<Integer>();
    /**
     * The type codes from mPriorityList whose ShareData found its app, in priority order; every
     * getter reads this list.
     */
    private final static ArrayList<Integer> mExistsList = new ArrayList<Integer>();
    //保存分享app中能发actionSend的app；
    private static ArrayMap<String, ResolveInfo> mHasSendActionAppList = new ArrayMap<String, ResolveInfo>();

    /**
     * One ShareData per type code, rebuilt by initShareMap; entries exist even for apps that are
     * absent, with mExist false.
     */
    private static SparseArray<ShareData> mShareMap = new SparseArray<ShareData>();
    /**
     * Content type the current maps were built for. It starts at IMAGE, so the first IMAGE request
     * relies on the empty-map check in checkMapInit to trigger the build.
     */
    private static TYPE mShareAppType = TYPE.IMAGE;
    
    public static enum TYPE {
        IMAGE,
        TEXT
    }
    
    /**
     * Web pages opened by startShare when the SINA or TX app could not be launched; the
     * URL-encoded text is appended after "title=".
     */
    private static final String WEB_SINA = "http://v.t.sina.com.cn/share/share.php?title=";
    private static final String WEB_TENCENT_BLOG = "http://v.t.qq.com/share/share.php?title=";

    public static boolean getIsChinese() {
        // 判断渠道是否是国内渠道
        return ConflictCommons.isCNVersion();
    }
    
    /**
     * The steps must run in this order: the ACTION_SEND map has to be filled before any ShareData
     * is constructed, because each constructor calls checkShare, which reads that map.
     */
    private static void initShareMap() {
        mPriorityList.clear();
        mPriorityList.add(MMS);
        mPriorityList.add(QZONE);
        mPriorityList.add(SINA);
        mPriorityList.add(MMS_GROUP);
        mPriorityList.add(QQ);
        mPriorityList.add(TX);
        
        mHasSendActionAppList.clear();
        PackageManager pkgManager = MoSecurityApplication.getInstance()
                .getApplicationContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type follows mShareAppType, so a TEXT rebuild can find apps that accept plain
        // text but not images, and the other way round.
        switch (mShareAppType) {
            case IMAGE: {
                intent.setType("image/*");
                break;
            }
            case TEXT: {
                intent.setType("text/plain");
                break;
            }
            default: {
                intent.setType("image/*");
                break;
            }
        }
        List<ResolveInfo> list = pkgManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String packageName;
        if (list != null && !list.isEmpty()) {
            // Keyed by package name, so when one package has several matching activities, the last
            // one returned overwrites the earlier ones.
            for (ResolveInfo tResolveInfo : list) {
                packageName = tResolveInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(packageName)) {
                    mHasSendActionAppList.put(packageName, tResolveInfo);
                }
            }
        }
        
        mShareMap.clear();
        // MMS and MMS_GROUP point to the same package, so either both are present or neither is.
        mShareMap.put(ShareHelper.MMS, new ShareData(ShareHelper.MMS, R.string.weixin,
                "com.tencent.mm", null));
        mShareMap.put(ShareHelper.MMS_GROUP, new ShareData(ShareHelper.MMS_GROUP,
                R.string.weixin_group, "com.tencent.mm", null));
        mShareMap.put(ShareHelper.SINA, new ShareData(ShareHelper.SINA,
                R.string.sina, "com.sina.weibo", WEB_SINA));
        mShareMap.put(ShareHelper.QQ, new ShareData(ShareHelper.QQ,
                R.string.qq_friend, "com.tencent.mobileqq", null));
        mShareMap.put(ShareHelper.QZONE, new ShareData(ShareHelper.QZONE,
                R.string.qq_zone, "com.qzone", null));
        mShareMap.put(ShareHelper.TX, new ShareData(ShareHelper.TX,
                R.string.tencent_weibo, "com.tencent.WBlog", WEB_TENCENT_BLOG));
        
        mExistsList.clear();
        // For example, if only the SINA and QQ packages are installed and accept ACTION_SEND,
        // mExistsList becomes [SINA, QQ].
        for (Integer type : mPriorityList) {
            ShareData data = mShareMap.get(type);
            if (data != null && data.mExist) {
                mExistsList.add(type);
            }
        }
    }
    
    private static void checkMapInit() {
        checkMapInit(TYPE.IMAGE);
    }
    
    /**
     * A rebuild happens only when the type differs from the last one or the map is empty, as after
     * cleanShareInfo. Alternating TEXT and IMAGE requests therefore re-query the package manager
     * on every switch.
     */
    private static void checkMapInit(TYPE type) {
        if (type != mShareAppType) {
            mShareAppType = type;
            initShareMap();
        } else {

            if (mShareMap == null || mShareMap.size() == 0) {
                initShareMap();
            }
        }
    }
    
    /**
     * A type counts only when its package is installed and also appears among the ACTION_SEND
     * handlers for the current content type.
     */
    private static boolean checkShare(int type, String pkgName) {
        boolean hasPkg = Commons.isHasPackage(MoSecurityApplication.getInstance(),
                pkgName);
        boolean hasAction = false;
        if (hasPkg) {
            hasAction = mHasSendActionAppList.containsKey(pkgName);
        }
        return hasPkg && hasAction;
    }
    
    public static List<ShareData> getAllShareData() {
        return getAllShareData(false);
    }
    
    /**
     * Returns the present apps in priority order, built for TEXT or IMAGE as requested; the list
     * is empty when none are installed.
     */
    public static List<ShareData> getAllShareData(boolean isOnlyText) {
        if (isOnlyText) {
            checkMapInit(TYPE.TEXT);
        } else {
            checkMapInit();
        }
        
        List<ShareData> list = new ArrayList<ShareData>();
        for (int i = 0; i < mExistsList.size(); i++) {
            Integer type = mExistsList.get(i);
            // MMS_GROUP is dropped only in a text-only request on a non-CN build; every other
            // present type is always kept.
            if (!isOnlyText || type != ShareHelper.MMS_GROUP || getIsChinese()) {
                // 目前只有微信群组不支持文字分享，其他的都支持
                ShareData data = mShareMap.get(type);
                if (data != null) {
                    list.add(data);
                }
            }
        }
        return list;
    }
    
    /**
     * Returns null when shareType is not among the present apps for the requested content type,
     * including unknown codes.
     */
    public static ShareData getShareDataByType(boolean isOnlyText, int shareType) {
        ShareData shareData = null;
        if (isOnlyText) {
            checkMapInit(TYPE.TEXT);
        } else {
            checkMapInit();
        }       
        for (int i = 0; i < mExistsList.size(); i++) {
            Integer type = mExistsList.get(i);
            if (shareType == type) {
                shareData = mShareMap.get(type);
                break;
            }
        }
        return shareData;
    }
    
    /**
     * Always counts against the IMAGE build, so the count can differ from a text-only
     * getAllShareData list.
     */
    public static int getShareCount() {
        checkMapInit();
        return mExistsList.size();
    }
    
    /**
     * Emptying mShareMap makes the next checkMapInit rebuild everything, whatever the current
     * content type.
     */
    public static void cleanShareInfo() {
        mShareMap.clear();
        mExistsList.clear();
        mPriorityList.clear();
        mHasSendActionAppList.clear();
    }
    
    public static void startShare(Context context, int type, String title,
            String content, String picPath) {
        checkMapInit();

        // Unknown codes and apps not installed end the call quietly, with no feedback to the user.
        ShareData data = mShareMap.get(type);
        if (data == null || !data.mExist) {
            return;
        }
        switch (type) {
            case MMS:
            case MMS_GROUP:
                // 微信分享不经由此处发起
                if (FileUtils.checkFile(picPath) == null) {
                    return;
                }
                return;
            case QQ:
                // QQ shares go out with the picture path emptied before the app is invoked.
                picPath = "";
                break;
            case QZONE:
            case SINA:
            case TX:
            default:
                break;
        }
        boolean success = invokeShareApp(context, data.mPkgName, title,
                content, picPath);
        // invokeShareApp returns false when the app has no launch intent, has no matching
        // ACTION_SEND activity, or startActivity throws; only SINA and TX then fall back to their
        // web page.
        if (!success) {
            // App没有拉起 可能未安装 打开网站
            if (type == SINA || type == TX) {
                if (data.mBackUrl != null) {
                    openWebsite(context, data.mBackUrl + URLEncoder.encode(content));
                }
            }
        }
    }
    
    /**
     * Returns true only after startActivity has returned without an exception. A non-null File
     * from FileUtils.checkFile switches the send to an image MIME type with a file URI stream;
     * otherwise plain text is sent.
     */
    private static boolean invokeShareApp(Context context, String packageName,
            String title, String content, String picPath) {
        boolean result = false;
        if (context == null || packageName == null) {
            return result;
        }
        File file;
        boolean hasPicture = false;
        
        file = FileUtils.checkFile(picPath);
        try {
            if (file != null) {
                hasPicture = true;
            }
            
            PackageManager pkgManager = context.getPackageManager();
            // A null launch intent is taken to mean the package cannot be started, and the method
            // returns false without querying send handlers.
            Intent intent = pkgManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                Intent oIntent = new Intent(Intent.ACTION_SEND);
                if (hasPicture) {
                    oIntent.setType("image/*");
                } else {
                    oIntent.setType("text/plain");
                }
                List<ResolveInfo> list = pkgManager.queryIntentActivities(
                        oIntent, PackageManager.MATCH_DEFAULT_ONLY);
                ResolveInfo oResolveInfo = null;
                // Package names are compared case-insensitively, and the first matching activity
                // wins. The intent is then addressed explicitly to it, so no chooser is shown.
                for (ResolveInfo tResolveInfo : list) {
                    if (tResolveInfo.activityInfo.packageName
                            .equalsIgnoreCase(packageName)) {
                        oResolveInfo = tResolveInfo;
                        break;
                    }
                }
                
                if (oResolveInfo != null) {
                    ComponentName componentName = new ComponentName(
                            oResolveInfo.activityInfo.packageName,
                            oResolveInfo.activityInfo.name);
                    oIntent.setComponent(componentName);

                    oIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    oIntent.putExtra(Intent.EXTRA_TEXT, content);
                    oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    if (hasPicture) {
                        oIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + picPath));
                    }
                    Commons.startActivity(context, oIntent);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Opens the first activity that resolves the VIEW intent, rather than letting the system
     * choose. If nothing resolves, a toast is shown instead.
     */
    public static void openWebsite(Context context, String website) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = null;
        PackageManager pkgManager = context.getPackageManager();
        if (pkgManager != null) {
            List<ResolveInfo> list = pkgManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list == null || list.isEmpty()) {
                    Toast toast = Toast.makeText(context,
                            R.string.no_have_browser_software,
                        Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(toast);
                return;
            }
            info = list.get(0);
            if (info.activityInfo != null) {
                intent.setClassName(info.activityInfo.packageName,
                        info.activityInfo.name);
                Commons.startActivity(context, intent);
            }
        }
    }
    
    public static void shareMMS(Context context, String url, String title,
            String description, Bitmap pic) {
    }
    
    public static void shareMMS_GROUP(Context context, String url, String title,
            String description, Bitmap pic) {
    }
    
    public static interface ShareClickCallBack {
        void onShareClick(int type);
    }
    
    static public class ShareData {
        public int mType;
        public int mIconId;
        public int mNewIconId;
        public String mAppName;
        public Drawable mIcon;
        
        String mPkgName;
        String mBackUrl;
        
        public boolean mExist;
        
        /**
         * All fields other than mExist are set only when the app is present; for an absent app
         * they keep their defaults (0 or null).
         */
        public ShareData(int type, int appNameId, String pkgName, String backurl) {
            mExist = checkShare(type, pkgName);
            if (mExist) {
                Context context = MoSecurityApplication.getInstance();
                mType = type;
                // MMS_GROUP shares a package with MMS, so it takes a bundled drawable instead of
                // the installed app's icon, which keeps the two entries visually distinct.
                if (type == MMS_GROUP) {
                    mIcon = MoSecurityApplication.getInstance()
                            .getApplicationContext().getResources()
                            .getDrawable(R.drawable.share_to_time_line_icon);
                } else {
                    mIcon = Commons.getAppIcon(context, pkgName);
                }
                // Two parallel resource sets are kept for each type: mNewIconId for the medal
                // share drawables and mIconId for the share drawables.
                switch (type) {
                    case MMS: {
                        mNewIconId = R.drawable.medal_share_mms;
                        break;
                    }
                    case SINA: {
                        mNewIconId = R.drawable.medal_share_sina;
                        break;
                    }
                    case MMS_GROUP: {
                        mNewIconId = R.drawable.medal_share_mms_group;
                        break;
                    }
                    case QQ: {
                        mNewIconId = R.drawable.medal_share_qq;
                        break;
                    }
                    case QZONE: {
                        mNewIconId = R.drawable.medal_share_qzone;
                        break;
                    }
                    case TX: {
                        mNewIconId = R.drawable.medal_share_tx;
                        break;
                    }
                }
                switch (type) {
                    case MMS: {
                        mIconId = R.drawable.share_wechat;
                        break;
                    }
                    case SINA: {
                        mIconId = R.drawable.share_weibo;
                        break;
                    }
                    case MMS_GROUP: {
                        mIconId = R.drawable.share_timeline;
                        break;
                    }
                    case QQ: {
                        mIconId = R.drawable.share_qq;
                        break;
                    }
                    case QZONE: {
                        mIconId = R.drawable.share_qzone;
                        break;
                    }
                    case TX: {
                        mIconId = R.drawable.share_txweibo;
                        break;
                    }
                }
                mAppName = context.getResources().getString(appNameId);
                mPkgName = pkgName;
                mBackUrl = backurl;
            }
        }
        
    }
    
    /**
     * 获取微信和微信朋友圈的Data对象
     */
    public static List<ShareData> getWeiXin() {
        // Clearing first forces a fresh scan of installed apps on every call, rather than reusing
        // whatever was cached from an earlier content type.
        cleanShareInfo();
        
        List<ShareData> shareData = getAllShareData(false);
        List<ShareData> miniShareData = new ArrayList<ShareData>();
        for (ShareData shareData2 : shareData) {
            // Only the two entries that share one package are returned; the result is empty if
            // that package is missing.
            if (shareData2.mType == MMS || shareData2.mType == MMS_GROUP) {
                miniShareData.add(shareData2);
            }
        }
        return miniShareData;
    }

    public static void startShareEx(Context context, int type, String title,
            String content, String picPath, NewShareItem nsItem) {
        // Falls back to startShare when there is no item or its URL or formatted content is empty.
        // Otherwise it sends the formatted link in place of the caller's content and skips the
        // web-page fallback.
        String strShareNewContent = nsItem == null ? null : nsItem.formatShareContent();
        String strShareUrl = nsItem == null ? null : nsItem.getUrl();
        if (nsItem == null || TextUtils.isEmpty(strShareUrl) || TextUtils.isEmpty(strShareNewContent)) {
            startShare(context, type, title, content, picPath);
        } else {
            checkMapInit();
            ShareData data = mShareMap.get(type);
            if (data == null || !data.mExist) {
                return;
            }
            invokeShareApp(context, data.mPkgName, title, strShareNewContent, picPath);
        }
    }

    public static class NewShareItem {
        private static final String CMCM_SHARE_URL = "http://www.cmcm.com/share/cm/?";
        
        // 参数
        private static final String PARAM_FEATURE = "feature=";
        private static final String PARAM_SIZE = "size=";
        private static final String PARAM_LOCALE = "locale=";
        
        // 值
        public static final String SIZE_INFO_ABOUT = "1";
        // -----------
        public static final String FEATURE_MEMBOOST = "memboost";
        public static final String FEATURE_JUNKFILES = "junkfiles";
        public static final String FEATURE_ABOUT = "about";
        public static final String FEATURE_GAMEBOX_CONTENT = "gameboxcontent";
        public static final String FEATURE_ANTIVIRUS = "antivirus";
        public static final String FEATUER_CPUOVERHEAT = "cpuoverheat";
        public static final String FEATURE_CPUBOOST = "cpuboost";
        public static final String FEATURE_CPULAG = "cpulag";
        // -----------
        
        private String mstrFeature = null;
        private String mstrShareValueInfo = null;
        private int mnType;
        
        /**
         * The feature and value strings are checked only when content is formatted, not when the
         * item is constructed.
         */
        public NewShareItem(String strFeature, String strShareValueInfo, int nType) {
            mstrFeature = strFeature;
            mstrShareValueInfo = strShareValueInfo;
            mnType = nType;
        }
        
        public String getUrl() {
            return null;
        }
        
        /**
         * 格式化分享的内容
         */
        public String formatShareContent() {
            // Returns null when the feature or value is empty or the feature is not one of the
            // known constants.
            if (!checkValid()) {
                return null;
            }
            
            Context context = MoSecurityApplication.getInstance();
            LanguageCountry language = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            String strLan = language.getLanguage();
            // For Chinese, the underscore-joined language-and-country form is used instead of the
            // bare language code, so regional variants stay apart; the result is lowercased.
            if ((!TextUtils.isEmpty(strLan)) && ("zh".equalsIgnoreCase(strLan))) {
                strLan = language.getLanguageWithCountryUnderline();
            }
            if (!TextUtils.isEmpty(strLan)) {
                strLan = strLan.toLowerCase();
            }
            
            // For example, feature "memboost", size "1" and language "en" produce the base URL
            // followed by feature=memboost&size=1&locale=en. A null language leaves the locale
            // empty.
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(CMCM_SHARE_URL);
            strBuf.append(PARAM_FEATURE);
            strBuf.append(mstrFeature);
            strBuf.append("&");
            strBuf.append(PARAM_SIZE);
            strBuf.append(mstrShareValueInfo);
            strBuf.append("&");
            strBuf.append(PARAM_LOCALE);
            strBuf.append(strLan == null ? "" : strLan);
            return strBuf.toString();
        }
        
        /**
         * userDefUrl must be non-null. A "?" is added if it has no query string yet; otherwise the
         * parameters are joined with "&". For example, "x?a=1" becomes "x?a=1&feature=...".
         */
        public String formatShareContent(String userDefUrl) {
            if (!checkValid()) {
                return null;
            }
            
            Context context = MoSecurityApplication.getInstance();
            LanguageCountry language = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            String strLan = language.getLanguage();
            if ((!TextUtils.isEmpty(strLan)) && ("zh".equalsIgnoreCase(strLan))) {
                strLan = language.getLanguageWithCountryUnderline();
            }
            if (!TextUtils.isEmpty(strLan)) {
                strLan = strLan.toLowerCase();
            }
            
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(userDefUrl);
            if (!userDefUrl.contains("?")) {
                strBuf.append("?");
            } else {
                strBuf.append("&");
            }
            strBuf.append(PARAM_FEATURE);
            strBuf.append(mstrFeature);
            strBuf.append("&");
            strBuf.append(PARAM_SIZE);
            strBuf.append(mstrShareValueInfo);
            strBuf.append("&");
            strBuf.append(PARAM_LOCALE);
            strBuf.append(strLan == null ? "" : strLan);
            return strBuf.toString();
        }
        
        /**
         * 检查类型是否相符
         */
        private boolean checkValid() {
            // Eight feature constants are accepted, including FEATUER_CPUOVERHEAT as spelled. The
            // value string only has to be non-empty.
            if (!TextUtils.isEmpty(mstrFeature) && !TextUtils.isEmpty(mstrShareValueInfo)) {
                if (FEATURE_MEMBOOST.equals(mstrFeature)
                    || FEATURE_JUNKFILES.equals(mstrFeature)
                    || FEATURE_ABOUT.equals(mstrFeature)
                    || FEATURE_ANTIVIRUS.equals(mstrFeature)
                    || FEATURE_CPUBOOST.equals(mstrFeature)
                    || FEATURE_CPULAG.equals(mstrFeature)
                    || FEATURE_GAMEBOX_CONTENT.equals(mstrFeature)
                    || FEATUER_CPUOVERHEAT.equals(mstrFeature)) {
                    return true;
                }
            }
            return false;
        }
    }
}
