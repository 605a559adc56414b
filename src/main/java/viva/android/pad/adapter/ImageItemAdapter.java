/*
 * Builds grid cells in code rather than inflating a layout. Each cell is a bare ImageView, 80 by
 * 120 pixels and fit-centred, that shows default_cover until BitmapHelper supplies the MagItem's
 * image. The cell is tagged with its item before the request, and the callback draws only while
 * that tag is unchanged. A bitmap returned at once is drawn straight away.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.MagItem;

public class ImageItemAdapter extends BaseAdapter {
	// 放在Grid中的元素列表
	private List<MagItem> mList;
	// 定义上下文
	private Context mContext;

	/**
	 * 适配器的构造器
	 * 
	 * @param array
	 *            是一个元素列表
	 * @param c
	 *            是一个上下文对象
	 */
	public ImageItemAdapter(List<MagItem> array, Context c) {

		mList = array;
		mContext = c;
	}

	@Override
	public int getCount() {

		// No null guard, so the list passed in must be non-null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 得到某个位置上的View，position是这个View的位置，convertView是需要更新的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView itemImageView;

		if (convertView == null) {
			// Created only when there is no recycled cell; a reused cell keeps the size and
			// scaling set here.
			itemImageView = new ImageView(mContext);
			// AbsListView.LayoutParams suit a grid or list parent; these sizes are raw pixels, not
			// density-independent units.
			itemImageView.setLayoutParams(new AbsListView.LayoutParams(80, 120));
			itemImageView.setAdjustViewBounds(false);
			itemImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else
			itemImageView = (ImageView) convertView;

		// Reset on every bind, so a recycled cell does not keep the previous item's cover while
		// the new one loads.
		itemImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_cover));

		final ImageView imageRef = itemImageView;
		// The cell is tagged with its item, so a late cover of an earlier item is not shown.
		final MagItem item = mList.get(position);
		itemImageView.setTag(item);
		Bitmap bitmap = BitmapHelper.getBitmap(new BitmapConsumer() {
			/**
			 * 成功回调函数
			 * 
			 * @param bitmap
			 *            ：从析出来的bitmap
			 */
			@Override
			public void success(Bitmap bitmap) {
				// Reference comparison with the tag set above; a cell reused for another item
				// ignores this result.
				if (imageRef.getTag() == item) {
					imageRef.setImageBitmap(bitmap);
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
			}
		}, mList.get(position).getImg());
		// A non-null return means the image was ready at once, so it replaces the placeholder.
		if (bitmap != null) {
			itemImageView.setImageBitmap(bitmap);
		}

		return itemImageView;
	}
}
