/*
 * Collects reading records and ad-display records in two static buffers and sends each buffer to
 * the server as one joined string. addReadingRecord and addAdRecord append formatted entries,
 * creating their buffer on first use. submitUserRecord takes both joined strings at call time,
 * posts each in its own AsyncTask, and clears the matching buffer in onPostExecute. The state is
 * static, so it is shared across the whole process rather than held per instance.
 */
package viva.android.pad;

import android.os.AsyncTask;

import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class UserRecord {
	public static final int STYPE_READING = 0;
	public static final int STYPE_AD_SHOW = 1;

	/**
	 * Null until the first add; getRecord returns "" in that case.
	 */
	private static Vector<String> mRecordingVector;

	private static Vector<String> mAdVector;

	public static void addReadingRecord(String vmagid, String articleid, int steptime) {
		StringBuffer sb = new StringBuffer();
		if (mRecordingVector == null) {
			mRecordingVector = new Vector<String>();
		}
		// For vmagid "m1", articleid "a2" and steptime 30, the stored entry is "m1[a2,30];".
		sb.append(vmagid).append("[").append(articleid).append(",").append(steptime).append("];");
		mRecordingVector.add(sb.toString());
	}

	public static void addAdRecord(String adid, String vmagid, String pagenumber, int staytime) {
		StringBuffer sbad = new StringBuffer();
		if (mAdVector == null) {
			mAdVector = new Vector<String>();
		}
		// Each batch starts with the "apad_adshow," prefix, also after resetadRecord emptied it.
		if (mAdVector.isEmpty()) {
			mAdVector.add("apad_adshow,");
		}
		// For adid "ad1", vmagid "m1", page "5" and staytime 12, the entry is "ad1,m1,5,12;",
		// which follows the prefix entry.
		sbad.append(adid).append(",").append(vmagid).append(",").append(pagenumber).append(",").append(staytime).append(";");
		mAdVector.add(sbad.toString());
	}

	/**
	 * Clears the buffer only when reset is true and returns the flag; the only caller passes true.
	 */
	private static boolean resetRecord(boolean reset) {
		if (reset) {
			if (mRecordingVector != null) {
				mRecordingVector.removeAllElements();
			}
			return true;
		}
		return false;
	}

	// 这个方法是获取阅读记录，返回的是拼接好的字符串
	private static String getRecord() {
		// Entries are joined in insertion order with no added separator, since each entry already
		// ends in ";".
		StringBuffer sb = new StringBuffer();
		String recordstring = "";
		if (mRecordingVector == null) {
			return recordstring;
		} else if (!mRecordingVector.isEmpty()) {
			for (int i = 0; i < mRecordingVector.size(); i++) {
				sb.append(mRecordingVector.get(i));
			}
			recordstring = sb.toString();
			return recordstring;
		}
		return recordstring;
	}

	private static String getAdRecord() {
		StringBuffer sb = new StringBuffer();
		String recordstring = "";
		if (mAdVector == null) {
			return recordstring;
		} else if (!mAdVector.isEmpty()) {
			for (int i = 0; i < mAdVector.size(); i++) {
				sb.append(mAdVector.get(i));
			}
			recordstring = sb.toString();
			return recordstring;
		}
		return recordstring;
	}

	private static boolean resetadRecord(boolean reset) {
		if (reset) {
			if (mAdVector != null) {
				mAdVector.removeAllElements();
			}
			return true;
		}
		return false;
	}

	// 提交已记录的阅读记录和广告展示记录
	public static void submitUserRecord(String vmagid) {
		// With no current user, nothing is sent and nothing is cleared, so the records wait for a
		// later call.
		if (UserInfo.getCurrentUser() != null) {
			// Both request bodies are built from the buffers when this method runs, while the
			// buffers are cleared only later, when each reply arrives.
			new AsyncTask<HttpPost, String, XmlPullParser>() {
				@Override
				protected XmlPullParser doInBackground(HttpPost... params) {
					XmlPullParser xml = null;
					try {
						xml = HttpHelper.getXML(params[0]);
					} catch (Exception e) {
						Log.e("ICountSerice", "error:" + e);
					}

					return xml;
				}

				@Override
				protected void onPostExecute(XmlPullParser result) {

					String message = ParserHelper.getReturnString(result, "card");
					boolean isSuccess = ("0".equals(message));
					/** 提交后无论结果如何都重置阅读记录 **/
					resetRecord(true);
					super.onPostExecute(result);
				}

			}.execute(RequestManager.userReadRecordRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), vmagid, System.currentTimeMillis(), getRecord()));

			// Runs independently of the reading-record task, so neither task waits for the other,
			// and each clears only its own buffer.
			new AsyncTask<HttpPost, String, XmlPullParser>() {
				@Override
				protected XmlPullParser doInBackground(HttpPost... params) {
					XmlPullParser xml = null;
					try {
						xml = HttpHelper.getXML(params[0]);
					} catch (Exception e) {
						Log.e("UserRecord", "error:" + e);
					}
					return xml;
				}

				@Override
				protected void onPostExecute(XmlPullParser result) {

					String message = ParserHelper.getReturnString(result, "card");
					boolean isSuccess = ("0".equals(message));
					/** 提交后无论结果如何都重置广告记录 **/
					resetadRecord(true);
					super.onPostExecute(result);
				}

			}.execute(RequestManager.adCountRequest(UserInfo.currentUser.getUserId(), UserInfo.currentUser.getSessionId(), getAdRecord()));
		}
	}

}
