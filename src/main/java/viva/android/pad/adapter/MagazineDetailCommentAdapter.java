/*
 * Binds Comment objects to rows from comment_list_item that show a username, date, magazine title
 * and content. The four TextViews are found once per inflated row and kept in a CommentHolder set
 * as the row's tag. The text is set inside a try block that prints and swallows any exception. The
 * row is therefore still returned, keeping whatever text was set before the failure.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.vmag.model.Comment;
import viva.android.pad.vmag.model.CommentHolder;

public class MagazineDetailCommentAdapter extends BaseAdapter {

	ArrayList<Comment> mList;
	Context mContext;

	public MagazineDetailCommentAdapter(Context c, ArrayList<Comment> list) {
		mList = list;
		mContext = c;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0; getItem and getView need a non-null list.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = (Comment) getItem(position);
		RelativeLayout rlLayout = (RelativeLayout) convertView;

		CommentHolder holder;
		if (rlLayout == null) {
			// The inflater comes from the context's LAYOUT_INFLATER_SERVICE and is fetched again
			// on each new row.
			rlLayout = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.comment_list_item, null, false);
			// The holder is attached as the row's tag at once, so recycled rows reach these views
			// through getTag.
			holder = new CommentHolder();
			rlLayout.setTag(holder);

			holder.setUsername((TextView) rlLayout.findViewById(R.id.comment_username));
			holder.setDate((TextView) rlLayout.findViewById(R.id.comment_date));
			holder.setTitle((TextView) rlLayout.findViewById(R.id.comment_magazine_title));
			holder.setContent((TextView) rlLayout.findViewById(R.id.comment_content));
		} else {
			holder = (CommentHolder) rlLayout.getTag();
		}

		// Each setText runs in order, so an exception stops the later fields, which keep a
		// recycled row's old text.
		try {
			holder.getUsername().setText(comment.getUsername());
			holder.getDate().setText(comment.getDate());
			holder.getTitle().setText(comment.getTitle());
			holder.getContent().setText(comment.getContent());
		} catch (Exception e) {
			// Printed only; the row is returned as it is.
			e.printStackTrace();
		}

		return rlLayout;
	}
}
