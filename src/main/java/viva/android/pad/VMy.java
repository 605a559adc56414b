/*
 * A screen with three text tabs above a ViewPager, where tapping a tab or swiping to a page keeps
 * the two in step. The click listener moves the pager and calls set to restyle the tabs, and the
 * page-change listener calls set when the pager reports a new page. onCreate must run first,
 * because it looks up the tab views and the pager that set and both listeners use. The activity
 * also has a spinner dialog, held in one field and shared by showProgressBar,
 * showCancelAbleProgressBar and closeProgressBar, plus a quit confirmation and a static invoke
 * that launches vMyNewActivity.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoria.vview.VSlideMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.ljw.MyDingYueActivity;

public class VMy extends VMagApp implements VSlideMenu.OnVSlideMenuClick {
	public static final String TAG = VMy.class.getName();
	private TextView shouchang;
	private TextView xiazai;
	private TextView dingyue;
	ViewPager viewPager;
	private Context context;

	/**
	 * Matches the clicked view to a tab by identity and uses page indexes 0, 1 and 2. It calls set
	 * directly because tapping the tab whose page is already current makes the pager report no
	 * page change, so onPageSelected would not restyle the tabs.
	 */
	private View.OnClickListener textOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == shouchang) {
				set(0);
				viewPager.setCurrentItem(0);
			} else if (v == xiazai) {
				set(1);
				viewPager.setCurrentItem(1);
			} else if (v == dingyue) {
				set(2);
				viewPager.setCurrentItem(2);
			}
		}
	};

	/**
	 * Gives one tab the focused drawable and the other two the normal one. For example, set(1)
	 * highlights xiazai only. A select value other than 0, 1 or 2 leaves all three backgrounds
	 * unchanged.
	 */
	public void set(int select) {

		if (select == 0) {
			shouchang.setBackgroundResource(R.drawable.my_radiobuton_f);
			xiazai.setBackgroundResource(R.drawable.my_radiobutton_n);
			dingyue.setBackgroundResource(R.drawable.my_radiobutton_n);
		} else if (select == 1) {
			shouchang.setBackgroundResource(R.drawable.my_radiobutton_n);
			xiazai.setBackgroundResource(R.drawable.my_radiobuton_f);
			dingyue.setBackgroundResource(R.drawable.my_radiobutton_n);
		} else if (select == 2) {
			shouchang.setBackgroundResource(R.drawable.my_radiobutton_n);
			xiazai.setBackgroundResource(R.drawable.my_radiobutton_n);
			dingyue.setBackgroundResource(R.drawable.my_radiobuton_f);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vmy);
		context = this;

		shouchang = (TextView) findViewById(R.id.my_shouchang_radio);
		shouchang.setOnClickListener(textOnClickListener);

		xiazai = (TextView) findViewById(R.id.my_download_radio);
		xiazai.setOnClickListener(textOnClickListener);

		dingyue = (TextView) findViewById(R.id.my_dingyue_radio);
		dingyue.setOnClickListener(textOnClickListener);

		layoutGroup = (LinearLayout) findViewById(R.id.my__radiogroup);

		initTab();
		Log.d("", "VMy---onCreate");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Asks the pager's parent views not to intercept touch events, so horizontal drags reach
		// the pager.
		viewPager.requestDisallowInterceptTouchEvent(true);
		// The order of additions fixes the page indexes: the favorite intent is 0, download is 1
		// and MyDingYueActivity is 2. These match the indexes that set and the tab click listener
		// use.
		ArrayList<View> listViews = new ArrayList<View>();

		Intent mIntent = new Intent(VMy.this, VMYFavoriteActivity.class);
		listViews.add(getView("A", mIntent));
		Intent mIntent1 = new Intent(VMy.this, VMYDownloadActivity.class);
		listViews.add(getView("B", mIntent1));
		mIntent1 = new Intent(VMy.this, MyDingYueActivity.class);
		listViews.add(getView("C", mIntent1));
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the first selection does not call
		// set, and the tabs keep the backgrounds they got from the layout.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onLowMemory() {
		viva.android.pad.util.Log.d(TAG, "内存低，清理magitem列表中的图片对象");
		// Requests a garbage collection before the superclass handles the low-memory call.
		System.gc();
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		viva.android.pad.util.Log.d(TAG, "VMag 结束,停止服务");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);
	}

	public void initTab() {
	}

	/**
	 * Created on first use and then reused by the show methods. Only showCancelAbleProgressBar
	 * replaces it with a new instance.
	 */
	ProgressDialog mProgressDialog;

	public void showProgressBar() {
		showProgressBar(null);
	}

	/**
	 * 
	 * <p>
	 * Description: 显示风火轮
	 * 
	 */
	public void showProgressBar(final AsyncTask<HttpGet, String, XmlPullParser> task) {
		try {
			// Builds the spinner only once, so later calls reuse the same dialog and message.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getResources().getString(R.string.data_is_loading));
			}
			// Shows the dialog only when it is not already visible, so repeated calls leave a
			// single spinner. After it is shown the dialog is made non-cancelable, which also
			// applies to a dialog that showCancelAbleProgressBar created. Any exception is printed
			// and swallowed.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
				mProgressDialog.getWindow().setGravity(Gravity.CENTER);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showCancelAbleProgressBar() {
		/**
		 * 添加cancel为true,可以取消
		 */
		try {
			// Clearing the field forces a fresh dialog with cancelable set to true, even if a
			// non-cancelable one is showing; that one is dismissed first.
			closeProgressBar();
			mProgressDialog = null;
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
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
	 * 
	 * <p>
	 * Description: 关闭风火轮
	 * 
	 */
	public void closeProgressBar() {
		// Dismisses the dialog but keeps the object, so the next showProgressBar shows that same
		// dialog again.
		if (mProgressDialog != null) {
			try{
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void clickReflushToDo() {
	}

	private void getMagzineInfo(String uri, String title) {
	}

	private void showNoResultDialog() {
	}

	private void quit() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.quit_comfirm_message)
				.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes this activity, then asks ActivityManager to restart the app
						// package. The negative button only closes the dialog.
						finish();
						 ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						 am.restartPackage(getPackageName());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onVSlideMenuClick(String menu, int id) {
		// Guards against a call that arrives before onCreate has assigned viewPager. The id is
		// used directly as the page index, and the pager's change callback then updates the tabs
		// through set.
		if (viewPager != null) {
			viewPager.setCurrentItem(id);
		}
		Log.d("", "onVSlideMenuClick=" + menu + "," + id);
	}

	private View getView(String id, Intent intent) {
		return null;
	}

	/**
	 * Serves prebuilt views. instantiateItem adds the view at the given position to the container
	 * and returns that same view as the page key, isViewFromObject compares the two by identity,
	 * and destroyItem removes the view again. No adapter state is saved or restored.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			// Keeps the caller's list itself rather than filling the initial empty one, so
			// getCount follows that list.
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView(list.get(position));

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// If adding the view throws, the exception is printed and null is returned as the page
			// key.
			try {
				((ViewPager) container).addView(list.get(position));
				Log.d("", "instantiateItem=" + position);
				return list.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Only onPageSelected acts: it logs the position and passes it to set, so a swipe highlights
	 * the matching tab.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			viva.android.pad.util.Log.e("UI", "-----pageSelect" + position);

			set(position);

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	LinearLayout layoutGroup;

	public static void invoke(Activity context) {
		// Starts vMyNewActivity, not VMy, from the given activity.
		Intent in = new Intent(context, vMyNewActivity.class);
		context.startActivity(in);
	}

	@Override
	public String getPageID() {
		return Const.ID_BUTTON_MY;
	}

}
