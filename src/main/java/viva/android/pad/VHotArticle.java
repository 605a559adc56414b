/*
 * Shows a screen of hot articles and, once a homepage result is loaded, a set of tabbed magazine
 * grids with an advertisement flipper above them. At start the screen asks the server for hot
 * articles and, at the same time, draws whatever list `Share` has stored. A chosen article goes
 * through a download-info request and a magazine structure taken from the local XML cache or the
 * network. The page whose id matches the article is then opened in `ZineActivity`. The tab buttons
 * swap the grid inside `mMagListContainer` and record the active tab in its tag. The static
 * `mOrderList` holds the subscription list and is shared with other classes through static
 * accessors.
 */
package viva.android.pad;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoria.vview.VHorizontalScrollView;
import com.ixnoria.vview.VHorizontalScrollView.IScrollStateListener;
import com.ixnoria.vview.VSlideMenu;
import com.ixnoria.vview.VSlideMenu.OnVSlideMenuClick;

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
import viva.android.pad.db.Share;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.ImageDownloader;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.AdViewFilpper;
import viva.android.pad.view.AdViewFilpper.OnAnimationListener;
import viva.android.pad.view.MagViewAnimator;
import viva.android.pad.vmag.model.AdItem;
import viva.android.pad.vmag.model.BrandInfo;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/**
 * Implements the slide-menu click callback and the ad flipper's animation callbacks. The flipper's
 * `onAnimationEnd` is what moves the ad indicator dots.
 */
public class VHotArticle extends VMagApp  implements OnVSlideMenuClick, OnAnimationListener{
	public final static String TAG = VHotArticle.class.getName();
	TextView mAppName;
	Button mOrderButton;
	Button mLatestButton;
	Button mHotButton;
	Button mRankButton;
	Button mCategoryButton;
	LinearLayout mag_zone;
	private Context context;
	int currentAD = 0;
	int margin_left_right = 0;
	
	/**
	 * Static, so every instance and any caller of `getOrderList`, `setOrderList`,
	 * `AddOrderListElement`, `deleteOrderListElement` and `checkIsOrdered` sees the same list. It
	 * is replaced by `GetMyOrderFirstTast` and by `getMyOrderSuccess`.
	 */
	private static  ArrayList<MagItem> mOrderList = null;
	ArrayList<MagItem> mRankList;
	/**
	 * Holds the grid of the current tab. Its tag holds the string set by the loader that last
	 * filled it ("myorder", "lastest", "latest", "rank", "category" or "hotarticle"), and the
	 * button handlers and `onResume` read that tag.
	 */
	MagViewAnimator mMagListContainer ;
	ProgressDialog mProgressDialog  ;	
	/**
	 * Set by `getHomePageSuccess`. It supplies the ads, the latest-magazine list and the channel
	 * list that `setAdView`, `resetLastest` and `resetCategory` read without null checks.
	 */
	HomePage mHomepage;
	ArrayList<BrandInfo> mBrandInfoList;
	/**
	 * Once non-null, `getHotArticle` redraws from this list instead of sending a new request.
	 */
	ArrayList<HotArticleItem> mHotArticleList;
	private HotArtcileAdapter mHotArticleAdapter;
	private MagItemAdapter mOrderAdatper;
	private MagItemAdapter mRankAdapter;		
	private MagItemAdapter mLeastAdapter;
	AdViewFilpper mHomepageAdZoon;
	LinearLayout llIndicatorTopAd;
	/**
	 * One dot per ad, in ad order. `updateIndicatorTopAD` keeps only the dot of the visible ad
	 * shown.
	 */
	ImageView[] iv_indicatorTopAd;
	VSlideMenu slidemenu;
	
	/**
	 * URL of the most recently chosen hot article. It is passed as the last argument of
	 * `ZineActivity.invoke` in `getDownloadInfoSuccess`.
	 */
	private String skip = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.vhotarticle);
		context = this;
		mag_zone = (LinearLayout)findViewById(R.id.mag_zone);
		// `mHotArticleList` is still null here, so with a logged-in user this starts a network
		// request. The next line then draws the stored list straight away, and the task result
		// later redraws `mag_zone`.
		getHotArticle();
		
		// A null stored list goes to `getHotArticleFail`. At this point `mMagListContainer` is
		// still null, so nothing is cleared.
		getHotArticleSucess(Share.getHotArticle(context));
		Log.d("", "user-path=" + TAG);		
	}
	
	@Override
	public void onLowMemory() {
		// Drops the cover bitmaps held by the rank, subscription and homepage magazine lists.
		// Hot-article and ad bitmaps are left alone.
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
		Log.d(TAG, "VMag 结束,停止服务");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * With no logged-in user this falls back to the local downloads through `loginFail`. Otherwise
	 * it starts three requests whose results go to different places: the homepage UI,
	 * `mOrderList`, and the bookmark list of `VMYDownloadActivity`.
	 */
	private void getHomePage() {
		if (UserInfo.currentUser == null) {
			loginFail();
		} else {
			startHomePageTask();
			startgetOrderTast();
			startBookMarkTast();
		}
	}
	

	/**
	 * Uses `GetMyOrderFirstTast`, which only fills `mOrderList` and shows no dialog or grid.
	 */
	private void startgetOrderTast() {
		new GetMyOrderFirstTast().execute(
				RequestManager.subscribeRequest(
						UserInfo.currentUser.getUserId(), 
						UserInfo.currentUser.getSessionId(),"1"));		
	}
	
	private void startBookMarkTast(){
		new BookmarkTask().execute(
				RequestManager.queryBookMarkRequest(UserInfo.getCurrentUser().getUserId(), 
						UserInfo.getCurrentUser().getSessionId(),""));
	}
	
	private void startHomePageTask() {
		new HomePageTask().execute(
				RequestManager.indexRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(),"1"));
	}
	
	/**
	 * Adds up the lengths of the entries directly inside the image cache. When the total reaches
	 * 50 MiB (52,428,800 bytes), it deletes the first quarter of the entries, in the order
	 * `listFiles` returned them. For example, with 10 entries, 10 >> 2 = 2, so indices 0 and 1 are
	 * deleted. Any exception, including a null listing, is printed and the cache is left as it is.
	 */
	private void checkImageFolder() {
		try {
			File cache = FileUtil.getImageCachePath();
			long totalFileSize = 0;
			long maxSize = 50 * 1024 * 1024;
			if (cache != null) {
				File[] listFile = cache.listFiles();
				for (File f : listFile) {
					totalFileSize += f.length();
				}
				if (totalFileSize >= maxSize) {
					for (int i = 0; i < listFile.length; i++) {
						if (i < (listFile.length >> 2)) {
							listFile[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds up file lengths recursively through subfolders. For example, a folder with one 100-byte
	 * file and a subfolder holding two 10-byte files gives 120. If `listFiles` returns null, the
	 * exception is caught and that call contributes the size it had reached, which is 0 for a file
	 * or an unreadable folder.
	 */
	public long getFileSize(File f) {
		long size = 0;
		try {
			File[] flist = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	
	/**
	 * Runs only when the magazine root holds 1 GiB (1,073,741,824 bytes) or more. Entries with
	 * type 1 are removed from the DAO first. Then each folder that no type-0 download item names
	 * is removed with its files.
	 */
	private void CheckMagazineFolder(){
		DAO dao = DAOFactory.getDAO(this);
		// The keep-list is read before the size check, from items of type `TYPE_DOWNLOAD`.
		ArrayList<DownloadItem> allDownloadItem = dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		try {
			File magazine = FileUtil.getMagazineRoot();
			File[] files=magazine.listFiles();
			// 1 * 1024 * 1024 * 1024 = 1,073,741,824, which still fits in an int, so the product
			// is exact before it is widened to long.
			long maxSize =1*1024 * 1024*1024;
			if(getFileSize(magazine)>=maxSize){
				dao.deleteAllDownloadItem(DownloadItem.TYPE_ONLINEREAD);
				ArrayList<String> vmagids = new ArrayList<String>();
				for (DownloadItem item : allDownloadItem) {
					vmagids.add(item.getVmagid());
				}
				for(int i=0;i<files.length;i++)
				{
					 // A folder survives only when its name equals the `vmagid` of one of those
					 // download items.
					 if(!vmagids.contains(files[i].getName()))
					 {
						FileUtil.deleteMagazine(files[i].getName());
					 }
				}				
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	

	/**
	 * `finish()` does not return early, so the toast is shown and the local download screen is
	 * still started after this screen is marked to close.
	 */
	private void loginFail() {
		UserInfo.isOnline = false;
		String s = context.getResources().getString(
				R.string.login_fail_tolocal);
		Util.showToast(context, s, Toast.LENGTH_LONG);
		finish();
		showLocalZine();
	}

	private void isNewVersion() {
	}

	/**
	 * A parser that yields no homepage is treated like a failed request, which leads to
	 * `loginFail` and the local downloads.
	 */
	private void getHomePageSuccess(XmlPullParser parser) {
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

	/**
	 * Needs `mHomepage` to be non-null, because `resetLastest` and `setAdView` read it.
	 * `buttonListener` runs before `resetLastest`, and `resetLastest` sets the container tag that
	 * the Latest and Rank handlers call `equals` on. Marking Latest as selected matches the grid
	 * that `resetLastest` puts in place.
	 */
	public void initHomePage() {
		welcome_or_not = false;		
		LinearLayout mag_content=(LinearLayout)findViewById(R.id.mag_content);
		mag_content.setVisibility(View.VISIBLE);
		mMagListContainer = (MagViewAnimator) findViewById(R.id.homepage_magbar);
		mOrderButton = (Button) findViewById(R.id.homepage_button_myorder);
		mLatestButton = (Button) findViewById(R.id.homepage_button_latest);
		mHotButton = (Button) findViewById(R.id.homepage_button_hot);
		mRankButton = (Button) findViewById(R.id.homepage_button_rank);
		mCategoryButton = (Button) findViewById(R.id.homepage_button_category);
		mHomepageAdZoon = (AdViewFilpper) findViewById(R.id.homepage_adbar);
		mHomepageAdZoon.setAnimationListener(this);
		android.util.Log.d("", "mAppName＝" + (mAppName==null));
		mLatestButton.setSelected(true);
		
		llIndicatorTopAd = (LinearLayout)findViewById(R.id.indicatorTopAd);
		Log.d("", "llIndicatorTopAd0=" + (llIndicatorTopAd==null));

	
		VHorizontalScrollView ehs = (VHorizontalScrollView)findViewById(R.id.ehs);
		// The scroll-edge callbacks only log.
		ehs.setScrollStateListener(new IScrollStateListener() {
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
		
		slidemenu=(VSlideMenu)findViewById(R.id.slidemenu);
		// Slide-menu clicks arrive at `onVSlideMenuClick`, which only logs them.
		slidemenu.setOnVSlideMenuClick(this);
		slidemenu.initView();		

		buttonListener();
		resetLastest();

		
		setAdView();
		
	}
	

	private void showLocalZine() {
		VMYDownloadActivity.invoke(this);
	}
	

	private void showSetting() {
		SystemSetActivity.invoke(this, View.GONE);
	}	

	/**
	 * Does nothing without a logged-in user. Otherwise `GetMyOrderTask` shows its own dialog and
	 * then calls `getMyOrderSuccess` or `getMyOrderFail`.
	 */
	private void getMyOrder() {
		if (UserInfo.currentUser != null) {
			new GetMyOrderTask().execute(
					RequestManager.subscribeRequest(
					UserInfo.currentUser.getUserId(),
					UserInfo.currentUser.getSessionId(),"1"));
		}
	}
	
	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		if (list == null) {
			getMyOrderFail();
		} else {
			// `mOrderList` is static, so clearing the old list also empties it for any other code
			// still holding that same reference.
			if (mOrderList != null) {				
				mOrderList.clear();
			}
			mOrderList = list;
			mMagListContainer.removeAllViews();
			try {

				GridView gd = (GridView) View.inflate(this,
						R.layout.grid_maglist, null);
				mMagListContainer.addView(gd);
				mOrderAdatper = new MagItemAdapter(this, mOrderList);
				gd.setAdapter(mOrderAdatper);
				gd.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter is built on `mOrderList`, so a grid position is a valid
						// index into it.
						getMagzineInfo(mOrderList.get(position).getVmagid(), GetMagazineTask.SRC_MYORDER);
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
	 * Does nothing without a logged-in user. After the first successful load the stored list is
	 * redrawn and the server is not asked again.
	 */
	private void getHotArticle() {
		if (UserInfo.getCurrentUser() != null) {
			 if (mHotArticleList == null) {
			    Log.d("UI", "getHotArticle.请求网络");
				new GetHotActicleTask().execute(
						RequestManager.hotArticleRequest(UserInfo
								.getCurrentUser().getUserId(),
								UserInfo.getCurrentUser().getSessionId()));
			} else {
				getHotArticleSucess(mHotArticleList);
			}
		}
	}
	

	private void getHotArticleFail() {
		if (mMagListContainer != null) {
			mMagListContainer.removeAllViews();
		}
	}


	/**
	 * Saves the list to `Share`, then rebuilds `mag_zone` as rows that alternate between 2 and 3
	 * items. Item views get their list index as view id, so `setValues` and the click handler can
	 * find their article. An empty list just leaves `mag_zone` empty. If an exception occurs, the
	 * rows already added stay in place.
	 */
	private void getHotArticleSucess(ArrayList<HotArticleItem> list) {
		if (list == null) {
			getHotArticleFail();
		}else{
	
			Log.d("UI", "share.getHotArticleSucess");
			Share.saveHotArticle(context, list);			
			mHotArticleList = list;		
			mag_zone.removeAllViews();		
			try {
									
				GridView gd = (GridView) View.inflate(this, R.layout.grid_hotarticle, null);				
			boolean newline = false;
			int count[]={2,3};
			LinearLayout ll_newline=new LinearLayout(this);
			ll_newline.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);	
			llp.leftMargin=30;
			llp.rightMargin=30;
			ll_newline.setWeightSum(2);
			ll_newline.setLayoutParams(llp);
			ll_newline.setGravity(Gravity.CENTER_HORIZONTAL);
			int i=0;
			// The first row is built before the loop with room for 2 items. Each later pass with
			// `newline` set flips `isodd` and builds a fresh row for 3 items (odd) or 2 items
			// (even).
			int numsperrow=count[0];
			boolean isodd=false;
			while(i<mHotArticleList.size())
			{		
				if(newline){	
					if(isodd){isodd=false;}
					else{isodd=true;}
					ll_newline=new LinearLayout(this);
					ll_newline.setOrientation(LinearLayout.HORIZONTAL);
					llp=new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);			
					llp.leftMargin=30;
					llp.rightMargin=30;
					ll_newline.setLayoutParams(llp);
					ll_newline.setGravity(Gravity.CENTER_HORIZONTAL);
					newline=false;
					if(isodd) numsperrow=count[1];
					else numsperrow=count[0];
					ll_newline.setWeightSum(numsperrow);				
				}
				else{ 
					// Runs `numsperrow` times. A fixed-width spacer, 30 px in 3-item rows and 80
					// px in 2-item rows, follows every real item except the last slot of the row.
					while(--numsperrow>=0)
					{
						if(i<list.size()){
							LinearLayout vhotarticle_item = (LinearLayout) View.inflate(
									this, R.layout.vhot_article_item, null);	
							vhotarticle_item.setId(i);
							LinearLayout.LayoutParams llp_=new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							llp_.weight=1;
							llp_.topMargin=(int)getResources().getDimension(R.dimen.dimen_15_dip);
							vhotarticle_item.setLayoutParams(llp_);
							setValues(vhotarticle_item,isodd);
							ll_newline.addView(vhotarticle_item);	
							if(numsperrow>0){
							View view = new View(this);
							LinearLayout.LayoutParams llp_view;
							if(isodd)
								llp_view=new LinearLayout.LayoutParams(30, 50);
							else
								llp_view=new LinearLayout.LayoutParams(80, 50);
							
							view.setLayoutParams(llp_view);
							ll_newline.addView(view);
							}
							i++;					
						}
						else{
							LinearLayout vhotarticle_item = (LinearLayout) View.inflate(
									this, R.layout.vhot_article_item, null);
							vhotarticle_item.setVisibility(View.INVISIBLE);
							LinearLayout.LayoutParams llp_=new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							llp_.weight=1;
							vhotarticle_item.setLayoutParams(llp_);							
							ll_newline.addView(vhotarticle_item);	
							
						}
					}
					// Each finished row is followed by a 20 px spacer. `newline` makes the next
					// loop pass start a new row instead of filling.
					mag_zone.addView(ll_newline);
					View view = new View(this);
					LinearLayout.LayoutParams llp_view=new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 20);					
					view.setLayoutParams(llp_view);
					mag_zone.addView(view);
					newline=true;				
				}										
			}			
			mHotArticleAdapter = new HotArtcileAdapter(this, mHotArticleList);
			gd.setAdapter(mHotArticleAdapter);
			Log.d("", "getHotArticleSucess"+gd.getCount());
			gd.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d("", "mHotArticleList"+mHotArticleList.get(position).getUrl());
					
					skip = mHotArticleList.get(position).getUrl();
					readHotArticle(mHotArticleList.get(position).getVmagid(),mHotArticleList.get(position).getArticle());
				}
			});			
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the article image into the view through the `ImageDownloader` singleton, which uses
	 * `default_cover` as its placeholder.
	 */
	public void setImage(ImageView view, HotArticleItem magItem) {
		ImageDownloader.getInstance(context, R.drawable.default_cover).download(magItem.getImg(), view);
	}	
	
	/**
	 * `isodd` marks the 3-item rows. They get a 77dip square image and a 10dip title margin, while
	 * 2-item rows get 114dip and 14dip. The article shown is `mHotArticleList.get(ll.getId())`, so
	 * the view id must have been set to the list index first.
	 */
	private void setValues(LinearLayout ll, boolean isodd)
	{
	   ImageView iv=(ImageView)ll.findViewById(R.id.iv_src);
	   int size_;
	   if(isodd) size_=(int)getResources().getDimension(R.dimen.dimen_77_dip);
	   else  size_=(int)getResources().getDimension(R.dimen.dimen_114_dip);
	   iv.setLayoutParams(new LinearLayout.LayoutParams(size_, size_));
	   setImage(iv, mHotArticleList.get(ll.getId()));
	   TextView tv_title=(TextView)ll.findViewById(R.id.tv_title);
	   tv_title.setMinLines(2);
	   int h;
	   if(isodd) h=(int)getResources().getDimension(R.dimen.dimen_10_dip);
	   else h=(int)getResources().getDimension(R.dimen.dimen_14_dip);
	   LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	   lp.topMargin=h;
	   tv_title.setLayoutParams(lp);	  
	   iv.setLayoutParams(new LinearLayout.LayoutParams(size_, size_));
	   TextView tv_content=(TextView)ll.findViewById(R.id.tv_content);
	   tv_title.setText(mHotArticleList.get(ll.getId()).getTitle());
	   tv_title.setTextColor(Color.RED);
	   tv_content.setText(mHotArticleList.get(ll.getId()).getContent());	
	   ll.setOnClickListener(new OnClickListener(){	

		@Override
		public void onClick(View v) {
			HotArticleItem item = mHotArticleList.get(ll.getId());
			Log.d("", "item.getType()=="+item.getType());
			// Types "0" and "1" open the article in the magazine reader, "2" opens the URL in
			// `WebViewActivity`, and "3" hands the URL to any app that handles `ACTION_VIEW`. Any
			// other type does nothing.
			if(item.getType().equals("0") || item.getType().equals("1")){
				Log.d("", "item.getUrl="+item.getUrl());
				
				skip = mHotArticleList.get(ll.getId()).getUrl();
				ZineActivity.fromFavor = true;
				readHotArticle(mHotArticleList.get(ll.getId()).getVmagid(),mHotArticleList.get(ll.getId()).getArticle());
			}else if (item.getType().equals("2")){
				Intent intent = new Intent();
				intent.setClass(VHotArticle.this, WebViewActivity.class);
				Bundle b = new Bundle();
				b.putString("url", item.getUrl());
				intent.putExtras(b);
				startActivity(intent);				
			} else if(item.getType().equals("3")){	
				Uri uri = Uri.parse(item.getUrl());		
				Intent it = new Intent(Intent.ACTION_VIEW, uri);		
				startActivity(it);			
			}			
		} 
		
	   });
	}
	
	/**
	 * Gives the three image views the consecutive ids `count`, `count`+1 and `count`+2.
	 */
	private void setItem3(LinearLayout ll, int count){
		
		ImageView iv_0 = (ImageView) ll.findViewById(R.id.iv_0);
		iv_0.setId(count++);
		ImageView iv_1 = (ImageView) ll.findViewById(R.id.iv_1);
		iv_1.setId(count++);
		ImageView iv_2 = (ImageView) ll.findViewById(R.id.iv_2);
		iv_2.setId(count++);
		
		HotArticleItem item = mHotArticleList.get(iv_0.getId());
		
		ImageDownloader.getInstance(context, R.drawable.default_cover).download(item.getImg(), iv_0);
		
		TextView tv_title_0 = (TextView)ll.findViewById(R.id.tv_title_0);
		TextView tv_content_0 = (TextView)ll.findViewById(R.id.tv_content_0);
		TextView tv_title_1 = (TextView)ll.findViewById(R.id.tv_title_1);
		TextView tv_content_1 = (TextView)ll.findViewById(R.id.tv_content_1);
		TextView tv_title_2 = (TextView)ll.findViewById(R.id.tv_title_2);
		TextView tv_content_2 = (TextView)ll.findViewById(R.id.tv_content_2);
		tv_title_0.setText(mHotArticleList.get(iv_0.getId()).getTitle());
		tv_content_0.setText(mHotArticleList.get(iv_0.getId()).getContent());
		tv_title_1.setText(mHotArticleList.get(iv_0.getId()).getTitle());
		tv_content_1.setText(mHotArticleList.get(iv_0.getId()).getContent());
		tv_title_2.setText(mHotArticleList.get(iv_0.getId()).getTitle());
		tv_content_2.setText(mHotArticleList.get(iv_0.getId()).getContent());
		iv_0.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				android.util.Log.d("", "v.getId()="+v.getId());
			}
		});
		iv_1.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				android.util.Log.d("", "v.getId()="+v.getId());
			}
		});
		iv_2.setOnClickListener(new OnClickListener(){
			public void onClick(View v){				
				android.util.Log.d("", "v.getId()="+v.getId());
			}
		});
	}
	


	/**
	 * Without a logged-in user this shows the offline toast and stops. Otherwise `GetDownloadInfo`
	 * keeps the `vmagid` and the article id so it can find the matching page after loading the
	 * magazine.
	 */
	private void readHotArticle(String vmagid,String articleid) {	
		Log.insertAction(vmagid);
		UserInfo user = UserInfo.currentUser;
		if (user == null) {
			Util.showToast(context, context.getResources().getString(R.string.login_fail_tolocal), Toast.LENGTH_LONG);
			return;
		}
		HttpGet httpGet = RequestManager.downloadRequest(user.getUserId(), 
				user.getSessionId(), vmagid, "0", "2", "1");
		GetDownloadInfo getDownloadInfo = new GetDownloadInfo(vmagid,articleid);
		getDownloadInfo.execute(httpGet);
	}
	

	private void readHotArticleFail() {
		// Both dialog callbacks are empty, so the dialog only tells the user that there is no
		// data.
		VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {
			@Override
			public void onConfirmListener() {
			}
			public void onCancelListener() {
			}
		}, this.getResources().getString(R.string.null_date));
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();
	}
	/**
	 * Resolves a magazine into a `Zine` off the UI thread. It shows a cancellable dialog while it
	 * runs, and hands the result to `getDownloadInfoSuccess` or `readHotArticleFail`.
	 */
	class GetDownloadInfo extends AsyncTask<HttpGet, String, Zine> {
		ProgressDialog pd;
		String vmagid;
		String articleid;
		public GetDownloadInfo(String vmagid, String articleid) {
			super();
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		@Override
		protected Zine doInBackground(HttpGet... params) {
			try {
				XmlPullParser parser = HttpHelper.getXML(params[0]);
				if (parser != null) {
					try {
						// The download info is parsed even when a cached XML file exists. Its URL
						// is only used when there is no cache.
						Magazine downloadInfo = ParserHelper
								.getDownloadInfo(parser);
						File file = FileUtil.getMagXMLFile(vmagid, false);
						Zine zine = null;
						// A cached file for this `vmagid` is parsed locally and the second network
						// fetch is skipped.
						if (file != null) {
							Log.d(VHotArticle.TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
							zine = ZineParser.parseZine(file);
						} else {
							String url = downloadInfo.getUrl();
							Log.d(VHotArticle.TAG, "++++" + url);
							HttpGet request = new HttpGet(url);
							zine = HttpHelper.getZineXML(request);
							if (zine != null) {
								long time = System.currentTimeMillis();
								// The fetched structure is written to the cache under the id the
								// `Zine` itself reports.
								File xmlfile = FileUtil.getMagXMLFile(zine.getId(), true);
								ZineParser.zineToFile(xmlfile, zine);
								time = System.currentTimeMillis();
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
			// Every failure path, including exceptions caught above, ends here with null, which
			// `onPostExecute` turns into the no-data dialog.
			return null;
		}
		
		@Override
		protected void onPostExecute(Zine result) {
			if (pd != null) {
				pd.dismiss();
			}
			// The reader is opened only for a result that arrived while the task was still not
			// cancelled.
			if (result != null && !isCancelled()) {
				getDownloadInfoSuccess(articleid, result);
			}
			if(result==null){
				readHotArticleFail();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(VHotArticle.this);
				pd.setMessage(getString(R.string.data_is_loading));
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog cancels the task with interruption of the worker
						// thread.
						GetDownloadInfo.this.cancel(true);
					}
				});
				pd.show();
			} catch (Exception e) {}
			super.onPreExecute();
		}
	}
	/**
	 * Finds the index of the page whose id equals `articleid`, and uses page 0 when none matches.
	 * For example, page ids [a, b, c] with `articleid` "c" give page 2. Any exception is printed
	 * and the reader is not opened.
	 */
	private void getDownloadInfoSuccess(String articleid,	Zine zine) {
		try {
			int page = 0;
			int i=0;
			for (ZinePage zinePage : zine.getPages()) {
				if(zinePage.getId().equals(articleid)){
					page = i;
					break;
				}
				i++;
			}
		ZineActivity.invoke(this, zine.getId(), page, false, skip);
		}  catch (Exception e) {
		e.printStackTrace();
	}
}

	/**
	 * Builds one full-size image per ad, with view ids 0 to n-1 in list order, then adds the
	 * indicator dots.
	 */
	private void setAdView() {
		mHomepageAdZoon.removeAllViews();
		List<AdItem> list = mHomepage.getAdItemList();
		int count = 0;
		for (final AdItem ad : list) {
			final ImageView imgView = new ImageView(this);
			
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					// An ad with no URL opens the magazine details. Otherwise the ad's URL is
					// passed to `readHotArticle` as the article id.
					if (TextUtils.isEmpty(ad.getUrl())) {
						getMagzineInfo(ad.getVmagid(), GetMagazineTask.SRC_HOMEPAGE);
					} else {
						readHotArticle(ad.getVmagid(),ad.getUrl());
					}
				}
			});
			
			// A bitmap already stored on the ad is reused. Otherwise the code handles both a
			// bitmap returned at once by `BitmapHelper.getBitmap` and one later delivered to
			// `success`, and stores it on the ad in either case.
			if (ad.getBitmap() != null) {
				imgView.setImageBitmap(ad.getBitmap());
			} else {
			
				Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
					@Override
					public void success(Bitmap bitmap) {
						ad.setBitmap(bitmap);
						imgView.setImageBitmap(bitmap);
					}
					
					@Override
					public void fail(String info) {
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
		Log.d("", "llIndicatorTopAd1=" + (llIndicatorTopAd==null));
		
		addIndicatorTopAD();

	}
	

	/**
	 * Gives every dot equal weight and starts with only the first one visible. It needs at least
	 * one ad, because index 0 is set without a check.
	 */
	private void addIndicatorTopAD() {
		List<AdItem> list = mHomepage.getAdItemList();

		llIndicatorTopAd.setWeightSum(list.size());
		iv_indicatorTopAd = new ImageView[list.size()];		
		for (int i = 0; i < list.size(); i++) {			
			iv_indicatorTopAd[i] = new ImageView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			iv_indicatorTopAd[i].setLayoutParams(llp);
			iv_indicatorTopAd[i].setBackgroundResource(R.drawable.indicator_ad_top);
			iv_indicatorTopAd[i].setVisibility(View.INVISIBLE);
			llIndicatorTopAd.addView(iv_indicatorTopAd[i], llp);
		}
		iv_indicatorTopAd[0].setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only the dot at `current`. A value outside the array leaves all the dots hidden.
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

	boolean welcome_or_not=false;
	
	/**
	 * Fills the container with the homepage's latest-magazine grid. A grid position indexes
	 * `mHomepage.getMagItemList()`, the same list the adapter was given.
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
			gd.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					getMagzineInfo(mHomepage.getMagItemList().get(position).getVmagid(), GetMagazineTask.SRC_LATEST);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMagListContainer.setTag("lastest");
	}

	/**
	 * Not wrapped in try, unlike the other grid loaders. A click opens `MyCategoryActivity` with
	 * the channel id and brand list of the tapped channel.
	 */
	private void resetCategory() {
		mMagListContainer.removeAllViews();
		GridView gd = (GridView) View.inflate(this,
				R.layout.grid_category, null);
		mMagListContainer.addView(gd);
		gd.setAdapter(new CategoryAdapter(this, mHomepage.getChnInfoList()));
		gd.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCategoryActivity.invoke(VHotArticle.this, mHomepage
						.getChnInfoList().get(position).getChannelid(), mHomepage
						.getChnInfoList().get(position).getBrandList());
			}
		});
		mMagListContainer.setTag("category");
	}
	

	/**
	 * Does nothing without a logged-in user. After the first success the held `mRankList` is
	 * redrawn without a new request.
	 */
	private void getRank() {
		if (UserInfo.getCurrentUser() != null) {
			if (mRankList == null) {
				new GetRankMagTask().execute(
						RequestManager.rankRequest(UserInfo.currentUser.getUserId(), 
						UserInfo.currentUser.getSessionId(),"1"));
			} else {
				getRankSuccess(mRankList);
			}
		}
	}

	private void getRankSuccess(ArrayList<MagItem> list) {
		if (list == null) {
			getRankFail();
		} else {
			this.mRankList =list;
			mMagListContainer.removeAllViews();
			GridView gd = (GridView) View.inflate(this,
					R.layout.grid_maglist, null);
			mMagListContainer.addView(gd);
			mRankAdapter = new MagItemAdapter(this,
					mRankList);
			gd.setAdapter(mRankAdapter);
			gd.setOnItemClickListener(new OnItemClickListener() {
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

	/**
	 * Each tab button marks itself selected and clears the others, so `clickReflushToDo` can tell
	 * which tab is active. The container is cleared only when its tag differs from the tab's own.
	 */
	private void buttonListener(){
		mOrderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(true);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				if(!"myorder".equals(mMagListContainer.getTag())){
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("myorder");	
				getMyOrder();
			}
		});
		
		mLatestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(true);
				mHotButton.setSelected(false);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				v.setPressed(true);
				// Calls `equals` on the tag directly, so the tag must be non-null. `initHomePage`
				// guarantees this through `resetLastest`.
				if(!mMagListContainer.getTag().equals("latest")){
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("latest");
				resetLastest();
			}
		});
		
		mHotButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(true);
				mRankButton.setSelected(false);
				mCategoryButton.setSelected(false);
				// Hot articles are drawn into `mag_zone`, not into this container, so this tab
				// leaves the container empty.
				if(!"hotarticle".equals(mMagListContainer.getTag())){
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("hotarticle");
				getHotArticle();				
			}
		});
		mRankButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mOrderButton.setSelected(false);
				mLatestButton.setSelected(false);
				mHotButton.setSelected(false);
				mRankButton.setSelected(true);
				mCategoryButton.setSelected(false);
				if(!mMagListContainer.getTag().equals("rank")){
					mMagListContainer.removeAllViews();
				}
				mMagListContainer.setTag("rank");
				getRank();
			}
		});
		mCategoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
	}
	
	public void showProgressBar() {
		showProgressBar(null);
	}

	/**
	 * The task argument is not used. One dialog is created once and reused, cannot be cancelled,
	 * and is shown only if it is not already showing.
	 */
	public void showProgressBar(final AsyncTask<HttpGet, String, XmlPullParser>task ) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(VHotArticle.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.data_is_loading));
			}
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes and drops the shared dialog, then creates a new one that the user can cancel. A later
	 * `showProgressBar` reuses this new one.
	 */
	public void showCancelAbleProgressBar() {
		try {
			closeProgressBar();
			this.mProgressDialog = null;
			if (mProgressDialog == null) {
				this.mProgressDialog = new ProgressDialog(VHotArticle.this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.data_is_loading));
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
	 * Keeps the dialog reference after dismissing it, so `showProgressBar` can show it again.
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
	
	/**
	 * Re-runs the loader of the selected tab, checked in the order Rank, Category, Hot, Order,
	 * Latest. The first selected button found wins.
	 */
	private void clickReflushToDo() {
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
	 * Does nothing without a logged-in user. The `source` constant tells `GetMagazineTask` which
	 * list the magazine was picked from.
	 */
	private void getMagzineInfo(String vmagid, String source) {
		if (UserInfo.getCurrentUser() != null) {
			Log.insertAction(vmagid);
			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), vmagid, source);
			 new GetMagazineTask(this).execute(rm);

		}
	}


	
	private void showNoResultDialog(){		
		new AlertDialog.Builder(this).setMessage(R.string.no_search_result).setNegativeButton(
				getResources().getString(R.string.comfirm), new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Fills `mOrderList` silently, with no dialog and no redraw. A failed request leaves the
	 * current list unchanged.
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
			if (parser != null ) {
				mOrderList=ParserHelper.getOrderMagList(parser);
				super.onPostExecute(parser);
			} 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	/**
	 * Shows a dialog whose cancellation cancels the task. The dialog is dismissed on both success
	 * and failure.
	 */
	private class GetMyOrderTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VHotArticle.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new OnCancelListener() {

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
	 * Uses the shared non-cancellable progress bar. Only protocol and I/O exceptions are caught,
	 * so a null parser means one of those occurred.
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
	 * Any exception in the request is dropped silently and shows up only as a null parser, which
	 * clears the grid.
	 */
	private class GetRankMagTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		ProgressDialog pd;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {}
			return parser;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null ) {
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
			pd = new ProgressDialog(VHotArticle.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					GetRankMagTask.this.cancel(true);
				}
			});
			super.onPreExecute();
		}
	}
	
	/**
	 * `error` is reset at the start of each run, and either a caught exception or a null parser
	 * leads to `getHotArticleFail`.
	 */
	private class GetHotActicleTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		
		ProgressDialog pd;
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			this.error = false;
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				this.error = true;
			}
			return parser;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (error || result == null) {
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
			try {
				// The dialog is built on the parent activity. An exception while building or
				// showing it is caught, so the request still runs, possibly with `pd` null.
				pd = new ProgressDialog(VHotArticle.this.getParent());
				pd.setMessage(getString(R.string.data_is_loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				pd.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						GetHotActicleTask.this.cancel(true);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}
	
	}
	
	private class BookmarkTask extends AsyncTask<HttpGet, String, XmlPullParser> {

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

			// The parse result is handed to `VMYDownloadActivity` even when the request returned a
			// null parser.
			VMYDownloadActivity.setBookMarkList(ParserHelper.getBookMarkList(result));	
			super.onPostExecute(result);
		}
	}
	

	/**
	 * Asks for confirmation, then finishes the screen and asks `ActivityManager` to restart the
	 * application's package. Choosing cancel does nothing.
	 */
	private void quit() {
		new AlertDialog.Builder(this).setMessage(R.string.quit_comfirm_message)
		.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	@Override
	protected void onResume() {
		Log.d("", "user-path=" + TAG);
		// Refreshes only when the subscription tab is showing, which starts `GetMyOrderTask` and
		// its dialog on every return to this screen.
		if (mMagListContainer != null && mMagListContainer.getTag() != null && "myorder".equals(mMagListContainer.getTag())) {
			try {
				getMyOrder();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
		// Paired with `Log.leave` in `onPause`, both keyed by `getPageID()`.
		Log.enter(getPageID());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.leave(getPageID());
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the quit confirmation instead of simply closing the screen.
		quit();
	}
	public static ArrayList<MagItem> getOrderList() {
		return mOrderList;
	}

	public static void setOrderList(ArrayList<MagItem> mOrderList) {
		VHotArticle.mOrderList = mOrderList;
	}
	
	/**
	 * Returns false and adds nothing when the subscription list has not been loaded yet.
	 */
	public static boolean AddOrderListElement(MagItem item)
	{
		if(mOrderList!=null)
		{
			mOrderList.add(item);
			return true;
		}
		return false;	
	} 

	/**
	 * Returns true whenever the list exists, even if the item was not in it.
	 */
	public static boolean deleteOrderListElement(MagItem item)
	{
		if(mOrderList!=null)
		{
			mOrderList.remove(item);
			return true;
		}
		return false;	
	} 
	
	
			
	/**
	 * Sets the button to the cancel-subscription label when any held magazine's `vmagid` equals
	 * the given one, and to the subscribe label otherwise. With no list loaded, the button is left
	 * unchanged.
	 */
	public static void checkIsOrdered(Button button,String vmagid){
	     if(getOrderList()!=null){
	    	 int size=getOrderList().size();
	    	 boolean isorder=false;
	    	 for(int i=0;i<size;i++)
	    	 {			    	
				if(getOrderList().get(i).getVmagid().equals(vmagid))
				{
					isorder=true;
					break;
				}
	    	 }
 	    	 if(isorder)
 	    		 button.setText(R.string.cancel_order_string);
 	    	 else
 	    		 button.setText(R.string.order_string);
	     }
 	}

	@Override
	public void onAnimationStart() {
		
	}

	@Override
	public void onAnimationEnd(int index) {
		updateIndicatorTopAD(index);
	}
	
	@Override
	public void onVSlideMenuClick(String item, int selected) {
		android.util.Log.d("","onVSlideMenuClick="+item+","+selected);
	}
	
	
	@Override
	public String getPageID() {
		return Const.ID_ARTICLE;
	}
}
