/*
 * Shows the signed-in user's subscriptions in a grid and opens a magazine's details when a cell is
 * tapped. onCreate binds the grid and calls getMyOrder, which builds a subscription request only
 * when a current user exists and runs GetMyOrderTask. That task fetches XML off the UI thread
 * behind a cancelable progress dialog, parses it in onPostExecute and passes the list to
 * getMyOrderSuccess. That method installs a new adapter and a click listener that maps the tapped
 * position back to mOrderList, and getMagzineInfo then starts a GetMagazineTask for that magazine
 * id.
 */
package viva.android.pad.ljw;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.R;
import viva.android.pad.VMagApp;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class MyDingYueActivity extends VMagApp{
	/**
	 * Held per screen, so another instance's load does not empty the list this one shows.
	 */
	private ArrayList<MagItem> mOrderList;
	private GridView gridView;
	private MyDingYueAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_download);
		gridView = (GridView)findViewById(R.id.my_download_graidView);
		// The request is started only after gridView is looked up, because getMyOrderSuccess later
		// sets the adapter on it.
		getMyOrder();
	}
	
	private void getMyOrder(){
		Log.i("UI","订阅，执行了吗" + UserInfo.getCurrentUser());
		// With no signed-in user nothing is requested, and the grid stays empty with no adapter.
		if (UserInfo.getCurrentUser()!=null) {
			HttpGet request = RequestManager.subscribeRequest(
					UserInfo.currentUser.getUserId(),
					UserInfo.currentUser.getSessionId(), "1");
			new GetMyOrderTask().execute(request);
		}
	}
	/**
	 * Runs on the UI thread from onPostExecute; a null list leaves the current grid, adapter and
	 * listener in place.
	 */
	private void getMyOrderSuccess(ArrayList<MagItem> list) {
		if (list != null) {
			Log.i("UI"," 订约有多少个"+ list.size());
			// The previous list is emptied before being replaced; its adapter is replaced below.
			if (null != mOrderList)
				mOrderList.clear();
			mOrderList = list;
			try {
				adapter = new MyDingYueAdapter(this,this, mOrderList);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
					
						// position indexes mOrderList, which is the same list the adapter was
						// built from, so the tapped cell and the item stay aligned.
						getMagzineInfo(mOrderList.get(position).getVmagid(), 
								GetMagazineTask.SRC_MYORDER);
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void getMagzineInfo(String vmagid, String source) {
		if (UserInfo.getCurrentUser()!=null) {
			HttpGet rm = RequestManager.magzineDetailsRequest(
					UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), vmagid, source);
			GetMagazineTask task = new GetMagazineTask(MyDingYueActivity.this);
			task.execute(rm);
		}
	}
	@Override
	public String getPageID() {
		return null;
	}
	private class GetMyOrderTask extends AsyncTask<HttpGet, String,XmlPullParser>{
		
		 ProgressDialog pd;
		 /**
		  * Set by doInBackground when getXML throws; onPostExecute reads it only after the
		  * background step has finished.
		  */
		 boolean error = false;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(MyDingYueActivity.this);
			pd.setMessage(getString(R.string.data_is_loading));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
						// Cancelling the dialog also dismisses it, and cancel(true) stops the
						// task, so onPostExecute is skipped and onCancelled runs instead.
						cancel(true);
					
				}
			});
			super.onPreExecute();
		}
		
		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			error = false;
			XmlPullParser parser = null;
			try{
				parser = HttpHelper.getXML(params[0]);
			}catch(Exception ex){
				ex.printStackTrace();
				error = true;
			}
			
			return parser;
		}
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(XmlPullParser result) {
			// Parsing happens here on the UI thread; on an error or a null parser only the dialog
			// is dismissed and the grid is left unchanged.
			if(!error && result!=null){
				ArrayList<MagItem> list = ParserHelper.getOrderMagList(result);
				getMyOrderSuccess(list);
				if (null != pd)
					pd.dismiss();
				super.onPostExecute(result);
			}else{
				if (null != pd)
					pd.dismiss();
			}
		}
	}
}
