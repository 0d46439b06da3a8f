package com.ixvatra.security.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parses an ini text: "[section]" lines, "key=value" lines, ";" or "#" comments. */
public class IniResolver {
    private final Map<String, Map<String, String>> mSections = new LinkedHashMap<>();

    /** Reads the whole text; false when it can't be read or holds no section. */
    public boolean load(Reader reader) {
        mSections.clear();
        Map<String, String> cur = null;
        try {
            BufferedReader r = new BufferedReader(reader);
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1).trim();
                    cur = mSections.get(name);
                    if (cur == null) {
                        cur = new LinkedHashMap<>();
                        mSections.put(name, cur);
                    }
                } else if (cur != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0) cur.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            return false;
        }
        return !mSections.isEmpty();
    }

    /** The value, or null when the section or key is missing. */
    public String getValue(String section, String key) {
        Map<String, String> s = mSections.get(section);
        return s == null ? null : s.get(key);
    }

    public Collection<String> getAllSection() {
        return mSections.keySet();
    }
}
