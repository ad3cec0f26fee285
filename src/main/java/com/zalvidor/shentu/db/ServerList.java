/*
 * Singleton that loads ServerList.xml into XmlData item maps and writes it back under the
 * ServerList root. Callers can remove every entry tagged "server", append new server entries from
 * strings, and set the text of other entries by key. clearSerInfo keeps entries with any other
 * tag.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// ServerList.xml: 游戏读取的服务器地址(name|ip|port|areaId)和配置
public class ServerList {
	private static ServerList instance = null;

	private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

	private ServerList() {
	}

	public static ServerList getInstance() {
		if (instance == null) {
			instance = new ServerList();
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/ServerList.xml");
	}

	public void parseXml() {
		items = XmlData.read(getFile());
	}

	public void clearSerInfo() {
		// Goes backwards so that removing index i does not shift the entries still to be checked.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).get(XmlData.TAG).equals("server")) {
				items.remove(i);
			}
		}
	}

	public void setServerInfos(ArrayList<String> serverInfos) {
		for (String serverInfo : serverInfos) {
			items.add(XmlData.newItem("server", serverInfo));
		}
	}

	public void changeMapValue(String key, String value) {
		XmlData.setText(items, key, value);
	}

	public boolean saveXml() {
		return XmlData.write(getFile(), "ServerList", items);
	}
}
