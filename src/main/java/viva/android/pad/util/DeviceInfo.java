/*
 * Each construction overwrites the static width and height with the current display's pixel size,
 * so the last one made wins.
 */
package viva.android.pad.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备屏幕尺寸，创建时写入静态字段
 */
public class DeviceInfo {

	public static int screenWidth;
	public static int screenHeight;

	public DeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
