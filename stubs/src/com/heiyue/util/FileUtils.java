// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

	/** Deletes the files directly inside the directory (not the directory itself). */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}
}
