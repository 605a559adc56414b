/*
 * Shows a user's magazines on three swipeable pages: bookmarks (tab 0), downloaded issues (tab 1)
 * and subscriptions (tab 2), each a GridView whose adapter has an edit mode switched by
 * bianjiButton. Downloads are read from the database on every resume and updated live from
 * progress broadcasts. Bookmarks and subscriptions come from HTTP requests made in AsyncTasks the
 * first time their tab is shown after each resume. Tapping an item opens the local reader through
 * ReadTask or the brand page. Connectivity and login state limit navigation: offline swiping is
 * locked and the pager is held on the download tab, and a tab tap while online without a logged-in
 * user starts a login that loginOKCallBack completes. Bookmarks live in a static list shared with
 * static helpers that send add and delete requests.
 */
package viva.android.pad;

import android.app.ActivityManager;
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoria.vview.VSlideMenu;
import com.ixnoria.vview.VViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.BookMarkAdapter;
import viva.android.pad.ljw.MyDingYueAdapter;
import viva.android.pad.ljw.MyDownloadAdapter;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/**
 * 
 * 我的杂志
 * 
 */
public class vMyNewActivity extends VMagApp implements VSlideMenu.OnVSlideMenuClick, View.OnTouchListener {

	Context context;
	MyDownloadAdapter downloadAdapter;
	BookMarkAdapter bookAdapter;
	/**
	 * Set from the latest database read in getDownListSuccess; the download grid's click and
	 * downloadCallback look items up here, while the adapter draws from downList.
	 */
	List<DownloadItem> mDownloadList;
	DownloadReceiver mReceiver;
	BroadcastReceiver mReceiver2;
	/**
	 * Progress broadcasts are applied only while this is not 1; a byte field starts at 0.
	 */
	byte mStatus;
	VViewPager viewPager;	
	public final static int SGRIDCOUNT = 12;
	// 书签操作：添加/删除
	public final static String SADDBOOKMARK = "0";
	/**
	 * These codes are sent as the request's function value and picked by showBookMarkMessage to
	 * choose the toast.
	 */
	public final static String SDELETEBOOKMARK = "1";

	// 取消订阅
	public static final int CANCEL_ORDER = 1;

	private GridView gridView;
	private MyDingYueAdapter dingyueAdapter;
	/**
	 * Handed to MyDingYueAdapter at creation; set and getMyOrderSuccess read its size to decide
	 * whether to show bianjiButton.
	 */
	ArrayList<MagItem> dingyueList = new ArrayList<MagItem>();
	GridView favorToDownlaodgridView,bookmarToFavourGridView;
	TextView tv_tips_shoucang, tv_tips_download, tv_tips_dingyue;
	public Button bianjiButton;
	/**
	 * Only one pending cancel is remembered, so a second deleteDingYue before the first reply
	 * replaces it.
	 */
	MagItem deleteDingYueMag;
	/**
	 * The list MyDownloadAdapter draws; getDownListSuccess refills it from each non-empty database
	 * read and leaves it as it is when the read is empty.
	 */
	ArrayList<DownloadItem> downList = new ArrayList<DownloadItem>();
	/**
	 * Set by onPause and cleared by onResume; download grid taps are ignored while it is true.
	 */
	boolean isPause = false;
	private TextView shouchang;
	private TextView xiazai;
	private TextView dingyue;
	private int pendingTab = -1;
	/**
	 * Shared by the three tab labels, which it tells apart by comparing the clicked view's
	 * identity.
	 */
	private View.OnClickListener textOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Log.d("", "getCurrentItem=" + selectTab);
			// Offline and already on tab 1 the tap does nothing; offline on another tab it
			// switches tabs directly, since the login branch below needs a connection.
			if (isNetworkConnected(vMyNewActivity.this) || selectTab != 1) {

				// While online without a logged-in, online user, the tapped tab is recorded in pendingTab
				// and the login flow runs; loginOKCallBack later switches to that tab.
				if (isNetworkConnected(vMyNewActivity.this)
						&& (UserInfo.currentUser == null || (!UserInfo.isOnline))) {
					isfromMy = true;
					if (view == shouchang) {
						pendingTab=0;
					} else if (view == xiazai) {
						pendingTab=1;
					} else if (view == dingyue) {
						pendingTab=2;
					}
					login();
				} else {
					if (view == shouchang) {
						// Each branch moves the pager, lets set() update the labels and start any
						// loading, then takes that tab's adapter out of edit mode.
						viewPager.setCurrentItem(0);
						set(0);
						bookAdapter.setEditable(false);
					} else if (view == xiazai) {
						viewPager.setCurrentItem(1);
						set(1);
						downloadAdapter.setEditable(false);
					} else if (view == dingyue) {
						viewPager.setCurrentItem(2);
						set(2);
						dingyueAdapter.setEditable(false);
					}
				}
			}

		}

	};
	
	
	/**
	 * Index of the shown tab: 0 bookmarks, 1 downloads, 2 subscriptions; it starts on downloads
	 * and only set() assigns it.
	 */
	int selectTab = 1;

	/**
	 * Builds the three pages, wires each grid's click and long-click handlers, attaches the pager
	 * adapter, then registers the progress and connectivity receivers that onDestroy unregisters.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmy_new);
		Log.d("", "vMyNewActivity->onCreate");
		context = this;

		bianjiButton = (Button) findViewById(R.id.my_bianji_button);
		bianjiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When leaving edit mode ("完成" showing) the current tab's adapter drops edit mode
				// here, because edit() reads the label before it is flipped below and then only
				// refreshes; from "编辑" edit() turns edit mode on and the label becomes "完成".
				if (bianjiButton.getText().toString().equals("完成")) {
					if (selectTab == 0) {
						bookAdapter.setEditable(false);
					} else if (selectTab == 1) {
						downloadAdapter.setEditable(false);
					} else if (selectTab == 2) {
						dingyueAdapter.setEditable(false);
					}

				}
				edit();
				if (bianjiButton.getText().toString().equals("编辑")) {
					bianjiButton.setText("完成");
				} else {
					bianjiButton.setText("编辑");
				}
			}
		});
		viewPager = (VViewPager) findViewById(R.id.viewPager);
		ArrayList<View> listViews = new ArrayList<View>();
		LayoutInflater flater = getLayoutInflater();
		View shouchangView = flater.inflate(R.layout.ljw_my_shouchang, null);
		listViews.add(shouchangView);
		// 收藏没有数据时提示
		tv_tips_shoucang = (TextView)shouchangView.findViewById(R.id.tv_tips_shoucang);
		
		View downView = flater.inflate(R.layout.ljw_my_download, null);
		listViews.add(downView);
		tv_tips_download = (TextView)downView.findViewById(R.id.tv_tips_download);
		
		View dingyueView = flater.inflate(R.layout.ljy_my_dingyue, null);
		listViews.add(dingyueView);
		tv_tips_dingyue = (TextView)dingyueView.findViewById(R.id.tv_tips_dingyue);

		shouchang = (TextView) findViewById(R.id.my_shouchang_radio);
		shouchang.setOnClickListener(textOnClickListener);
		
		xiazai = (TextView) findViewById(R.id.my_download_radio);
		xiazai.setOnClickListener(textOnClickListener);
		
		dingyue = (TextView) findViewById(R.id.my_dingyue_radio);
		dingyue.setOnClickListener(textOnClickListener);

		bookmarToFavourGridView = (GridView) shouchangView
				.findViewById(R.id.my_shouchang_graidView_new);
		bookmarToFavourGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		bookAdapter = new BookMarkAdapter(this, this,mBookmarkList);
		bookmarToFavourGridView.setAdapter(bookAdapter);
		// Forcing the label to "编辑" first makes edit() turn edit mode on for the selected tab and
		// leaves the label at "完成", whatever the state was before.
		bookmarToFavourGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int position, long id) {

				bianjiButton.setText("编辑");
				edit();
				if (bianjiButton.getText().toString().equals("编辑")) {
					bianjiButton.setText("完成");
				} else {
					bianjiButton.setText("编辑");
				}

				return true;

			}
		});
		bookmarToFavourGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// In edit mode a tap only leaves edit mode; otherwise it opens the bookmarked
				// article.
				if (bookAdapter.isEditable()) {
					bianjiButton.setText("编辑");
					bookAdapter.setEditable(false);
					bookAdapter.notifyDataSetChanged();
				} else {
					
					Log.d("", "bookmarToFavourGridView:");
					// The adapter's row id is taken as the index into mBookmarkList.
					int pos = (int) id;
					try {
						ZineActivity.fromFavor = true;
						readZine(mBookmarkList.get(pos).getVmagid(),mBookmarkList.get(pos).getArticleid());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		favorToDownlaodgridView = (GridView) downView
				.findViewById(R.id.my_download_graidView_new);
		favorToDownlaodgridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		downloadAdapter = new MyDownloadAdapter(this, this,downList);
		favorToDownlaodgridView.setAdapter(downloadAdapter);

		favorToDownlaodgridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> adapterView,
							View view, int position, long id) {
					
						bianjiButton.setText("编辑");
						edit();

						if (bianjiButton.getText().toString().equals("编辑")) {
							bianjiButton.setText("完成");
						} else {
							bianjiButton.setText("编辑");
						}

						return true;

					}
				});
		favorToDownlaodgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isPause) {
					Log.d("", "DownloadItem==2==");
					if (downloadAdapter.isEditable()) {
						bianjiButton.setText("编辑");
						downloadAdapter.setEditable(false);
						downloadAdapter.notifyDataSetChanged();
					} else {
						// The row id indexes mDownloadList, the list from the latest database
						// read.
						DownloadItem di = mDownloadList
								.get((int) id);
						// Integer percentage of pages finished; any item below 100 is still
						// downloading and must not be opened, e.g. 45 of 60 pages gives 75; with no
						// pages yet it counts as 0.
						if ((di.getTotalPages() == 0 ? 0 : di.getPageFinished()*100/di.getTotalPages()) < 100)
						{
							Util.showToast(context, "杂志状态是正在下载状态,不能进入阅读页.");
						}
						else{
							// The grid stays disabled until onResume enables it again, so repeated
							// taps cannot start more readers meanwhile.
							favorToDownlaodgridView.setEnabled(false);
							readZine(di.getVmagid(),null);

						}
					}
				}
			}
		});

		gridView = (GridView) dingyueView.findViewById(R.id.my_dingyue_graidView_new);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		try {
			dingyueAdapter = new MyDingYueAdapter(this, this, dingyueList);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> adapterView,
						View view, int position, long id) {

					bianjiButton.setText("编辑");
					edit();

					if (bianjiButton.getText().toString().equals("编辑")) {
						bianjiButton.setText("完成");
					} else {
						bianjiButton.setText("编辑");
					}

					return true;

				}
			});
			gridView.setAdapter(dingyueAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (dingyueAdapter.isEditable()) {
						bianjiButton.setText("编辑");
						dingyueAdapter.setEditable(false);
						dingyueAdapter.notifyDataSetChanged();
					} else {

						// Tells onResume to keep the current tab, instead of the offline fallback,
						// when the user comes back.
						readZine=true;
						// Only brand name, bid and vmagid are copied into the MagzineDetailInfo
						// passed under "magazineinfo".
						MagItem item = (MagItem)
								parent.getAdapter().getItem(position);
						MagzineDetailInfo detail = new MagzineDetailInfo();
						Intent intent =new Intent(vMyNewActivity.this,MagazineBrandActivity.class);
						detail.setBrandname(item.getBrandname());
						detail.setBid(item.getBid());
						detail.setVmagid(item.getVmagid());
					
						Bundle b = new Bundle();
						b.putSerializable("magazineinfo", detail);
						intent.putExtras(b);
						startActivity(intent);		
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		
		// Broadcasts with this action carry page progress to downloadCallback through
		// DownloadReceiver.
		mReceiver = new DownloadReceiver();
		registerReceiver(mReceiver, new IntentFilter(
				"viva.android.pad.http.download.page"));
		
		set(1);
		
	
		
		// Connectivity changes only lock or unlock swiping; the shown tab is changed by
		// onPageSelected and onResume.
		mReceiver2  = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(isNetworkConnected(context)){
					viewPager.setScrollable(true);
				}else{
					viewPager.setScrollable(false);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver2,intentFilter);

	}

	@Override
	protected void onPause() {
		android.util.Log.i("UI", "vMyNewActivity------onPause() ");
		isPause = true;
		super.onPause();
	}

	/**
	 * Linear search of mDownloadList by vmagid; returns null for a null id, before the first
	 * database read, or when nothing matches, and the first match wins if ids repeat.
	 */
	public DownloadItem getDownloadListItem(String vmagid) {
		if (vmagid == null || mDownloadList == null)
			return null;

		Log.d("UI", "getDownloadListItem" + mDownloadList.size());
		for (DownloadItem di : mDownloadList) {
	
			if (vmagid.equals(di.getVmagid())) {
				return di;
			}
		}

		return null;
	}
	
	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are released here, before the superclass teardown.
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiver2);
		super.onDestroy();
	}

	/**
	 * downList holds the same DownloadItem objects as mDownloadList, since addAll copies
	 * references, so changing di here shows in the grid after notifyDataSetChanged; broadcasts for
	 * issues not in the list are ignored.
	 */
	void downloadCallback(String vmagid, int page) {

		Log.d("UI", "接收到下载信息" + vmagid + "==" + page);
		if (mStatus != 1) {
			DownloadItem di = getDownloadListItem(vmagid);
			if (di != null) {
				di.setPageFinished(page);
				Log.d("UI", "接收到下载信息 已下载的个数是：" + di.getPageFinished());
				downloadAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public String getPageID() {
		return Const.ID_BUTTON_MY;
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen at once; it asks for confirmation through quit().
		quit();
	}

	private void quit() {
		try {
			// On confirm the activity finishes and ActivityManager.restartPackage is called for
			// this package; cancel does nothing, and an exception while building the dialog is
			// swallowed, leaving back with no effect.
			VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {
				@Override
				public void onConfirmListener() {
					finish();
					ActivityManager am = (ActivityManager)
							getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}

				@Override
				public void onCancelListener() {

				}
			}, getResources().getString(R.string.quit_comfirm_message));
			vd.setOK(true);
			vd.setCancel(true);
			vd.show();
		} catch (Exception e) {

		}
	}
	
	public void onVSlideMenuClick(String item, int selected) {
		
	}
	
	/**
	 * Called after a successful login; pendingTab is -1 until a tab tap starts a login, and for any other
	 * value no tab switch happens.
	 */
	public void loginOKCallBack(){
			if(pendingTab == 0){
				viewPager.setCurrentItem(0);
				set(0);
				bookAdapter.setEditable(false);
			}else if(pendingTab == 1){
				viewPager.setCurrentItem(1);
				set(1);
				downloadAdapter.setEditable(false);
			}else if(pendingTab == 2){
				viewPager.setCurrentItem(2);
				set(2);
				dingyueAdapter.setEditable(false);
			}
	}

	/**
	 * Chooses by the button label, so callers must call it before flipping the label: with "编辑"
	 * showing it turns on edit mode for the selected tab's adapter, otherwise it only refreshes
	 * that adapter and the caller clears edit mode; null adapters are skipped.
	 */
	public void edit() {

		if (bianjiButton.getText().toString().equals("编辑")) {
			if (selectTab == 0) {
				if (bookAdapter != null) {
					bookAdapter.setEditable(true);
					bookAdapter.notifyDataSetChanged();
				}

			} else if (selectTab == 1) {
				if (downloadAdapter != null) {
					downloadAdapter.setEditable(true);
					downloadAdapter.notifyDataSetChanged();
				}

			} else if (selectTab == 2) {

				if (dingyueAdapter != null) {
					dingyueAdapter.setEditable(true);
					dingyueAdapter.notifyDataSetChanged();
				}
			}

		} else {

			if (selectTab == 0) {

				if (bookAdapter != null) {

					bookAdapter.notifyDataSetChanged();
				}

			} else if (selectTab == 1) {

				if (downloadAdapter != null) {
					downloadAdapter.notifyDataSetChanged();
				}

			} else if (selectTab == 2) {

				if (dingyueAdapter != null) {
					dingyueAdapter.notifyDataSetChanged();
				}

			}
		}

	}


	/**
	 * 选择
	 * 
	 * @param select
	 */
	public void set(int select) {

		// Keeps label, current page and tab backgrounds in step with select; bianjiButton is only
		// made visible here, so with an empty list it keeps whatever visibility it had.
		selectTab = select;
		bianjiButton.setText("编辑");
		viewPager.setCurrentItem(selectTab);
        
		if (select == 0) {
			if ((mBookmarkList == null || mBookmarkList
					.size() == 0)) {
					android.util.Log.i("UI", "vMyNewActivity------mBookmarkList11 ");
			} else {

				bianjiButton.setVisibility(View.VISIBLE);
			}

			if (bookAdapter != null) {
				bookAdapter.notifyDataSetChanged();
			}						
			// fristFavour is cleared even when the user is offline, so there is no retry until
			// onResume resets it.
			if (fristFavour) {
				fristFavour = false;
				if (UserInfo.isOnline) {
					getBookmark();
				}

			}
			shouchang.setBackgroundResource(R.drawable.my_radiobuton_f);
			xiazai.setBackgroundResource(R.drawable.my_radiobutton_n);
			dingyue.setBackgroundResource(R.drawable.my_radiobutton_n);

		} else if (select == 1) {
			if (downList != null && downList.size() != 0) {
				bianjiButton.setVisibility(View.VISIBLE);
			}
			
			if (downloadAdapter != null) {
				downloadAdapter.notifyDataSetChanged();
			}
			
			shouchang.setBackgroundResource(R.drawable.my_radiobutton_n);
			xiazai.setBackgroundResource(R.drawable.my_radiobuton_f);
			dingyue.setBackgroundResource(R.drawable.my_radiobutton_n);
			
		} else if (select == 2) {
			if (dingyueList != null && dingyueList.size() != 0) {
				bianjiButton.setVisibility(View.VISIBLE);
			}
			
			if (dingyueAdapter != null) {
				dingyueAdapter.notifyDataSetChanged();
			}
					
			// Subscriptions likewise load at most once per resume; getMyOrder returns without a
			// request when no user is set.
			if (fristDingYue) {
				fristDingYue = false;
				getMyOrder();
			}
			shouchang.setBackgroundResource(R.drawable.my_radiobutton_n);
			xiazai.setBackgroundResource(R.drawable.my_radiobutton_n);
			dingyue.setBackgroundResource(R.drawable.my_radiobuton_f);
		}
	}

	private boolean fristFavour = true;
	private boolean fristDingYue = true;
	/**
	 * Set before leaving for a reader or brand page; onResume consumes it once to decide whether
	 * to keep the tab.
	 */
	boolean readZine = false;
	/**
	 * Enables the download grid again, reloads downloads in the background, resets the
	 * once-per-resume flags, restarts unfinished downloads when online, then reselects the tab and
	 * clears edit mode on all three adapters.
	 */
	protected void onResume() {
		super.onResume();
		favorToDownlaodgridView.setEnabled(true);
		isPause = false;
		android.util.Log.i("UI", "vMyNewActivity------onResume() ");
		
		// Runs in the background; the grid fills later in getDownListSuccess, after the rest of
		// onResume has run.
		new GetDownloadTask().execute(0);
		
		fristDingYue = true;
		fristFavour = true;
	
		// isNet starts true, so online each resume invokes the service again for every item with
		// pages still missing, e.g. 30 of 60 finished.
		if (Util.isNetworkConnected(this)){
				if (isNet )
				{
					ArrayList<DownloadItem> daoDown = DAOFactory.getDAO(
							getApplicationContext()).getAllDownloadItem(
							DownloadItem.TYPE_DOWNLOAD);
					for (int i = 0; i < daoDown.size(); i++) {
						Log.d("UI", daoDown.get(i).getPageFinished() + "    ljw  "
								+ daoDown.get(i).getTotalPages());
						if (daoDown.get(i).getPageFinished() < daoDown.get(i)
								.getTotalPages()) {

							
							Log
									.d("",
											"ZineDownloadService="
													+ daoDown.get(i).getVmagid());
							
							
							// Mode ZineDownloadService.MSG_DOWNLOAD is passed for unfinished items; deleteDownload passes
							// ZineDownloadService.MSG_DELETEZINE for a removed one.
							ZineDownloadService.invoke(this, daoDown.get(i)
									.getVmagid(), ZineDownloadService.MSG_DOWNLOAD,
									daoDown.get(i).getImgUrl(), true);

						}
					}
				}
		}
		
		set(selectTab);

		// set() above starts loading for the tab; the label and all three edit modes are then
		// reset so no tab comes back in edit mode.
		bianjiButton.setText("编辑");
		
		if (bookAdapter != null) {
			bookAdapter.setEditable(false);
			bookAdapter.notifyDataSetChanged();
		}
		if (downloadAdapter != null) {
			downloadAdapter.setEditable(false);
			downloadAdapter.notifyDataSetChanged();
		}
		if (dingyueAdapter != null) {
			dingyueAdapter.setEditable(false);
			dingyueAdapter.notifyDataSetChanged();
		}
		android.util.Log.i("UI", "readZine = " + readZine);
		// Returning from a reader or brand page keeps the current tab; otherwise offline forces
		// the download tab through set(1).
		if (readZine) {
			readZine = false;
			viewPager.setCurrentItem(selectTab);
		} else {
		
			Log.d("","onResume->isNetworkConnected="+Util.isNetworkConnected(getApplicationContext()));
			if(!Util.isNetworkConnected(getApplicationContext())){
				set(1);				
			}else{
				viewPager.setCurrentItem(selectTab);
			}			
			
		}
		Log.d("UI", "vMyViewActivity.onResume()");
	}

	/**
	 * Reads TYPE_DOWNLOAD items from the database off the main thread; the loading dialog opened
	 * in onPreExecute is closed in getDownListSuccess.
	 */
	private class GetDownloadTask extends AsyncTask<Integer, String, List<DownloadItem>> {

		@Override
		protected void onPreExecute() {
			startLoadingDialog();
		}

		@Override
		protected List<DownloadItem> doInBackground(Integer... arg0) {
			return DAOFactory
					.getDAO(getApplicationContext()).getAllDownloadItem(
							DownloadItem.TYPE_DOWNLOAD);
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(List<DownloadItem> list) {
			if (list != null) {
				getDownListSuccess(list);
			}
		}

	}

	/**
	 * Confirm-only dialog; neither button does more than close it.
	 */
	private void getBookmarkFailure() {

		VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {
			@Override
			public void onConfirmListener() {

			}

			@Override
			public void onCancelListener() {

			}
		}, "解析数据出错.");
		vd.setOK(true);
		vd.setCancel(false);
		vd.show();

	}

	/**
	 * Replaces the adapter's list with the server's and shows either the empty tip or the grid
	 * according to mBookmarkList's size.
	 */
	private void getBookmarkSuccess(List<Bookmark> list) {
		if (list != null) {

			bookAdapter.getList().clear();
			bookAdapter.getList().addAll(list);
			bookAdapter.notifyDataSetChanged();

			android.util.Log.i("UI",
					"书签==收藏，有多少个" + mBookmarkList.size());
			if (mBookmarkList.size() == 0) {
				tv_tips_shoucang.setVisibility(View.VISIBLE);
				bookmarToFavourGridView.setVisibility(View.GONE);
				android.util.Log.i("UI", "vMyNewActivity------mBookmarkList44 ");
			} else {
				tv_tips_shoucang.setVisibility(View.GONE);
				bookmarToFavourGridView.setVisibility(View.VISIBLE);
			}
			if ((mBookmarkList == null || mBookmarkList
					.size() == 0)) {
					android.util.Log.i("UI", "vMyNewActivity------mBookmarkList33 ");
			} else {
					bianjiButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showReadBookMarkFail() {
		new AlertDialog.Builder(this).setMessage(R.string.get_bookmark_fail)
				.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * error is reset in doInBackground and read in onPostExecute; a network exception leaves a
	 * null parser, which is still passed to ParserHelper.
	 */
	private class BookmarkTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;
		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... arg0) {
			XmlPullParser parser = null;
			error = false;
			try {
				parser = HttpHelper.getXML(arg0[0]);
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			List<Bookmark> list = ParserHelper.getBookMarkList(result);
			closeLoadingDialog();
			// Either a failed request or an unparsable reply shows the failure dialog; the loading
			// dialog is closed first in both cases.
			if (error || list == null) {
				getBookmarkFailure();
			} else {
				if (list != null) {
					try {
						getBookmarkSuccess(list);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * True only when an active network exists and reports itself available; a missing
	 * ConnectivityManager counts as offline.
	 */
	private boolean detect(Context context) {
		boolean available = false;
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable()) {
				available = true;
			}
		}
		return available;
	}

	/**
	 * Stores list as mDownloadList and, when it is non-empty, copies it into downList for the
	 * grid; an empty list hides the grid and shows the tip without touching downList.
	 */
	private void getDownListSuccess(List<DownloadItem> list) {
		if (list != null) {
			mDownloadList = list;
			Log.d("", "获取下载列表" + list.size());
			if (list.size() == 0) {
				favorToDownlaodgridView.setVisibility(View.GONE);
				tv_tips_download.setVisibility(View.VISIBLE);
			} else {
				favorToDownlaodgridView.setVisibility(View.VISIBLE);
				tv_tips_download.setVisibility(View.GONE);
				bianjiButton.setVisibility(View.VISIBLE);
				downList.clear();
				downList.addAll(list);
				downloadAdapter.notifyDataSetChanged();
			}
			closeLoadingDialog();
		}
	}

	/**
	 * Requests the user's orders with "1" as the last argument; the reply is handled by
	 * GetMyOrderTask, and without a current user nothing is sent.
	 */
	private void getMyOrder() {
		Log.d("UI", "订阅，执行了吗"
				+ UserInfo.getCurrentUser());
		if (UserInfo.getCurrentUser() != null) {
			new GetMyOrderTask()
					.execute(RequestManager.subscribeRequest(UserInfo
							.currentUser.getUserId(), UserInfo
							.currentUser.getSessionId(), "1"));
		}
	}

	/**
	 * The same list replaces both VMag's shared order list and the adapter's list; a null list
	 * changes nothing.
	 */
	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		if (list != null) {

			VMag.getOrderList().clear();
			VMag.getOrderList().addAll(list);
			dingyueAdapter.getList().clear();
			dingyueAdapter.getList().addAll(list);
			dingyueAdapter.notifyDataSetChanged();
			Log.d("UI", " 订约有多少个   `1     " + list.size());
			if (list.size() == 0) {
				tv_tips_dingyue.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				tv_tips_dingyue.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}

			if (dingyueList != null && dingyueList.size() != 0) {
				bianjiButton.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Offline it only shows a toast; with a user it flags readZine and hands the detail request to
	 * GetMagazineTask, and without one nothing happens.
	 */
	private void getMagzineInfo(String vmagid, String source) {
		if (!isNetworkConnected(context)) {
			Util.showToast(context, "请检查网络状态", Toast.LENGTH_LONG);
		} else if (UserInfo.getCurrentUser() != null) {
			HttpGet request = RequestManager.magzineDetailsRequest(UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), vmagid, source);
			readZine = true;
			new GetMagazineTask(this).execute(request);
		}
	}

	/**
	 * Holds the three page views built in onCreate, adding and removing them as the pager asks;
	 * isViewFromObject matches because instantiateItem returns the view itself.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(list.get(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public int getCount() {

			return list.size();
		}

		/**
		 * The View-typed overload adds the page; on an exception it returns null, which
		 * isViewFromObject never matches.
		 */
		public Object instantiateItem(View container, int position) {

			try {
				viewPager.requestDisallowInterceptTouchEvent(false);
				((ViewPager) container).addView(list.get(position));
				android.util.Log.d("", "instantiateItem=" + position);
				return list.get(position);
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}

		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved or restored.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pageint) {
			Log.e("UI", "-----pageSelect"+pageint+",,"+(UserInfo.currentUser==null)+",,"+UserInfo.isOnline);
			// Offline swiping is locked; online without a logged-in user the pager goes back to
			// tab 1, so tabs 0 and 2 need a login, and selectTab is not updated on that path. Only
			// online users reach set(), which loads the chosen tab.
			if(!isNetworkConnected(context)){
				viewPager.setScrollable(false);
			}else{
				viewPager.setScrollable(true);
				if(UserInfo.currentUser==null ||(!UserInfo.isOnline)){
					viewPager.setCurrentItem(1);
				}else{
				
					if(UserInfo.isOnline){
						set(pageint);
					}
				}
			}
		}
	}

	/**
	 * Order: database row, in-memory entry and files go first, then the download service is told
	 * with mode ZineDownloadService.MSG_DELETEZINE, then the grid is rebuilt from mDownloadList.
	 */
	public void deleteDownload(DownloadItem di) {
		DAO dao = DAOFactory.getDAO(this);
		dao.deleteDownloadItem(di);
		mDownloadList.remove(di);

		FileUtil.deleteMagazine(di.getVmagid());

		if (downloadAdapter.getCount() == 0) {
			favorToDownlaodgridView.setVisibility(View.GONE);
			tv_tips_download.setVisibility(View.VISIBLE);
		}
		ZineDownloadService.invoke(this, di.getVmagid(),
				ZineDownloadService.MSG_DELETEZINE, "");
		getDownListSuccess(mDownloadList);
	}

	/**
	 * Removes the bookmark locally from mBookmarkList, the adapter list and the VHomePage cache,
	 * and sends a delete request with function "1"; local removal does not wait for the reply. An
	 * exception is printed and swallowed, so removals made before it stay.
	 */
	public void deleteBookmark(Bookmark bm) {
		try {
			mBookmarkList.remove(bm);
			bookAdapter.getList().remove(bm);
			if (bookAdapter.getCount() == 0) {
				tv_tips_shoucang.setVisibility(View.VISIBLE);
				bookmarToFavourGridView.setVisibility(View.GONE);
				
			}

			bookAdapter.notifyDataSetChanged();
			ZineActivity.addOrDeleteBookMark(bm.getVmagid(), bm.getArticleid(),
					"1", this);
			
			// 删除缓存中的数据
			int count = VHomePage.bookMarklList.size();
			for (int i = 0; i < count; i++) {
				if (VHomePage.bookMarklList.get(i).getArticleid().equals(
						bm.getArticleid())
						&& VHomePage.bookMarklList.get(i).getVmagid().equals(
								bm.getVmagid())) {
					VHomePage.bookMarklList.remove(i);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Static, so it outlives the activity and is reachable from the static helpers;
	 * setBookMarkList replaces it and addBookMarkElement appends successful adds.
	 */
	private static List<Bookmark> mBookmarkList = new ArrayList<Bookmark>();

	/**
	 * 添加删除书签
	 * 
	 * @param vmagid
	 * @param articleid
	 * @param function
	 * @param context
	 */
	public static void addOrDeleteBookMark(String vmagid, String articleid,
			String function, Context context) {
		// Scans for an entry with the same vmagid and articleid; adding one that exists only shows
		// the bookmark_exist toast, and without a current user nothing is sent.
		boolean exist = false;
		if (UserInfo.getCurrentUser() != null) {
			if (getBookMarkList() != null) {
				int count = getBookMarkList().size();
				for (int i = 0; i < count; i++) {
					if (getBookMarkList().get(i).getArticleid().equals(
							articleid)
							&& getBookMarkList().get(i).getVmagid().equals(
									vmagid)) {
						exist = true;
					}
				}
			}

			if (exist && function != SDELETEBOOKMARK) {
				String s = context
						.getResources()
						.getString(R.string.bookmark_exist);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			} else {
				new AddOrDeleteBookMardTask(function, context, vmagid,
						articleid).execute(RequestManager.addBookMarkRequest(
						UserInfo.getCurrentUser().getUserId(),
						UserInfo.getCurrentUser().getSessionId(), vmagid,
						articleid, String.valueOf(function)));
			}

		}
	}

	private static class AddOrDeleteBookMardTask extends
			AsyncTask<HttpPost, String, XmlPullParser> {
		/**
		 * Each task keeps its own values, so a later task does not change what this one reports.
		 */
		private String function, vmagid, articleid;
		private Context context;

		public AddOrDeleteBookMardTask(String function, Context context,
				String vmagid, String articleid) {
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
		protected XmlPullParser doInBackground(HttpPost... arg0) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(arg0[0]);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// The "card" value decides the outcome: "0" is success and any other value failure; a
			// missing value, including after a network error, is failure with no Bookmark built.
			String code = ParserHelper.getReturnString(result, "card");
			Bookmark item = null;
			if (code == null) {
				showBookMarkMessage(context, function, false, item);
			} else {
				item = new Bookmark();
				item.setArticleid(articleid);
				item.setVmagid(vmagid);
				if ("0".equals(code)) {
					showBookMarkMessage(context, function, true, item);
				} else {
					showBookMarkMessage(context, function, false, item);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Only a successful add changes local state, appending item to mBookmarkList; deletes only
	 * toast, and an unknown function code shows nothing.
	 */
	private static void showBookMarkMessage(Context context, String function,
			boolean successfull, Bookmark item) {
		String str;
		if (SADDBOOKMARK.equals(function)) {
			if (successfull) {
				str = context.getResources().getString(R.string.add_bookmark_succesfull);
				Util.showToast(context, str, Toast.LENGTH_LONG);
				addBookMarkElement(item);
			} else {
				str = context.getResources().getString(R.string.add_bookmark_fail);
				Util.showToast(context, str, Toast.LENGTH_LONG);
			}
		} else if (SDELETEBOOKMARK.equals(function)) {
			if (successfull) {
				str = context.getResources().getString(R.string.delete_bookmark_successfull);
				Util.showToast(context, str, Toast.LENGTH_LONG);
			} else {
				str = context.getResources().getString(R.string.delete_bookmark_fail);
				Util.showToast(context, str, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * No duplicate check here; addOrDeleteBookMark checks for an existing entry before sending an
	 * add.
	 */
	public static void addBookMarkElement(Bookmark item) {
		if (mBookmarkList != null) {
			mBookmarkList.add(item);
		}
	}

	public static List<Bookmark> getBookMarkList() {
		return mBookmarkList;
	}

	// 订约

	private void subscribe(int orderType, String bid) {
		// orderType is sent as a string; deleteDingYue passes CANCEL_ORDER (1). Without a current
		// user no request is made and nothing is rolled back.
		if (UserInfo.getCurrentUser() != null) {
			new SrcibeMagazineReqeust(orderType).execute(RequestManager
					.orderMagRequest(UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(), bid,
							String.valueOf(orderType)));
		}
	}

	/**
	 * Type 0 only shows a toast; any other type also puts back the subscription that deleteDingYue
	 * removed.
	 */
	private void subscribeFail(int type) {
		if (type == 0) {
			String s = getResources().getString(R.string.scribe_fail);
			Util.showToast(this, s, Toast.LENGTH_LONG);
		} else {
			String s = getResources().getString(R.string.cancel_scribe_fail);
			Util.showToast(this, s, Toast.LENGTH_LONG);
			// The server did not cancel: the issue that deleteDingYue took out goes back.
			dingyueAdapter.getList().add(deleteDingYueMag);
			tv_tips_dingyue.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			dingyueAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * A null parser, a missing or non-"0" card value, or an exception while handling the reply
	 * rolls back through subscribeFail; success removes deleteDingYueMag from VMag's order list.
	 */
	private class SrcibeMagazineReqeust extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		int type;

		public SrcibeMagazineReqeust(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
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
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				subscribeFail(type);
			} else {
				String code = ParserHelper.getReturnString(result, "card");
				try {
					if (code != null) {
						if ("0".equals(code)) {
							// 如果成功
							VMag.deleteOrderListElement(deleteDingYueMag);
							String s = getResources().getString(
									R.string.cancel_scribe_successful);
							Util.showToast(vMyNewActivity.this, s,
									Toast.LENGTH_LONG);
						} else {
							subscribeFail(type);
						}

					} else {
						subscribeFail(type);
					}

				} catch (Exception e) {
					subscribeFail(type);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Replaces the static reference that getBookMarkList returns and the static helpers append to.
	 */
	public static void setBookMarkList(List<Bookmark> list) {
		mBookmarkList = list;
	}

	/**
	 * The item is removed from the grid before the server answers; deleteDingYueMag remembers it
	 * for the reply, which puts it back when the cancel fails.
	 */
	public void deleteDingYue(MagItem magItem) {
		dingyueAdapter.getList().remove(magItem);
		deleteDingYueMag = magItem;
		if (dingyueAdapter.getCount() == 0) {
			tv_tips_dingyue.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}
		dingyueAdapter.notifyDataSetChanged();
		subscribe(CANCEL_ORDER, magItem.getBid());
	}

	/**
	 * Read by onResume to decide whether unfinished downloads are restarted.
	 */
	private static boolean isNet = true;

	/**
	 * Online without a logged-in user the touch starts login and is consumed; online with one it
	 * returns false so the view handles it; offline it is consumed with no action.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		if (isNetworkConnected(this)) {
			if (isNetworkConnected(this)
					&& (UserInfo.currentUser == null || (!UserInfo.isOnline))) {
				login();

			} else if (UserInfo.currentUser != null && UserInfo.isOnline) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Queries the user's bookmarks with an empty third argument; BookmarkTask handles the reply,
	 * and without a user nothing is sent.
	 */
	protected void getBookmark() {
		android.util.Log.i("HTTP", "user = " + UserInfo.getCurrentUser());
		if (UserInfo.getCurrentUser() != null) {

			new BookmarkTask().execute(RequestManager.queryBookMarkRequest(
					UserInfo.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), ""));

		}
	}

	/**
	 * Cancelling the progress dialog cancels the task, so onCancelled runs in place of
	 * onPostExecute; otherwise the dialog is dismissed whether or not a reply arrived.
	 */
	private class GetMyOrderTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(vMyNewActivity.this);
				pd.setMessage(getString(R.string.data_is_loading));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						GetMyOrderTask.this.cancel(true);
					}
				});
			} catch (Exception e) {

			}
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

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				if (pd != null) {
					pd.dismiss();
				}
			} else {
				ArrayList<MagItem> list = ParserHelper.getOrderMagList(result);
				getMyOrderSuccess(list);
				if (pd != null) {
					pd.dismiss();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Opens the reader from local files only: parses the issue's XML, picks the page for articleId
	 * or page 0 when it is null, and invokes ZineActivity. Without a local file nothing opens and
	 * the false result is ignored.
	 */
	private class ReadTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			String vmagid = arg0[0];
			String articleId = arg0[1];
			boolean result = false;
			File file = FileUtil.getMagXMLFile(vmagid, false);
			if (file != null) {
				long time = System.currentTimeMillis();
				Zine zine = ZineParser.parseZine(file);
				time = System.currentTimeMillis() - time;
				int pageIndex;
				if(articleId==null){
					pageIndex = 0;
				}else{
					pageIndex = zine.getZinePageByID(articleId);
				}
				Log.d("UI", "杂志xml数据有本地缓存，直接生成Zine对象" + pageIndex);
				ZineActivity.invoke(vMyNewActivity.this, zine.getId(), pageIndex, false);
				result = true;
			} else {
				Log.d("UI", "ReadTask->file==null");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * readZine is flagged before the task starts so onResume knows the user left for the reader.
	 */
	private void readZine(String vmagid,String articleId) {
		readZine=true;
		new ReadTask().execute(vmagid,articleId);
	}

	/**
	 * Reads the "vmagid" and "pagefinished" extras; a missing int extra reads as 0.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String vmagid = intent.getExtras().getString("vmagid");
			int page = intent.getExtras().getInt("pagefinished");

			Log.d("UI", page + " 下载 接受广播r" + vmagid);

			downloadCallback(vmagid, page);
		}

	}

}
