package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.BrandInfo;

/**
 * Shows brand categories with a cover image and caption.
 */
public class CategoryAdapter extends BaseAdapter {
	List<BrandInfo> McategoryList;
	Context mContext;

	public CategoryAdapter(Context c, List<BrandInfo> categoryList) {
		mContext = c;
		McategoryList = categoryList;
	}

	@Override
	public int getCount() {
		return McategoryList != null ? McategoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return McategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BrandInfo em = (BrandInfo) getItem(position);
		RelativeLayout llLayout = (RelativeLayout) convertView;
		CategoryHolder holder;
		if (llLayout == null) {
			llLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.category_item, null, false);
			holder = new CategoryHolder();
			llLayout.setTag(holder);
			holder.image = (ImageView) llLayout.findViewById(R.id.categoryitem_category_image);
			holder.brandName = (TextView) llLayout.findViewById(R.id.categoryitem_name);
		} else {
			holder = (CategoryHolder) llLayout.getTag();
		}

		// A bitmap already held by the BrandInfo is used directly; only otherwise is BitmapHelper
		// asked for one. The image is tagged with its item, so a late cover of an earlier item is
		// not shown, and shows the default cover while its own loads.
		holder.image.setTag(em);
		if (em.getBitmap() == null) {
			// The callback needs an effectively final reference to the holder, so it is copied
			// here.
			final CategoryHolder holderRef = holder;
			holder.image.setImageResource(R.drawable.default_cover);
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
				/**
				 * 成功回调函数
				 * 
				 * @param bitmap
				 *            ：从析出来的bitmap
				 */
				@Override
				public void success(Bitmap bitmap) {
					if (holderRef.image.getTag() == em) {
						holderRef.image.setImageBitmap(bitmap);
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
			}, em.getImg());
			// An immediate result is shown at once; a later one comes through success().
			if (bm != null) {
				holder.image.setImageBitmap(bm);
			}
		} else {
			holder.image.setImageBitmap(em.getBitmap());
		}

		holder.brandName.setText(em.getCaption());
		return llLayout;
	}

	class CategoryHolder {
		public ImageView image;
		public TextView brandName;
	}
}
