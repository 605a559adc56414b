/*
 * Shows MagItem covers, each with a progress bar, in rows inflated from mag_item. A bitmap already
 * cached on the item is drawn directly. Otherwise BitmapHelper.getBitmap is asked for one, and
 * success stores the bitmap back on the item, so later binds reuse it. Each row's image is tagged
 * with its item, and callbacks change the row only while that tag still matches. Every synchronous
 * path in getView hides the progress bar before returning.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.MagItem;

public class MagItemAdapter extends BaseAdapter {
	/**
	 * Built once from the context in the constructor; the context itself is not kept.
	 */
	private LayoutInflater mInflater;// 动态布局映射
	private List<MagItem> maglist;

	public MagItemAdapter(Context c, List<MagItem> maglist) {
		mInflater = LayoutInflater.from(c);
		this.maglist = maglist;
	}

	@Override
	public int getCount() {
		// No null guard, so the list passed in must be non-null.
		return maglist.size();
	}

	@Override
	public Object getItem(int position) {
		return maglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mag_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.mag_item_img);
			vh.pb = (ProgressBar) convertView.findViewById(R.id.mag_item_progressbar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final MagItem magItem = maglist.get(position);
		// The image is tagged with its item, so a late result for an earlier item is not shown.
		vh.img.setTag(magItem);
		// Only items with no cached bitmap start a load.
		if (magItem.getBitmap() == null) {

			final ViewHolder holderRef = vh;
			Bitmap magBitmap1 = BitmapHelper.getBitmap(new BitmapConsumer() {
				/**
				 * 成功回调函数
				 * 
				 * @param bitmap
				 *            ：从析出来的bitmap
				 */
				@Override
				public void success(Bitmap bitmap) {
					// Cached before the tag check, so even when the row has moved on, this item's
					// next bind draws at once.
					magItem.setBitmap(bitmap);
					if (holderRef.img.getTag() == magItem) {
						holderRef.img.setImageBitmap(bitmap);
						holderRef.pb.setVisibility(View.GONE);
					}
				}

				/**
				 * 失败回调函数
				 * 
				 * @param sPath
				 *            ：解析失败的地址
				 */
				@Override
				public void fail(String sPath) {
					// On failure the default cover is drawn only if the row still shows this item.
					if (holderRef.img.getTag() == magItem) {
						holderRef.img.setImageResource(R.drawable.default_cover);
					}
				}
			}, magItem.getImg());

			if (magBitmap1 != null) {
				magItem.setBitmap(magBitmap1);
				vh.img.setImageBitmap(magBitmap1);
				vh.pb.setVisibility(View.GONE);
			} else {
				// magBitmap1 is null here, so the cache stays empty and the next bind asks
				// BitmapHelper again.
				magItem.setBitmap(magBitmap1);
				vh.img.setImageResource(R.drawable.default_cover);
				// The bar is hidden on this path too, so while a load is pending the row shows
				// only the default cover.
				vh.pb.setVisibility(View.GONE);
			}
		} else {
			// The cached bitmap is drawn directly, with no load and no bar.
			vh.img.setImageBitmap(magItem.getBitmap());
			vh.pb.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView img;
		ProgressBar pb;

	}
}
