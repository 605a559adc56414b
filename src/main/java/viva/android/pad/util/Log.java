/*
 * Forwards d and e to android.util.Log and records page visits in memory. enter starts a record
 * with the time and page ID, insertAction appends action IDs, and leave appends the leave time and
 * stores the record in list: enter("A") at 1000, then insertAction("x"), then leave at 2000 gives
 * "1000,A,x,2000".
 */
package viva.android.pad.util;

import java.util.ArrayList;

public class Log {

	
	static ArrayList<String> list = new ArrayList<String>();
	private static StringBuffer sb = new StringBuffer();
	
	
	public static final void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
	
	public static final void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
	
	
	public static void insertAction(String id) {
		sb.append(id);
		sb.append(",");
		
		d("leave", "user-path-insertAction=" + id);
	}
	
	public static void enter(String id) {
		// 新的页面路径记录：进入时间,页面ID,
		sb = null;
		sb = new StringBuffer();
		sb.append(System.currentTimeMillis());
		sb.append(",");
		sb.append(id);
		sb.append(",");
		d("leave", "user-path-enter=" + id);
	}

	public static void leave(String id) {
		sb.append(System.currentTimeMillis());
		list.add(sb.toString());
		
		d("leave", "user-path-leave=" + sb.toString());
		
	}
}
