/*
 * Pairs a numeric id with the ipPorts string, which starts empty.
 */
package com.zalvidor.shentu.model;

public class ServerIP {
	private int id;
	// ip:port;ip:port
	private String ipPorts = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIpPorts() {
		return ipPorts;
	}

	public void setIpPorts(String ipPorts) {
		this.ipPorts = ipPorts;
	}
}
