/*
 * Shows the comment list for one magazine item, lets the current user post a text comment, and
 * submits a star rating each time a finger is lifted from the rating bar. init reads the zine and
 * ids from the intent extras that invoke puts there, wires the controls and starts the first list
 * load. Each network call runs in an AsyncTask: the fetch happens in doInBackground, and
 * onPostExecute parses the XML and updates views on the UI thread. Every request is sent only
 * while UserInfo.getCurrentUser() is non-null; otherwise the action does nothing. All tasks share
 * the single mProgressDialog field, and confirming the post-success dialog reloads the list.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.adapter.MagzineCommentListAdapter;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.magzine.ZineInfo;
import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.Comment;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class MagazineCommentActivity extends Activity {
	// 从传入参数中接收的vmagid和itemid
	private String mVmagid = "";
	private String mItemid = "";
	// 从Mag信息中提取出来的杂志名
	private String mCaption;
	// 从Mag信息中提取出来的品牌名
	private String mBrandname;
	// 用于接收参数，articleid
	private String mArticleId;
	// 暂时存储当前评分，用于提交后还原星级
	private float tempRating;
	// 用于记录评论结果返回字串
	private String mResultStr;
	private Context mContext;
	private TextView mCommentCount;
	private TextView mMagzineCaption;
	private Button mPrePageButton;
	private Button mSubmitButton;
	private Button mResetButton;
	private EditText mEditText;
	private RatingBar mRatingBar;
	private ListView mCommentResultListView;
	private ArrayList<Comment> mCommentList;
	private Adapter mCommentAdapter;
	private ProgressDialog mProgressDialog;
	private final String TAG = MagazineCommentActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_result_layout);
		// The base context supplies the adapter and the resource strings in the list callbacks;
		// dialogs are built on the activity itself instead.
		mContext = getBaseContext();
		init();
	}

	/**
	 * 此方法用于初始化UI，并接受参数，AddListener
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		// Requires the extras written by invoke; a launch without a bundle or without a "zine"
		// entry throws here.
		ZineInfo zine = (ZineInfo) bundle.getSerializable("zine");
		mCaption = zine.getMagName();
		mBrandname = zine.getNodeName();

		// Missing ids become "" so the request builders never receive null.
		mArticleId = bundle.getString("articleid") == null ? "" : bundle.getString("articleid");
		mItemid = bundle.getString("itemid") == null ? "" : bundle.getString("itemid");
		mVmagid = bundle.getString("vmagid") == null ? "" : bundle.getString("vmagid");
		mMagzineCaption = (TextView) findViewById(R.id.magzine_caption);
		mCommentCount = (TextView) findViewById(R.id.comment_count);
		mCommentResultListView = (ListView) findViewById(R.id.comment_result_list);
		mPrePageButton = (Button) findViewById(R.id.back_to_pre_page);
		mSubmitButton = (Button) findViewById(R.id.comment_submit_button);
		mResetButton = (Button) findViewById(R.id.comment_reset_button);
		mEditText = (EditText) findViewById(R.id.comment_input_edittext);
		mRatingBar = (RatingBar) findViewById(R.id.comment_result_ratingbar);
		mRatingBar.setRating(1.5f);
		// Starts the list load before the listeners are attached; its result is applied later on
		// the UI thread.
		getCommentHttpRequest();

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ASCII spaces are stripped before the emptiness check, so "   " shows the
				// empty-content dialog while a lone tab or newline is posted.
				if (mEditText.getText().toString() == null
						|| TextUtils.isEmpty(mEditText.getText().toString().replace(" ", ""))) {
					nullTextDialog();
				} else {
					postCommentHttpRequest();
				}
				// The keyboard is hidden on both branches, whether the dialog is shown or the post
				// is sent.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		mResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the text; the rating bar keeps its stars.
				mEditText.setText(null);
			}
		});
		mPrePageButton.setOnClickListener(backToPrePageListener());
		tempRating = mRatingBar.getRating();
		mRatingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE return false so the RatingBar still handles them and moves its
				// stars; the release posts the chosen rating and is consumed by returning true.
				if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
					postLevelAction();
				} else {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Get评论请求
	 */
	private void getCommentHttpRequest() {
		if (UserInfo.getCurrentUser() != null) {
			// The builder takes articleId before vmagid here, while the post builder takes vmagid
			// first; the argument order matters when editing either call.
			new GetComment().execute(RequestManager.getCommentRequest(UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), mArticleId, mVmagid, mItemid));
		}
	}

	/**
	 * Post评论请求
	 */
	private void postCommentHttpRequest() {
		if (UserInfo.getCurrentUser() != null) {
			// The comment is sent as typed, including leading and trailing spaces.
			new PostComment().execute(RequestManager.postCommentRequest(UserInfo.getCurrentUser().getUserId(),
					UserInfo.getCurrentUser().getSessionId(), mVmagid, mArticleId, mItemid, mEditText.getText()
							.toString()));
		}
	}

	/**
	 * 自定义提示
	 */
	private void nullTextDialog() {
		AlertDialog alertdialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.null_content))
				.setPositiveButton(getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
		alertdialog.show();

	}

	/**
	 * 获取评论列表成功时
	 */
	private void getCommentSuccess() {
		// A new adapter is built on each load, so a reload after posting replaces the whole list
		// instead of appending to it.
		mCommentAdapter = new MagzineCommentListAdapter(mContext, mCommentList);
		mCommentResultListView.setAdapter((ListAdapter) mCommentAdapter);
		if (mCommentList.isEmpty()) {
			mCommentCount.setText("0"+"评论");
		} else {
			// The count is framed by two resource strings, e.g. prefix + 12 + suffix for twelve
			// comments.
			mCommentCount.setText(mContext.getResources().getString(R.string.comment_count_info_string)
					+ mCommentList.size() + mContext.getResources().getString(R.string.end_comment_count_string));
		}
		mMagzineCaption.setText(mBrandname + " " + mCaption + mContext.getResources().getString(R.string.comment_name));
	}// getCommentSuccess

	/**
	 * 获取评论列表失败时
	 */
	private void getCommentFail() {
		mMagzineCaption.setText(mBrandname + " " + mCaption + mContext.getResources().getString(R.string.comment_name));
		// Falls back to 0 when the parser returned no list, e.g. after a failed fetch.
		mCommentCount.setText(mContext.getResources().getString(R.string.comment_count_info_string)
				+ (mCommentList == null ? 0 : mCommentList.size())
				+ mContext.getResources().getString(R.string.end_comment_count_string));

		AlertDialog alertdialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.null_comment_result))
				.setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertdialog.show();
	}

	/**
	 * 静态方法传值，启动评论页面
	 */
	public static void invoke(Context context, ZineInfo zine, String articleId, String itemid, String vmagid) {
		// The extra keys must match the ones init reads; a different key leaves that id as "".
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(context, MagazineCommentActivity.class);
		bundle.putSerializable("zine", zine);
		bundle.putString("articleid", articleId);
		bundle.putString("itemid", itemid);
		bundle.putString("vmagid", vmagid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 返回上级页面
	 */
	private View.OnClickListener backToPrePageListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MagazineCommentActivity.this.finish();
			}
		};
	}

	/**
	 * 发表评论成功动作
	 */
	private void postSuccessDialog() {
		AlertDialog alertdialog = new AlertDialog.Builder(this)
				.setMessage(getBaseContext().getResources().getString(R.string.comment_post_success))
				.setPositiveButton(getBaseContext().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the success dialog reloads the list so the new comment
						// appears, then clears the input.
						if (UserInfo.getCurrentUser() != null) {
							new GetComment().execute(RequestManager.getCommentRequest(UserInfo.getCurrentUser()
									.getUserId(), UserInfo.getCurrentUser().getSessionId(), mArticleId, mVmagid,
									mItemid));
							if (mEditText != null) {
								mEditText.setText("");
							}
						}

					}
				}).create();
		alertdialog.show();

	}

	/**
	 * 发表评论失败动作
	 */
	private void postFailDialog() {
		new AlertDialog.Builder(this).setMessage(getBaseContext().getResources().getString(R.string.comment_post_fail))
				.setPositiveButton(getBaseContext().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mEditText != null) {
							mEditText.setText("");
						}
					}

				}).create().show();
	}

	/**
	 * A fetch exception sets error, but a null or empty parsed list also counts as failure, so an
	 * item with zero comments shows the failure dialog.
	 */
	private class GetComment extends AsyncTask<HttpGet, String, XmlPullParser> {
		boolean error = false;

		@Override
		protected void onPreExecute() {
			showProgress(R.string.getcomment_in_process);
			super.onPreExecute();
		}

		@Override
		protected XmlPullParser doInBackground(HttpGet... params) {
			error = false;
			XmlPullParser parser = null;
			try {
				parser = HttpHelper.getXML(params[0]);
			} catch (Exception e) {
				error = true;
			}
			return parser;
		}

		@Override
		protected void onPostExecute(XmlPullParser result) {
			try {
				// Parsing runs on the UI thread; result is null when the fetch threw.
				mCommentList = ParserHelper.getCommentList(result);
				closeProgress();
				if (error || mCommentList == null || mCommentList.isEmpty()) {
					getCommentFail();
				} else {
					getCommentSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * A failed fetch leaves the parser null, which onPostExecute reads as a failed post.
	 */
	private class PostComment extends AsyncTask<HttpPost, String, XmlPullParser> {
		@Override
		protected void onPreExecute() {
			showProgress(R.string.comment_in_process);
			super.onPreExecute();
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
			// The server returns code "0" for success; a card without a result counts as a failure.
			String returnStr = ParserHelper.getReturnString(result, "card");
			// Lowercased and trimmed, so a returned " 0 " becomes "0" and counts as success; a
			// null string becomes "" and counts as failure.
			mResultStr = returnStr == null ? "" : returnStr.toLowerCase().trim();
			closeProgress();
			try {
				if ("0".equals(mResultStr)) {
					postSuccessDialog();
				} else {
					postFailDialog();
				}
				// The input is cleared at once on either outcome, before the user confirms the
				// dialog.
				mEditText.setText("");
			} catch (Exception e) {
				Log.e(TAG, "PostComment:" + e.getMessage());
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * One dialog object is reused and only its message changes, so overlapping tasks share it and
	 * the first to finish dismisses it for all of them.
	 */
	private void showProgress(int stringId) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getBaseContext().getResources().getString(stringId));
		mProgressDialog.show();

	}

	/**
	 * Safe to call before any task has run, because the dialog is created lazily.
	 */
	private void closeProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 当用户触摸到RatingBar后调用，评级后提交
	 */
	private void postLevelAction() {
		try {
			// 提交评级至网络
			if (UserInfo.getCurrentUser() != null) {
				new PostRating().execute(RequestManager.postLevelRequest(UserInfo.getCurrentUser().getUserId(),
						UserInfo.getCurrentUser().getSessionId(), mVmagid,
						String.valueOf(Math.round(mRatingBar.getRating()))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交评级, Asynstask类
	 */
	private class PostRating extends AsyncTask<HttpGet, String, XmlPullParser> {

		@Override
		protected void onPreExecute() {
			showPostLevelProgress(R.string.date_posting);
			super.onPreExecute();
		}

		protected XmlPullParser doInBackground(HttpGet... tmp) {

			XmlPullParser temp = null;
			try {
				// A fetch failure is logged and yields a null parser, which postLevelRespons
				// reports as a failure.
				temp = HttpHelper.getXML(tmp[0]);
			} catch (Exception e) {
				Log.e(TAG, "PostRating:" + e.getMessage());
			}
			return temp;
		}

		protected void onPostExecute(XmlPullParser result) {
			try {
				closePostLevelProgress();
				// The bar is reset before the message dialog appears, so it never keeps the
				// submitted value.
				mRatingBar.setRating(tempRating);
				postLevelRespons(result);
			} catch (Exception e) {
				Log.e(TAG, "PostRating:" + e.getMessage());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 根据提交评级结果返回信息作出相应提示
	 */
	private void postLevelRespons(XmlPullParser result) {
		// mProgressDialog is non-null here because the task's onPreExecute created it before this
		// runs.
		mProgressDialog.dismiss();
		String getMessage = ParserHelper.getLevelMessage(result);
		String message;
		if (getMessage != null) {
			message = getMessage.replace(" ", "");
		} else {
			message = getString(R.string.post_fail);
		}

		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.post_success);
		}

		AlertDialog alertdialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getBaseContext().getResources().getString(R.string.comfirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();

		alertdialog.show();
	}

	/**
	 * 评级操作时显示进度条
	 */
	private void showPostLevelProgress(int stringid) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(getBaseContext().getResources().getString(stringid));
		mProgressDialog.show();
	}

	/**
	 * 评级操作关闭进度条
	 */
	private void closePostLevelProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 从网络获取最新星级
	 */
	private void getNewRank() {

		if (UserInfo.getCurrentUser() != null) {
			new AsyncTask<HttpGet, String, XmlPullParser>() {
				@Override
				protected XmlPullParser doInBackground(HttpGet... params) {
					XmlPullParser xml = null;
					try {
						xml = HttpHelper.getXML(params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return xml;
				}

				@Override
				protected void onPostExecute(XmlPullParser result) {
					closePostLevelProgress();
					// The level text is parsed as a float, e.g. "3.5" shows three and a half
					// stars; a non-numeric value leaves the bar unchanged.
					String level = ParserHelper.getLevelMessage(result);
					if (level != null && mRatingBar != null) {
						try {
							mRatingBar.setRating(Float.parseFloat(level));
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
					super.onPostExecute(result);
				}

				@Override
				protected void onPreExecute() {
					showPostLevelProgress(R.string.loading_rating);
					super.onPreExecute();
				}
			}.execute(RequestManager.getMagLevelRequest(UserInfo.getCurrentUser().getUserId(), UserInfo
					.getCurrentUser().getSessionId(), mVmagid));
		}
	}
}
