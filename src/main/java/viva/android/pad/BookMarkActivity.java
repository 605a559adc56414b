/*
 * Shows two tabbed grids: magazines recorded as downloads in the local DAO, and the user's
 * bookmarks fetched from the server as XML when online. onCreate starts FavorTask to load and draw
 * the download grid and resume unfinished downloads. When online it also starts BookmarkTask,
 * which parses bookmarks into the static mBookmarkList that the static add and delete helpers also
 * read and extend. mStatus records the shown tab and decides what edit() toggles and whether
 * download-progress broadcasts are applied. Tapping a bookmark parses the magazine's cached XML
 * off the main thread and opens the reader at that article's page.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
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
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;
import viva.android.pad.view.MagViewAnimator;
import viva.android.pad.view.Transition3dLayout;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class BookMarkActivity extends VMagApp {
	public static final String TAG = "UI";
	public static final String SADDBOOKMARK = "0";
	public static final String SDELETEBOOKMARK = "1";
	public static final int SGRIDCOUNT = 12;
	private ProgressDialog mLoadingDialog;
	/**
	 * Current tab: 0 for the download grid, 1 for the bookmark grid; it starts at 0 to match
	 * mButtonFavor being selected in initButtons.
	 */
	byte mStatus;
	Button mButtonBack;
	Button mButtonBookmark;
	Button mButtonFavor;
	Button mButtonEdit;
	List<DownloadItem> mDownloadList;
	/**
	 * Static, so it outlives this activity and is shared with the static helpers; it stays null
	 * until a fetch delivers a list or setBookMarkList is called, and onResume refetches only once
	 * it is non-null.
	 */
	private static List<Bookmark> mBookmarkList;
	DownloadReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vmyfavoriteactivity);
		initButtons();
		// FavorTask ignores the Integer argument; the download grid is drawn whether or not the
		// user is online.
		new FavorTask().execute(0);
		if(UserInfo.isOnline)
		getBookmark();
		
		// Registered here and unregistered in onDestroy, so page-progress broadcasts reach
		// downloadCallback for the whole life of the activity.
		mReceiver = new DownloadReceiver();
		this.registerReceiver(mReceiver, new IntentFilter(
				"viva.android.pad.http.download.page"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		closeLoadingDialog();
		super.onStop();
	}

	private void initButtons() {
		mButtonBack = (Button) findViewById(R.id.localzine_button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				if(UserInfo.isOnline)
				{
					
				}
				else
				{
					// Offline: restart the package when leaving this screen
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE );
				    am.restartPackage(getPackageName());
					
				}
				
			}
		});

		mButtonBookmark = (Button) findViewById(R.id.localzine_button_bookmark);
		mButtonBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the tab already shown does nothing; showBookmark repeats the same
				// check.
				if (!mButtonBookmark.isSelected())
					showBookmark();
			}
		});

		mButtonFavor = (Button) findViewById(R.id.localzine_button_favor);
		mButtonFavor.setSelected(true);
		mButtonFavor.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!mButtonFavor.isSelected())
					showFavor();
			}
		});

		mButtonEdit = (Button) findViewById(R.id.localzine_button_edit);
		mButtonEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					edit();
			}
		});
	}

	private void showFavor() {
		if (!mButtonFavor.isSelected()){
			mStatus = 0;
			mButtonFavor.setSelected(true);
			mButtonBookmark.setSelected(false);
			Transition3dLayout content = (Transition3dLayout) findViewById(R.id.localzine_content);
			// Paired with showNext in showBookmark: the tabs switch by stepping one child back or
			// forward in localzine_content.
			content.showPrevious();
		}
	}

	private void showBookmark() {
		if (!mButtonBookmark.isSelected()) {
			mStatus = 1;
			mButtonFavor.setSelected(false);
			mButtonBookmark.setSelected(true);
			Transition3dLayout content = (Transition3dLayout) findViewById(R.id.localzine_content);
			content.showNext();
		}
	}

	protected void getBookmark() {
		// Without a current user no request is sent and no loading dialog appears.
		if (UserInfo.getCurrentUser() != null) {
			new BookmarkTask()
					.execute(RequestManager.queryBookMarkRequest(UserInfo
							.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(), ""));
		}
	}

	/**
	 * Adds (function "0") or deletes (function "1") a bookmark on the server for the current user,
	 * and does nothing when no user is set. It first scans the static list for an entry with the
	 * same article and magazine ids. For example, with (v1, a1) listed, an add of (v1, a1) only
	 * shows the bookmark_exist toast, while a delete of (v1, a1) or an add of (v1, a2) sends the
	 * request.
	 */
	public static void addOrDeleteBookMark(final String vmagid, final String articleid,
			final String function, final Context context) {
		boolean exist = false;
		if(UserInfo.getCurrentUser() != null){
			if(getBookMarkList() != null){
				int count = getBookMarkList().size();
				for(int i = 0; i < count; i++){
					if(getBookMarkList().get(i).getArticleid().equals(articleid)
						&& getBookMarkList().get(i).getVmagid().equals(vmagid)){
						exist = true;
					}
				}
			}
			if(exist && !SDELETEBOOKMARK.equals(function)){
				String s = context.getResources().getString(R.string.bookmark_exist);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			}
			else{
				
				new AddOrDeleteBookMardTask(function, context, vmagid, articleid)
				.execute(RequestManager.addBookMarkRequest(
						UserInfo.getCurrentUser().getUserId(),
						UserInfo.getCurrentUser().getSessionId(), vmagid,
						articleid, String.valueOf(function)));
			}
		}
	}

	/**
	 * Each task keeps its own function, context and ids, so a second task started before the first
	 * finishes does not change what the first reports.
	 */
	private static class AddOrDeleteBookMardTask extends
			AsyncTask<HttpPost, String, XmlPullParser> {
		private String function;
		private Context context;
		private String vmagid;
		private String articleid;
		boolean error = false;

		public AddOrDeleteBookMardTask(String function, Context context,
				String vmagid, String articleid) {
			this.function = function;
			this.context = context;
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		@Override
		protected XmlPullParser doInBackground(HttpPost... params) {
			XmlPullParser parser = null;
			// Reset at the start of each run and read back in onPostExecute, which AsyncTask runs
			// on the main thread after doInBackground returns.
			error = false;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			String message;
			// A null message is reported as a failure, the same as a network error.
			message = ParserHelper.getReturnString(result, "card");
			Bookmark item = null;
			// Here item stays null; only a successful add appends to the list.
			if (error || message == null) {
				showBookMarkMessage(context, function, false, item);
			}
			else {
				Bookmark item1 = new Bookmark();
				item1.setArticleid(articleid);
				item1.setVmagid(vmagid);
				// Only a card value of "0" counts as success; any other value is reported as a
				// failure, and showBookMarkMessage then ignores the item.
				if("0".equals(message)){
					showBookMarkMessage(context, function, true, item1);
				}
				else{
					showBookMarkMessage(context, function, false, item1);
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
	 * Only "0" and "1" are handled; any other function shows nothing. Only a successful add appends
	 * the item locally; deletes never touch the list because deleteBookmark has already removed the
	 * entry.
	 */
	private static void showBookMarkMessage(Context context, String function, boolean successfull, Bookmark item){
		if (SADDBOOKMARK.equals(function)) {
			if(successfull){
				String s = context.getResources().getString(R.string.add_bookmark_succesfull);
		        Util.showToast(context, s, Toast.LENGTH_LONG);
		        addBookMarkElement(item);
				
			}
			else{
				String s = context.getResources().getString(R.string.add_bookmark_fail);
		        Util.showToast(context, s, Toast.LENGTH_LONG);

			}
		} else if (SDELETEBOOKMARK.equals(function)) {
			if(successfull){
				String s = context.getResources().getString(R.string.delete_bookmark_successfull);
				Util.showToast(context, s, Toast.LENGTH_LONG);	
				
			}
			else{
				String s = context.getResources().getString(R.string.delete_bookmark_fail);
				Util.showToast(context, s, Toast.LENGTH_LONG);	

			}
		}
	}
	
	/**
	 * The entry is removed and the grid redrawn before the request is sent, so the tile disappears
	 * at once. The request goes out through addOrDeleteBookMark with SDELETEBOOKMARK, which skips
	 * the duplicate check. Any exception, such as from a null list, is printed and swallowed.
	 */
	public void deleteBookmark(Bookmark bm) {
		try {
			mBookmarkList.remove(bm);
			getBookmarkSuccess(mBookmarkList);
			addOrDeleteBookMark(bm.getVmagid(), bm.getArticleid(),
					SDELETEBOOKMARK, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the list in the static field even when it is null. For a non-null list it discards
	 * the old grid and inflates a new GridView with a fresh BookmarkAdapter, so each call redraws
	 * from scratch.
	 */
	private void getBookmarkSuccess(List<Bookmark> list) {
		mBookmarkList = list;
		if (mBookmarkList != null) {
			Log.i(TAG, "我的书签页：书签数量" + mBookmarkList.size());

			MagViewAnimator magListContainer = (MagViewAnimator) findViewById(R.id.localzine_content_bookmark);
			magListContainer.removeAllViews();
			GridView gd = (GridView) View.inflate(this, R.layout.grid_bookmark, null);
			magListContainer.addView(gd);
			BookmarkAdapter bmAdapter = new BookmarkAdapter(this, mBookmarkList);
			gd.setAdapter(bmAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter's item id is used as the index into mBookmarkList; an index out
					// of range is caught below and only printed.
					int pos = (int) id;
					try {
						DAO sqlite = DAOFactory.getDAO(BookMarkActivity.this);
						DownloadItem item = sqlite
								.getDownloadItemByVmagid(mBookmarkList.get(pos)
										.getVmagid());
						if (item != null) {
							readZine(mBookmarkList.get(pos).getVmagid(),
									mBookmarkList.get(pos).getArticleid());
						} else {
							readZine(mBookmarkList.get(pos).getVmagid(),
									mBookmarkList.get(pos).getArticleid());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Removes the record from the database, the in-memory list and the stored files, tells
	 * ZineDownloadService to delete the magazine, then redraws the download grid from the
	 * shortened list.
	 */
	public void deleteDownload(DownloadItem di) {
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);
		FileUtil.deleteMagazine(di.getVmagid());
		ZineDownloadService.invoke(this, di.getVmagid(),
				ZineDownloadService.MSG_DELETEZINE, "");
		getFavorSuccess(mDownloadList);
	}

	/**
	 * A null list leaves the current grid and mDownloadList untouched. Otherwise mDownloadList
	 * becomes this list, so later deletes and progress updates act on the same list handed to the
	 * adapter.
	 */
	private void getFavorSuccess(List<DownloadItem> list) {
		if (list != null) {
			Log.i(TAG, "我的书签页：收藏数量" + list.size());
			MagViewAnimator magListContainer = (MagViewAnimator) findViewById(R.id.localzine_content_download);
			magListContainer.removeAllViews();
			this.mDownloadList = list;
			GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist, null);
			// Three stretched columns.
			gd.setNumColumns(3);
			gd.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gd.setAdapter(new DownloadItemAdapter(this, list));
			magListContainer.addView(gd);
		}

	}


	private void readZine(final String vmagid, final String articleId) {
		new ReadTask().execute(vmagid, articleId);
	}

	private class ReadTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Builds the Zine only from the local XML file, so a magazine with no cached file returns
		 * false and the reader is not opened.
		 */
		protected Boolean doInBackground(String... params) {
			final String vmagid = params[0];
			final String articleId = params[1];
			File file = FileUtil.getMagXMLFile(vmagid, false);
			if (null != file) {
				long t = System.currentTimeMillis();
				Zine zine = ZineParser.parseZine(file);
				t = System.currentTimeMillis() - t;
				viva.android.pad.util.Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象" + t);
				// A null article id opens page 0; otherwise the page index comes from looking up
				// the article id in the parsed Zine.
				int i = (articleId == null) ? 0 : zine
						.getZinePageByID(articleId);
				ZineActivity.invoke(BookMarkActivity.this, zine.getId(), i,
						false);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			closeLoadingDialog();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			super.onPreExecute();
		}

	}

	private class BookmarkTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			error = false;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// The reply is parsed before the error check. A network error shows a bad_connection
			// toast, and a null parsed list leaves the previous bookmark grid on screen.
			List<Bookmark> bookmarkList = ParserHelper.getBookMarkList(result);
			closeLoadingDialog();
			if (error) {
				Util.showToast(BookMarkActivity.this, R.string.bad_connection,
						Toast.LENGTH_LONG);
			} else {
					if (bookmarkList != null) {
						try {
							getBookmarkSuccess(bookmarkList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			super.onPreExecute();
		}
	}

	private class FavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<DownloadItem> doInBackground(Integer... args) {
			return DAOFactory.getDAO(getApplicationContext()).getAllDownloadItem(
					DownloadItem.TYPE_DOWNLOAD);
		}

		protected void onProgressUpdate(String args) {

		}

		@Override
		protected void onPostExecute(List<DownloadItem> list) {
			if (list != null) {

				getFavorSuccess(list);
				try {
					continueDownload(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads the same records as FavorTask, but after drawing the grid it sends a delete message to
	 * ZineDownloadService for each unfinished item instead of resuming it.
	 */
	private class StopFavorTask extends
			AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected List<DownloadItem> doInBackground(Integer... args) {
			return DAOFactory.getDAO(getApplicationContext()).getAllDownloadItem(
					DownloadItem.TYPE_DOWNLOAD);
		}

		@Override
		protected void onProgressUpdate(String... args) {

		}

		@Override
		protected void onPostExecute(List<DownloadItem> list) {
			if (list != null) {
				getFavorSuccess(list);
				try {
					stopDownload(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void continueDownload(List<DownloadItem> list) {
		// Requires both the app's online flag and an available active network. Each item not in
		// STATUS_FINISH gets a download message, so finished magazines are not requested again
		// here.
		if (UserInfo.isOnline && detect(this)) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
						ZineDownloadService.invoke(this, list.get(i).getVmagid(),
								ZineDownloadService.MSG_DOWNLOAD, "");
					}
				}
			}
		}

	}

	private void stopDownload(List<DownloadItem> list) {

		if (UserInfo.isOnline && detect(this)) {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
						ZineDownloadService.invoke(this, list.get(i).getVmagid(),
								ZineDownloadService.MSG_DELETEZINE, "");
					}
				}
			}
		}
	}

	/**
	 * Only the bookmark tab has an edit mode: in state 1 it flips the adapter's editable flag and
	 * refreshes the grid, and a null or empty bookmark list leaves it unchanged. In state 0
	 * nothing changes.
	 */
	protected void edit() {
		switch (mStatus) {
		case 0:
			if (mDownloadList != null && !mDownloadList.isEmpty()) {
			}
			break;
		case 1:
			if (mBookmarkList != null && !mBookmarkList.isEmpty()) {
				ViewAnimator bookmarkContainer = (ViewAnimator) findViewById(R.id.localzine_content_bookmark);
				// The container's current view is the GridView added in getBookmarkSuccess, so its
				// adapter is the BookmarkAdapter created there.
				BookmarkAdapter bmAdapter = (BookmarkAdapter) ((GridView) bookmarkContainer.getCurrentView())
						.getAdapter();
				bmAdapter.setEditable(!bmAdapter.isEditable());
				bmAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, BookMarkActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing pagefinished extra reads as 0, the Bundle default for getInt.
			String vmagid = intent.getExtras().getString("vmagid");
			int page = intent.getExtras().getInt("pagefinished");
			downloadCallback(vmagid, page);
		}
	}

	/**
	 * Progress is ignored while the bookmark tab is shown. Otherwise the page count is written
	 * into the matching item of mDownloadList, and no redraw is requested here.
	 */
	void downloadCallback(String vmagid, int page) {
		viva.android.pad.util.Log.d(TAG, "接收到下载信息" + vmagid + "==" + page);
		if (mStatus != 1) {
			DownloadItem di = getDownloadListItem(vmagid);
			if (di != null) {
				di.setPageFinished(page);
			}

		}
	}

	/**
	 * Linear search that returns the first item whose vmagid matches, or null when the id or the
	 * list is null or nothing matches.
	 */
	public DownloadItem getDownloadListItem(String vmagid) {
		if (vmagid != null && mDownloadList != null) {
			viva.android.pad.util.Log.d(TAG, "getDownloadListItem" + mDownloadList.size());
			for (DownloadItem di : mDownloadList) {
				if (vmagid.equals(di.getVmagid())) {
					return di;
				}
			}
		}
		return null;
	}

	// 处理数据
	public static List<Bookmark> getBookMarkList() {
		return mBookmarkList;
		 
	}

	public static void setBookMarkList(List<Bookmark> list) {
		mBookmarkList = list;
	}

	/**
	 * Does nothing until a list has been loaded, so a successful add made before any fetch is not
	 * recorded locally.
	 */
	public static void addBookMarkElement(Bookmark item) {
		if (mBookmarkList != null) {
			mBookmarkList.add(item);

		}
	}
	
	@Override
	protected void onResume() {
		// Refetches bookmarks on every resume once a list exists and the user is online.
		if(mBookmarkList != null)
		{
			if(UserInfo.isOnline)
			{
      		getBookmark();
			}
			}
			super.onResume();
	}

	/**
	 * Returns true only when a ConnectivityManager is present and its active network exists and
	 * reports itself available.
	 */
	private boolean detect(Context context) {
		boolean netStatus = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable())
				netStatus = true;
		}
		return netStatus;
	}

	/**
	 * Shows the get_bookmark_fail message with one confirm button, whose handler does nothing
	 * beyond the dialog closing.
	 */
	private void showReadBookMarkFail() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.get_bookmark_fail)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@Override
	public String getPageID() {
		return null;
	}

}
