/*
 * Turns the active network into a small int code so callers can branch on wifi versus mobile data.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

	// 1: wifi, 2: 移动网络, 0: 无网络
	public static int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is known but not connected counts the same as having none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Other connected types, such as ethernet, also report 0, the same as no network.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
	}
}
