/*
 * Adapts a list of AdItem objects into image-only rows for an AdapterView. Each row is inflated
 * from adimage_layout once, and its ImageView is cached in a RankItemHolder stored as the row's
 * tag, so recycled rows skip the view lookup. On every bind, getView tags the ImageView with its
 * item and asks BitmapHelper for the item's image. The callback compares that tag before drawing,
 * so a row reused for another item ignores the old result.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.AdItem;

public class AdAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller's later edits show after notifyDataSetChanged; a null list
	 * only makes getCount return 0.
	 */
	private List<AdItem> mMaglist;
	private Context mContext;

	public AdAdapter(Context c, List<AdItem> maglist) {
		mContext = c;
		mMaglist = maglist;
	}

	@Override
	public int getCount() {
		return mMaglist != null ? mMaglist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null or range check here: the position must lie in 0..size-1, or List.get throws.
		return mMaglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout rlLayout = (RelativeLayout) convertView;
		final AdItem magItem = (AdItem) getItem(position);

		// Final so the anonymous BitmapConsumer below can reach the same holder after getView
		// returns.
		final RankItemHolder holderRef;
		if (rlLayout == null) {
			// Inflated with no parent, so the layout root's own layout params are not resolved
			// against the list.
			rlLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.adimage_layout, null, false);
			holderRef = new RankItemHolder();
			holderRef.image = (ImageView) rlLayout.findViewById(R.id.adimage_adimage);
			rlLayout.setTag(holderRef);
		} else {
			holderRef = (RankItemHolder) rlLayout.getTag();
		}

		// A non-null return means the bitmap was ready at once; otherwise success may arrive later,
		// and sets the image only while the row still shows this item. The old image is cleared
		// meanwhile.
		holderRef.image.setTag(magItem);
		holderRef.image.setImageBitmap(null);
		Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {

			@Override
			public void success(Bitmap bitmap) {
				// Reference comparison: it passes only if no later bind has retagged this
				// ImageView with another item.
				if (holderRef.image.getTag() == magItem) {
					holderRef.image.setImageBitmap(bitmap);
				}
			}

			@Override
			public void fail(String sPath) {

			}

		}, magItem.getImg());
		if (bm != null) {
			holderRef.image.setImageBitmap(bm);
		}

		return rlLayout;
	}

	/**
	 * Caches the row's ImageView; one instance lives per inflated row, as that row's tag.
	 */
	class RankItemHolder {
		public ImageView image;
	}
}
