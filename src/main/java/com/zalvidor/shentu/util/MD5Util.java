/*
 * Computes lowercase hex MD5 digests of a file, a UTF-8 string, or every file under a directory,
 * all formatted by toHex. The file and string versions print a failure and return an empty string.
 * A caller comparing that with a real digest sees a mismatch instead of an exception.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class MD5Util {

	// 文件的md5(小写), 失败返回""
	public static String getFileMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			// The file is read in 8 KB chunks, so large files are hashed without being loaded
			// whole.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return "";
		}
	}

	public static String getStrMD5(String str) {
		try {
			// Encoding as UTF-8 explicitly makes the digest independent of the platform charset.
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			Tools.printExceptionInfo(e);
			return "";
		}
	}

	public static Map<String, String> getDirMD5(String dirPath, String replaceStr, String preStr) {
		// This overload always includes subdirectories.
		return getDirMD5(dirPath, true, replaceStr, preStr);
	}

	/**
	 * 目录下文件的md5
	 * @param listChild 是否包含子目录
	 * @return key为preStr加上路径中replaceStr之后的部分, 目录不存在返回null
	 */
	public static Map<String, String> getDirMD5(String dirPath, boolean listChild, String replaceStr, String preStr) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			// A missing path or one that is not a directory gives null rather than an empty map,
			// so callers can tell it apart from an empty directory.
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (File file : files) {
			if (file.isDirectory()) {
				if (listChild) {
					// Nested results are merged into one flat map, so a later file with the same
					// key replaces an earlier one.
					map.putAll(getDirMD5(file.getAbsolutePath(), true, replaceStr, preStr));
				}
			} else {
				String path = file.getAbsolutePath();
				// The key is the text after the first occurrence of replaceStr, with preStr put in
				// front. For example, /sd/g/res/a.png with replaceStr /sd/g and preStr x gives
				// x/res/a.png.
				String key = preStr + path.substring(path.indexOf(replaceStr) + replaceStr.length());
				map.put(key, getFileMD5(file));
			}
		}
		return map;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits. For
			// example, 10 gives 0a and -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
