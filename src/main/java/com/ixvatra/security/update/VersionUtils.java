package com.ixvatra.security.update;

/** Version strings ("1.2.10") and version codes. */
public class VersionUtils {
    /** Compares dotted versions part by part as numbers; null or empty is the lowest. */
    public static int compare(String a, String b) {
        boolean ea = a == null || a.trim().isEmpty(), eb = b == null || b.trim().isEmpty();
        if (ea || eb) return ea == eb ? 0 : (ea ? -1 : 1);
        String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? num(pa[i]) : 0, y = i < pb.length ? num(pb[i]) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long num(String s) {
        StringBuilder d = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) break;
            d.append(c);
        }
        try {
            return d.length() == 0 ? 0 : Long.parseLong(d.toString());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Writes a version code in the app's "major minor build(2) patch(4)" form as a dotted
     * version: 20030992 gives "2.0.3.0992". A code of other length is returned as it is.
     */
    public static String translateDecimal(int versionCode) {
        String s = String.valueOf(versionCode);
        if (s.length() != 8) return s;
        return s.charAt(0) + "." + s.charAt(1) + "." + Integer.parseInt(s.substring(2, 4)) + "." + s.substring(4);
    }
}
