/*
 * Wraps java.io.File for null-tolerant checks, deletion, case-insensitive suffix search and
 * readable sizes. The string-path methods turn the path into a File with toFile, which gives null
 * for a null or empty path. The File methods treat null as missing.
 */
package com.priteren.common_module.prefs;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtils {

	public static File toFile(String path) {
		File file = null;
		if (!JsonUtils.isEmpty(path)) {
			file = new File(path);
		}
		return file;
	}

	public static boolean fileExists(File file) {
		return file != null && file.exists();
	}

	public static boolean isExistingDirectory(File dir) {
		return fileExists(dir) && dir.isDirectory();
	}

	public static boolean deleteByPath(String path) {
		File file = FileUtils.toFile(path);
		return deleteFile(file);
	}

	public static boolean deleteFile(File file) {
		// True when the file was deleted or did not exist; false for null, for a directory, and
		// when delete fails.
		return file != null && (!file.exists() || file.isFile() && file.delete());
	}

	public static List<File> listFilesBySuffix(String path, String suffix) {
		return listFilesBySuffix(toFile(path), suffix);
	}

	public static List<File> listFilesBySuffixes(String path, String suffix1, String suffix2) {
		return listFilesBySuffixes(toFile(path), suffix1, suffix2);
	}

	public static List<File> listFilesBySuffix(File dir, String suffix) {
		// Returns null, not an empty list, when the path is missing or is not a directory.
		if (dir != null && FileUtils.isExistingDirectory(dir)) {
			List<File> files = new ArrayList<>();
			for (File it : dir.listFiles()) {
				// Both sides are uppercased, so ".PDF" and ".pdf" match. A directory whose name
				// matches is added and is also searched.
				if (it.getName().toUpperCase().endsWith(suffix.toUpperCase())) {
					files.add(it);
				}
				if (it.isDirectory()) {
					// Depth-first recursion puts a subdirectory's matches right after that
					// directory's own entry.
					files.addAll(listFilesBySuffix(it, suffix));
				}
			}
			return files;
		}
		return null;
	}

	public static List<File> listFilesBySuffixes(File dir, String suffix1,
			String suffix2) {
		if (dir != null && FileUtils.isExistingDirectory(dir)) {
			List<File> files = new ArrayList<>();
			for (File it : dir.listFiles()) {
				if (it.getName().toUpperCase().endsWith(suffix1.toUpperCase())
						|| it.getName().toUpperCase()
								.endsWith(suffix2.toUpperCase())) {
					files.add(it);
				}
				if (it.isDirectory()) {
					files.addAll(listFilesBySuffixes(it, suffix1, suffix2));
				}
			}
			return files;
		}
		return null;
	}

	/**
	 *
	 * @param size
	 *            字节计数
	 */
	public static String formatSize(Context context, long size) {
		return formatSize(context, size, false);
	}

	/**
	 * Scales the size up to PB while it exceeds 900; the download form uses fewer decimals.
	 */
	private static String formatSize(Context context, long size,
			boolean isForDownload) {
		if (context == null) {
			return "";
		}

		float sizeFloat = size;
		String[] unit = new String[] { "B", "KB", "MB", "GB", "TB", "PB" };
		int index = 0;
		// Worked example: 1,000,000 bytes becomes 976.56 KB, then 0.95 MB, and prints as "0.95MB",
		// with no space before the unit.
		while (index < unit.length - 1) {
			if (sizeFloat > 900) {
				sizeFloat = sizeFloat / 1024;
				index++;
			} else {
				break;
			}
		}
		String r = "";
		// The download form trims decimals between 1 and 100: 5.24 gives "5.2" or "5.24", and 42.3
		// gives "42" or "42.30". The default locale decides the decimal sign.
		if (sizeFloat < 1) {
			r = String.format("%.2f", sizeFloat);
		} else if (sizeFloat < 10) {
			if (isForDownload) {
				r = String.format("%.1f", sizeFloat);
			} else {
				r = String.format("%.2f", sizeFloat);
			}
		} else if (sizeFloat < 100) {
			if (isForDownload) {
				r = String.format("%.0f", sizeFloat);
			} else {
				r = String.format("%.2f", sizeFloat);
			}
		} else {
			r = String.format("%.0f", sizeFloat);
		}
		return r + unit[index];
	}
}
