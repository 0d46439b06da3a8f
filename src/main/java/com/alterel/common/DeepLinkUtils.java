package com.alterel.common;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Parameters of the app's share deep links.
 */
public class DeepLinkUtils {

    /** The values a shared result carries: which feature, the size or temperature, the days. */
    public static class DeepLinkUrlParaObj {
        private String mFeature;
        private String mSize;
        private String mDays;

        public void setUrlPara_feature(String feature) { mFeature = feature; }
        public void setUrlPara_size(String size) { mSize = size; }
        public void setUrlPara_days(String days) { mDays = days; }

        /** The set values as a query, e.g. "feature=1&size=4". */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            append(sb, "feature", mFeature);
            append(sb, "size", mSize);
            append(sb, "days", mDays);
            return sb.toString();
        }

        private static void append(StringBuilder sb, String name, String value) {
            if (!TextUtils.isEmpty(value)) {
                sb.append(sb.length() == 0 ? "" : "&").append(name).append('=').append(Uri.encode(value));
            }
        }
    }
}
