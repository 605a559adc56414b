/*
 * Adapter that lists download items as rows of the zine_popu_item layout, each showing the item's
 * title; row ids equal positions and a null list shows no rows.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.vmag.model.DownloadItem;

/**
 * 阅读页中已下载杂志的弹出列表，每行显示杂志标题
 */
public class ZinePopuAdapter extends BaseAdapter {
	List<DownloadItem> list;
	LayoutInflater flater;

	public ZinePopuAdapter(List<DownloadItem> list, Context context) {
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the root's layout attributes from the XML are not applied;
			// recycled rows skip inflation and only get new text.
			convertView = flater.inflate(R.layout.zine_popu_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.zine_popu_item_title);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
