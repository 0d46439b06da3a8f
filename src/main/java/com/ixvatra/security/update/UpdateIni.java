package com.ixvatra.security.update;

/**
 * Reading the server's version.ini. A file entry is a section named by its id, e.g.
 * [alterel.apk]; a section "[id|pattern]" (pattern with '*' wildcards, e.g. "1.0.*") applies only
 * to installed versions that match the pattern and wins over the plain [id] section.
 */
public class UpdateIni {

    /** The section of id that applies to the installed version, or null when there is none. */
    public static String matchWildcard(IniResolver ini, String id, String version) {
        if (ini == null || id == null) return null;
        String plain = null;
        for (String section : ini.getAllSection()) {
            if (section.equals(id)) {
                plain = section;
            } else if (section.startsWith(id + "|") && version != null) {
                String regex = section.substring(id.length() + 1).replace(".", "\\.").replace("*", ".*");
                if (version.matches(regex)) return section;
            }
        }
        return plain;
    }

    /** One file entry: version, size, md5 and where to download it. */
    public static class Item {
        public String version;
        public String versionCode;
        public long size;
        public String md5;
        /** The path as written in the ini. */
        public String path;
        /** The full download URL (a relative path is taken from the update server's base URL). */
        public String path2;
        public String description;
        public int updateSwitch;

        public boolean initFromIni(IniResolver ini, String section) {
            if (ini == null || section == null) return false;
            version = ini.getValue(section, "version");
            versionCode = ini.getValue(section, "versioncode");
            size = parseLong(ini.getValue(section, "size"));
            md5 = ini.getValue(section, "md5");
            path = ini.getValue(section, "path");
            description = ini.getValue(section, "desc");
            updateSwitch = (int) parseLong(ini.getValue(section, "force"));
            if (path == null) return false;
            path2 = path.startsWith("http://") || path.startsWith("https://") ? path
                    : UpdateManager.getInstance().getServerBase() + (path.startsWith("/") ? path.substring(1) : path);
            return true;
        }

        static long parseLong(String v) {
            try {
                return v == null ? 0 : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
