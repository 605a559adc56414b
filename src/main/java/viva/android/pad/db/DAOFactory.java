/*
 * Creates a new SQLite-backed DAO, which opens its database, on every getDAO call.
 */
package viva.android.pad.db;

import android.content.Context;

/**
 * 数据工厂
 */
public class DAOFactory {
	/**SQLITE**/
	public static final  byte TYPE_SQL = 0;
	
	
	public static DAO getDAO(Context context){
		return new SQLiteDAO(context);
	}
}
