package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.model.Agent;

import java.io.File;
import java.util.ArrayList;

// RecentLoginAgentList.xml: 最近登录的运营商, 最近的在最前
public class RecentLoginAgentList {
	private static RecentLoginAgentList instance = null;

	private ArrayList<Agent> agents = new ArrayList<Agent>();

	private RecentLoginAgentList() {
	}

	public static RecentLoginAgentList getInstance() {
		if (instance == null) {
			instance = new RecentLoginAgentList();
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/RecentLoginAgentList.xml");
	}

	public void parseXml() {
		agents = AgentList.readAgents(getFile());
	}

	public boolean saveXml() {
		return AgentList.writeAgents(getFile(), "RecentLoginAgentList", agents);
	}

	public ArrayList<Agent> getArrayList() {
		return agents;
	}

	public boolean isSaved(Agent agent) {
		return AgentList.findAgent(agents, agent.getID()) != null;
	}

	public void addAgent(Agent agent) {
		removeAgent(agent);
		agents.add(0, agent);
	}

	public void removeAgent(Agent agent) {
		agents.remove(AgentList.findAgent(agents, agent.getID()));
	}
}
