/*
 * Adapts a list of Comment objects into rows from comment_list_item. Each row carries a
 * CommentHolder in its tag with the username, date, magazine title and content TextViews. getView
 * reads the comment from the list directly and fills the four fields inside a try block that only
 * prints any exception. The row is returned even when filling fails partway.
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

public class MagzineCommentListAdapter extends BaseAdapter {

	private ArrayList<Comment> mCommentList;
	private Context mContext;

	public MagzineCommentListAdapter(Context c, ArrayList<Comment> commentList) {
		mContext = c;
		mCommentList = commentList;
	}

	@Override
	public int getCount() {
		// A null list yields a count of 0; the list must be non-null before any row is requested.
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
		// Read from the list directly rather than through getItem; the position must be in range,
		// or List.get throws.
		final Comment comment = mCommentList.get(position);
		RelativeLayout rlLayout = (RelativeLayout) convertView;

		CommentHolder holder;
		if (rlLayout == null) {
			// A new row is inflated only when none is recycled; the inflater is fetched from the
			// context's system service each time.
			rlLayout = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.comment_list_item, null, false);
			holder = new CommentHolder();
			rlLayout.setTag(holder);

			// These lookups happen once per inflated row; later binds use the holder from the tag.
			holder.setUsername((TextView) rlLayout.findViewById(R.id.comment_username));
			holder.setDate((TextView) rlLayout.findViewById(R.id.comment_date));
			holder.setTitle((TextView) rlLayout.findViewById(R.id.comment_magazine_title));
			holder.setContent((TextView) rlLayout.findViewById(R.id.comment_content));
		} else {
			holder = (CommentHolder) rlLayout.getTag();
		}

		// A failure in one setText leaves the remaining fields with a recycled row's previous
		// text.
		try {
			holder.getUsername().setText(comment.getUsername());
			holder.getDate().setText(comment.getDate());
			holder.getTitle().setText(comment.getTitle());
			holder.getContent().setText(comment.getContent());
		} catch (Exception e) {
			// The exception is printed and dropped, so the list keeps drawing.
			e.printStackTrace();
		}

		return rlLayout;
	}

}
