/*
 * Shows Bookmark rows with a title, the brand name wrapped in double angle brackets, a date and a
 * delete icon. An edit flag, held in the adapter and read on each bind, decides whether the delete
 * icon is shown. Tapping the icon casts the context to BookMarkActivity and calls deleteBookmark,
 * so the adapter must be built with that activity as its context. Row views are reused through a
 * BookMarkHolder kept in each row's tag.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.BookMarkActivity;
import viva.android.pad.vmag.model.Bookmark;

public class BookmarkAdapter extends BaseAdapter {
	/**
	 * A null list gives a count of 0; getItem and getView need a non-null list.
	 */
	private List<Bookmark> MbookmarkList;
	private Context mContext;
	/**
	 * False by default, so delete icons stay hidden until setEditable(true) is called.
	 */
	private boolean mIsEditable;

	public BookmarkAdapter(Context c, List<Bookmark> bookmarkList) {
		mContext = c;
		MbookmarkList = bookmarkList;
	}

	/**
	 * 要调用notifyDataSetChanged()
	 */
	public void setEditable(boolean isEditable) {
		mIsEditable = isEditable;
	}

	public boolean isEditable() {
		return mIsEditable;
	}

	@Override
	public int getCount() {
		return MbookmarkList != null ? MbookmarkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return MbookmarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rlLayout = (RelativeLayout) convertView;
		final Bookmark bookmark = (Bookmark) getItem(position);

		BookMarkHolder holder;
		if (rlLayout == null) {
			// Inflated only when no recycled row is supplied; the holder's four views are then
			// looked up once.
			rlLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.book_mark_item, null, false);
			holder = new BookMarkHolder();
			rlLayout.setTag(holder);

			holder.title = (TextView) rlLayout.findViewById(R.id.book_mark_title);
			holder.brandname = (TextView) rlLayout.findViewById(R.id.book_mark_brandname);
			holder.date = (TextView) rlLayout.findViewById(R.id.book_mark_date);
			holder.deleteImage = (ImageView) rlLayout.findViewById(R.id.book_mark_delete_image);
		} else {
			holder = (BookMarkHolder) rlLayout.getTag();
		}

		// bound on every call so a recycled row deletes its current bookmark
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {

			// The cast needs mContext to be a BookMarkActivity; with any other context this throws
			// ClassCastException.
			@Override
			public void onClick(View v) {
				((BookMarkActivity) mContext).deleteBookmark(bookmark);
			}

		});

		// GONE rather than INVISIBLE, so the hidden icon takes no room in the row.
		if (isEditable()) {
			holder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImage.setVisibility(View.GONE);
		}

		holder.title.setText(bookmark.getName());
		// Plain string concatenation: a brand "Travel" shows as "<<Travel>>", and a null brand
		// shows as "<<null>>".
		holder.brandname.setText("<<" + bookmark.getBrandname() + ">>");
		holder.date.setText(bookmark.getDate());
		return rlLayout;
	}

	private class BookMarkHolder {
		public TextView title;
		public TextView date;
		public TextView brandname;
		public ImageView deleteImage;
	}
}
