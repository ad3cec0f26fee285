/*
 * Keeps the app's update data in one lazily created shared instance. setClientVersion fills the
 * installed version, package name and label from the package manager. parseXML fills the server
 * version, the download URL lists and the agent-list URL and key from a downloaded XML file.
 * isNeedUpgrade compares the two version codes, so both calls should come before it for the result
 * to mean anything. The indexed getters let callers try each ";"-separated mirror URL in turn.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfo {

	/**
	 * Created on the first getInstance call and then reused, so every caller sees the same parsed
	 * values.
	 */
	private static AppInfo instance = null;

	private String appUrl;
	/**
	 * Filled by splitting the url tag's text on ";"; entries are appended and never cleared.
	 */
	private ArrayList<String> appUrlList = new ArrayList<String>();
	private ArrayList<String> oemSvrLstUrlList = new ArrayList<String>();
	/**
	 * Set to true as a side effect of isNeedUpgrade.
	 */
	private boolean isCheckedVersion = false;

	/**
	 * Stays 0 until parseXML reads a ver tag, so before parsing isNeedUpgrade is false for any
	 * client version of 0 or more.
	 */
	private int serverVersion = 0;
	private int clientVersion = 0;
	private String clientName = "";

	private String soVersionUrl = "";
	private ArrayList<String> soVersionUrlList = new ArrayList<String>();
	private boolean isParsedXml = false;
	private String agentListUrl = "";
	private String agentListKey = "";
	private String packageName = "";
	private String appName = "";

	private AppInfo() {
		appUrl = "";
		soVersionUrl = "";
		isParsedXml = false;
		agentListUrl = "";
		agentListKey = "";
	}

	public static AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	public int getVersion() {
		return serverVersion;
	}

	public String getAppUrl() {
		return appUrl;
	}

	/**
	 * Returns "" instead of throwing when i is past the end, so callers can loop from 0 to
	 * getAppUrlNum()-1.
	 */
	public String getAppUrl(int i) {
		return appUrlList.size() > i ? appUrlList.get(i) : "";
	}

	public int getAppUrlNum() {
		return appUrlList.size();
	}

	public String getOemSvrLstUrl(int i) {
		return oemSvrLstUrlList.size() > i ? oemSvrLstUrlList.get(i) : "";
	}

	public int getOemNum() {
		return oemSvrLstUrlList.size();
	}

	public String getSoVersionURL() {
		return soVersionUrl;
	}

	public String getSoVersionURL(int i) {
		return soVersionUrlList.size() > i ? soVersionUrlList.get(i) : "";
	}

	public int getSoVersionUrlNum() {
		return soVersionUrlList.size();
	}

	/**
	 * Fields are set in order inside one try, so a failure at a later step keeps the values
	 * already set and leaves the rest unchanged; a null activity changes nothing.
	 */
	public void setClientVersion(Activity activity) {
		if (activity != null) {
			try {
				PackageManager packageManager = activity.getPackageManager();
				// getPackageName()是你当前类的包名，0代表是获取版本信息
				PackageInfo packInfo = packageManager.getPackageInfo(
						activity.getPackageName(), 0);
				clientVersion = packInfo.versionCode;
				clientName = packInfo.versionName;
				packageName = packInfo.packageName;
				// labelRes is the label's resource id; if getString fails, the exception is caught
				// below and appName keeps its earlier value.
				int stringId = packInfo.applicationInfo.labelRes;
				appName = activity.getResources().getString(stringId);
				Tools.log("app name = " + appName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getAppName() {
		return appName;
	}


	public String getVersionName() {
		return clientName;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	public String getAgentListUrl() {
		// The signature is the MD5 of the time string followed by the key, upper-cased. For a time
		// string T and key K the URL ends with "&unixtime=T&sign=" plus MD5(T+K). The parameters
		// start with "&", so agentListUrl is expected to already hold a query part.
		String srtUnixTime = Tools.getUnixTime();
		String sign = MD5Util.getStrMD5(srtUnixTime + agentListKey);

		String url = agentListUrl + "&unixtime=" + srtUnixTime + "&sign="
				+ sign.toUpperCase();
		return url;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isNeedUpgrade() {
		// Only a strictly higher server version means an upgrade: client 12 with server 13 gives
		// true, and 13 with 13 gives false.
		isCheckedVersion = true;
		Tools.log("app version client  = " + clientVersion + "server = " + serverVersion);
		return getClientVersion() < getServerVersion();
	}

	public void parseXML(File file) {
		// The body runs only until one parse has fully finished; the flag is set only after
		// END_DOCUMENT is reached.
		if (!isParsedXml) {

			try (InputStream inputStream = new FileInputStream(file)) {
				// 步骤1：创建一个XmlPullParserFactory实例
				XmlPullParserFactory xmlFactoty = XmlPullParserFactory
						.newInstance();

				// 步骤2：通过XmlPullParserFactory实例创建XmlPullParser对象
				xmlFactoty.setNamespaceAware(true);

				XmlPullParser parser = xmlFactoty.newPullParser();

				// 步骤3：解析输入的XML文档
				parser.setInput(inputStream, "utf-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if (tag.equals("ver")) {
							// The text is trimmed before parseInt. A non-numeric value throws
							// NumberFormatException, which neither catch below handles, so it
							// leaves this method and the flag stays false.
							String ver = parser.nextText().trim();
							serverVersion = Integer.parseInt(ver);
						} else if (tag.equals("url")) {
							appUrl = parser.nextText();
							// "a;b" gives two entries, and String.split drops trailing empty
							// strings, so "a;b;" also gives two.
							String[] urls = appUrl.split(";");
							if (urls.length > 0) {
								for (int i = 0; i < urls.length; i++) {
									appUrlList.add(urls[i]);
								}
							}
						}else if (tag.equals("OEMServerList")) {
							
							// Only the split list is kept here, not the raw text.
							String[] urls = parser.nextText().split(";");
							if (urls.length > 0) {
								for (int i = 0; i < urls.length; i++) {
									Tools.log("oem = " + urls[i]);
									oemSvrLstUrlList.add(urls[i]);
								}
							}
						} else if (tag.equals("SoVersion")) {
							soVersionUrl = parser.nextText();
							
							String[] urls = soVersionUrl.split(";");
							
							if (urls.length > 0) {
								for (int i = 0; i < urls.length; i++) {
									Tools.log("soversion = " + urls[i]);
									soVersionUrlList.add(urls[i]);
								}
							}
							
						} else if (tag.equals("AgentListUrl")) {
							// Combined with the key by getAgentListUrl to build the signed
							// request.
							agentListUrl = parser.nextText();
						} else if (tag.equals("AgentListKey")) {
							agentListKey = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
				isParsedXml = true;
			} catch (XmlPullParserException e) {
				Tools.printExceptionInfo(e);
			} catch (IOException e) {
				Tools.printExceptionInfo(e);
			}

		}

	}

}
