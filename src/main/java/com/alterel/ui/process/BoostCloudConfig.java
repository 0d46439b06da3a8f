package com.alterel.ui.process;

import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgDataWrapper;

/**
 * Cloud switches of the boost features, read from the local cloud store (section per feature),
 * with the built-in defaults where no value is held.
 */
public class BoostCloudConfig {

    public static class QCamera {
        public static boolean isCloudSwitchOn() {
            return CloudCfgDataWrapper.getCloudCfgBooleanValue("qcamera", "cloud_switch", true);
        }
    }

    public static class AccessibilityFeatures {
        public static boolean isShowResultPageEntry() {
            return CloudCfgDataWrapper.getCloudCfgBooleanValue("accessibility", "result_page_entry", true);
        }

        public static boolean isForceStopByDynamicFilter() {
            return CloudCfgDataWrapper.getCloudCfgBooleanValue("accessibility", "force_stop_dynamic_filter", true);
        }
    }

    public static class FacebookShare {
        public static class MainResult {
            public static boolean isOpenFBMainDeepLink() {
                return CloudCfgDataWrapper.getCloudCfgBooleanValue("fb_share", "main_deep_link", true);
            }
        }

        public static class SDInsight {
            public static boolean isOpenFBSDDeepLink() {
                return CloudCfgDataWrapper.getCloudCfgBooleanValue("fb_share", "sd_deep_link", true);
            }
        }
    }

    /** SD card insight: the cloud's table of SD card maker ids, "hexid:brand" pairs joined by ','. */
    public static class SDrank {
        public static String getManuMapStr() {
            return CloudCfgDataWrapper.getCloudCfgStringValue("sd_rank", "manu_map", null);
        }

        /** The brand for maker id in mapStr, null when it is not listed. */
        public static String getManuBrandFromIndex(String mapStr, int id) {
            if (TextUtils.isEmpty(mapStr)) {
                return null;
            }
            for (String pair : mapStr.split("[,;]")) {
                int colon = pair.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                try {
                    if (Integer.parseInt(pair.substring(0, colon).trim().replace("0x", ""), 16) == id) {
                        return pair.substring(colon + 1).trim();
                    }
                } catch (NumberFormatException e) {
                    // skip a bad pair
                }
            }
            return null;
        }
    }
}
