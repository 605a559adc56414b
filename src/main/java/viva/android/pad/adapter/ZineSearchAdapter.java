package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.SearchZineHolder;

/**
 * 搜索列表适配器
 */
public class ZineSearchAdapter extends BaseAdapter {
	
	ArrayList<MagItem> mList;
	Context mContext;

	public ZineSearchAdapter(Context context,ArrayList<MagItem> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Reuses convertView and its tagged SearchZineHolder, so findViewById runs only when a new row
	 * is inflated. A reused row shows the default cover until its own bitmap arrives; the cover is
	 * tagged with its item, so a late bitmap of an earlier item is not shown.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MagItem item = (MagItem) getItem(position);
		RelativeLayout zineV = (RelativeLayout) convertView;
		final SearchZineHolder holder;
		if (zineV == null) {
			zineV = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.zine_search_list, null, false);
			holder = new SearchZineHolder(); // 查找rating，并放入Hodler,以便下次重用
			zineV.setTag(holder);
			holder.image = (ImageView) zineV.findViewById(R.id.search_cover);
			holder.brandname = (TextView) zineV.findViewById(R.id.search_brandname);
			holder.desc = (TextView) zineV.findViewById(R.id.search_desc);
			holder.rating = (RatingBar) zineV.findViewById(R.id.search_ratingbar);
			holder.caption = (TextView) zineV.findViewById(R.id.search_period);
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_cover));
			holder.channel = (TextView) zineV.findViewById(R.id.search_channel);
		} else {
			holder = (SearchZineHolder) zineV.getTag();
		}

		// 书籍封面
		holder.image.setTag(item);
		if (item.getBitmap() == null) {
			// When the item has no bitmap, BitmapHelper is asked for one. A non-null return is
			// shown at once; otherwise the image is filled in later by success(), and a failure
			// leaves the default cover in place.
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_cover));
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
				@Override
				public void fail(String msg) {
				}

				@Override
				public void success(Bitmap bitmap) {
					if (bitmap != null && holder.image.getTag() == item) {
						holder.image.setImageBitmap(bitmap);
					}
				}
			}, item.getImg());
			if (bm != null) {
				holder.image.setImageBitmap(bm);
			}
		} else {
			holder.image.setImageBitmap(item.getBitmap());
		}

		holder.brandname.setText(item.getBrandname());
		holder.desc.setText(item.getDesc());
		holder.caption.setText(item.getCaption());//期
		// Level is halved for the RatingBar, so a level of 7 shows as 3.5 stars.
		holder.rating.setRating(item.getLevel() / 2.0F);
		// The channel label is wrapped in square brackets and prefixed with the search_category
		// string.
		holder.channel.setText("["+mContext.getResources().getString(R.string.search_category) +item.getChannelname()+"]");

		return zineV;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter shows no rows instead of failing.
		return mList != null ? mList.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Callers must pass a position below getCount(); a null list is not checked here.
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable across changes to the list.
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
