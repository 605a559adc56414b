/*
 * Shows a magazine whose XML is already cached on the device. onCreate parses that file into
 * mZine, binds the reader views, registers a receiver for finished page downloads and calls
 * readZine(), which fills the index, starts the page view and decides whether to resume at a saved
 * page. Touches reach onTouchEvent, which either closes an open box or bar or forwards the event
 * to PageView; a tap the page view hands back arrives in clickFocus and opens a text, image, web
 * or music box for that item. The static flags fromad and fromFavor, together with the saved page
 * indicator in Share, decide whether the last page is stored on exit and whether a resume prompt
 * appears. Bookmarks, sharing and account checks post HTTP requests from AsyncTasks and act on the
 * parsed XML reply on the UI thread.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.DetailCategoryAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.MagazineCommentNewActivity;
import viva.android.pad.ljw.PopupMenu;
import viva.android.pad.ljw.ZinePopuAdapter;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePageItem;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.PageView;
import viva.android.pad.vmag.model.Bookmark;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.PadAdInfo;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.ShareAccount;
import viva.android.pad.vmag.model.SharedInfo;
import viva.android.pad.vmag.model.UserInfo;

/**
 * Implements both TextToSpeech listeners so the engine created in onCreate reports its start-up
 * result to onInit and its finished utterances to onUtteranceCompleted.
 */
public class ZineActivity extends VMagApp implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	public final static String TAG = ZineActivity.class.getName();

	/**
	 * Stays null when no cached XML exists, and is set back to null in onDestroy.
	 */
	Zine mZine;// 杂志对象

	PageView mPageview;
	SeekBar mSeekbars;// 拖动条
	RelativeLayout mTopbar;// 顶部bar
	RelativeLayout mContainer;
	LinearLayout mBottombar;// 底部bar
	ProgressDialog mWaitingDialog;
	private ProgressDialog downloadDialog;
	int textSize;

	private final String SINA_TYPE = "0";

	ZinePageItem mZinePageItem;

	TextView content;

	LinearLayout mTextboxBar;// 左侧bar
	LinearLayout mTextbox;// 内容框
	LinearLayout mZineIndexBox;
	ScrollView mTextboxScroll;

	RelativeLayout mImgbox;// 图片框

	DisplayMetrics mMetrics;

	ArrayList<PadAdInfo> adList;

	private String mSpeekText;

	long exitTime;

	/**
	 * Static, so its value carries over to later instances. While true, neither back nor destroy
	 * saves the current page, and readZine shows no resume prompt.
	 */
	public static boolean fromad = false;
	/**
	 * Static flag; readZine clears it after jumping straight to the saved page, so it applies to
	 * one opening only.
	 */
	public static boolean fromFavor = false;// 判断宿主是不是离线下载列表

	/**
	 * Taken from the "startpage" extra. readZine applies it only when it is above 0 and no skip id
	 * was passed.
	 */
	int mStartPage;

	DownloadReceiver mReceiver;

	/**
	 * When true, readZine starts the download service in online-read mode and shows no resume
	 * prompt.
	 */
	boolean mLaunchDownload;

	// 当前上下文环境
	private Context context;
	// 离线下载列表信息
	List<DownloadItem> downList;
	PopupMenu menu;
	ListView popuList;
	private TextToSpeech tts;

	/**
	 * Read from the "skipid" extra; readZine reads the same extra again from the intent.
	 */
	private String skipId = "";// 收藏跳转

	boolean mTextboxFullScreen;

	/**
	 * The last quadrant passed to setTextBoxPos. It is used again when leaving full screen or
	 * after an orientation change.
	 */
	private int textBoxPos;
	/**
	 * Time of the last ACTION_UP that was accepted, used to filter quick repeated taps.
	 */
	private long lastUpTime;
	TextView tv_zine_caption;
	RelativeLayout mVideoBox;
	private VideoView videoView;

	/**
	 * The extra keys must match the keys onCreate and readZine read. The zoom-in transition is
	 * applied to the calling activity right after it starts this one.
	 */
	public static void invoke(Activity context, String vmagId, int startPage, boolean launchDownload, String skipId) {
		Intent intent = new Intent(context, ZineActivity.class).putExtra("startpage", startPage).putExtra(
				"launchDownload", launchDownload).putExtra("vmagid", vmagId).putExtra("skipid", skipId);
		context.startActivity(intent);

		context.overridePendingTransition(R.anim.zoom_in, R.anim.hold);
		Log.d("", "buttonBack5=,," + fromad);
	}

	/**
	 * Sends no "skipid" extra, so getStringExtra returns null and readZine falls through to the
	 * start-page branch.
	 */
	public static void invoke(Activity context, String vmagId, int startPage, boolean launchDownload) {
		Intent intent = new Intent(context, ZineActivity.class).putExtra("startpage", startPage).putExtra(
				"launchDownload", launchDownload).putExtra("vmagid", vmagId);
		context.startActivity(intent);

		context.overridePendingTransition(R.anim.zoom_in, R.anim.hold);
		Log.d("", "buttonBack5=,," + fromad);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		android.util.Log.i("UI", "ljw = onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		android.util.Log.i("UI", "ljw = onRestoreinstanceState");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Log.d("", "ZineActivity = back to home page=" + "onCreate");
		// 获取屏幕的width和height
		Display screenDisplay = this.getWindowManager().getDefaultDisplay();
		// 窗口宽高设为屏幕的宽高
		WindowManager.LayoutParams xLayoutParams = this.getWindow().getAttributes();
		// Sizes the window to the full display; multiplying by 1 leaves the size unchanged.
		xLayoutParams.height = screenDisplay.getHeight() * 1;
		xLayoutParams.width = screenDisplay.getWidth() * 1;
		Log.d("", "ZineActivity = back to home page=" + xLayoutParams.height + "," + xLayoutParams.width);
		this.getWindow().setAttributes(xLayoutParams);
		this.getWindow().setGravity(Gravity.FILL);

		Log.d("", "buttonBack2=,," + fromad + ",,," + mLaunchDownload);

		context = this;
		Intent i = getIntent();
		String vmag_id = i.getStringExtra("vmagid");
		skipId = i.getStringExtra("skipid");
		// 判断本地是否有缓存
		File xml = FileUtil.getMagXMLFile(vmag_id, false);
		// Resets the one-time last-page hint for this instance.
		mShowLastPage = false;
		// Without a cached file, none of the views, the receiver or the speech engine are set up.
		// onDestroy and onBackPressed check mPageview for null because of this.
		if (xml != null) {

			Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
			mZine = ZineParser.parseZine(xml);

			mStartPage = i.getIntExtra("startpage", 0);
			// Defaults to true when the caller omits the extra, so such callers start a download.
			mLaunchDownload = i.getBooleanExtra("launchDownload", true);

			setContentView(R.layout.zine);

			mMetrics = getResources().getDisplayMetrics();

			mPageview = (PageView) findViewById(R.id.zine_page);
			mTopbar = (RelativeLayout) findViewById(R.id.zine_topbar);
			tv_zine_caption = (TextView) findViewById(R.id.tv_zine_caption);
			mBottombar = (LinearLayout) findViewById(R.id.zine_bottombar);
			mSeekbars = (SeekBar) findViewById(R.id.zine_seekbars);

			mTextboxBar = (LinearLayout) findViewById(R.id.zine_textbox_bar);
			mTextbox = (LinearLayout) findViewById(R.id.zine_textbox);
			mTextboxScroll = (ScrollView) findViewById(R.id.zine_text_content_scroll);
			mImgbox = (RelativeLayout) findViewById(R.id.zine_imgbox);
			// The page view needs the current orientation before readZine calls initView.
			mPageview.setOrientation(getResources().getConfiguration().orientation);
			mVideoBox = (RelativeLayout) findViewById(R.id.zine_videobox);
			mVideoBox.setVisibility(View.GONE);
			mContainer = (RelativeLayout) findViewById(R.id.zine_page_container);
			mZineIndexBox = (LinearLayout) findViewById(R.id.zine_index_box);

			// Engine start-up is asynchronous; onInit receives the status later, so speak calls
			// before then may not play.
			tts = new TextToSpeech(this, this);
			tts.setOnUtteranceCompletedListener(this);

			ListView zinelist = (ListView) findViewById(R.id.zine_index_list);
			zinelist.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
					Log.insertAction(Const.ID_ZINE_INDEX + String.valueOf(position));
					// Index entries hold 1-based page numbers and the page view is 0-based, so an
					// entry for page 5 opens index 4.
					readPage(mZine.getIndex().get(position).getPageNumber() - 1);
					closeIndex();
				}
			});

			// initButton reads the magazine name from mZine and uses tv_zine_caption, so both must
			// be set before this call.
			initButton();

			mReceiver = new DownloadReceiver();
			// The action string must match the one used by the sender of page-finished broadcasts.
			// onDestroy unregisters this receiver.
			registerReceiver(mReceiver, new IntentFilter("viva.android.pad.http.download.page"));

			readZine();

			// Loads the offline download list off the UI thread, to fill the favourites popup and
			// resume unfinished downloads.
			new FavorTask().execute(0);
			
			
		} else {
			Util.showToast(this, R.string.null_data, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Requests with code 100 re-apply the stored font size to the text box content, if a text box
	 * has been opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("UI", "ljw = onActivityResult,requestCode=" + requestCode);
		if (requestCode == 100) {
			if (content != null) {
				int fontSizeIndex = Share.getFontSize(getApplicationContext());
				content.setTextSize(fontSizeIndex);
			}
		}
	}

	// 最终获得收藏列表
	private void getFavorSuccess(List<DownloadItem> list) {
		// Stored even when null; the favourites button treats null and an empty list the same way.
		downList = list;
		if (list != null) {
			// 给Adapter设置值
			ZinePopuAdapter adapter = new ZinePopuAdapter(list, this);
			popuList.setAdapter(adapter);
		}
	}

	/**
	 * Runs only when the user is marked online and a network is available. Each item not in
	 * STATUS_FINISH gets its own download request; with three items of which one is finished, two
	 * requests are sent.
	 */
	private void continueDownload(List<DownloadItem> list) {
		// 检测当前网络是否连接
		if (UserInfo.isOnline) {
			if (detect(this) && list != null) {
				// 执行下载服务代码
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getStatus() != DownloadItem.STATUS_FINISH) {
						ZineDownloadService.invoke(this, list.get(i).getVmagid(), ZineDownloadService.MSG_DOWNLOAD, "");
					}
				}
			}
		}
	}

	/**
	 * Checks only isAvailable on the active network. Returns false when the connectivity service
	 * is missing or there is no active network.
	 */
	private boolean detect(Context context) {
		boolean netstate = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取当前活动的网络信息
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				// 判断当前网络是否已经连接
				netstate = true;
			}
		}
		return netstate;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Log.leave and Log.enter bracket the visible time under the id from getPageID.
		Log.leave(getPageID());
	}

	@Override
	protected void onResume() {
		Log.d("", "ZineActivity = back to home page=" + "onResume");
		super.onResume();
		Log.enter(getPageID());
	}

	/**
	 * Ignores broadcasts for other magazines and redraws only when the finished page is within one
	 * of the current page. With current page 5, pages 4, 5 and 6 trigger a redraw and page 7 does
	 * not.
	 */
	private void downloadCallback(String vmagid, int pageIndex) {
		if (mZine.getId().equals(vmagid)) {
			int currentIndex = mPageview.getCurrentPage();
			int space = Math.abs(currentIndex - pageIndex);
			if (space < 2) {
				mPageview.invalidate();
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		Log.d("", "ZineActivity = back to home page=" + "onDestroy");
		
		android.util.Log.i("UI", "onDestory = ");
		// Without a local magazine file onCreate set up no page view and registered no receiver.
		if (mPageview == null) {
			super.onDestroy();
			return;
		}
		// Matches the registerReceiver in onCreate, which runs only when mPageview was created.
		unregisterReceiver(mReceiver);
		try {
			Util.LogL("哥们，销毁了当前页面以后 存储：" + mPageview.getCurrentPage()+"  fromad"+fromad);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 记录杂志ID,当前所在页信息
		if (mPageview.getCurrentPage() > 0&&!fromad)
			Share.saveMagIndicator(context, mZine.getId(), mPageview.getCurrentPage());
		// The page view is released before the references are cleared. Speech is then stopped and
		// shut down so the engine is freed.
		mPageview.release();
		mPageview = null;
		mZine = null;
		mZinePageItem = null;
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/***
	 * 获取订单
	 */
	private void getOrder() {

		// Needs UserInfo.currentUser to be non-null; the task stores the parsed order list in
		// VMag.
		HttpGet request = RequestManager.subscribeRequest(UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1");
		new GetMyOrderFirstTast().execute(request);

	}

	/**
	 * Network errors are logged and give a null parser, and in that case onPostExecute does
	 * nothing.
	 */
	private class GetMyOrderFirstTast extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {

			XmlPullParser xml = null;
			try {
				xml = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage());
			}
			return xml;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result != null) {
				VMag.setOrderList(ParserHelper.getOrderMagList(result));
				closeProgressDialog();
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * A dealState of 0 shows the subscribe toast and any other value shows the cancel toast. The
	 * waiting dialog is closed first in both cases.
	 */
	private void subscribeSuccess(int dealState) {
		closeProgressDialog();

		if (dealState == 0) {
			Util.showToast(this, R.string.scribe_successful, Toast.LENGTH_SHORT);
		} else {
			Util.showToast(this, R.string.cancel_scribe_successful, Toast.LENGTH_SHORT);
		}
	}

	/*
	 * 显示自定义的等待框
	 */
	public void showProgressDialog() {
		// One dialog instance is kept and reused across calls. The back key cannot cancel it.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
		}
		if (mWaitingDialog != null) {
			mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitingDialog.setMessage(this.getResources().getString(R.string.data_is_loading));
			mWaitingDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
			mWaitingDialog.show();
		}
	}

	/*
	 * 关闭自定义的等待框
	 */
	public void closeProgressDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	private void initButton() {
		// Each bar button closes the index box after acting, so the index never stays open over
		// another action.
		ImageView zine_button_favarite = (ImageView) findViewById(R.id.zine_button_favarite);
		zine_button_favarite.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 首先判断网络是否连接
				if (!isNetworkConnected(context)) {
					Util.showToast(context, "请检查网络状态", Toast.LENGTH_LONG);
				} else {
					// 判断当前页不是封面和封底
					if ((mPageview.getCurrentPage() != 0) && mPageview.getCurrentPage() != mZine.getPages().size() - 1) {
						Log.insertAction(Const.ID_ZINE_FAV + "-" + mZine.getId());
						// "0" asks addOrDeleteBookMark to add.
						addOrDeleteBookMark(mZine.getId(), mPageview.getCurrentZinePage().getId(), "0",
								ZineActivity.this);
					} else {
						Util.showToast(ZineActivity.this, R.string.cover_ajust, Toast.LENGTH_LONG);
					}
					closeIndex();
				}
			}
		});

		ImageView buttonIndex = (ImageView) findViewById(R.id.zine_button_index);
		tv_zine_caption.setText(mZine.getZineInfo().getMagName());
		buttonIndex.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// INVISIBLE also counts as closed, because hidePopView leaves views INVISIBLE
				// while closeIndex uses GONE.
				if (mZineIndexBox.getVisibility() == View.GONE || mZineIndexBox.getVisibility() == View.INVISIBLE) {
					showIndex();
				} else {
					closeIndex();
				}
			}
		});

		ImageView buttonComment = (ImageView) findViewById(R.id.zine_button_comment);
		buttonComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 首先判断网络是否连接
				if (!isNetworkConnected(context)) {
					Util.showToast(context, "请检查网络状态", Toast.LENGTH_LONG);
				} else {
					Log.insertAction(Const.ID_ZINE_COMMENT);
					showComment();
					closeIndex();
				}
			}
		});

		ImageView buttonFavour = (ImageView) findViewById(R.id.zine_button_favour);

		// popupview初始化
		View popview = this.getLayoutInflater().inflate(R.layout.zine_popu, null);
		popuList = (ListView) popview.findViewById(R.id.zine_popu_list);

		// 添加ListView条目点击事件监听事件
		popuList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//如果当前的menu是显示的状态，就先让menu关闭掉
				if(menu.get_popupWindow().isShowing()){
					menu.closePopupMenu();
				}
				
				// 获取当前条目对应的DownloadItem
				DownloadItem di = (DownloadItem) parent.getAdapter().getItem(position);
				// 执行读取杂志操作
				readZine(di.getVmagid(), null);
			}
		});

		menu = new PopupMenu(popview, this, this, buttonFavour);
		buttonFavour.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// downList stays null until FavorTask delivers, or when the DAO returns null.
				if(downList==null){
					Util.showToast(context, "您还没有下载杂志", Toast.LENGTH_LONG);
				}else{
					if (downList.size() > 0) {
						if (menu.get_popupWindow().isShowing()) {
							menu.closePopupMenu();
						} else {
							menu.openPopupMenu();
						}
					} else {
						Util.showToast(context, "您还没有下载杂志", Toast.LENGTH_LONG);
					}
					closeIndex();
				}
			}
		});

		ImageView buttonBack = (ImageView) findViewById(R.id.zine_button_back);
		buttonBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				Log.d("", "buttonBack=" + "onClick" +  mZine.getId()+","+ mPageview.getCurrentPage()+",,,"+fromad);
				
				// Coming from an ad, back does not store the page.
				if(fromad){
					
				}else{

			Log.d("", "buttonBack=" + mZine.getId()+","+ mPageview.getCurrentPage());
			Share.saveMagIndicator(context, mZine.getId(), mPageview.getCurrentPage());
			
				}
				
				closeIndex();
				backspace();
			}
		});

		ImageView buttonSetting = (ImageView) findViewById(R.id.zine_button_setting);
		buttonSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d("UI", "" + (System.currentTimeMillis() - exitTime));
				// exitTime is set by the screen-rotate button. A settings tap within 1000 ms of a
				// rotation is ignored; rotating at t and tapping at t+500 ms does nothing.
				// Resetting exitTime to 0 lets later taps through.
				if (System.currentTimeMillis() - exitTime > 1000) {
					exitTime = 0;
					openSetting();
					Log.insertAction(Const.ID_ZINE_SETTING);

					closeIndex();

				}
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.zine_button_share);
		buttonShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 首先判断网络是否连接
				if (!isNetworkConnected(context)) {
					Util.showToast(context, "请检查网络状态", Toast.LENGTH_SHORT);
				} else {
					Log.insertAction(Const.ID_ZINE_SHARE);
					showShareDialog();
					closeIndex();

				}
			}
		});

		ImageView buttonAddBookMark = (ImageView) findViewById(R.id.zine_button_addbookmark);
		buttonAddBookMark.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 首先判断网络是否连接
				if (!isNetworkConnected(context)) {
					Util.showToast(context, "请检查网络状态", Toast.LENGTH_SHORT);
				} else {
					// 判断当前页不是封面和封底
					if ((mPageview.getCurrentPage() != 0) && mPageview.getCurrentPage() != mZine.getPages().size() - 1) {
						Log.insertAction(Const.ID_ZINE_FAV + "-" + mZine.getId());
						// Delegates to VMYDownloadActivity's bookmark routine instead of the one
						// in this class.
						VMYDownloadActivity.addOrDeleteBookMark(mZine.getId(), mPageview.getCurrentZinePage().getId(),
								"0", ZineActivity.this);
					} else {
						Util.showToast(ZineActivity.this, R.string.cover_ajust, Toast.LENGTH_LONG);
					}
					closeIndex();
				}
			}
		});

		// 文字框的分享功能
		ImageView buttonShareText = (ImageView) findViewById(R.id.zine_textbox_left_share);
		buttonShareText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareMag(R.id.zine_textbox_left_share);
			}
		});

		// 图片框的分享功能
		ImageView buttonShareImage = (ImageView) findViewById(R.id.zine_imgbox_left_share);
		buttonShareImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareMag(R.id.zine_imgbox_left_share);
			}
		});

		ImageView zine_button_screen = (ImageView) findViewById(R.id.zine_button_screen);
		zine_button_screen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Records the time that the settings button uses for its 1000 ms guard.
				exitTime = System.currentTimeMillis();
				// Toggles the orientation: portrait goes to landscape, any other orientation goes
				// to portrait.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.insertAction(Const.ID_ZINE_SCREEN + "-l");
				} else {
					Log.insertAction(Const.ID_ZINE_SCREEN + "-p");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				closeIndex();
			}
		});
	}

	// 收藏开始,获取收藏列表
	private class FavorTask extends AsyncTask<Integer, String, List<DownloadItem>> {
		@Override
		protected void onPreExecute() {

		}

		// 开启异步线程获取收藏列表
		@Override
		protected List<DownloadItem> doInBackground(Integer... params) {
			return DAOFactory.getDAO(getApplicationContext()).getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(List<DownloadItem> result) {
			if (result != null) {
				getFavorSuccess(result);
				try {
					//发送继续下载的请求
					continueDownload(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void readZine(String vmagId, String articleid) {
		new ReadTask().execute(vmagId, articleid);
	}

	/**
	 * Parses the target magazine's cached XML and turns the article id, if given, into a start
	 * page with getZinePageByID. It then opens a new reader with launchDownload false and finishes
	 * this one. Returns false and does nothing when no cache exists.
	 */
	private class ReadTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			String vmag_id = params[0];
			String articalid = params[1];

			Boolean readResult = false;

			// 判断本地是否有缓存
			File xml = FileUtil.getMagXMLFile(vmag_id, false);
			if (xml != null) {

				long nowTime = System.currentTimeMillis();
				Zine z = ZineParser.parseZine(xml);
				long endTime = System.currentTimeMillis();
				Log.d("UI", "杂志xml数据有本地缓存，直接生成Zine对象" + (endTime - nowTime));

				int startpage = 0;
				if (articalid != null) {
					startpage = z.getZinePageByID(articalid);

				}
				ZineActivity.invoke(ZineActivity.this, z.getId(), startpage, false);
				finish();
				readResult = true;
			}

			return readResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * 添加或删除书签，function为"0"时添加，为"1"时删除
	 */
	public static void addOrDeleteBookMark(String vmagid, String articleid, String function, Context context) {
		boolean exist = false;
		if (UserInfo.getCurrentUser() != null) {
			// 判断书签是否已存在
			if (VHomePage.bookMarklList != null) {
				int count = VHomePage.bookMarklList.size();
				for (int i = 0; i < count; i++) {
					if (VHomePage.bookMarklList.get(i).getArticleid().equals(articleid)
							&& VHomePage.bookMarklList.get(i).getVmagid().equals(vmagid)) {
						exist = true;
					}
				}
			}
			if (exist && !"1".equals(function)) {
				String s = context.getResources().getString(R.string.bookmark_exist);
				Util.showToast(context, s, Toast.LENGTH_LONG);
			} else {
				new AddOrDeleteBookMardTask(function, context, vmagid, articleid).execute(RequestManager
						.addBookMarkRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
								.getSessionId(), vmagid, articleid, String.valueOf(function)));
			}
		}
	}

	/**
	 * 显示书签操作结果，添加成功时同时加入书签列表
	 */
	private static void showBookMarkMessage(Context context, String function, boolean successfull, Bookmark item) {
		if ("0".equals(function)) {
			if (successfull) {
				Util.showToast(context, R.string.add_bookmark_succesfull, Toast.LENGTH_LONG);
				VHomePage.bookMarklList.add(item);
			} else {
				Util.showToast(context, R.string.add_bookmark_fail, Toast.LENGTH_LONG);
			}
		} else if ("1".equals(function)) {
			if (successfull) {
				Util.showToast(context, R.string.delete_bookmark_successfull, Toast.LENGTH_LONG);
			} else {
				Util.showToast(context, R.string.delete_bookmark_fail, Toast.LENGTH_LONG);
			}
		}
	}

	private void backspace() {
		finish();
	}

	private void refresh() {
	}

	private void openSetting() {
		SystemSetActivity.invoke(this, 0);
	}

	private void readPage(int i) {
		// Moves from the current page to index i.
		mPageview.changePage(mPageview.getCurrentPage(), i);
	}

	/**
	 * Sets the index box's left margin to the index button's left edge, so the box lines up with
	 * the button. Its layout params must be MarginLayoutParams for the cast to work.
	 */
	private void showIndex() {
		ImageView buttonIndex = (ImageView) findViewById(R.id.zine_button_index);

		ViewGroup.LayoutParams lp;
		lp = mZineIndexBox.getLayoutParams();
		((ViewGroup.MarginLayoutParams) lp).setMargins(buttonIndex.getLeft(), 10, 10, 10);
		mZineIndexBox.setLayoutParams(lp);
		
		mZineIndexBox.setVisibility(View.VISIBLE);
	}

	private void closeIndex() {
		// Checked for null because the bar handlers call it too.
		if (mZineIndexBox != null)
			mZineIndexBox.setVisibility(View.GONE);
	}

	/**
	 * Builds the account-bind share dialog. A locally stored account with status 1 counts as bound
	 * and shows the bound layout; no account or any other status shows the login input.
	 */
	private void shareMag(int id) {
		// 创建一个分享对话框
		LinearLayout hiddenView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.shareddetailbox, null,
				false);
		Dialog d = new Dialog(this, R.style.Custom_dialog);
		d.setContentView(hiddenView);
		d.show();
		// 创建控件
		final RelativeLayout unbindLayout = (RelativeLayout) hiddenView.findViewById(R.id.sharedbox_unbind_layout);
		final RelativeLayout bindLayout = (RelativeLayout) hiddenView.findViewById(R.id.sharedbox_bind_layout);

		final TextView unbind = (TextView) hiddenView.findViewById(R.id.sharedbox_not_bind);
		final TextView bind = (TextView) hiddenView.findViewById(R.id.sharebox_string_bind);

		TextView title = (TextView) hiddenView.findViewById(R.id.sharedbox_brandname_caption);

		final TextView unbindAccount = (TextView) hiddenView.findViewById(R.id.sharebox_string_unbind);

		final TextView view1 = (TextView) findViewById(R.id.sharedbox_already_bind);

		final LinearLayout input = (LinearLayout) hiddenView.findViewById(R.id.sharedbox_input);

		final EditText username = (EditText) hiddenView.findViewById(R.id.username_edit);

		final EditText password = (EditText) hiddenView.findViewById(R.id.password_edit);

		Button confirm = (Button) hiddenView.findViewById(R.id.sharedbox_confirm_button);

		Button cancel = (Button) hiddenView.findViewById(R.id.sharedbox_cancel_button);
		// 初始化数据库读操作对象,初始化ShareAccount对象。
		DAO sqlite = DAOFactory.getDAO(this);
		// 在本地查询
		final ShareAccount account = sqlite.getShareAccount();
		// 设置标题。
		title.setText(mZine.getZineInfo().getMagName() + " " + mZine.getZineInfo().getMagPeriod());
		if (account != null) {
			if (account.getStatus() == 1) {
				bindLayout.setVisibility(View.VISIBLE);
				bind.setVisibility(View.VISIBLE);
			} else {
				unbindLayout.setVisibility(View.VISIBLE);
				unbindAccount.setVisibility(View.VISIBLE);
				input.setVisibility(View.VISIBLE);
			}
		} else {
			unbindLayout.setVisibility(View.VISIBLE);
			unbindAccount.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
		}
		unbind.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (input != null) {
					input.getVisibility();
				}
			}
		});

		confirm.setOnClickListener(new OnClickListener() {

			// Builds a "sina" account with status 1 from the typed fields. Verification runs only
			// when both fields are non-empty and a user is logged in. In every case the keyboard
			// is hidden and the input is collapsed.
			public void onClick(View v) {
				ShareAccount account = new ShareAccount();
				account.setSpname("sina");
				account.setSptype(1);
				account.setStatus(1);
				account.setUsername(username.getText().toString());
				account.setUserpwd(password.getText().toString());
				if (TextUtils.isEmpty((username.getText().toString()))
						|| TextUtils.isEmpty((password.getText().toString()))) {
					Util.showToast(ZineActivity.this, R.string.user_pass_is_null, Toast.LENGTH_LONG);
				} else {
					if (UserInfo.getCurrentUser() != null) {
						verifyAccount(RequestManager.accountAuthRequest(UserInfo.getCurrentUser().getUserId(),
								UserInfo.getCurrentUser().getSessionId(), account.getUsername(), account.getUserpwd()),
								account, bindLayout, unbindLayout, bind, unbindAccount);
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				input.setVisibility(View.GONE);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				input.setVisibility(View.GONE);
			}
		});

		unbindLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (input != null && input.getVisibility() == View.GONE) {
					input.setVisibility(View.VISIBLE);
				}
			}
		});

		bindLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A bound account shares at once, with credentials packed into a query-style
				// spcontent string. No account, or one that is not bound, reopens the input
				// instead.
				if (account == null) {
					if (input != null && input.getVisibility() == View.GONE) {
						input.setVisibility(View.VISIBLE);
					}
				} else if (account != null) {
					if (account.getStatus() == 1) {
						// The source id is empty when no page item has been focused through
						// clickFocus.
						doShared(SINA_TYPE, mZine.getId(), mPageview.getCurrentZinePage().getId(), String
								.valueOf(mZinePageItem == null ? "" : mZinePageItem.getId()), "", "key="
								+ account.getSpname() + "&username=" + account.getUsername() + "&password="
								+ account.getUserpwd());
					} else {
						if (input != null && input.getVisibility() == View.GONE) {
							input.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * 开始分享
	 * 
	 * @param spType
	 * @param magId
	 * @param articleId
	 * @param sourceId
	 * @param content
	 * @param spcontent
	 */
	private void doShared(final String spType, final String magId, final String articleId, final String sourceId,
			final String content, final String spcontent) {
		final ProgressDialog dialog = new ProgressDialog(this);
		if (UserInfo.getCurrentUser() != null) {

			new AsyncTask<HttpPost, String, XmlPullParser>() {

				@Override
				protected XmlPullParser doInBackground(HttpPost... params) {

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
					if (dialog != null && dialog.isShowing()) dialog.dismiss();
					String message = ParserHelper.getLevelMessage(result);
					if (TextUtils.isEmpty(message)) {
						message = getBaseContext().getResources().getString(R.string.share_fail);
					} else {
						try {
							if (getBaseContext() != null)
								Util.showToast(ZineActivity.this, message, Toast.LENGTH_LONG);
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onPostExecute(result);
					}
				}

				@Override
				protected void onPreExecute() {
					dialog.setMessage(getBaseContext().getResources().getString(R.string.sharing));
					if (dialog != null && !dialog.isShowing()) try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onPreExecute();
				}
			}.execute(RequestManager.shareRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), spType, magId, articleId, sourceId, content, spcontent));

		}

		/**
		 * 分享内容发出去，已经操作完毕后将其空
		 */
		mZinePageItem = null;
	}

	/**
	 * Holds the last "card" value read from a verification or share reply.
	 */
	private String mVerifyMessage = null;

	/**
	 * A "card" value of "0" stores the account, updating an existing row or saving a new one,
	 * switches the dialog to bound and shares straight away. Any other value, or no value, shows
	 * the unbound layout with a failure toast.
	 */
	private void verifyAccount(HttpPost req, final ShareAccount account, final RelativeLayout bindLayout,
			final RelativeLayout unbindLayout, final TextView bindaccount, final TextView unbindaccount) {

		new AsyncTask<HttpPost, String, XmlPullParser>() {

			@Override
			protected XmlPullParser doInBackground(HttpPost... params) {

				XmlPullParser parser = null;
				try {
					parser = HttpHelper.getXML(params[0]);
				} catch (Exception e) {

				}
				return parser;
			}

			@Override
			protected void onPostExecute(XmlPullParser result) {
				mVerifyMessage = ParserHelper.getReturnString(result, "card");
				if (mVerifyMessage != null) {
					if ("0".equals(mVerifyMessage)) {
						// 初始化数据库操作对象
						DAO dao = DAOFactory.getDAO(ZineActivity.this);
						if (dao.getShareAccount() != null) {
							dao.updateShareAccount(account);
						} else {
							dao.saveShareAccount(account);
						}
						Util.showToast(ZineActivity.this, R.string.verify_succefull, Toast.LENGTH_SHORT);
						bindLayout.setVisibility(View.VISIBLE);
						unbindLayout.setVisibility(View.GONE);
						bindaccount.setVisibility(View.VISIBLE);
						unbindaccount.setVisibility(View.GONE);
						doShared(SINA_TYPE, mZine.getId(), mPageview.getCurrentZinePage().getId(),
								String.valueOf(mZinePageItem == null ? "" : mZinePageItem.getId()), "", "key="
										+ account.getSpname() + "&username=" + account.getUsername() + "&password="
										+ account.getUserpwd());
					} else {
						Util
								.showToast(
										ZineActivity.this,
										R.string.verify_fail, Toast.LENGTH_SHORT);
						bindLayout.setVisibility(View.GONE);
						unbindLayout.setVisibility(View.VISIBLE);
						bindaccount.setVisibility(View.GONE);
						unbindaccount.setVisibility(View.VISIBLE);
					}
				} else {
					Util.showToast(ZineActivity.this, R.string.verify_fail, Toast.LENGTH_SHORT);
					bindLayout.setVisibility(View.GONE);
					unbindLayout.setVisibility(View.VISIBLE);
					bindaccount.setVisibility(View.GONE);
					unbindaccount.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute(req);
	}

	private boolean sharedResult() {

		new AsyncTask<HttpPost, String, XmlPullParser>() {

			@Override
			protected XmlPullParser doInBackground(HttpPost... params) {

				XmlPullParser parser = null;
				try {
					parser = HttpHelper.getXML(params[0]);
				} catch (Exception e) {

				}
				return parser;
			}

			@Override
			protected void onPostExecute(XmlPullParser result) {
				mVerifyMessage = ParserHelper.getReturnString(result, "card");
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		return false;
	}

	private void showComment() {

		String id = mPageview.getCurrentZinePage().getId();
		// Opens the comment screen for the page currently shown.
		MagazineCommentNewActivity.invoke(this, mZine.getZineInfo(), id, "", mZine.getId());

	}

	/**
	 * Called with the item that was tapped. Type 1 opens the text box at quadrant loc, 2 the image
	 * box, 3 the browser and 6 an audio player; other types are ignored. The item is kept in
	 * mZinePageItem as the source id for sharing.
	 */
	public void clickFocus(ZinePageItem e, byte loc) {
		mZinePageItem = e;
		byte pageType = e.getType();
		switch (pageType) {
		case 1:// 文字
			showTextBox(e.getContent(), loc);
			break;
		case 2:// 图片
			showImagebox(e.getContentBitmap());
			break;
		case 3:// 网页
			showWebbox(e.getContent());
			break;
		case 6:// 音乐
			showMusicbox(e.getContent());
			break;
		default:
			break;
		}
	}

	// 当前一次滑动中是否已关闭过弹出框
	boolean popsClosedOnMove = false;

	/**
	 * The visibility of the bars and boxes is read before the event is handled. On UP, open bars
	 * are closed, and if a box was open the next open view is closed and the tap is consumed.
	 * Otherwise an UP within 400 ms of the last accepted one goes to the page view only; with ups
	 * at 1000 and 1300 ms, the second never reaches doClick. MOVE with a box open closes it once
	 * per drag and does not turn the page.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		boolean isShowTopBottomBar = mTopbar.isShown();
		boolean isCasherShow = mTextbox.isShown() || mZineIndexBox.isShown()||mVideoBox.isShown();
		boolean result = false;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mTopbar.isShown()) {
				// The flag is reset only when a touch starts with the bars visible.
				popsClosedOnMove = false;
			}
			result = mPageview.handleTouchEvent(e);
			break;
		case MotionEvent.ACTION_UP:
			if (isShowTopBottomBar) {
				closePops();
			}
			if (isCasherShow) {
				result = closePops();
			} else {

				// 两次抬起间隔小于400毫秒时不处理点击
				if (System.currentTimeMillis() - lastUpTime < 400) {
					result = mPageview.handleTouchEvent(e);
					return result;
				}
				// Updated only for accepted ups, so a fast run of taps is measured from the first
				// accepted one.
				lastUpTime = System.currentTimeMillis();

				result = mPageview.handleTouchEvent(e);
				if (!result) {
					result = doClick(e);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isCasherShow && !popsClosedOnMove) {
				popsClosedOnMove = true;
				closePops();
				Log.d("", "closePopsclosePops");
			}
			if (!isCasherShow) {
				// When the page view reports it is at the last page, the one-time hint is shown
				// before the move is handled.
				if (mPageview.checkPage()) {
					showLastPage();
				}
				result = mPageview.handleTouchEvent(e);
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 关闭当前显示的弹出框或bar
	 * 
	 * @return 文字框显示或有内容被关闭时返回true
	 */
	private boolean closePops() {
		boolean result = true;
		if (mTextbox.isShown()) {
			// 文字框显示时不关闭
		} else if (mImgbox.isShown()) {
			hidePopView(mImgbox);
		} else if(mZineIndexBox.isShown()){
			hidePopView(mZineIndexBox);
		} else if(mTopbar.isShown()){
			closeBar();
		}else if(mVideoBox.isShown()){
			closeVedioBox();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 点击显示和关闭上下bar
	 */
	private boolean doClick(MotionEvent e) {
		if (!closePops()) {
			// 此事件mPage不处理，那其自然是显示上下bar了
			if (!mPageview.clickFocus(e)) {
				float y = e.getY();
				Log.d(TAG, "==================" + y);
				showBar();
			}
		}
		return true;
	}

	/**
	 * 渐隐并隐藏指定视图
	 */
	private void hidePopView(View bar) {
		// Visibility changes only when the fade ends, so the view stays visible while it fades
		// out. The listener is attached right after starting, before the first frame runs.
		Animation an = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		bar.startAnimation(an);
		an.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				bar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 渐显并显示指定视图
	 */
	private void showPopView(View bar) {
		// VISIBLE is set in the end callback of the fade-in.
		Animation an = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		bar.startAnimation(an);
		an.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				bar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 上下bar出现
	 */
	private void showBar() {
		showPopView(mTopbar);
		showPopView(mBottombar);
	}

	/**
	 * 上下bar关闭
	 */
	private void closeBar() {
		hidePopView(mTopbar);
		hidePopView(mBottombar);
	}

	/**
	 * Each of the three size buttons sets the content size and stores it in its own tag. The tag
	 * is then saved as the preferred size; only these three buttons use this listener, so the tag
	 * is always set before the Integer cast.
	 */
	private OnClickListener sizeListener = new OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.zine_text_popu_1) {
				content.setTextSize(SystemSetActivity.FONT_SIZE_SMALL);
				v.setTag(SystemSetActivity.FONT_SIZE_SMALL);
			} else {
				if (v.getId() == R.id.zine_text_popu_2) {
					content.setTextSize(SystemSetActivity.FONT_SIZE_MEDIUM);
					v.setTag(SystemSetActivity.FONT_SIZE_MEDIUM);
				} else if (v.getId() == R.id.zine_text_popu_3) {
					content.setTextSize(SystemSetActivity.FONT_SIZE_LARGE);
					v.setTag(SystemSetActivity.FONT_SIZE_LARGE);
				}
			}
			
			Share.saveTextSize(getApplicationContext(), (Integer)v.getTag());
		}
	};

	/**
	 * Runs every time a text box opens, so the size popup and all listeners are rebuilt each time.
	 */
	private void initTextboxButtons() {
		Button zine_textbox_textsize = (Button) findViewById(R.id.zine_textbox_textsize);

		View setview = this.getLayoutInflater().inflate(R.layout.zine_text_popu, null);
		Button s1 = (Button) setview.findViewById(R.id.zine_text_popu_1);
		s1.setOnClickListener(sizeListener);
		Button s2 = (Button) setview.findViewById(R.id.zine_text_popu_2);
		s2.setOnClickListener(sizeListener);
		Button s3 = (Button) setview.findViewById(R.id.zine_text_popu_3);
		s3.setOnClickListener(sizeListener);

		textSizeMenu = new PopupMenu(setview, this, this, zine_textbox_textsize);
		zine_textbox_textsize.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				textSizeMenu.openPopupMenu();
			}
		});

		textSize = Share.getFontSize(getApplicationContext());

		Button buttonFullScreen = (Button) findViewById(R.id.zine_textbox_left_size);
		buttonFullScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles between full screen and the last quadrant stored in textBoxPos.
				if (mTextboxFullScreen) {
					setTextBoxPos(textBoxPos);
				} else {
					fullTextbox();
				}
			}
		});

		Button buttonWord = (Button) findViewById(R.id.zine_textbox_left_word);
		buttonWord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tts != null) {
					// QUEUE_FLUSH drops any speech still queued and reads the whole box text from
					// the start.
					tts.speak(mSpeekText, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		});

		Button buttonClose = (Button) findViewById(R.id.zine_textbox_left_close);
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeTextBox();
			}
		});

		Button buttonCommentTextbox = (Button) findViewById(R.id.zine_textbox_left_comment_button);
		buttonCommentTextbox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showComment();
			}
		});
	}

	PopupMenu textSizeMenu = null;

	private void initImgboxButtons() {
		ImageView buttonClose = (ImageView) findViewById(R.id.zine_imgbox_left_close);
		buttonClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeImgBox();
			}
		});

		ImageView buttonComment = (ImageView) findViewById(R.id.zine_imgbox_left_comment_button);
		buttonComment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showComment();
			}
		});
	}

	public void setTextSize() {
	}

	private void showTextBox(String text, byte loc) {
		// 初始化坐标
		setTextBoxPos(loc);

		content = (TextView) findViewById(R.id.zine_text_content);
		int fontSize = Share.getFontSize(getApplicationContext());
		content.setTextSize(fontSize);
		mSpeekText = text;

		initTextboxButtons();
		content.setText(text);
		showPopView(mTextbox);
	}

	private void closeTextBox() {
		// Speech is stopped so it does not go on after the box fades out.
		if (tts != null && tts.isSpeaking()) {
			tts.stop();
		}

		hidePopView(mTextbox);
	}

	private void closeVedioBox(){
		// Hides the video box at once with no fade, then drops the video view reference.
		mVideoBox.setVisibility(View.GONE);
		if(videoView!=null){
			videoView.clearFocus();
			videoView.destroyDrawingCache();
			videoView=null;
		}
	}
	
	/**
	 * 关闭对应的popUpWindow
	 */
	private void closePopUpWindow(PopupWindow popuwindow) {
		if (popuwindow != null && popuwindow.isShowing()) {
			popuwindow.dismiss();
		}
	}

	/**
	 * 根据触屏位置设置文字框位置。
	 */
	private void setTextBoxPos(int pos) {
		if (mTextbox == null || mTextboxBar == null) {
			return;
		}
		textBoxPos = pos;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mMetrics.widthPixels, mMetrics.heightPixels);
		boolean portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		if (portrait) {
			mTextbox.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_top);
		} else {
			mTextbox.setOrientation(LinearLayout.HORIZONTAL);
			mTextboxBar.setOrientation(LinearLayout.VERTICAL);
			mTextboxBar.setBackgroundResource(R.drawable.zine_textbox_bar_left);
		}
		mTextboxScroll.setBackgroundResource(R.drawable.zine_textbox_content_left);

		switch (pos) {
		case 0:
			if (portrait) {
				lp.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			} else {
				lp.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			}
			break;
		case 1:
			if (portrait) {
				lp.setMargins(10, mMetrics.heightPixels / 2, 10, 10);
			} else {
				lp.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			}
			break;
		case 2:
			if (portrait) {
				lp.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			} else {
				lp.setMargins(10, 10, mMetrics.widthPixels / 2, 10);
			}
			break;
		case 3:
			if (portrait) {
				lp.setMargins(10, 10, 10, mMetrics.heightPixels / 2);
			} else {
				lp.setMargins(mMetrics.widthPixels / 2, 10, 10, 10);
			}
			break;
		}
		mTextbox.setLayoutParams(lp);
		mTextboxFullScreen = false;
	}

	/**
	 * 全屏显示文字框
	 */
	private void fullTextbox() {
		if (mTextbox == null || !mTextbox.isShown()) {
			return;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mMetrics.widthPixels, mMetrics.heightPixels);
		lp.setMargins(10, 10, 10, 10);
		mTextbox.setLayoutParams(lp);
		mTextboxFullScreen = true;
	}

	/**
	 * 横竖屏切换时，需要重置textbox
	 */
	private void resetTextBox(int orientation) {
		if (mTextbox == null || !mTextbox.isShown()) {
			return;
		}
		setTextBoxPos(textBoxPos);
	}

	/**
	 * The empty listener makes the image clickable, so taps on the picture are taken by the image
	 * view itself.
	 */
	private void showImagebox(Bitmap bmp) {
		initImgboxButtons();
		ImageView img = (ImageView) findViewById(R.id.zine_imgbox_img);
		img.setImageBitmap(bmp);
		img.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		showPopView(mImgbox);
	}

	private void closeImgBox() {
		hidePopView(mImgbox);
	}

	/**
	 * Reads the magazine id and the index of the finished page from the broadcast extras and
	 * passes them to downloadCallback.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String vmagId = intent.getExtras().getString("vmagid");
			int index = intent.getExtras().getInt("pagefinished");
			downloadCallback(vmagId, index);
		}
	}

	/**
	 * 视频
	 * 
	 * @param url
	 */
	private void showVideobox(String url) {
		// 将路径中的反斜杠替换为斜杠
		new saveMedia().execute(url.replace("\\", "/"));
	}

	/**
	 * 外部网页
	 * 
	 * @param url
	 */
	private void showWebbox(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void showMusicbox(String url) {
		try {
			Uri uri = Uri.parse(Magazine.imgPrefix + url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setDataAndType(uri, "audio/*");
			startActivity(it);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Passes the new orientation to the page view and re-lays out an open text box in its stored
	 * quadrant.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mPageview.setOrientation(newConfig.orientation);
		resetTextBox(newConfig.orientation);
	}

	/**
	 * Does nothing when mZine is null. The page view always starts at page 0, and any jump happens
	 * afterwards. Only one jump source wins: a skip id, then mStartPage; a normal opening with a
	 * saved page instead asks the user whether to resume.
	 */
	public void readZine() {
		Log.d("", "buttonBack1=,," + fromad + ",,," + mLaunchDownload);

		if (mZine != null) {
			ListView lv = (ListView) findViewById(R.id.zine_index_list);
			lv.setAdapter(new DetailCategoryAdapter(this, mZine.getIndex()));

			Log.d("", "buttonBack2=" + mStartPage);

			try {
				Util.LogL("哥们，你开始阅读杂志了，杂志名字是:" + mZine.getZineInfo().getMagName() + "   杂志的ID是"
						+ mZine.getId() + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}

			mPageview.initView(mZine, 0);
			if (mLaunchDownload) {
				ZineDownloadService.invoke(this, mZine.getId(), ZineDownloadService.MSG_ONLINEREAD, "");
			}

			// The saved indicator is a 0-based page index, so a stored 11 is shown to the user as
			// page 12.
			final int indicator = Share.getMagIndicator(context, mZine.getId());
			Log.d("", "buttonBack=" + mZine.getId() + ",&indicator = " + indicator + ",&fromad = " + fromad
					+ "&mLaunchDownload = " + mLaunchDownload + "&fromFavor=" + fromFavor);
			Log.d("", "buttonBack1=" + mPageview.getCurrentPage());
			try {
				Util.LogL("服务器的地址是：http://interface.example/apad/interface/" + "fromad = " + fromad
						+ "   mLaunchDownload = " + mLaunchDownload + "   indicator = " + indicator);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The prompt only appears for a plain opening: not from an ad, not launching a
			// download, not from favourites, and with a saved page above 0.
			if (!fromad && !mLaunchDownload && !fromFavor && indicator > 0) {
				VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {

					@Override
					public void onConfirmListener() {
						mPageview.changePage(mPageview.getCurrentPage(), indicator);
					}

					@Override
					public void onCancelListener() {
					}

				}, "您上次阅读到第" + (indicator + 1) + "页，是否继续?");
				vd.setOK(true);
				vd.setCancel(true);
				vd.show();

			}
			// 收藏立即阅读
			String skipid = this.getIntent().getStringExtra("skipid");
			// Opening from favourites jumps to the saved page without a prompt unless a skip id is
			// present, then clears the static flag.
			if (fromFavor && indicator > 0) {
				fromFavor = false;
				if (TextUtils.isEmpty(skipid)) mPageview.changePage(mPageview.getCurrentPage(), indicator);
			}
			// A skip id takes priority over mStartPage; the page view is asked to search all index
			// entries for it.
			if (!TextUtils.isEmpty(skipid)) {
				mPageview.changePage(0, mZine.getIndex().size(), skipid);
			} else if (mStartPage > 0) {
				mPageview.setPage(mStartPage);
			}
		}

	}

	private void downloadZineFail() {
	}

	/**
	 * On successful start-up the speech language is set to Chinese; both outcomes of the language
	 * check are left empty.
	 */
	public void onInit(int state) {
		if (state == TextToSpeech.SUCCESS) {
			if (tts.setLanguage(Locale.CHINESE) == TextToSpeech.LANG_MISSING_DATA) {
			} else {
			}
		}
	}

	public void onUtteranceCompleted(String utteranceId) {
	}

	/**
	 * Saves the page under the same rule as onDestroy. While the video box is shown and playing,
	 * back hides the box instead of closing the reader.
	 */
	@Override
	public void onBackPressed() {
		// Without a local magazine file there is no page view and no page read to remember.
		if (mPageview == null) {
			finish();
			return;
		}
		Log.d("onbackpress", "onback" +"   fromad = "+fromad+"   mPage.getCurrentPage() "+ mPageview.getCurrentPage());
		try {
			Util.LogL("哥们，你咋不阅读退出了呢？    当前页是："+mPageview.getCurrentPage()+"  fromad"+fromad);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mPageview.getCurrentPage() > 0&&!fromad)
			Share.saveMagIndicator(context, mZine.getId(), mPageview.getCurrentPage());
		
		if(mVideoBox!=null){
			if(mVideoBox.isShown()){
				if(videoView.isPlaying()){
					mVideoBox.setVisibility(View.GONE);
				}
			}else{
				finish();
			}
		}else{
			finish();
		}

	}

	// 是否已提示过最后一页
	private boolean mShowLastPage;

	/**
	 * 提示
	 */
	private void showLastPage() {
		if (!mShowLastPage) {
			Util.showToast(this, R.string.last_page, Toast.LENGTH_SHORT);
			mShowLastPage = true;
		}
	}

	private void closeDownloadDialog() {
		// Dismisses the media download dialog if one was created.
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
	}

	/**
	 * The id that onPause and onResume pass to Log.leave and Log.enter.
	 */
	@Override
	public String getPageID() {
		return Const.ID_ZINE;
	}

	/**
	 * Lists only the current user's share entries that are open; a user who is not logged in gets
	 * an empty list and a toast instead. Size attributes are set after show so they apply to the
	 * window that now exists. Picking an item dismisses the dialog.
	 */
	private void showShareDialog() {
		// 创建一个分享对话框
		View shareDialog = LayoutInflater.from(this).inflate(R.layout.dialog_share, null, false);
		// 获取显示分享内容的列表
		ListView list2 = (ListView) shareDialog.findViewById(R.id.ListView02);
		// 获取用户当前应该显示的分享内容，未登录时没有
		ArrayList<SharedInfo> shareList = UserInfo.getCurrentUser() == null ? new ArrayList<SharedInfo>() : UserInfo
				.getCurrentUser().getList();
		if (shareList.size() == 0) {
			// 如果当前没有可以显示的分享内容
			Util.showToast(this, "暂时不提供分享功能", Toast.LENGTH_SHORT);
		} else {
			// 动态生成ListView里面的内容
			ArrayList<HashMap<String, Object>> listItem2 = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < shareList.size(); i++) {
				if (shareList.get(i).isOpen()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ItemTitle", shareList.get(i).getNam());
					map.put("LastImage", R.drawable.arrow_share);
					listItem2.add(map);
				}
			}

			// 自定义适配器
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem2, R.layout.dialog_share_item,
					new String[] { "ItemTitle" }, new int[] { R.id.ItemTitle });
			list2.setAdapter(listItemAdapter);
			
			final AlertDialog faceDialog = new AlertDialog.Builder(this).create();
			// 为ListView设置点击事件
			list2.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					android.util.Log.d("", "arg2arg2arg2=" + arg2);

					
					faceDialog.dismiss();
				}
			});

			faceDialog.setView(shareDialog, 0, 0, 0, 0);

			faceDialog.show();
			WindowManager.LayoutParams lp = faceDialog.getWindow().getAttributes();
			lp.width = (int) this.getResources().getDimension(R.dimen.dimen_190_dip);
			lp.height = (int) this.getResources().getDimension(R.dimen.dimen_240_dip);
			faceDialog.getWindow().setAttributes(lp);

		}
	}

	/**
	 * 添加或删除书签的异步请求
	 */
	private static class AddOrDeleteBookMardTask extends AsyncTask<HttpPost, String, XmlPullParser> {
		private String articleid;
		private Context context;
		private String function;
		private String vmagid;

		public AddOrDeleteBookMardTask(String function, Context context, String vmagid, String articleid) {
			this.function = function;
			this.context = context;
			this.vmagid = vmagid;
			this.articleid = articleid;
		}

		@Override
		protected XmlPullParser doInBackground(HttpPost... params) {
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
			String message = ParserHelper.getReturnString(result, "card");
			if (message == null) {
				ZineActivity.showBookMarkMessage(context, function, false, null);
			} else {
				Bookmark item = new Bookmark();
				item.setArticleid(articleid);
				item.setVmagid(vmagid);
				if ("0".equals(message)) {
					ZineActivity.showBookMarkMessage(context, function, true, item);
				} else {
					ZineActivity.showBookMarkMessage(context, function, false, item);
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class saveMedia extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			return FileUtil.getVideo(mZine.getId(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			closeDownloadDialog();

			if (result != null) {
				try {
					File file = new File(result);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(uri, "video/*");
						startActivity(it);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			// The dialog is created once and reused by later downloads; closeDownloadDialog
			// dismisses it.
			if (downloadDialog == null) {
				downloadDialog = new ProgressDialog(ZineActivity.this);
			}
			downloadDialog.setMessage(getBaseContext().getString(R.string.media_downloading));
			downloadDialog.setCancelable(true);
			downloadDialog.setCanceledOnTouchOutside(false);
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});

			downloadDialog.show();
			super.onPreExecute();
		}

	}

}
