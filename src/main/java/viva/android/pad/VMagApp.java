/*
 * Base activity that shares a single loading dialog and a login flow with its subclasses. login()
 * loads the stored user from the DAO and sends a login request. LoginTask shows the dialog,
 * fetches the XML reply off the main thread, and then either shows a failure toast or calls
 * loginSuccess. loginSuccess sets the current user and the online flag, and calls the
 * loginOKCallBack hook only when isfromMy was set.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public abstract class VMagApp extends Activity{

	private ProgressDialog mLoadingDialog;

	// 登录回调
	boolean isfromMy = false;

	public abstract String getPageID();


	public void startLoadingDialog() {
		// Creates the dialog only once per activity and reuses it. It does not call show again
		// while it is already visible.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
		}
		mLoadingDialog.setMessage(getResources().getString(
				R.string.data_is_loading));
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("aa", "onBackPressed,closeLoadingDialog");
		closeLoadingDialog();
		super.onBackPressed();
	}

	private class LoginTask extends
			AsyncTask<HttpGet, String, XmlPullParser> {

		boolean error = false;

		@Override
		protected void onPreExecute() {
			startLoadingDialog();
			error = false;
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... param) {
			XmlPullParser result = null;
			try {
				result = HttpHelper.getXML(param[0]);
			} catch (Exception e) {
				error = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			closeLoadingDialog();
			// A thrown exception and a null reply are treated the same way: the failure toast is
			// shown and the user state is left unchanged.
			if (error || result == null) {

				String s = getResources().getString(R.string.login_fail_tolocal);
				Util.showToast(VMagApp.this, s, Toast.LENGTH_LONG);
			} else {
				android.util.Log.d("xxxxxx", "initHomePage===loginSuccess");
				loginSuccess(result);
			}
		}
	}

	private void loginSuccess(XmlPullParser result) {
		UserInfo user = ParserHelper.getUserInfoLjw(result);
		// The user is saved to the DAO only when there was no current user. Since login() first
		// loads the stored user, this normally happens only when nothing was stored.
		if (UserInfo.currentUser == null) {
			UserInfo.currentUser = user;
			DAO dao = DAOFactory.getDAO(getApplicationContext());
			dao.saveUser(user);
		} else {
			UserInfo.currentUser = user;
		}

		UserInfo.isOnline = true;

		Util.showToast(this, "登录成功", Toast.LENGTH_LONG);
		if (isfromMy) {
			isfromMy = false;
			loginOKCallBack();
		}

	}

	/**
	 * Empty hook that subclasses override to act after a login that was started with isfromMy set.
	 */
	public void loginOKCallBack() {
	}

	public void login() {
		DAO dao = DAOFactory.getDAO(getApplicationContext());
		UserInfo.currentUser = dao.getUser();
		// Sends the stored user's id, or an empty string when no user is stored.
		new LoginTask().execute(RequestManager.login(this,
				UserInfo.currentUser == null ? ""
						: UserInfo.currentUser.getUserId()));
	}

	/**
	 * 检测网络状态
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise it
		// returns whether that network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
