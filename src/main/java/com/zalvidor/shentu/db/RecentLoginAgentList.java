/*
 * Lazily builds one shared instance of the favourite-list type under its own file name, and
 * changes only addAgent, so the inherited list stays ordered most recent first.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.model.Agent;

// RecentLoginAgentList.xml: 最近登录的运营商, 与收藏列表同样的文件, 最近的在最前
public class RecentLoginAgentList extends FavoriteAgentList {
	private static RecentLoginAgentList instance = null;

	private RecentLoginAgentList() {
		super("RecentLoginAgentList");
	}

	public static RecentLoginAgentList getInstance() {
		if (instance == null) {
			instance = new RecentLoginAgentList();
		}
		return instance;
	}

	@Override
	public void addAgent(Agent agent) {
		// Removing before inserting means a repeat login moves the agent to index 0 instead of
		// adding a second entry, as far as removeAgent matches it.
		removeAgent(agent);
		agents.add(0, agent);
	}
}
