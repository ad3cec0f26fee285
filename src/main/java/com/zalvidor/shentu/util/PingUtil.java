/*
 * Checks whether the network is reachable by opening a TCP connection to the host of the
 * configured client-version URL with a 3-second timeout. The result and the elapsed milliseconds
 * go into GlobalStatus.
 */
package com.zalvidor.shentu.util;

import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.Config;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class PingUtil {

	// 连接更新服务器, 记录网络是否可用及延迟(ms)
	public static void ping() {
		String clientVersionUrl = Config.getInstance().getClientVersionURL();
		// Without a URL nothing is written, so the previous status stays.
		if (clientVersionUrl == null || clientVersionUrl.isEmpty()) {
			return;
		}
		try {
			URL url = new URL(clientVersionUrl.trim());
			// An https URL with no explicit port uses 443, and an http URL uses 80.
			int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
			long start = System.currentTimeMillis();
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(url.getHost(), port), 3000);
			socket.close();
			GlobalStatus.sNetworkDalay = System.currentTimeMillis() - start;
			GlobalStatus.sNetworkCanUse = true;
		} catch (Exception e) {
			GlobalStatus.sNetworkCanUse = false;
		}
	}
}
