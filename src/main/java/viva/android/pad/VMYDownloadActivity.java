/*
 * Lists the user's downloaded magazines in a grid and keeps unfinished downloads going. FavorTask
 * loads the download records from the local DAO off the main thread, and getFavorSuccess then
 * binds them to the grid. Unfinished items are then sent to ZineDownloadService. A
 * DownloadReceiver, registered in onCreate and unregistered in onDestroy, takes page-progress
 * broadcasts and updates the matching item in the grid. Tapping an item parses the magazine's
 * cached XML in ReadTask and opens ZineActivity. A static bookmark list is shared through static
 * methods, and add/delete requests are sent by AddOrDeleteBookMardTask.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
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
import viva.android.pad.ljw.MyDownloadAdapter;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class VMYDownloadActivity extends VMagApp{
	
	public static final String TAG = VMYDownloadActivity.class.getName();
	
	/**
	 * edit and downloadCallback branch on this value: 0 is the download grid and 1 is the bookmark
	 * grid.
	 */
	byte mStatus;
	
	List<DownloadItem> mDownloadList;

	MyDownloadAdapter adapter;

	DownloadReceiver mReceiver; 
	
	public static final int SGRIDCOUNT = 12;
	/**
	 * Static, so every instance and caller of the static bookmark methods shares one list. It is
	 * null until a list is fetched or set.
	 */
	private static List<Bookmark> mBookmarkList;
	
	/**
	 * These function codes are sent in the bookmark request and compared in showBookMarkMessage.
	 */
	public static final String SADDBOOKMARK = "0";
	public static final String SDELETEBOOKMARK = "1";
	private ProgressDialog mLoadingDialog;
	
	 GridView gridView;
	 
	 /**
	  * While true, grid taps are ignored. onPause sets it and onResume clears it.
	  */
	 boolean isPause = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_download);
		
		 gridView = (GridView) findViewById(R.id.my_download_graidView);  
		 gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		 Log.d("","mDownloadList");
		 // The load only starts when no download list is held yet; the grid stays empty until
		 // FavorTask posts its result.
		 if (mDownloadList == null || mDownloadList.size() == 0) {
			 new FavorTask().execute(0);
		 }
		 
		mReceiver = new DownloadReceiver();
		registerReceiver(mReceiver, new IntentFilter(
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
	
	@Override
	protected void onPause() {
		super.onPause();
		this.isPause = true;
		Log.leave(this.getPageID());
	}
	
	private void showFavor() {
	}
	
	private void showBookmark() {
	}
	
	protected void getBookmark() {
		android.util.Log.i("UI", "获取书签");
		// Without a logged-in user no request is made.
		if (UserInfo.getCurrentUser() != null) {
			new BookmarkTask().execute(RequestManager.queryBookMarkRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), ""));
		}
	}
	
	public static void addOrDeleteBookMark(String vmagid, String articleid, String function, Context context) {
		// 添加书签，或删除书签
		boolean hasExistInList = false;
		// Nothing happens when no user is logged in. The duplicate check compares articleid and
		// vmagid against every entry of the shared list.
		if (UserInfo.getCurrentUser() != null) {
		if (getBookMarkList() != null) {
			int count = getBookMarkList().size();
			for (int i = 0; i < count; i++) {
				if (getBookMarkList().get(i).getArticleid().equals(articleid) && getBookMarkList().get(i).getVmagid().equals(vmagid)) {
					hasExistInList = true;
				}
			}
		}
		// An existing bookmark blocks only a repeat add. A delete is always sent, and so is an add
		// when the list is null or has no match. Example: adding (vmagid A, article 7) when that
		// pair is already listed shows the exists toast and sends nothing; deleting it sends the
		// request.
		if (hasExistInList && !SDELETEBOOKMARK.equals(function)) {
			String strExist = context.getResources().getString(R.string.bookmark_exist);
			Util.showToast(context, strExist, Toast.LENGTH_LONG);
		} else {
		new AddOrDeleteBookMardTask(function, context, vmagid, articleid).execute(
				RequestManager.addBookMarkRequest(UserInfo.getCurrentUser().getUserId(), 
						UserInfo.getCurrentUser().getSessionId(), vmagid, articleid, String.valueOf(function)));
		}
		}
	}

	private static void showBookMarkMessage(Context context, String function, boolean isSuccessful, Bookmark bookmark) {
		// Any function code other than "0" or "1" shows no toast. Only a successful add changes
		// the shared list, by appending the bookmark; a successful delete leaves it alone.
		if (SADDBOOKMARK.equals(function)) {
			if (isSuccessful) {
				String strSucc = context.getResources().getString(R.string.add_bookmark_succesfull);
				
				Util.showToast(context, strSucc, Toast.LENGTH_LONG);
				addBookMarkElement(bookmark);
			} else {
				String strFail = context.getResources().getString(R.string.add_bookmark_fail);
				
				Util.showToast(context, strFail, Toast.LENGTH_LONG);
			}
		} else if (SDELETEBOOKMARK.equals(function)) {
			if (isSuccessful) {
				String strSucc = context.getResources().getString(R.string.delete_bookmark_successfull);
				Util.showToast(context, strSucc, Toast.LENGTH_LONG);
			} else {
				String strFail = context.getResources().getString(R.string.delete_bookmark_fail);
				Util.showToast(context, strFail, Toast.LENGTH_LONG);
			}
		}
		
	}

	public void deleteBookmark(Bookmark bm) {
		// The bookmark is removed locally before the server request, so the list shrinks even if
		// the request later fails. Any exception, including one from a list that was never loaded,
		// is printed and swallowed.
		try {
			mBookmarkList.remove(bm);
			getBookmarkSuccess(mBookmarkList);
			addOrDeleteBookMark(bm.getVmagid(), bm.getArticleid(), SDELETEBOOKMARK, VMYDownloadActivity.this); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getBookmarkSuccess(List<Bookmark> bookmark) {
		mBookmarkList = bookmark;
		if (mBookmarkList != null) {
			android.util.Log.i("UI", "下载-==收藏 有多少个"+bookmark.size());
		}
	}
	
	public void deleteDownload(DownloadItem di){
		// The steps run in this order: database row, in-memory list, magazine files, then a
		// service message to stop any running download for this vmagid, and finally a rebuild of
		// the grid.
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);
		FileUtil.deleteMagazine(di.getVmagid());
		/** 如果正在下载，停止对应下载任务 */
		ZineDownloadService.invoke(this, di.getVmagid(), ZineDownloadService.MSG_DELETEZINE,"");
		getFavorSuccess(mDownloadList);
	}
	private void getFavorSuccess(List<DownloadItem> favorList) {
		
		// 更新界面
		if (favorList != null) {
			this.mDownloadList = favorList;
			this.adapter = new MyDownloadAdapter(this, this,favorList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!isPause) {
						Log.d("","DownloadItem==1==");
						// The row id is used as the index into mDownloadList.
						DownloadItem di = mDownloadList.get((int)id);
						readZine(di.getVmagid(),null);
					}

				}
			});
		}
	}	
	/**
	 * 阅读本地杂志
	 */
	private void readZine(String vmagid,String articleId) {
		Log.d("","ReadTask");
		// A null articleId opens the magazine at page 0.
		new ReadTask().execute(vmagid, articleId);
	}

	private class ReadTask extends AsyncTask<String, String, Boolean> {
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

		@Override
		protected Boolean doInBackground(String... params) {
			String vmagid = params[0];
			String articleId = params[1];
			// 解析本地缓存Zine对象
			File xml = FileUtil.getMagXMLFile(vmagid, false);
			// With no cached XML file the task returns false and opens nothing. Either way the
			// loading dialog is closed in onPostExecute.
			if (xml != null) {
				long t = System.currentTimeMillis();
				Zine mZine = ZineParser.parseZine(xml);
				t = System.currentTimeMillis() - t;
				Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象"+t);
				// getZinePageByID turns the article id into the page index that ZineActivity opens
				// at.
				int pageIndex = articleId==null ? 0:mZine.getZinePageByID(articleId);
				ZineActivity.invoke(VMYDownloadActivity.this, mZine.getId(), pageIndex, false);
				return true;
			}
			return false;
		}
	}
	private void continueDownload(List<DownloadItem> downloadList) {
		// 判断网络情况，在连网情况下，进行后台下载缓存工作
		if (UserInfo.isOnline && detect(VMYDownloadActivity.this) && downloadList!=null) {
			for (int i = 0; i < downloadList.size(); i++) {
				if (downloadList.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
					ZineDownloadService.invoke(VMYDownloadActivity.this,
							downloadList.get(i).getVmagid(), ZineDownloadService.MSG_DOWNLOAD,"");
				}

			}
		}
	}
private void stopDownload(List<DownloadItem> downloadList) {
		
		
		// 判断网络情况，在连网情况下，进行后台下载缓存工作
		if (UserInfo.isOnline && detect(VMYDownloadActivity.this) && downloadList!=null) {
			for (int i = 0; i < downloadList.size(); i++) {
				if (downloadList.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
					ZineDownloadService.invoke(VMYDownloadActivity.this,
							downloadList.get(i).getVmagid(), ZineDownloadService.MSG_DELETEZINE,"");
				}

			}
		}

	}
	/**
	 * 点击“编辑”按钮事件
	 */
	protected void edit() {
		// Finds the grid that is currently shown in the ViewAnimator and flips its adapter's
		// editable flag. Any mStatus other than 0 or 1 does nothing, and so does an empty list.
		switch (mStatus) {
		case 0:
			if (mDownloadList != null && !mDownloadList.isEmpty()) {
				ViewAnimator magListContainer = (ViewAnimator) findViewById(R.id.localzine_content_download);
				GridView gridView = (GridView) magListContainer.getCurrentView();
				DownloadItemAdapter diAdapter = (DownloadItemAdapter) gridView.getAdapter();
				diAdapter.setEditable(!diAdapter.isEditable());
				diAdapter.notifyDataSetInvalidated();
			}
			break;
		case 1:
			if (mBookmarkList != null && !mBookmarkList.isEmpty()) {
				ViewAnimator bookmarkContainer = (ViewAnimator) findViewById(R.id.localzine_content_bookmark);
				GridView bookmarkView = (GridView) bookmarkContainer.getCurrentView();
				BookmarkAdapter bmAdapter = (BookmarkAdapter) bookmarkView.getAdapter();
				bmAdapter.setEditable(!bmAdapter.isEditable());
				bmAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, VMYDownloadActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	
	
	void downloadCallback(String vmagid, int pageFinished) {
		Log.d(TAG, "接收到下载信息"+vmagid+"=="+pageFinished);
		// Progress is applied only outside the bookmark mode (1). A vmagid with no matching item
		// is ignored.
		if (mStatus != 1) {
			
			DownloadItem di = getDownloadListItem(vmagid);
			if(di!=null){
				di.setPageFinished(pageFinished);
				// The adapter is read back from the grid, so the update goes to whichever adapter
				// getFavorSuccess last bound.
				adapter = (MyDownloadAdapter) gridView.getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public DownloadItem getDownloadListItem(String vmagid) {
		// 遍历杂志列表，依次进行对比
		if (vmagid == null) {
			return null;
		}
		if ( mDownloadList != null) {
			Log.d(TAG, "getDownloadListItem"+mDownloadList.size());
			Iterator<DownloadItem> iterator = mDownloadList.iterator(); 
			
			while (iterator.hasNext()) {
				DownloadItem di = iterator.next(); 
				if (vmagid.equals(di.getVmagid())) {
					return di;
				}
			}
		}

		return null;
	}
	
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String vmagid = intent.getExtras().getString("vmagid");
			// Bundle.getInt returns 0 when the extra is missing, so such a broadcast reports 0
			// finished pages.
			int pageFinished = intent.getExtras().getInt("pagefinished");
			downloadCallback(vmagid, pageFinished);
		}
	}
	
	public static List<Bookmark> getBookMarkList() {
		return mBookmarkList;
	}
	public static void setBookMarkList(List<Bookmark> list) {
		mBookmarkList = list;
	}
	public static void addBookMarkElement(Bookmark bookmark) {
		// When no list has been loaded yet, the bookmark is dropped.
		if (mBookmarkList != null) {
			mBookmarkList.add(bookmark);
		}
	}
	private class FavorTask extends AsyncTask<Integer, String, List<DownloadItem>> {
		
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected List<DownloadItem> doInBackground(Integer... params) {
			// Reads every record of type TYPE_DOWNLOAD on the background thread.
			return DAOFactory.getDAO(getApplicationContext()).getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		}
	
		@Override
		protected void onProgressUpdate(String... values) {
		}
	
		@Override
		protected void onPostExecute(List<DownloadItem> result) {
			// 更新界面
			if (result != null) {
				
				// The grid is bound first, then unfinished downloads are resumed. An exception
				// while resuming is printed and does not undo the binding.
				getFavorSuccess(result);
				try {
					continueDownload(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class StopFavorTask extends AsyncTask<Integer, String, List<DownloadItem>> {
		
	
		@Override
		protected List<DownloadItem> doInBackground(Integer... params) {
			return DAOFactory.getDAO(getApplicationContext()).getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		}
	
		@Override
		protected void onProgressUpdate(String... values) {
		}
	
		@Override
		protected void onPostExecute(List<DownloadItem> result) {
			// 更新界面
			if (result != null) {
				
				// Binds the grid the same way as FavorTask, but then stops unfinished downloads.
				getFavorSuccess(result);
				try {
					stopDownload(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	private class BookmarkTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		
		@Override
		protected void onPreExecute() {
			
			startLoadingDialog();
			super.onPreExecute();
		}

	
		@Override
		protected XmlPullParser doInBackground(HttpGet... req) {
			XmlPullParser xml = null;
			try {
				// A failed request is printed and yields a null parser, which is still handed to
				// onPostExecute.
				xml = HttpHelper.getXML(req[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
	
		@Override
		protected void onPostExecute(XmlPullParser xml) {
			List<Bookmark> bookmarkList = ParserHelper.getBookMarkList(xml);
			closeLoadingDialog();
			// 更新界面
			if (bookmarkList != null) {
				try {
					getBookmarkSuccess(bookmarkList); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(xml);
		}
	}
	
	// 添加或者删除书签
	private static class AddOrDeleteBookMardTask extends AsyncTask<HttpPost, String, XmlPullParser> {
		
		/**
		 * Each task keeps its own values, so a second task created before the first finishes does
		 * not change what the first reports.
		 */
		private String function;
		private Context context;
		private String vmagid;
		private String articleid;

		public AddOrDeleteBookMardTask(String function, Context context, String vmagid, String articleid) {
			this.function = function;
			this.context = context;
			this.vmagid = vmagid;
			this.articleid = articleid;
		}
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}
	
		@Override
		protected XmlPullParser doInBackground(HttpPost... req) {
			XmlPullParser xml = null;
			try {
				xml = HttpHelper.getXML(req[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
	
		@Override
		protected void onPostExecute(XmlPullParser xml) {
			// The card value decides the outcome. null means the request failed and no bookmark is
			// passed on; "0" is success; any other value is a failure that still carries the
			// bookmark.
			String bookmarkFlag = ParserHelper.getReturnString(xml, "card");
			// 更新界面
			if (bookmarkFlag == null) {
					showBookMarkMessage(context, function, false, null);
			} else {
				Bookmark bookmark = new Bookmark();
				bookmark.setArticleid(articleid);
				bookmark.setVmagid(vmagid);
				if ("0".equals(bookmarkFlag)) {//操作成功
					showBookMarkMessage(context, function, true, bookmark);
				} else {
					showBookMarkMessage(context, function, false, bookmark);
				}
				super.onPostExecute(xml);
			}
		}
	}
	
	/**
	 * 判断当前是否有可用的网络连接
	 */
	private boolean detect(Context context) {
		boolean result = false;

		// Returns true only when the connectivity service exists, an active network is reported,
		// and that network is available.
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE); // 取得连接管理器对象
		if (manager != null) { // 判断是否已取得了连接管理器对象
			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo(); // 取得活动网络连接信息
			if (activeNetInfo != null) { // 判断是否取得了活动网络连接信息
				result = activeNetInfo.isAvailable(); // 判断是否有可用网络连接，可用则返回true，否则返回false
			}
		}
		return result;
	}
	private void showReadBookMarkFail() {

		// The confirm handler is empty; the AlertDialog button closes the dialog by default.
		new AlertDialog.Builder(this)
				// 创建类的实例
				.setMessage(R.string.get_bookmark_fail)
				// setMessage()方法设置消息，也可以用setTitle()
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	
	@Override
	protected void onResume() {
		android.util.Log.i("UI", "onResume()    ");
		 // The download records are read on the main thread here. Each one with fewer finished
		 // pages than total pages is restarted with its image URL. Example: 12 of 40 pages is
		 // restarted, 40 of 40 is skipped.
		 if(Util.isNetworkConnected(this)){
			 DAO dao =  DAOFactory.getDAO(getApplicationContext());
			 ArrayList<DownloadItem> daoDown = dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
			 Log.d("UI", "daoDown.size() = " + daoDown.size());
			 
			 for (int i = 0; i < daoDown.size(); i++) {
					Log.d("UI",daoDown.get(i).getPageFinished()+"    xyz  "+daoDown.get(i).getTotalPages());
					// 未下载完成的杂志继续下载
					if(daoDown.get(i).getPageFinished() < daoDown.get(i).getTotalPages()){
						Log.d("", "ZineDownloadService="+daoDown.get(i).getVmagid());
						ZineDownloadService.invoke(VMYDownloadActivity.this, daoDown.get(i).getVmagid(),
								 ZineDownloadService.MSG_DOWNLOAD, daoDown.get(i).getImgUrl(), true);
					}
				}
		 }
		// The flag is cleared before super.onResume, so grid taps work again from here on.
		this.isPause = false;
		super.onResume();
	}
	@Override
	public String getPageID() {
		// Returns null, so onPause passes null to Log.leave.
		return null;
	}
	
}
