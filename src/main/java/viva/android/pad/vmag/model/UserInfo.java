/*
 * Holds a user's session data (user id, session id, imei, version, type, url) with shared-info and
 * config lists, and keeps a process-wide current user and online flag in static fields. Callers
 * build an instance through the full constructor or the setters and publish it with
 * setCurrentUser; getCurrentUser returns null until a user is set.
 */
package viva.android.pad.vmag.model;

import java.util.ArrayList;

public class UserInfo {
	private String userId;
	private String sessionId;
	private String imei;
	private String version;
	private String type;
	private String url;
	private ArrayList<SharedInfo> list;
	/**
	 * currentUser and isOnline are public statics, so any code can change them without the setter;
	 * isOnline starts false.
	 */
	public static UserInfo currentUser = null;
	public static boolean isOnline;
	/**
	 * These are the "1" and "0" strings kept alongside the type field; nothing here checks type
	 * against them.
	 */
	public final static String TYPE_MUST = "1";
	public final static String TYPE_NEED = "0";
	public ArrayList<UserConfigItem> userConfigItem; 
	
	public ArrayList<UserConfigItem> getUserConfigItem() {
		return userConfigItem;
	}

	public void setUserConfigItem(ArrayList<UserConfigItem> userConfigItem) {
		this.userConfigItem = userConfigItem;
	}

	/**
	 * Parameters come in the order userId, imei, sessionId, version, type, url; all are Strings,
	 * so a swap is not caught at compile time.
	 */
	public UserInfo(String userId, String imei, String sessionId,
			String version, String type, String url) {
		super();
		this.userId = userId;
		this.imei = imei;
		this.sessionId = sessionId;
		this.version = version;
		this.type = type;
		this.url = url;
	}

	public UserInfo() {
	}

	public static String getIMEI() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	public String getUserId() {
		return userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(UserInfo currentUser) {
		UserInfo.currentUser = currentUser;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImei() {
		return imei;
	}

	public ArrayList<SharedInfo> getList() {
		return list;
	}

	public void setList(ArrayList<SharedInfo> list) {
		this.list = list;
	}

}
