/*
 * Fills one tile of a home-page block from `MagItem` data: one large entry with image, caption and
 * description, plus four small icon-and-caption slots. After XML inflation, `onFinishInflate`
 * caches the child views. Each `setData` call then fills the slot chosen by its index. Slot images
 * come from the bitmap already held on the `MagItem`, or are fetched through `BitmapHelper` and
 * stored back on the item. The clickable views share one id and carry their `MagItem` as a tag, so
 * one listener can handle every slot by reading the tag.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.MagItem;

public class ShouYeLeftItemLayout extends LinearLayout {

	LinearLayout imgLayout;
	TextView time1, time2, time3, time4, time5, info1, time1_2;
	ImageView left_icon_1, left_icon_2, left_icon_3, left_icon_4, left_icon_5;
	/**
	 * Shared id given to the image layout and all five icons once inflation ends;
	 * `ShouYeRightItemLayout` uses the same value.
	 */
	public static final int ID = 10000;

	public ShouYeLeftItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		imgLayout = (LinearLayout) findViewById(R.id.shouye_item_left_1_lalyout);
		time1 = (TextView) findViewById(R.id.shouye_item_left_time_tv_1);
		time2 = (TextView) findViewById(R.id.shouye_item_left_time_tv_2);
		time3 = (TextView) findViewById(R.id.shouye_item_left_time_tv_3);
		time4 = (TextView) findViewById(R.id.shouye_item_left_time_tv_4);
		time5 = (TextView) findViewById(R.id.shouye_item_left_time_tv_5);

		info1 = (TextView) findViewById(R.id.shouye_item_left_info_tv_1);

		left_icon_1 = (ImageView) findViewById(R.id.shouye_item_left_icon_img_1);
		left_icon_2 = (ImageView) findViewById(R.id.shouye_item_left_icon_img_2);
		left_icon_3 = (ImageView) findViewById(R.id.shouye_item_left_icon_img_3);
		left_icon_4 = (ImageView) findViewById(R.id.shouye_item_left_icon_img_4);
		left_icon_5 = (ImageView) findViewById(R.id.shouye_item_left_icon_img_5);

		// Ids are replaced only after every `findViewById` above has run, because once renumbered
		// these views can no longer be found by their resource ids.
		imgLayout.setId(ID);
		left_icon_1.setId(ID);
		left_icon_2.setId(ID);
		left_icon_3.setId(ID);
		left_icon_4.setId(ID);
		left_icon_5.setId(ID);

		super.onFinishInflate();
	}

	/**
	 * A bitmap already cached on the item is shown at once. Otherwise the helper is asked for it:
	 * a non-null return is shown and cached straight away, while a later `success` callback does
	 * the same. `fail` changes nothing, so the view keeps whatever image it had.
	 */
	public void setImage(final ImageView view, final MagItem magItem) {
		if (magItem.getBitmap() == null) {
			Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
				public void success(Bitmap bitmap) {
					magItem.setBitmap(bitmap);
					view.setImageBitmap(bitmap);
				}

				public void fail(String message) {
				}
			}, magItem.getImg());
			if (bm != null) {
				magItem.setBitmap(bm);
				view.setImageBitmap(bm);
			}
		} else {
			view.setImageBitmap(magItem.getBitmap());
		}

	}

	/**
	 * Index picks the slot, and the order is not sequential: 0 is the large entry, 1 fills icon 2,
	 * 2 fills icon 4, 3 fills icon 3 and 4 fills icon 5. Any other index is ignored. Each filled
	 * view is tagged with the `MagItem` so the listener can tell which item was clicked.
	 */
	public void setData(MagItem o, int index, View.OnClickListener listener) {

		switch (index) {
		case 0:
			// Only the large entry shows a description, and here the whole image layout, not the
			// icon, receives the tag and the click listener.
			imgLayout.setTag(o);
			setImage(left_icon_1, o);
			imgLayout.setVisibility(ImageView.VISIBLE);
			time1.setText(o.getCaption());
			info1.setText(o.getDesc());
			imgLayout.setOnClickListener(listener);

			break;
		case 1:
			setImage(left_icon_2, o);
			left_icon_2.setTag(o);
			left_icon_2.setOnClickListener(listener);
			time2.setVisibility(TextView.VISIBLE);
			time2.setText(o.getCaption());
			left_icon_2.setVisibility(ImageView.VISIBLE);
			left_icon_2.setOnClickListener(listener);

			break;
		case 2:
			setImage(left_icon_4, o);
			left_icon_4.setTag(o);
			left_icon_4.setOnClickListener(listener);
			time4.setVisibility(TextView.VISIBLE);
			time4.setText(o.getCaption());
			left_icon_4.setVisibility(ImageView.VISIBLE);
			left_icon_4.setOnClickListener(listener);

			break;
		case 3:
			setImage(left_icon_3, o);
			left_icon_3.setTag(o);
			left_icon_3.setOnClickListener(listener);
			time3.setVisibility(TextView.VISIBLE);
			time3.setText(o.getCaption());
			left_icon_3.setVisibility(ImageView.VISIBLE);
			left_icon_3.setOnClickListener(listener);

			break;
		case 4:
			setImage(left_icon_5, o);
			left_icon_5.setTag(o);
			left_icon_5.setOnClickListener(listener);
			time5.setVisibility(TextView.VISIBLE);
			time5.setText(o.getCaption());
			left_icon_5.setVisibility(ImageView.VISIBLE);
			left_icon_5.setOnClickListener(listener);

			break;

		default:
			break;
		}

	}

}
