/*
 * Singleton holding the agent list parsed from AgentList2.xml in the app files directory. Reading
 * turns each XmlData item map into an Agent, with missing text fields as empty strings and a
 * non-numeric group as 0. Writing reverses that mapping and stores the booleans as "1" or "0".
 * FavoriteAgentList also uses the static read, write and lookup helpers, so both files share one
 * format.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// AgentList2.xml: 运营商列表 <agent id name desc starttime oemurl new hot group>
public class AgentList {
	private static AgentList instance = null;

	private ArrayList<Agent> agents = new ArrayList<Agent>();

	// 当前选择的分组(LayoutAgentList的分页)
	public int curGroupIndex = 0;

	private AgentList() {
	}

	public static AgentList getInstance() {
		if (instance == null) {
			instance = new AgentList();
		}
		return instance;
	}

	public String getPath() {
		return MainApplication.getInstance().getWritablePath() + "/AgentList2.xml";
	}

	public void parseXml(File file) {
		// Replaces the whole list, so agents from an earlier parse are dropped, not merged.
		agents = readAgents(file);
	}

	public ArrayList<Agent> getArrayList() {
		return agents;
	}

	/**
	 * Builds a new list on each call and keeps the parsed order; a group with no agents gives an
	 * empty list.
	 */
	public ArrayList<Agent> getArrayList(int group) {
		ArrayList<Agent> list = new ArrayList<Agent>();
		for (Agent agent : agents) {
			if (agent.getGroup() == group) {
				list.add(agent);
			}
		}
		return list;
	}

	public Agent getAgentByGameID(String gameId) {
		return findAgent(agents, gameId);
	}

	/**
	 * Linear search that returns the first agent whose ID equals gameId, or null when none
	 * matches.
	 */
	static Agent findAgent(ArrayList<Agent> list, String gameId) {
		for (Agent agent : list) {
			if (agent.getID().equals(gameId)) {
				return agent;
			}
		}
		return null;
	}

	static ArrayList<Agent> readAgents(File file) {
		ArrayList<Agent> list = new ArrayList<Agent>();
		for (Map<String, String> item : XmlData.read(file)) {
			String group = item.get("group");
			// A group of "12" becomes 12, while "", "-1" or a missing attribute becomes 0 because
			// isNumeric accepts digits only; only the exact string "1" sets new or hot.
			list.add(new Agent(value(item, "id"), value(item, "name"), value(item, "desc"),
					value(item, "starttime"), value(item, "oemurl"), "1".equals(item.get("new")),
					"1".equals(item.get("hot")), Tools.isNumeric(group) ? Integer.parseInt(group) : 0));
		}
		return list;
	}

	static boolean writeAgents(File file, String root, ArrayList<Agent> list) {
		ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
		for (Agent agent : list) {
			Map<String, String> item = XmlData.newItem("agent", null);
			item.put("id", agent.getID());
			item.put("name", agent.getName());
			item.put("desc", agent.getDesc());
			item.put("starttime", agent.getStartTime());
			item.put("oemurl", agent.getOemUrl());
			item.put("new", agent.getIsNew() ? "1" : "0");
			item.put("hot", agent.getIsHot() ? "1" : "0");
			item.put("group", String.valueOf(agent.getGroup()));
			items.add(item);
		}
		// root names the document element, and the result is whatever XmlData.write reports.
		return XmlData.write(file, root, items);
	}

	private static String value(Map<String, String> item, String key) {
		return item.get(key) == null ? "" : item.get(key);
	}
}
