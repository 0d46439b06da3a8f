package com.alterel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 of files, streams and strings as lower-case hex; null when they can't be read. */
public class Md5Util {

	public static String getFileMD5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return getStreamMD5(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException ignored) { }
			}
		}
	}

	/** Reads the stream to its end; the caller closes it. */
	public static String getStreamMD5(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/** MD5 of the UTF-8 bytes of a string. */
	public static String getStringMD5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
