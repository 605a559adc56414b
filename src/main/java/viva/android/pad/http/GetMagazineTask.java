/*
 * Fetches magazine-detail XML in the background while a cancellable progress dialog is shown.
 * onPreExecute shows the dialog and doInBackground gets the parser through HttpHelper.getXML.
 * onPostExecute then parses the result on the main thread and opens MagazineDetailActivity. A
 * network failure shows a toast and an empty parse shows a notice dialog. The SRC_* constants are
 * not read anywhere in this class.
 */
package viva.android.pad.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.MagazineDetailActivity;
import viva.android.pad.R;
import viva.android.pad.VDialog;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.ParserHelper;

public class GetMagazineTask extends AsyncTask<HttpGet, String, XmlPullParser> {

	public static final String SRC_HOMEPAGE = "1";
	
	public static final String SRC_HOTARTICLE = "2";
	
	public static final String SRC_SERIES_RECOMMEND = "3";
	// 来源：往期推荐
	public static final String SRC_PAST_RECOMMEND = "4";
	// 来源：我的书架
	public static final String SRC_MYORDER = "5";
	
	public static final String SRC_LATEST = "6";
	
	public static final String SRC_RANK = "7";

	public static final String SRC_CATEGORY = "8";
	
	public static final String SRC_OTHER = "0";

	Context mContext;
	ProgressDialog pb;
	MagzineDetailInfo info;

	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * onPostExecute; onPreExecute resets it, so each run starts clear.
	 */
	boolean error = false;

	public GetMagazineTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected XmlPullParser doInBackground(HttpGet... params) {
		XmlPullParser xml = null;
		try {
			xml = HttpHelper.getXML(params[0]);
		} catch (Exception e) {
			error = true;
			Log.d("", "GetMagazineTask=0" + error + (xml == null));
			e.printStackTrace();
		}
		return xml;
	}

	@Override
	protected void onPostExecute(XmlPullParser result) {
		Log.d("", "GetMagazineTask=1" + error + (result == null));
		if (error || result == null) {
			String msg = mContext.getResources().getString(R.string.bad_connection);
			Util.showToast(mContext, msg, Toast.LENGTH_LONG);
			pb.dismiss();
		} else {
			// Parsing runs on the main thread, because the background step only returns the
			// parser.
			info = ParserHelper.getMagDetailInfo(result);
			if (info != null) {
				pb.dismiss();
				MagazineDetailActivity.invoke(mContext, info);
			} else {
				pb.dismiss();
				// Both listeners are empty, so the dialog only informs the user that no data came
				// back.
				VDialog vd = new VDialog(mContext, new VDialog.VDialogClickListener() {
					
					@Override
					public void onConfirmListener() {
					}
					
					@Override
					public void onCancelListener() {
					}
				}, mContext.getResources().getString(R.string.null_date));
				vd.setOK(true);
				vd.setCancel(false);
				vd.show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPreExecute() {
		try {
			error = false;
			pb = new ProgressDialog(mContext);
			pb.setMessage(mContext.getResources().getString(R.string.data_is_loading));
			pb.setCanceledOnTouchOutside(false);
			pb.setCancelable(true);
			pb.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task; AsyncTask then calls onCancelled
					// instead of onPostExecute, so no activity is opened.
					GetMagazineTask.this.cancel(true);
				}
			});
			pb.show();
		} catch (Exception e) {
		}
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
