package com.alterel.util;

import com.alterel.cloudconfig.CloudCfgDataWrapper;

/**
 * Per-type notification settings from the cloud configuration (section "notification_config"):
 * whether a notification type is on, and an alternate text for it. Types are names such as
 * "memory_over_threshold". Without cloud data every type is on and keeps its own text.
 */
public class NotificationConfigUtils {
    private static final String SECTION = "notification_config";
    private static NotificationConfigUtils sInstance;

    public static synchronized NotificationConfigUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationConfigUtils();
        }
        return sInstance;
    }

    public boolean isNotificationOpen(String type) {
        return CloudCfgDataWrapper.getCloudCfgBooleanValue(SECTION, type + "_switch", true);
    }

    /** True when the cloud asks for the alternate text of this type. */
    public boolean isChangeText(String type) {
        return CloudCfgDataWrapper.getCloudCfgBooleanValue(SECTION, type + "_change_text", false);
    }

    public String getTextByType(String type) {
        return CloudCfgDataWrapper.getCloudCfgStringValue(SECTION, type + "_text", "");
    }
}
