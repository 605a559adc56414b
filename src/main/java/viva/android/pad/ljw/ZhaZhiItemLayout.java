/*
 * Lays out a row of up to four magazine cells, each with a cover icon, a title, two underlined
 * period labels and "more" and "subscription" image buttons. `onFinishInflate` caches every child
 * and underlines the period labels. `setData` reveals the cell chosen by index, loads its cover
 * and sets its title. It calls `refreshBefores` to show up to two earlier periods, tags each
 * control with the `MagItem` and attaches the shared listener. Ids are reassigned so one listener
 * can tell the kind of control from the id and the item from the tag.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.vmag.model.MagItem;

public class ZhaZhiItemLayout extends LinearLayout {

	LinearLayout layout1, layout2, layout3, layout4;

	TextView time1, time2, time3, time4, time1_2, time2_2, time3_2, time4_2,
			title1, title2, title3, title4;

	ImageView icon1, icon2, icon3, icon4;

	ImageView tv_more_1, tv_subscription_1, tv_more_2, tv_subscription_2,
			tv_more_3, tv_subscription_3, tv_more_4, tv_subscription_4;

	public ZhaZhiItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Icons get `ID_MIN`; in `setData` the period labels get `ID_MIN` + 1 and + 2, "more" gets + 3
	 * and "subscription" + 4, the same in every cell.
	 */
	public static int ID_MIN = 10001;
	public static int ID_MAX = 10020;

	@Override
	protected void onFinishInflate() {
		layout1 = (LinearLayout) findViewById(R.id.zhazhi_item_layout_1);
		time1 = (TextView) findViewById(R.id.zhazhi_time_tv_1);
		// `Paint.setFlags` replaces the whole flag set, so underline becomes the paint's only
		// flag.
		time1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		time1_2 = (TextView) findViewById(R.id.zhazhi_time2_tv_1);
		time1_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		title1 = (TextView) findViewById(R.id.zhazhi_title_tv_1);
		icon1 = (ImageView) findViewById(R.id.zhazhi_icon_img_1);

		layout2 = (LinearLayout) findViewById(R.id.zhazhi_item_layout_2);
		time2 = (TextView) findViewById(R.id.zhazhi_time_tv_2);
		time2_2 = (TextView) findViewById(R.id.zhazhi_time2_tv_2);
		time2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time2_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		title2 = (TextView) findViewById(R.id.zhazhi_title_tv_2);
		icon2 = (ImageView) findViewById(R.id.zhazhi_icon_img_2);

		layout3 = (LinearLayout) findViewById(R.id.zhazhi_item_layout_3);
		time3 = (TextView) findViewById(R.id.zhazhi_time_tv_3);
		time3_2 = (TextView) findViewById(R.id.zhazhi_time2_tv_3);
		time3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time3_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		title3 = (TextView) findViewById(R.id.zhazhi_title_tv_3);
		icon3 = (ImageView) findViewById(R.id.zhazhi_icon_img_3);

		layout4 = (LinearLayout) findViewById(R.id.zhazhi_item_layout_4);
		time4 = (TextView) findViewById(R.id.zhazhi_time_tv_4);
		time4_2 = (TextView) findViewById(R.id.zhazhi_time2_tv_4);
		time4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		time4_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		title4 = (TextView) findViewById(R.id.zhazhi_title_tv_4);
		icon4 = (ImageView) findViewById(R.id.zhazhi_icon_img_4);

		tv_more_1 = (ImageView) findViewById(R.id.tv_more_1);
		tv_subscription_1 = (ImageView) findViewById(R.id.tv_subscription_1);
		tv_more_2 = (ImageView) findViewById(R.id.tv_more_2);
		tv_subscription_2 = (ImageView) findViewById(R.id.tv_subscription_2);
		tv_more_3 = (ImageView) findViewById(R.id.tv_more_3);
		tv_subscription_3 = (ImageView) findViewById(R.id.tv_subscription_3);
		tv_more_4 = (ImageView) findViewById(R.id.tv_more_4);
		tv_subscription_4 = (ImageView) findViewById(R.id.tv_subscription_4);

		// All four icons share one id, 10001, unlike the 10000 used by the home-page tiles.
		icon1.setId(ID_MIN);
		icon2.setId(ID_MIN);
		icon3.setId(ID_MIN);
		icon4.setId(ID_MIN);
		System.out.println("---------onFinishInflate");
		super.onFinishInflate();
	}

	/**
	 * The cover is loaded through the `ImageDownloader` instance with `default_cover` passed as
	 * its drawable; only the item's image URL is used here.
	 */
	public void setImage(ImageView view, final MagItem magItem) {
		ImageDownloader.getInstance(getContext(), R.drawable.default_cover)
				.download(magItem.getImg(), view);
	}

	/**
	 * Index 0–3 selects the cell; any other index changes nothing. Each case sets the same things
	 * in a slightly different order; none of the steps depend on each other.
	 */
	public void setData(MagItem o, int index, View.OnClickListener listener) {

		switch (index) {
		case 0:
			layout1.setVisibility(LinearLayout.VISIBLE);
			title1.setText(o.getCaption());
			icon1.setTag(o);
			setImage(icon1, o);

			time1.setTag(o);
			time1_2.setTag(o);

			tv_more_1.setTag(o);
			tv_subscription_1.setTag(o);

			// Runs before the ids change, so it acts on the views as just looked up.
			refreshBefores(o, time1, time1_2);

			// Ids are set on every call, so a cell filled again keeps the same values.
			time1.setId(ID_MIN + 1);
			time1_2.setId(ID_MIN + 2);

			tv_more_1.setId(ID_MIN + 3);
			tv_subscription_1.setId(ID_MIN + 4);

			icon1.setOnClickListener(listener);

			time1.setOnClickListener(listener);
			time1_2.setOnClickListener(listener);
			tv_more_1.setOnClickListener(listener);
			tv_subscription_1.setOnClickListener(listener);
			break;
		case 1:
			layout2.setVisibility(LinearLayout.VISIBLE);
			icon2.setOnClickListener(listener);
			setImage(icon2, o);

			time2.setOnClickListener(listener);
			time2_2.setOnClickListener(listener);

			tv_more_2.setOnClickListener(listener);
			tv_subscription_2.setOnClickListener(listener);

			title2.setText(o.getCaption());

			refreshBefores(o, time2, time2_2);
			icon2.setTag(o);

			time2.setTag(o);
			time2_2.setTag(o);

			tv_more_2.setTag(o);
			tv_subscription_2.setTag(o);

			time2.setId(ID_MIN + 1);
			time2_2.setId(ID_MIN + 2);

			tv_more_2.setId(ID_MIN + 3);
			tv_subscription_2.setId(ID_MIN + 4);

			break;
		case 2:
			layout3.setVisibility(LinearLayout.VISIBLE);
			icon3.setOnClickListener(listener);
			setImage(icon3, o);

			time3.setOnClickListener(listener);
			time3_2.setOnClickListener(listener);

			tv_more_3.setOnClickListener(listener);
			tv_subscription_3.setOnClickListener(listener);

			title3.setText(o.getCaption());

			refreshBefores(o, time3, time3_2);
			icon3.setTag(o);

			time3.setTag(o);
			time3_2.setTag(o);

			tv_more_3.setTag(o);
			tv_subscription_3.setTag(o);

			time3.setId(ID_MIN + 1);
			time3_2.setId(ID_MIN + 2);

			tv_more_3.setId(ID_MIN + 3);
			tv_subscription_3.setId(ID_MIN + 4);

			break;
		case 3:
			layout4.setVisibility(LinearLayout.VISIBLE);
			icon4.setOnClickListener(listener);
			setImage(icon4, o);

			time4.setOnClickListener(listener);
			time4_2.setOnClickListener(listener);

			tv_more_4.setOnClickListener(listener);
			tv_subscription_4.setOnClickListener(listener);

			refreshBefores(o, time4, time4_2);
			title4.setText(o.getCaption());
			icon4.setTag(o);

			time4.setTag(o);
			time4_2.setTag(o);

			tv_more_4.setTag(o);
			tv_subscription_4.setTag(o);

			time4.setId(ID_MIN + 1);
			time4_2.setId(ID_MIN + 2);

			tv_more_4.setId(ID_MIN + 3);
			tv_subscription_4.setId(ID_MIN + 4);

			break;
		default:
			break;
		}

	}

	// shows the periods of up to two earlier issues; both views stay hidden otherwise
	private void refreshBefores(MagItem o, TextView t1, TextView t2) {
		// Both labels are hidden first so a refilled cell does not keep earlier text; `INVISIBLE`
		// keeps their space in the layout.
		t1.setVisibility(TextView.INVISIBLE);
		t2.setVisibility(TextView.INVISIBLE);
		ArrayList<MagItem> list = o.getBefores();
		if (list != null) {
			// Only sizes 1 and 2 show anything. Three earlier items, for example, match neither
			// branch and leave both labels hidden.
			if (list.size() == 1) {
				t1.setText(list.get(0).getPeriod());
				t1.setVisibility(TextView.VISIBLE);
			} else if (list.size() == 2) {
				t1.setText(list.get(0).getPeriod());
				t2.setText(list.get(1).getPeriod());
				t1.setVisibility(TextView.VISIBLE);
				t2.setVisibility(TextView.VISIBLE);
			}
		}

	}

}
