/*
 * Mutable holder for a server group's id, name, app ID, location (default 1), notice text, and
 * four edition contents with their md5s. The arrays have a fixed length of 4, so setEditionContent
 * and setEditionMd5 accept indexes 0 to 3 and throw ArrayIndexOutOfBoundsException for any other
 * index.
 */
package com.zalvidor.shentu.model;

public class ServerGroup {
	private int id;
	private String name = "";
	private String appID = "";
	private int location = 1;
	private String notice = "";
	// 0: 区服规划, 1: 版本更新记录, 2: 封号规则, 3: 版本与攻略
	private String[] editionContents = new String[4];
	private String[] editionMd5s = new String[4];

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setEditionContent(int index, String content) {
		editionContents[index] = content;
	}

	public void setEditionMd5(int index, String md5) {
		editionMd5s[index] = md5;
	}
}
