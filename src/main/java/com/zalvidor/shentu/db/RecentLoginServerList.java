/*
 * Singleton for recent server logins read from RecentLoginServerList.xml, newest first. Each entry
 * is an XmlData item tagged "server" with the keys in KEYS. addMap inserts at the front, updateMap
 * replaces the first entry with the same ServerID, and AdjustIndexToFirst moves an entry to the
 * front. Edits stay in memory until saveXml writes them under the RecentLoginServerList root.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// RecentLoginServerList.xml: 最近登录的服务器, 最近的在最前
public class RecentLoginServerList {
	/**
	 * The order matches the parameters of addMap and updateMap, because toMap pairs each value
	 * with a key by position.
	 */
	private static final String[] KEYS = { "GameID", "UserID", "Passwd", "OemID", "UsrType", "ServerID",
			"ServerName", "ServerRes", "GroupAppID" };

	private static RecentLoginServerList instance = null;

	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private RecentLoginServerList() {
	}

	public static RecentLoginServerList getInstance() {
		if (instance == null) {
			instance = new RecentLoginServerList();
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/RecentLoginServerList.xml");
	}

	public void parseXml() {
		list = XmlData.read(getFile());
	}

	public boolean saveXml() {
		return XmlData.write(getFile(), "RecentLoginServerList", list);
	}

	public ArrayList<Map<String, String>> getArrayList() {
		return list;
	}

	public boolean hasRecentServer() {
		return list.size() > 0;
	}

	public int getServerIndex(String serverId) {
		return getServerIndex(serverId, null);
	}

	// serverName为null时只比较serverId
	public int getServerIndex(String serverId, String serverName) {
		// The first match wins; a missing key yields null, which equals rejects, so such entries
		// are skipped.
		for (int i = 0; i < list.size(); i++) {
			if (serverId.equals(list.get(i).get("ServerID"))
					&& (serverName == null || serverName.equals(list.get(i).get("ServerName")))) {
				return i;
			}
		}
		return -1;
	}

	public void addMap(String gameId, String userId, String passwd, String oemId, String usrType,
			String serverId, String serverName, String serverRes, String groupAppId) {
		list.add(0, toMap(gameId, userId, passwd, oemId, usrType, serverId, serverName, serverRes, groupAppId));
	}

	public void updateMap(String gameId, String userId, String passwd, String oemId, String usrType,
			String serverId, String serverName, String serverRes, String groupAppId) {
		// Matches on ServerID alone, so an entry with the same ID but another name is overwritten;
		// with no match nothing is added.
		int index = getServerIndex(serverId);
		if (index != -1) {
			list.set(index, toMap(gameId, userId, passwd, oemId, usrType, serverId, serverName, serverRes,
					groupAppId));
		}
	}

	public void deleteMap(int index) {
		if (index >= 0 && index < list.size()) {
			list.remove(index);
		}
	}

	public void AdjustIndexToFirst(int index) {
		// Index 0 is already first, so only indexes 1 to size-1 move; with [A, B, C] and index 2
		// the list becomes [C, A, B].
		if (index > 0 && index < list.size()) {
			list.add(0, list.remove(index));
		}
	}

	private Map<String, String> toMap(String... values) {
		Map<String, String> map = XmlData.newItem("server", null);
		for (int i = 0; i < KEYS.length; i++) {
			map.put(KEYS[i], values[i]);
		}
		return map;
	}
}
