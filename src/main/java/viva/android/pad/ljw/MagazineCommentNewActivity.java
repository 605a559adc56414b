/*
 * Shows the comments on one magazine article and lets the signed-in user add one. invoke packs the
 * ZineInfo and the article, item and vmag ids into the intent, and init reads them back and starts
 * GetComment. GetComment fetches XML through HttpHelper, turns it into Comment objects with
 * ParserHelper and fills the list through PingLunAdapter. The top edit icon opens a dialog holding
 * the input box; submitting runs PostComment, and confirming its success dialog fetches the list
 * again. Every request needs UserInfo.getCurrentUser() to be non-null, and all tasks share one
 * ProgressDialog.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.R;
import viva.android.pad.VDialog;
import viva.android.pad.adapter.PingLunAdapter;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.magzine.ZineInfo;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.Comment;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

public class MagazineCommentNewActivity extends Activity {

    // 评论结果字符串
    private String mResultStr;

    /**
     * One ProgressDialog, created on first use and reused by every task; each show only changes
     * its message.
     */
    private ProgressDialog mProgressDialog;
    private String mCaption;
    private String mBrandname;
    private TextView mMagzineCaption;
    private PingLunAdapter mCommentAdapter;
    private Context mContext;
    private ArrayList<Comment> mCommentList;
    private ListView mCommentResultListView;
    private EditText mEditText;

    /**
     * These default to empty strings, and init also turns missing extras into empty strings, so
     * requests never receive null ids.
     */
    private String mVmagid = "";
    private String mItemid = "";
    private String mArticleId; 

    private final String TAG = MagazineCommentNewActivity.class
            .getSimpleName();
    private TextView comment_cout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_result_new_layout);
        // Base context, used for resource strings and passed to PingLunAdapter. Dialogs are built
        // on the activity itself, because a dialog needs an activity window.
        mContext = getBaseContext();
        ImageView commend_top_edit = (ImageView) findViewById(R.id.commend_top_edit);
        commend_top_edit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                edit();
            }
        });
        
        init();
    }
    
    /**
     * The input dialog. It stays null until edit() first runs, and mResetButton and
     * postSuccessDialog dismiss it.
     */
    Dialog dialog;
    /**
     * Builds a fresh dialog and input box on every call, replacing dialog and mEditText, so submit
     * reads whatever the latest dialog holds. The size comes from dimension resources, converted
     * to pixels and truncated to int.
     */
    public void edit() {
        LayoutInflater inflater = getLayoutInflater();
        dialog = new Dialog(MagazineCommentNewActivity.this,
                R.style.mDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.comment_edit, null);
        mEditText = (EditText) view
                .findViewById(R.id.comment_input_edittext);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        lp.width = (int) getResources().getDimension(
                R.dimen.dimen_190_dip); // 宽度
        lp.height = (int) getResources().getDimension(
                R.dimen.dimen_125_dip); // 高度
        dialogWindow.setAttributes(lp);
        // This later call overrides the true set above, so touching outside leaves the dialog
        // open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    
    /**
     * The single View parameter matches the signature Android requires for a handler named by a
     * layout's android:onClick attribute.
     */
    public void back(View view){
        finish();
    }
    
    /**
     * Requires edit() to have run, because mEditText is set only there. Only plain spaces are
     * stripped before the empty test, so "   " shows the empty-content dialog, while text made
     * only of tabs goes on to postCommentHttpRequest. The keyboard is hidden on both paths.
     */
    public void mSubmitButton(View view){
        if (mEditText.getText().toString() == null
                || TextUtils.isEmpty(mEditText.getText().toString()
                        .replace(" ", ""))) {
            nullTextDialog();
        } else {
            postCommentHttpRequest();
        }
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        
    }
    /**
     * Closes the input dialog without posting. dialog is non-null only after edit().
     */
    public void mResetButton(View view){
        dialog.dismiss();
    }
    
    private void init() {

        // Expects the extras written by invoke. "zine" must hold a ZineInfo, whose magazine name
        // and node name become the two parts of the caption.
        Bundle bundle = this.getIntent().getExtras();
        ZineInfo zine = (ZineInfo) bundle.getSerializable("zine");
        mCaption = zine.getMagName();
        mBrandname = zine.getNodeName();
        
        mArticleId = bundle.getString("articleid") == null? "" : bundle.getString("articleid"); 
        mItemid = bundle.getString("itemid") == null ? "" : bundle.getString("itemid");
        mVmagid = bundle.getString("vmagid") == null? "" : bundle.getString("vmagid");

        mMagzineCaption = (TextView) findViewById(R.id.magzine_caption);
        mCommentResultListView = (ListView) findViewById(R.id.comment_result_list);
        comment_cout = (TextView) findViewById(R.id.comment_cout);
        // Starts the first fetch as soon as the views are bound, so the list fills without any
        // user action.
        getCommentHttpRequest();

    }
    
    /**
     * Sets a ListView's height to the sum of every row's measured height plus the dividers between
     * rows, so every row shows without the list scrolling itself.
     */
    class Utility
    {
       public void setListViewHeightBasedOnChildren(ListView listView)  
       {  
        // 获取ListView对应的Adapter  
           ListAdapter listAdapter = listView.getAdapter();   
           if (listAdapter == null) {  
             return;  
        }  

           int totalHeight = 0;  
           int len = listAdapter.getCount();
           for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目  
             View listItem = listAdapter.getView(i, null, listView);   
             // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
             // Each row view is built fresh with a null convertView only for this measurement.
             listItem.measure(0, 0); // 计算子项View 的宽高   
             totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }  

           ViewGroup.LayoutParams params = listView.getLayoutParams();   
           // Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. With no rows
           // the divider term goes negative, so the only caller runs this for a non-empty list.
           params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
      }  
    }

    /**
     * Without a signed-in user, no request is made, no progress dialog shows and the caption stays
     * unset.
     */
    private void getCommentHttpRequest() {

        if (UserInfo.getCurrentUser() != null) {
            new GetComment()
                    .execute(RequestManager.getCommentRequest(
                            UserInfo.getCurrentUser().getUserId(),
                            UserInfo.getCurrentUser().getSessionId(),
                            mArticleId, 
                            mVmagid, 
                            mItemid));
        }

    }

    /**
     * Passes the ids in vmag, article, item order, unlike getCommentRequest's article, vmag, item
     * order; each call must match RequestManager's parameter order. The raw input text is sent,
     * spaces included.
     */
    private void postCommentHttpRequest() {
        if (UserInfo.getCurrentUser() != null) {
            new PostComment().execute(RequestManager.postCommentRequest(
                    UserInfo.getCurrentUser().getUserId(),
                    UserInfo.getCurrentUser().getSessionId(), 
                    mVmagid,
                    mArticleId,
                    mItemid,
                    mEditText.getText().toString()));
        }
    }

    /**
     * Informational dialog with only an OK button, whose handlers do nothing. Closing it leaves
     * the input dialog and its text as they were.
     */
    private void nullTextDialog() {
        VDialog vd = new VDialog(MagazineCommentNewActivity.this,
                new VDialog.VDialogClickListener() {

                    @Override
                    public void onConfirmListener() {

                    }

                    @Override
                    public void onCancelListener() {

                    }
                }, getResources().getString(R.string.null_content));
        vd.setOK(true);
        vd.setCancel(false);
        vd.show();
    }

    /**
     * Loads the comment XML off the UI thread and applies it on the UI thread. It runs from init
     * and again after a successful post.
     */
    private class GetComment extends
            AsyncTask<HttpGet, String, XmlPullParser> {
        /**
         * Set when the request throws. onPostExecute reads it to tell a failed request apart from
         * an empty comment list.
         */
        boolean error = false;

        @Override
        protected void onPreExecute() {
            showProgress(R.string.getcomment_in_process);
            super.onPreExecute();
        }

        @Override
        protected XmlPullParser doInBackground(HttpGet... httpGets) {
            error = false;
            XmlPullParser xmlPullParser = null;
            try {
                xmlPullParser = HttpHelper.getXML(httpGets[0]);
            } catch (Exception e) {
                error = true;
            }
            return xmlPullParser;
        }

        @Override
        protected void onPostExecute(XmlPullParser result) {
            try {
                // A null result from a failed request goes straight to ParserHelper, which catches
                // its own exceptions and returns null, so the failure toast below shows.
                mCommentList = ParserHelper.getCommentList(result);

                closeProgress();
                // Three outcomes. A non-empty list fills the view. An empty list with no error
                // shows "0评论" and the caption. An error or a null list shows the caption plus a
                // toast. Exceptions here are printed and otherwise ignored.
                if (!error && mCommentList != null
                        && !mCommentList.isEmpty()) {
                    getCommentSuccess();
                } else if (!error && mCommentList != null
                        && mCommentList.size() == 0) {
                    comment_cout.setText(0+"评论");
                    mMagzineCaption.setText(mBrandname + " " + mCaption
                            + mContext.getResources().getString(
                                    R.string.comment_name));
                } else {
                    getCommentFail();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }

    private void getCommentSuccess() {
        // The count text is the list size plus the suffix; for example, 5 comments give "5评论". The
        // list height is set after the adapter, so every comment row gets measured.
        comment_cout.setText(mCommentList.size()+"评论");
        mCommentAdapter = new PingLunAdapter(mContext,MagazineCommentNewActivity.this,mCommentList);
        mCommentResultListView.setAdapter(mCommentAdapter);
        new Utility().setListViewHeightBasedOnChildren(mCommentResultListView);

        // The caption is the brand, a space, the magazine name and the comment_name string.
        mMagzineCaption.setText(mBrandname + " " + mCaption
                + mContext.getResources().getString(R.string.comment_name));
    }

    /**
     * Sets the same caption as the success path, then toasts the no-result message.
     */
    private void getCommentFail() {
        mMagzineCaption.setText(mBrandname + " " + mCaption
                + mContext.getResources().getString(R.string.comment_name));
        Util.showToast(getApplicationContext(), R.string.null_comment_result, Toast.LENGTH_LONG);
    }

    /**
     * Sends the new comment. The "card" value in the response decides which dialog shows.
     */
    private class PostComment extends
            AsyncTask<HttpPost, String, XmlPullParser> {

        @Override
        protected XmlPullParser doInBackground(HttpPost... httpPosts) {
            XmlPullParser xmlPullParser = null;
            try {
                // Any exception is printed and null is returned, which ends in the fail dialog.
                xmlPullParser = HttpHelper.getXML(httpPosts[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return xmlPullParser;
        }

        @Override
        protected void onPostExecute(XmlPullParser result) {
            // A card without a result counts as a failure. "0" is the only value treated as
            // success; the value is lowercased and trimmed first.
            String returnStr = ParserHelper.getReturnString(result, "card");
            mResultStr = returnStr == null ? "" : returnStr.toLowerCase().trim();
            closeProgress();
            try {
                if ("0".equals(mResultStr)) {
                    postSuccessDialog();
                } else {
                    postFailDialog();
                }
                // The input is cleared after either dialog, so a rejected comment must be typed
                // again.
                mEditText.setText("");
            } catch (Exception e) {
                Log.e(TAG, "PostComment:" + e.getMessage());
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(R.string.comment_in_process);
            super.onPreExecute();
        }

    }

    /**
     * Entry point that writes the extras init reads. Null ids are allowed and become empty strings
     * there. No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
     */
    public static void invoke(Context context, ZineInfo zine, String articleId, String itemid, String vmagid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(context, MagazineCommentNewActivity.class);
        bundle.putSerializable("zine", zine);
        bundle.putString("articleid", articleId);
        bundle.putString("itemid", itemid);
        bundle.putString("vmagid", vmagid);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Listener that closes this screen, the same as back().
     */
    private View.OnClickListener backToPrePageListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MagazineCommentNewActivity.this.finish();
            }
        };
    }

    /**
     * Closes the input dialog before reporting success. Confirming fetches the comment list again
     * with the same ids, so the new comment appears, and then clears the input box.
     */
    private void postSuccessDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        VDialog vd = new VDialog(MagazineCommentNewActivity.this,
                new VDialog.VDialogClickListener() {

                    @Override
                    public void onConfirmListener() {
                        // Already dismissed above; dismissing a dialog that is not showing does
                        // nothing.
                        dialog.dismiss();
                        if (UserInfo.getCurrentUser() != null) {
                            new GetComment()
                                    .execute(RequestManager.getCommentRequest(
                                            UserInfo.getCurrentUser().getUserId(),
                                            UserInfo.getCurrentUser().getSessionId(),
                                            mArticleId, 
                                            mVmagid, 
                                            mItemid));
                            if (mEditText != null) {
                                mEditText.setText("");
                            }

                        }
                    }

                    @Override
                    public void onCancelListener() {

                    }
                }, getResources().getString(R.string.comment_post_success));
        vd.setOK(true);
        vd.setCancel(false);
        vd.show();
    }

    /**
     * OK-only dialog with no-op handlers. The input dialog is not dismissed here, so it stays open
     * behind it.
     */
    private void postFailDialog() {
        VDialog vd = new VDialog(MagazineCommentNewActivity.this,
                new VDialog.VDialogClickListener() {

                    @Override
                    public void onConfirmListener() {

                    }

                    @Override
                    public void onCancelListener() {

                    }
                }, getResources().getString(R.string.comment_post_fail));
        vd.setOK(true);
        vd.setCancel(false);
        vd.show();
    }

    /**
     * Creates the shared dialog on first use, then replaces its message and shows it.
     */
    private void showProgress(int stringId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(MagazineCommentNewActivity.this);
        }
        mProgressDialog.setMessage(getBaseContext().getResources().getString(
                stringId));
        mProgressDialog.show();
    }

    /**
     * The null check covers a close that happens before any progress was shown.
     */
    private void closeProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void postLevelAction() {
        try {
            UserInfo.getCurrentUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the message for a rating result. A null from the parser gives post_fail, and text
     * that becomes empty once spaces are removed gives post_success; otherwise the text without
     * its spaces is shown. Example: " rated 4 " shows "rated4".
     */
    private void postLevelRespons(XmlPullParser result) {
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
        VDialog vd = new VDialog(MagazineCommentNewActivity.this,
                new VDialog.VDialogClickListener() {

                    @Override
                    public void onConfirmListener() {

                    }

                    @Override
                    public void onCancelListener() {

                    }
                }, message);
        vd.setOK(true);
        vd.setCancel(false);
        vd.show();

    }

    /**
     * Sends a rating request, then closes the progress dialog and shows the result through
     * postLevelRespons. Exceptions from either step are logged.
     */
    private class PostRating extends
            AsyncTask<HttpGet, String, XmlPullParser> {

        @Override
        protected void onPreExecute() {
            showPostLevelProgress(R.string.date_posting);
            super.onPreExecute();
        }

        @Override
        protected XmlPullParser doInBackground(HttpGet... httpGets) {
            XmlPullParser xmlPullParser = null;
            try {
                xmlPullParser = HttpHelper.getXML(httpGets[0]);
            } catch (Exception e) {
                Log.e(TAG, "PostRating:" + e.getMessage());
            }
            return xmlPullParser;
        }

        @Override
        protected void onPostExecute(XmlPullParser result) {
            try {
                closePostLevelProgress();
                postLevelRespons(result);
            } catch (Exception e) {
                Log.e(TAG, "PostRating:" + e.getMessage());
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Uses the same shared ProgressDialog as showProgress, so a rating task and a comment task
     * never show separate progress dialogs.
     */
    private void showPostLevelProgress(int stringid) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(MagazineCommentNewActivity.this);
        }
        mProgressDialog.setMessage(getBaseContext().getResources().getString(
                stringid));
        mProgressDialog.show();
    }

    private void closePostLevelProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * When a user is signed in, fetches the magazine's level for the vmag id. The progress dialog
     * closes when the response arrives, before ParserHelper.getLevelMessage reads it.
     */
    private void getNewRank() {

        if (UserInfo.getCurrentUser() != null) {
            new AsyncTask<HttpGet, String, XmlPullParser>() {

                @Override
                protected void onPreExecute() {
                    showPostLevelProgress(R.string.loading_rating);
                    super.onPreExecute();
                }

                @Override
                protected XmlPullParser doInBackground(HttpGet... httpGets) {
                    XmlPullParser xmlPullParser = null;
                    try {
                        xmlPullParser = HttpHelper.getXML(httpGets[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return xmlPullParser;
                }

                @Override
                protected void onPostExecute(XmlPullParser result) {
                    closePostLevelProgress();
                    ParserHelper.getLevelMessage(result);
                    super.onPostExecute(result);
                }
            }.execute(RequestManager.getMagLevelRequest(
                    UserInfo.getCurrentUser().getUserId(),
                    UserInfo.getCurrentUser().getSessionId(),
                    mVmagid));
        }
    }
}
