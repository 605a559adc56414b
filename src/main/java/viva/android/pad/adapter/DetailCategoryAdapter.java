/*
 * Adapter for a list of a magazine's index entries: each row is the detailcategorylist layout with
 * the entry's name in its text view, and row ids equal positions.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.magzine.ZineIndex;

/**
 * 杂志目录列表，一行一个目录条目，位置与列表下标一一对应
 */
public class DetailCategoryAdapter extends BaseAdapter {
	ArrayList<ZineIndex> mList;
	Context mContext;

	public DetailCategoryAdapter(Context c, ArrayList<ZineIndex> list) {
		mContext = c;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, so the other methods, which index the list directly, are
		// not called.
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
		if (convertView == null) {
			// A recycled row is reused as given, and only a fresh row is inflated.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.detailcategorylist, null, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.detailcategorylist_text);
		text.setText(mList.get(position).getName());
		return convertView;
	}
}
