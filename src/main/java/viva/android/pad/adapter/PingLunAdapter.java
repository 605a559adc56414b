/*
 * Binds Comment objects to rows from pinglun_item with three TextViews. The title view shows the
 * username, the info view shows the content, and the time view shows the date, while the comment's
 * own title is only logged. The inflater comes from the Activity passed to the constructor, and a
 * ViewHolder in each row's tag avoids repeat view lookups.
 */
package viva.android.pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.vmag.model.Comment;

public class PingLunAdapter extends BaseAdapter {
	
	ArrayList<Comment> mCommentList;

	/**
	 * Taken from the activity once in the constructor and reused for every new row.
	 */
	LayoutInflater flater;

	public PingLunAdapter(Context context, Activity activity,
			ArrayList<Comment> commentList) {

		flater = activity.getLayoutInflater();
		mCommentList = commentList;

	}

	@Override
	public int getCount() {

		// A null list gives a count of 0; getView needs a non-null list.
		return mCommentList != null ? mCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Comment comment = mCommentList.get(position);

		// Set in both branches below: a new holder for a new row, or the one kept in the recycled
		// row's tag.
		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.pinglun_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.pinglu_item_title);
			holder.info = (TextView) convertView
					.findViewById(R.id.pinglu_item_info);
			holder.time = (TextView) convertView
					.findViewById(R.id.pinglu_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Logs the comment's title and username at info level under the tag "UI" on every bind.
		Log.i("UI", comment.getTitle()+"  PingLun.adapter  "+comment.getUsername());
		
		// The view named title receives the username, not the comment's title.
		holder.title.setText(comment.getUsername());
		holder.time.setText(comment.getDate());
		holder.info.setText(comment.getContent());
		return convertView;
	}

	class ViewHolder {

		TextView title;
		TextView info;
		TextView time;

	}

}
