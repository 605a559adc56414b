/*
 * Holds app-wide static values: a device info slot, string ids naming screens, buttons, gestures
 * and actions such as sharing or downloading, a shared user-path buffer and a boolean flag. None
 * of the fields is final, so any class can reassign them at runtime.
 */
package viva.android.pad;

import viva.android.pad.util.DeviceInfo;

public class Const {
	
	public static  String dowImage = "";
	public static DeviceInfo device;
	public static String ID_HOMEPAGE = "mag";
	public static String ID_ARTICLE = "article";
	public static String ID_MY = "my";
	public static String ID_MY_FAVARITE = "my_fav";
	public static String ID_MY_DOWNLOAD = "my_down";
	public static String ID_MY_SUBSCRIPTION = "my_sub";
	public static String ID_MAG_DETAIL = "mag_detail";
	public static String ID_MAG_DETAIL_SUB = "sub";
	public static String ID_MAG_DETAIL_READNOW = "readnow";
	public static String ID_MAG_DETAIL_DOWN = "down";
	public static String ID_MAG_DETAIL_CLICKCOVER = "clickcover";
	public static String ID_SEARCH = "search";
	public static String ID_SETUP_UPDATE = "about_update";
	public static String ID_SETUP_WEBSITE = "about_website";
	public static String ID_SETUP_CLEAR = "clear";
	public static String ID_ZINE = "zine";
	public static String ID_ZINE_INDEX = "index";
	public static String ID_ZINE_SHARE = "share";
	public static String ID_ZINE_COMMENT = "comment";
	public static String ID_ZINE_FAV = "fav";
	public static String ID_ZINE_SETTING = "setting";
	public static String ID_ZINE_SCREEN = "screen";
	public static String ID_MAG_READING = "mag_reading";
	
	public static String ID_BRAND = "300";
	public static String ID_GESTURE_LEFT_RIGHT = "l_r";
	public static String ID_GESTURE_RIGHT_LEFT = "r_l";
	
	public static String ID_BUTTON_MY = "400";
	
	public static String ID_AD = "ad";
	
	/**
	 * A single StringBuffer shared by every user of Const; each of its methods is synchronized,
	 * but a sequence of appends and reads is not atomic.
	 */
	public static StringBuffer sbUserPath = new StringBuffer();

	public static boolean isV2 = true;
}
