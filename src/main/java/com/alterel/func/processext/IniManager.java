package com.alterel.func.processext;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the process-cleaning filter/ini data files are: a name mapped to its file (null: the
 * app's default location for that name).
 */
public class IniManager {
    private static final Map<String, String> sLibs = new HashMap<String, String>();

    public static synchronized void setLibName(String name, String path) {
        sLibs.put(name, path);
    }

    /** The file registered for name, or null (default location, or not registered). */
    public static synchronized String getLibPath(String name) {
        return sLibs.get(name);
    }
}
