/*
 * Keeps a local cache of installed apps and asks a remote catalog for each app's category,
 * recording whether it is a game. Install and uninstall events are queued on mRecordConsumer,
 * whose callback compares each event with the cached row from AppInfoCacheDaoImp. It then sends an
 * install, update or uninstall request through checkPkgInfoCloud or notifyCloudUninstallPkgInfo.
 * Every request goes through httpPost as a blocking POST: the device fields from getPublicSection
 * form the query string, and getJSONObject and getQueryBody build a query_body array as the body.
 * Answers reach the DAO through callback interfaces, and HttpCallbackRecHelper reports packages
 * left unanswered as unknown, while AsyncCheckData splits many packages into requests of at most
 * BATCH_SIZE entries.
 */
package com.alterel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.AppInfoCacheDaoImp;
import com.alterel.dao.DaoFactory;
import com.alterel.kinfoc.KInfocCommon;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.AsyncConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoCacheMgr {

    /**
     * Built eagerly when the class loads, so MoSecurityApplication.getInstance() must already
     * return the application then, because the instance initializer for mCtx reads it.
     * CONNECTION_TIMEOUT is assigned after this line during class loading, but it is only read
     * inside httpPost, after loading has finished.
     */
    private static AppInfoCacheMgr mInst = new AppInfoCacheMgr();
    /**
     * httpPost appends '?' and then the public section to this base, so a trailing '?' here would
     * produce '??' in the request URL.
     */
    private static final String CHECK_APP_INFO_URL = "https://catalog.example/getCatalog/"; //DO NOT END WITH '?'
    /**
     * Upper bound in bytes, 500 * 1024 = 512000, on the declared length of a response that
     * httpPost passes to its callback; a longer declared response is dropped with no callback at
     * all.
     */
    static final long MAX_HTTP_JSON_RETURN_SIZE = 500 * 1024;
    /**
     * Timeout in milliseconds, 1000 * 10 = 10000 from getTimeout, applied only to opening the
     * connection in httpPost.
     */
    private static final int CONNECTION_TIMEOUT = getTimeout();
    /**
     * Largest number of JSON entries sent in one request by AsyncCheckData.checkBatchDatas.
     */
    private static final int BATCH_SIZE = 32;

    /**
     * Application context used for the network checks, MCC lookup, language setting and display
     * metrics read in getPublicSection and getResolution.
     */
    private Context mCtx = MoSecurityApplication.getInstance().getApplicationContext();
    /**
     * Device part of the query string, built once by getPublicSection; null until the first
     * request needs it.
     */
    private String mPubSection = null;

    // constructor
    private AppInfoCacheMgr() {
    }

    // return instance
    public static AppInfoCacheMgr getInstance() {
        return mInst;
    }

    private static int getTimeout() {
        return 1000 * 10;
    }

    /**
     * Row of the app cache as returned by AppInfoCacheDaoImp.queryItem; the shown code reads only
     * mPkgVersionCode, to tell an update from an unchanged install.
     */
    public static class AppInfoItem {
        public String mPkgName;
        public int mPkgVersionCode;
        public short mTypeFlag;
        public int mRecTimeMinutes;

        public AppInfoItem(String pkgName, int pkgVersionCode,
                           short typeFlag, int recTimeMinutes) {
            mPkgName = pkgName;
            mPkgVersionCode = pkgVersionCode;
            mTypeFlag = typeFlag;
            mRecTimeMinutes = recTimeMinutes;
        }
    }

    /**
     * One install or uninstall event waiting in mRecordConsumer until its consumeProduct handles
     * it.
     */
    private static class RecordInfo {
        public String mPkgName;
        public boolean mInstall; //true if install; false if uninstall.

        public RecordInfo(String pkgName, boolean install) {
            mPkgName = pkgName;
            mInstall = install;
        }
    }

    /**
     * Turns each queued event into at most one cloud request. The DAO is created on the first
     * product and then reused, both for later products and for the result callbacks, which run
     * inside httpPost during that same consumeProduct call.
     */
    private AsyncConsumer<RecordInfo> mRecordConsumer = (new AsyncConsumer.Builder<RecordInfo>()).
            mCallback(new AsyncConsumer.ConsumerCallback<RecordInfo>() {
                private AppInfoCacheDaoImp mAppInfoCacheDao = null;

                @Override
                public void consumeProduct(RecordInfo product) {
                    final int INVALID_VERSION_CODE = 0;
                    PackageInfo packageInfo = null;
                    PackageManager pm;
                    if (mAppInfoCacheDao == null) {
                        mAppInfoCacheDao = DaoFactory.
                                getAppInfoCacheDao(MoSecurityApplication.getInstance().
                                        getApplicationContext());
                    }
                    // null means the package has no cached row; the branches below choose the
                    // request from this together with the event type.
                    AppInfoItem cache = mAppInfoCacheDao.queryItem(product.mPkgName);
                    // An uninstall of a cached package is reported to the cloud, and the row is
                    // marked uninstalled only after a response is delivered. An uninstall with no
                    // cached row falls into the else branch, where getPackageInfo finds nothing
                    // for a removed package, so no request is sent.
                    if (!product.mInstall && cache != null) {
                        AppInfoCacheMgr.getInstance().notifyCloudUninstallPkgInfo(
                                product.mPkgName,
                                (cache != null ? cache.mPkgVersionCode : INVALID_VERSION_CODE),
                                new ICheckCloudResult2() {
                                    @Override
                                    public void onResult(String pkgName) {
                                        mAppInfoCacheDao.recordUninstall(pkgName);
                                    }
                                });
                    } else {
                        pm = MoSecurityApplication.getInstance().getPackageManager();
                        try {
                            // Throws NameNotFoundException for a package that is not installed;
                            // packageInfo then stays null and both branches below send nothing.
                            packageInfo = pm.getPackageInfo(product.mPkgName, 0);
                        } catch (PackageManager.NameNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        // No cached row: an installed package is checked as INSTALL (type 1). A
                        // category answer stores the row with its game flag, while a response that
                        // gives no category for the package stores it as unknown with its version
                        // code.
                        if (cache == null) {
                            if (packageInfo != null) {
                                AppInfoCacheMgr.getInstance().checkPkgInfoCloud(
                                        CHECK_TYPE.INSTALL,
                                        packageInfo,
                                        new ICheckCloudResult() {
                                            @Override
                                            public void onResult(PackageInfo pkgInfo, boolean isGame) {
                                                mAppInfoCacheDao.recordInstall(
                                                        pkgInfo.packageName,
                                                        pkgInfo.versionCode,
                                                        isGame);
                                                if (isGame) {
                                                    addToAppDataCache(pkgInfo.packageName, true);
                                                }
                                            }

                                            @Override
                                            public void onCloudUnknownResult(PackageInfo pkgInfo) {
                                                mAppInfoCacheDao.recordUnknown(
                                                        pkgInfo.packageName,
                                                        pkgInfo.versionCode);
                                            }
                                        });
                            }
                        } else {
                            // A cached row with a different version code, for example cached 41
                            // and installed 42, is checked as UPDATE (type 2); an equal version
                            // code sends nothing.
                            if (packageInfo != null && cache.mPkgVersionCode != packageInfo.versionCode) {
                                AppInfoCacheMgr.getInstance().checkPkgInfoCloud(
                                        CHECK_TYPE.UPDATE,
                                        packageInfo,
                                        new ICheckCloudResult() {
                                            @Override
                                            public void onResult(PackageInfo pkgInfo, boolean isGame) {
                                                mAppInfoCacheDao.recordInstall(
                                                        pkgInfo.packageName,
                                                        pkgInfo.versionCode,
                                                        isGame);
                                                if (isGame) {
                                                    addToAppDataCache(pkgInfo.packageName, true);
                                                }
                                            }

                                            @Override
                                            public void onCloudUnknownResult(PackageInfo pkgInfo) {
                                                mAppInfoCacheDao.recordUnknown(
                                                        pkgInfo.packageName,
                                                        pkgInfo.versionCode);
                                            }
                                        });
                            }
                        }
                    }
                }
            }).build();

    /**
     * Monitor install app
     * @param pkgName
     */
    public void recordInstall(String pkgName) {
        // Only queues the event; the cache lookup and any network request happen later in
        // mRecordConsumer's consumeProduct, not in this call.
        mRecordConsumer.addProduct(new RecordInfo(pkgName, true));
    }

    /**
     * Monitor uninstall app
     * @param pkgName
     */
    public void recordUninstall(String pkgName) {
        // Only queues the event; whether anything is sent depends on the cached row found in
        // consumeProduct.
        mRecordConsumer.addProduct(new RecordInfo(pkgName, false));
    }

    private static void addToAppDataCache(String pkgName, boolean fromInstallMoniter) {
    }

    /**
     * Reads the whole stream line by line, joining lines with '\n', closes the reader and parses
     * one JSON object. Returns null for a null stream, for empty content or for content that does
     * not parse; a read error part way through keeps the text read so far and still tries to parse
     * it.
     */
    private static JSONObject getResultJSONObj(InputStream is) {
        JSONObject jsonResult = null;
        if (is != null) {
            StringBuilder allResult = new StringBuilder();
            String temp = null;
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            try {
                while ((temp = br.readLine()) != null) {
                    allResult.append(temp);
                    allResult.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            temp = allResult.toString();
            if (!TextUtils.isEmpty(temp)) {
                try {
                    jsonResult = new JSONObject(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonResult;
    }

    private static boolean isGameCategory(String category) {
        //a category starting with "game|" (any case) is a game.
        final String CATEGORY_GAME = "game";
        // For example 'Game|Puzzle' and 'GAME|arcade' give true, while 'game', 'games|x', an empty
        // string and null give false.
        return !TextUtils.isEmpty(category) && category.toLowerCase().startsWith(CATEGORY_GAME + "|");
    }
/**
 * Receives the response body from httpPost. The stream is closed right after onResult returns, so
 * it must be read inside the call, and it may be null when the entity content could not be opened.
 */
private interface IHttpPostResultCallback {
       public abstract void onResult(InputStream is);
}


    
    /**
     * Sends one INSTALL or UPDATE request for pkgInfo and reports the outcome through
     * resultCallback before returning, since httpPost blocks. Without an active network, or when
     * the public section or body is empty, nothing is sent and resultCallback is never called.
     */
    private void checkPkgInfoCloud(CHECK_TYPE checkType, PackageInfo pkgInfo, final ICheckCloudResult resultCallback) {
        final HttpCallbackRecHelper cbHelper;
        final PackageInfo checkedPkgInfo;

        if (!KInfocCommon.isNetworkActive(mCtx)) {
            return;
        }

        String installer = null;
        PackageManager pm = MoSecurityApplication.getInstance().getApplicationContext().getPackageManager();
        if (pm != null) {
            // Installer of the app, with 'unknown' passed as the fallback; sent as the src field
            // and left null when no PackageManager is available.
            installer = Commons.getInstallSource(pm, pkgInfo.packageName, "unknown");
        }
        String pub = getPublicSection();
        JSONObject jsonObj = getJSONObject(
                checkType,
                pkgInfo.packageName,
                pkgInfo.versionCode,
                installer);
        String body = getQueryBody(jsonObj);
        if (!TextUtils.isEmpty(pub) && !TextUtils.isEmpty(body)) {
            // The package is registered as pending before the POST, so that a response without a
            // usable category for it ends in the unknown callback below.
            cbHelper = new HttpCallbackRecHelper();
            checkedPkgInfo = pkgInfo;
            cbHelper.addItem(checkedPkgInfo, resultCallback);
            httpPost(CHECK_APP_INFO_URL, pub, body, new IHttpPostResultCallback() {

                @Override
                public void onResult(InputStream is) {
                    // Records that a response arrived; without it callbackUnknown does nothing, so
                    // a failed or oversized response leaves the package with no callback at all.
                    cbHelper.setOkFlag();
                    if (resultCallback != null) {
                        JSONObject rst = getResultJSONObj(is);
                        if (rst != null) {
                            int num = 0;
                            try {
                                // A missing or non-integer num leaves num at 0, which skips
                                // parsing and ends in the unknown callback.
                                num = rst.getInt("num");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (num > 0) {
                                JSONArray arr = null;
                                try {
                                    arr = rst.getJSONArray("items");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (arr != null) {
                                    String category = null, pkgName = null;
                                    JSONObject nowItem = null;
                                    // Loops over the count the server declares; if num exceeds the
                                    // array length, getJSONObject throws, pkgName stays null and
                                    // that index is skipped.
                                    for (int i = 0; i < num; i++) {
                                        pkgName = category = null;
                                        nowItem = null;
                                        try {
                                            nowItem = arr.getJSONObject(i);
                                            if (nowItem != null) {
                                                pkgName = nowItem.getString("pkg_name");
                                                category = nowItem.getString("category");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Entries for other packages are skipped. The first entry
                                        // for this package ends the loop: with a non-empty
                                        // category the package leaves the pending set and is
                                        // reported, and with an empty or missing one it stays
                                        // pending and becomes unknown.
                                        if (!checkedPkgInfo.packageName.equals(pkgName)) {
                                            continue;
                                        }
                                        if (!TextUtils.isEmpty(category)) {
                                            android.util.Log.i("AppCategory", pkgName + ": " + category);
                                            cbHelper.removeItem(checkedPkgInfo);
                                            resultCallback.onResult(checkedPkgInfo, isGameCategory(category));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // Runs after httpPost has returned, so any category result has already been delivered.
            // A package still pending now gets onCloudUnknownResult, so a reply with num 0, for
            // example, leads to recordUnknown in the caller.
            cbHelper.callbackUnknown();
        }
    }

    /**
     * Reports an uninstall as type 3 with an empty src, and calls resultCallback with pkgName once
     * any response within the size limit is delivered, without reading the response content. No
     * network, or an empty public section or body, means no request and no callback.
     */
    private void notifyCloudUninstallPkgInfo(String pkgName, int versionCode, final ICheckCloudResult2 resultCallback) {
        if (!KInfocCommon.isNetworkActive(mCtx)) {
            return;
        }
        String pub = getPublicSection();
        JSONObject jsonObj = getJSONObject(
                CHECK_TYPE.UNINSTALL,
                pkgName,
                versionCode,
                null);
        String body = getQueryBody(jsonObj);
        if (!TextUtils.isEmpty(pub) && !TextUtils.isEmpty(body)) {
            httpPost(CHECK_APP_INFO_URL, pub, body, new IHttpPostResultCallback() {

                @Override
                public void onResult(InputStream is) {
                    if (resultCallback != null) {
                        resultCallback.onResult(pkgName);
                    }
                }
            });
        }
    }

    private static void httpPost(String url,
                                 String info,
                                 String body,
                                 IHttpPostResultCallback cb) {
        // Java assertions are off unless enabled at run time, so normally this does not stop an
        // empty url.
        assert (!TextUtils.isEmpty(url));
        // An empty info string sends nothing, and the callback is never called.
        if (!TextUtils.isEmpty(info)) {
            MoSecurityApplication.getInstance().getApplicationContext();
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = null;
            // The request URL is url, then '?', then info. A URL that the HttpPost constructor
            // rejects leaves httppost null, so no request is made and the client is only shut
            // down.
            String request = new StringBuilder().append(url).append("?").append(info).toString();
            try {
                httppost = new HttpPost(request);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
            if (httppost != null) {
                try {
                    // If the encoding is unsupported, the request still goes out, but without a
                    // body.
                    HttpEntity se = new StringEntity(body);
                    httppost.setEntity(se);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                HttpResponse response = null;
                try {
                    // Blocks until the server answers or the attempt fails; any exception or Error
                    // is printed and leaves response null, which skips the callback.
                    response = httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Error e3) {
                    e3.printStackTrace();
                }
                if (response != null) {
                    if (cb != null) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = null;
                        if (httpEntity != null) {
                            long size = httpEntity.getContentLength();
                            // getContentLength returns a negative value when the length is
                            // unknown, so such responses pass this check; only a declared length
                            // above 512000 bytes is dropped.
                            if (MAX_HTTP_JSON_RETURN_SIZE >= size) {
                                try {
                                    inputStream = httpEntity.getContent();
                                } catch (IllegalStateException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                if (cb != null) {
                                    // Called even when getContent failed, with a null stream;
                                    // notifyCloudUninstallPkgInfo and asyncNotifyAllUninstallInfo
                                    // treat any call as a delivered response.
                                    cb.onResult(inputStream);
                                }
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Shuts down the connections of this client after every attempt, whether or not a
            // response arrived; each call builds its own client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns the device fields followed by '&net=1' when a network and Wi-Fi are both active, or
     * '&net=2' otherwise. The device fields are built once under a lock, with mPubSection checked
     * again inside it, and the net field is appended fresh on every call because the connection
     * can change between requests.
     */
    private String getPublicSection() {
        if (mPubSection == null) {
            synchronized (this) {
                if (mPubSection == null) {
                    final int CVER = 20030992;
                    StringBuilder pubSecBuilder = new StringBuilder(100);
                    pubSecBuilder.append("android_id=")
                            .append(Commons.GetAndroidID())                                            //android_id	String	android id
                            .append("&cver=")
                            .append(CVER)                                                              //cver		Integer	client version 
                            .append("&mcc=")
                            .append(KInfocCommon.getMCC(mCtx))                                         //mcc		String	mcc
                            .append("&model=")
                            .append(URLEncoder.encode(Commons.GetPhoneModel()))                        //model		String	machine model
                            .append("&brand=")
                            .append(URLEncoder.encode(Commons.GetPhoneBrand()))                        //brand		String	machine brand
                            .append("&os_version=")
                            .append(Build.VERSION.SDK_INT)                                             //os_version	Integer	OS_SDK_VERSION
                            .append("&lan=")
                            .append(URLEncoder.encode(ServiceConfigManager
                                    .getInstanse(mCtx).getLanguageSelected(mCtx).
                                            getLanguage().toLowerCase()))                                 //lan		String	language code
                            .append("&country=")
                            .append(URLEncoder.encode(Locale.getDefault().
                                    getCountry().toLowerCase()))                                          //country	String	country code
                            .append("&ch=")
                            .append(URLEncoder.encode(Commons.getChannelIdString()))                   //ch		String	client channel
                            .append("&resolution=")
                            .append(getResolution(mCtx));                                               //resolution	String	machine shape(height x width)
                    // The section is assigned only after the builder is complete, so the outer
                    // null check never sees a half-built string.
                    mPubSection = pubSecBuilder.toString();
                }
            }
        }

        // A new builder on each call keeps the net field out of the cached mPubSection.
        return new StringBuilder(mPubSection).
                append("&net=").
                append(KInfocCommon.isNetworkActive(mCtx) && KInfocCommon.isWiFiActive(mCtx) ? "1" : "2").
                toString();//net		String	net_type(1:wifi;2:other)
    }

    /**
     * Gives heightPixels, then 'x', then widthPixels of the default display, for example
     * '1920x1080' for a portrait screen 1080 wide and 1920 high, or an empty string when no
     * WindowManager is available.
     */
    private String getResolution(Context ctx) {
        String resolution = "";
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int heightPixels = outMetrics.heightPixels;
            int widthPixels = outMetrics.widthPixels;
            resolution = heightPixels + "x" + widthPixels;
        }
        return resolution;
    }

    /**
     * Wraps one object in a list and uses the list form; a null object gives null.
     */
    private static String getQueryBody(JSONObject jsonObj) {
        String s;
        if (jsonObj == null) {
            s = null;
        } else {
            List<JSONObject> array = new ArrayList<JSONObject>();
            array.add(jsonObj);
            s = getQueryBody(array);
        }
        return s;
    }

    /**
     * Builds 'query_body=[' then the comma-joined objects then ']', skipping null entries, so
     * objects A and B give 'query_body=[A,B]'. An empty or all-null list still gives
     * 'query_body=[]', which callers treat as a non-empty body; only a null list gives null.
     */
    private static String getQueryBody(List<JSONObject> jsonObjArray) {
        String s;
        if (jsonObjArray == null) {
            s = null;
        } else {
            boolean first = true;
            StringBuilder queryBodyBuilder = new StringBuilder("query_body=[");
            for (JSONObject item : jsonObjArray) {
                if (item != null) {
                    if (first) {
                        first = false;
                    } else {
                        queryBodyBuilder.append(",");
                    }
                    queryBodyBuilder.append(item.toString());
                }
            }
            queryBodyBuilder.append("]");
            s = queryBodyBuilder.toString();
        }
        return s;
    }

    /**
     * Kinds of request; getQueryType maps each kind to the numeric type field.
     */
    private static enum CHECK_TYPE {
        QUERY,    //sent as type 4.
        INSTALL,  //sent as type 1.
        UPDATE,   //sent as type 2.
        UNINSTALL //sent as type 3.
    }

    /**
     * Builds one request entry, turning a null or empty package name or installer into an empty
     * string. For INSTALL of com.a.b at version 42 with installer x, the entry holds type 1,
     * pkg_name 'com.a.b', version_code '42' and src 'x'. A JSONException is only printed, so the
     * object returned may lack later fields.
     */
    private static JSONObject getJSONObject(CHECK_TYPE checkType, String pkgName, int verCode, String src) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", getQueryType(checkType));                //type		Integer	1: install; 2: update; 3: uninstall; 4: query
            jsonObj.put("pkg_name", (TextUtils.isEmpty(pkgName) ? "" : pkgName));    //pkg_name	String	app pkg name
            jsonObj.put("version_code", Integer.toString(verCode));                   //version_code	String	app version code
            jsonObj.put("src", (TextUtils.isEmpty(src) ? "" : src));               //src		String	install src(app installer)
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Returns 0 only if checkType matches none of the four cases; a null checkType makes the
     * switch throw NullPointerException.
     */
    private static int getQueryType(CHECK_TYPE checkType) {
        int type = 0;
        switch (checkType) {
            case QUERY:
                type = 4;
                break;

            case INSTALL:
                type = 1;
                break;

            case UPDATE:
                type = 2;
                break;

            case UNINSTALL:
                type = 3;
                break;

            default:
                break;
        }
        return type;
    }

    //cloud returned app info callback with category.
    private interface ICheckCloudResult {
        /**
         * Called when a response names the package with a non-empty category; isGame comes from
         * isGameCategory.
         */
        public abstract void onResult(PackageInfo pkgInfo, boolean isGame);
        /**
         * Called by HttpCallbackRecHelper.callbackUnknown when a response arrived but gave no
         * category for the package.
         */
        public abstract void onCloudUnknownResult(PackageInfo pkgInfo);
    }

    //cloud returned uninstall callback with pkg_name.
    private interface ICheckCloudResult2 {
        /**
         * Called with the package name after an uninstall request gets a response; the response
         * content is not checked.
         */
        public abstract void onResult(String pkgName);
    }

    /**
     * Tracks the packages of one request that still await a category. Callers add items before the
     * POST, remove each item answered with a category, then call callbackUnknown after httpPost
     * returns. Both callers pass the same PackageInfo object to addItem and to removeItem for a
     * package.
     */
    public static class HttpCallbackRecHelper {
        /**
         * Set once a response is delivered; it stays false when the request failed or was dropped
         * for its size.
         */
        private boolean mCallbackOk;
        private Map<PackageInfo, ICheckCloudResult> mUnknownAppCallbackMap;

        public HttpCallbackRecHelper() {
            mCallbackOk = false;
            mUnknownAppCallbackMap = new HashMap<PackageInfo, ICheckCloudResult>();
        }

        public void setOkFlag() {
            mCallbackOk = true;
        }

        public void addItem(PackageInfo item, ICheckCloudResult resultCallback) {
            // Null items are ignored, and adding the same item again replaces its earlier
            // callback.
            if (item != null)
                mUnknownAppCallbackMap.put(item, resultCallback);
        }

        //if removeItem() is not invoked, it will invoke app callback with unknown.
        public void removeItem(PackageInfo item) {
            mUnknownAppCallbackMap.remove(item);
        }

        //if removeItem() is not invoked, it will invoke app callback with unknown.
        public void callbackUnknown() {
            // Does nothing unless a response was delivered, so a network failure produces neither
            // a result nor an unknown callback. Entries whose callback is null are skipped.
            if (mCallbackOk && !mUnknownAppCallbackMap.isEmpty()) {
                Set<Map.Entry<PackageInfo, ICheckCloudResult>> enrySet = mUnknownAppCallbackMap.
                        entrySet();
                for (Map.Entry<PackageInfo, ICheckCloudResult> entry : enrySet) {
                    ICheckCloudResult resultCallback = entry.getValue();
                    if (resultCallback != null) {
                        resultCallback.onCloudUnknownResult(entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Pairs a package to check with the callback for its result; kept in
     * AsyncCheckData.mPkgInfoMap under the package name.
     */
    private static class AsyncCheckInfo {
        public PackageInfo mPkgInfo;
        public ICheckCloudResult mResultCallback;

        public AsyncCheckInfo(PackageInfo pkgInfo, ICheckCloudResult resultCallback) {
            mPkgInfo = pkgInfo;
            mResultCallback = resultCallback;
        }
    }

    /**
     * Pending uninstall report: the package name, the version code sent with it and the callback
     * run on a response.
     */
    private static class AsyncUninstallInfo {
        public String mPkgName;
        public int mVersionCode;
        public ICheckCloudResult2 mResultCallback;

        public AsyncUninstallInfo(String pkgName, int versionCode, ICheckCloudResult2 resultCallback) {
            mPkgName = pkgName;
            mVersionCode = versionCode;
            mResultCallback = resultCallback;
        }
    }

    /**
     * Collects packages to check by kind of request and then sends them. Each list is created on
     * its first add, so a null list means no items of that kind. convertAppDatas fills mPkgInfoMap
     * so that response entries, which carry only pkg_name, can find their callback; a package name
     * added twice keeps only the entry converted last.
     */
    private static class AsyncCheckData {
        /**
         * Created on first use in convertAppDatas and reused for the installer lookup of every
         * later item.
         */
        PackageManager mPM;
        private List<AsyncCheckInfo> mQueryDatas;
        private List<AsyncCheckInfo> mInstallDatas;
        private List<AsyncCheckInfo> mUpdateDatas;
        private List<AsyncUninstallInfo> mUninstallDatas;
        private Map<String, AsyncCheckInfo> mPkgInfoMap;

        public AsyncCheckData() {
            mPM = null;
            mQueryDatas = null;
            mInstallDatas = null;
            mUpdateDatas = null;
            mUninstallDatas = null;
            mPkgInfoMap = new HashMap<String, AsyncCheckInfo>();
        }

        public void addQueryItem(AsyncCheckInfo item) {
            if (mQueryDatas == null) {
                mQueryDatas = new ArrayList<AsyncCheckInfo>();
            }
            mQueryDatas.add(item);
        }

        public void addInstallItem(AsyncCheckInfo item) {
            if (mInstallDatas == null) {
                mInstallDatas = new ArrayList<AsyncCheckInfo>();
            }
            mInstallDatas.add(item);
        }

        public void addUpdateItem(AsyncCheckInfo item) {
            if (mUpdateDatas == null) {
                mUpdateDatas = new ArrayList<AsyncCheckInfo>();
            }
            mUpdateDatas.add(item);
        }

        public void addUninstallItem(AsyncUninstallInfo item) {
            if (mUninstallDatas == null) {
                mUninstallDatas = new ArrayList<AsyncUninstallInfo>();
            }
            mUninstallDatas.add(item);
        }

        /**
         * Sends all query, install and update items, joined into one list in that order, as
         * successive batches; uninstall items go separately through asyncNotifyAllUninstallInfo.
         * Runs on the calling thread and blocks for each batch in turn.
         */
        public void checkAllAppInfo(String pub) {
            List<JSONObject> queryDatasJson, installDatasJson, updateDatasJson;

            assert (!TextUtils.isEmpty(pub));
            if (mQueryDatas != null || mInstallDatas != null || mUpdateDatas != null) {
                queryDatasJson = convertAppDatas(CHECK_TYPE.QUERY, mQueryDatas);
                installDatasJson = convertAppDatas(CHECK_TYPE.INSTALL, mInstallDatas);
                updateDatasJson = convertAppDatas(CHECK_TYPE.UPDATE, mUpdateDatas);
                List<JSONObject> allCheckDatas = new ArrayList<JSONObject>();
                if (queryDatasJson != null) {
                    allCheckDatas.addAll(queryDatasJson);
                }
                if (installDatasJson != null) {
                    allCheckDatas.addAll(installDatasJson);
                }
                if (updateDatasJson != null) {
                    allCheckDatas.addAll(updateDatasJson);
                }
                // each call checks the last batch and returns the rest
                while (allCheckDatas != null && !allCheckDatas.isEmpty()) {
                    // With 70 items, the first call sends indices 38 to 69 and returns 0 to 37,
                    // the second sends 6 to 37 and returns 0 to 5, and the third sends those 6 and
                    // returns null, which ends the loop.
                    allCheckDatas = checkBatchDatas(pub, allCheckDatas);
                }
            }
        }

        /**
         * Queues one task on mAsyncConsumer that posts all uninstall items in a single request,
         * without batching. When any response is delivered, every non-null item's callback runs in
         * list order, including items with an empty package name that were left out of the body.
         */
        public void asyncNotifyAllUninstallInfo(final String pub) {
            assert (!TextUtils.isEmpty(pub));
            if (mUninstallDatas != null) {
                AppInfoCacheMgr.getInstance().mAsyncConsumer.addProduct(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                List<JSONObject> uninstDatas = convertUninstallDatas();
                                                                                if (uninstDatas != null) {
                                                                                    String body = getQueryBody(uninstDatas);
                                                                                    if (!TextUtils.isEmpty(body)) {
                                                                                        httpPost(CHECK_APP_INFO_URL, pub,
                                                                                                body, new IHttpPostResultCallback() {
                                                                                                    @Override
                                                                                                    public void onResult(InputStream is) {
                                                                                                        for (AsyncUninstallInfo item : mUninstallDatas) {
                                                                                                            if (item != null) {
                                                                                                                if (item.mResultCallback != null) {
                                                                                                                    item.mResultCallback.onResult(item.mPkgName);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                });
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                );
            }
        }

        /**
         * Sends the last BATCH_SIZE entries, or all of them when there are no more than
         * BATCH_SIZE, and returns the earlier entries, or null when nothing is left. The returned
         * list is a subList view of allCheckDatas.
         */
        public List<JSONObject> checkBatchDatas(String pub, List<JSONObject> allCheckDatas) {
            assert (!TextUtils.isEmpty(pub));
            assert (allCheckDatas != null);
            assert (!allCheckDatas.isEmpty());
            List<JSONObject> leftDatas = null, checkDatas = null;
            if (allCheckDatas.size() <= BATCH_SIZE) {
                checkDatas = allCheckDatas;
            } else {
                // left is the batch size, start the first index sent and end the list size; for 40
                // entries the batch is indices 8 to 39, and 0 to 7 remain.
                final int left = BATCH_SIZE, start = allCheckDatas.size() - left, end = start + left;
                checkDatas = allCheckDatas.subList(start, end);
                leftDatas = allCheckDatas.subList(0, start);
            }
            String body = getQueryBody(checkDatas);
            if (!TextUtils.isEmpty(body)) {
                final HttpCallbackRecHelper cbHelper = new HttpCallbackRecHelper();
                // Registers as pending only the packages found in mPkgInfoMap, before the POST, so
                // each of them ends with onResult or onCloudUnknownResult once a response is
                // delivered.
                initHttpCallbackRecHelper(cbHelper, checkDatas);
                httpPost(CHECK_APP_INFO_URL, pub, body, new IHttpPostResultCallback() {
                    @Override
                    public void onResult(InputStream is) {
                        cbHelper.setOkFlag();
                        JSONObject rst = getResultJSONObj(is);
                        if (rst != null) {
                            int num = 0;
                            try {
                                num = rst.getInt("num");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (num > 0) {
                                JSONArray arr = null;
                                try {
                                    arr = rst.getJSONArray("items");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (arr != null) {
                                    String category = null, pkgName = null;
                                    JSONObject nowItem = null;
                                    for (int i = 0; i < num; i++) {
                                        pkgName = category = null;
                                        nowItem = null;
                                        try {
                                            nowItem = arr.getJSONObject(i);
                                            if (nowItem != null) {
                                                pkgName = nowItem.getString("pkg_name");
                                                category = nowItem.getString("category");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Unlike the single check in checkPkgInfoCloud, every
                                        // entry is examined; entries missing a name or a category
                                        // are ignored.
                                        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(category)) {
                                        } else {
                                            android.util.Log.i("AppCategory", pkgName + ": " + category);
                                            // remove makes each package answer at most once, even
                                            // if the response lists it twice; names not in the
                                            // map, or already answered in an earlier batch, are
                                            // ignored.
                                            AsyncCheckInfo checkInfo = mPkgInfoMap.remove(pkgName);
                                            if (checkInfo != null) {
                                                if (checkInfo.mResultCallback != null) {
                                                    cbHelper.removeItem(checkInfo.mPkgInfo);
                                                    checkInfo.mResultCallback.onResult(checkInfo.mPkgInfo, isGameCategory(category));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                // Reports unknown for packages of this batch still pending after the response, and
                // does nothing if no response was delivered.
                cbHelper.callbackUnknown();
            }
            return leftDatas;
        }

        /**
         * Reads pkg_name back from each JSON entry to find its check info; entries without a
         * readable name, or without a map entry, are not tracked.
         */
        private void initHttpCallbackRecHelper(HttpCallbackRecHelper cbHelper, List<JSONObject> checkDatas) {
            assert (cbHelper != null);
            assert (checkDatas != null);
            if (!checkDatas.isEmpty()) {
                String pkgName = null;
                AsyncCheckInfo checkInfo = null;
                for (JSONObject item : checkDatas) {
                    if (item != null) {
                        pkgName = null;
                        try {
                            pkgName = item.getString("pkg_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(pkgName)) {
                            checkInfo = mPkgInfoMap.get(pkgName);
                            if (checkInfo != null) {
                                cbHelper.addItem(checkInfo.mPkgInfo, checkInfo.mResultCallback);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Builds UNINSTALL entries for items with a non-empty package name, and returns null when
         * the list is null or no item qualifies.
         */
        private List<JSONObject> convertUninstallDatas() {
            List<JSONObject> rst;
            if (mUninstallDatas == null) {
                rst = null;
            } else {
                rst = new ArrayList<JSONObject>();
                JSONObject temp = null;
                for (AsyncUninstallInfo item : mUninstallDatas) {
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.mPkgName)) {
                            temp = getJSONObject(CHECK_TYPE.UNINSTALL, item.mPkgName, item.mVersionCode, null);
                            if (temp != null) {
                                rst.add(temp);
                            }
                        }
                    }
                }
                if (rst.isEmpty()) {
                    rst = null;
                }
            }
            return rst;
        }

        /**
         * Builds one entry for each item that has a PackageInfo, looking up its installer with
         * 'unknown' as the fallback, and stores the item in mPkgInfoMap under its package name.
         * Returns null for a null list or when no entry was built, which checkAllAppInfo treats as
         * nothing to add.
         */
        private List<JSONObject> convertAppDatas(CHECK_TYPE type, List<AsyncCheckInfo> data) {
            List<JSONObject> rst;
            if (data == null) {
                rst = null;
            } else {
                rst = new ArrayList<JSONObject>();
                JSONObject temp = null;
                for (AsyncCheckInfo item : data) {
                    if (item != null) {
                        if (item.mPkgInfo != null) {
                            String installer = null;
                            if (mPM == null) {
                                mPM = MoSecurityApplication.getInstance().getApplicationContext().getPackageManager();
                            }
                            if (mPM != null) {
                                installer = Commons.getInstallSource(mPM, item.mPkgInfo.packageName, "unknown");
                            }
                            temp = getJSONObject(type, item.mPkgInfo.packageName, item.mPkgInfo.versionCode, installer);
                            if (temp != null) {
                                rst.add(temp);
                                mPkgInfoMap.put(item.mPkgInfo.packageName, item);
                            }
                        }
                    }
                }
                if (rst.isEmpty()) {
                    rst = null;
                }
            }
            return rst;
        }
    }

	/**
	 * Runs each queued Runnable inside consumeProduct; asyncNotifyAllUninstallInfo uses it so the
	 * uninstall POST runs there rather than in its caller.
	 */
	private AsyncConsumer<Runnable> mAsyncConsumer = (new AsyncConsumer.Builder<Runnable>()).
    		mCallback(new AsyncConsumer.ConsumerCallback<Runnable>() {
				@Override
				public void consumeProduct(Runnable product) {
					assert(product != null);
					product.run();
				}
    }).build();

}
