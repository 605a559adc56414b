/*
 * An ActivityGroup that shows one child activity's window at a time inside mainLayout and switches
 * between them when the top menu reports a click. onCreate picks the first page: a "loginfailure"
 * extra jumps to the My tab; a network connection without an online user starts LoginTask;
 * otherwise the home page is shown, or the My page when offline or after a login error. LoginTask
 * fetches the login XML off the UI thread behind a loading dialog, and loginSuccess stores the
 * user and reloads the page for the menu's current selection. topmenu and manager are static, so
 * other classes can reach them.
 */
package viva.android.pad;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.util.Util;
import viva.android.pad.view.VTopMenu;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/**
 * 页面总控制。
 */
public class VPageController extends ActivityGroup implements VTopMenu.OnClickVTopMenuListener {

	public static VTopMenu topmenu;
	LinearLayout mainLayout;
	public static LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			Log.d("", "VPageController1");

			setContentView(R.layout.vpagecontroller);
			topmenu = (VTopMenu) this.findViewById(R.id.topmenu_vpagecontroller);
			Log.d("", "VPageController1=" + (topmenu == null));
			mainLayout = (LinearLayout) findViewById(R.id.activity_group_main);
			topmenu.setListener(this, this);

			Log.d("", "VPageController2");
			Log.d("", "managermanager");
			manager = getLocalActivityManager();
			manager.dispatchCreate(savedInstanceState);
			manager.dispatchResume();
			manager.dispatchStop();
			manager.dispatchDestroy(true);

			Log.d("", "VPageController3");

			Intent in = this.getIntent();
			if (in != null) {
				Bundle b = in.getExtras();
				// Only the presence of the key matters. Its value is never read, so boo is always
				// true inside this block.
				if (b != null && b.containsKey("loginfailure")) {
					boolean boo = b.containsKey("loginfailure");
					if (boo) {
						topmenu.setCurrentView(VTopMenu.ID_MY);
						return;
					}
				}
			}
			// Logs in again when a network is present but no user is online.
			if (isNetworkConnected(this) && (UserInfo.currentUser == null || !UserInfo.isOnline)) {
				// 重新登录
				login();
			} else {
				Log.d("", "VPageController4");
				Log.d("xxxxxx", "initHomePage=3=" + VMag.instance.errorInLogin);
				// Shows the home page only when VMag reported no login error and the network is
				// present. Otherwise the My page is shown and the menu switches to its no-network
				// state.
				if (!VMag.instance.errorInLogin && isNetworkConnected(this)) {
					Log.d("", "VPageController5");
					mainLayout.removeAllViews();
					Log.d("", "VPageController51");
					try {
						mainLayout.addView(getView("Module0", new Intent(this, VHomePage.class)), 0);
					} catch (Exception e) {
						Log.d("", "VPageController error->" + e.toString());
						e.printStackTrace();
					}
					Log.d("", "VPageController6");
				} else {
					Util.showToast(VPageController.this, "请检查网络状态", Toast.LENGTH_LONG);
					mainLayout.removeAllViews();
					mainLayout.addView(getView("Module2", new Intent(this, vMyNewActivity.class)), 0);
					topmenu.intoNotNet();
					topmenu.refreshTopMenu(2);

					// Records the My page index, matching refreshTopMenu(2).
					selectPage = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "VPageController,back to home page=3error" + e.toString());
		}
	}

	/**
	 * Starts the child activity under the given id and returns its window's decor view, which
	 * callers place at index 0 of mainLayout after clearing it.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	public interface OnVPageControllerListener {
		void onVPageControllerClickListener();
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Loads the saved user from the DAO before building the request, and sends an empty id when no
	 * user is saved.
	 */
	public void login() {
		DAO dao = DAOFactory.getDAO(getApplicationContext());
		UserInfo.currentUser = dao.getUser();

		new LoginTask().execute(RequestManager.login(this, UserInfo.currentUser == null ? "" : UserInfo.currentUser
				.getUserId()));
	}

	private class LoginTask extends AsyncTask<HttpGet, String, XmlPullParser> {

		/**
		 * Set when the loading dialog could not be shown. A parsed response is then not passed to
		 * loginSuccess, and because the parser is non-null, no failure toast appears either.
		 */
		boolean dialogFailed = false;

		@Override
		protected void onPreExecute() {
			try {
				startLoadingDialog();
			} catch (Exception e) {
				dialogFailed = true;
			}
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... args) {
			XmlPullParser parser = null;
			try {
				// Any exception from the request or the parsing leaves parser null.
				// publishProgress then only produces a log line.
				parser = HttpHelper.getXML(args[0]);
			} catch (Exception e) {
				publishProgress("");
			}
			return parser;
		}

		@Override
		protected void onProgressUpdate(String... strings) {
			Log.d("xxxxxx", "initHomePage===onProgressUpdate");
		}

		@Override
		protected void onPostExecute(XmlPullParser parser) {
			// The dialog is closed first, whatever the outcome.
			closeLoadingDialog();

			if (!dialogFailed && parser != null) {
				Log.d("xxxxxx", "initHomePage===loginSuccess");
				loginSuccess(parser);
			} else if (parser == null) {
				// As when VMag's login fails: a toast, and the My tab with what the device holds.
				Util.showToast(VPageController.this, getResources().getString(R.string.login_fail_tolocal), Toast.LENGTH_LONG);
				topmenu.setCurrentView(VTopMenu.ID_MY);
			}
		}
	}

	private ProgressDialog mLoadingDialog;

	/**
	 * Reuses one dialog, resets its message on each call, and shows it only if it is not already
	 * visible.
	 */
	public void startLoadingDialog() {
		if (mLoadingDialog == null)
			mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(getResources().getString(R.string.data_is_loading));
		if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * The first login, when no current user is set, also saves the user through the DAO. Later
	 * logins only replace the user in memory. After that, the page that needs an online user is
	 * reloaded: selection 0 reloads home, 1 the hot articles and 3 search. Selections 2 and 4
	 * leave mainLayout as it is.
	 */
	private void loginSuccess(XmlPullParser parser) {
		UserInfo user = ParserHelper.getUserInfoLjw(parser);
		if (UserInfo.currentUser == null) {
			UserInfo.currentUser = user;
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			dao.saveUser(user);
		} else {
			UserInfo.currentUser = user;
		}
		UserInfo.isOnline = true;
		Util.showToast(this, "登录成功", Toast.LENGTH_LONG);

		if (topmenu.currentViewSelected == 0) {
			mainLayout.removeAllViews();
			mainLayout.addView(getView("Module0", new Intent(this, VHomePage.class)), 0);
		} else if (topmenu.currentViewSelected == 1) {
			mainLayout.removeAllViews();
			mainLayout.addView(getView("Module1", new Intent(this, VHotArticle.class)), 0);
		} else if (topmenu.currentViewSelected == 3) {
			mainLayout.removeAllViews();
			mainLayout.addView(getView("Module3", new Intent(this, SearchMagzineActivity.class)), 0);
		}
	}

	/**
	 * Updated by every menu click except 3 (search) and 4 (settings), so it holds the last main
	 * tab chosen.
	 */
	public int selectPage;

	@Override
	public void onClickVTopMenu(int which) {
		Log.d("UI", "onClickVTopMenu" + which);
		// Any menu click returns the search page's flipper to its first child.
		if (SearchMagzineActivity.viewFlipper != null) {
			SearchMagzineActivity.viewFlipper.setDisplayedChild(0);
		}

		if (which != 3 && which != 4) {
			selectPage = which;
		}
		switch (which) {
		case 0:
			viva.android.pad.util.Log.d("", "currentViewSelected11,,,," + topmenu.currentViewSelected + ","
					+ UserInfo.currentUser + "," + UserInfo.isOnline);
			// 从搜索页返回时直接显示首页
			if (topmenu.currentViewSelected != 3) {
				// Checked only when the previous selection was not search. Coming from search, the
				// home page is shown with no network or login check.
				if (isNetworkConnected(this) && (UserInfo.currentUser == null || !UserInfo.isOnline)) {
					// 重新登录
					login();
					break;
				} else if (!isNetworkConnected(this)) {
					Util.showToast(VPageController.this, "请检查网络状态", Toast.LENGTH_LONG);
					break;
				} else if (UserInfo.currentUser == null || !UserInfo.isOnline) {
					break;
				}
			}
			// 首页

			mainLayout.removeAllViews();
			mainLayout.addView(getView("Module0", new Intent(this, VHomePage.class)), 0);
			break;
		case 1:
			// 热点头条
			if (isNetworkConnected(this) && (UserInfo.currentUser == null || !UserInfo.isOnline)) {
				// 重新登录
				login();
			} else if (!isNetworkConnected(this)) {
				Util.showToast(VPageController.this, "请检查网络状态", Toast.LENGTH_LONG);
			} else if (UserInfo.currentUser != null && UserInfo.isOnline) {
				mainLayout.removeAllViews();
				mainLayout.addView(getView("Module1", new Intent(this, VHotArticle.class)), 0);
			}
			break;
		// The My and settings pages (cases 2 and 4) load with no network or login check, so they
		// work offline.
		case 2:
			// 我的头条
			mainLayout.removeAllViews();

			mainLayout.addView(getView("Module2", new Intent(this, vMyNewActivity.class)), 0);

			break;
		case 3:
			// 搜索
			if (isNetworkConnected(this) && (UserInfo.currentUser == null || !UserInfo.isOnline)) {
				// 重新登录
				login();
			} else if (!isNetworkConnected(this)) {
				Util.showToast(VPageController.this, "请检查网络状态", Toast.LENGTH_LONG);
			} else if (UserInfo.currentUser != null && UserInfo.isOnline) {
				mainLayout.removeAllViews();
				mainLayout.addView(getView("Module3", new Intent(this, SearchMagzineActivity.class)), 0);
			}
			break;
		case 4:
			// 系统设置
			mainLayout.removeAllViews();
			mainLayout.addView(getView("Module4", new Intent(this, SystemSetActivity.class)), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page from settings, returns the search tab to its selected
		// state from search, and otherwise asks to quit.
		if (topmenu != null && topmenu.currentViewSelected == 4) {
			topmenu.goBack();
		} else if (topmenu != null && topmenu.currentViewSelected == 3) {
			topmenu.setSelect3();
		} else {
			quit();
		}
	}

	private void quit() {
		// On confirm, ZineDownloadService is invoked, the group finishes, the static manager is
		// cleared and the package is restarted. Cancel does nothing.
		VDialog vd = new VDialog(this, new VDialog.VDialogClickListener() {

			@Override
			public void onConfirmListener() {
				Log.i("UI", "quit");
				// Stops the download service before finishing. The process restart follows right
				// after.
				ZineDownloadService.invoke(getApplicationContext());

				finish();

				manager = null;
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}

			@Override
			public void onCancelListener() {

			}

		}, getResources().getString(R.string.quit_comfirm_message));
		vd.setOK(true);
		vd.setCancel(true);
		vd.show();
	}

}
