/*
 * Shows the user's saved bookmarks in a grid and keeps a list of downloaded magazines, resuming
 * any unfinished downloads. On create, FavorTask loads download records from the local DAO, and
 * BookmarkTask (only when online) fetches bookmarks from the server. Both feed getFavorSuccess and
 * getBookmarkSuccess, which store the lists in fields. The bookmark list is static, so
 * addOrDeleteBookMark and the other static helpers can read and change it without an activity
 * instance. Tapping a bookmark runs ReadTask, which parses the cached magazine XML and opens
 * ZineActivity at the bookmarked page. Page-progress broadcasts from the download service update
 * the matching download record.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.BookmarkAdapter;
import viva.android.pad.adapter.DownloadItemAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.BookMarkAdapter;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class VMYFavoriteActivity extends VMagApp {

	public static final String TAG = VMYFavoriteActivity.class.getName();
	/**
	 * Function codes sent with the bookmark request; showBookMarkMessage picks its toast text from
	 * them, and a code other than "0" or "1" shows nothing.
	 */
	public static final String SADDBOOKMARK = "0"; // 添加书签
	public static final String SDELETEBOOKMARK = "1"; // 删除书签
	/**
	 * Selects which grid edit() toggles: 0 for downloads, 1 for bookmarks. While it is 1,
	 * downloadCallback ignores progress broadcasts.
	 */
	byte mStatus;

	GridView gridView;

	// 书签列表静态可直接饮用
	private static List<Bookmark> mBookmarkList;

	// 网格显示的书签
	List<Bookmark> list = new ArrayList<Bookmark>();
	/**
	 * Null until FavorTask finishes, so deleteDownload and getDownloadListItem depend on that load
	 * having completed.
	 */
	List<DownloadItem> mDownloadList;
	DownloadReceiver mReceiver;
	BookMarkAdapter adapter;

	private ProgressDialog mLoadingDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_shouchang);
		gridView = (GridView) findViewById(R.id.my_shouchang_graidView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new BookMarkAdapter(this, this, list);
		gridView.setAdapter(adapter);

		// 获取我的杂志收藏，无论是否登录都需要读取的
		new FavorTask().execute(0);
		if (UserInfo.isOnline) {
			getBookmark();
		}

		mReceiver = new DownloadReceiver();
		// Registered here and unregistered in onDestroy, so every created instance removes its own
		// receiver.
		registerReceiver(mReceiver, new IntentFilter(
				mLoadingPageDownloadReceiverFilter));

	}

	private static final String mLoadingPageDownloadReceiverFilter = "viva.android.pad.http.download.page";

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the broadcast to carry "vmagid" and "pagefinished" extras; an intent without
			// extras would throw here.
			String vmagid = intent.getExtras().getString("vmagid");
			int page = intent.getExtras().getInt("pagefinished");
			downloadCallback(vmagid, page);

		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Dismisses any loading dialog still showing when the activity leaves the screen.
		closeLoadingDialog();
		super.onStop();
	}

	private void showFavor() {

	}

	private void showBookmark() {

	}

	protected void getBookmark() {
		// 获取收藏的书签,只有登录了
		if (UserInfo.getCurrentUser() != null) {
			new BookmarkTask().execute(RequestManager.queryBookMarkRequest(
					UserInfo.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), ""));
		}
	}

	// 因为用户点击收藏即会弹出这个函数
	public static void addOrDeleteBookMark(String vmagid, String articleid,
			String function, Context context) {
		// With no current user, the call does nothing and shows no message.
		if (UserInfo.getCurrentUser() != null) {
			boolean isContain=false;
			if (getBookMarkList() != null) {
				int len = getBookMarkList().size();
				// Matches on both article id and magazine id, so the same article id in another
				// magazine counts as a different bookmark.
				for (int i = 0; i < len; i++) {
					if (getBookMarkList().get(i).getArticleid()
							.equals(articleid)
							&& getBookMarkList().get(i).getVmagid()
									.equals(vmagid)) {
						isContain=true;
					}
				}
			}
			// An existing bookmark blocks only a repeat add. A delete is always sent, and an add
			// is sent when the list is null or has no match.
			if (isContain&&!SDELETEBOOKMARK.equals(function)) {
				String s = context.getResources().getString(
						R.string.bookmark_exist);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			} else {

				// Add and delete both use addBookMarkRequest; the function code alone tells the
				// server which one to do.
				new AddOrDeleteBookMardTask(function, context, vmagid,
						articleid).execute(RequestManager.addBookMarkRequest(
						UserInfo.getCurrentUser().getUserId(), UserInfo
								.getCurrentUser().getSessionId(), vmagid,
						articleid, String.valueOf(function)));
			}
		}

	}

	/**
	 * Each task keeps its own values, so a second task started before the first finishes does not
	 * change what the first reports.
	 */
	private static class AddOrDeleteBookMardTask extends
			AsyncTask<HttpPost, String, XmlPullParser> {

		private String articleid;
		private String vmagid;
		private String function;
		private Context context;

		public AddOrDeleteBookMardTask(String function, Context context,
				String vmagid, String articleid) {
			this.function = function;
			this.context = context;
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		@Override
		protected XmlPullParser doInBackground(HttpPost... param) {
			XmlPullParser result = null;
			try {
				result = HttpHelper.getXML(param[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A "card" value of "0" counts as success. Any other value, or a null value from a
			// failed request or parse, shows the failure toast.
			String value = ParserHelper.getReturnString(result, "card");
			Bookmark bookmark = null;
			if (value == null) {

				showBookMarkMessage(context, function, false, bookmark);
			} else {
				bookmark = new Bookmark();
				bookmark.setArticleid(articleid);
				bookmark.setVmagid(vmagid);
				if ("0".equals(value)) {
					showBookMarkMessage(context, function, true, bookmark);
				} else {

					showBookMarkMessage(context, function, false, bookmark);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	/**
	 * After a successful add, the new bookmark is appended to the static list. A successful delete
	 * changes nothing here, because deleteBookmark has already removed the entry.
	 */
	private static void showBookMarkMessage(Context context, String function,
			boolean success, Bookmark bookmark) {
		if (SADDBOOKMARK.equals(function)) {
			if (success) {
				String s = context.getResources().getString(
						R.string.add_bookmark_succesfull);
				Util.showToast(context, s, Toast.LENGTH_LONG);
				addBookMarkElement(bookmark);
			} else {
				String s = context.getResources().getString(
						R.string.add_bookmark_fail);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			}
		} else if (SDELETEBOOKMARK.equals(function)) {
			if (success) {
				String s = context.getResources().getString(
						R.string.delete_bookmark_successfull);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			} else {
				String s = context.getResources().getString(
						R.string.delete_bookmark_fail);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			}
		}
	}

	private class BookmarkTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... param) {
			XmlPullParser result = null;
			try {
				result = HttpHelper.getXML(param[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A null list, such as when the request failed, leaves the current bookmarks
			// untouched. The dialog is still closed first in every case.
			List<Bookmark> bookmarkList = ParserHelper.getBookMarkList(result);
			closeLoadingDialog();
			if (bookmarkList != null) {

				try {
					getBookmarkSuccess(bookmarkList);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			super.onPreExecute();
		}
	}

	/**
	 * Removes the bookmark and refreshes the grid before the server replies, then sends the delete
	 * request. A failed delete still leaves it gone from the grid until the next refresh.
	 */
	public void deleteBookmark(Bookmark bm) {
		try {
			mBookmarkList.remove(bm);
			getBookmarkSuccess(mBookmarkList);
			addOrDeleteBookMark(bm.getVmagid(),bm.getArticleid(),SDELETEBOOKMARK,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the static list with the given one and copies it into the grid's list. It also
	 * installs a fresh click listener each time it is called.
	 */
	private void getBookmarkSuccess(List<Bookmark> bookmarkList) {
		mBookmarkList = bookmarkList;
		if (mBookmarkList != null) {
            Log.i("UI", "书签==收藏，有多少个"+mBookmarkList.size());
			// The adapter holds this same list instance, so it is cleared and refilled in place
			// rather than reassigned.
			list.clear();
			list.addAll(bookmarkList);
			adapter.notifyDataSetChanged();
			// 点击事件
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Treats the row id as the index into mBookmarkList. For example, id 2 opens
					// the third bookmark's magazine at that bookmark's article.
					int pos = (int) id;
					try {
						DAO dao = DAOFactory.getDAO(VMYFavoriteActivity.this);
						DownloadItem di = dao
								.getDownloadItemByVmagid(mBookmarkList
										.get(pos).getVmagid());
						viva.android.pad.util.Log.d("", "buttonBack6=,," + ZineActivity.fromad);
						// 本地有杂志
						if (di != null) {
							readZine(mBookmarkList.get(pos).getVmagid(),
									mBookmarkList.get(pos).getArticleid());
						} else {
							readZine(mBookmarkList.get(pos).getVmagid(),
									mBookmarkList.get(pos).getArticleid());
						}

					} catch (Exception e) {
						viva.android.pad.util.Log.d("", "buttonBack6=,," + ZineActivity.fromad);
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class FavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<DownloadItem> doInBackground(Integer... params) {
			// Reads only download-type records, off the main thread; the result goes to
			// getFavorSuccess and continueDownload on the main thread.
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			return dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		}

		protected void onProgressUpdate(String... values) {
		}

		protected void onPostExecute(List<DownloadItem> result) {
			if (result != null) {
				getFavorSuccess(result);
				try {
					continueDownload(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends action code 2 for each unfinished item, which stops its download task.
	 */
	private class StopFavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected List<DownloadItem> doInBackground(Integer... params) {
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			return dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		}

		protected void onProgressUpdate(String... values) {
		}

		protected void onPostExecute(List<DownloadItem> result) {
			if (result != null) {
				getFavorSuccess(result);
				try {
					stopDownload(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Order matters: the database record, the in-memory entry, the cached files and the service's
	 * copy are all removed before the list is stored again. A null mDownloadList would throw at
	 * the remove.
	 */
	public void deleteDownload(DownloadItem di) {
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);

		FileUtil.deleteMagazine(di.getVmagid());// 删除本地缓存的杂志
		ZineDownloadService.invoke(this, di.getVmagid(), ZineDownloadService.MSG_DELETEZINE, "");
		getFavorSuccess(mDownloadList);
	}

	private void getFavorSuccess(List<DownloadItem> result) {// 获取用户收藏列表成功

		// A null result keeps the previous download list instead of clearing it.
		if (result != null) {
			mDownloadList = result;
			viva.android.pad.util.Log.d(TAG, "获取收藏列表" + result.size());

		}
	}

	private void readZine(String vmagid, String articleId) {
		viva.android.pad.util.Log.d("", "buttonBack7=,," + ZineActivity.fromad);
		new ReadTask().execute(vmagid, articleId);
	}

	/**
	 * 读取板式文件，然后显示杂志到界面上
	 * 
	 */
	private class ReadTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... values) {
			String vmagid = values[0];
			String articleId = values[1];
			boolean bRet = false;
			// Only the cached XML file is used; when it is absent the task returns false and no
			// magazine opens.
			File magFile = FileUtil.getMagXMLFile(vmagid, false); // 强制走本地缓存
			if (magFile != null) {
				long t1 = System.currentTimeMillis();
				Zine zine = ZineParser.parseZine(magFile);
				long t2 = System.currentTimeMillis();
				viva.android.pad.util.Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象" + (t2 - t1));
				// With no article id the magazine opens at page 0; otherwise the page index comes
				// from the parsed Zine's lookup of that id.
				int index = (articleId == null) ? 0 : zine
						.getZinePageByID(articleId);
				viva.android.pad.util.Log.d("", "buttonBack4=,," + ZineActivity.fromad);
				ZineActivity.invoke(VMYFavoriteActivity.this, zine.getId(),
						index, false);
				bRet = true;
			}
			return bRet;
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeLoadingDialog();
			super.onPostExecute(result);
		}

	}

	private void continueDownload(List<DownloadItem> result) {
		// Needs the user to be online and a network to be available. For each record whose status
		// is not STATUS_FINISH, it asks the download service to continue.
		if (UserInfo.isOnline && detect(this) && result != null) {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
					ZineDownloadService
							.invoke(this, result.get(i).getVmagid(),
									ZineDownloadService.MSG_DOWNLOAD, "");
				}
			}
		}
	}

	private void stopDownload(List<DownloadItem> result) {
		// Mirrors continueDownload under the same conditions, but sends MSG_DELETEZINE for each
		// unfinished record.
		if (UserInfo.isOnline && detect(this) && result != null) {
			for (int i = 0; i < result.size(); i++) {
				if (result.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
					ZineDownloadService.invoke(this, result.get(i).getVmagid(),
							ZineDownloadService.MSG_DELETEZINE, "");
				}
			}
		}
	}

	protected void edit() {
		// Each case returns early when its list is null or empty. Otherwise it flips the editable
		// flag on the adapter of the animator's current grid.
		switch (mStatus) {
		case 0:
			if (mDownloadList == null || mDownloadList.isEmpty()) {
				return;
			}
			ViewAnimator animator = (ViewAnimator) findViewById(R.id.localzine_content_download);
			GridView gridView = (GridView) animator.getCurrentView();
			DownloadItemAdapter adapter = (DownloadItemAdapter) gridView
					.getAdapter();
			adapter.setEditable(!adapter.isEditable());
			adapter.notifyDataSetInvalidated();
			break;
		case 1:
			if (mBookmarkList == null || mBookmarkList.isEmpty()) {
				return;
			}
			animator = (ViewAnimator) findViewById(R.id.localzine_content_bookmark);
			gridView = (GridView) animator.getCurrentView();
			BookmarkAdapter ba = (BookmarkAdapter) gridView.getAdapter();
			ba.setEditable(!ba.isEditable());
			ba.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, VMYFavoriteActivity.class);
		context.startActivity(intent);

		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	void downloadCallback(String vmagid, int page) {
		viva.android.pad.util.Log.d(TAG, "接收到下载信息" + vmagid + "==" + page);

		if (mStatus == 1)
			return;

		// Updates the finished page count of the matching record in mDownloadList, then redraws
		// the bookmark grid. Broadcasts for magazines not in the list are ignored.
		DownloadItem di = getDownloadListItem(vmagid);
		if (di != null) {
			di.setPageFinished(page);
			adapter = (BookMarkAdapter) gridView.getAdapter();
			adapter.notifyDataSetChanged();
		}

	}

	public DownloadItem getDownloadListItem(String vmagid) {
		if (vmagid == null || mDownloadList == null) {
			return null;
		}
		viva.android.pad.util.Log.d(TAG, "getDownloadListItem" + mDownloadList.size());
		// Returns the first record whose magazine id matches, or null when there is no match.
		for (DownloadItem di : mDownloadList) {
			if (vmagid.equals(di.getVmagid())) {
				return di;
			}
		}
		return null;
	}

	public static List<Bookmark> getBookMarkList() {
		return mBookmarkList;
	}

	public static void setBookMarkList(List<Bookmark> bookMarkList) {
		VMYFavoriteActivity.mBookmarkList = bookMarkList;
	}

	public static void addBookMarkElement(Bookmark bookmark) {
		if (mBookmarkList != null) {
			mBookmarkList.add(bookmark);
		}
	}

	@Override
	public String getPageID() {
		return null;
	}

	@Override
	protected void onResume() {
		// A refresh only happens once a bookmark list has been loaded, by this or an earlier
		// instance since the field is static, and only while online.
		if (mBookmarkList != null) {
			if (UserInfo.isOnline) {
				getBookmark();
			}
		}
		super.onResume();
	}

	/** 检测网络是否可用 */
	private boolean detect(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Reports no network when there is no connectivity service, no active network, or the
		// active network is unavailable.
		if (ni == null || !ni.isAvailable()) {
			return false;
		}
		return true;
	}

	private void showReadBookMarkFail() {
		// 获取书签失败
		new AlertDialog.Builder(this)
				.setMessage(R.string.get_bookmark_fail)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

}
