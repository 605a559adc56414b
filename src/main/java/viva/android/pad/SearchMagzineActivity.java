/*
 * Searches the catalogue and shows the results in two modes: searchType 1 lists articles in
 * two-column rows and opens one in the reader, and searchType 0 lists magazines and opens a
 * magazine's details. onCreate registers with the shared top menu and starts GetSearchKey, which
 * fills the tag grid; tapping a tag only copies its name into the search box. A search from the
 * top menu enters at onClickSearch, which resets the paging state, and postSearchRequest runs
 * GetSearchResult, whose page goes through afterSearchResult. The fields allMResultList,
 * mPageIndex, mPageSize and totalCont carry paging state between searches, the "more" button and
 * onFooterRefresh. A tap on a result comes back through onClick and, by searchType, starts
 * GetMagazineTask or GetDownloadInfo.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.ZineSearchAdapter;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.PullToRefreshViewNew;
import viva.android.pad.ljw.SearchWordItemLayout;
import viva.android.pad.ljw.SearchZhaZhiItemLayout;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.VTopMenu;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.SearchTagItem;
import viva.android.pad.vmag.model.UserInfo;

public class SearchMagzineActivity extends VMagApp implements VTopMenu.OnClickSearchListener, View.OnClickListener, VTopMenu.OnBackListener, PullToRefreshViewNew.OnFooterRefreshListener {
	View moreWordButtonView;
	View moreZhaZhiButtonView;
	ZineSearchAdapter mAdapter;
	/**
	 * Server-reported total hit count for the current search; onFooterRefresh compares it with the
	 * collected count, and it starts at 0, so a footer pull before any search requests nothing.
	 */
	int totalCont;
	VTopMenu topMenu;
	PullToRefreshViewNew pull;
	LayoutInflater flater;
	/**
	 * Page size for every request made after a search starts.
	 */
	private static final int COUNT = 26;
	LinearLayout wordLayout;
	LinearLayout zhazhiLayout;
	TextView wordTitle;
	TextView zhazhiTtitle;
	public static ViewFlipper viewFlipper;
	private ScrollView zhazhiScrollView;
	private int index_zhazhi = 0;
	Button wordButton;
	Button zhazhiButton;
	ImageView searchButton;
	public static ListView sListView;
	Button mButtonPrePage;
	VTopMenu.OnClickSearchListener searchListener;
	VTopMenu.OnBackListener backListener;
	int mPageIndex;
	int mPageSize;
	/**
	 * Every result received for the current search, across pages; its size is the offset of the
	 * next page request.
	 */
	ArrayList<MagItem> allMResultList = new ArrayList<MagItem>();
	private String searchKey;
	private Context context;
	/**
	 * 0 selects magazine results and 1 selects article results; it picks the rendering branch and
	 * the click action, and is sent as the request's source.
	 */
	private int searchType = 0;
	ProgressDialog mProgressDialog;
	ArrayList<SearchTagItem> searchKeyList;
	GridView gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_magazine_layout);
		
		pull = (PullToRefreshViewNew) findViewById(R.id.home_refresh_view);
		pull.setOnFooterRefreshListener(this);
		zhazhiScrollView = (ScrollView) findViewById(R.id.search_magazine_scrollview_zhazhi);
		
		// The top menu is a shared static object, so the activity must register itself to receive
		// its search and back clicks.
		VPageController.topmenu.setListener(this);
		VPageController.topmenu.setBackListener(this);

		init();
		// 获取搜索标签
		GetSearchKey tagkey = new GetSearchKey();

		tagkey.execute(RequestManager.searchTagRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId()));

		Log.d("UI", "搜索onCreate");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.leave(this.getPageID());
		InputMethodManager im;
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search box belongs to the shared top menu, so the keyboard it opened is hidden here
		// or it would stay up after leaving.
		im.hideSoftInputFromWindow(VTopMenu.mSearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	protected void onResume() {
		Log.d("UI", "搜索onResume");
		super.onResume();
		Log.enter(this.getPageID());

	}

	private void init() {

		zhazhiTtitle = (TextView) findViewById(R.id.search_ljw_zhazhi_title);
		wordTitle = (TextView) findViewById(R.id.search_ljw_word_title);
		viewFlipper = (ViewFlipper) findViewById(R.id.search_ljw_viewplipper);
		wordLayout = (LinearLayout) findViewById(R.id.search_ljw_word_layout);
		zhazhiLayout = (LinearLayout) findViewById(R.id.search_ljw_zhazhi_layout);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sListView = (ListView) findViewById(R.id.search_result_list_view);
		searchButton = (ImageView) findViewById(R.id.search_magazine_search_button);
		mButtonPrePage = (Button) findViewById(R.id.search_back_to_pre_page);
		// The extras are strings (see invoke) and are parsed here; a missing or non-numeric value
		// throws, is caught, and leaves the field at 0. onClickSearch resets both values to 0 and
		// COUNT anyway.
		if (bundle != null) {
			try {
				mPageIndex = Integer.parseInt(bundle.getString("pageindex"));
				mPageSize = Integer.parseInt(bundle.getString("pagesize"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mButtonPrePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		gv = (GridView) findViewById(R.id.gv_searchkey);
		Log.d("", "gv-searchKeyList=0=");
	
	}

	/**
	 * Runs when a search request or its parsing fails: closes the loading dialog, shows a
	 * connection message and ends the footer refresh so the pull view does not stay busy.
	 */
	private void searchError() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		String s = getResources().getString(R.string.bad_connection);
		Util.showToast(SearchMagzineActivity.this, s, Toast.LENGTH_LONG);
		pull.onFooterRefreshComplete(COUNT, 100);
		return;
	}

	/**
	 * One ProgressDialog is created on first use and reused by both GetSearchKey and
	 * GetSearchResult, so a second task shows the same dialog again rather than a new one.
	 * Exceptions from showing it are caught and printed so the request still runs.
	 */
	private void beforeSearch() {
		
		try {
			android.util.Log.d("", "beforeSearch"+this.isFinishing());
			if(mProgressDialog==null)
			{
				this.mProgressDialog = new ProgressDialog(this);
			}
				mProgressDialog.setMessage(getResources().getString(R.string.data_is_loading));

			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The page is appended before rendering, so allMResultList.size() already counts it when the
	 * next offset is computed; after a first page of 26 the next request starts at 26.
	 */
	private void afterSearchResult(ArrayList<MagItem> list) {
		allMResultList.addAll(list);
		afterSearchResultLjw(list);
		return;

	}

	/**
	 * Renders one page of results, appending to rows left by earlier pages of the same search. It
	 * expects mProgressDialog to exist, which beforeSearch guarantees because it runs before every
	 * search task.
	 */
	public void afterSearchResultLjw(ArrayList<MagItem> mResultList) {
		VTopMenu.mSearchEdit.clearFocus();
		mProgressDialog.dismiss();

		flater = getLayoutInflater();
		pull.onFooterRefreshComplete(COUNT, mResultList.size());
		if (mResultList != null) {
			if (mResultList.size() == 0) {
				Util.showToast(SearchMagzineActivity.this, "没有相关内容", Toast.LENGTH_LONG);
			}
		}

		// The first item carries the server's total hit count; an empty page counts 0.
		int magcount = mResultList.size() > 0 ? mResultList.get(0).getMagcount() : 0;
		View view;
		if (searchType == 1) {
			viewFlipper.setDisplayedChild(1);
			wordTitle.setText("我们为你找到与\"" + searchKey + "\"相关的文章共" + magcount + "本");
			SearchWordItemLayout itemView = null;
			int listLength = mResultList.size();
			for (int i = 0; i < listLength; i++) {
				System.out.println(i % 4);
				// Two results share one row: an even index inflates a new row, and each index
				// fills slot i % 2 of it. With 5 results, rows are added at 0, 2 and 4, and the
				// last row has only slot 0 filled.
				if (i % 2 == 0) {
					view = flater.inflate(R.layout.search_item_word, null);
					itemView = (SearchWordItemLayout) view.findViewById(R.id.search_item_main_layout);
					wordLayout.addView(view);
				}
				itemView.setData(mResultList.get(i), i % 2, SearchMagzineActivity.this);
			}
			Log.d("UI", "COUNT" + magcount);

			// getMagcount() on the first item is the server's total hit count. While fewer than
			// that have been collected, the next request starts at the collected count. Example:
			// with a total of 60 and 26 loaded, the next request asks for index 26 and size 26.
			// The "more" button is removed and added again so that it always stays below the
			// newest rows. Only one button is kept in wordLayout, and none after the last page.
			if (moreWordButtonView != null) {
				wordLayout.removeView(moreWordButtonView);
			}
			if (allMResultList.size() < magcount) {
				mPageIndex = allMResultList.size();
				totalCont = magcount;
				mPageSize = COUNT;
				moreWordButtonView = SearchMagzineActivity.this.getLayoutInflater().inflate(R.layout.search_more_ljw, null);
				wordButton = (Button) moreWordButtonView.findViewById(R.id.search_more_button);
				wordButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						postSearchRequest(searchKey, searchType + "");
						// The text shows loading until the next page renders; that rendering
						// removes this button and adds a fresh one only if results still remain.
						wordButton.setText("加载中");
					}
				});
				wordLayout.addView(moreWordButtonView);
			}

			return;
		}

		if (searchType == 0) {
			// The result-list and title here use the per-item count rather than magcount, with 0
			// for an empty page.
			viewFlipper.setDisplayedChild(2);

			if (mResultList.size() > 0) {
				zhazhiTtitle.setText("我们为你找到与\"" + searchKey + "\"相关的文章共" + mResultList.get(0).getMagcount() + "本");
			} else {
				zhazhiTtitle.setText("我们为你找到与\"" + searchKey + "\"相关的文章共" + 0 + "本");
			}
			SearchZhaZhiItemLayout itemView = null;
			int listLength = mResultList.size();
			for (int i = 0; i < listLength; i++) {

				// Same pairing as the article branch: an even index starts a new two-slot row.
				if (i % 2 == 0) {
					view = flater.inflate(R.layout.search_item_zhazhi, null);
					itemView = (SearchZhaZhiItemLayout) view.findViewById(R.id.search_item_zhazhi_main_layout);
					zhazhiLayout.addView(view);
				}
				itemView.setData(mResultList.get(i), i % 2, SearchMagzineActivity.this, context);
			}
			// For magazine results there is no "more" button. The paging values set here are used
			// by onFooterRefresh; an empty result sets totalCont to 0.
			mPageIndex = allMResultList.size();
			totalCont = magcount;
			mPageSize = COUNT;
			return;
		}
	}

	/**
	 * Starts this activity with paging values as strings, matching the parseInt calls in init. The
	 * context must be an Activity, since it is cast to one to set the transition.
	 */
	public static void invoke(Context context, String keyword, String pageIndex, String pageSize) {
		
		Intent intent = new Intent();
		intent.setClass(context, SearchMagzineActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("pageindex", pageIndex);
		intent.putExtra("pagesize", pageSize);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.hold);
	}

	/**
	 * Sends the current mPageIndex and mPageSize, so callers set those first: onClickSearch resets
	 * them and afterSearchResultLjw advances them.
	 */
	private void postSearchRequest(String keyword, String source) {
		Log.d("UI", "POSTsearchReqeust = ");
		GetSearchResult searchTask = new GetSearchResult();
		searchTask.execute(RequestManager.searchMagzineRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(),
				keyword, mPageIndex + "", mPageSize + "", source));
	}

	/**
	 * Any exception while refreshing the adapter is caught so the dialog still appears.
	 */
	private void showNullTextDialog() {
		try {
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		VDialog vd = new VDialog(SearchMagzineActivity.this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
			}

			@Override
			public void onCancelListener() {

			}
		}, getResources().getString(R.string.null_search_text));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}

	private void showNoResultDialog() {
		mAdapter.notifyDataSetChanged();
		VDialog vd = new VDialog(SearchMagzineActivity.this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
			}

			@Override
			public void onCancelListener() {

			}
		}, getResources().getString(R.string.no_search_result));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}

	private void getMagzineInfo(String vmagid, String source) {
		Log.d("UI", "getMagzineInfo");

		if (UserInfo.getCurrentUser() != null) {
			Log.insertAction(vmagid);
			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), vmagid, source);

			new GetMagazineTask(SearchMagzineActivity.this).execute(rm);
		}

	}

	/**
	 * Returns true only when a ConnectivityManager exists and it reports an active network that is
	 * available; otherwise false.
	 */
	private boolean detect(Context context) {
		boolean detect = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				detect = true;
			}
		}
		return detect;
	}

	private void showNoNetWorkDialog() {
		VDialog vd = new VDialog(SearchMagzineActivity.this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
			}

			@Override
			public void onCancelListener() {
			}
		}, getResources().getString(R.string.network_notavivable));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}

	@Override
	public String getPageID() {
		return Const.ID_SEARCH;
	}

	@Override
	public void onClickSearch(int selected, String searchKey) {
		Log.d("", "selected==" + selected);
		this.searchKey = searchKey;
		// An exactly empty query returns here and also switches the flipper to its first child; a
		// query of only spaces passes this check and is caught by the trimmed check below, after
		// the type and paging are already reset.
		if (this.searchKey == null || this.searchKey.equals("")) {
			showNullTextDialog();
			viewFlipper.setDisplayedChild(0);
			return;
		}
		
		searchType = selected;
		mPageIndex = 0;
		mPageSize = COUNT;
		InputMethodManager im;
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(VTopMenu.mSearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		if (this.searchKey == null || this.searchKey.trim().equals("")) {
			showNullTextDialog();
			return;
		}

		// With no active network the search stops before any state is cleared, so earlier results
		// stay on screen.
		if (!detect(SearchMagzineActivity.this)) {
			showNoNetWorkDialog();
			return;
		}
		Log.insertAction(searchKey + "@@@@@"+searchType+"");
		// Clearing both lists and allMResultList makes the new search start from offset 0 with no
		// rows left from earlier pages.
		zhazhiLayout.removeAllViews();
		wordLayout.removeAllViews();
		allMResultList.clear();
		wordTitle.setText("");
		postSearchRequest(searchKey, searchType + "");
	}

	@Override
	public void onClick(View view) {
		if (!isNetworkConnected(this)) {
			Util.showToast(SearchMagzineActivity.this, "请检查网络状态", Toast.LENGTH_LONG);
		} else {
			MagItem vmagItem = (MagItem) view.getTag();
			if (searchType == 0) {
			// Ends any pending footer refresh before leaving for the details screen.
			if (pull != null) {
				pull.onFooterRefreshComplete();
			}
				getMagzineInfo(vmagItem.getVmagid(), "5");
				return;
			}
			if (searchType == 1) {
			readZine(vmagItem.getVmagid(), null);
			}
		}
	}
	/**
	 * Requests download info for the magazine and hands it to GetDownloadInfo with the article to
	 * open; a null articleId opens the first page.
	 */
	private void readZine(String vmagid, String articleId) {
		UserInfo user = UserInfo.currentUser;
		HttpGet httpGet = RequestManager.downloadRequest(user.getUserId(), user.getSessionId(), vmagid, "0", "2", "1");
		new GetDownloadInfo(vmagid, articleId).execute(httpGet);
	}
	/**
	 * 获取杂志数据：本地有xml缓存时直接解析，否则下载；完成后打开articleid对应的页面，articleid为null时打开封面
	 */
	class GetDownloadInfo extends AsyncTask<HttpGet, String, Zine> {
		String vmagid;
		String articleid;
		ProgressDialog pd;

		public GetDownloadInfo(String vmagid, String articleid) {
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		/**
		 * Download info is always fetched first. If a local XML file exists it is parsed;
		 * otherwise the magazine XML is fetched from the URL in the download info and written to a
		 * file named by the parsed zine's id. Any exception returns null.
		 */
		@Override
		protected Zine doInBackground(HttpGet... params) {
			try {
				XmlPullParser parser = HttpHelper.getXML(params[0]);
				if (parser != null) {
					try {
						Magazine mag = ParserHelper.getDownloadInfo(parser);
						File file = FileUtil.getMagXMLFile(vmagid, false);
						Zine zine;
						if (file != null) {
							// 已下载
							Log.d("UI", "杂志xml数据有本地缓存，直接生成Zine对象");
							zine = ZineParser.parseZine(file);
						} else {
							String url = mag.getUrl();
							Log.d("UI", "++++" + url);
							HttpGet httpGet = new HttpGet(url);
							zine = HttpHelper.getZineXML(httpGet);
							if(zine != null){
								long s = System.currentTimeMillis();
								File xmlfile = FileUtil.getMagXMLFile(zine.getId(), true);
								ZineParser.zineToFile(xmlfile, zine);
								long t = System.currentTimeMillis();
							}
						}
						return zine;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Zine result) {
			if (pd != null) {
				pd.dismiss();
			}
			if (result != null) {
				if (!isCancelled()) {
					getDownloadInfoSuccess(articleid, result);
				}
			}
			if (result == null) {
				readHotArticleFail();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(SearchMagzineActivity.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task with interruption of its background work.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					GetDownloadInfo.this.cancel(true);
				}
			});
			pd.show();
			super.onPreExecute();
		}
	}
	private void readHotArticleFail() {
		VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
			}

			@Override
			public void onCancelListener() {

			}
		}, getResources().getString(R.string.null_date));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}
	/**
	 * Finds the index of the page whose id equals articleid, walking pages in order; with pages a,
	 * b and c and articleid "c" the result is 2. When no page matches, including a null articleid,
	 * it stays 0.
	 */
	public void getDownloadInfoSuccess( String articleid, Zine zine) {
		int page = 0;
		int i = 0;
		for (ZinePage p : zine.getPages()) {
			if (p.getId().equals(articleid)) {
				page = i;
				break;
			}
			i++;
		}
		ZineActivity.invoke(this, zine.getId(), page, false);
	}

	/**
	 * 本地已有杂志xml时直接解析并打开对应页面
	 */
	private class ReadTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Opens the magazine only from its local XML file; returns false with nothing opened when
		 * no file exists. A null article id opens page 0.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			String vmagid = params[0];
			String articleid = params[1];
			File file = FileUtil.getMagXMLFile(vmagid, false);
			if (file != null) {
				long s = System.currentTimeMillis();
				Zine zine = ZineParser.parseZine(file);
				long t = System.currentTimeMillis() - s;
				Log.d("UI", "杂志xml数据有本地缓存，直接生成Zine对象" + t);
				int page = articleid == null ? 0 : zine.getZinePageByID(articleid);
				ZineActivity.invoke(SearchMagzineActivity.this, zine.getId(), page, false);
				success = true;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			closeLoadingDialog();
			super.onPostExecute(result);
		}

		/**
		 * startLoadingDialog here and closeLoadingDialog in onPostExecute bracket the background
		 * work.
		 */
		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			super.onPreExecute();
		}
	}

	@Override
	public void onClickSearch(VTopMenu topMenu2) {
		android.util.Log.i("UI", "onClickSearch = " + (topMenu2 == null) + ",," + viewFlipper.getDisplayedChild());
		this.topMenu = topMenu2;
		if (viewFlipper.getDisplayedChild() == 0) {
			topMenu.goBack();
		} else {
			viewFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		VPageController.topmenu.goBack();
	}

	private void quit() {
		// Confirming finishes this activity and then asks ActivityManager to restart this app's
		// package; cancelling does nothing.
		VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
				SearchMagzineActivity.this.finish();

				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.restartPackage(getPackageName());
			}

			@Override
			public void onCancelListener() {

			}
		}, getResources().getString(R.string.quit_comfirm_message));
		vd.setOK(true);
		vd.setCancel(true);
		vd.show();

	}

	@Override
	public void onFooterRefresh(PullToRefreshViewNew view) {
		Log.d("UI",totalCont+"  onFooterRefresh  "+allMResultList.size());
		if(!Util.isNetworkConnected(context))
		{
			Util.showToast(context, "无网络可用", Toast.LENGTH_LONG);
			pull.onFooterRefreshComplete();
			return;
		}
		
		if(allMResultList.size()<totalCont)
		postSearchRequest(searchKey, searchType + "");
		else
			pull.onFooterRefreshComplete(COUNT, allMResultList.size());
	}

	/**
	 * Loads the search tags into the grid; it uses the shared loading dialog through beforeSearch.
	 */
	class GetSearchKey extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected void onPreExecute() {
			beforeSearch();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser xml = null;
			error = false;
			try {
				xml = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return xml;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			try {
				// Parsing runs even when the fetch failed; an error or a null list then shows the
				// connection message, and the grid keeps its adapter, if any.
				searchKeyList = ParserHelper.getSearchTagList(result);
				mProgressDialog.dismiss();
				if (error || searchKeyList == null) {
					Util.showToast(SearchMagzineActivity.this, R.string.bad_connection, Toast.LENGTH_LONG);
					return;
				}
				gv.setAdapter(new GridViewAdapter(SearchMagzineActivity.this, searchKeyList));
				gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// Tapping a tag only fills the search box and moves the cursor to its end; the
				// search itself still starts from the top menu.
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Log.d("", "gv-searchKeyList=1=" + position);
						Log.insertAction(searchKeyList.get(position).getName());
						VTopMenu.mSearchEdit.setText(searchKeyList.get(position).getName());
						VTopMenu.mSearchEdit.setSelection(searchKeyList.get(position).getName().length());
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

	public class MyView {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * Tag grid adapter that reuses row views by storing a MyView holder in each view's tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<SearchTagItem> searchKeyList;

		public GridViewAdapter(Context context, ArrayList<SearchTagItem> searchKeyList) {
			this.searchKeyList = searchKeyList;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid instead of failing.
			return searchKeyList == null ? 0 : searchKeyList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchKeyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				View view = LayoutInflater.from(context).inflate(R.layout.searchkey_grid_item, null);
				myView = new MyView();
				myView.imageView = (ImageView) view.findViewById(R.id.iv);
				myView.textView = (TextView) view.findViewById(R.id.tv);
				view.setTag(myView);
				convertView = view;
			} else {
				myView = (MyView) convertView.getTag();
			}
			String key = searchKeyList.get(position).getName();
			myView.imageView.setBackgroundResource(R.drawable.searchkey_grid_selector);
			myView.textView.setText(key);

			return convertView;

		}

	}

	/**
	 * Fetches one page of search results. The error flag set in doInBackground is read in
	 * onPostExecute, which runs after it.
	 */
	class GetSearchResult extends AsyncTask<HttpPost, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected void onPreExecute() {
			beforeSearch();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpPost... params) {
			XmlPullParser xml = null;
			error = false;
			try {
				xml = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.d("", "GetSearchResult=" + e.toString());
				error = true;
				e.printStackTrace();
			}
			return xml;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			try {

				Log.d("", "GetSearchResult=result" + (result==null));
				// Both a thrown fetch and a null parser go to searchError, as does a null parsed
				// list below; a non-null empty list still renders and shows the no-content
				// message.
				if (error || result == null) {
					searchError();
					return;
				}
				ArrayList<MagItem> mResultList = ParserHelper.getSearchMagList(result);
				if (mResultList == null) {
					searchError();
				} else {
					afterSearchResult(mResultList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
