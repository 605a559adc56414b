/*
 * Stores small app settings and cached models in private SharedPreferences files, where each kind
 * of data gets its own file whose name matches its key. Plain values such as font size, download
 * count, per-magazine bookmarks and the ad string are written and read directly. The hot-article
 * list and the home page are Java-serialized, Base64-encoded and saved as one string, then decoded
 * and deserialized on read. Every save uses a synchronous commit, so a read that follows the save
 * sees the new value.
 */
package viva.android.pad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import viva.android.pad.util.Base64;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;

public class Share {

	public static void saveTextSize(Context mContext, int size) {
		System.out.println("存储  字体大小" + size);
		SharedPreferences sp = mContext.getSharedPreferences("fontSize", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("fontSize", size);
		editor.commit();
	}
	
	/**
	 * Reads the value twice, once for the log and once to return it. It yields 12 when no size has
	 * ever been saved.
	 */
	public static int getFontSize(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("fontSize", Context.MODE_PRIVATE);
		System.out.println("获取  字体大小" + sp.getInt("fontSize", 12));
		return sp.getInt("fontSize", 12);
	}
	
	//保存杂志书签
	public static void saveMagIndicator(Context mContext, String magid,int page){
		// Each magazine id is its own key in the "magIndicator" file, so saving a page replaces
		// the bookmark for that magazine only. A failure in the logging call is caught, so the
		// commit below still runs.
		SharedPreferences sp = mContext.getSharedPreferences("magIndicator", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(magid, page);
		try {
			Util.LogL("哥们，我要存储书签咯"+"   magId" + magid + "  page = " + page + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}
	
	/**
	 * Returns page 0 when no bookmark has been stored for this magazine id.
	 */
	public static int getMagIndicator(Context mContext,String magid) {
		SharedPreferences sp = mContext.getSharedPreferences("magIndicator", Context.MODE_PRIVATE);
		try {
			Util.LogL("哥们，我要读取书签咯"+"   magId" + magid + " 当前页数是：" + sp.getInt(magid, 0) + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sp.getInt(magid, 0);
	}
	
	public static void saveDownCount(Context mContext, int size) {
		Log.i("UI", "saveUnRead" + size);
		SharedPreferences sp = mContext.getSharedPreferences("downcount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("downcount", size);
		editor.commit();
	}
	
	public static int getDownCount(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("downcount", Context.MODE_PRIVATE);
		// Falls back to 50 when no count has been saved.
		return sp.getInt("downcount", 50);
	}
	
	//保存首页广告位，以|分隔
	public static void saveAd(Context mContext, String adS) {
		// The string is stored as given; splitting on "|" happens only in getAd.
		SharedPreferences sp = mContext.getSharedPreferences("adS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("adS", adS);
		editor.commit();
	}
	
	public static String[] getAd(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("adS", Context.MODE_PRIVATE);
		// The pipe is escaped because split takes a regex, and a bare "|" would match the empty
		// string. For example, "a|b|" yields ["a","b"], since trailing empty parts are dropped. An
		// unset value yields [""], an array of length one.
		return sp.getString("adS", "").split("\\|");
	}
	
	/**
	 * Reverses saveHotArticle: it Base64-decodes the stored string and deserializes it as an
	 * ArrayList. Any exception from a missing value, corrupt data or a class mismatch is caught,
	 * and null is returned.
	 */
	public static ArrayList<HotArticleItem> getHotArticle(Context context) {
		ArrayList<HotArticleItem> pers = null;
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("hotArticle", Context.MODE_PRIVATE);
			String personBase64 = mSharedPreferences.getString("hotArticle", "");
			byte[] base64Bytes = Base64.decode(personBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			pers = (ArrayList<HotArticleItem>) ois.readObject();
			Log.d("UI", "pers" + pers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pers;
	}
	
	/**
	 * The list and its items must be Serializable. Otherwise writeObject throws
	 * NotSerializableException, an IOException, which is caught here and nothing is saved. The
	 * encoded bytes are turned into a String with the platform default charset.
	 */
	public static void saveHotArticle(Context context, ArrayList<HotArticleItem> hotArray) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("hotArticle", Context.MODE_PRIVATE);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(hotArray);
			String personBase64 = new String(Base64.encode(baos.toByteArray(), 0, baos.toByteArray().length));
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("hotArticle", personBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same decode-and-deserialize path as getHotArticle, but on the "homePage" file. It
	 * returns null on any failure or when nothing was saved.
	 */
	public static HomePage getHomePage(Context context) {
		HomePage pers = null;
		try {
			SharedPreferences mSharedPreferences = context.getSharedPreferences("homePage", Context.MODE_PRIVATE);
			String personBase64 = mSharedPreferences.getString("homePage", "");
			byte[] base64Bytes = Base64.decode(personBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			pers = (HomePage) ois.readObject();
			Log.d("UI", "home" + pers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pers;
	}
	
	/**
	 * Uses the same serialize-and-encode path as saveHotArticle; an object that is not
	 * serializable leaves the stored value unchanged.
	 */
	public static void saveHomePage(Context context, HomePage homePage) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("homePage", Context.MODE_PRIVATE);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(homePage);
			String personBase64 = new String(Base64.encode(baos.toByteArray(), 0, baos.toByteArray().length));
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("homePage", personBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
