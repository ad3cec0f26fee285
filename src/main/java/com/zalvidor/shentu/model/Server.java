/*
 * Immutable description of one game server: its ipId, area and group ids, display name, resource
 * type, client number, new and recommended flags, and a status code. AppActivity treats a clientNo
 * other than "0" as a test server and loads the test native library for it.
 */
package com.zalvidor.shentu.model;

public class Server {
	private int ipId;
	private int areaId;
	private int groupId;
	private String name;
	private String resType;
	private String clientNo;
	private boolean isNew;
	private boolean isRecommand;
	// 0: 正常, 1: 爆满, 2: 维护
	private int status;

	public Server(int ipId, int areaId, int groupId, String name, String resType, String clientNo,
			boolean isNew, boolean isRecommand, int status) {
		this.ipId = ipId;
		this.areaId = areaId;
		this.groupId = groupId;
		this.name = name;
		this.resType = resType;
		this.clientNo = clientNo;
		this.isNew = isNew;
		this.isRecommand = isRecommand;
		this.status = status;
	}

	public int getIpId() {
		return ipId;
	}

	public int getAreaId() {
		return areaId;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getResType() {
		return resType;
	}

	public String getClientNo() {
		return clientNo;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public boolean getIsRecommand() {
		return isRecommand;
	}

	public int getStatus() {
		return status;
	}
}
