/*
 * Shows the detail screen for one magazine issue. It is started through invoke with a
 * MagzineDetailInfo extra and is drawn as a shrunken, centred window. The screen holds three
 * panels: cover and info, index and past issues, and recommendations and comments. These panels
 * are moved between a portrait container and a landscape container. On creation it starts four
 * background requests for same-series recommendations, the issue index, comments and past issues.
 * Each completion path sets its own flag and calls closeTopProgressBar, which hides the top
 * spinner only once all four flags are set. The index request also gives the download descriptor
 * from which a Zine is built, and online reading, index taps and downloading all need that Zine.
 * Picking another issue from a grid reloads the panels of this same activity instead of opening a
 * new screen.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.VDialog.VDialogClickListener;
import viva.android.pad.adapter.DetailCategoryAdapter;
import viva.android.pad.adapter.MagItemAdapter;
import viva.android.pad.adapter.MagazineDetailCommentAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.ImageDownloader;
import viva.android.pad.ljw.MagItemBean;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineIndex;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.Transition3dLayout;
import viva.android.pad.vmag.model.Comment;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.PadAdInfo;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class MagazineDetailActivity extends VMagApp {
	public static final String TAG = MagazineDetailActivity.class.getName();

	/**
	 * Receives page-progress broadcasts on the plain download action registered in onCreate. It
	 * forwards the issue id, the finished page count and the total page count to downloadCallback.
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender must attach an extras bundle with these three keys, because getExtras()
			// is dereferenced directly.
			String vmagid = intent.getExtras().getString("vmagid");
			int page = intent.getExtras().getInt("pagefinished");
			int totalPage = intent.getExtras().getInt("totalpage");
			Log.d("UI", page + "  Detail.DownRecevier" + vmagid);
			downloadCallback(vmagid, page, totalPage);
		}

	}

	/** 下载完成的接收器 */
	class DownloadReceiverAlready extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the vmagid extra is read. showFinishDialog then compares it with the issue
			// currently shown.
			String vmagid = intent.getExtras().getString("vmagid");
			showFinishDialog(vmagid);
		}
	}

	/**
	 * Static, so it holds the issue id of whichever detail screen was resumed most recently,
	 * because onResume overwrites it each time.
	 */
	public static String vmagid = null;

	/**
	 * Recomputed from zero on every tap of the download button. It counts saved downloads of other
	 * issues whose finished page count is below their total page count.
	 */
	public static int downLoadCount = 0;

	/**
	 * Request codes for subscribe. The value goes into the order request as a string, and
	 * subscribeSuccess and subscribeFail treat any value other than ORDER as a cancellation.
	 */
	public static final int ORDER = 0, CANCEL_ORDER = 1;
	/**
	 * Passed as the source argument of every downloadRequest built in this class.
	 */
	public static final String SSOURCE = "0";
	/**
	 * onCreate does its whole setup only while this static flag is false: window sizing, the
	 * panels, the four requests and receiver registration.
	 */
	public static boolean init = false;
	final int PREGRIDCOUNT = 9;

	private final int PREGRIDCOUNT_PORT = 8;
	final int SAMEBRANDCOUNT = 4;

	/**
	 * Set in onPause and cleared in onResume. While it is true, taps on the cover and on
	 * read-online are ignored.
	 */
	boolean isPause = false;
	/**
	 * Index of the dot that addCircle draws red at first. It is never reassigned here, so the
	 * first page dot always starts highlighted.
	 */
	private int id = 0;

	LinearLayout circle_layout;
	private Context context;
	/** 将小圆点的图片用数组表示 */
	private ImageView[] imageViews;
	FrameLayout mCenter;
	LinearLayout mCenterLandscape;

	LinearLayout mCenterPortrait;
	ListView mCommentList;
	/**
	 * Download descriptor parsed from the index response. Its URL is fetched only when no cached
	 * magazine XML exists.
	 */
	Magazine mDownloadInfo;
	/**
	 * True while the pending index request is the automatic startup load. getZineIndexSuccess
	 * reads it to decide between only filling the index and also going on to read or download. The
	 * download button refuses to proceed while it is set.
	 */
	boolean mIsGetIndex;
	LayoutInflater mLayoutInflater;
	LinearLayout mLayoutRecommendAndComment, mLayoutZineIndexAndPrePeroid;
	LinearLayout mLayoutZineInfo;
	private MagItemAdapter mPreAdapter;
	ViewAnimator mPreAnimator;
	List<MagItem> mPreProidList;
	ProgressDialog mProgressDialog;
	DownloadReceiver mReceiver;
	DownloadReceiverAlready mReceiverAready;
	private MagItemAdapter mRecommentAdapter;
	List<MagItem> mRecommentList;
	ViewAnimator mRrecommentAnimator;
	ProgressDialog mWaitingDialog;
	/**
	 * Parsed magazine, built from cached or downloaded XML. It stays null until the index flow
	 * succeeds, and while it is null onlineRead and download only close the waiting dialog.
	 */
	Zine mZine;
	/**
	 * The four *Succ flags mean finished, not succeeded. Failure paths set them to true as well,
	 * so the top progress bar can close either way.
	 */
	boolean mZineCommSucc;
	GetCommentTask mZineCommTask;
	ListView mZineIndexList;
	boolean mZineIndexSucc;
	GetDownloadInfo mZineIndexTask;
	boolean mZinePrepSucc;
	GetPreProid mZinePrepTask;
	boolean mZineRecoSucc;
	GetSameRecomment mZineRecoTask;

	/**
	 * Issue currently displayed. init replaces it when another issue is picked from the
	 * recommendation grid or the past-issue grid.
	 */
	MagzineDetailInfo mZineinfo;

	WindowManager.LayoutParams layoutParams;

	private ViewAdapter adapter;

	ImageView orderButton;
	RatingBar ratingBar; // 评分
	Float tempRating; // 进入时的评分，提交评分后恢复显示
	private ArrayList<View> views;
	private ArrayList<PadAdInfo> padadList; // 广告
	private ViewPager pager;

	int windowH;

	int windowW;

	/**
	 * Issue from the launching intent. Unlike mZineinfo it is not replaced when another issue is
	 * loaded, and onlineRead takes the preview image from it.
	 */
	MagzineDetailInfo zineinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("", "MagazineDetailActivity back to home page=onCreate,init="
				+ init);
		// 在content加载之前
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.magazine_detail_layout);
		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay();

		this.windowH = display.getHeight();
		this.windowW = display.getWidth();
		System.out.println(windowH + " 分辨率" + windowW);
		if (!init) {
			layoutParams = this.getWindow().getAttributes();
			// Shrinks the window to 73% of the display height and 80% of its width, then centres
			// it with a 0.7 dim so it floats over the previous screen. For example, a display of
			// height 800 and width 1280 gives a window of height 584 and width 1024.
			layoutParams.height = (int) (display.getHeight() * 0.73);
			layoutParams.width = (int) (display.getWidth() * 0.8);
			layoutParams.alpha = 1.0f;
			layoutParams.dimAmount = 0.7f;
			this.getWindow().setAttributes(layoutParams);
			this.getWindow().setGravity(Gravity.CENTER);

			Intent intent = getIntent();
			// The extra must be the MagzineDetailInfo that invoke puts under the same key.
			// getSerializable is used, so the object travels as a Serializable.
			zineinfo = (MagzineDetailInfo) intent.getExtras().getSerializable(
					"magazineinfo");
			mLayoutInflater = LayoutInflater.from(this);
			// The title is the brand name and the caption separated by spaces. Any failure here
			// only prints a stack trace and setup continues.
			try {
				TextView mTopTitle = (TextView) findViewById(R.id.magzine_detail_top_title);
				mTopTitle.setText(zineinfo.getBrandname() + "    "
						+ zineinfo.getCaption());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancels request tasks left from an earlier load. On a fresh instance all four task
			// fields are still null, so nothing happens.
			clearTask();

			// Marks the coming index request as the automatic one, so its completion only fills
			// the index list and opens nothing.
			mIsGetIndex = true;
			init(zineinfo);

			// Keeps the rating that initLayoutZineInfo set from the server value. PostLevel puts
			// it back after a rating is submitted.
			tempRating = ratingBar.getRating();
			mReceiverAready = new DownloadReceiverAlready();
			// The two receivers listen on different actions. The action ending in ljw reports a
			// finished download, and the plain one reports page progress.
			this.registerReceiver(mReceiverAready, new IntentFilter(
					"viva.android.pad.http.download.page.ljw"));
			mReceiver = new DownloadReceiver();
			this.registerReceiver(mReceiver, new IntentFilter(
					"viva.android.pad.http.download.page"));
		}
	}

	/**
	 * Only logs the progress. mZineinfo must already be set, which is true once onCreate has run
	 * init.
	 */
	void downloadCallback(String vmagid, int page, int totalPage) {
		Log.d("UI", "下载的杂志：" + vmagid + " 当前杂志  " + mZineinfo.getVmagid() + "已下载页数："
				+ page + "总页数：" + totalPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		return super.onTouchEvent(event);
	}

	AlertDialog buidler = null;

	/**
	 * Always shows the download-finished toast. It offers the read-now dialog only if the activity
	 * is not finishing and the finished issue is the one on screen. Confirming opens ZineActivity
	 * at page 0 of mZine, so mZine must be loaded by then.
	 */
	public void showFinishDialog(final String vmagId) {

		Util.showToast(context, "杂志下载完成", Toast.LENGTH_LONG);

		// Cancels a dialog still held in buidler before deciding whether to show a new one.
		if (buidler != null && buidler.isShowing()) {
			buidler.cancel();
		}
		if (((Activity) context).isFinishing()) {
			return;
		} else {
			if (mZineinfo.getVmagid().equals(vmagId)) {

				VDialog vd = new VDialog(this, new VDialogClickListener() {

					@Override
					public void onConfirmListener() {
						// 跳转到杂志页阅读
						ZineActivity.invoke(MagazineDetailActivity.this,
								mZine.getId(), 0, false);

					}

					@Override
					public void onCancelListener() {

					}
				}, "下载成功,是否立即阅读?");
				vd.setOK(true);
				vd.setCancel(true);
				vd.setTitleView(false);
				vd.show();

			}
		}
	}

	/**
	 * 内存低，回收ListView中的图片
	 */
	@Override
	public void onLowMemory() {
		// Clears only the bitmap references held by the MagItem entries of both grids. The lists
		// and the adapters are kept.
		Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		if (mRecommentList != null) {
			for (MagItem magItem : mRecommentList) {
				magItem.setBitmap(null);
			}
		}
		if (mPreProidList != null) {
			for (MagItem magItem : mPreProidList) {
				magItem.setBitmap(null);
			}
		}
		System.gc();
		super.onLowMemory();
	}

	/**
	 * Cancels each of the four tracked request tasks, with interruption. Fields that were never
	 * assigned are null and skipped. Other tasks started in this class are not held in fields, so
	 * this does not reach them.
	 */
	private void clearTask() {
		if (mZineIndexTask != null) {
			mZineIndexTask.cancel(true);
		}
		if (mZineCommTask != null) {
			mZineCommTask.cancel(true);
		}
		if (mZinePrepTask != null) {
			mZinePrepTask.cancel(true);
		}
		if (mZineRecoTask != null) {
			mZineRecoTask.cancel(true);
		}
	}

	/**
	 * Entry point for showing an issue, used both at creation and when another issue is picked.
	 * The three panels must be built before initLayout, because initOrientation adds those panel
	 * views into the containers. A null info leaves the screen unfilled.
	 */
	private void init(MagzineDetailInfo zineinfo) {
		this.mZineinfo = zineinfo;
		if (zineinfo != null) {
			initLayoutZineInfo();
			initLayoutRecommendAndComment();
			initLayoutIndexAndPrePeriod();
			initLayout();
		}
	}

	private void initLayout() {

		ImageView backToPrePage = (ImageView) findViewById(R.id.back_to_pre_page);
		backToPrePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// initOrientation and every findViewById on the activity window depend on this container
		// being in the content view.
		mCenter = (FrameLayout) findViewById(R.id.magazine_detail_center);
		initOrientation();
		Log.d("UI", "init.mZineIndexSucc" + mZineIndexSucc);
		// 默认目录未加载成功
		mZineRecoSucc = false;
		mZinePrepSucc = false;
		mZineCommSucc = false;
		mZineIndexSucc = false;
		// Each of the four requests started here sets its own flag when it is done.
		getSameRecomment();
		getZineIndex();
		getComment();
		getPrePeroid();
	}

	/**
	 * Clears the center container and moves the three shared panels into the layout of the
	 * current orientation.
	 */
	private void initOrientation() {
		this.mCenter.removeAllViews();
		int orientation = this.getResources().getConfiguration().orientation;
		// Any orientation other than landscape, including undefined, uses the portrait layout. The
		// other layout is released first so the shared panels lose their parent, because addView
		// throws for a view that already has a parent.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// 非横屏：先释放横屏布局，再装入竖屏布局
			releaseCenterLanscape();
			initCenterPortrait();
			mCenter.addView(mCenterPortrait);
		} else {
			releaseCenterPortrait();
			initCenterLanscape();
			mCenter.addView(mCenterLandscape);
		}

	}

	private void initLayoutZineInfo() {
		// A new panel is inflated on every call, so picking another issue replaces the panel and
		// its listeners instead of updating the old ones.
		mLayoutZineInfo = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_detail_zineinfo, null, false);

		ImageView cover = (ImageView) mLayoutZineInfo
				.findViewById(R.id.magzine_big_cover);
		TextView magzine_caption = (TextView) mLayoutZineInfo
				.findViewById(R.id.magzine_caption);
		TextView period = (TextView) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_period);
		TextView pv = (TextView) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_pv);
		TextView updateTime = (TextView) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_update_time);

		ratingBar = (RatingBar) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_ratting_bar);

		TextView category = (TextView) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_magazine_category);

		// 底部的立即下载，阅读，订阅
		ImageView donwloadNow = (ImageView) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_download);

		ImageView readOnLine = (ImageView) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_read_online);

		final ImageView bookThisMag = (ImageView) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_book_this_magazine);
		// The tag stores the button's state as a localized string. order_string means not yet
		// subscribed, and subscribeSuccess swaps it for cancel_order_string. The click handler
		// compares against the same resource.
		bookThisMag.setTag(this.getResources().getString(R.string.order_string));

		/** 介绍 */
		TextView tv_detail_kandian_desc = (TextView) mLayoutZineInfo
				.findViewById(R.id.tv_detail_kandian_desc);

		orderButton = bookThisMag;
		VMag.checkIsOrdered(orderButton, mZineinfo.getVmagid());

		// All field filling sits in one try block. A failing field, such as a null brief rejected
		// by trim(), stops the remaining lines in the block but not the listener setup below it.
		try {
			Log.d("UI", "IMG = " + mZineinfo.getImg());
			ImageDownloader.getInstance(context, R.drawable.default_cover)
					.download(mZineinfo.getImg(), cover);
			magzine_caption.setText(mZineinfo.getBrandname());
			period.setText(mZineinfo.getCaption());

			// append keeps the label text already in the layout and adds the value after it. The
			// category and date lines work the same way.
			pv.append(String.valueOf(mZineinfo.getPv()));

			category.append(mZineinfo.getChannelname() == null ? "" : mZineinfo
					.getChannelname());
			updateTime.append(mZineinfo.getDate());
			// The server level is halved for the bar. For example, a level of 7 shows as a rating
			// of 3.5.
			ratingBar.setRating(mZineinfo.getLevel() / 2.0f);
			tv_detail_kandian_desc.setText(mZineinfo.getBrief().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tap on the cover follows the same path as read-online: it runs only when not paused
		// and only when external storage is usable.
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MagazineDetailActivity.this.isPause) {
					Log.insertAction(Const.ID_MAG_DETAIL_CLICKCOVER);
					if (isSdCardMounted()) {
						getDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
					} else {
						sdcardUnmountDialog();
					}
				}
			}
		});

		donwloadNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Scans every saved download item. If this issue is already among them, a
					// toast points to the downloads page and nothing else happens. Otherwise each
					// other issue that is still unfinished adds one to downLoadCount, and the scan
					// stops at a match.
					boolean bExist = false;
					ArrayList<DownloadItem> daoDown = DAOFactory.getDAO(
							getApplicationContext()).getAllDownloadItem(
							DownloadItem.TYPE_DOWNLOAD);
					downLoadCount = 0;
					Log.d("UI", "ljw  = 个数 = " + daoDown.size() + ","
							+ mZineinfo.getVmagid());
					for (int i = 0; i < daoDown.size(); i++) {
						Log.d("UI", daoDown.get(i).getPageFinished()
								+ "    ljw  " + daoDown.get(i).getTotalPages());
						if (!mZineinfo.getVmagid().equals(
								daoDown.get(i).getVmagid())) {
							if (daoDown.get(i).getPageFinished() < daoDown
									.get(i).getTotalPages()) {
								downLoadCount++;
							}
						} else {
							bExist = true;
							break;
						}
					}
					if (bExist) {
						Util.showToast(context, "已经下载,请到“我的下载”查看.",
								Toast.LENGTH_LONG);
						return;
					}
					Log.d("", "mTaskPool=0=" + downLoadCount);
					Log.d("", "mTaskPool=1="
							+ ZineDownloadService.getDownLoadCount());
					Log.insertAction(Const.ID_MAG_DETAIL_DOWN);

					// Refuses a new download when the number of saved download items is at or
					// above the limit from Share.getDownCount. For example, with a limit of 5 and
					// 5 saved items the limit dialog appears and nothing is downloaded.
					if (DAOFactory.getDAO(getApplicationContext())
							.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD)
							.size() >= (Share
							.getDownCount(getApplicationContext()))) {
						VDialog vd = new VDialog(context,
								new VDialogClickListener() {

									@Override
									public void onConfirmListener() {

									}

									@Override
									public void onCancelListener() {

									}
								}, "下载的杂志已经超过限制,请先删除部分杂志，再进行下载.");
						vd.setOK(true);
						vd.setCancel(false);
						vd.show();
						return;
					}
					// While the automatic index load is still pending, the download is put off
					// with a toast. Once that load completes, mIsGetIndex is false and this branch
					// goes on to getDownloadInfo.
					if (mIsGetIndex) {
						Log.d("UI", "cgx==2");
						String message = MagazineDetailActivity.this
								.getResources().getString(
										R.string.zine_index_downloading);
						Util.showToast(MagazineDetailActivity.this, message,
								Toast.LENGTH_LONG);
					} else {
						if (isSdCardMounted()) {
							getDownloadInfo(GetDownloadInfo.TYPE_DOWNLOAD);
						} else {
							sdcardUnmountDialog();
						}
					}

				} catch (Exception e) {
				}
			}
		});

		readOnLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在线阅读
				if (!MagazineDetailActivity.this.isPause) {
					Log.insertAction(Const.ID_MAG_DETAIL_READNOW);
					if (isSdCardMounted()) {
						getDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
					} else {
						sdcardUnmountDialog();
					}
				}
			}
		});

		bookThisMag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 订阅
				if (((String) bookThisMag.getTag()).equals(MagazineDetailActivity.this.getResources().getString(R.string.order_string))) {
					Log.insertAction(Const.ID_MAG_DETAIL_SUB);
					subscribe(ORDER);
				} else {
					String message = "您已经订阅此本杂志";
					Util.showToast(MagazineDetailActivity.this, message,
							Toast.LENGTH_LONG);
				}

			}
		});

		ratingBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Down and move events fall through, so the bar still updates its rating as the
				// finger moves. The up event is consumed and posts the rating reached so far,
				// which PostLevel later resets to tempRating.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					postLevel();
					return true;
				}

				return false;
			}

		});
	}

	private void initLayoutRecommendAndComment() {
		mLayoutRecommendAndComment = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_detail_recommend_comment, null, false);

		final Button magazineComment = (Button) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_button_com);
		magazineComment.setSelected(false);
		magazineComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the Transition3dLayout only on the first tap. The button then stays
				// selected, so later taps do not flip it back.
				if (!magazineComment.isSelected()) {
					// Found through the activity window, so this works only once the panel is
					// attached under mCenter.
					Transition3dLayout parent = (Transition3dLayout) findViewById(R.id.magazine_detail_recomment_comment_content);
					parent.showNext();
				}
				magazineComment.setSelected(true);
			}
		});

		mCommentList = (ListView) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_comm);

		mRrecommentAnimator = (ViewAnimator) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_reco);
	}

	private void initLayoutIndexAndPrePeriod() {
		mLayoutZineIndexAndPrePeroid = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_detail_index_preperiod, null, false);
		final Button prePeriod = (Button) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_button_pre);
		prePeriod.setSelected(false);
		prePeriod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works like the comment button: the first tap flips to the past-issue page, and
				// later taps change nothing.
				if (!prePeriod.isSelected()) {
					Transition3dLayout parent = (Transition3dLayout) findViewById(R.id.magazine_detail_index_preperiod_content);
					parent.showNext();
				}
				prePeriod.setSelected(true);
			}
		});

		mZineIndexList = (ListView) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_ind);
		// A transparent cache colour hint keeps the list background from flashing while it
		// scrolls.
		mZineIndexList.setCacheColorHint(Color.parseColor("#00000000"));

		mPreAnimator = (ViewAnimator) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_pre);
	}

	/**
	 * Inflates the portrait container once and reuses it. Each frame is emptied before its panel
	 * is added. The portrait order is info, index/past issues, then recommendations/comments, and
	 * landscape swaps the last two.
	 */
	private void initCenterPortrait() {
		if (mCenterPortrait == null) {
			mCenterPortrait = (LinearLayout) mLayoutInflater.inflate(
					R.layout.magazine_detail_center_por, null, false);
		}

		FrameLayout frame1 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame1);
		frame1.removeAllViews();
		frame1.addView(mLayoutZineInfo);
		FrameLayout frame2 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame2);
		frame2.removeAllViews();
		frame2.addView(mLayoutZineIndexAndPrePeroid);
		FrameLayout frame3 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame3);
		frame3.removeAllViews();
		frame3.addView(mLayoutRecommendAndComment);
	}

	/**
	 * Empties the portrait frames so the shared panels lose this parent and can be attached to the
	 * landscape container. It inflates the container when it is still null, so the lookups below
	 * always find it.
	 */
	private void releaseCenterPortrait() {
		if (mCenterPortrait == null) {
			mCenterPortrait = (LinearLayout) mLayoutInflater.inflate(
					R.layout.magazine_detail_center_por, null, false);
		}
		FrameLayout frame1 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame1);
		frame1.removeAllViews();
		FrameLayout frame2 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame2);
		frame2.removeAllViews();
		FrameLayout frame3 = (FrameLayout) mCenterPortrait
				.findViewById(R.id.magazine_detail_center_por_frame3);
		frame3.removeAllViews();

	}

	/**
	 * Landscape counterpart of initCenterPortrait. Frame 2 takes recommendations/comments and
	 * frame 3 takes index/past issues.
	 */
	private void initCenterLanscape() {
		if (mCenterLandscape == null) {
			mCenterLandscape = (LinearLayout) mLayoutInflater.inflate(
					R.layout.magazine_detail_center_lan, null, false);
		}

		FrameLayout frame1 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame1);
		frame1.removeAllViews();
		frame1.addView(mLayoutZineInfo);

		FrameLayout frame2 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame2);
		frame2.removeAllViews();
		frame2.addView(mLayoutRecommendAndComment);
		FrameLayout frame3 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame3);
		frame3.removeAllViews();
		frame3.addView(mLayoutZineIndexAndPrePeroid);
	}

	/**
	 * Detaches the shared panels from the landscape frames before the portrait layout takes them.
	 */
	private void releaseCenterLanscape() {
		if (mCenterLandscape == null) {
			mCenterLandscape = (LinearLayout) mLayoutInflater.inflate(
					R.layout.magazine_detail_center_lan, null, false);
		}
		FrameLayout frame1 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame1);
		frame1.removeAllViews();
		FrameLayout frame2 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame2);
		frame2.removeAllViews();
		FrameLayout frame3 = (FrameLayout) mCenterLandscape
				.findViewById(R.id.magazine_detail_center_lan_frame3);
		frame3.removeAllViews();

	}

	/**
	 * Past-issue request, filtered by the current issue's channel, brand id and issue id. Without
	 * a logged-in user no task starts, so mZinePrepSucc stays false and the top bar stays visible.
	 */
	private void getPrePeroid() {
		if (UserInfo.getCurrentUser() != null) {
			mZinePrepTask = new GetPreProid();
			mZinePrepTask
					.execute(RequestManager.magListRequest(
							UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(),
							this.mZineinfo.getChannelid(),
							this.mZineinfo.getBid(),
							this.mZineinfo.getVmagid(), "", "", ""));

		}
	}

	private void getPrePeroidSuccess(MagItemBean preProidRecommentList) {
		if (preProidRecommentList == null) {
			getPrePeroidFail();
		} else {
			// Rebuilds the past-issue grid from scratch. The animator is emptied, then a new
			// three-column GridView with a new adapter over the returned list is added.
			mPreProidList = preProidRecommentList.getBrandList();
			mPreAnimator.removeAllViews();
			GridView gd = (GridView) View.inflate(MagazineDetailActivity.this,
					R.layout.vgrid_maglist, null);
			gd.setNumColumns(3);
			mPreAnimator.addView(gd);
			mPreAdapter = new MagItemAdapter(MagazineDetailActivity.this,
					mPreProidList);
			gd.setAdapter(mPreAdapter);
			gd.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap loads the chosen issue's detail into this screen and tags the request
					// with the past-recommend source code.
					getMagzineInfo(mPreProidList.get(position).getVmagid(),
							GetMagazineInThisTask.SRC_PAST_RECOMMEND);
				}
			});
			mZinePrepSucc = true;
			closeTopProgressBar();
		}

	}

	private void getPrePeroidFail() {

		mZinePrepSucc = true;
		closeTopProgressBar();
	}

	private void getComment() {

		// The task object is created even without a user, so clearTask has something to cancel. It
		// is executed only when a user is logged in.
		mZineCommTask = new GetCommentTask();
		if (UserInfo.getCurrentUser() != null) {
			mZineCommTask.execute(RequestManager
					.getCommentRequest(
							UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(),
							"",
							mZineinfo.getVmagid(),
							""));
		}

	}

	private void getCommentSuccess(ArrayList<Comment> commentDate) {
		// A null list counts as a failure. Either way mZineCommSucc becomes true and the top bar
		// may close.
		if (commentDate == null) {
			getCommentFail();
		} else {
			MagazineDetailCommentAdapter adapter = new MagazineDetailCommentAdapter(
					MagazineDetailActivity.this, commentDate);
			this.mCommentList.setAdapter(adapter);
			mZineCommSucc = true;
			closeTopProgressBar();
		}
	}

	private void getCommentFail() {

		mZineCommSucc = true;
		closeTopProgressBar();
	}

	/**
	 * Same-channel recommendation request. Unlike the past-issue request, the brand argument is
	 * left empty.
	 */
	private void getSameRecomment() {
		if (UserInfo.getCurrentUser() != null) {
			mZineRecoTask = new GetSameRecomment();
			mZineRecoTask
					.execute(RequestManager.magListRequest(
							UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(),
							mZineinfo.getChannelid(), "",
							mZineinfo.getVmagid(), "", "", ""));
		}
	}

	private void getSameRecommentSuccess(MagItemBean bean) {

		if (bean != null) {
			final ArrayList<MagItem> sameProidRecommentList = bean.getBrandList();
			mRecommentList = sameProidRecommentList;
			pager = (ViewPager) mLayoutRecommendAndComment
					.findViewById(R.id.viewPager);
			pager.setVisibility(View.VISIBLE);
			views = new ArrayList<View>();
			// Splits the list into pages of three, each page a GridView in the ViewPager. For 7
			// items the loop runs with i = 0, 3 and 6, giving pages of items 0–2, 3–5 and 6 alone.
			// mRecommentList ends up as the last sublist.
			int count = mRecommentList.size();
			Log.d("", "count=" + count);

			for (int i = 0; i < count; i += 3) {
				// i + 2 >= count means fewer than three items remain, so this page takes only the
				// tail of the list.
				if ((i + 3 - 1) >= count) {
					mRecommentList = sameProidRecommentList.subList(i, count);
				} else {
					mRecommentList = sameProidRecommentList.subList(i, i + 3);
				}
				GridView gd0 = (GridView) View.inflate(
						MagazineDetailActivity.this, R.layout.vgrid_maglist,
						null);
				views.add(gd0);
				mRecommentAdapter = new MagItemAdapter(
						MagazineDetailActivity.this, mRecommentList);
				gd0.setAdapter(mRecommentAdapter);
				gd0.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gd0.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The current pager page times three, plus the position inside the page,
						// maps back into the full list. For example, page 2 at position 0 gives
						// item 6.
						final String mid = sameProidRecommentList.get(pager
								.getCurrentItem() * 3 + position).getVmagid();
						Log.insertAction(mid);
						getMagzineInfo(mid, GetMagazineInThisTask.SRC_SERIES_RECOMMEND);
					}
				});
			}
			// An empty list hides the pager and shows the placeholder text. No adapter or dots are
			// set up.
			if (count == 0) {
				TextView tv = (TextView) mLayoutRecommendAndComment
						.findViewById(R.id.tv);
				pager.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
			} else {
				adapter = new ViewAdapter(views);
				pager.setAdapter(adapter);
				addCircle();
			}
			mZineRecoSucc = true;
			closeTopProgressBar();

		} else {
			getSameRecommentFail();
		}
	}

	/**
	 * 初始化显示小圆点
	 */
	private void addCircle() {
		// One dot is created per pager page, each 15 by 15 with side margins of 5, and all are
		// appended to the dot holder.
		imageViews = new ImageView[views.size()];
		// 分页的小圆点
		circle_layout = (LinearLayout) mLayoutRecommendAndComment
				.findViewById(R.id.circle_holder);
		for (int i = 0; i < views.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			imageView.setLayoutParams(lp);
			imageView.setPadding(50, 0, 5, 0);
			imageViews[i] = imageView;
			if (i == id) {
				imageViews[i].setBackgroundResource(R.drawable.dot_red);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.dot_white);
			}
			circle_layout.addView(imageView);
		}
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Leaves the selected page's dot red and every other dot white.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.dot_red);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.dot_white);
					}
				}
			}

		});
	}

	private void getSameRecommentFail() {
		// Clears the list reference, so onLowMemory skips the recommendation list.
		this.mRecommentList = null;
		mZineRecoSucc = true;
		closeTopProgressBar();
	}

	private void getDownloadInfo(byte type) {
		// Clearing mIsGetIndex makes the coming completion open the reader or start a download. If
		// the automatic load has not finished, the user only gets a toast. If it finished with a
		// Zine, the action runs at once. If it finished without a Zine, the flag is reset and the
		// request is sent again with the chosen type.
		mIsGetIndex = false;
		Log.d("UI", "init.getDownloadInfo" + mZineIndexSucc);
		if (!mZineIndexSucc) {
			Log.d("UI", "cgx==1" + mZineIndexSucc);
			Util.showToast(MagazineDetailActivity.this,
					R.string.zine_index_downloading, Toast.LENGTH_LONG);
		} else {
			// Reuses the loaded Zine without a new request. getZineIndexSuccess then skips
			// refilling the list because mZineIndexSucc is already true.
			if (mZine != null)
				getZineIndexSuccess(type);
			else {
				mZineIndexSucc = false;
				// With no current user nothing is sent and mZineIndexSucc stays false, so later
				// taps only show the loading toast.
				UserInfo user = UserInfo.currentUser;
				if (user != null) {
					HttpGet httpGet = RequestManager.downloadRequest(
							user.getUserId(), user.getSessionId(),
							mZineinfo.getVmagid(), String.valueOf(type), SSOURCE, "1");
					mZineIndexTask = new GetDownloadInfo(type);
					mZineIndexTask.execute(httpGet);
				}
			}

		}
	}

	private void getDownloadInfoSuccess(XmlPullParser result, final byte type) {

		try {
			// Uses the locally cached magazine XML when FileUtil returns a file. Otherwise it
			// fetches the XML from the descriptor URL, parses it into a Zine and writes it to the
			// cache before going on. Descriptor or cache parse errors go to getZineIndexFail.
			mDownloadInfo = ParserHelper.getDownloadInfo(result);
			File file = FileUtil.getMagXMLFile(mZineinfo.getVmagid(), false);
			Log.d("UI", "init.getDonw" + file);
			if (file != null) {
				Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
				mZine = ZineParser.parseZine(file);
				getZineIndexSuccess(type);
			} else {
				HttpGet request = new HttpGet(mDownloadInfo.getUrl());
				// onPostExecute of this task runs on the main thread, so setting mZine and
				// touching views there is allowed. The task is not stored in a field, so clearTask
				// does not reach it.
				new AsyncTask<HttpGet, String, Zine>() {

					@Override
					protected Zine doInBackground(HttpGet... params) {
						Zine zine = null;
						try {
							zine = HttpHelper.getZineXML(params[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return zine;
					}

					@Override
					protected void onPostExecute(Zine result) {
						mZine = result;

						if (mZine != null) {
							// 缓存杂志xml到本地
							File xmlfile = FileUtil.getMagXMLFile(mZine.getId(),
									true);
							ZineParser.zineToFile(xmlfile, mZine);
							getZineIndexSuccess(type);
							super.onPostExecute(result);
						} else {
							getZineIndexFail();
						}

					}
				}.execute(request);
			}
		} catch (Exception e) {
			Log.d(TAG, "getDownloadInfoSuccess:" + e);
			getZineIndexFail();
		}
	}

	private void getDownloadInfoFail(byte type) {
		// Closes the waiting dialog and marks the index as finished, so later taps retry through
		// getDownloadInfo.
		closeProgressDialog();
		getZineIndexFail();
	}

	private void getZineIndex() {
		mIsGetIndex = true;
		// Automatic index load at startup, always requested with the online-read type.
		UserInfo user = UserInfo.currentUser;
		if (user != null) {
			HttpGet httpGet = RequestManager.downloadRequest(user.getUserId(),
					user.getSessionId(), mZineinfo.getVmagid(),
					String.valueOf(GetDownloadInfo.TYPE_ONLINEREAD), SSOURCE, "1");
			String apnName = HttpHelper.getApnType(this);

			// When the APN type equals the literal checked here, the fixed HTTP proxy below is set
			// on the request. For any other APN, any default proxy parameter is removed.
			if (apnName != null && apnName.equals("ctwap")) {
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				httpGet.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				httpGet.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}

			mZineIndexTask = new GetDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
			mZineIndexTask.execute(httpGet);
		} else {
			// With no current user, the user stored by the DAO is used and a null session id is
			// replaced by "1". The proxy setup above is not applied on this path.
			DAO dao=DAOFactory.getDAO(this);
			user=dao.getUser();
			HttpGet httpGet = RequestManager.downloadRequest(user.getUserId(),
					user.getSessionId() == null ? "1":user.getSessionId(), mZineinfo.getVmagid(),
					String.valueOf(GetDownloadInfo.TYPE_ONLINEREAD), SSOURCE, "1");
			mZineIndexTask = new GetDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
			mZineIndexTask.execute(httpGet);
		}

	}

	private void getZineIndexSuccess(byte type) {
		Log.d("UI", "getZineIndexSuccess.getZineIndexSuccess" + mZineIndexSucc);

		// Fills the index list only on the first completion that has a Zine. mZineIndexSucc is set
		// afterwards, so repeat calls skip this part.
		if (!mZineIndexSucc && mZine != null) {
			final ArrayList<ZineIndex> list = mZine.getIndex();
			mZineIndexList.setAdapter(new DetailCategoryAdapter(this, list));
			mZineIndexList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Index page numbers are 1-based and reader pages are 0-based, so index page 1
					// opens reader page 0.
					int pageNum = list.get(position).getPageNumber() - 1;
					if (pageNum >= 0 && pageNum < mZine.getPages().size())// 解决有可能出现点击空白时启动了阅读页
					{
						onlineRead(pageNum);
					}
				}
			});
		}

		mZineIndexSucc = true;
		closeTopProgressBar();

		// A true mIsGetIndex marks the automatic load, which is simply cleared. A false one means
		// a user action is waiting: online-read opens page 0, and download closes the dialog and
		// calls download.
		if (mIsGetIndex) {
			mIsGetIndex = false;
		} else {
			switch (type) {
			case GetDownloadInfo.TYPE_ONLINEREAD:
				onlineRead(0);
				break;
			case GetDownloadInfo.TYPE_DOWNLOAD:
				closeProgressDialog();
				download();

				break;
			default:
				break;
			}
		}
	}

	private void getZineIndexFail() {
		// Failure still marks the index as finished and clears mIsGetIndex. Later taps then go
		// through getDownloadInfo, which sends a new request because mZine is null.
		mZineIndexSucc = true;
		mIsGetIndex = false;
		Log.d("UI", "init.getZineIndexFail" + mZineIndexSucc);
		closeTopProgressBar();
	}

	private void postLevelSuccess(XmlPullParser result) {
		closeProgressDialog();
		String message = ParserHelper.getLevelMessage(result);
		try {
			// Shows the server's message, or the generic success text when the message is empty or
			// only spaces. A null message throws inside the try and is only logged.
			if (TextUtils.isEmpty(message.replace(" ", ""))) {
				message = this.getResources().getString(R.string.post_success);
				Util.showToast(this, message, Toast.LENGTH_LONG);
			} else {
				Util.showToast(this, message, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void postLevelFail() {
		closeProgressDialog();
		String message = this.getResources().getString(R.string.post_fail);
		Util.showToast(this, message, Toast.LENGTH_LONG);
	}

	private void postLevel() {
		showProgressDialog();
		try {
			PostLevel andlevel = new PostLevel();
			// Sends the bar's rating rounded to a whole number: 3.5 becomes 4 because Math.round
			// rounds halves up. Any exception while building the request, such as having no
			// current user, shows the failure toast.
			andlevel.execute(RequestManager.postLevelRequest(
					UserInfo.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(),
					mZineinfo.getVmagid(),
					String.valueOf(Math.round(ratingBar.getRating()))));
		} catch (Exception e) {
			Log.e(TAG, "postLevelAction:" + e.getMessage());
			postLevelFail();
		}
	}

	private void subscribe(int type) {
		// Sends the brand id and the type code. With no logged-in user nothing is sent and there
		// is no feedback.
		if (UserInfo.getCurrentUser() != null) {

			SrcibeMagazineReqeust srcibeMagazineReqeust = new SrcibeMagazineReqeust(
					type);
			srcibeMagazineReqeust.execute(RequestManager
					.orderMagRequest(UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(),
							mZineinfo.getBid(), String.valueOf(type)));
		}

	}

	private void subscribeSuccess(int type) {
		closeProgressDialog();
		String message;
		// On cancellation the tag goes back to order_string so the button offers subscribing
		// again. On subscribing it becomes cancel_order_string.
		if (type != ORDER) {
			// 取消订阅
			message = getResources().getString(R.string.cancel_scribe_successful);

			Util.showToast(this, message, Toast.LENGTH_LONG);

			ImageView button = (ImageView) mLayoutZineInfo
					.findViewById(R.id.magazine_detail_book_this_magazine);
			button.setTag(this.getResources().getString(R.string.order_string));

		} else {
			// 订阅
			message = getResources().getString(
					R.string.scribe_successful);
			Util.showToast(this, message, Toast.LENGTH_LONG);
			ImageView button = (ImageView) mLayoutZineInfo
					.findViewById(R.id.magazine_detail_book_this_magazine);
			button.setTag(this.getResources().getString(R.string.cancel_order_string));

		}

	}

	private void subscribeFail(int type) {
		closeProgressDialog();
		String message;
		// Picks the failure text by the same ORDER test as subscribeSuccess and closes the waiting
		// dialog.
		if (type != ORDER) {
			// 取消订阅
			message = getResources().getString(R.string.cancel_scribe_fail);
			Util.showToast(this, message, Toast.LENGTH_LONG);
		} else {
			// 订阅
			message = getResources().getString(R.string.scribe_fail);
			Util.showToast(this, message, Toast.LENGTH_LONG);
		}

	}

	private void onlineRead(int page) {
		// With no Zine this only closes the dialog. Otherwise it sets the static preview image
		// from the intent's issue info and then opens the reader at the requested page.
		if (mZine == null) {
			closeProgressDialog();
		} else {
			/** 第一个界面需要预览图 */
			Const.dowImage = zineinfo.getBimg();
			ZineActivity.invoke(this, mZine.getId(), page, false);
			closeProgressDialog();
		}
	}

	private void download() {
		// Shows an informational dialog whose buttons do nothing, and immediately hands the issue
		// id to the download service. Any exception here is swallowed.
		try {
			if (mZine == null) {
				closeProgressDialog();
			} else {

				Log.d(TAG, "开始下载杂志-download()-" + mZine.getId());
				closeProgressDialog();

				VDialog vd = new VDialog(this, new VDialogClickListener() {

					@Override
					public void onConfirmListener() {

					}

					@Override
					public void onCancelListener() {

					}
				}, getResources().getString(R.string.start_download_new));
				vd.setOK(true);
				vd.setCancel(false);
				vd.show();

				startDownload(mZine.getId());
			}
		} catch (Exception e) {
		}

	}

	private void startDownload(String id) {
		Log.d(TAG, "开始下载杂志-startDownload()-" + id);
		Log.d("UI", "图片地址" + mZineinfo.getImg());
		// Passes the cover image URL along with the issue id and the download message code.
		ZineDownloadService.invoke(this, id, ZineDownloadService.MSG_DOWNLOAD,
				this.mZineinfo.getImg());
	}

	/** 封装下载结束后的消息提示方法 */
	private void downloadFinished() {
		String message = "<<" + mZineinfo.getBrandname() + " "
				+ mZineinfo.getCaption() + ">> "
				+ getResources().getString(R.string.finish_download);
		Util.showToast(MagazineDetailActivity.this, message,
				Toast.LENGTH_LONG);
	}

	public void showProgressDialog() {
		// Creates the spinner dialog once and reuses it. It cannot be cancelled, so it stays until
		// closeProgressDialog dismisses it.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
		}
		if (mWaitingDialog != null) {
			mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitingDialog.setMessage(getResources().getString(R.string.data_is_loading));
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.show();
		}
	}

	public void closeProgressDialog() {
		// Safe to call when no dialog was created or when it is already hidden.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	private void showTopProgressBar() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.magzine_detail_top_progressbar);
		if (pb != null) {
			pb.setVisibility(View.GONE);
			pb.setIndeterminate(true);
		}
	}

	private void closeTopProgressBar() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.magzine_detail_top_progressbar);
		// Called after each of the four requests ends, but the bar is hidden only by the call that
		// finds all four flags set. For example, with comments, recommendations and past issues
		// done but the index pending, it stays visible.
		if (pb != null && mZineCommSucc && mZineIndexSucc && mZineRecoSucc
				&& mZinePrepSucc) {
			pb.setVisibility(View.INVISIBLE);
		}
	}

	private void getMagzineInfo(String vmagid, String source) {
		// Starts GetMagazineInThisTask for the given issue and source code. Nothing happens
		// without a logged-in user.
		if (UserInfo.getCurrentUser() != null) {
			final HttpGet rm = RequestManager.magzineDetailsRequest(
					UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), vmagid, source);
			GetMagazineInThisTask magazineInThisTask = new GetMagazineInThisTask(
					this);
			magazineInThisTask.execute(rm);
		}

	}

	public static void invoke(Context context, MagzineDetailInfo info) {
		// The context must be an Activity, because it is cast to apply the zoom transition after
		// starting this screen.
		Intent intent = new Intent(context, MagazineDetailActivity.class)
				.putExtra("magazineinfo", info);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_in,
				R.anim.hold);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the activity declares it handles. The
		// existing panels are then moved into the other orientation's container and nothing is
		// recreated.
		initOrientation();
		super.onConfigurationChanged(newConfig);
	}

	private void getOrder() {
		// Refreshes the subscription list held by VMag after a successful subscribe.
		// UserInfo.currentUser must be set.
		GetMyOrderFirstTast orderFirstTast = new GetMyOrderFirstTast();
		orderFirstTast.execute(RequestManager
				.subscribeRequest(UserInfo.currentUser.getUserId(),
						UserInfo.currentUser.getSessionId(),
						"1"));
	}

	@Override
	public void onBackPressed() {
		// Cancels the tracked request tasks before the activity closes.
		clearTask();
		finish();
		super.onBackPressed();
	}

	private boolean isSdCardMounted() {
		// Only bad removal, shared and unmounted count as unavailable. Every other storage state
		// counts as mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_BAD_REMOVAL)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_SHARED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED))
			return false;
		return true;
	}

	private void sdcardUnmountDialog() {
		Util.showToast(this, R.string.comfirm, Toast.LENGTH_LONG);
	}

	@Override
	protected void onPause() {
		// Marks the screen paused before the page-leave log entry is written.
		isPause = true;
		Log.d("", "MagazineDetailActivity back to home page=onPause");
		System.gc();
		super.onPause();
		Log.leave(this.getPageID());
	}

	private void regetCover() {
		try {
			final ImageView cover = (ImageView) mLayoutZineInfo
					.findViewById(R.id.magzine_big_cover);
			if (cover != null) {
				cover.setImageBitmap(null);
				Bitmap bm = BitmapHelper
						.getBitmap(new BitmapConsumer() {

							@Override
							public void fail(String message) {

							}

							@Override
							public void success(Bitmap bitmap) {
								cover.setImageBitmap(bitmap);
								cover.setBackgroundResource(R.drawable.magitem_bg);

							}
						}, mZineinfo.getImg());
				if (bm != null) {
					cover.setImageBitmap(bm);
					cover.setBackgroundResource(R.drawable.magitem_bg);
				} else {
					cover.setImageResource(R.drawable.default_cover);
				}
				cover.setBackgroundResource(R.drawable.magitem_bg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("", "MagazineDetailActivity back to home page=onDestroy");
		// Cancels the tracked tasks and unregisters both receivers that onCreate registered.
		clearTask();
		this.unregisterReceiver(mReceiver);
		this.unregisterReceiver(mReceiverAready);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.d("", "MagazineDetailActivity back to home page=onResume");
		isPause = false;
		// Publishes the shown issue id in the static vmagid. mZineinfo must be set by this point.
		vmagid = mZineinfo.getVmagid();

		super.onResume();
		Log.enter(this.getPageID());
	}

	/**
	 * Fetches the ad list into padadList and then starts the index load, whether or not the ad
	 * request succeeded.
	 */
	private class getAd extends AsyncTask<HttpGet, String, XmlPullParser> {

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
			if (result != null) {
				padadList = ParserHelper.getPadAdList(result);
			}
			getZineIndex();

			super.onPostExecute(result);
		}

	}

	private void getAdandIndex() {
		// Sends the current issue id together with the platform and ad type codes from PadAdInfo.
		// Nothing happens without a logged-in user.
		if (UserInfo.getCurrentUser() != null) {
			getAd adingex = new getAd();
			adingex.execute(RequestManager.getAdRequest(
					UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(),
					this.mZineinfo.getVmagid(), PadAdInfo.PLAFORMTYPE + "",
					PadAdInfo.ADTYPE + ""));
		}

	}

	/**
	 * A network error comes back as a null parser and a parse error is caught. Both lead to
	 * getCommentFail, so the comment flag is always set.
	 */
	class GetCommentTask extends AsyncTask<HttpGet, String, XmlPullParser> {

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
		protected void onPostExecute(XmlPullParser result) {
			try {
				if (result == null) {
					getCommentFail();
				} else {
					ArrayList<Comment> commentDate = ParserHelper
							.getCommentList(result);
					getCommentSuccess(commentDate);

				}
			} catch (Exception e) {
				getCommentFail();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

		}
	}

	class GetDownloadInfo extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Action codes carried from the request through to getDownloadInfoSuccess or
		 * getDownloadInfoFail. The same value also goes into the request as a number string.
		 */
		public static final byte TYPE_DOWNLOAD = 1;
		public static final byte TYPE_INDEX = 2;
		public static final byte TYPE_ONLINEREAD = 0;
		byte type;

		public GetDownloadInfo(byte type) {
			this.type = type;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;

			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "GetDownloadInfo doInBackground:" + e.getMessage());
			}

			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A null parser from a failed request takes the failure path, and the stored type is
			// passed along in both cases.
			if (result == null) {
				getDownloadInfoFail(type);
			} else {
				getDownloadInfoSuccess(result, type);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class GetMagazineInThisTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Source codes sent with the detail request to record where the pick came from. Only the
		 * two recommend codes are used in this class.
		 */
		public static final String SRC_CATEGORY = "8";
		public static final String SRC_HOMEPAGE = "1";
		public static final String SRC_HOTARTICLE = "2";
		public static final String SRC_LATEST = "6";
		public static final String SRC_MYORDER = "5";
		public static final String SRC_OTHER = "0";
		public static final String SRC_PAST_RECOMMEND = "4";
		public static final String SRC_RANK = "7";
		public static final String SRC_SERIES_RECOMMEND = "3";
		MagzineDetailInfo info;
		ProgressDialog waitingDialog;
		Context context;

		public GetMagazineInThisTask(Context context) {
			this.context = context;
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

			info = ParserHelper.getMagDetailInfo(result);
			if (info != null && info.getVmagid() != null) {
				// On a result with an id, the dialog is closed, both containers are emptied to
				// detach the old panels, and init builds and places new ones for the picked issue.
				MagazineDetailActivity.this.mProgressDialog.dismiss();

				MagazineDetailActivity.this.releaseCenterPortrait();
				MagazineDetailActivity.this.releaseCenterLanscape();
				MagazineDetailActivity.this.init(info);
			} else {
				MagazineDetailActivity.this.mProgressDialog.dismiss();
				VDialog vd = new VDialog(
						context,
						new VDialogClickListener() {

							@Override
							public void onConfirmListener() {
							}

							@Override
							public void onCancelListener() {
							}
						},
						MagazineDetailActivity.this.getResources().getString(
								R.string.null_date));
				vd.setOK(true);
				vd.setCancel(false);
				vd.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The blocking dialog is stored in the activity's mProgressDialog field, which
			// onPostExecute dismisses on both paths.
			MagazineDetailActivity.this.mProgressDialog = new ProgressDialog(
					context);
			MagazineDetailActivity.this.mProgressDialog
					.setMessage(context.getResources().getString(
							R.string.data_is_loading));
			MagazineDetailActivity.this.mProgressDialog.setCancelable(false);
			MagazineDetailActivity.this.mProgressDialog.show();
			super.onPreExecute();
		}
	}

	private class GetMyOrderFirstTast extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage());
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			// A null parser shows a bad-connection toast. Otherwise the parsed order list is
			// stored in VMag. The shared waiting dialog is closed in both cases.
			if (parser == null) {
				closeProgressDialog();
				String message = getApplicationContext().getResources()
						.getString(R.string.bad_connection);
				Util.showToast(getApplicationContext(), message,
						Toast.LENGTH_LONG);
			} else {
				VMag.setOrderList(ParserHelper.getOrderMagList(parser));
				closeProgressDialog();
				super.onPostExecute(parser);

			}
		}
	}

	class GetPreProid extends AsyncTask<HttpGet, String, XmlPullParser> {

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
		protected void onPostExecute(XmlPullParser result) {
			// A null parser or a null parsed list both count as failure, so mZinePrepSucc is
			// always set.
			if (result == null) {
				getPrePeroidFail();
			} else {
				final MagItemBean preProidRecommentList = ParserHelper
						.getMagazineList(result);
				if (preProidRecommentList != null) {
					getPrePeroidSuccess(preProidRecommentList);
				} else {
					getPrePeroidFail();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class GetSameRecomment extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Set when getXML throws, and then treated the same as a null parser.
		 */
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			error = false;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (error || result == null) {
				getSameRecommentFail();
			}

			else {
				final MagItemBean sameProidRecommentList = ParserHelper
						.getMagazineList(result);
				if (sameProidRecommentList != null) {
					getSameRecommentSuccess(sameProidRecommentList);
				} else {
					getSameRecommentFail();
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	class PostLevel extends AsyncTask<HttpGet, String, XmlPullParser> {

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
		protected void onPostExecute(XmlPullParser result) {
			// Puts back the rating shown on entry before reporting, so the bar does not keep the
			// user's own rating after submitting.
			ratingBar.setRating(tempRating);
			if (result == null) {
				postLevelFail();
			} else {
				postLevelSuccess(result);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class SrcibeMagazineReqeust extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;
		int type;

		public SrcibeMagazineReqeust(int type) {
			this.type = type;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			error = false;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
				closeProgressDialog();
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (error || result == null) {
				String message = getApplicationContext().getResources()
						.getString(R.string.bad_connection);
				Util.showToast(getApplicationContext(), message,
						Toast.LENGTH_LONG);
			} else {
				// Success needs the card value of the reply to be "0". Then the button tag flips
				// and the order list is refreshed. A missing value or an exception reports
				// failure. Any other non-null value produces no message at all.
				String message = ParserHelper.getReturnString(result, "card");
				Log.d("", "SrcibeMagazineReqeust==" + message);
				try {
					if (message != null) {
						if ("0".equals(message)) {
							subscribeSuccess(type);
							getOrder();
						}

					} else {
						Log.d("", "SrcibeMagazineReqeust==1");
						subscribeFail(type);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("", "SrcibeMagazineReqeust==2");
					subscribeFail(type);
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
	 * Pager adapter over a fixed list of prebuilt page views. Each page object is the view itself,
	 * and isViewFromObject compares by identity. A null list becomes an empty one, giving zero
	 * pages.
	 */
	class ViewAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public ViewAdapter(ArrayList<View> views) {
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Pages are never recreated. instantiateItem attaches the prebuilt view at that position
		 * and destroyItem detaches it.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returning null means the pager keeps no adapter state to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Page id written by Log.enter in onResume and Log.leave in onPause.
	 */
	@Override
	public String getPageID() {
		return Const.ID_MAG_DETAIL;
	}
}
