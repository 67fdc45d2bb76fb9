/*
 * Makes sure a directory path exists, creating any missing parents, and reports whether that
 * worked.
 */
package com.np.redenvelopes.util;

import java.io.File;

public class FileUtil {

	/**
	 * @param storeDirs
	 *          路径
	 */
	public static boolean create(String storeDirs) {
		File destDir = new File(storeDirs);
		if (destDir.exists()) {
			return true;
		} else {
			// Returns false when the directories could not be created.
			return destDir.mkdirs();
		}
	}
}
