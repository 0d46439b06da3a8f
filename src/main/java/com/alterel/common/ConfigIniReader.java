package com.alterel.common;

import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the build's config ini (assets/config.ini, "key=value" lines, e.g. channel=...): its text
 * for the about page and its values.
 */
public class ConfigIniReader {
    private static ConfigIniReader sInstance;
    private final StringBuilder mContent = new StringBuilder();
    private final Map<String, String> mValues = new HashMap<String, String>();

    private ConfigIniReader() {
        try (InputStream in = MoSecurityApplication.getInstance().getAssets().open("config.ini");
             BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                mContent.append(line).append('\n');
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith(";") && !line.trim().startsWith("[")) {
                    mValues.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            // no config ini in this build
        }
    }

    public static synchronized ConfigIniReader getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigIniReader();
        }
        return sInstance;
    }

    public String getContent() {
        return mContent.toString();
    }

    /** The value of key, or null. */
    public String getValue(String key) {
        return mValues.get(key);
    }
}
