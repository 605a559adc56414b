/*
 * Shows a row of up to two search results, left and right, each with a brand title and a
 * description. onFinishInflate looks up the child views after inflation, so setData must only run
 * after that. setData fills the half chosen by index, tags it with the item and attaches the
 * shared click listener, which can tell the halves apart through getTag.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.android.pad.R;
import viva.android.pad.vmag.model.MagItem;

public class SearchWordItemLayout extends LinearLayout {
	LinearLayout leftLayout ;
	TextView leftInfo ;
	TextView leftTitle ;
	
	
	LinearLayout rightLayout;
	TextView rightInfo ;
	TextView rightTitle ;

	public SearchWordItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	@Override
	protected void onFinishInflate() {
		leftLayout = (LinearLayout)findViewById(R.id.search_item_left_layout);
		leftInfo = (TextView)findViewById(R.id.search_item_left_info_tv);
		leftTitle = (TextView)findViewById(R.id.search_item_left_title_tv);
		
		rightLayout = (LinearLayout)findViewById(R.id.search_item_right_layout);
		rightInfo = (TextView)findViewById(R.id.search_item_right_info_tv);
		rightTitle = (TextView)findViewById(R.id.search_item_right_itle_tv);
		
		super.onFinishInflate();
	}
	
	public void setData(MagItem magItem,int index,OnClickListener clickListener){
		
		// Index 0 fills the left half, 1 the right, and any other value changes nothing. Halves
		// are only ever made visible here, so a reused row keeps visible any half it showed
		// before.
		switch (index) {
		case 0:
			leftTitle.setText(magItem.getBrandname());
			leftInfo.setText(magItem.getDesc());
			leftLayout.setVisibility(View.VISIBLE);
			leftLayout.setTag(magItem);
			leftLayout.setOnClickListener(clickListener);
			break;

		case 1:
			rightTitle.setText(magItem.getBrandname());
			rightInfo.setText(magItem.getDesc());
			rightLayout.setVisibility(View.VISIBLE);
			rightLayout.setTag(magItem);
			rightLayout.setOnClickListener(clickListener);
			break;
		default:
			break;
		}
	}
	
	
}
