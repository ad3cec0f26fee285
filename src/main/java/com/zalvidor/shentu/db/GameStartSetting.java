/*
 * Singleton that loads res/GameStartSetting.xml into a list of XmlData item maps and sets the text
 * of the GridWidth and PackageName entries in memory. save writes the list back under the
 * GameStartSetting root. The list is empty until parse runs.
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

// res/GameStartSetting.xml: 游戏启动时读取的设置
public class GameStartSetting {
	private static GameStartSetting instance = null;

	private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

	private GameStartSetting() {
	}

	public static GameStartSetting getInstance() {
		if (instance == null) {
			instance = new GameStartSetting();
		}
		return instance;
	}

	private File getFile() {
		return new File(MainApplication.getInstance().getWritablePath() + "/res/GameStartSetting.xml");
	}

	public void parse() {
		items = XmlData.read(getFile());
	}

	public void setGridWidth(int gridWidth) {
		XmlData.setText(items, "GridWidth", String.valueOf(gridWidth));
	}

	public void setPackageName(String packageName) {
		XmlData.setText(items, "PackageName", packageName);
	}

	public boolean save() {
		return XmlData.write(getFile(), "GameStartSetting", items);
	}
}
