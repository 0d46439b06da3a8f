package com.alterel.notification.normal;

/**
 * Notification ids by priority for NotificationManangerImpl's queues, and the channel they go to.
 * 4: junk cache, unused apps and storage; 256: memory use; 257: CPU / frequent start; 258: weekly
 * ranking.
 */
public class NotificationConstants {
    public static final String CHANNEL_ID = "cm_speedbooster_n";

    public static final Integer[] HIGH_PRIORITY = { 257 };
    public static final Integer[] MIDDLE_PRIORITY = { 256, 258 };
    public static final Integer[] LOW_PRIORITY = { 4 };
}
