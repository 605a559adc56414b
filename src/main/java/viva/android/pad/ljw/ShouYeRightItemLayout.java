/*
 * Fills the right-hand tile of a home-page block, the mirror of the left tile. It has four small
 * icon-and-caption slots and one large entry with caption, description and a clickable layout.
 * `onFinishInflate` caches the children and gives the clickable ones a shared id. Each `setData`
 * call then fills one slot by index, tagging it with its `MagItem` for a shared click listener.
 * Images are taken from the item's cached bitmap, or fetched through `BitmapHelper` and cached
 * back on the item.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.android.pad.R;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.MagItem;

public class ShouYeRightItemLayout extends LinearLayout {

	LinearLayout imgLayout;

	TextView time1, time2, time3, time4, time5, info1, time1_2;

	ImageView right_icon_6, right_icon_7, right_icon_8, right_icon_9,
			right_icon_10;
	/**
	 * Same value as `ShouYeLeftItemLayout.ID`, so a listener cannot tell the two tiles apart by id
	 * alone; the tag carries the item.
	 */
	public static final int ID = 10000;

	public ShouYeRightItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		imgLayout = (LinearLayout) findViewById(R.id.shouye_item_right_10_lalyout);

		time1 = (TextView) findViewById(R.id.shouye_item_right_time_tv_6);
		time2 = (TextView) findViewById(R.id.shouye_item_right_time_tv_7);
		time3 = (TextView) findViewById(R.id.shouye_item_right_time_tv_8);
		time4 = (TextView) findViewById(R.id.shouye_item_right_time_tv_9);
		time5 = (TextView) findViewById(R.id.shouye_item_right_time_tv_10);

		info1 = (TextView) findViewById(R.id.shouye_item_right_info_tv_10);

		right_icon_6 = (ImageView) findViewById(R.id.shouye_item_right_icon_img_6);
		right_icon_7 = (ImageView) findViewById(R.id.shouye_item_right_icon_img_7);
		right_icon_8 = (ImageView) findViewById(R.id.shouye_item_right_icon_img_8);
		right_icon_9 = (ImageView) findViewById(R.id.shouye_item_right_icon_img_9);
		right_icon_10 = (ImageView) findViewById(R.id.shouye_item_right_icon_img_10);

		// Must follow the lookups above, since the views lose their resource ids here.
		imgLayout.setId(ID);
		right_icon_6.setId(ID);
		right_icon_7.setId(ID);
		right_icon_8.setId(ID);
		right_icon_9.setId(ID);
		right_icon_10.setId(ID);

		super.onFinishInflate();
	}

	/**
	 * Cached bitmap first; else the helper's immediate non-null result, or a later `success`
	 * callback, is shown and cached on the item. A `fail` leaves the view unchanged.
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
	 * Index-to-slot order: 0 is icon 6 with `time1`, 1 is icon 8 with `time3`, 2 is icon 7 with
	 * `time2`, 3 is icon 9 with `time4`, and 4 is the large entry. Other indexes do nothing.
	 */
	public void setData(MagItem o, int index, View.OnClickListener listener) {
		Log.i("UI", "rigt = index = " + index);
		switch (index) {
		case 0:
			right_icon_6.setTag(o);
			right_icon_6.setVisibility(ImageView.VISIBLE);
			time1.setVisibility(TextView.VISIBLE);
			time1.setText(o.getCaption());
			right_icon_6.setOnClickListener(listener);
			setImage(right_icon_6, o);
			break;
		case 1:
			right_icon_8.setTag(o);
			right_icon_8.setOnClickListener(listener);
			right_icon_8.setVisibility(ImageView.VISIBLE);
			time3.setVisibility(TextView.VISIBLE);
			time3.setText(o.getCaption());
			right_icon_8.setVisibility(ImageView.VISIBLE);
			setImage(right_icon_8, o);
			break;
		case 2:
			right_icon_7.setTag(o);
			right_icon_7.setVisibility(ImageView.VISIBLE);
			time2.setVisibility(TextView.VISIBLE);
			time2.setText(o.getCaption());
			right_icon_7.setVisibility(ImageView.VISIBLE);
			right_icon_7.setOnClickListener(listener);
			setImage(right_icon_7, o);
			break;
		case 3:
			right_icon_9.setTag(o);
			right_icon_9.setOnClickListener(listener);
			right_icon_9.setVisibility(ImageView.VISIBLE);
			time4.setText(o.getCaption());
			time4.setVisibility(TextView.VISIBLE);
			setImage(right_icon_9, o);
			break;
		case 4:
			// For the large entry the tag and listener go on the surrounding layout, not on
			// `right_icon_10`. Control then falls into `default`, which only breaks.
			setImage(right_icon_10, o);
			right_icon_10.setVisibility(ImageView.VISIBLE);
			time5.setText(o.getCaption());
			time5.setVisibility(TextView.VISIBLE);
			info1.setText(o.getDesc());
			info1.setVisibility(TextView.VISIBLE);
			imgLayout.setTag(o);
			imgLayout.setVisibility(LinearLayout.VISIBLE);
			imgLayout.setOnClickListener(listener);
		default:
			break;
		}

	}
}
