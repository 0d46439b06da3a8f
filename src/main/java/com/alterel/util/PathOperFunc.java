package com.alterel.util;

import java.io.File;
import java.io.FileFilter;

/** Walks folders to total their size. */
public class PathOperFunc {

	/**
	 * Adds the tree under {@code path} to {@code result}: [0] bytes, [1] folders, [2] files. A null
	 * filter takes every entry; a rejected folder is not walked.
	 */
	public static void computeFileSize(String path, long[] result, FileFilter filter) {
		if (path == null || result == null || result.length < 3) {
			return;
		}
		File root = new File(path);
		if (!root.exists()) {
			return;
		}
		java.util.ArrayDeque<File> stack = new java.util.ArrayDeque<File>();
		stack.push(root);
		while (!stack.isEmpty()) {
			File f = stack.pop();
			if (f.isDirectory()) {
				if (f != root) {
					result[1]++;
				}
				File[] children = filter == null ? f.listFiles() : f.listFiles(filter);
				if (children != null) {
					for (File c : children) {
						stack.push(c);
					}
				}
			} else {
				result[0] += f.length();
				result[2]++;
			}
		}
	}
}
