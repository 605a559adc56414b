/*
 * Entry activity of a tablet magazine reader. It shows a splash layout, logs in with the user
 * saved by the DAO, and then posts a delayed message to finishHandler, which opens VPageController
 * and finishes this activity. On login failure that message also carries a "loginfailure" flag. A
 * second path fetches the home page (HomePageTask, getHomePageSuccess, initHomePage) and builds a
 * screen of five tab buttons; each tab swaps a GridView into mMagListContainer and tags the
 * container, which the refresh button and onResume read back. Every request runs in an AsyncTask
 * that returns an XmlPullParser, and ParserHelper reads it on the UI thread. The static mOrderList
 * and context are shared with other screens through the static order helpers at the end.
 */
package viva.android.pad;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoria.vview.VHorizontalScrollView;
import com.ixnoria.vview.VSlideMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.CategoryAdapter;
import viva.android.pad.adapter.HotArtcileAdapter;
import viva.android.pad.adapter.MagItemAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.DeviceInfo;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.AdViewFilpper;
import viva.android.pad.view.MagViewAnimator;
import viva.android.pad.view.Splash;
import viva.android.pad.vmag.model.AdItem;
import viva.android.pad.vmag.model.BrandInfo;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class VMag extends VMagApp implements VSlideMenu.OnVSlideMenuClick, AdViewFilpper.OnAnimationListener {

	public static final String TAG = VMag.class.getName();
	/**
	 * Application context kept statically; the static checkIsOrdered helpers resolve their tag
	 * strings through it, so they need onCreate to have run first.
	 */
	public static Context context;
	boolean welcome_or_not = false;//欢迎画面
	// 只保留一个vmag实例
	public static VMag instance;
	Button mOrderButton;
	Button mLatestButton;
	Button mHotButton;
	Button mRankButton;
	Button mCategoryButton;
	// 筐架背景
	MagViewAnimator mMagListContainer;
	// 广告轮播栏
	AdViewFilpper mHomepageAdZoon;
	int currentAD = 0;
	ImageButton mToSearch; // 搜索
	
	HomePage mHomepage;
	// 系统设置
	ImageView mSetting;
	// 刷新系统
	ImageView mReflush;
	// 我的杂志
	ImageView mCollectBookMark;
	TextView mAppName;
	// 广告栏小圈圈
	ImageView[] iv_indicatorTopAd; // 底部索引数组
	
	ArrayList<BrandInfo> mBrandInfoList;
	private MagItemAdapter mRankAdapter;
	private MagItemAdapter mLeastAdapter;
	private MagItemAdapter mOrderAdatper;
	private HotArtcileAdapter mHotArticleAdapter;
	ArrayList<HotArticleItem> mHotArticleList;
	ArrayList<MagItem> mRankList;
	ProgressDialog mProgressDialog;
	Splash mSplashView;
	/**
	 * Both branches open VPageController and finish this activity. Message 1 comes from loginFail
	 * and adds "loginfailure" = true to the extras; loginSuccess sends 2, which takes the plain
	 * branch.
	 */
	Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				Intent intent = new Intent();
				intent.setClass(VMag.this, VPageController.class);
				Bundle b = new Bundle();
				b.putBoolean("loginfailure", true);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(VMag.this, VPageController.class);
				startActivity(intent);
				finish();
			}
		};
	};

	/**
	 * Subscribed magazines, static so other screens can read and change it through getOrderList,
	 * setOrderList, AddOrderListElement and deleteOrderListElement. Both order tasks replace it.
	 */
	private static ArrayList<MagItem> mOrderList;

	LinearLayout llIndicatorTopAd;

	VSlideMenu slidemenu;

	/**
	 * Written on the background thread by LoginTask.doInBackground and read in its onPostExecute;
	 * AsyncTask makes writes from doInBackground visible to onPostExecute.
	 */
	public boolean errorInLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Set before anything below uses FileUtil paths.
		FileUtil.setRootPath();
		
		context = this.getApplicationContext();
		float appDensity = context.getResources().getDisplayMetrics().density;

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		System.out.println("独立像素   "+density);
		int height = this.getResources().getDisplayMetrics().heightPixels;
		int width = this.getResources().getDisplayMetrics().widthPixels;
		
		instance = this;
		errorInLogin = false;

		// Android accepts window features only before content is set, so this must stay ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.asus_welcome);
		mSplashView = (Splash) findViewById(R.id.splash_content);

		// HttpHelper gets its context before loginLjw starts the first request through it.
		HttpHelper.context = getApplicationContext();

		loginLjw();

		if (Util.is3G(getApplicationContext())) {
			String viva = context.getResources().getString(R.string.toast_suggestion);
			Util.showToast(context, viva, Toast.LENGTH_LONG);
		}

		Const.device = new DeviceInfo(this);
	}

	/**
	 * Drops the cached cover bitmaps of the rank, order and home page lists, then asks for a
	 * collection so the freed images can be reclaimed.
	 */
	public void onLowMemory() {
		// 当系统内存紧张时，清理magitem中的图片对象
		Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		if (mRankList != null) {
			for (MagItem magItem : mRankList) {
				magItem.setBitmap(null);
			}
		}

		if (mOrderList != null) {
			for (MagItem magItem : mOrderList) {
				magItem.setBitmap(null);
			}
		}

		// 首页杂志
		if (mHomepage != null && mHomepage.getMagItemList() != null) {
			for (MagItem magItem : mHomepage.getMagItemList()) {
				magItem.setBitmap(null);
			}
		}
		// 调用gc
		System.gc();

		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "VMag 结束,停止服务");
		errorInLogin = false;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		int ii = getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);

	}

	// ------------------http调用流程开始------------------//
	private void loginLjw() {
		// Asynchronous method;
		DAO dao = DAOFactory.getDAO(this
				.getApplicationContext());
		// With no saved user the login request is built with an empty user id; loginSuccess later
		// saves whatever user the server returns.
		UserInfo.currentUser = dao.getUser();
		new LoginTask()
				.execute(RequestManager.login(this, UserInfo.currentUser == null ? ""
						: UserInfo.currentUser.getUserId()));
	}



	/**
	 * The three start methods dereference UserInfo.currentUser without checking it, so they run
	 * only on the branch where it is set.
	 */
	private void getHomePage() {

		if (UserInfo.currentUser == null) { // 如果user表中没有保存信息，走向失败
			loginFail();
		} else { // 如果user表中有保存过信息，使用以前的user进入首页
			startHomePageTask();
			startgetOrderTast();
			startBookMarkTast();
		}
	}

	private void startgetOrderTast() {
		new GetMyOrderFirstTast().execute(RequestManager.subscribeRequest(
				UserInfo.currentUser.getUserId(), UserInfo
						.currentUser.getSessionId(), "1"));
	}

	private void startBookMarkTast() {
		new BookmarkTask().execute(RequestManager
				.queryBookMarkRequest(UserInfo
						.getCurrentUser().getUserId(), UserInfo
						.getCurrentUser().getSessionId(), ""));
	}

	private void startHomePageTask() {
		new HomePageTask().execute(RequestManager
				.indexRequest(UserInfo.currentUser.getUserId(), UserInfo
						.currentUser.getSessionId(), "1"));
	}

	/**
	 * Loads the home page under the shared progress dialog; a null parser (network error) goes to
	 * getHomePageFail, and the dialog closes on both outcomes.
	 */
	private class HomePageTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected void onPreExecute() {
			showProgressBar();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {

			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser == null) {
				getHomePageFail();
				closeProgressBar();
			} else {
				getHomePageSuccess(parser);
				closeProgressBar();
			}
		}
	}

	/**
	 * A thrown exception and a null parser both count as a failed login, leading to offline mode
	 * through loginFail.
	 */
	private class LoginTask extends AsyncTask<HttpGet, String, XmlPullParser> {



		@Override
		protected void onPreExecute() {
			errorInLogin = false;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			XmlPullParser parser=null;
			errorInLogin = false;
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (Exception e) {
				e.printStackTrace();
				errorInLogin = true;
				android.util.Log.d("xxxxxx", "initHomePage=1=" + errorInLogin);
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			android.util.Log.d("xxxxxx", "initHomePage=2=" + errorInLogin + ",,,,," + (parser == null));
			if (errorInLogin || parser == null) {

				loginFail();
				closeLoadingDialog();

			} else {
				loginSuccess(parser);
			}
		}
	}



	/**
	 * The parsed user replaces currentUser; it is written to the DB only when no user was stored
	 * before, so later logins update the in-memory user alone.
	 */
	private void loginSuccess(XmlPullParser parser) {

		Log.d("", "logintest=" + "loginSuccess");
		UserInfo user = ParserHelper.getUserInfoLjw(parser);
		if (UserInfo.currentUser == null) {
			UserInfo.currentUser = user;
			DAO dao = DAOFactory.getDAO(this
					.getApplicationContext());
			dao.saveUser(user);
		} else {
			UserInfo.currentUser = user;
		}

		UserInfo.isOnline = true;
		Log.d("xxxxxx", user.getVersion() + "  " + user.getType());

		Log.d("xx", "" + user.getUrl() + user.getVersion() + "  " + user.getType());
		// Forced upgrade happens when the server's version differs from the hard-coded string and
		// the type is "1". The dialog shows for an http or https URL. Without one the upgrade
		// can't be had, and the app quits as the dialog's quit button does.
		if (!"VIVACD_Android3.0(Pad)_AH_S1032.0003_V3.0.0_030715".equals(user.getVersion()) && "1".equals(user.getType())) {// 强制升级
			Log.d(TAG, "非最新版本，强制升级");
			if (URLUtil.isNetworkUrl(user.getUrl())) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.force_update)
						.setPositiveButton(R.string.comfirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 根据http url的路径去下载新版本
										Uri uri = Uri
												.parse(user.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
										VMag.this.finish();
									}
								})
						.setNegativeButton(R.string.quit,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 直接退出
										VMag.this.finish();
									}
								}).show();
			} else {
				finish();
			}

		} else {
			// Type "0" offers the same dialog, but its cancel button does nothing, so the flow
			// below carries on.
			if (!"VIVACD_Android3.0(Pad)_AH_S1032.0003_V3.0.0_030715".equals(user.getVersion()) && "0".equals(user.getType())) {// 非强制升级
				Log.d(TAG, "非最新版本，非强制升级");
				new AlertDialog.Builder(this)
						.setMessage(R.string.force_update)
						.setPositiveButton(R.string.comfirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 根据http url的路径去下载新版本
										Uri uri = Uri.parse(user.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
										VMag.this.finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
			}
			// These steps run at once, whether or not a dialog above is answered; two seconds
			// later message 2 opens VPageController and finishes this activity.
			initApp();
			startgetOrderTast();
			startBookMarkTast();
			finishHandler.sendEmptyMessageDelayed(2, 2000);
		}
	}

	private void initApp() {
		//检查图片缓存文件夹大小
		checkImageFolder();
		//检查离线杂志文件夹大小
		CheckMagazineFolder();

	}

	/**
	 * 检查图片缓存文件夹大小
	 */
	private void checkImageFolder() {
		// Only the files directly in the cache folder are summed. If listFiles returns null, the
		// for-each throws and the catch ends the check without deleting anything.
		try {
			File imageCacheFolder = FileUtil.getImageCachePath();
			long ImageCacheTotalFileSize = 0;
			// 50 * 1024 * 1024 = 52,428,800 bytes.
			long maxFileSize = 50 * 1024 * 1024;//图片缓存上限 50M
			if (imageCacheFolder != null) {
				File[] files = imageCacheFolder.listFiles();
				for (File file : files) {//遍历图片缓存文件下所有缓存文件并累加文件大小
					ImageCacheTotalFileSize += file.length();
				}

				if (ImageCacheTotalFileSize >= maxFileSize) {//如果缓存到达上限
					// files.length >> 2 is the count divided by 4, rounded down: with 10 files,
					// indexes 0 and 1 are deleted; with 3 files, none are. Which files those are
					// depends on listFiles order, which File does not define.
					for (int index = 0; index < files.length; index++) {
						if (index < (files.length >> 2)) {// 删除四分之一的文件
							files[index].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 遍历File获得目录大小
	 * @param f
	 * @return
	 */
	public long getFileSize(File f) {
		// Recursive total of all file lengths under f. An exception inside one directory ends that
		// level's loop, and the partial sum gathered so far is still returned.
		long size = 0;
		try {
			File flist[] = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 检查离线杂志文件夹大小,限制大小为1G
	 */
	private void CheckMagazineFolder() {
		// The downloaded items are read before the delete below, so their ids still protect their
		// folders.
		DAO dao = DAOFactory.getDAO(this);
		ArrayList<DownloadItem> downloadItemList=dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		try {
			// 1073741824 bytes is 2^30, one GiB.
			final long maxDirSize = 1073741824;//离线杂志文件夹上限 1GB
			File magazineFolder = FileUtil.getMagazineRoot();
			File[] files = magazineFolder.listFiles();
			if(getFileSize(magazineFolder)>=maxDirSize){
				// Over the limit, download items with state 1 are removed from the DB, then every
				// folder that no downloaded item names is removed with its files.
				dao.deleteAllDownloadItem(DownloadItem.TYPE_ONLINEREAD);
				ArrayList<String> vmagids = new ArrayList<String>();
				for (DownloadItem item : downloadItemList) {
					vmagids.add(item.getVmagid());
				}
				for (int i = 0; i < files.length; i++) {
					//检测当前杂志是否为离线杂志(maganizes/vmag目录下的文件是否是已离线文件)
					if(!vmagids.contains(files[i].getName())){
						FileUtil.deleteMagazine(files[i].getName());
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the app offline and shows a toast, then leaves for VPageController two seconds later
	 * with the failure flag.
	 */
	private void loginFail() {

		Log.d("", "logintest=" + "loginFail");
		UserInfo.isOnline = false; // 设置设备处于“离线模式”
		String viva = getResources().getString(R.string.login_fail_tolocal);
		// 如果login失败，转到离线界面
		Util.showToast(this, viva, Toast.LENGTH_LONG);
		finishHandler.sendEmptyMessageDelayed(1, 2000);
	}

	private void isNewVersion() {

	}

	private void getHomePageSuccess(XmlPullParser parser) {

		// A parser that yields no HomePage is handled the same as a failed request: the offline
		// path.
		mHomepage = ParserHelper.getHomePage(parser);
		if (mHomepage == null) {
			getHomePageFail();
		} else {
			initHomePage();
		}
	}

	private void getHomePageFail() {

		loginFail();
	}

	// ---------------http调用流程结束-------------//

	// ---------------infalte view 开始-----------------//

	public void initHomePage() {
		// Replaces the splash layout, so views must be looked up again here. mHomepage must
		// already be set, because resetLastest and setAdView read it.
		android.util.Log.d("", "initHomePage===");

		setContentView(R.layout.homepage);
		welcome_or_not = true;
		// 获取各个控件的实例
		mMagListContainer = (MagViewAnimator) findViewById(R.id.homepage_magbar);
		mOrderButton = (Button) findViewById(R.id.homepage_button_myorder);
		mLatestButton = (Button) findViewById(R.id.homepage_button_latest);
		mHotButton = (Button) findViewById(R.id.homepage_button_hot);
		mRankButton = (Button) findViewById(R.id.homepage_button_rank);
		mCategoryButton = (Button) findViewById(R.id.homepage_button_category);
		mAppName = (TextView) findViewById(R.id.homepage_app_name);
		mCollectBookMark = (ImageView) findViewById(R.id.homepage_collect_and_bookmark);
		mSetting = (ImageView) findViewById(R.id.homepage_setting);
		mReflush = (ImageView) findViewById(R.id.homepage_reflush);
		mHomepageAdZoon = (AdViewFilpper) findViewById(R.id.homepage_adbar);
		mHomepageAdZoon.setAnimationListener(this);

		mAppName.setText(getResources().getString(R.string.app_name));
		mToSearch = (ImageButton) findViewById(R.id.homepage_start_search);

		// ------------最新杂志点开状态开始--------------
		// 默认点击最新杂志类型
		mLatestButton.setSelected(true);
		// ------------最新杂志点开状态结束--------------
		llIndicatorTopAd = (LinearLayout) findViewById(R.id.indicatorTopAd);
		Log.d("", "llIndicatorTopAd0=" + (llIndicatorTopAd == null));
		VHorizontalScrollView ehs = (VHorizontalScrollView)findViewById(R.id.ehs);
		// The scroll callbacks only log.
		ehs.setScrollStateListener(new VHorizontalScrollView.IScrollStateListener() {
			
			@Override
			public void onScrollMostRight() {
				Log.d("", "MainActivity=onScrollMostRight");
				
			}
			
			@Override
			public void onScrollMostLeft() {
				Log.d("", "MainActivity=onScrollMostLeft");
			}
			
			@Override
			public void onScrollFromMostLeft() {
				Log.d("", "MainActivity=onScrollFromMostLeft");
				
			}
			
			@Override
			public void onScrollFromMostRight() {
				Log.d("", "MainActivity=onScrollFromMostRight");
				
			}
		});
		slidemenu = (VSlideMenu)findViewById(R.id.slidemenu);
		// Menu clicks come back to onVSlideMenuClick.
		slidemenu.setOnVSlideMenuClick(this);
		slidemenu.initView();

		buttonListener();
		resetLastest();
		setAdView();

	}



	// 显示本地收藏的杂志 直接跳转
	private void showLocalZine() {
		VMy.invoke(this);
	}

	// 显示系统相关的东东
	private void showSetting() {

		SystemSetActivity.invoke(this,View.GONE);
	}

	/**
	 * Does nothing without a logged-in user; otherwise GetMyOrderTask shows its own dialog and
	 * calls back into getMyOrderSuccess or getMyOrderFail.
	 */
	private void getMyOrder() {
		if (UserInfo.currentUser != null) {
			new GetMyOrderTask()
					.execute(RequestManager.subscribeRequest(
							UserInfo.currentUser.getUserId(), UserInfo
									.currentUser.getSessionId(), "1"));
		}
	}

	// 获取我的己订阅的杂志后管理滑动栏      成功后
	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		// 设置adapter
		if (list == null) {
			getMyOrderFail();

		} else {
			// mOrderList is static, so clearing the old list also empties it for any screen still
			// holding that reference from getOrderList.
			if (mOrderList != null) {
				mOrderList.clear();
			}
			mOrderList = list;

			mMagListContainer.removeAllViews();
			try {
				GridView gd = (GridView) View.inflate(this,
						R.layout.grid_maglist, null);
				mMagListContainer.addView(gd);
				mOrderAdatper = new MagItemAdapter(this,
						mOrderList);
				gd.setAdapter(mOrderAdatper);
				gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Grid position arg2 indexes mOrderList directly, since the adapter was
						// built on that same list.
						getMagzineInfo(mOrderList.get(arg2)
								.getVmagid(),
								GetMagazineTask.SRC_MYORDER);

					}
				});

				mMagListContainer.setTag("myorder");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private void getMyOrderFail() {
		mMagListContainer.removeAllViews();
	}

	/**
	 * 获取热门文章列表
	 */
	private void getHotArticle() {
		// After one successful fetch the list is cached, so this call and the refresh button
		// redraw it without asking the server again.
		if (UserInfo.getCurrentUser() != null) {
			if (mHotArticleList == null) {
				new GetHotActicleTask()
						.execute(RequestManager.hotArticleRequest(
								UserInfo.getCurrentUser()
										.getUserId(), UserInfo.getCurrentUser()
										.getSessionId()));
			} else {
				getHotArticleSucess(mHotArticleList);
			}
		}
	}

	/**
	 * 获取热门文章列表失败
	 */
	private void getHotArticleFail() {
		mMagListContainer.removeAllViews();
	}

	/**
	 * 获取热门文章列表成功
	 * @param list
	 */
	private void getHotArticleSucess(ArrayList<HotArticleItem> list) {
		// Rebuilds the hot-article grid; a null list clears the container instead.
		if (list == null) {
			getHotArticleFail();
			return;
		}

		mHotArticleList = list;
		mMagListContainer.removeAllViews();
		try {
			GridView gd = (GridView) View.inflate(this,
					R.layout.grid_hotarticle, null);
			mMagListContainer.addView(gd);
			mHotArticleAdapter = new HotArtcileAdapter(this,
					mHotArticleList);
			gd.setAdapter(mHotArticleAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Passes the item's vmagid and article id to readHotArticle, which opens the
					// magazine at that article.
					readHotArticle(mHotArticleList.get(arg2).getVmagid(),
							mHotArticleList.get(arg2).getArticle());
				}
			});

			mMagListContainer.setTag("hotarticle");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求下载内容
	 * @param vmagid
	 * @param articleid
	 */
	private void readHotArticle(String vmagid, String articleid) {
		// Expects a logged-in user: currentUser is dereferenced without a check. GetDownloadInfo
		// then resolves the magazine and opens the page matching articleid.
		UserInfo users = UserInfo.currentUser;
		HttpGet httpGet = RequestManager.downloadRequest(users.getUserId(),
				users.getSessionId(), vmagid, "0", "2", "1");
		new GetDownloadInfo(vmagid, articleid).execute(httpGet);
	}

	/**
	 * 热门文章选取的文章不存在 补充解释
	 */
	private void readHotArticleFail() {
		VDialog vd = new VDialog(this,  new VDialog.VDialogClickListener() {
			@Override
			public void onConfirmListener() {

			}
			@Override
			public void onCancelListener() {

			}
		},getResources().getString(R.string.null_date));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}

	/**
	 * Resolves a magazine into a Zine. It prefers the locally cached XML for vmagid; otherwise it
	 * downloads the zine from the URL in the download info and writes it to the cache under the
	 * zine's own id. Any exception yields null, which shows the not-found dialog.
	 */
	class GetDownloadInfo extends AsyncTask<HttpGet, String, Zine> {
		ProgressDialog pd;
		String vmagid, articleid;

		public GetDownloadInfo(String vmagid, String articleid) {
			this.vmagid = vmagid;
			this.articleid = articleid;

		}

		@Override
		protected Zine doInBackground(HttpGet... arg0) {

			try {
				XmlPullParser parser = HttpHelper.getXML(arg0[0]);
				if (parser != null) {
					try {
						Magazine magInfo = ParserHelper.getDownloadInfo(parser);
						Zine zine = null;
						File file = FileUtil.getMagXMLFile(vmagid, false);
						// A null file is taken to mean no local copy, and only then is the network
						// used.
						if (file != null) {
							Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
							zine = ZineParser.parseZine(file);
						} else {
							String url = magInfo.getUrl();
							Log.d(TAG, "++++" + url);
							HttpGet request = new HttpGet(url);
							zine = HttpHelper.getZineXML(request);
							if (zine != null) {
								long t1 = System.currentTimeMillis();
								// 存储数据到本地
								File xmlfile = FileUtil.getMagXMLFile(zine.getId(), true);
								ZineParser.zineToFile(xmlfile, zine);
								long t2 = System.currentTimeMillis();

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
		protected void onPostExecute(Zine zine) {

			if (pd != null) {
				pd.dismiss();
			}
			if (zine != null && !isCancelled()) {
				getDownloadInfoSuccess(articleid, zine);

			}
			if (zine == null) {
				readHotArticleFail();

			}
		}

		protected void onCancelled() {
			super.onCancelled();

		};

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VMag.this);
			pd.setMessage(VMag.this
					.getString(R.string.data_is_loading));
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task with interruption; AsyncTask then calls
			// onCancelled instead of onPostExecute, so no page opens.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					GetDownloadInfo.this.cancel(true);
				}
			});
			pd.show();
			super.onPreExecute();
		}

	}

	/**
	 * Opens the zine at the page whose id equals articleid. Pages [a, b, c] with "c" give index 2;
	 * an id that matches no page leaves index 0, the first page.
	 */
	private void getDownloadInfoSuccess(String articleid, Zine zine) {
		try {
			int index = 0, i = 0;
			for (ZinePage p : zine.getPages()) {
				if (p.getId().equals(articleid)) {
					index = i;
					break;
				}
				i++;
			}
			ZineActivity.invoke(VMag.this,zine.getId(), index, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Builds one ImageView per ad. Ids 0, 1, 2… follow list order, so the index reported by
	 * onAnimationEnd selects the matching indicator.
	 */
	private void setAdView() {
		// 先移除所有滚动广告
		mHomepageAdZoon.removeAllViews();
		// 获取广告列表
		List<AdItem> adlist = mHomepage.getAdItemList();
		int count = 0;//id
		for (final AdItem ad : adlist) {
			ImageView imgView = new ImageView(this);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An ad without a URL opens the magazine's detail page. One with a URL treats
					// it as an article id and opens that page through readHotArticle.
					if (TextUtils.isEmpty(ad.getUrl())) {
						getMagzineInfo(ad.getVmagid(),
								GetMagazineTask.SRC_HOMEPAGE);
					} else {
						readHotArticle(ad.getVmagid(), ad.getUrl());
					}
				}
			});
			if (ad.getBitmap() != null) {
				imgView.setImageBitmap(ad.getBitmap());
			} else {
				// Either returns a bitmap at once or reports later through success; both paths
				// store it on the ad so later rebuilds reuse it.
				Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

							@Override
							public void success(Bitmap bitmap) {
								ad.setBitmap(bitmap);
								imgView.setImageBitmap(bitmap);
							}

							@Override
							public void fail(String msgf) {
							}
						}, ad.getImg());
				if (bm != null) {
					ad.setBitmap(bm);

					imgView.setImageBitmap(bm);
				}
			}
			imgView.setId(count++);
			mHomepageAdZoon.addView(imgView);
		}
		Log.d("", "llIndicatorTopAd1=" + (llIndicatorTopAd == null));
		// 小圈圈
		addIndicatorTopAD();
	}

	/**
	 * 广告轮播栏 索引
	 */
	private void addIndicatorTopAD() {

		// Each indicator gets weight 1 out of a weightSum equal to the ad count, so they share the
		// row evenly. Expects at least one ad, since index 0 is made visible after the loop.
		List<AdItem> list = mHomepage.getAdItemList();

		llIndicatorTopAd.setWeightSum(list.size());
		iv_indicatorTopAd = new ImageView[list.size()];
		for (int i = 0; i < list.size(); i++) {
			iv_indicatorTopAd[i] = new ImageView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			iv_indicatorTopAd[i].setLayoutParams(llp);
			iv_indicatorTopAd[i]
					.setBackgroundResource(R.drawable.indicator_ad_top);
			iv_indicatorTopAd[i].setVisibility(View.INVISIBLE);
			llIndicatorTopAd.addView(iv_indicatorTopAd[i], llp);
		}

		iv_indicatorTopAd[0].setVisibility(View.VISIBLE);

	}

	/**
	 * Shows only the indicator at current and hides the rest; an index outside the array hides
	 * them all.
	 */
	private void updateIndicatorTopAD(int current) {

		List<AdItem> list = mHomepage.getAdItemList();
		for (int i = 0; i < iv_indicatorTopAd.length; i++) {
			if (current == i) {
				iv_indicatorTopAd[i].setVisibility(View.VISIBLE);
			} else {
				iv_indicatorTopAd[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Uses the home page's magazine list directly, so it needs no request and the refresh button
	 * just rebuilds the grid.
	 */
	private void resetLastest() {

		mMagListContainer.removeAllViews();
		try {
			GridView gd = (GridView) View.inflate(this,
					R.layout.grid_maglist, null);
			mMagListContainer.addView(gd);
			mLeastAdapter = new MagItemAdapter(this,
					mHomepage.getMagItemList());
			gd.setAdapter(mLeastAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					getMagzineInfo(mHomepage.getMagItemList().get(arg2)
							.getVmagid(),
							GetMagazineTask.SRC_LATEST);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMagListContainer.setTag("lastest");
	}

	/**
	 * Categories come from the home page data. A click opens MyCategoryActivity with that
	 * channel's id and brand list.
	 */
	private void resetCategory() {
		mMagListContainer.removeAllViews();
		GridView gd = (GridView) View.inflate(this,
				R.layout.grid_category, null);
		mMagListContainer.addView(gd);

		gd.setAdapter(new CategoryAdapter(this, mHomepage
				.getChnInfoList()));
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyCategoryActivity.invoke(VMag.this, mHomepage
						.getChnInfoList().get(arg2).getChannelid(), mHomepage
						.getChnInfoList().get(arg2).getBrandList());
			}
		});

		mMagListContainer.setTag("category");
	}

	/**
	 * Fetches hot articles under its own cancelable dialog. Errors are swallowed and give null,
	 * which clears the container.
	 */
	private class GetHotActicleTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... arg0) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(arg0[0]);

			} catch (Exception e) {

			}
			return parser;
		}

		protected void onCancelled() {
			super.onCancelled();

		};

		@Override
		protected void onPostExecute(XmlPullParser parser) {

			if (parser == null) {
				getHotArticleFail();
				if (pd != null) {
					pd.dismiss();
				}

			} else {
				getHotArticleSucess(ParserHelper.getHotArticleList(parser));
				if (pd != null) {
					pd.dismiss();
				}
				super.onPostExecute(parser);
			}

		}

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(VMag.this);
			pd.setMessage(VMag.this
					.getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetHotActicleTask.this.cancel(true);

				}
			});
			super.onPreExecute();
		}

	}

	/**
	 * As with hot articles, the rank list is fetched once per activity and then reused, on refresh
	 * too.
	 */
	private void getRank() {
		if (UserInfo.getCurrentUser() != null) {
			if (mRankList == null) {
				new GetRankMagTask()
						.execute(RequestManager.rankRequest(
								UserInfo.currentUser
										.getUserId(), UserInfo.currentUser
										.getSessionId(), "1"));
			} else {
				getRankSuccess(mRankList);
			}
		}
	}

	// 获取排行榜有准备界面
	private void getRankSuccess(ArrayList<MagItem> list) {
		if (list == null) {
			getRankFail();
		} else {

			mRankList = list;
			mMagListContainer.removeAllViews();

			GridView gd = (GridView) View.inflate(this,
					R.layout.grid_maglist, null);
			mMagListContainer.addView(gd);
			mRankAdapter = new MagItemAdapter(this, mRankList);
			gd.setAdapter(mRankAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					getMagzineInfo(mRankList.get(arg2).getVmagid(),
							GetMagazineTask.SRC_RANK);
				}
			});

			mMagListContainer.setTag("rank");
		}

	}

	private void getRankFail() {

		mMagListContainer.removeAllViews();
	}

	/**
	 * Each tab marks itself selected and clears the other four, so exactly one stays selected.
	 * clickReflushToDo relies on that to tell which loader to rerun.
	 */
	private void buttonListener() {
		// ========== my order button listener ============
		mOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mOrderButton.setSelected(true);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);

				// The tag is set before the request finishes, so onResume can tell the order tab
				// is open while its data is still loading.
				if (!"myorder".equals(mMagListContainer.getTag())) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("myorder");
				getMyOrder();
			}
		});

		// ========== my order button listener ends ========

		// =============latest button listener starts==============
		mLatestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mOrderButton.setSelected(false);
				mLatestButton.setSelected(true);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);

				arg0.setPressed(true);
				if (!mMagListContainer.getTag().equals("latest")) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("latest");
				resetLastest();
			}
		});
		// =============latest button listener ends==============

		// =============hot button listener starts===============
		mHotButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(true);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				if (!"hotarticle".equals(mMagListContainer.getTag())) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("hotarticle");
				getHotArticle();
			}
		});

		// =============hot button listener ends=================

		// =============rank button listener starts===============
		mRankButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(true);
				mCategoryButton.setSelected(false);
				// Calls equals on the tag itself, so it relies on the tag that resetLastest sets
				// in initHomePage.
				if (!mMagListContainer.getTag().equals("rank")) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("rank");

				getRank();
			}
		});

		// =============rank button listener ends=================

		// =============category button listener starts===============
		mCategoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(true);
				mMagListContainer.removeAllViews();
				mMagListContainer.setTag("category");
				resetCategory();

			}
		});

		// =============category button listener ends=================

		mCollectBookMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showLocalZine();
			}
		});

		mSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showSetting();
			}
		});

		mReflush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickReflushToDo();
			}
		});
		mToSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(VMag.this, SearchMagzineActivity.class);
				startActivity(intent);
			}
		});
	}

	// //////////-----------------------------处理进度条开始-----------------------//////

	public void showProgressBar() {
		showProgressBar(null);

	}

	/**
	 * Shares one dialog, mProgressDialog, with closeProgressBar. It is not cancelable, so it stays
	 * until closeProgressBar dismisses it. Calling again while it is showing changes nothing.
	 */
	public void showProgressBar(final AsyncTask<HttpGet, String, XmlPullParser> task) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
			}
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
				// The dialog's window exists once show has run, which is why gravity is set after
				// show.
				mProgressDialog.getWindow().setGravity(Gravity.BOTTOM);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCancelAbleProgressBar() {
		try {
			// Always creates a fresh, cancelable dialog. The previous one is dismissed first.
			closeProgressBar();
			mProgressDialog = null;
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
				mProgressDialog.setCancelable(true);

			}
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dismisses only a showing dialog; an exception from dismiss (for example, when its window is
	 * gone) is caught and printed.
	 */
	public void closeProgressBar() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// //////////-----------------------------处理进度条结束-----------------------//////

	private void clickReflushToDo() {
		// Reruns the loader of whichever tab is selected. Rank and hot read their caches, while
		// order always asks the server again.
		if (mRankButton.isSelected()) {
			getRank();
		} else if (mCategoryButton.isSelected()) {
			resetCategory();
		} else if (mHotButton.isSelected()) {
			getHotArticle();
		} else if (mOrderButton.isSelected()) {
			getMyOrder();
		} else if (mLatestButton.isSelected()) {
			resetLastest();
		}
	}

	/**
	 * Silent prefetch at login: fills the static mOrderList without touching the UI, so order
	 * checks work before the order tab is opened. On failure the old list stays.
	 */
	private class GetMyOrderFirstTast extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (parser != null) {
				mOrderList = ParserHelper.getOrderMagList(parser);
				super.onPostExecute(parser);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Same request as GetMyOrderFirstTast, but with a cancelable dialog; the result also redraws
	 * the order grid.
	 */
	private class GetMyOrderTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VMag.this);
			pd.setMessage(VMag.this
					.getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetMyOrderTask.this.cancel(true);

				}
			});
			super.onPreExecute();

		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... arg0) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {

			if (parser == null) {
				getMyOrderFail();
				if (pd != null) {
					pd.dismiss();
				}
			} else {
				getMyOrderSuccess(ParserHelper.getOrderMagList(parser));
				if (pd != null) {
					pd.dismiss();
				}
				super.onPostExecute(parser);
			}

		}
	}

	// get rank uasge for mags
	private class GetRankMagTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Belongs to GetRankMagTask, which fetches the rank list under its own dialog. Exceptions
		 * are swallowed into a null result, which clears the grid.
		 */
		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... arg0) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(arg0[0]);

			} catch (Exception e) {

			}
			return parser;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				getRankFail();
				if (pd != null) {
					pd.dismiss();
				}
			} else {

				getRankSuccess(ParserHelper.getRankList(result));
				if (pd != null) {
					pd.dismiss();
				}
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(VMag.this);
			pd.setMessage(VMag.this
					.getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					GetRankMagTask.this.cancel(true);

				}
			});

			super.onPreExecute();
		}

	}

	// ----------------get magzine detail info-------------

	private void getMagzineInfo(String vmagid, String source) {
		// Does nothing without a user. source is one of the GetMagazineTask constants and tells
		// the request which screen the click came from.
		if (UserInfo.getCurrentUser() != null) {
			HttpGet rm = RequestManager.magzineDetailsRequest(
					UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), vmagid, source);
			new GetMagazineTask(this).execute(rm);
		}
	}

	private void showNoResultDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.no_search_result)
				.setNegativeButton(
						getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	// --------quit dialog starts----------
	private void quit() {
		// Confirmation before leaving. Confirming finishes this activity and then calls
		// restartPackage for this package; cancelling keeps the app open.
		new AlertDialog.Builder(this)
				.setMessage(R.string.quit_comfirm_message)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								VMag.this.finish();
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(getPackageName());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	/**
	 * Stores the parsed bookmarks statically in VMYDownloadActivity. The result goes to the parser
	 * even when the request failed and returned null.
	 */
	private class BookmarkTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... arg0) {
			XmlPullParser pa = null;
			try {
				pa = HttpHelper.getXML(arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pa;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			VMYDownloadActivity.setBookMarkList(ParserHelper
					.getBookMarkList(result));
			super.onPostExecute(result);
		}

	}
	/**
	 * Reloads subscriptions when the order tab was the last one shown, so changes made on other
	 * screens appear on return. Before initHomePage the container is null and nothing runs.
	 */
	@Override
	protected void onResume() {

		if (mMagListContainer != null) {
			if (mMagListContainer.getTag() != null) {
				if ("myorder".equals(mMagListContainer.getTag())) {
					try {
						getMyOrder();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {

		quit();
	}

	/**
	 * Creates an empty list on first use, so callers never get null and all of them share the same
	 * instance.
	 */
	public static ArrayList<MagItem> getOrderList() {
		System.out.println("mOrderList" + mOrderList);
		if (mOrderList == null) {
			mOrderList = new ArrayList<MagItem>();
		}
		return mOrderList;
	}

	/**
	 * The current list is cleared even when mOrderList2 is null, which leaves an empty list in
	 * place.
	 */
	public static void setOrderList(ArrayList<MagItem> mOrderList2) {

		if (mOrderList != null) {
			mOrderList.clear();
		}
		if (mOrderList2 == null) {
			return;
		} else {

			mOrderList = mOrderList2;

		}
	}

	/**
	 * Returns false only before any list exists. No duplicate check is made, so adding the same
	 * item twice stores it twice.
	 */
	public static boolean AddOrderListElement(MagItem mMagItem) {

		System.out.println("mOrderList" + mOrderList);
		if (mOrderList != null) {
			mOrderList.add(mMagItem);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Removes the first item equal to mMagItem, if any, and returns true whenever a list exists,
	 * even if nothing was removed.
	 */
	public static boolean deleteOrderListElement(MagItem mMagItem) {
		System.out.println("mOrderList" + mOrderList);
		if (mOrderList != null) {
			mOrderList.remove(mMagItem);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Scans the order list for vmagid. It tags the button with order_string when the magazine is
	 * not subscribed and with cancel_order_string when it is, then returns that result; a null
	 * button is skipped.
	 */
	public static boolean checkIsOrdered_ljw(ImageView button, String vmagid) {

		if (getOrderList() != null) {
			int size = getOrderList().size();
			boolean isorder = false;

			for (int i = 0; i < size; i++) {
				if ((getOrderList().get(i).getVmagid()).equals(vmagid)) {
					isorder = true;
					break;
				}
			}

			if (!isorder) {
				if (button != null) {
					button.setTag(
							context.getResources().getString(R.string.order_string));
				}
				return isorder;
			} else {
				if (button != null) {
					button.setTag(
							context.getResources().getString(R.string.cancel_order_string));
				}
				return isorder;
			}

		}
		return false;
	}

	/**
	 * Same scan and tagging as checkIsOrdered_ljw.
	 */
	public static boolean checkIsOrdered(ImageView button, String vmagid) {

		if (getOrderList() != null) {
			int size = getOrderList().size();
			boolean isorder = false;

			for (int i = 0; i < size; i++) {
				if ((getOrderList().get(i).getVmagid()).equals(vmagid)) {
					isorder = true;
					break;
				}
			}

			if (!isorder) {
				if (button != null) {
					button.setTag(
							context.getResources().getString(R.string.order_string));
				}
				return isorder;
			} else {
				if (button != null) {
					button.setTag(
							context.getResources().getString(R.string.cancel_order_string));
				}
				return isorder;
			}

		}
		return false;
	}

	/**
	 * Same scan as the ImageView versions, but with no result, and button must not be null.
	 */
	public static void checkIsOrdered(Button button, String vmagid) {

		if (getOrderList() != null) {

			int size = getOrderList().size();
			boolean isorder = false;

			for (int i = 0; i < size; i++) {
				System.out.println("get()="
						+ (getOrderList().get(i).getVmagid()) + "=vmagid="
						+ vmagid + "~");
				if ((getOrderList().get(i).getVmagid()).equals(vmagid)) {
					isorder = true;
					break;
				}
			}

			if (!isorder) {
				button.setTag(
						context.getResources().getString(R.string.order_string));
			} else {
				button.setTag(
						context.getResources().getString(R.string.cancel_order_string));
			}

		}
	}

	/**
	 * OnVSlideMenuClick的接口实现
	 */
	@Override
	public void onVSlideMenuClick(String item, int selected) {
		// Menu clicks are only logged here.
		android.util.Log.d("","onVSlideMenuClick="+item+","+selected);
	}

	@Override
	public String getPageID() {
		return null;
	}

	/**
	 * Nothing is needed when an ad slide starts; the indicator is updated in onAnimationEnd.
	 */
	@Override
	public void onAnimationStart() {

	}

	/**
	 * index is used as the index of the ad now shown, matching the ids set in setAdView.
	 */
	@Override
	public void onAnimationEnd(int index) {
		updateIndicatorTopAD(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to quit, as onBackPressed does; the key goes no further.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
