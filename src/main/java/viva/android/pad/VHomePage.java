/*
 * Runs the magazine home screen. When a user is logged in it requests the home page, the
 * subscription list and the bookmarks from the server; it also draws the cached home page straight
 * away and restarts unfinished downloads. The channel slide menu switches between the synthetic
 * "latest" layout, built from the home page's magazine items, and per-channel rows that are
 * fetched once and kept in all_channels. The tab buttons swap the contents of mMagListContainer
 * among the subscription, hot-article, rank and category views. Each network call runs in an
 * AsyncTask whose onPostExecute calls a success or fail method of the activity on the UI thread.
 * The subscription list lives in a static field, so other screens read and change it through the
 * static accessors.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoria.vview.VHorizontalScrollView;
import com.ixnoria.vview.VLinearLayout;
import com.ixnoria.vview.VSlideMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.CategoryAdapter;
import viva.android.pad.adapter.HotArtcileAdapter;
import viva.android.pad.adapter.MagItemAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.ShouYeLeftItemLayout;
import viva.android.pad.ljw.ShouYeRightItemLayout;
import viva.android.pad.ljw.ZhaZhiItemLayout;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.AdViewFilpper;
import viva.android.pad.view.MagViewAnimator;
import viva.android.pad.view.VTopMenu;
import viva.android.pad.vmag.model.AdItem;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.BrandInfo;
import viva.android.pad.vmag.model.BrandItem;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class VHomePage extends VMagApp implements VSlideMenu.OnVSlideMenuClick,
		AdViewFilpper.OnAnimationListener, View.OnClickListener,
		VLinearLayout.OnVLinearLayoutTouchEvent {

	public static final String TAG = VHomePage.class.getName();

	/**
	 * Set back to false each time initHomePage lays out a home page.
	 */
	boolean welcome_or_not = false;// 开机欢迎页面是否已经显示

	int currentAD = 0;

	/**
	 * True from onPause until onResume. While it is set, onClick drops item taps, so a tap that
	 * arrives after the activity has paused starts no request.
	 */
	boolean isPause = false;

	TextView mAppName;// 版本名称

	/**
	 * The tag string on this container records which list it holds: "myorder", "hotarticle",
	 * "rank", "category" or "lastest". The tab handlers compare the tag to decide whether to clear
	 * the old views before loading.
	 */
	MagViewAnimator mMagListContainer; // flipper
	AdViewFilpper mHomepageAdZoon;
	Button mOrderButton, mLatestButton, mHotButton, mRankButton,
			mCategoryButton;

	Context context;
	HomePage mHomepage;

	ProgressDialog mProgressDialog;

	private MagItemAdapter mOrderAdatper;

	private MagItemAdapter mRankAdapter;

	private HotArtcileAdapter mHotArticleAdapter;

	/**
	 * Static, so it outlives this activity and is shared through getOrderList and the other static
	 * accessors. GetMyOrderFirstTast fills it in the background at start-up, and getMyOrderSuccess
	 * later replaces it.
	 */
	private static ArrayList<MagItem> mOrderList;

	/**
	 * Made visible by initHomePage. Its background is set to white for the latest layout and to
	 * the brand colour for a channel layout.
	 */
	LinearLayout mag_content;
	
	/**
	 * Holds the latest rows, the category grid or the channel rows, and every redraw empties it
	 * first. Its swipe callbacks come back to this activity.
	 */
	VLinearLayout mag_zone;

	LinearLayout llIndicatorTopAd;
	
	/**
	 * Holds one indicator dot per ad of the current channel, built by addIndicatorTopAD. It stays
	 * null until the first ad image has a bitmap.
	 */
	ImageView[] iv_indicatorTopAd;

	/**
	 * Holds the item whose control was last tapped in a channel row. SrcibeMagazineReqeust adds it
	 * to VMag's order list when the server accepts the subscription.
	 */
	MagItem ljw_点击订阅的杂志;

	RelativeLayout homepage_centerbar;

	/**
	 * Holds the magazines of the channel on screen, read by afterGetMagazineByChannelId. It comes
	 * either from the all_channels cache or from a fresh GetMagazineListByChannleId reply.
	 */
	ArrayList<MagItem> mCurrentChannleList;

	ArrayList<BrandItem> mChannleBrandInfoList;

	ArrayList<BrandInfo> mBrandInfoList;

	ArrayList<HotArticleItem> mHotArticleList;

	ArrayList<MagItem> mRankList;

	private MagItemAdapter mLeastAdapter;

	/**
	 * Reset by each setAdView run and set once the first ad bitmap is in place. A bitmap can
	 * arrive three ways (already on the AdItem, returned at once, or later through the consumer),
	 * and this flag makes the indicator row get built just once per run.
	 */
	boolean hasAD = false;

	/**
	 * Holds the URL of the last tapped hot article or type "1" ad. getDownloadInfoSuccess hands it
	 * to ZineActivity.
	 */
	private String skipId = "";

	/**
	 * Channel id of the synthetic "最新" entry that resetLastest puts at index 0 of the slide-menu
	 * list.
	 */
	public static final String ID_CHNL_LATSET = "-9999";

	/**
	 * Static. It is overwritten by every finished BookmarkTask with whatever
	 * ParserHelper.getBookMarkList returns, including for a null parser.
	 */
	public static List<Bookmark> bookMarklList;

	VSlideMenu slidemenu;

	/**
	 * True once resetLastest has built the latest layout, and cleared when another channel is
	 * picked. Reselecting latest therefore redraws only if a different channel was shown in
	 * between.
	 */
	boolean isloadlastest = false;

	/**
	 * Caches parsed magazine lists by channel id. The first list stored for an id is kept, and
	 * this class only adds entries, so revisiting a channel needs no request.
	 */
	Map<String, ArrayList> all_channels = new HashMap<String, ArrayList>();

	/**
	 * Set by onVSlideMenuClick from the position of the selected caption in the home page's own
	 * channel list. preChnl and nextChnl then step it by one.
	 */
	private int channelIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The framework accepts window features only before any content is set, so this call has
		// to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any exception while building the layout or the home page is only logged. onCreate then
		// still goes on to the download-resume step below.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.vhomepage);
			Log.d("", "back to home page=onCreate");
			context = getApplicationContext();
			mag_zone = (VLinearLayout) this.findViewById(R.id.mag_zone);
			mag_zone.setVLinearLayoutTouchEvent(this);
			sv = (ScrollView) this.findViewById(R.id.sv);

			homepage_centerbar = (RelativeLayout) this
					.findViewById(R.id.homepage_centerbar);
			// The requests start first and mHomepage is then read from the Share cache, so
			// initHomePage can draw stored data without waiting. When HomePageTask succeeds,
			// getHomePageSuccess replaces mHomepage and calls initHomePage again.
			getHomePage();
			mHomepage = Share.getHomePage(context);
			initHomePage();
			Log.d("", "back to home page=onCreate ok");
		} catch (Exception e) {
			Log.e("", "back to home page=2error" + e.toString());
		}

		// Restarts unfinished downloads. A record with 12 of 40 pages done is passed to
		// ZineDownloadService; one with 40 of 40 is skipped.
		DAO dao = DAOFactory.getDAO(getApplicationContext());
		ArrayList<DownloadItem> daoDown = dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		Log.d("UI", "daoDown.size() = " + daoDown.size());
		for (int i = 0; i < daoDown.size(); i++) {
			Log.d("UI", daoDown.get(i).getPageFinished() + "    ljw  "
					+ daoDown.get(i).getTotalPages());
			if (daoDown.get(i).getPageFinished() < daoDown.get(i)
					.getTotalPages()) {
				Log.d("", "ZineDownloadService=" + daoDown.get(i).getVmagid());
				ZineDownloadService.invoke(VHomePage.this,
						daoDown.get(i).getVmagid(), ZineDownloadService.MSG_DOWNLOAD,
						daoDown.get(i).getImgUrl(), true);
			}
		}
	}

	/**
	 * Releases only the MagItem cover bitmaps of the rank, order and home lists; the lists
	 * themselves stay. The ad bitmaps held on AdItem objects are not touched, and System.gc is
	 * only a request to the runtime.
	 */
	public void onLowMemory() {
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

		if (mHomepage != null && mHomepage.getMagItemList() != null) {
			for (MagItem magItem : mHomepage.getMagItemList()) {
				magItem.setBitmap(null);
			}
		}
		System.gc();
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		// Stops ZineDownloadService, which onCreate may have started for unfinished downloads, so
		// those downloads end with this activity.
		Log.d("", "back to home page=onDestroy");
		this.stopService(new Intent(this, ZineDownloadService.class));
		super
.onDestroy();
	}

	@Override
	protected void onResume() {
		// isPause is cleared here, and Log.enter pairs with the Log.leave in onPause, both keyed
		// by getPageID.
		Log.d("", "back to home page=onResume");
		isPause = false;
		super.onResume();
		Log.enter(getPageID());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("", "back to home page=onRestart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		Log.leave(getPageID());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);

	}

	private void getHomePage() {
		// Without a current user only the offline path runs. Otherwise the three requests run at
		// the same time and may finish in any order.
		if (UserInfo.currentUser == null) {
			loginFail();
		} else {
			startHomePageTask();
			startgetOrderTast();
			getBookmark();
		}
	}

	protected void getBookmark() {
		// Does the same as startBookMarkTast but checks first that a user is logged in.
		if (UserInfo.getCurrentUser() != null) {
			HttpGet httpGet = RequestManager.queryBookMarkRequest(
					UserInfo.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), "");
			new BookmarkTask().execute(httpGet);
		}
	}

	/*
	 * 预先获取我的订阅列表
	 */
	private void startgetOrderTast() {
		// Preloads the subscription list without any dialog, so getOrderList and checkIsOrdered
		// have data before the tab is opened. UserInfo.currentUser must be non-null, which
		// getHomePage checks.
		new GetMyOrderFirstTast().execute(RequestManager.subscribeRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1"));
	}

	private void startBookMarkTast() {
		// Unlike getBookmark, this builds the request without checking for a current user, so the
		// caller must ensure one exists.
		HttpGet httpGet = RequestManager.queryBookMarkRequest(UserInfo
				.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
				.getSessionId(), "");
		new BookmarkTask().execute(httpGet);
	}

	private void startHomePageTask() {
		// Dereferences UserInfo.currentUser directly, so it relies on the null check in
		// getHomePage.
		HttpGet request = RequestManager.indexRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1");
		new HomePageTask().execute(request);
	}

	private void checkImageFolder() {
		// Adds up the lengths of the entries directly inside the image cache folder. Once the
		// total reaches 50 MB (52,428,800 bytes) it deletes the first quarter of the entries.
		// File.listFiles returns them in no guaranteed order, so which files go depends on the
		// file system.
		try {

			File cache = FileUtil.getImageCachePath();
			long totalFileSize = 0;
			if (cache != null) {
				File[] listFile = cache.listFiles();

				for (File f : listFile) {
					totalFileSize += f.length();
				}
				// 如果大小大于50M，删除前1/4
				if (totalFileSize >= 1024L * 1024 * 50) {
					// listFile.length >> 2 divides by four and drops the remainder. With 10 files,
					// indices 0 and 1 are deleted; with fewer than 4 files nothing is.
					for (int i = 0; i < listFile.length; i++) {
						if (i < listFile.length >> 2) {
							listFile[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getFileSize(File f) {
		// Walks subfolders recursively and adds up file lengths. If listFiles returns null, the
		// exception is caught and that level contributes whatever it had summed, which is 0.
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
	 * 检测杂志文件大小，清理无用文件
	 */
	private void CheckMagazineFolder() {
		// Download records are read before the size check, and only TYPE_DOWNLOAD ones. The limit
		// below is 1 GiB (1,073,741,824 bytes) for the whole tree under the magazine root.
		DAO dao = DAOFactory.getDAO(this);
		ArrayList<DownloadItem> allDownloadItem = dao
				.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		try {
			File magazine = FileUtil.getMagazineRoot();
			File[] files = magazine.listFiles();
			// 如果大小大于1G，删除没有记录在数据库的杂志
			if (getFileSize(magazine) >= 1024L * 1024 * 1024) {
				// Online-read records are deleted first. Their folders then match none of the
				// download vmagids gathered below, so the loop removes them along with any other
				// unrecorded folder.
				dao.deleteAllDownloadItem(DownloadItem.TYPE_ONLINEREAD);
				// A folder is removed with its files when no download record names it.
				ArrayList<String> vmagids = new ArrayList<String>();
				for (DownloadItem item : allDownloadItem) {
					vmagids.add(item.getVmagid());
				}
				for (int i = 0; i < files.length; i++) {
					if (!vmagids.contains(files[i].getName())) {
						FileUtil.deleteMagazine(files[i].getName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginFail() {
		// Marks the user offline, shows a toast and switches the static top menu to its "my" view.
		// VPageController.topmenu must already be set.
		UserInfo.isOnline = false;
		Util.showToast(context, R.string.login_fail_tolocal, Toast.LENGTH_LONG);
		VPageController.topmenu.setCurrentView(VTopMenu.ID_MY);
	}

	private void isNewVersion() {
		// TODO 判断最新版本
	}

	private void getHomePageSuccess(XmlPullParser parser) {
		// A parser that yields no home page goes down the same path as a failed request, which is
		// loginFail.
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

	public void initHomePage() {
		// Returns without drawing when there is no home page, for example with an empty cache
		// before the network reply. Otherwise it saves the home page to Share so the next onCreate
		// can draw it, looks up the views, wires the tabs, then builds the latest layout and its
		// ads.
		android.util.Log.i("UI", "share.mHomePage");
		if (mHomepage == null) {
			return;
		} else {
			Share.saveHomePage(context, mHomepage);
			welcome_or_not = false;			
			mag_content = (LinearLayout) this.findViewById(R.id.mag_content);
			mag_content.setVisibility(View.VISIBLE);
			
			mMagListContainer = (MagViewAnimator) findViewById(R.id.homepage_magbar);			
			mOrderButton = (Button) findViewById(R.id.homepage_button_myorder);
			mLatestButton = (Button) findViewById(R.id.homepage_button_latest);
			mHotButton = (Button) findViewById(R.id.homepage_button_hot);
			mRankButton = (Button) findViewById(R.id.homepage_button_rank);
			mCategoryButton = (Button) findViewById(R.id.homepage_button_category);
			mHomepageAdZoon = (AdViewFilpper) findViewById(R.id.homepage_adbar);
			mHomepageAdZoon.setVisibility(View.VISIBLE);
			// onAnimationEnd receives each flip and moves the indicator dot to match.
			mHomepageAdZoon.setAnimationListener(this);
			android.util.Log.d("", "mAppName＝" + (mAppName == null));
			
			mLatestButton.setSelected(true);
			
			// The latest tab stays selected but hidden.
			mLatestButton.setVisibility(View.GONE);
			
			VHorizontalScrollView ehs = (VHorizontalScrollView)this.findViewById(R.id.ehs);
			// Only logs when the horizontal strip reaches either end; it does not change any
			// state.
			ehs.setScrollStateListener(new VHorizontalScrollView.IScrollStateListener(){

				@Override
				public void onScrollFromMostRight() {
				}

				@Override
				public void onScrollFromMostLeft() {
				}

				@Override
				public void onScrollMostLeft() {
					Log.d("","MainActivity=onScrollMostLeft");
				}

				@Override
				public void onScrollMostRight() {
					Log.d("","MainActivity=onScrollMostRight");
				}
				
			});
			
			// Order matters here: mag_content and mMagListContainer are looked up above and are
			// used by resetLastest. setAdView then needs the indicator row, which it finds itself.
			buttonListener();
			resetLastest();
			setAdView(ID_CHNL_LATSET);			
		}

	}

	private void showLocalZine() {
		VMy.invoke(this);
	}

	private void showSetting() {
		SystemSetActivity.invoke(this, View.GONE);
	}

	private void getMyOrder() {
		// Unlike the hot and rank tabs, this always fetches again, so the list is never served
		// from memory.
		if (UserInfo.currentUser != null) {
			HttpGet httpGet = RequestManager.subscribeRequest(
					UserInfo.currentUser.getUserId(),
					UserInfo.currentUser.getSessionId(), "1");
			new GetMyOrderTask().execute(httpGet);
		}
	}

	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		// A null list means parsing failed and only clears the container. Otherwise the previous
		// list object is cleared before being replaced, so any screen still holding it through
		// getOrderList sees it empty.
		if (list == null) {
			getMyOrderFail();
		} else {
			if (mOrderList != null)
				mOrderList.clear();
			mOrderList = list;
			mMagListContainer.removeAllViews();
			try {
				GridView gd = (GridView) View.inflate(this,
						R.layout.grid_maglist, null);
				mMagListContainer.addView(gd);
				mOrderAdatper = new MagItemAdapter(this, mOrderList);
				gd.setAdapter(mOrderAdatper);
				// Reads mOrderList when the tap happens, so a position always refers to the list
				// the grid was built from until the list is replaced.
				gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						getMagzineInfo(mOrderList.get(position).getVmagid(),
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
		// Leaves mOrderList as it was and only empties the view.
		mMagListContainer.removeAllViews();
	}

	private void getHotArticle() {
		// Hot articles are fetched once. After that, calls redraw from mHotArticleList, so
		// choosing the tab again or refreshing sends no request.
		if (UserInfo.getCurrentUser() != null) {
			if (mHotArticleList == null) {
				HttpGet httpGet = RequestManager.hotArticleRequest(UserInfo
						.getCurrentUser().getUserId(), UserInfo
						.getCurrentUser().getSessionId());
				new GetHotActicleTask().execute(httpGet);
			} else {
				getHotArticleSucess(mHotArticleList);
			}
		}
	}

	private void getHotArticleFail() {
		mMagListContainer.removeAllViews();
	}

	private void getHotArticleSucess(ArrayList<HotArticleItem> list) {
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
			mHotArticleAdapter = new HotArtcileAdapter(this, mHotArticleList);
			gd.setAdapter(mHotArticleAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// skipId must be set before readHotArticle, because getDownloadInfoSuccess
					// reads it once the download info arrives.
					skipId = mHotArticleList.get(position).getUrl();
					readHotArticle(mHotArticleList.get(position).getVmagid(),
							mHotArticleList.get(position).getArticle());
				}
			});
			mMagListContainer.setTag("hotarticle");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readHotArticle(String vmagid, String articleid) {

		// Checks the network first, then the user. The request's literal arguments are passed
		// through unchanged, and GetDownloadInfo gets b as false.
		if (!isNetworkConnected(context)) {
			Util.showToast(context, "请检查网络状态", Toast.LENGTH_SHORT);
		} else if (UserInfo.currentUser == null) {
			loginFail();
		} else {

			UserInfo user = UserInfo.currentUser;
			HttpGet httpGet = RequestManager.downloadRequest(user.getUserId(),
					user.getSessionId(), vmagid, "0",
					"2", "1");
			new GetDownloadInfo(vmagid, articleid, false).execute(httpGet);
		}
	}

	private void readHotArticleFail() {
		// Shows a confirm-only dialog with R.string.null_date. Any exception raised while building
		// or showing it is ignored.
		try {
			VDialog vd = new VDialog(context,
					new VDialog.VDialogClickListener() {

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
		} catch (Exception e) {
		}
	}

	/* 连接到readHotArticle去的地方 */
	private void getDownloadInfoSuccess(String articleid, Zine zine, boolean b) {

		// Finds the position of the page whose id equals articleid, and uses page 0 if none
		// matches. With page ids [a, b, c] and articleid "c", page becomes 2.
		try {
			int page = 0;
			int i = 0;
			for (ZinePage zinePage : zine.getPages()) {
				if (zinePage.getId().equals(articleid)) {
					page = i;
					break;
				}
				i++;
			}
			ZineActivity.invoke(this, zine.getId(), page, b, skipId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告flipper
	 * 
	 * @param cid
	 *            对应的栏目id
	 */
	private void setAdView(final String cid) {
		// Moves the indicator to the first dot, using the dot array left from the previous
		// channel, before the flipper is emptied. The ads come from HomePage.currentChannel; cid
		// is only passed on to addIndicatorTopAD.
		this.updateIndicatorTopAD(0);
		
		mHomepageAdZoon.removeAllViews();
		final List<AdItem> list = mHomepage.getAdByChannels(HomePage.currentChannel);
		llIndicatorTopAd = (LinearLayout) this.findViewById(R.id.indicatorTopAd);
		hasAD = false;
		// With no ads for the channel, both the flipper and the dot row are hidden.
		if (list == null || list.size() == 0) {
			mHomepageAdZoon.setVisibility(View.GONE);
			llIndicatorTopAd.setVisibility(View.GONE);
		} else {
			mHomepageAdZoon.setVisibility(View.VISIBLE);
			llIndicatorTopAd.setVisibility(View.VISIBLE);
			Log.d("", "setAdView=" + (list == null) + ",," + HomePage.currentChannel);
			
			// A single ad is shown without flipping or animation. Two or more flip every 5000 ms,
			// which is 5 seconds.
			if (list.size() == 1) {
				mHomepageAdZoon.setAutoStart(false);
				mHomepageAdZoon.setFlipInterval(-1);
				mHomepageAdZoon.stopFlipping();
				mHomepageAdZoon.setAnimatinable(false);
			} else {
				mHomepageAdZoon.setAutoStart(true);
				mHomepageAdZoon.setFlipInterval(5000);
				mHomepageAdZoon.startFlipping();
				mHomepageAdZoon.setAnimatinable(true);
			}
			Log.d("", "setAdView=debug,1");
			int count = 0;
			for (final AdItem ad : list) {
				final ImageView imgView = new ImageView(this);
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("UI", " 点击广告  广告" + ad.getUrl());
						// The ad type picks the action: "1" opens the article inside a magazine
						// and sets ZineActivity.fromad; "2" loads the URL in WebViewActivity; "3"
						// passes the URI to an ACTION_VIEW intent. Any other type does nothing.
						if (ad.getType().equals("1")) {
							skipId = ad.getUrl();
							ZineActivity.fromad = true;
							readHotArticle(ad.getVmagid(), ad.getUrl());
						} else if (ad.getType().equals("2")) {
							Intent intent = new Intent();
							intent.setClass(VHomePage.this,
									WebViewActivity.class);
							Bundle b = new Bundle();
							b.putString("url", ad.getUrl());
							intent.putExtras(b);
							VHomePage.this.startActivity(intent);
						} else if (ad.getType().equals("3")) {
							Uri uri = Uri.parse(ad.getUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					}
				});

				// A bitmap already stored on the AdItem is reused without loading.
				if (ad.getBitmap() != null) {
					imgView.setImageBitmap(ad.getBitmap());
					if (!hasAD) {
						hasAD = true;
						VHomePage.this.addIndicatorTopAD(cid);
					}
				} else {

					// BitmapHelper can return the image straight away or deliver it later through
					// success. Both paths store it on the AdItem so the next setAdView reuses it,
					// and both build the dots only if that has not happened yet.
					Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
						@Override
						public void success(Bitmap bitmap) {
							ad.setBitmap(bitmap);
							imgView.setImageBitmap(bitmap);

							if (!hasAD) {
								hasAD = true;
								VHomePage.this.addIndicatorTopAD(cid);
							}
						}

						@Override
						public void fail(String msg) {
						}
					}, ad.getImg());

					if (bm != null) {
						ad.setBitmap(bm);
						imgView.setImageBitmap(bm);

						if (!hasAD) {
							hasAD = true;
							VHomePage.this.addIndicatorTopAD(cid);
						}
					}
				}
				// Children get ids 0, 1, 2 and so on in list order.
				imgView.setId(count++);
				mHomepageAdZoon.addView(imgView);
			}
			Log.d("", "setAdView=debug,2");
		}
	}

	private void addIndicatorTopAD(final String cid){
		// Rebuilds one dot per ad of the current channel, all with weight 1 against a weight sum
		// equal to the count. With 3 ads the weight sum is 3 and each dot takes a third of the
		// row; only dot 0 starts visible.
		llIndicatorTopAd = (LinearLayout) this.findViewById(R.id.indicatorTopAd);
		final List<AdItem> list = mHomepage.getAdByChannels(HomePage.currentChannel);
	
		if (list != null) {
			Log.d("", "getAdByChannels=2=" + list.size());
			llIndicatorTopAd.setVisibility(View.VISIBLE);
			llIndicatorTopAd.removeAllViews();
			llIndicatorTopAd.setWeightSum(list.size());
			iv_indicatorTopAd = new ImageView[list.size()];
			for(int i=0;i<list.size();i++){
				iv_indicatorTopAd[i] = new ImageView(this);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.weight = 1.0f;
				iv_indicatorTopAd[i].setLayoutParams(llp);
				iv_indicatorTopAd[i].setBackgroundResource(R.drawable.indicator_ad_top);
				iv_indicatorTopAd[i].setVisibility(View.INVISIBLE);
				llIndicatorTopAd.addView(iv_indicatorTopAd[i],llp);
			}
			iv_indicatorTopAd[0].setVisibility(View.VISIBLE);
		}else{
			Log.d("", "getAdByChannels=1");
			llIndicatorTopAd.setVisibility(View.GONE);
		}
	}
	
	private void updateIndicatorTopAD(int current){
		// Shows the dot at current and hides the rest. It does nothing before any dots exist, and
		// an index past the last dot leaves them all hidden.
		final List<AdItem> list = mHomepage.getAdByChannels(HomePage.currentChannel);
		
		if(iv_indicatorTopAd != null){
			for(int i=0;i<iv_indicatorTopAd.length;i++){
				if(current == i){
					iv_indicatorTopAd[i].setVisibility(View.VISIBLE);
				}else{
					iv_indicatorTopAd[i].setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void resetLastest() {
		// Rebuilds the latest layout from mHomepage each time it is called. isloadlastest is set
		// first, so onVSlideMenuClick will not redraw it again until another channel is chosen.
		isloadlastest = true;
		if (mMagListContainer != null)
			mMagListContainer.removeAllViews();
		if (mag_zone != null) {
			mag_zone.removeAllViews();
			mag_content.setBackgroundColor(Color.WHITE);
			mag_zone.setBackgroundColor(Color.WHITE);
		}

		try {
			homepage_centerbar.setVisibility(View.VISIBLE);
			// Both branches rebuild the slide-menu list from the home page's channels and
			// re-initialise the menu. An empty channel list makes get(0) below throw, and the
			// catch at the end leaves mag_zone empty.
			if (channels == null) {
				// A copy, so the synthetic "最新" entry stays out of the home page's own channel
				// list, which the category grid shows and opens.
				channels = new ArrayList<BrandInfo>(mHomepage.getChnInfoList());
				BrandInfo m = new BrandInfo();
				m.setCaption("最新");
				m.setChannelid(ID_CHNL_LATSET);
				channels.add(0, m);

				slidemenu = (VSlideMenu) this.findViewById(R.id.slidemenu);
				slidemenu.setList(channels);
				slidemenu.setOnVSlideMenuClick(this);
				slidemenu.initView();
			} else {
				channels = new ArrayList<BrandInfo>(mHomepage.getChnInfoList());
				// The synthetic latest channel is inserted at index 0 only if it is not already
				// there.
				if (!channels.get(0).toString().equals("最新")) {
					BrandInfo m = new BrandInfo();
					m.setCaption("最新");
					m.setChannelid(ID_CHNL_LATSET);
					channels.add(0, m);
				}
				slidemenu = (VSlideMenu) this.findViewById(R.id.slidemenu);
				slidemenu.setList(channels);
				slidemenu.setOnVSlideMenuClick(this);
				slidemenu.initView();
			}

			// Items go in blocks of five, one inflated row per block, alternating left-style and
			// right-style rows; each item gets its position i % 5 within the block. With 12 items:
			// 0–4 form a left row, 5–9 a right row, 10–11 a left row.
			ArrayList<MagItem> arrayList = mHomepage.getMagItemList();

			LayoutInflater flater = getLayoutInflater();

			ShouYeLeftItemLayout leftView = null;
			ShouYeRightItemLayout rightView = null;

			View view;
			boolean left = true;
			for (int i = 0; i < arrayList.size(); i++) {
				LinearLayout.LayoutParams par;
				if (i % 5 == 0) {
					if (left) {
						view = flater.inflate(R.layout.shouye_item_left, null);
						leftView = (ShouYeLeftItemLayout) view
								.findViewById(R.id.shouye_item_left_main_layout);
						par = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						// The first row gets a 3 dip top margin and every later row 38 dip.
						if (i != 0) {
							par.topMargin = (int) getResources().getDimension(
									R.dimen.dimen_38_dip);
						} else {
							par.topMargin = (int) getResources().getDimension(
									R.dimen.dimen_3_dip);
						}

						mag_zone.addView(view, par);
						// Clearing the other row reference makes the setData branch below feed
						// only the row just inflated.
						rightView = null;

						// left is always true in this branch, so it always becomes false here; the
						// matching toggle in the right branch always sets it back to true.
						if (left)
							left = false;
						else
							left = true;
					} else {
						view = flater
								.inflate(R.layout.shouye_item_right, null);
						rightView = (ShouYeRightItemLayout) view
								.findViewById(R.id.shouye_item_right_main_layout);
						par = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						par.topMargin = (int) getResources().getDimension(
								R.dimen.dimen_38_dip);

						mag_zone.addView(view, par);
						leftView = null;

						if (left)
							left = false;
						else
							left = true;
					}
				}

				if (leftView != null) {
					leftView.setData(arrayList.get(i), i % 5, this);
				} else if (rightView != null) {
					rightView.setData(arrayList.get(i), i % 5, this);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Tags the container even if building the layout threw.
		if (mMagListContainer != null) {
			mMagListContainer.setTag("lastest");
		}
	}

	private void resetCategory() {
		// Shows the home page's own channel list, which does not contain the synthetic latest
		// entry. A tap opens MyCategoryActivity with that channel's id and brand list.
		if (mag_zone.getChildCount() != 0) {
			mag_zone.removeAllViews();
		}

		GridView _gd = (GridView) View.inflate(this, R.layout.grid_category,
				null);
		_gd.setAdapter(new CategoryAdapter(this, mHomepage.getChnInfoList()));
		_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCategoryActivity.invoke(VHomePage.this, mHomepage
						.getChnInfoList().get(position).getChannelid(),
						mHomepage.getChnInfoList().get(position)
								.getBrandList());
			}
		});

		mag_zone.addView(_gd);
	}

	private void getRank() {
		// Like hot articles, the rank list is fetched once and redrawn from mRankList on later
		// calls.
		if (UserInfo.getCurrentUser() != null) {
			if (mRankList == null) {
				HttpGet httpGet = RequestManager.rankRequest(
						UserInfo.currentUser.getUserId(),
						UserInfo.currentUser.getSessionId(), "1");
				new GetRankMagTask().execute(httpGet);
			} else {
				getRankSuccess(mRankList);
			}
		}

	}

	private void getRankSuccess(ArrayList<MagItem> list) {
		// A null list, meaning the parse failed, only empties the container; a good list replaces
		// mRankList and its grid.
		if (list == null) {
			getRankFail();
		} else {
			mRankList = list;
			mMagListContainer.removeAllViews();
			GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist,
					null);
			mMagListContainer.addView(gd);
			mRankAdapter = new MagItemAdapter(this, mRankList);
			gd.setAdapter(mRankAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					getMagzineInfo(mRankList.get(position).getVmagid(), GetMagazineTask.SRC_RANK);
				}
			});
			mMagListContainer.setTag("rank");
		}
	}

	private void getRankFail() {
		mMagListContainer.removeAllViews();
	}

	private void buttonListener() {
		// Each tab marks itself selected and the others not. That selection is the state
		// clickReflushToDo reads later.
		mOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(true);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				// The container is cleared only when switching from a different tab, so pressing
				// the current tab again keeps its views until the reload finishes.
				if (!"myorder".equals(mMagListContainer.getTag())) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("myorder");
				getMyOrder();
			}
		});
		mLatestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(true);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				v.setPressed(true);
				// getTag() must be non-null here; resetLastest sets it during initHomePage, before
				// any tab can be pressed.
				if (!mMagListContainer.getTag().equals("latest")) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("latest");
				resetLastest();
			}
		});
		mHotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		mRankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(true);
				mCategoryButton.setSelected(false);
				if (!mMagListContainer.getTag().equals("rank")) {
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("rank");
				getRank();
			}
		});
		mCategoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(true);
				// The category tab always clears, then resetCategory draws into mag_zone rather
				// than into the container.
				mMagListContainer.removeAllViews();
				mMagListContainer.setTag("category");

				resetCategory();
			}
		});
	}

	public void showProgressBar() {
		showProgressBar(null);
	}

	/**
	 * @param task
	 *            未使用，可以传入null
	 */
	public void showProgressBar(final AsyncTask<HttpGet, String, XmlPullParser> task) {
		// Reuses one non-cancelable dialog, centred on screen, that several tasks share. A second
		// call while it is showing does nothing, and the first closeProgressBar hides it for every
		// caller.
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
			}

			if (mProgressDialog != null) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					mProgressDialog.setCancelable(false);
					mProgressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCancelAbleProgressBar() {
		try {
			// Every call builds a new cancelable dialog; a dialog already showing is dismissed
			// first.
			closeProgressBar();
			// With the field set to null, the check below always builds a fresh, cancelable
			// dialog.
			mProgressDialog = null;
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
				mProgressDialog.setCancelable(true);
			}

			if (mProgressDialog != null) {
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeProgressBar() {
		// Dismisses only a dialog that is showing. The object is kept so showProgressBar can reuse
		// it.
		if (mProgressDialog == null)
			return;
		try {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据当前栏目再次刷新 this.mag_content
	 */
	private void clickReflushToDo() {
		// Tabs are checked in a fixed order and the first selected one is reloaded. If none is
		// selected, nothing happens.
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

	private void getMagzineInfo(String vmagid, String source) {
		// Checks the network, then the user, and records the vmagid with Log.insertAction.
		// GetMagazineTask handles the reply for the given source constant.
		if (!isNetworkConnected(context)) {
			Util.showToast(context, "请检查网络状态", Toast.LENGTH_LONG);
		} else if (UserInfo.getCurrentUser() != null) {
			Log.insertAction(vmagid);
			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, source);

			new GetMagazineTask(this).execute(rm);
		}
	}

	private void showNoResultDialog() {
		// Shows R.string.no_search_result with a single button that just closes the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.no_search_result)
				.setNegativeButton(
						getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void quit() {
		// Confirming finishes the activity, clears the static VPageController manager and top
		// menu, and calls ActivityManager.restartPackage for this package. Cancel just closes the
		// dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.quit_comfirm_message)
				.setPositiveButton(R.string.comfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
								VPageController.manager = null;
								VPageController.topmenu = null;
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(getPackageName());
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so Back only closes the shared progress dialog and asks for
		// confirmation instead of finishing.
		Log.d(TAG, "onBackPressed");
		closeProgressBar();
		quit();

	}

	/**
	 * 异步请求,得到书签列表
	 * 
	 */
	private class BookmarkTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			// Fetches bookmarks with no dialog. A failed request leaves parser null, and that is
			// still passed to ParserHelper below.
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			bookMarklList = ParserHelper.getBookMarkList(result);
			if(bookMarklList != null){
				Log.d("HTTP", "vHomePage.bookMarkSize = " + bookMarklList.size());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 获取杂志下载信息并生成Zine的任务
	 */
	class GetDownloadInfo extends AsyncTask<HttpGet, String, Zine> {

		/**
		 * Dialog shown while the task runs. Cancelling it cancels the task.
		 */
		ProgressDialog pd;

		String vmagid;

		/**
		 * Passed through to ZineActivity.invoke. The two-argument constructor leaves it false.
		 */
		boolean b = false;

		String articleid;

		boolean error = false;

		public GetDownloadInfo(String vmagid, String articleid) {
			this.vmagid = vmagid;
			this.articleid = articleid;
		};

		public GetDownloadInfo(String vmagid, String articleid, boolean b) {
			this.vmagid = vmagid;
			this.articleid = articleid;
			this.b = b;
		}

		@Override
		protected Zine doInBackground(HttpGet... params) {
			// error is set only by the inner catch, that is, when the server answered but parsing,
			// the cache read or the magazine XML download failed. If getXML throws, error stays
			// false and null is returned.
			error = false;
			try {
				XmlPullParser parser = HttpHelper.getXML(params[0]);
				if (parser != null) {
					try {
						Magazine magazine = ParserHelper
								.getDownloadInfo(parser);
						File file = null;
						file = FileUtil.getMagXMLFile(vmagid, false);
						Zine zine;
						// 如果本地缓存有xml文件则直接加载
						if (file != null) {
							Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
							zine = ZineParser.parseZine(file);
						} else {
							String url = magazine.getUrl();
							Log.d(TAG, "++++" + url);
							HttpGet request = new HttpGet(url);
							zine = HttpHelper.getZineXML(request);
							if (zine != null) {
								long l = System.currentTimeMillis();
								File xmlfile = FileUtil.getMagXMLFile(
										zine.getId(), true);			
								ZineParser.zineToFile(xmlfile, zine);
								long l2 = System.currentTimeMillis();
							}
						}
						return zine;
					} catch (Exception e) {
						error = true;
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
			// Opens the magazine only when there was no error, result is non-null and the task was
			// not cancelled. The failure dialog appears only when error is set and result is null,
			// so a plain network failure closes silently.
			if (pd != null) {
				pd.dismiss();
			}

			if (error || result == null || isCancelled()) {

			} else {
				getDownloadInfoSuccess(articleid, result, b);
			}

			if (error && result == null) {
				readHotArticleFail();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Back cancels the task with interruption. A touch outside the dialog does not.
			pd = new ProgressDialog(VHomePage.this);
			pd.setMessage(VHomePage.this.getString(R.string.data_is_loading));
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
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
	 * 服务器主页请求任务
	 * 
	 */
	private class HomePageTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Shows the shared progress bar while loading. A failed request and an empty parser both
		 * take the loginFail path, and the bar is closed after either outcome.
		 */
		boolean error = false;

		@Override
		protected void onPreExecute() {
			error = false;
			showProgressBar();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(args[0]);
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			if (error || parser == null) {
				getHomePageFail();
				closeProgressBar();
			} else {
				getHomePageSuccess(parser);
				closeProgressBar();
			}
		}

	}

	/**
	 * 得到我的订阅杂志列表
	 * 
	 */
	private class GetMyOrderFirstTast extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Loads the subscription list silently at start-up. A null parser leaves mOrderList
		 * unchanged, and no view is touched.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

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
	}

	/**
	 * 得到我的杂志列表
	 * 
	 */
	private class GetMyOrderTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Each request gets its own dialog. ProgressDialog is cancelable by default, so Back
		 * cancels the task through the listener below.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VHomePage.this);
			pd.setMessage(VHomePage.this.getString(R.string.data_is_loading));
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
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			// The dialog is dismissed on both outcomes, after the list or the failure has been
			// drawn.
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

	/**
	 * Exceptions from getXML are dropped, so any failure reaches onPostExecute as null and empties
	 * the container through getHotArticleFail.
	 */
	private class GetHotActicleTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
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
				getHotArticleFail();
				if (pd != null) {
					pd.dismiss();
				}
			} else {
				getHotArticleSucess(ParserHelper.getHotArticleList(result));
				if (pd != null) {
					pd.dismiss();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VHomePage.this);
			pd.setMessage(VHomePage.this.getString(R.string.data_is_loading));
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
	 * 得到排行榜列表
	 * 
	 */
	private class GetRankMagTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Mirrors GetHotActicleTask for the rank list: its own cancelable dialog, and a null
		 * parser on any failure.
		 */
		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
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
			pd = new ProgressDialog(VHomePage.this);
			pd.setMessage(VHomePage.this.getString(R.string.data_is_loading));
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

	/**
	 * Sends a subscribe request behind the shared progress bar. onPostExecute closes the bar
	 * before anything else, so even a null reply hides it.
	 */
	private class SrcibeMagazineReqeust extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		int type;

		/**
		 * The type passed in is stored but has no effect on the request or its result.
		 */
		public SrcibeMagazineReqeust(int type) {
			this.type = type;
		}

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
		protected void onPostExecute(XmlPullParser result) {
			closeProgressBar();
			if (result != null) {
				// Reads the "card" value from the reply. If it is missing or any other value,
				// nothing is shown and nothing is added.
				String message = ParserHelper.getReturnString(result, "card");			
				try {
					if (message != null) {
						// The card value "0" is treated as success. Only then is the remembered
						// magazine added to VMag's order list.
						if ("0".equals(message)) {
							String s = context.getResources().getString(
									R.string.scribe_successful);
							Util.showToast(context, s, Toast.LENGTH_LONG);
							VMag.getOrderList().add(ljw_点击订阅的杂志);
						}
					}
				} catch (Exception e) {

				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();
			super.onPreExecute();
		}
	}

	/**
	 * Binds a string array to grid cells, reusing each cell's MyView holder so views are looked up
	 * once per cell. Only the text is set; the image view is left as inflated.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private String[] array;

		private Context context;

		public GridViewAdapter(Context context, String[] array) {
			this.array = array;
			this.context = context;
		}

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return array[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView already carries its holder in its tag; a new cell is inflated
			// and tagged here.
			MyView tag;
			if (convertView == null) {
				View v = LayoutInflater.from(context).inflate(
						R.layout.vhomepage_grid_item, null);
				tag = new MyView();
				tag.imageView = (ImageView) v.findViewById(R.id.iv);
				tag.imageView.setAdjustViewBounds(true);
				tag.textView = (TextView) v.findViewById(R.id.tv);
				v.setTag(tag);
				convertView = v;
			} else {
				tag = (MyView) convertView.getTag();
			}

			String text = array[position];
			tag.textView.setText(text);

			return convertView;
		}

	}

	/**
	 * View holder for GridViewAdapter cells.
	 */
	public class MyView {

		ImageView imageView;

		TextView textView;
	}

	/**
	 * Shows four fixed drawables as grid cells.
	 */
	private class ImageAdapter extends BaseAdapter {

		private Context mContext;

		private Integer[] mImageIds = { R.drawable.lenovo_viva,
				R.drawable.lenovo_viva, R.drawable.lenovo_viva,
				R.drawable.lenovo_viva };

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			android.util.Log.d("", "gv position=" + position);
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				// 设置固定图片大小
				imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(mImageIds[position]);
			return imageView;
		}
	}

	public static ArrayList<MagItem> getOrderList() {
		return mOrderList;
	}

	public static void setOrderList(ArrayList<MagItem> mOrderList) {
		VHomePage.mOrderList = mOrderList;
	}

	public static boolean AddOrderListElement(MagItem magItem) {
		// Returns false without adding when the list has not been loaded yet.
		boolean flag = false;
		if (mOrderList != null) {
			mOrderList.add(magItem);
			flag = true;
		}

		return flag;
	}

	public static boolean deleteOrderListElement(MagItem magItem) {
		// Returns true whenever the list exists, even if magItem was not in it, because
		// List.remove matches by equals and its result is ignored.
		boolean flag = false;
		if (mOrderList != null) {
			mOrderList.remove(magItem);
			flag = true;
		}
		return flag;
	}

	/**
	 * 检查是否已订阅,且改变按钮文字
	 */
	public static void checkIsOrdered(Button button, String vmagid) {
		// Does a linear scan by vmagid. If the order list is not loaded yet, the button text is
		// left unchanged.
		boolean isorder;
		if (getOrderList() != null) {
			isorder = false;
			for (int i = 0, size = getOrderList().size(); i < size; i++) {
				if (getOrderList().get(i).getVmagid().equals(vmagid)) {
					isorder = true;
					break;
				}
			}

			if (isorder) {
				button.setText(R.string.cancel_order_string);
			} else {
				button.setText(R.string.order_string);
			}
		}
	}

	@Override
	public void onAnimationStart() {

	}

	@Override
	public void onAnimationEnd(int index) {
		// index is the ad now shown, so the matching dot becomes visible.
		this.updateIndicatorTopAD(index);
	}

	/**
	 * Slide-menu entries, with the synthetic latest channel at index 0. The selected positions
	 * passed to onVSlideMenuClick index into this list.
	 */
	ArrayList<BrandInfo> channels;

	@Override
	public void onVSlideMenuClick(String item, int selected) {
		// Scrolls to the top and sets the static HomePage.currentChannel, which setAdView reads.
		// channelIndex comes from matching captions in the home page's own list; latest is not in
		// that list, so choosing it leaves channelIndex unchanged.
		BrandInfo bi = channels.get(selected);
		android.util.Log.d("", "onVSlideMenuClick=" + item + ","
				+ bi.getCaption() + "," + bi.getChannelid());
		sv.scrollTo(0, 0);
		HomePage.currentChannel = bi.getChannelid();
		/*
		 * 找到所选栏目在栏目列表中的位置
		 */
		ArrayList<BrandInfo> list = mHomepage.getChnInfoList();
		int i = 0;
		for (; i < list.size(); i++) {
			if (list.get(i).getCaption().equals(bi.getCaption())) {
				channelIndex = i;
				break;
			}
		}

		android.util.Log.d("", "channelIndex=" + channelIndex);

		Log.insertAction(bi.getChannelid());

		// For latest, a redraw happens only when the home page has items and the latest layout is
		// not already shown; otherwise nothing changes.
		if (ID_CHNL_LATSET.equals(bi.getChannelid())) {
			if (mHomepage.getMagItemList() == null
					|| mHomepage.getMagItemList().size() == 0) {

			} else {
				if (!isloadlastest) {
					resetLastest();
					setAdView(ID_CHNL_LATSET);
				}
			}
		} else {
			isloadlastest = false;
			// A cached channel is drawn at once; an unknown one is fetched, and the reply both
			// caches it and draws it.
			if (all_channels.containsKey(bi.getChannelid())) {
				mCurrentChannleList = all_channels.get(bi.getChannelid());
				afterGetMagazineByChannelId();
			} else {

				getChannleMagList(bi.getChannelid(), null);
			}
		}
	}

	@Override
	public String getPageID() {
		return Const.ID_HOMEPAGE;
	}

	@Override
	public void onClick(View v) {
		// The network check comes before the pause check, so the toast can still appear while
		// paused. Each view's tag carries the MagItem it shows.
		if (!isNetworkConnected(VHomePage.this)) {
			Util.showToast(VHomePage.this, "请检查网络状态", Toast.LENGTH_LONG);
		} else {
			if (isPause) {
				return;
			}
			if (v.getId() == ShouYeLeftItemLayout.ID) {
				MagItem s = (MagItem) v.getTag();				
				getMagzineInfo(s.getVmagid(), GetMagazineTask.SRC_LATEST);
			} else if (v.getId() < ZhaZhiItemLayout.ID_MAX
					&& v.getId() >= ZhaZhiItemLayout.ID_MIN) {				
				MagItem s = (MagItem) v.getTag();
				ljw_点击订阅的杂志 = s;
				// Offsets from ZhaZhiItemLayout.ID_MIN choose the action: 0 opens the magazine; 1
				// and 2 open the first and second earlier issues from getBefores; 3 opens the
				// brand page; 4 subscribes.
				if (v.getId() == ZhaZhiItemLayout.ID_MIN) {
					getMagzineInfo(s.getVmagid(), GetMagazineTask.SRC_CATEGORY);
				} else if (v.getId() == ZhaZhiItemLayout.ID_MIN + 1) {
					getMagzineInfo(s.getBefores().get(0).getVmagid(), GetMagazineTask.SRC_CATEGORY);
				} else if (v.getId() == ZhaZhiItemLayout.ID_MIN + 2) {
					getMagzineInfo(s.getBefores().get(1).getVmagid(), GetMagazineTask.SRC_CATEGORY);
				} else if (v.getId() == ZhaZhiItemLayout.ID_MIN + 3) {
					MagzineDetailInfo detail = new MagzineDetailInfo();
					Intent intent = new Intent(VHomePage.this,
							MagazineBrandActivity.class);
					detail.setBrandname(s.getCaption());
					detail.setBid(s.getBid());
					detail.setVmagid(s.getVmagid());
					detail.setChannelid(s.getChannelid());
					detail.setImg(s.getImg());
					detail.setCaption(s.getCaption());
					detail.setPv(s.getPv());
					detail.setPeriod(s.getPeriod());
					detail.setPeriod(s.getDesc());
					Bundle bundle = new Bundle();
					Log.d("UI", "brandName-getChannelid  "+detail.getCaption()+",,,detail="+detail.getChannelid()+","+s.getChannelid());
					bundle.putSerializable("magazineinfo", detail);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (v.getId() == ZhaZhiItemLayout.ID_MIN + 4) {
					if (UserInfo.getCurrentUser() != null) {
						// A magazine already ordered only shows a toast. Otherwise an order
						// request for the item's bid is sent, and its success adds ljw_点击订阅的杂志,
						// set above, to VMag's list.
						boolean is = VMag.checkIsOrdered_ljw(null,
								s.getVmagid());
						if (is) {
							String sT = "您已经订阅此本杂志";
							Util.showToast(VHomePage.this, sT, Toast.LENGTH_LONG);
						} else {
							HttpGet httpGet = RequestManager.orderMagRequest(
									UserInfo.getCurrentUser().getUserId(),
									UserInfo.getCurrentUser().getSessionId(),
									s.getBid(), "0");
							new SrcibeMagazineReqeust(0)
									.execute(httpGet);
						}
					}
				}
			}
		}
	}

	private void getChannleMagList(String cid, String type) {
		// Sends the request only when a user with both a user id and a session id is present. type
		// has no effect.
		UserInfo user = UserInfo.getCurrentUser();
		if (user != null
				&& (user.getUserId() != null && user.getSessionId() != null)) {
			HttpGet rm = RequestManager.brandListRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), cid);
			new GetMagazineListByChannleId(cid).execute(rm);
		}
	}

	/**
	 * Fetches one channel's magazines behind the shared progress bar, reporting a failed request
	 * or a null parse with a bad-connection toast.
	 */
	private class GetMagazineListByChannleId extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		String cid = null;

		public GetMagazineListByChannleId(String cid) {
			this.cid = cid;
		}

		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			error = false;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
				Log.e(TAG, "GetMagaineByBrandId:" + e);
			}
			return parser;
		}

		@Override
		protected void onPreExecute() {
			showProgressBar();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (error || result == null) {
				closeProgressBar();
				String s = getApplicationContext().getResources().getString(
						R.string.bad_connection);
				Util.showToast(context, s, Toast.LENGTH_LONG);
				return;
			}
			try {
				mCurrentChannleList = ParserHelper.getMagListByChannelId(result);
				if (mCurrentChannleList == null) {
					closeProgressBar();
					Util.showToast(context, R.string.bad_connection, Toast.LENGTH_LONG);
					return;
				} else {

					// The first list for a cid is cached even when it is empty. An empty list does
					// not redraw, so the previous layout stays on screen.
					if (!all_channels.containsKey(cid)) {
						all_channels.put(cid, mCurrentChannleList);
					}

					if (mCurrentChannleList.size() > 0)
						afterGetMagazineByChannelId();

					closeProgressBar();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	private void afterGetMagazineByChannelId() {
		// Requires mCurrentChannleList to be non-null. It hides the centre bar, which holds the
		// tabs, while a channel is shown.
		mag_zone.removeAllViews();
		mag_content.setBackgroundColor(getResources().getColor(
				R.color.color_brand_bk));
		mag_zone.setBackgroundColor(getResources().getColor(
				R.color.color_brand_bk));
		LayoutInflater flater = getLayoutInflater();
		ZhaZhiItemLayout zhazhiItemLayout = null;
		homepage_centerbar.setVisibility(View.GONE);
		// Items go in rows of four, one zhazhi_item row each, with a 15 dip top margin. With 10
		// items the rows are 0–3, 4–7 and 8–9, positions within a row being i % 4.
		for (int i = 0; i < mCurrentChannleList.size(); i++) {
			View view;
			if (i % 4 == 0) {
				view = flater.inflate(R.layout.zhazhi_item, null);
				zhazhiItemLayout = (ZhaZhiItemLayout) view
						.findViewById(R.id.zhazhi_item_main_layout);
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				par.topMargin = (int) getResources().getDimension(
						R.dimen.dimen_15_dip);

				mag_zone.addView(view, par);
			}
			zhazhiItemLayout.setData(mCurrentChannleList.get(i), i % 4, this);
		}
		// A 40-pixel blank view at the end leaves space below the last row.
		View v = new View(this);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40));
		mag_zone.addView(v);
		// The channel's ads are rebuilt after its rows, keyed by HomePage.currentChannel, which
		// onVSlideMenuClick has already set.
		setAdView(HomePage.currentChannel);
	}

	private void getChannelFail() {
		// Shows R.string.null_date with a single button; any exception raised by the dialog is
		// only printed.
		try {
			new AlertDialog.Builder(this)
					.setMessage(R.string.null_date)
					.setPositiveButton(R.string.comfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void preChnl() {
		// Steps the channel index but never below 0, then replays the selection and moves the
		// slide-menu highlight to match.
		if (channelIndex > 0) {
			channelIndex--;
		}

		this.onVSlideMenuClick("", channelIndex);
		slidemenu.setSelected(channelIndex);
	}

	private void nextChnl() {
		// Steps the channel index but never past the last slide-menu entry. With 6 entries and
		// channelIndex 5 it stays 5, and that channel is selected again.
		if (channelIndex < channels.size() - 1) {
			channelIndex++;
		}
		this.onVSlideMenuClick("", channelIndex);
		slidemenu.setSelected(channelIndex);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key-down here; tracking it lets the key-up call
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("", "onKeyDown: " + event.getKeyCode());
			// 处理返回键事件
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Scrolled back to the top on every channel change.
	 */
	ScrollView sv;

	@Override
	public void onVLinearLayoutL2RTouchEvent() {
	}

	@Override
	public void onVLinearLayoutR2LTouchEvent() {
	}
}
