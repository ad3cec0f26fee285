/*
 * Writes the login-time choices held in GlobalStatus into the persisted lists: the current
 * server's addresses and the OEM settings go to ServerList, the grid width and package name go to
 * GameStartSetting, and the chosen agent and server go to the recent and favorite lists. Each save
 * step first loads or looks up the stored list, changes it in memory, then writes it back with
 * saveXml or save. Other methods decide whether the native library files must be downloaded again
 * by checking the stored version, size and MD5 against SoInfo or TestSoInfo, and build resource
 * paths from the writable path, resource type and server id.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.model.ServerIP;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;

public class DataManager {
	private static DataManager instance = null;

	private DataManager() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	/**
	 * Turns the server picked by GlobalStatus.sServerID into ServerList entries, then copies OEM
	 * map values into ServerList keys and saves. Nothing is written if the server or its IP record
	 * is missing.
	 */
	public void saveServerList() {
		Server curServer;
		ServerIP curServerIp;
		String[] ips;
		ArrayList<String> serverInfos;
		String[] ss;
		String s;
		curServer = OEMServerList.getInstance().getServerById(
				GlobalStatus.sServerID);
		if (curServer != null) {
			curServerIp = OEMServerList.getInstance().getServerIpById(
					curServer.getIpId());
			if (curServerIp != null) {
				// An ipPorts value made only of separators splits to zero elements and fails the
				// length check. An empty value splits to one empty element, which then fails the
				// port check below.
				ips = curServerIp.getIpPorts().split(";");
				if (ips.length >= 1) {
					serverInfos = new ArrayList<String>();
					for (int i = 0; i < ips.length; i++) {
						ss = ips[i].split(":");
						// A single address without a port aborts the whole save, so no partial
						// list is written. Entries that were already built are dropped.
						if (ss.length < 2)
							return;
						s = curServer.getName() + "|" + ss[0] + "|" + ss[1]
								+ "|" + curServer.getAreaId();
						serverInfos.add(s);
					}
					// Loads the stored file before clearing and replacing the server entries, so
					// keys this method does not touch keep their saved values.
					ServerList.getInstance().parseXml();
					ServerList.getInstance().clearSerInfo();
					ServerList.getInstance().setServerInfos(serverInfos);
					ServerList.getInstance().changeMapValue("m_AreaID",
							String.valueOf(curServer.getAreaId()));
					ServerList.getInstance().changeMapValue(
							"m_GroupID",
							OEMServerList.getInstance().getMapInfo("groupid"));
					ServerList.getInstance().changeMapValue(
							"m_AgentID",
							OEMServerList.getInstance().getMapInfo("agentid"));
					ServerList.getInstance().changeMapValue(
							"m_MiniClientUrl",
							OEMServerList.getInstance().getMapInfo(
									"miniclient"));
					ServerList.getInstance().changeMapValue(
							"m_MiniClientUrl2",
							OEMServerList.getInstance().getMapInfo(
									"miniclient2"));
					ServerList.getInstance()
							.changeMapValue("m_oemID",
									OEMServerList.getInstance().getMapInfo(
											"oemid"));
					ServerList.getInstance().changeMapValue(
							"m_RegisterUrl",
							OEMServerList.getInstance().getMapInfo("register"));
					ServerList.getInstance().changeMapValue(
							"m_ContactUsUrl",
							OEMServerList.getInstance().getMapInfo("contactus"));
					ServerList.getInstance().changeMapValue(
							"m_ChgePswdUrl",
							OEMServerList.getInstance().getMapInfo(
									"changepasswd"));
					ServerList.getInstance().changeMapValue(
							"m_FindPswdUrl",
							OEMServerList.getInstance().getMapInfo(
									"findpasswd"));
					ServerList.getInstance().changeMapValue(
							"m_PromoterID", Config.getInstance().getSubAgentID());
					// m_PromoterName and m_CloudGateList are only changed when the OEM map has the
					// key. Otherwise they keep the value loaded by parseXml.
					if (OEMServerList.getInstance().getMapInfo("subname") != null) {
						ServerList.getInstance().changeMapValue(
								"m_PromoterName",
								OEMServerList.getInstance()
										.getMapInfo("subname"));
					}
					if (OEMServerList.getInstance().getMapInfo("usewndregister") != null) {					
						ServerList.getInstance()
								.changeMapValue(
										"m_CloudGateList",
										OEMServerList.getInstance().getMapInfo(
												"usewndregister"));
					}
					ServerList.getInstance().changeMapValue("m_WXAPPID",
							GlobalStatus.WechatAPPID);
					// 录像上传下载地址
					String recordUrl = OEMServerList.getInstance().getMapInfo("recordupdownloadurl");
					// Unlike the keys around it, an empty record URL is also skipped, so a blank
					// OEM value never overwrites a saved one.
					if (recordUrl != null && !recordUrl.equals("")) {
						ServerList.getInstance().changeMapValue("m_RecordUpDownloadUrl", recordUrl);
					}
					// These two keys are always written. A missing OEM value resets them to an
					// empty string instead of keeping the old value.
					if (OEMServerList.getInstance().getMapInfo("downmmpkurl") != null) {
						ServerList.getInstance()
						.changeMapValue(
								"m_DownloadResUrl",
								OEMServerList.getInstance().getMapInfo("downmmpkurl"));
					} else {
						ServerList.getInstance()
						.changeMapValue(
								"m_DownloadResUrl",
								"");
					}
					if (OEMServerList.getInstance().getMapInfo("userresourceid") != null) {
						ServerList.getInstance()
						.changeMapValue(
								"m_UserResourceID",
								OEMServerList.getInstance().getMapInfo("userresourceid"));
					} else {
						ServerList.getInstance()
						.changeMapValue(
								"m_UserResourceID",
								"");
					}
					ServerList.getInstance().saveXml();
				}
			}
		}
	}

	/**
	 * Loads the start settings, sets the grid width from the resource type and the package name,
	 * and returns the result of save. A null or empty type, or resource3, gives 48, resource4
	 * gives 60, and any other type gives 64.
	 */
	public boolean saveGameStartSetting() {
		GameStartSetting.getInstance().parse();
		if (GlobalStatus.sResourceType == null
				|| GlobalStatus.sResourceType.isEmpty()) {
			GameStartSetting.getInstance().setGridWidth(48);
		} else {
			if (GlobalStatus.sResourceType.equals("resource3")) {
				GameStartSetting.getInstance().setGridWidth(48);
			} else if (GlobalStatus.sResourceType.equals("resource4")) {
				GameStartSetting.getInstance().setGridWidth(60);
			} else {
				GameStartSetting.getInstance().setGridWidth(64);
			}
		}
		GameStartSetting.getInstance().setPackageName(
				AppInfo.getInstance().getPackageName());
		return GameStartSetting.getInstance().save();
	}

	/**
	 * Adds the agent for the current game id to the recent list and saves it. Nothing happens if
	 * no agent matches.
	 */
	public void saveRecentAgentList() {
		Agent agent;
		agent = AgentList.getInstance()
				.getAgentByGameID(GlobalStatus.sGameID);
		if (agent != null) {
			RecentLoginAgentList.getInstance().addAgent(agent);
			RecentLoginAgentList.getInstance().saveXml();
		}
	}

	/**
	 * Removes the current server id from the recent list only when the OEM list no longer contains
	 * that server. This keeps stale entries from being shown again.
	 */
	public void deleteRecentServer() {
		Server curServer;
		int serverIndex;
		curServer = OEMServerList.getInstance().getServerById(
				GlobalStatus.sServerID);
		if (curServer == null) {
			serverIndex = RecentLoginServerList.getInstance().getServerIndex(
					String.valueOf(GlobalStatus.sServerID));
			if (serverIndex != -1) {
				RecentLoginServerList.getInstance().deleteMap(serverIndex);
				RecentLoginServerList.getInstance().saveXml();
			}
		}
	}

	/**
	 * Keeps the recent-server list in step with the current server. A server the OEM list no
	 * longer knows is removed. A known server that is already listed, matched by id and name, is
	 * updated and moved to the front. Otherwise a new entry is added.
	 */
	public void updateRecentServerList() {
		Server curServer;
		int serverIndex;
		// Account fields are stored as empty strings, so no user id or password is written into
		// the recent list.
		String oemId = "";
		String userId = "";
		String passwd = "";
		String usrType = "";
		String serverName = "";
		String serverRes = "";
		curServer = OEMServerList.getInstance().getServerById(
				GlobalStatus.sServerID);
		if (curServer == null) {
			serverIndex = RecentLoginServerList.getInstance().getServerIndex(
					String.valueOf(GlobalStatus.sServerID));
			if (serverIndex != -1) {
				RecentLoginServerList.getInstance().deleteMap(serverIndex);
				RecentLoginServerList.getInstance().saveXml();
			}
		} else {
			serverName = GlobalStatus.sServerName;
			serverRes = curServer.getResType();
			serverIndex = RecentLoginServerList.getInstance().getServerIndex(
					String.valueOf(GlobalStatus.sServerID) ,GlobalStatus.sServerName);
			if (serverIndex != -1) {
				RecentLoginServerList.getInstance().updateMap(
						GlobalStatus.sGameID, userId, passwd, oemId, usrType,
						String.valueOf(GlobalStatus.sServerID), serverName,
						serverRes, GlobalStatus.sGroupAppID);
				RecentLoginServerList.getInstance().AdjustIndexToFirst(
						serverIndex);

				RecentLoginServerList.getInstance().saveXml();
			} else {
				RecentLoginServerList.getInstance().addMap(GlobalStatus.sGameID,
						userId, passwd, oemId, usrType,
						String.valueOf(GlobalStatus.sServerID), serverName,
						serverRes, GlobalStatus.sGroupAppID);
				RecentLoginServerList.getInstance().saveXml();
			}
		}
	}

	/**
	 * Switches the agent at the given group and index in or out of the favorites, then saves. An
	 * index out of range throws IndexOutOfBoundsException from ArrayList.get.
	 */
	public void updateFavoriteAgentList(int groupIndex, int index) {
		ArrayList<Agent> agentList;
		Agent agent;
		agentList = AgentList.getInstance().getArrayList(groupIndex);
		if (agentList != null) {
			agent = agentList.get(index);
			if (agent != null) {
				if (FavoriteAgentList.getInstance().isSaved(agent)) {
					FavoriteAgentList.getInstance().removeAgent(agent);
				} else {
					FavoriteAgentList.getInstance().addAgent(agent);
				}
				FavoriteAgentList.getInstance().saveXml();
			}
		}
	}

	/**
	 * Returns true, meaning download again, unless all of these hold: the file exists, a stored
	 * version is present, the server version is not above it, the file size matches and the MD5
	 * matches. For example, server 6 against client 5 returns true, while 5 against 5 with
	 * matching size and MD5 returns false.
	 */
	public boolean isUpgradeSo(Activity activity) {
		boolean upgrade = true;
		File file = new File(SoInfo.getInstance().getSoPath());
		if (file.exists()) {
			int serverVersion = SoInfo.getInstance().getVersion();
			String clientStr = SharedPreference.getInstance().getSoVersion(
					activity);
			if (clientStr != null) {
				// A stored version that is not numeric throws NumberFormatException out of this
				// method.
				int clientVerison = Integer.parseInt(clientStr);
				Tools.log("so server verison = " + serverVersion);
				Tools.log("so client version = " + clientVerison);
				if (serverVersion <= clientVerison) {
					// The size is checked first, so the file is only hashed when the cheap check
					// passes.
					if (file.length() != SoInfo.getInstance().getSize()) {
						Tools.log("test so server size = "
								+ SoInfo.getInstance().getSize());
						Tools.log("test so client size = " + file.length());
					} else {
						String clientMD5 = MD5Util.getFileMD5(file);
						String serverMD5 = SoInfo.getInstance().getMD5();
						if (clientMD5.equals(serverMD5)) {
							upgrade = false;
						}
					}
				}
			}
		}
		return upgrade;
	}

	/**
	 * Same decision as isUpgradeSo, but for the test library and its own stored version. It also
	 * logs why an upgrade is needed.
	 */
	public boolean isUpgradeTestSo(Activity activity) {
		boolean upgrade = true;
		File file = new File(TestSoInfo.getInstance().getSoPath());
		if (file.exists()) {
			int serverVersion = TestSoInfo.getInstance().getVersion();
			String clientStr = SharedPreference.getInstance().getTestSoVersion(
					activity);
			if (clientStr != null) {
				int clientVerison = Integer.parseInt(clientStr);
				if (serverVersion <= clientVerison) {
					if (file.length() != TestSoInfo.getInstance().getSize()) {
						Tools.log("test so server size = "
								+ TestSoInfo.getInstance().getSize());
						Tools.log("test so client size = " + file.length());
					} else {
						String clientMD5 = MD5Util.getFileMD5(file);
						String serverMD5 = TestSoInfo.getInstance().getMD5();
						if (clientMD5.equals(serverMD5)) {
							upgrade = false;
						} else {
							Tools.log("test so server md5 = " + serverMD5);
							Tools.log("test so client md5 = " + clientMD5);
						}
					}
				} else {
					Tools.log("test so server verison = " + serverVersion);
					Tools.log("test so client version = " + clientVerison);
				}
			}
		}
		return upgrade;
	}

	/**
	 * Sets three GlobalStatus paths from the writable path. For example, writable path /w, type
	 * resource4 and server 12 give /w/res/resource4, /w/downres/res/resource4/tex and
	 * /w/res/extra/12. Java string joining turns a null type into "null", so the resource type
	 * should be set before this is called.
	 */
	public void initResourcePath() {
		GlobalStatus.sOfficialResourcePath = MainApplication.getInstance()
				.getWritablePath()
				+ "/res/"
				+ GlobalStatus.sResourceType;
		GlobalStatus.sDownResourcePath = MainApplication.getInstance()
				.getWritablePath()
				+ "/downres/res/" + GlobalStatus.sResourceType + "/tex";
		GlobalStatus.sExtraPath = MainApplication.getInstance()
				.getWritablePath() + "/res/extra/" + String.valueOf(GlobalStatus.sServerID);
	}
}
