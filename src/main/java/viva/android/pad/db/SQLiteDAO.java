/*
 * Stores the app's download items, login user, settings and share account in one SQLite database,
 * opened through an inner SQLiteOpenHelper that creates and upgrades the four tables. Apart from
 * updateUser, the methods reopen the shared db field when it is null or closed, run one query or
 * change, and close it again, so each call starts from a closed connection left by the previous
 * one. Download rows are keyed by vmagid and grouped by a byte type column, while User, Setting
 * and Account are each read back as a single current record.
 */
package viva.android.pad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.SettingItem;
import viva.android.pad.vmag.model.ShareAccount;
import viva.android.pad.vmag.model.UserInfo;

public class SQLiteDAO implements DAO {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older
	 * database, which drops and rebuilds Download and Setting.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String TAG = SQLiteDAO.class.getName();
	private static final String DB_NAME = "VMAGDB";
	private static final String TABLE_DOWNLOAD = "Download";
	/**
	 * Assigned only in the constructor; the methods reopen db through it after an earlier call has
	 * closed the connection.
	 */
	SQLiteOpenHelper sqlHelper;	
	/**
	 * Shared by all the methods and closed at the end of their calls, which is why each one checks
	 * isOpen before use.
	 */
	private SQLiteDatabase db;
	/**
	 * Owns the schema: onCreate builds all four tables on first open, and onUpgrade rebuilds only
	 * part of it.
	 */
	class MyDbOpenHelper extends SQLiteOpenHelper {

		MyDbOpenHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Has no IF NOT EXISTS, so it succeeds only while Download is absent; onUpgrade drops the
		 * table before calling onCreate, which keeps this statement from failing.
		 */
		private static final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE "
				+ TABLE_DOWNLOAD + " ('vmagid' TEXT, 'title' TEXT, 'img' TEXT,'status' SHORT,type 'SHORT',pagefinish 'INTEGER',totalpage 'INTEGER',time 'LONG')";
		
		/**
		 * User and Account use IF NOT EXISTS and are never dropped, so their rows survive an
		 * upgrade even though onCreate runs again.
		 */
		private static final String SQL_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS User ('id' TEXT, 'imei' TEXT,'sessionid' TEXT)";
		private static final String SQL_CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS Account ('spname' TEXT, 'username' TEXT,'userpwd' TEXT,'sptype' INTEGER,'status' INTEGER)";
		/**
		 * Setting is dropped on upgrade, so stored settings come back as an empty table after a
		 * version change.
		 */
		private static final String SQL_CREATE_TABLE_SETTING = "CREATE TABLE IF NOT EXISTS Setting ('storgelimit' INTEGER, 'pushmessage' INTEGER, 'autoupdate' INTEGER, 'textsize' INTEGER, 'network' INTEGER)";
		
		private static final String SQL_DROP_TABLE_DOWNLOAD = "DROP TABLE IF EXISTS "
				+ TABLE_DOWNLOAD;
		
		private static final String SQL_DROP_TABLE_ACCOUNT = "DROP TABLE IF EXISTS Account";
		private static final String SQL_DROP_TABLE_SETTING = "DROP TABLE IF EXISTS Setting";

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
			db.execSQL(SQL_CREATE_TABLE_SETTING);			
			db.execSQL(SQL_CREATE_TABLE_USER);
			db.execSQL(SQL_CREATE_TABLE_ACCOUNT);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DROP_TABLE_DOWNLOAD);
			db.execSQL(SQL_DROP_TABLE_SETTING);
			Log.d("onUpgrade", "onUpgrade");
			onCreate(db);
		}
	}

	/**
	 * sqlHelper is always null at this point because nothing assigns it earlier, so each SQLiteDAO
	 * builds its own helper and opens a writable connection at once.
	 */
	SQLiteDAO(Context context) {
		if (sqlHelper == null) {
			sqlHelper = new MyDbOpenHelper(context);
		}
		db = sqlHelper.getWritableDatabase();
	}

	

	@Override
	public void createDownloadItem(DownloadItem di) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getWritableDatabase();
		}
		
		try {
			ContentValues values = new ContentValues();
			// Null vmagid and title are stored as empty strings, so such an item is found later by
			// looking up "" rather than null.
			values.put("vmagid", di.getVmagid()==null?"":di.getVmagid());
			values.put("title", di.getTitle()==null?"":di.getTitle());
			values.put("status", di.getStatus());
			values.put("type", di.getType());
			values.put("pagefinish", di.getPageFinished());
			values.put("totalpage", di.getTotalPages());
			values.put("time", di.getTime());
			values.put("img", di.getLjwImageUrl());
			// No existing row is checked, so calling this twice for one vmagid leaves two rows,
			// and getDownloadItemByVmagid then returns the one with the later time.
			db.insert(TABLE_DOWNLOAD, null, values);
			values.clear();
			Log.d(TAG, "添加DownloadItem[" + di.toString() + "]成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e.getMessage());
		} finally {
			db.close();
		}
		
	}

	/**
	 * Returns the rows whose type equals the given byte, oldest time first; the list is empty, not
	 * null, when none match or the query throws.
	 */
	@Override
	synchronized public ArrayList<DownloadItem> getAllDownloadItem(byte type) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor c = null;
		try {
			c = db.query(TABLE_DOWNLOAD, new String[] { "vmagid", "title",
					"img", "status", "type", "pagefinish", "totalpage","time" },
					"type=?", new String[] { String.valueOf(type) }, null,
					null, "time");
			while (c.moveToNext()) {
				DownloadItem di = new DownloadItem();
				di.setVmagid(c.getString(c.getColumnIndex("vmagid")));
				di.setTitle(c.getString(c.getColumnIndex("title")));
				// status and type are read as short and narrowed to byte, so a stored 200 would
				// come back as -56.
				di.setStatus((byte) c.getShort(c.getColumnIndex("status")));
				di.setType((byte)c.getShort(c.getColumnIndex("type")));
				di.setPageFinished(c.getInt(c.getColumnIndex("pagefinish")));
				di.setTotalPages(c.getInt(c.getColumnIndex("totalpage")));
				di.setTime(c.getLong(c.getColumnIndex("time")));
				di.setImageUrl(c.getString(c.getColumnIndex("img")));
				list.add(di);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			// c stays null if query threw, hence the check before closing it.
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return list;
	}

	/**
	 * Overwrites every column of all rows sharing the item's vmagid; the result is false only when
	 * an exception is thrown, so true also covers an update count of 0.
	 */
	@Override
	synchronized public boolean updateDownloadItem(DownloadItem di) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		int count = 0;
		boolean flag = true;
		try {
			ContentValues values = new ContentValues();
			values.put("vmagid", di.getVmagid());
			values.put("title", di.getTitle());
			values.put("status", di.getStatus());
			values.put("type", di.getType());
			values.put("pagefinish", di.getPageFinished());
			values.put("totalpage", di.getTotalPages());
			values.put("time", di.getTime());
			values.put("img", di.getLjwImageUrl());
			count = db.update(TABLE_DOWNLOAD, values, "vmagid=?",
					new String[] { di.getVmagid() });
			Log.d(TAG, "更新[" + di.getVmagid() + "][" + count + "]个");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			flag = false;
			e.printStackTrace();
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * Removes all rows with this vmagid and returns true whatever the count, including 0.
	 */
	@Override
	synchronized public boolean deleteDownloadItem(DownloadItem di) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		int count = db.delete(TABLE_DOWNLOAD, "vmagid=?",
				new String[] { di.getVmagid() });
		Log.d(TAG, "删除[" + di.getVmagid() + "]" + count + "个");
		db.close();
		return true;
	}

	/**
	 * Deletes by the type column: the byte is sent as its decimal text, so isoffline 1 matches
	 * rows stored with type 1, the same filter getAllDownloadItem lists by.
	 */
	@Override
	public boolean deleteAllDownloadItem(byte isoffline) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		int count = db.delete(TABLE_DOWNLOAD, "type=?",
				new String[] { String.valueOf(isoffline) });
		Log.d(TAG, "删除在线阅读downloaditem[" + count + "]个");
		db.close();
		return true;
	}

	@Override
	public void saveUser(UserInfo user) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getWritableDatabase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("imei", user.getImei());
			values.put("id", user.getUserId());
			values.put("sessionid", user.getSessionId());
			// Saving again replaces the stored user, so getUser reads the latest one.
			db.delete("User", null, null);
			db.insert("User", null, values);
			values.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the first User row, or null when the table is empty or the query throws; saveUser
	 * keeps that table to one row.
	 */
	@Override
	public UserInfo getUser() {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		Cursor c = null;
		try {
			c = db.query("User", new String[] {"imei", "id", "sessionid" }, null,
					null,null, null, null);
			if(c==null){
				return null;
			}
			if( c.moveToNext()){
				UserInfo user = new UserInfo();
				user.setImei(c.getString(c.getColumnIndex("imei")));
				user.setSessionId(c.getString(c.getColumnIndex("sessionid")));
				user.setUserId(c.getString(c.getColumnIndex("id")));
				return user;
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
	}

	/**
	 * Touches no table and returns false; saveUser is the method that replaces the stored user.
	 */
	@Override
	public boolean updateUser(UserInfo user) {
		return false;
	}
	/**
	 * Builds one SettingItem from all rows, each row overwriting the previous values, so the last
	 * row wins; with no rows it returns a SettingItem left at its defaults, and only an exception
	 * yields null.
	 */
	@Override
	public SettingItem getSetting() {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		Cursor c = null;

		SettingItem setting = null;
		try {
			c = db.query("Setting", null, null, null, null, null, null);
			if (c == null) {
				return null;
			}
			setting = new SettingItem();
			while (c.moveToNext()) {
				// Each int column is narrowed to byte, so values above 127 wrap, e.g. a stored 300
				// reads back as 44.
				setting.setAutoUpdate((byte) c.getInt(c.getColumnIndex("autoupdate")));
				setting.setNetWork((byte) c.getInt(c.getColumnIndex("network")));
				setting.setPushMessage((byte) c.getInt(c.getColumnIndex("pushmessage")));
				setting.setStorgeLimit((byte) c.getInt(c.getColumnIndex("storgelimit")));
				setting.setTextSize((byte) c.getInt(c.getColumnIndex("textsize")));
			}
		} catch (Exception e) {
			Log.e("SQLiteDao", "getSetting:" + e);
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return setting;
	}
	/**
	 * Inserts a new row and then sets every row, older ones included, to the same values, so
	 * getSetting reads these values whichever row comes last.
	 */
	@Override
	public void setSetting(SettingItem settingItem) {
		if (db == null || !db.isOpen()) {
			db = sqlHelper.getWritableDatabase();
		}
		try {
			ContentValues values = new ContentValues();
			values.put("autoupdate", settingItem.getAutoUpdate());
			values.put("network", settingItem.getNetWork());
			values.put("pushmessage", settingItem.getPushMessage());
			values.put("storgelimit", settingItem.getStorgeLimit());
			values.put("textsize", settingItem.getTextSize());
			db.insert("Setting", null, values);
			db.update("Setting", values, null, null);
			values.clear();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the first Account row, or null when there is none or the query throws.
	 */
	@Override
	public ShareAccount getShareAccount() {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		Cursor c = null;
		try {
			// Values are fetched by column name through getColumnIndex, so the order of this array
			// does not matter.
			String[] cloums = { "spname", "sptype", "status", "username",
					"userpwd" };
			c = db.query("Account", cloums, null, null, null, null, null);
			if (c == null) {
				return null;
			}
			if (c.moveToNext()) {
				ShareAccount sa = new ShareAccount();
				sa.setSpname(c.getString(c.getColumnIndex("spname")));
				sa.setSptype(c.getInt(c.getColumnIndex("sptype")));
				sa.setStatus(c.getInt(c.getColumnIndex("status")));
				sa.setUsername(c.getString(c.getColumnIndex("username")));
				sa.setUserpwd(c.getString(c.getColumnIndex("userpwd")));
				return sa;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null) {
				c.close();
				db.close();
			}
		}
	}
	/**
	 * Same insert-then-update pattern as setSetting: every Account row ends up with these values,
	 * which getShareAccount then reads from the first row. A null spname is saved as an empty
	 * string, and the result is false only on an exception.
	 */
	@Override
	public boolean saveShareAccount(ShareAccount sa) {
		if (db == null || !db.isOpen()) {
			db = sqlHelper.getWritableDatabase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("status", sa.getStatus());
			values.put("sptype", sa.getSptype());
			values.put("username", sa.getUsername());
			values.put("userpwd", sa.getUserpwd());
			values.put("spname", sa.getSpname()==null?"":sa.getSpname());
			db.insert("Account", null, values);
			db.update("Account", values, null, null);
			values.clear();
			Log.d(TAG, "添加Account成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			return false;
		} finally {
			db.close();
		}
		return true;
	}
	/**
	 * Changes every Account row and adds none, so on an empty table nothing is stored, yet the
	 * call still returns true.
	 */
	@Override
	public boolean updateShareAccount(ShareAccount sa) {
		if (db == null || !db.isOpen()) {
			db = sqlHelper.getWritableDatabase();
		}

		try {
			ContentValues values = new ContentValues();
			values.put("status", sa.getStatus());
			values.put("sptype", sa.getSptype());
			values.put("username", sa.getUsername());
			values.put("userpwd", sa.getUserpwd());
			values.put("spname", sa.getSpname()==null?"":sa.getSpname());
			db.update("Account", values, null, null);
			values.clear();
			Log.d(TAG,"更新Account成功");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			db.close();
		}
		return true;
	}



	/**
	 * Returns null when no row matches; with several rows for one vmagid the loop keeps the last
	 * in ascending time order, so the row with the newest time wins.
	 */
	@Override
	synchronized public DownloadItem getDownloadItemByVmagid(String vmagid) {
		if(db==null||!db.isOpen()){
			db = sqlHelper.getReadableDatabase();
		}
		Cursor c = null;
		DownloadItem di = null;
		try {
			// String.valueOf turns a null vmagid into the text "null", so it matches only rows
			// stored with that literal value, not the empty string createDownloadItem stores for
			// null.
			c = db.query(TABLE_DOWNLOAD, new String[] { "vmagid", "title",
					"img", "status", "type", "pagefinish", "totalpage","time" },
					"vmagid=?", new String[] { String.valueOf(vmagid) }, null,
					null, "time");
			while (c.moveToNext()) {
				di = new DownloadItem();
				di.setVmagid(c.getString(c.getColumnIndex("vmagid")));
				di.setTitle(c.getString(c.getColumnIndex("title")));
				di.setStatus((byte) c.getShort(c.getColumnIndex("status")));
				di.setType((byte)c.getShort(c.getColumnIndex("type")));
				di.setPageFinished(c.getInt(c.getColumnIndex("pagefinish")));
				di.setTotalPages(c.getInt(c.getColumnIndex("totalpage")));
				di.setTime(c.getLong(c.getColumnIndex("time")));
				di.setImageUrl(c.getString(c
						.getColumnIndex("img")));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return di;
	}

}
