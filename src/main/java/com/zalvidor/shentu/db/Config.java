/*
 * Reads the client-version URL, user protocol and sub-agent ID from a bundled asset XML into a
 * lazily created shared instance. The file is config_common.xml for the common platform and
 * config.xml otherwise, so with the current constant it is config.xml. Any error is printed and
 * fields keep their previous values.
 */
package com.zalvidor.shentu.db;

import android.app.Activity;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {

	private static Config instance = null;
	
	/**
	 * Stays "" until parseXml finds a ClientVersion tag.
	 */
	private String clientVersionUrl = "";
	private String userProtocol = "";
	private String subAgentId = "";

	private Config() {	
		clientVersionUrl = "";
		userProtocol = "";
		subAgentId = "";
	}
	
	public static Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public String getClientVersionURL() {
		return clientVersionUrl;
	}
	
	public String getUserProtocol() {
		return userProtocol;
	}

	public String getSubAgentID() {
		return subAgentId;
	}

	/**
	 * A null activity does nothing. There is no parsed-once flag, so each call reads the asset
	 * again, and a tag that appears twice keeps its last value.
	 */
	public void parseXml(Activity activity) {
		if(activity != null) {
			String fileName = "config.xml";
			if (Constants.CUR_PLATFORM == Constants.PlatformType.common) {
				 fileName = "config_common.xml";
			}
			try (InputStream inputStream = activity.getAssets().open(fileName)) {
				// 步骤1：创建一个XmlPullParserFactory实例
				XmlPullParserFactory xmlFactoty = XmlPullParserFactory.newInstance();
			
				// 步骤2：通过XmlPullParserFactory实例创建XmlPullParser对象
				xmlFactoty.setNamespaceAware(true);
				XmlPullParser parser = xmlFactoty.newPullParser();
				
				// 步骤3：解析输入的XML文档
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("ClientVersion")) {
								clientVersionUrl = parser.nextText();
							}else if(tag.equals("UserProtocol")) {
								userProtocol = parser.nextText();
							}else if (tag.equals("SubAgentID")) {
								subAgentId = parser.nextText();
							}
							break;
						case XmlPullParser.END_TAG:
						// END_TAG falls through to default, so only start tags are acted on.
						default:
							break;
					}
					eventType = parser.next();
				}
			}catch (IOException e) {
				Tools.printExceptionInfo(e);
			}catch (XmlPullParserException e) {
				Tools.printExceptionInfo(e);
			}catch (Exception e) {
				Tools.printExceptionInfo(e);
			}
		}
	}
}
