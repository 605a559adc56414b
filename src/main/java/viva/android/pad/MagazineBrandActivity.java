/*
 * Shows one magazine brand's detail page: cover, description, rating, a subscribe button and a
 * grid of the brand's magazines. The MagzineDetailInfo passed in the launching intent supplies the
 * ids sent in every request. On creation two background requests start: the brand-list request
 * fills the cover, texts and grid, and the download-info request loads the magazine's Zine, either
 * from a cached XML file or over HTTP. The flags mIsGetIndex and mZineIndexSucc and the cached
 * mZine link that prefetch to the read and download buttons, so a later tap reuses the loaded Zine
 * or waits for it. Rating touches and subscribe taps send their own requests, and back and
 * onDestroy cancel the four tracked tasks.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

import viva.android.pad.adapter.MagItemAdapter;
import viva.android.pad.adapter.MagazineDetailCommentAdapter;
import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.MagItemBean;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.view.Transition3dLayout;
import viva.android.pad.vmag.model.Comment;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.PadAdInfo;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/**
 * 杂志详情,包括预刊期，相似同类，目录
 */

public class MagazineBrandActivity extends VMagApp {
	
	/**
	 * Log tag for this activity.
	 */
	public final static String TAG = MagazineBrandActivity.class.getName();

	/**
	 * Rating read right after init has set it from the magazine level. PostLevel puts it back on
	 * the bar when its reply arrives, so the bar shows this stored value rather than what the user
	 * touched.
	 */
	Float tempRating;

	/** Magazine Detail */
	Zine mZine;
	/**
	 * Holds the latest download-info task. Both getZineIndex and getDownloadInfo store their task
	 * here, so clearTask cancels whichever request started last.
	 */
	GetDownloadInfo mZineIndexTask;
	GetCommentTask mZineCommTask;
	GetPreProid mZinePrepTask;
	GetSameRecomment mZineRecoTask;
	/**
	 * True once the download-info chain has ended, whether it succeeded or failed. getDownloadInfo
	 * refuses to act while it is false, and the failure path also sets it so a later tap can
	 * retry.
	 */
	boolean mZineIndexSucc;
	/**
	 * Set to true only by getSameRecommentFail. closeTopProgressBar reads it together with
	 * mZineIndexSucc.
	 */
	boolean mZineRecoSucc;

	/**
	 * Detail info from the intent. Its vmagid, bid, level, img, name and caption feed the requests
	 * and the texts below.
	 */
	MagzineDetailInfo mZineinfo;
	/**
	 * Parsed from the download-info reply. Its url is fetched only when no cached magazine XML
	 * file exists.
	 */
	Magazine mDownloadInfo;

	/** Preperiod */
	List<MagItem> mPreProidList;

	/** same recomment */
	List<MagItem> mRecommentList;
	
	/**
	 * Portrait and landscape containers, inflated lazily by the release and init methods below,
	 * each holding three frames.
	 */
	LinearLayout mCenterPortrait, mCenterLandscape;
	/**
	 * Section layouts inflated without a parent (root null, attachToRoot false). The rating bar
	 * and the buttons come from mLayoutZineInfo, while the cover and the text views come from the
	 * activity's own content view.
	 */
	LinearLayout mLayoutZineInfo, mLayoutRecommendAndComment,
			mLayoutZineIndexAndPrePeroid;

	FrameLayout mCenter;
	LayoutInflater mLayoutInflater;

	ProgressDialog mProgressDialog;

	ListView mCommentList;
	ListView mZineIndexList;
	
	LinearLayout circle_layout;
	private MagItemAdapter mPreAdapter;
	private MagItemAdapter mRecommentAdapter;
	/**
	 * Set to this activity in onCreate.
	 */
	private Context conext;
	private ImageView cover;
	/**
	 * First assigned the book button inside initLayoutZineInfo, then replaced in initLayout by the
	 * top-bar subscribe button. That runs later, so the top-bar button's tag is the one read on
	 * click and updated by subscribeSuccess.
	 */
	ImageView orderButton;
	ProgressBar pb;
	private TextView magzine_caption, magazine_brand_noList_tv,
			period, hotspot_ljw, pv;
	RatingBar ratingBar;
	private ArrayList<PadAdInfo> padadList;
	/**
	 * True while the first index prefetch from initLayout is pending. getZineIndexSuccess uses it
	 * to ignore that result instead of opening the reader.
	 */
	boolean mIsGetIndex;
	/**
	 * Single spinner dialog shared by showProgressDialog, closeProgressDialog and the direct
	 * dismiss in getSameRecommentSuccess.
	 */
	ProgressDialog mWaitingDialog;
	final int PREGRIDCOUNT = 9;

	private final int PREGRIDCOUNT_PORT = 8;

	final int SAMEBRANDCOUNT = 4;
	GridView gv;
	
	/**
	 * Subscription action code. subscribe sends it as "0" or "1" in the order request, and the
	 * success and fail handlers use it to pick their messages.
	 */
	private final static int ORDER = 0;
	private final static int CANCEL_ORDER = 1;

	/**
	 * 存放切换图片的view
	 */
	private ArrayList<View> views;

	/**
	 * 切换大图的适配器
	 */
	private ViewAdapter adapter;

	/**
	 * 放个小图标的view
	 */
	private ImageView[] imageViews;

	private ViewPager pager;
	/**
	 * Source value sent with every downloadRequest built here.
	 */
	public static final String SSOURCE = "0";
	/**
	 * Backing list handed to MyBrandAdapter by reference. getSameRecommentSuccess appends into it,
	 * and the grid picks up the change after notifyDataSetChanged.
	 */
	List<MagItem> list = new ArrayList<MagItem>();
	MyBrandAdapter myadapter;
	ViewAnimator mRrecommentAnimator, mPreAnimator;
	private int id = 0;

	/**
	 * setContentView must run before any findViewById, and the spinner shown here stays up until
	 * the brand-list reply handler dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		conext = this;
		setContentView(R.layout.magazine_brand_activity);
		
		 magazine_brand_noList_tv =
		 (TextView)findViewById(R.id.magazine_brand_noList_tv);

		// Shows the spinner; getSameRecommentSuccess or getSameRecommentFail closes it.
		showProgressDialog();

		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		MagzineDetailInfo info = null;

		// getSerializable returns null when the key is absent, and that case joins the no-extras
		// case below.
		if (extra != null) {
			info = (MagzineDetailInfo) extra.getSerializable("magazineinfo");
		}

		// With no info passed, a fresh MagzineDetailInfo with a fixed name and caption is used, so
		// the code below can run without null checks.
		if (info == null) {
			info = new MagzineDetailInfo();
			info.setBrandname("测试杂志名字");
			info.setCaption("测试杂志caption");
		}

		mLayoutInflater = LayoutInflater.from(this);

		/** 设置杂志名 */
		try {
			// Done inside try so that an exception while setting the title is only printed and the
			// rest of onCreate still runs.
			TextView topTitle = (TextView) findViewById(R.id.magzine_detail_top_title);
			topTitle.setText(info.getBrandname());
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 初始化相关杂志list相关 */
		mIsGetIndex = true;
		// init both builds the views and starts the brand-list and index requests. mIsGetIndex is
		// set before it so the prefetch result is ignored.
		init(info);
		// Must come after init, which sets the rating from the level; for example, level 7 gives
		// 3.5 stars.
		tempRating = ratingBar.getRating();
		
		gv = (GridView)findViewById(R.id.gv);
		// A transparent selector removes the grid's default highlight on touch.
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		myadapter = new MyBrandAdapter(this,this,list);
		gv.setAdapter(myadapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Loads the detail of the tapped magazine with source "5"; GetMagazineTask handles
				// the reply.
				MagItem zine = (MagItem) parent.getAdapter().getItem(position);
				
				
				getMagzineInfo(zine.getVmagid(), "5");
			}
		});
	}

	@Override
	public String getPageID() {
		// Returns null, so this activity reports no page id.
		return null;
	}

	/**
	 * Drops the bitmaps cached on each MagItem. The grid's list holds the same objects, added by
	 * addAll, so its rows lose their bitmaps as well, and getView reloads any item whose bitmap is
	 * null.
	 */
	@Override
	public void onLowMemory() {
		Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		if (mRecommentList != null) {
			for (MagItem item : mRecommentList) {
				item.setBitmap(null);
			}
		}
		if (mPreProidList != null) {
			for (MagItem item : mPreProidList) {
				item.setBitmap(null);
			}
		}
		System.gc();

		super.onLowMemory();
	}

	/**
	 * cancel(true) also interrupts a running doInBackground. A task that was never created stays
	 * null and is skipped.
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

	

	private void init(MagzineDetailInfo info) {
		// Stored before the null check so later callers see the same object. In practice info is
		// never null here, because onCreate replaces null.
		mZineinfo = info;
		if (info != null) {
			initLayoutZineInfo();
			initLayout();
		}
	}

	private void initLayout() {
		/**
		 * 点击回退上一页
		 * */
		ImageView back_to_pre_page = (ImageView) findViewById(R.id.back_to_pre_page);
		// Back arrow simply closes the page.
		back_to_pre_page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderButton = (ImageView) findViewById(R.id.btn_subscription_branddetail);
		// VMag.checkIsOrdered sets up this button for the magazine's vmagid. The click handler
		// below reads its tag.
		VMag.checkIsOrdered(orderButton, mZineinfo.getVmagid());
		orderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is cast to String. If it equals the order-string resource, the magazine
				// is not yet subscribed and an ORDER request is sent; any other string only shows
				// a toast. A null tag would throw NullPointerException at equals.
				if(((String) orderButton.getTag()).equals(MagazineBrandActivity.this.getResources().getString(R.string.order_string)))
				{
					Log.insertAction(Const.ID_MAG_DETAIL_SUB);
					subscribe(ORDER);
				}else {
					String msg = "您已经订阅此本杂志";
					Util.showToast(MagazineBrandActivity.this,msg,Toast.LENGTH_LONG);
				}
			}
		});
		mCenter = (FrameLayout) findViewById(R.id.magazine_detail_center);
		initOrientation();
		// Both flags are cleared before the two requests start, so each request's callback is the
		// one that sets them again.
		mZineRecoSucc = false;
		mZineIndexSucc = false;
		/** Get same recomment */
		showTopProgressBar();
		// The two requests run in parallel, and their callbacks may arrive in either order.
		getSameRecomment();
		getZineIndex();
	}

	private void initOrientation() {
	}

	/**
	 * Finds the info views and wires the cover, download, read-online and rating handlers.
	 */
	private void initLayoutZineInfo() {
		mLayoutZineInfo = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_brand_zineinfo, null, false);
		
		cover = (ImageView) findViewById(R.id.magzine_big_cover);
		magzine_caption = (TextView) findViewById(R.id.magzine_caption);
		period = (TextView) findViewById(R.id.magzine_detail_period);
		hotspot_ljw = (TextView) findViewById(R.id.magzine_detail_magazine_category);
		pv = (TextView) findViewById(R.id.magzine_detail_pv);
		ratingBar = (RatingBar) mLayoutZineInfo
				.findViewById(R.id.magzine_detail_ratting_bar);
		Button donwloadNow = (Button) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_download);
		Button readOnLine = (Button) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_read_online);
		ImageView bookThisMag = (ImageView) mLayoutZineInfo
				.findViewById(R.id.magazine_detail_book_this_magazine);
		pb = (ProgressBar) findViewById(R.id.mag_item_progressbar);
		// This assignment is overwritten later in initLayout.
		orderButton = bookThisMag;
		VMag.checkIsOrdered(orderButton, mZineinfo.getVmagid());
		try {
			// The level is halved to fit the star scale, for example 9 becomes 4.5. The try keeps
			// a failure in getLevel from stopping the setup.
			ratingBar.setRating((float) mZineinfo.getLevel() / 2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Tapping the cover does the same as read online: check storage, then request online-read
		// info.
		cover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "bato==5");

				if (isSdCardMounted()) {
					getDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
				} else {
					sdcardUnmountDialog();
				}
			}
		});

		donwloadNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the first index prefetch is still pending, download only shows a toast.
				if (mIsGetIndex) {
					String msg = getResources().getString(
							R.string.zine_index_downloading);
					Util.showToast(MagazineBrandActivity.this, msg,
							Toast.LENGTH_LONG);
				} else if (isSdCardMounted()) {
					getDownloadInfo(GetDownloadInfo.TYPE_DOWNLOAD);
				} else {
					sdcardUnmountDialog();
				}
			}
		});

		readOnLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSdCardMounted()) {
					getDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
				} else {
					sdcardUnmountDialog();
				}
			}
		});

		bookThisMag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// On finger lift the rating is posted and the event is consumed. Returning false for the
		// other actions lets the bar still follow the drag.
		ratingBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					postLevel();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * The comment button flips the Transition3dLayout once. Its selected state blocks further
	 * showNext calls, so later taps do nothing.
	 */
	private void initLayoutRecommendAndComment() {
		mLayoutRecommendAndComment = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_detail_recommend_comment, null, false);

		final Button magazineComment = (Button) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_button_com);

		magazineComment.setSelected(false);
		magazineComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!magazineComment.isSelected()) {
					Transition3dLayout showReco = (Transition3dLayout) findViewById(R.id.magazine_detail_recomment_comment_content);
					showReco.showNext();
				}
				magazineComment.setSelected(true);
			}
		});

		mCommentList = (ListView) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_comm);

		mRrecommentAnimator = (ViewAnimator) mLayoutRecommendAndComment
				.findViewById(R.id.magazine_detail_recomment_comment_reco);

	}

	/**
	 * Same one-shot toggle as the comment section, applied here to the index and previous-issue
	 * panel.
	 */
	private void initLayoutIndexAndPrePeriod() {
		mLayoutZineIndexAndPrePeroid = (LinearLayout) mLayoutInflater.inflate(
				R.layout.magazine_detail_index_preperiod, null, false);
		final Button prePeriod = (Button) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_button_pre);

		prePeriod.setSelected(false);
		prePeriod.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!prePeriod.isSelected()) {
					Transition3dLayout showReco = (Transition3dLayout) findViewById(R.id.magazine_detail_index_preperiod_content);
					showReco.showNext();
				}
				prePeriod.setSelected(true);
			}
		});

		mZineIndexList = (ListView) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_ind);
		// A transparent cache colour hint keeps the list from drawing a solid background while it
		// scrolls.
		mZineIndexList.setCacheColorHint(Color.parseColor("#00000000"));

		mPreAnimator = (ViewAnimator) mLayoutZineIndexAndPrePeroid
				.findViewById(R.id.magazine_detail_index_preperiod_pre);
	}

	private void initCenterPortrait() {
	}

	/**
	 * Inflates the portrait container on first use, then empties all three of its frames.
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
	 * Each frame is emptied before its section is added back. Otherwise a repeat call would try to
	 * add a view that already has a parent, which Android rejects with IllegalStateException.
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
	 * Landscape counterpart of releaseCenterPortrait: inflate if needed, then empty the three
	 * frames.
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
		frame3.removeAllViews();;
	}

	/**
	 * Fetches the previous-issue list. The error flag is written on the worker thread and read in
	 * onPostExecute on the UI thread.
	 */
	class GetPreProid extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			error = false;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {

			// A network exception and a null parser both take the fail path, as does a null parse
			// result below.
			if (error || result == null) {
				getPrePeroidFail();
			} else {
				MagItemBean preProidRecommentList = ParserHelper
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

	private void getPrePeroid() {
		// Sends nothing without a logged-in user, so no callback runs.
		if (UserInfo.getCurrentUser() != null) {
			mZinePrepTask = new GetPreProid();
			mZinePrepTask
					.execute(RequestManager.magListRequest(UserInfo
							.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), "", mZineinfo
							.getBid(), mZineinfo.getVmagid(), "", "", ""));
		}
	}

	private void getPrePeroidSuccess(MagItemBean magItemBean) {
	}

	private void getPrePeroidFail() {
		// The failure only updates the top progress bar.
		closeTopProgressBar();
	}

	/** Comment */
	private void getComment() {
		// The task is always created but runs only when a user is logged in.
		mZineCommTask = new GetCommentTask();
		if (UserInfo.getCurrentUser() != null) {
			mZineCommTask.execute(RequestManager.getCommentRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), "", mZineinfo.getVmagid(), ""));
		}
	}

	class GetCommentTask extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			error = false;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {

			// Parse exceptions are caught here and handled as a failed request.
			try {
				if (error || result == null) {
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

	private void getCommentSuccess(ArrayList<Comment> commentDate) {

		// A null list from the parser counts as a failure.
		if (commentDate == null) {
			getCommentFail();
			return;
		}
		// A new adapter is attached on each success, replacing any earlier one.
		mCommentList.setAdapter(new MagazineDetailCommentAdapter(
				MagazineBrandActivity.this, commentDate));
		closeTopProgressBar();
	}

	private void getCommentFail() {
		closeTopProgressBar();
	}

	/** Same recomment */
	private void getSameRecomment() {
		// Without a current user nothing is sent, and neither the success nor the fail handler
		// runs.
		if (UserInfo.getCurrentUser() != null) {
			mZineRecoTask = new GetSameRecomment();
			mZineRecoTask.execute(RequestManager.magListRequest_ljw(
					UserInfo.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(), "",
							mZineinfo.getBid()));

		}
	}

	/**
	 * Empty or null urls are ignored. Otherwise the view shows any bitmap returned at once, and
	 * also any bitmap the consumer's success callback receives later.
	 */
	public void setImage(final ImageView view, String url) {
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = BitmapHelper.getBitmap(new BitmapConsumer() {
				public void success(Bitmap b) {
					view.setImageBitmap(b);
				}
				public void fail(String message) {}
			}, url);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	class GetSameRecomment extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			error = false;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A failed or empty reply, or a list that cannot be parsed, goes to the fail handler.
			// A parse failure also shows a one-button VDialog with an error message.
			if (error || result == null) {
				Log.d("", "sameProidRecommentList=error");
				getSameRecommentFail();
			} else {
				MagItemBean sameProidRecommentList = ParserHelper
						.getMagazineList(result);
				Log.d("", "sameProidRecommentList"
						+ (sameProidRecommentList == null));
				if (sameProidRecommentList != null) {
					getSameRecommentSuccess(sameProidRecommentList);
				} else {
					getSameRecommentFail();
					VDialog vd = new VDialog(MagazineBrandActivity.this,
							new VDialog.VDialogClickListener() {
								@Override
								public void onConfirmListener() {
								}

								@Override
								public void onCancelListener() {
								}
							}, "解析数据出错");
					vd.setOK(true);
					vd.setCancel(false);
					vd.show();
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
	 * Fills the page from the brand reply: the logo becomes the cover, desc and hotspot go to the
	 * texts, and the brand list goes into the grid.
	 */
	private void getSameRecommentSuccess(MagItemBean sameProidRecommentList) {

		if (sameProidRecommentList == null) {
			getSameRecommentFail();
			return;
		}
		Bitmap sameBrandDetailBitmap = BitmapHelper.getBitmap(
				new BitmapConsumer() {

					@Override
					public void success(Bitmap bitmap) {
						pb.setVisibility(View.GONE);
						// Images under 300 in both sides are shown at natural size. For example,
						// 200x280 uses CENTER, while 200x400 uses CENTER_INSIDE, which scales it
						// down to fit.
						if (bitmap.getWidth() < 300
								&& bitmap.getHeight() < 300) {
							cover.setScaleType(ScaleType.CENTER);
						} else {
							cover.setScaleType(ScaleType.CENTER_INSIDE);
						}
						cover.setImageBitmap(bitmap);
					}

					@Override
					public void fail(String message) {
						pb.setVisibility(View.GONE);
					}
				}, sameProidRecommentList.getLogo());

		// The same size rule applies to a bitmap returned at once.
		if (sameBrandDetailBitmap != null) {
			Log.d("", "bato==3");
			if (sameBrandDetailBitmap.getWidth() < 300
					&& sameBrandDetailBitmap.getHeight() < 300) {
				cover.setScaleType(ScaleType.CENTER);
			} else {
				cover.setScaleType(ScaleType.CENTER_INSIDE);
			}
			cover.setImageBitmap(sameBrandDetailBitmap);
		} else {
			// With no bitmap at once, the default cover is shown and the spinner hidden. A later
			// success callback may still replace the image.
			pb.setVisibility(View.GONE);
			cover.setImageResource(R.drawable.default_cover);
		}
		pb.setVisibility(View.GONE);
		
		period.setText(sameProidRecommentList.getDesc());
		
		// When hotspot is empty, the pv view is hidden and the hotspot text is left as it is.
		if(!TextUtils.isEmpty(sameProidRecommentList.getHotspot()))
			hotspot_ljw.setText(sameProidRecommentList.getHotspot());
		else {
			pv.setVisibility(View.GONE);
		}
		

		// Closes the spinner that onCreate opened.
		mWaitingDialog.dismiss();

		mRecommentList = sameProidRecommentList.getBrandList();
		Log.d("", "list====..,"+mRecommentList.size());
		// list is not cleared first, so each call appends its items to whatever is already there.
		list.addAll(mRecommentList);
		
		// An empty list shows the no-list message instead of an empty grid.
		if(list.size()==0)
		{
			magazine_brand_noList_tv.setVisibility(View.VISIBLE);
		}
		
		myadapter.notifyDataSetChanged();

		closeTopProgressBar();
	}

	private void getSameRecommentFail() {
		// Marks the brand request as finished with no list, then clears both progress indicators.
		mRecommentList = null;
		mZineRecoSucc = true;
		closeTopProgressBar();

		closeProgressDialog();
	}

	/** Download information */
	private void getDownloadInfo(byte type) {
		// The flag is cleared before the check. So if the prefetch is still in flight and later
		// succeeds, getZineIndexSuccess opens the reader, since the prefetch's type is online
		// read, instead of ignoring it.
		mIsGetIndex = false;
		if (!mZineIndexSucc) {
			String msg = getResources().getString(
					R.string.zine_index_downloading);
			Util.showToast(this, msg, Toast.LENGTH_LONG);
			return;
		}

		// A Zine that is already loaded is used directly, with no new request.
		if (mZine != null) {
			getZineIndexSuccess(type);
			return;
		}

		// Marks the chain as busy, so taps that arrive before the reply only show the toast.
		mZineIndexSucc = false;
		HttpGet zineIndexRequest;
		UserInfo user = UserInfo.currentUser;

		// With no current user nothing is sent and the flag stays false, so every later tap only
		// shows the downloading toast.
		if (user == null) {

		} else {
			zineIndexRequest = RequestManager.downloadRequest(
					user.getUserId(), user.getSessionId(),
					mZineinfo.getVmagid(), String.valueOf(type), SSOURCE, "1");
			mZineIndexTask = new GetDownloadInfo(type);
			mZineIndexTask.execute(zineIndexRequest);
		}
	}

	/**
	 * Download-info request. Its type travels to the result handlers and is also sent to the
	 * server as a string: 0 means online read, 1 download, 2 index.
	 */
	class GetDownloadInfo extends AsyncTask<HttpGet, String, XmlPullParser> {
		public final static byte TYPE_ONLINEREAD = 0;
		public final static byte TYPE_DOWNLOAD = 1;
		public final static byte TYPE_INDEX = 2;
		byte type;
		boolean error = false;

		public GetDownloadInfo(byte type) {
			this.type = type;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			error = false;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
				Log.e(TAG, "GetDownloadInfo doInBackground:" + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {

			if (error || result == null) {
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

	/**
	 * Parses the download info, then gets the Zine. When FileUtil returns a cached XML file for
	 * the vmagid, the Zine is parsed from it with no network fetch. Otherwise the info's url is
	 * fetched by a nested task, and the result is written to a file keyed by the Zine's own id
	 * before success is reported.
	 */
	private void getDownloadInfoSuccess(XmlPullParser result, byte type) {
		try {
			mDownloadInfo = ParserHelper.getDownloadInfo(result);

			File file = FileUtil.getMagXMLFile(mZineinfo.getVmagid(), false);
			if (file != null) {
				Log.d(TAG, "杂志xml数据有本地缓存，直接生成Zine对象");
				mZine = ZineParser.parseZine(file);
				getZineIndexSuccess(type);
			} else {
				HttpGet zineXMLget = new HttpGet(mDownloadInfo.getUrl());
				new AsyncTask<HttpGet, String, Zine>() {
					boolean error = false;

					@Override
					protected Zine doInBackground(HttpGet... params) {
						error = false;
						Zine ret = null;
						try {
							ret = HttpHelper.getZineXML(params[0]);
						} catch (Exception e) {
							error = true;
							e.printStackTrace();
						}
						return ret;
					}

					@Override
					protected void onPostExecute(Zine result) {
						// mZine is set even when it is null, so a failed fetch leaves no stale
						// Zine and the next tap sends a new request.
						mZine = result;
						if (error || mZine == null) {
							getZineIndexFail();
						} else {
							File file = FileUtil.getMagXMLFile(mZine.getId(),
									true);
							ZineParser.zineToFile(file, mZine);
							getZineIndexSuccess(type);
							super.onPostExecute(result);
						}
					}
				}.execute(zineXMLget);
			}

		} catch (Exception e) {
			Log.d(TAG, "getDownloadInfoSuccess:" + e);
			getZineIndexFail();
		}

	}

	private void getDownloadInfoFail(byte type) {
		// Closes the dialog, then marks the chain as finished.
		closeProgressDialog();
		getZineIndexFail();
	}

	/**
	 * 获取目录
	 * */
	private void getZineIndex() {
		// Starts the prefetch as an online-read request. getZineIndexSuccess ignores its result
		// while mIsGetIndex stays true.
		mIsGetIndex = true;
		HttpGet zineIndexRequest;
		UserInfo user = UserInfo.currentUser;
		
		if (user != null) {
			
			zineIndexRequest = RequestManager.downloadRequest(user.getUserId(),
					user.getSessionId(), mZineinfo.getVmagid(), String.valueOf(GetDownloadInfo.TYPE_ONLINEREAD), SSOURCE, "1");
			String apnType = HttpHelper.getApnType(this);
			// When the APN type is the one compared here, the request goes through the fixed proxy
			// host and port given. Otherwise any proxy parameter is removed from the request.
			if (apnType != null && "ctwap".equals(apnType)) {
				HttpHost proxy = new HttpHost("10.0.0.200", 80);
				zineIndexRequest.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			} else {
				zineIndexRequest.getParams().removeParameter(
						ConnRoutePNames.DEFAULT_PROXY);
			}

			mZineIndexTask = new GetDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
			mZineIndexTask.execute(zineIndexRequest);			
		}

		else {
			// With no current user, the user stored by the DAO is used instead, and a null session
			// id is sent as "1". No proxy setting is applied on this path.
			DAO dao = DAOFactory.getDAO(this);
			user = dao.getUser();
			zineIndexRequest = RequestManager.downloadRequest(
					user.getUserId(),
					user.getSessionId() == null ? "1" : user.getSessionId(),
					mZineinfo.getVmagid(), String.valueOf(GetDownloadInfo.TYPE_ONLINEREAD), SSOURCE, "1");
			mZineIndexTask = new GetDownloadInfo(GetDownloadInfo.TYPE_ONLINEREAD);
			mZineIndexTask.execute(zineIndexRequest);

		}
	}

	/**
	 * Marks the index as finished. If this is the prefetch, it clears the flag and stops.
	 * Otherwise it opens the reader at page 0 for online read, or closes the dialog and starts the
	 * download; any other type does nothing.
	 */
	private void getZineIndexSuccess(byte type) {
		mZineIndexSucc = true;
		closeTopProgressBar();
		if (mIsGetIndex) {
			mIsGetIndex = false;
			return;
		}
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

	private void getZineIndexFail() {
		// Both flags are set so that a later tap is not blocked. mZine stays null, so that tap
		// sends a new request.
		mZineIndexSucc = true;
		mIsGetIndex = false;
		closeTopProgressBar();

	}

	/** Post level */
	class PostLevel extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * Exceptions are swallowed, and the resulting null parser is reported as a failure.
		 */
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {

			// The stored rating is put back before the result is reported.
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

	private void postLevelSuccess(XmlPullParser result) {
		closeProgressDialog();
		// The server message is shown unless it is blank once spaces are removed, in which case
		// the success string is used. A null message throws inside the try and is caught, so no
		// toast appears.
		String message = ParserHelper.getLevelMessage(result);
		try {
			if (TextUtils.isEmpty(message.replace(" ", ""))) {
				String msg = getResources().getString(R.string.post_success);
				Util.showToast(this, msg, Toast.LENGTH_LONG);
			} else {
				Util.showToast(this, message, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void postLevelFail() {
		closeProgressDialog();

		String msg = getResources().getString(R.string.post_fail);
		Util.showToast(this, msg, Toast.LENGTH_LONG);

	}

	private void postLevel() {
		// The spinner opens first, and the success or fail handler closes it.
		showProgressDialog();
		try {
			// The rating is rounded for the server with Math.round, so 3.5 becomes 4. With no
			// current user the call throws NullPointerException, which the catch turns into the
			// fail path.
			new PostLevel()
					.execute(RequestManager.postLevelRequest(UserInfo
							.getCurrentUser().getUserId(), UserInfo
							.getCurrentUser().getSessionId(),
							this.mZineinfo.getVmagid(), String
									.valueOf(Math.round(ratingBar.getRating()))));
		} catch (Exception err) {
			Log.e(TAG, "postLevelAction:" + err.getMessage());
			postLevelFail();
		}
	}

	/** Subscribe relative */
	private void subscribe(int type) {
		// Sends nothing without a logged-in user. The type is sent to the server as its string
		// value.
		if (UserInfo.getCurrentUser() != null) {
			new SrcibeMagazineReqeust(type).execute(
					RequestManager.orderMagRequest(
							UserInfo.getCurrentUser().getUserId(),
							UserInfo.getCurrentUser().getSessionId(),
							mZineinfo.getBid(),String.valueOf(type)));
		}
	}

	/**
	 * Sends the subscribe or cancel request and reads the "card" value from the reply.
	 */
	private class SrcibeMagazineReqeust extends
			AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;
		int type;

		public SrcibeMagazineReqeust(int type) {
			this.type = type;
		}
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser result = null;
			error = false;
			try {
				result = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (error || result == null) {
				subscribeFail(type);
			} else {

				String message = ParserHelper.getReturnString(result, "card");
				try {
					if (message != null) {
						// Only "0" counts as success, after which the order list is reloaded. Any
						// other non-null value calls neither handler.
						if ("0".equals(message)) {
							subscribeSuccess(type);
							getOrder();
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

		@Override
		protected void onPreExecute() {
			// Opens the spinner before the request; the result handlers close it.
			showProgressDialog();
			super.onPreExecute();
		}
	}

	private void subscribeSuccess(int type) {
		closeProgressDialog();
		// On ORDER the tag switches to the cancel string, so the next tap on the top-bar button
		// only shows the already-subscribed toast.
		if(type ==  ORDER ){
			String msg = getResources().getString(R.string.scribe_successful);
			Util.showToast(this,msg, Toast.LENGTH_LONG);
			orderButton.setTag(getResources().getString(R.string.cancel_order_string));
			orderButton.setBackgroundResource(R.drawable.btn_subscription_cancel);
		}else {
			String msg = getResources().getString(R.string.cancel_scribe_successful);
			Util.showToast(this,msg, Toast.LENGTH_LONG);
			orderButton.setBackgroundResource(R.drawable.btn_subscription);
		}
		
	}

	private void subscribeFail(int type) {
		closeProgressDialog();
		// This chooses between the subscribe and cancel-subscribe failure messages.
		if(type == ORDER) {
			String msg = getResources().getString(R.string.scribe_fail);
			Util.showToast(this,msg, Toast.LENGTH_LONG);
		}else {
			String msg = getResources().getString(R.string.cancel_scribe_fail);
			Util.showToast(this,msg, Toast.LENGTH_LONG);
		}
	}

	/** On line read */
	private void onlineRead(int page) {
		// With a Zine loaded, the reader opens at the given page; the dialog closes in both
		// branches.
		if (mZine == null) {
			closeProgressDialog();
		} else {
			ZineActivity.invoke(this, mZine.getId(), page, false);
			closeProgressDialog();
		}
	}

	/** Download */
	private void download() {
		// The download service starts right away through startDownload. The dialog's confirm only
		// opens the download list and closes this page, and cancel just closes the dialog.
		// Exceptions here are swallowed.
		try {
			if (mZine == null) {
				closeProgressDialog();
			} else {
				Log.d(TAG, "开始下载杂志");
				closeProgressDialog();
				new AlertDialog.Builder(this)
						.setMessage(R.string.start_download)
						.setPositiveButton(R.string.comfirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										VMYDownloadActivity
												.invoke(MagazineBrandActivity.this);
										finish();
									}

								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

				startDownload(mZine.getId());
			}
		} catch (Exception e) {
		}
	}

	/** 开始下载杂志的Service */
	private void startDownload(String id) {
		// Asks ZineDownloadService to download the magazine with this id.
		ZineDownloadService.invoke(this, id, ZineDownloadService.MSG_DOWNLOAD,
				"");
	}

	/* 下载完毕后弹提示窗口 */
	private void downloadFinished() {
		// Builds the toast text from the name and caption inside << >> brackets, followed by the
		// finish string.
		String msg = "<<" + mZineinfo.getBrandname() + " " + mZineinfo.getCaption()
				+ ">> "
				+ getResources().getString(R.string.finish_download);
		Util.showToast(this, msg, Toast.LENGTH_LONG);
	}

	/** Show dialog */
	public void showProgressDialog() {
		// Creates the dialog on first use, then applies the spinner style, message and cancelable
		// setting on every call before showing it.
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
		}
		if (mWaitingDialog != null) {
			mWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitingDialog.setMessage(getResources().getString(
					R.string.data_is_loading));
			mWaitingDialog.setCancelable(true);
			mWaitingDialog.show();
		}
	}

	public void closeProgressDialog() {
		// Dismisses only when showing, so extra calls from several handlers do nothing.
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	private void showTopProgressBar() {
		// Looked up on every call; the null check covers a layout without the bar.
		ProgressBar pb = (ProgressBar) findViewById(R.id.magzine_detail_top_progressbar);
		if (pb != null) {
			pb.setVisibility(View.INVISIBLE);
			pb.setIndeterminate(true);
		}
	}

	private void closeTopProgressBar() {
		ProgressBar pb = (ProgressBar) findViewById(R.id.magzine_detail_top_progressbar);
		// The last setVisibility runs on every call, so the bar always ends invisible whatever the
		// two flags are.
		if (pb != null && mZineIndexSucc && mZineRecoSucc) {
			pb.setVisibility(View.INVISIBLE);
		}
		pb.setVisibility(View.INVISIBLE);
		Log.d("", "sameProidRecommentList3");
	}

	private void getMagzineInfo(String vmagid, String ssource) {
		// Without a current user nothing happens.
		if (UserInfo.getCurrentUser() != null) {
			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, ssource);

			GetMagazineTask getMagazineInfo = new GetMagazineTask(
					MagazineBrandActivity.this);
			getMagazineInfo.execute(rm);

		}
	}
	
	/** 调用杂志目录 */
	public static void invoke(Context context, MagzineDetailInfo info) {
		// context must be an Activity, because the cast below throws ClassCastException otherwise.
		Intent intent = new Intent(context, MagazineBrandActivity.class)
				.putExtra("magazineinfo", info);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_in,
				R.anim.hold);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Handles the rotation here before passing the change to the superclass.
		initOrientation();
		super.onConfigurationChanged(newConfig);
	}

	private void getOrder() {
		// Reads UserInfo.currentUser directly. It is only called after a subscription success,
		// which needed a logged-in user to be sent.
		new GetMyOrderFirstTast().execute(RequestManager.subscribeRequest(
				UserInfo.currentUser.getUserId(),
				UserInfo.currentUser.getSessionId(), "1"));
	}

	@Override
	public void onBackPressed() {
		// Pending tasks are cancelled before the page closes.
		clearTask();
		finish();
		super.onBackPressed();
	}

	/**
	 * Reloads the user's subscription list into VMag after a subscription change.
	 */
	private class GetMyOrderFirstTast extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage());
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			// A null parser leaves VMag's order list and the dialog as they are.
			if (result != null) {
				VMag.setOrderList(ParserHelper.getOrderMagList(result));
				closeProgressDialog();
				super.onPostExecute(result);
			}
		}

	}
	/**
	 * 查询是否有sd卡
	 * @return
	 */
	private boolean isSdCardMounted() {
		// Returns true for any storage state other than the three listed. For example,
		// MEDIA_MOUNTED passes, while MEDIA_UNMOUNTED returns false.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_BAD_REMOVAL)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_SHARED)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 当没有sd卡时弹出提示
	 */
	private void sdcardUnmountDialog() {
		// One-button notice; confirm only dismisses it.
		new AlertDialog.Builder(this).setMessage(R.string.sdcard_unmount)
				.setPositiveButton(R.string.comfirm, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}

						}).show();
	}

	/**
	 * The local cover shadows the field and is looked up in mLayoutZineInfo. It is cleared first,
	 * then set from the magazine's img, and the background is applied on every path once the view
	 * is found.
	 */
	private void regetCover() {
		try {
			ImageView cover = (ImageView) mLayoutZineInfo
					.findViewById(R.id.magzine_big_cover);
			if (cover != null) {
				cover.setImageBitmap(null);
				Bitmap bitmap = BitmapHelper.getBitmap(
						new BitmapConsumer() {

							@Override
							public void fail(String message) {
							}

							@Override
							public void success(Bitmap bitmap) {
								cover.setImageBitmap(bitmap);
								cover.setBackgroundResource(R.drawable.magitem_bg);
							}
						}, mZineinfo.getImg());
				if (bitmap != null) {
					cover.setImageBitmap(bitmap);
					cover.setBackgroundResource(R.drawable.magitem_bg);
				}
				cover.setBackgroundResource(R.drawable.magitem_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {

		// Cancels the tracked tasks so that their callbacks do not run after the activity is
		// destroyed.
		clearTask();
		super.onDestroy();
	}
	
	/** 获取Ad */
	private void getAdandIndex() {
		// Fetches ads for the magazine. Without a logged-in user nothing runs, not even the index
		// request.
		if (UserInfo.getCurrentUser() != null) {
			new getAd().execute(RequestManager.getAdRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), mZineinfo.getVmagid(), String.valueOf(PadAdInfo.PLAFORMTYPE),
					String.valueOf(PadAdInfo.ADTYPE)));
		}
	}
	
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
			// The ad list is stored only when the reply parsed, and getZineIndex runs either way.
			if (result != null) {
				padadList = ParserHelper.getPadAdList(result);
			}
			getZineIndex();
			super.onPostExecute(result);
		}
	}

	/**
	 * Grid adapter over the list passed in, which it holds by reference. The inflater comes from
	 * the Activity argument.
	 */
	class MyBrandAdapter extends BaseAdapter {

		LayoutInflater flater;
		List<MagItem> items;
		public MyBrandAdapter(Activity a,Context context, List<MagItem> items) {
			super();
			this.items = items;
			flater = a.getLayoutInflater();
		}




		@Override
		public int getCount() {
			// A null list counts as empty.
			return this.items == null ? 0 : this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;

			// Rows are recycled: a new view is inflated only when convertView is null, and the
			// ViewHolder kept in its tag saves repeated findViewById calls.
			if (convertView == null) {
				view = new ViewHolder();
				convertView = flater.inflate(R.layout.mag_brand_detail_bottomlist_item, null);
				view.img = (ImageView) convertView.findViewById(R.id.my_item_icon_img);
				view.text = (TextView) convertView.findViewById(R.id.my_item_title_tv);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

			final MagItem di = items.get(position);
			
			view.text.setText(di.getCaption());
			
			final ViewHolder holder=view;
			// A bitmap cached on the item is reused. Otherwise getZineBitmap is asked for one,
			// keyed by vmagid and img, and whatever arrives, at once or through success, is cached
			// on the item and shown.
			if(di.getBitmap() == null){
				Bitmap bitmap = BitmapHelper.getZineBitmap(new BitmapConsumer() {
					
					@Override
					public void success(Bitmap bitmap) {
						if(bitmap != null) {
							di.setBitmap(bitmap);
							holder.img.setImageBitmap(bitmap);	
						}
					}
					
					@Override
					public void fail(String message) {
						
					}
				}, di.getVmagid(), di.getImg());
				
				if(bitmap != null){
					di.setBitmap(bitmap);
					view.img.setImageBitmap(bitmap);	
				}
			}else{
				view.img.setImageBitmap(di.getBitmap());	
			}

			return convertView;
		}
		
		private final class ViewHolder {
			ImageView img;
			TextView text;
		}
	}

	
	
	/**
	 * Pager adapter over prebuilt page views; the views themselves serve as the page keys.
	 */
	class ViewAdapter extends PagerAdapter {

		/**
		 * 用来存储即将滑动显式的右侧的内容。
		 */
		private ArrayList<View> views;

		public ViewAdapter(ArrayList<View> views) {
			// A null list becomes an empty list, so getCount returns 0 instead of throwing.
			if (views != null) {
				this.views = views;
			} else {
				this.views = new ArrayList<View>();
			}
		}

		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the view itself, so identity is enough
			// here.
			return view == object;
		}

		public int getCount() {
			return views.size();
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page at index id from the pager.
		 */
		public void destroyItem(View view, int id, Object object) {
			((ViewPager) view).removeView(views.get(id));
		}

		/**
		 * Adds the page at index id to the pager and returns that same view as its key.
		 */
		public Object instantiateItem(View view, int id) {
			((ViewPager) view).addView(views.get(id));
			return views.get(id);
		}

		public void finishUpdate(View container) {
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			// Nothing is saved, so pager state is not restored after recreation.
			return null;
		}

		public void startUpdate(View container) {
		}

	}

}
