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

}
