/*
 * Singleton list of favourite agents kept in FavoriteAgentList.xml. It uses AgentList's read and
 * write helpers, so the file has the same agent format. Agents are matched by ID, so addAgent
 * never adds a second entry with the same ID and removeAgent deletes the first entry with that ID.
 * Changes reach disk only when saveXml is called.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.util.ArrayList;

// FavoriteAgentList.xml: 收藏的运营商
public class FavoriteAgentList {
	private static FavoriteAgentList instance = null;

	protected ArrayList<Agent> agents = new ArrayList<Agent>();
	private String name;

	/**
	 * name is both the file's base name and the root element that saveXml writes.
	 */
	protected FavoriteAgentList(String name) {
		this.name = name;
	}

	public static FavoriteAgentList getInstance() {
		if (instance == null) {
			instance = new FavoriteAgentList("FavoriteAgentList");
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/" + name + ".xml");
	}

	public void parseXml() {
		agents = AgentList.readAgents(getFile());
	}

	public boolean saveXml() {
		return AgentList.writeAgents(getFile(), name, agents);
	}

	public ArrayList<Agent> getArrayList() {
		return agents;
	}

	public boolean isSaved(Agent agent) {
		return AgentList.findAgent(agents, agent.getID()) != null;
	}

	public void addAgent(Agent agent) {
		if (!isSaved(agent)) {
			agents.add(agent);
		}
	}

	public void removeAgent(Agent agent) {
		agents.remove(AgentList.findAgent(agents, agent.getID()));
	}
}
