/*
 * Immutable record of one agent entry: AgentList builds it from an XML item and reads it back
 * through the getters when writing the file. The ID is the key that AgentList and
 * FavoriteAgentList use for lookups.
 */
package com.zalvidor.shentu.model;

public class Agent {
	private String id;
	private String name;
	private String desc;
	private String startTime;
	private String oemUrl;
	private boolean isNew;
	private boolean isHot;
	// AgentList中的分组索引
	private int group;

	public Agent(String id, String name, String desc, String startTime, String oemUrl, boolean isNew,
			boolean isHot, int group) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.startTime = startTime;
		this.oemUrl = oemUrl;
		this.isNew = isNew;
		this.isHot = isHot;
		this.group = group;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getOemUrl() {
		return oemUrl;
	}

	public boolean getIsNew() {
		return isNew;
	}

	public boolean getIsHot() {
		return isHot;
	}

	public int getGroup() {
		return group;
	}
}
