/*
 * Shows a two-column row of magazine search results, each half with a cover image, brand title,
 * description and caption. onFinishInflate finds the child views once inflation is complete, so
 * setData must run after that. setData fills the half picked by index, loads its cover through the
 * shared ImageDownloader, and tags the clickable layout with the item so one listener can serve
 * both halves.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.android.pad.R;
import viva.android.pad.vmag.model.MagItem;

public class SearchZhaZhiItemLayout extends LinearLayout {
	LinearLayout leftLayout ;
	TextView leftInfo ;
	TextView leftTitle ;
	ImageView leftImage ;
	RelativeLayout search_result_left;
	TextView leftTime;
	
	LinearLayout rightLayout;
	TextView rightInfo ;
	TextView rightTitle ;
	ImageView rightImage ;
	TextView rightTime;
	RelativeLayout search_result_right;

	public SearchZhaZhiItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	@Override
	protected void onFinishInflate() {
		leftLayout = (LinearLayout)findViewById(R.id.search_item_zhazhi_left_layout);
		leftInfo = (TextView)findViewById(R.id.search_item_zhazhi_left_info);
		leftTitle = (TextView)findViewById(R.id.search_item_zhazhi_left_title);
		leftImage = (ImageView)findViewById(R.id.search_item_zhazhi_left_img);
		leftTime = (TextView)findViewById(R.id.search_item_zhazhi_left_time);
		
		rightLayout = (LinearLayout)findViewById(R.id.search_item_zhazhi_right_layout);
		rightInfo = (TextView)findViewById(R.id.search_item_zhazhi_right_info);
		rightTitle = (TextView)findViewById(R.id.search_item_zhazhi_right_title);
		rightImage = (ImageView)findViewById(R.id.search_item_zhazhi_right_img);
		rightTime = (TextView)findViewById(R.id.search_item_zhazhi_right_time);
		
		// These outer containers are separate from the clickable LinearLayouts; setData makes both
		// visible for the chosen half.
		search_result_left = (RelativeLayout)findViewById(R.id.search_result_left);
		search_result_right = (RelativeLayout)findViewById(R.id.search_result_right);
		
		super.onFinishInflate();
	}
	
	public void setData(MagItem magItem,int index,OnClickListener clickListener,
			Context mContext){
		
		// Index 0 fills the left half and 1 the right; any other index does nothing, and nothing
		// here hides a half again.
		switch (index) {
		case 0:
			
			Log.i("UI", "left = " + SearchZhaZhiItemLayout.class.getSimpleName() + 
					"Bitamp = " + magItem.getBitmap() + " imageUrl " + magItem.getImg());
			search_result_left.setVisibility(View.VISIBLE);
			leftTitle.setText(magItem.getBrandname());
			leftInfo.setText(magItem.getDesc());
			
			// The default cover is the placeholder while the image for getImg is fetched into
			// leftImage.
			ImageDownloader.getInstance(mContext, R.drawable.default_cover).download(magItem.getImg(), leftImage);
			leftTime.setText(magItem.getCaption());
			leftLayout.setVisibility(View.VISIBLE);
			leftLayout.setTag(magItem);
			leftLayout.setOnClickListener(clickListener);
			break;

		case 1:
			Log.i("UI", "right = " + SearchZhaZhiItemLayout.class.getSimpleName() + 
					"Bitamp = " + magItem.getBitmap() + " imageUrl " + magItem.getImg());

			search_result_right.setVisibility(View.VISIBLE);
			ImageDownloader.getInstance(mContext, R.drawable.default_cover).download(magItem.getImg(), rightImage);
			rightTitle.setText(magItem.getBrandname());
			rightInfo.setText(magItem.getDesc());
			rightTime.setText(magItem.getCaption());
			rightLayout.setVisibility(View.VISIBLE);
			// The tag carries the item to the shared click listener, which receives only the
			// clicked view.
			rightLayout.setTag(magItem);
			rightLayout.setOnClickListener(clickListener);
			break;
		default:
			break;
		}
	}
	
	
}
