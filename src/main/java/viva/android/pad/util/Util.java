/*
 * Static helpers: toasts by text or by resource, two checks on the active network, a hex MD5 of a
 * string that also names image cache files, and a log call passed on to FileUtil.
 */
package viva.android.pad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具方法：提示、网络状态、摘要、缓存文件名、日志
 */
public class Util {

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * duration is a Toast length: 0 short, 1 long.
	 */
	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null, which reads as not connected.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 当前是否使用移动网络
	 */
	public static boolean is3G(Context context) {
		// Requires a non-null context.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// True for an active mobile network even if it is not available now; no network gives
		// false.
		return mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// OR-ing 0x100 forces three hex digits so the leading one can be dropped, keeping
				// two digits per byte. Example: byte 0x0a gives 0x10a, "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are guaranteed by the Java platform, so these unchecked rethrows are
			// not expected to run.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 图片缓存文件名：图片地址的MD5，一个地址一个文件；地址为null时返回null
	 */
	public static String getPicFileName(String url) {
		if (url == null) {
			return null;
		}
		return md5(url);
	}

	/**
	 * 写日志到 log.txt
	 */
	public static void LogL(String data) throws IOException {
		FileUtil.LogL(data, "");
	}
}
