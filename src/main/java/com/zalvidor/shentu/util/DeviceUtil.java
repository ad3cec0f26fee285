/*
 * Records the screen's pixel size when init runs and reports its ratio to the 1920x1080 design
 * size; before init both ratios are 0.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {
	// 设计分辨率
	private static final float DESIGN_WIDTH = 1920.0f;
	private static final float DESIGN_HEIGHT = 1080.0f;

	public static int sPixelWidth = 0;
	public static int sPixelHeight = 0;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sPixelWidth = dm.widthPixels;
		sPixelHeight = dm.heightPixels;
	}

	public static float getScaleWidth() {
		// A screen 1280 pixels wide gives 1280 / 1920 = 0.667.
		return sPixelWidth / DESIGN_WIDTH;
	}

	public static float getScaleHeight() {
		return sPixelHeight / DESIGN_HEIGHT;
	}
}
