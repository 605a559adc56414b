/*
 * Binds HotArticleItem objects to rows from hot_article_item, each showing an image, a title and a
 * content text. Views are cached in a HotArticleHolder stored as the row's tag. Image loading is
 * handed entirely to the ImageDownloader instance from getInstance, with default_cover_300 as the
 * resource passed to it. That call gets the ImageView itself rather than a callback.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.ljw.ImageDownloader;
import viva.android.pad.vmag.model.HotArticleHolder;
import viva.android.pad.vmag.model.HotArticleItem;

public class HotArtcileAdapter extends BaseAdapter {
	private List<HotArticleItem> mList;
	private Context mContext;

	public HotArtcileAdapter(Context c, List<HotArticleItem> list) {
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
		// Logs every requested position under an empty tag.
		Log.d("", "position===" + position);
		final HotArticleItem item = (HotArticleItem) getItem(position);

		final HotArticleHolder holderRef;
		View llLayout = convertView;

		if (llLayout == null) {
			// The cast needs the layout's root to be a LinearLayout, or this throws
			// ClassCastException.
			llLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.hot_article_item, null, false);
			holderRef = new HotArticleHolder();
			llLayout.setTag(holderRef);

			holderRef.image = (ImageView) llLayout.findViewById(R.id.hot_article_item_image);
			holderRef.content = (TextView) llLayout.findViewById(R.id.hot_article_item_desc);
			holderRef.title = (TextView) llLayout.findViewById(R.id.hot_article_item_title);
		} else {
			holderRef = (HotArticleHolder) llLayout.getTag();
		}

		// No tag is set on the image here; passing the ImageView leaves any matching of late
		// images to recycled rows to ImageDownloader.
		ImageDownloader.getInstance(mContext, R.drawable.default_cover_300).download(item.getImg(), holderRef.image);
		holderRef.content.setText(item.getContent());
		holderRef.title.setText(item.getTitle());
		return llLayout;
	}

}
