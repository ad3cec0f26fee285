/*
 * Static helpers around java.io.File for making directories and files, copying files, listing a
 * tree, and splitting slash-separated paths. The file operations catch their exceptions and return
 * null, false, or a File that may not exist, so callers must check what they get back. The path
 * helpers only do string slicing on the last / or . in the path.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtil {

	// 创建目录, 失败返回null
	public static File createDir(String path) {
		File dir = new File(path);
		// isDirectory is checked first so an existing directory succeeds without mkdirs, which
		// would return false for it. A regular file at that path also gives null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	// 创建文件, 已存在的旧文件会被替换
	public static File createFile(String path) {
		return createFile(path, true);
	}

	/**
	 * With replace false, an existing file is returned untouched. Otherwise it is deleted and
	 * recreated empty, with its parent directories made first.
	 */
	public static File createFile(String path, boolean replace) {
		File file = new File(path);
		try {
			if (file.exists()) {
				if (!replace) {
					return file;
				}
				file.delete();
			}
			createDir(file.getParent());
			// The result of createNewFile is ignored, so the returned File may not exist if
			// creation failed.
			file.createNewFile();
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
		}
		return file;
	}

	public static boolean saveFile(String srcPath, String destPath) {
		return saveFile(new File(srcPath), destPath);
	}

	// 复制文件
	public static boolean saveFile(File src, String destPath) {
		File dest = new File(destPath);
		// Opening an output stream on the source would truncate it, so copying a file onto itself
		// only reports whether it exists.
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return src.exists();
		}
		createDir(dest.getParent());
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	// a/b/c.zip -> c.zip
	public static String getFileNameWithSuffix(String path) {
		// With no / in the path, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	// a/b/c.zip -> zip
	public static String getFileSuffix(String path) {
		// A dot in a directory name counts too, so a.b/c gives b/c, and a path with no dot comes
		// back whole.
		return path.substring(path.lastIndexOf(".") + 1);
	}

	// a/b/c.zip -> a/b
	public static String getLastFileDir(String path) {
		// The path must contain a /, because otherwise lastIndexOf gives -1 and substring throws.
		return path.substring(0, path.lastIndexOf("/"));
	}

	// a/b -> b
	public static String getLastFileDirName(String dirPath) {
		return getFileNameWithSuffix(dirPath);
	}

	// 目录下所有文件的绝对路径
	public static ArrayList<String> getDirSubFileAbsolutPath(String dirPath) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(dirPath).listFiles();
		// listFiles is null for a missing path or one that is not a directory, which gives an
		// empty list.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// The method recurses, so files in nested directories are included, while
					// directories themselves are not listed.
					list.addAll(getDirSubFileAbsolutPath(file.getAbsolutePath()));
				} else {
					list.add(file.getAbsolutePath());
				}
			}
		}
		return list;
	}
}
