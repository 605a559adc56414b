/*
 * Shows the magazines of one channel in a grid, loaded from XML fetched over HTTP. onCreate reads
 * the channel id and its brand list from the launching intent, then starts a fetch. Each fetch
 * runs in an AsyncTask under a progress dialog; onPostExecute replaces mCurrentChannleList and
 * adds a GridView to mMagAnimator. The toolbar buttons open one of two overlays, the brand list or
 * the option list, and each open overlay's choice clears the grids and rebuilds them. While the
 * brand overlay (mListLayout) is visible, the first click or touch elsewhere only closes it.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.MagItemAdapter;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.BrandItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class MyCategoryActivity extends VMagApp {
	
	/**
	 * Tag for the error lines that both fetch tasks log when the HTTP read throws.
	 */
	private final String TAG = MyCategoryActivity.class.getSimpleName();
	Button mPrePage;
	Button mOtherChannel;
	Button mCollectBookMark;
	Button mOption;
	ViewAnimator mMagAnimator;
	LinearLayout mOptionLayout;
	ListView mChannleList;
	ListView mShowOptionList;
	LinearLayout mListLayout;
	ProgressDialog mProgressDialog;
	Context mContext;
	MagItemAdapter mAdapter;
	/**
	 * Row order matters: showOptionList maps position 0 to the past-issues view and position 1 to
	 * show-all.
	 */
	private int[] mOptionArray = { R.string.percolate_preperoid,
			R.string.show_all };
	/**
	 * Starts as the first brand of the channel passed in, is replaced when a row of the brand
	 * overlay is clicked, and is what resetShowAll fetches again.
	 */
	public String mCurrentBrandId;
	public String mCurrentChannleid;
	ArrayList<BrandItem> mChannleBrandInfoList;
	/**
	 * Replaced, not appended to, by each successful fetch; every grid adapter reads from it or
	 * from sublists of it.
	 */
	ArrayList<MagItem> mCurrentChannleList;//->选中频道满足条件的书报
	BitmapDrawable magAreaBG;

	@Override
	public String getPageID() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magazine_category_list_layout);
		// init must run first, because listener() attaches handlers to the views that init looks
		// up.
		init();
		listener();
	}

	private void init() {
		mPrePage = (Button) findViewById(R.id.magazine_category_list_layout_backpre);
		mOtherChannel = (Button) findViewById(R.id.magazine_category_list_layout_jumpto_other);
		mCollectBookMark = (Button) findViewById(R.id.magazine_category_collect_and_bookmark);
		mOption = (Button) findViewById(R.id.magazine_category_option);
		mMagAnimator = (ViewAnimator) findViewById(R.id.magazine_category_maglist);
		mOptionLayout = (LinearLayout) findViewById(R.id.magazine_category_show_option);
		mChannleList = (ListView) findViewById(R.id.magazine_category_dialog_listview);
		mChannleList.setVerticalFadingEdgeEnabled(false);
		mChannleList.setHorizontalFadingEdgeEnabled(false);
		mShowOptionList = (ListView) findViewById(R.id.magazine_category_show_option_list);
		mShowOptionList.setVerticalFadingEdgeEnabled(false);
		mShowOptionList.setHorizontalFadingEdgeEnabled(false);
		mListLayout = (LinearLayout) findViewById(R.id.magazine_category_list_linearlayout);
		// The adapters inflate rows and read strings through this context, and getChannelFail
		// reads its message through it.
		mContext = this.getBaseContext();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the extras that invoke() puts; if the intent carries no extras, getExtras()
		// returns null and this line throws.
		mCurrentChannleid = bundle.getString("channelid");
		mChannleBrandInfoList = (ArrayList<BrandItem>) bundle.getSerializable("channel");
		// A missing or empty brand list leaves mCurrentBrandId null.
		if(mChannleBrandInfoList != null && mChannleBrandInfoList.size() > 0)
			mCurrentBrandId = mChannleBrandInfoList.get(0).getBrandid();
		getChannleMagList(mCurrentChannleid,"1");
	}

	private void resetReflush() {
	}
	/**
	 * 过期期刊
	 */
	private void resetPassPrePeroid() {
		// Clears the old grids first, so the view never holds both the old and the past-issues
		// grids.
		mMagAnimator.removeAllViews();
		if (mCurrentChannleList != null && mChannleBrandInfoList.size() > 0)
			showPassPriodByChannelId();
		// The tag records which option built the current grids.
		mMagAnimator.setTag("passpreperoid");
	}

	/**
	 * Fetches with page size "0"; without a logged-in user the view is cleared and nothing loads.
	 */
	private void resetOtherChannle(String bid,String type) {
		if (mMagAnimator != null)
			mMagAnimator.removeAllViews();
		if(UserInfo.getCurrentUser() != null){
			GetMagazineRequest(bid,type,"0");
		}
		
	}

	private void GetMagazineRequest(String bid,String type,String pagesize) {
		// The user is read again for each field, so a caller must check getCurrentUser() first.
		new GetMagazineByChannleId().execute(RequestManager.magListRequest(
				UserInfo.getCurrentUser().getUserId(), UserInfo
						.getCurrentUser().getSessionId(), "",
						bid, "", type,
						"", pagesize));
	}

	private void getChannleMagList(String cid,String type) {
		UserInfo user = UserInfo.getCurrentUser();
		// Needs a user and both its ids; otherwise no request is made and no progress dialog
		// appears.
		if(user != null && user.getUserId() != null && user.getSessionId() != null) {
			new GetMagazineListByChannleId().execute(RequestManager.brandListRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), cid));
		}
	}

	private void showSelectCategoryDialog() {
		// Only one overlay is shown at a time, so the option overlay is hidden before the brand
		// list opens.
		if (mOptionLayout.getVisibility() == View.VISIBLE)
			mOptionLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.VISIBLE);
		try {
			mChannleList.setAdapter(new listViewAdapter(mChannleBrandInfoList));
			mChannleList.getAdapter().getCount();
		}catch(Exception e){
			e.printStackTrace();
		}
		mChannleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				mListLayout.setVisibility(View.GONE);
				// The position indexes mChannleBrandInfoList, the same list the adapter was built
				// from.
				mCurrentBrandId = mChannleBrandInfoList.get(position)
						.getBrandid();
				resetOtherChannle(mCurrentBrandId, "1");
			}

		});
	}

	private void resetShowAll() {
		// The grids are removed before the new request, and the response adds a fresh grid.
		mMagAnimator.removeAllViews();
		if(UserInfo.getCurrentUser() != null)
			GetMagazineRequest(mCurrentBrandId, "1", "0");
		mMagAnimator.setTag("mShowallButton");
	}

	private void showOptionList() {
		// Mirror of showSelectCategoryDialog: the brand overlay is closed before the options open.
		if (mListLayout.getVisibility() == View.VISIBLE)
			mListLayout.setVisibility(View.GONE);
		mOptionLayout.setVisibility(View.VISIBLE);
		mShowOptionList.setAdapter(new OptionAdatper());
		mShowOptionList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						mOptionLayout.setVisibility(View.GONE);
						if (position == 0) {
							// 过去期刊
							resetPassPrePeroid();
						} else if (position == 1) {
							// 显示全部,上次选择的频道书报
							resetShowAll();
						}
					}

				});

	}

	private void closeOptionList() {
		if (mOptionLayout != null)
			mOptionLayout.setVisibility(View.GONE);
	}

	private void getShowAllFail() {
		if (mMagAnimator != null)
			mMagAnimator.removeAllViews();
	}

	private void getShowAllSuccess() {
		resetShowAll();
	}

	private void listener() {
		mPrePage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		mOtherChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the brand overlay is open, this button only closes it; a second click runs
				// its action.
				if (mListLayout.getVisibility() == View.VISIBLE)
					mListLayout.setVisibility(View.GONE);
				else
					showSelectCategoryDialog();
			}

		});
		mCollectBookMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListLayout.getVisibility() == View.VISIBLE)
					mListLayout.setVisibility(View.GONE);
				else
					VMYDownloadActivity.invoke(MyCategoryActivity.this);
			}

		});
		mOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE and GONE both count as closed, so either state opens the options.
				if (mOptionLayout.getVisibility() == View.INVISIBLE
						|| mOptionLayout.getVisibility() == View.GONE)
					showOptionList();
				else
					closeOptionList();
			}

		});
	}

	private void afterGetMagazineByChannelId() {
		// One grid covers the whole list; mAdapter keeps a reference to it.
		GridView gd = (GridView) View.inflate(this, R.layout.grid_maglist, null);
		mMagAnimator.addView(gd);
		mAdapter = new MagItemAdapter(this, mCurrentChannleList);
		gd.setAdapter(mAdapter);
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The same gate as the toolbar buttons: a click while the brand overlay is open
				// only closes the overlay.
				if (mListLayout.getVisibility() == View.VISIBLE)
					mListLayout.setVisibility(View.GONE);
				else
					getMagzineInfo(mCurrentChannleList.get(position).getVmagid(), GetMagazineTask.SRC_CATEGORY);
			}
		});

	}

	private void showPassPriodByChannelId() {
		for (int i = 0; i < mCurrentChannleList.size(); i++) {
			GridView gd = (GridView) View
					.inflate(this, R.layout.grid_maglist, null);
			mMagAnimator.addView(gd);
			// Each pass of the loop takes the i-th item of mCurrentChannleList into its own grid,
			// and an empty list adds no grid at all; the sublist is a view backed by that list,
			// so it follows any later clear() of it.
			final List<MagItem> sublist = mCurrentChannleList.subList(i, i + 1);
			// mAdapter ends up as the last grid's adapter. With 3 items the loop builds 3 grids,
			// and mAdapter holds the adapter over item 2.
			mAdapter = new MagItemAdapter(this, sublist);
			gd.setAdapter(mAdapter);
			gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if (mListLayout.getVisibility() == View.VISIBLE)
						mListLayout.setVisibility(View.GONE);
					else
						getMagzineInfo(sublist.get(position).getVmagid(), GetMagazineTask.SRC_CATEGORY);
				}
			});
		}
	}

	private void getMagzineInfo(String vmagid, String source) {
		// Detail requests go out only for a logged-in user and are marked as coming from the
		// category screen.
		if(UserInfo.getCurrentUser() != null){
			HttpGet rm = RequestManager.magzineDetailsRequest(UserInfo
					.getCurrentUser().getUserId(), UserInfo.getCurrentUser()
					.getSessionId(), vmagid, source);
			new GetMagazineTask(this).execute(rm);
		}
	}

	private void showProgressDialog() {
		// A single dialog instance is reused across fetches.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);
		if (mProgressDialog != null) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(
					R.string.data_is_loading));
			mProgressDialog.show();
			// Back cannot dismiss the dialog, so every path of a task's onPostExecute must call
			// closeProgressDialog.
			mProgressDialog.setCancelable(false);
		}

	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Static launcher; the extras keys match what init reads. The context is cast to Activity for
	 * the transition, so it must be one.
	 */
	public static void invoke(Context mContext, String channleId,ArrayList<BrandItem> channel) {
		Intent intent = new Intent();
		intent.setClass(mContext, MyCategoryActivity.class);
		Bundle bundle=new Bundle();
		bundle.putString("channelid", channleId);
		bundle.putSerializable("channel", channel);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.zoom_in,
				R.anim.hold);
	}

	/**
	 * 获取指定品牌下的期刊列表
	 */
	private class GetMagazineByChannleId extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Any exception is logged and null returned, which onPostExecute treats as a failed load.
		 */
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {

			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "GetMagaineByBrandId:" + e);
			}
			return parser;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(XmlPullParser result) {
			// On failure the spinner closes before the error dialog is shown.
			if (result == null) {
				closeProgressDialog();
				getChannelFail();
			} else {
				try {
					// The old list is emptied before it is replaced, so past-issue sublists still
					// shown on it become empty.
					if(mCurrentChannleList != null){
						mCurrentChannleList.clear();
					}
					mCurrentChannleList = ParserHelper.getBrandListByChannelId(result);
					// A grid is only added when the channel carried at least one brand.
					if (mChannleBrandInfoList.size() > 0)
						afterGetMagazineByChannelId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closed after the catch, so a throw above still closes the non-cancelable dialog.
				closeProgressDialog();
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * 获取指定频道的报列表
	 */
	private class GetMagazineListByChannleId extends AsyncTask<HttpGet, String, XmlPullParser> {
		/**
		 * 请求网络返回数据流
		 */
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {

			// Same fetch as GetMagazineByChannleId; only the parsing in onPostExecute differs.
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "GetMagaineByBrandId:" + e);
			}
			return parser;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(XmlPullParser result) {
			if (result == null) {
				closeProgressDialog();
				getChannelFail();
			} else {
				try {
					if(mCurrentChannleList != null){
						mCurrentChannleList.clear();
					}
					// Parsed as the magazine list of the whole channel; this is the task init
					// starts.
					mCurrentChannleList = ParserHelper.getMagListByChannelId(result);
					if (mChannleBrandInfoList.size() > 0)
						afterGetMagazineByChannelId();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closed after the catch, so a parse failure still releases the spinner.
				closeProgressDialog();
				super.onPostExecute(result);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b;
		// A touch outside the views is consumed only to close the open brand overlay.
		if (mListLayout.getVisibility() == View.VISIBLE) {
			mListLayout.setVisibility(View.GONE);
			b = true;
		} else {
			b = super.onTouchEvent(event);
		}
		return b;
	}

	/**
	 * Rows of the option overlay, one for each string resource in mOptionArray.
	 */
	private class OptionAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return mOptionArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mOptionArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) convertView;
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.dialog_list_item, null, false);
			TextView  tv = (TextView) view.findViewById(R.id.dialog_list_item_text);
			// The stored values are resource ids, so the text is resolved through the context.
			tv.setText(mContext.getString(mOptionArray[position]));
			return view;
		}

	}

	/**
	 * Rows of the brand overlay; a null list gives zero rows.
	 */
	private class listViewAdapter extends BaseAdapter {
		ArrayList<BrandItem> list;

		public listViewAdapter(ArrayList<BrandItem> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = (RelativeLayout) convertView;
			BrandItem info = (BrandItem)getItem(position);
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.dialog_list_item, null, false);
			TextView  tv = (TextView) view.findViewById(R.id.dialog_list_item_text);
			// Each call inflates a new row and labels it with the brand caption.
			tv.setText(info.getCaption());
			return view;
		}

	}

	private void getChannelFail() {
        try {
            // Confirming the error dialog closes this screen; cancelling leaves it open.
            VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {
                @Override
                public void onConfirmListener() {
                	finish();
                }
                @Override
                public void onCancelListener() {
                	
                }
            }, mContext.getResources().getString(R.string.null_date));
            vd.setOK(true);
            vd.setCancel(false);
            vd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
