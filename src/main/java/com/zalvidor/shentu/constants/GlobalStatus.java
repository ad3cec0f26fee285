/*
 * Mutable static fields shared across the app: network reachability and delay written by PingUtil,
 * download and game-entry flags, the chosen server's identity, download URLs and resource paths.
 * Strings start empty.
 */
package com.zalvidor.shentu.constants;

public final class GlobalStatus {
	public static String WechatAPPID = "";

	// 网络状态
	public static boolean sNetworkCanUse = true;
	/**
	 * Milliseconds, as measured by PingUtil.
	 */
	public static float sNetworkDalay = 0.0f;

	public static boolean sAllowDownload = false;
	public static boolean sEnterGame = false;
	public static boolean isEncryptServerList = false;

	// 当前选择的区服
	public static int sServerID = 0;
	public static String sServerName = "";
	public static String sGameID = "";
	public static String sGroupAppID = "";
	public static String sResourceType = "";

	// 下载地址
	public static String sOemURL = "";
	public static String sUpdateInfoURL = "";

	// 资源路径
	public static String sOfficialPath = "";
	public static String sOfficialResourcePath = "";
	public static String sDownResourcePath = "";
	public static String sExtraPath = "";
}
