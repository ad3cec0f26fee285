/*
 * Singleton that reads an update-info XML file at the given path and keeps the trimmed text of its
 * MainMd5Dir and FullResUrl entries; both stay empty until a matching entry is parsed.
 */
package com.zalvidor.shentu.db;

import java.io.File;
import java.util.Map;

// UpdateInfo.xml: 官方资源的列表目录和资源目录
public class UpdateInfo {
	private static UpdateInfo instance = null;

	private String mainMd5Dir = "";
	private String fullResUrl = "";

	private UpdateInfo() {
	}

	public static UpdateInfo getInstance() {
		if (instance == null) {
			instance = new UpdateInfo();
		}
		return instance;
	}

	public String getMainMd5Dir() {
		return mainMd5Dir;
	}

	public String getFullResUrl() {
		return fullResUrl;
	}

	public void parseXML(String path) {
		// If a tag appears more than once, the last one wins.
		for (Map<String, String> item : XmlData.read(new File(path))) {
			if (item.get(XmlData.TAG).equals("MainMd5Dir")) {
				mainMd5Dir = item.get(XmlData.TEXT).trim();
			} else if (item.get(XmlData.TAG).equals("FullResUrl")) {
				fullResUrl = item.get(XmlData.TEXT).trim();
			}
		}
	}
}
