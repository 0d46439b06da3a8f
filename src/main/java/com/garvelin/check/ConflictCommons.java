/*
 * Holds per-product build settings selected by the compile-time PRODUCT_ID: the pad and CN checks,
 * the crash key, and crash-report URLs that differ by language and dump type. Because PRODUCT_ID
 * is a constant, every method returns a fixed value in a given build.
 */
package com.garvelin.check;

public class ConflictCommons {

    public static final int PRODUCT_ID_CN = 1;
    public static final int PRODUCT_ID_OU = 2;
    public static final int PRODUCT_ID_CN_PAD = 3;
    public static final int PRODUCT_ID_OU_PAD = 4;

    /**
     * Set to 2, so isPadVersion and isCNVersion are false, getCrashKey returns "7", and the URL
     * getters add lang=en with their own type parameter.
     */
    public static final int PRODUCT_ID = PRODUCT_ID_OU;

    static public boolean isPadVersion() {
        return PRODUCT_ID == PRODUCT_ID_CN_PAD || PRODUCT_ID == PRODUCT_ID_OU_PAD;
    }

    static public boolean isCNVersion() {
        return PRODUCT_ID == PRODUCT_ID_CN || PRODUCT_ID == PRODUCT_ID_CN_PAD;
    }

    /**
     * Pad product ids fall to the default case and return null, and the URL getters below behave
     * the same way.
     */
    public static String getCrashKey() {
        String key = null;
        switch (PRODUCT_ID) {
        case PRODUCT_ID_CN:
            key = "5";
            break;
        case PRODUCT_ID_OU:
            key = "7";
            break;
        default:
            break;
        }
        return key;
    }

    public static String getPostCrashLogUrl() {
        String url = null;
        switch (PRODUCT_ID) {
        case PRODUCT_ID_CN:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=dump";
            break;
        case PRODUCT_ID_OU:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=dump";
            break;
        default:
            break;
        }
        return url;
    }

    public static String getPostMiniDumpUrl() {

        String url = null;
        switch (PRODUCT_ID) {
        case PRODUCT_ID_CN:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=mdump";
            break;
        case PRODUCT_ID_OU:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=mdump";
            break;
        default:
            break;
        }
        return url;
    }

    public static String getPostANRDumpUrl() {

        String url = null;
        switch (PRODUCT_ID) {
        case PRODUCT_ID_CN:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=cn&type=anr";
            break;
        case PRODUCT_ID_OU:
            url = CRASH_RPT_URL + "?app_name=cmsb&lang=en&type=anr";
            break;
        default:
            break;
        }
        return url;
    }

    /**
     *
     * @return suffixName
     */
    static public String getSuffix() {
        return "_booster";
    }

    // 扩展路径的根目录名, 如/sdcard/xxx
    static public String getExtAppSdRootFolderName() {
        return "cmbooster";
    }

    /**
     * Referenced above its declaration. This works because both parts are literals, which makes it
     * a compile-time constant.
     */
    private static final String CRASH_RPT_URL = "https://crash-reports.example/"
            + "/common_dump.php";
}
