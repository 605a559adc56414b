/*
 * Builds a home page column by inflating item layouts into a vertical LinearLayout, driven by a
 * list of thirteen fixed strings. Only indices divisible by 5 add a view, and those views
 * alternate between the left and right item layouts, each with a top margin. onClick only logs the
 * clicked view's tag.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.android.pad.R;

public class ShouYeActivity extends Activity implements View.OnClickListener {
	ArrayList<String> arrayList;
	LinearLayout zhazhiLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		zhazhiLayout = (LinearLayout) findViewById(R.id.zhazhi_layout);

		arrayList = new ArrayList<String>();
		arrayList.add("afasf");
		arrayList.add("afasf_1");
		arrayList.add("afasf_2");
		arrayList.add("afasf_3");
		arrayList.add("afasf_4");
		arrayList.add("afasf_5");
		arrayList.add("afasf_6");
		arrayList.add("afasf_7");
		arrayList.add("afasf_8");
		arrayList.add("afasf+9");
		arrayList.add("afasf_10");
		arrayList.add("afasf_11");
		arrayList.add("afasf_12");

		LayoutInflater flater = getLayoutInflater();
		boolean islefy = true;
		ShouYeLeftItemLayout layout = null;
		for (int i = 0; i < arrayList.size(); i++) {
			View view = null;
			Log.i("UI", "i%5 = " + layout);
			// Of 0 to 12, only i = 0, 5 and 10 pass: 0 adds a left item, 5 a right item and 10 a
			// left item again, so three views are added.
			if (i % 5 == 0) {
				if (islefy) {
					view = flater.inflate(R.layout.shouye_item_left, null);
					layout = (ShouYeLeftItemLayout) view
							.findViewById(R.id.shouye_item_left_main_layout);
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// getDimension returns pixels for the dip resource, and the cast truncates the
					// fraction.
					par.topMargin = (int) getResources().getDimension(
							R.dimen.dimen_38_dip);
					zhazhiLayout.addView(view, par);
					// This branch runs only while islefy is true, so it always sets it false; the
					// right branch likewise always sets it true.
					if (islefy) {
						islefy = false;
					} else {
						islefy = true;
					}
				} else {
					view = flater.inflate(R.layout.shouye_item_right, null);
					ShouYeRightItemLayout rightLayout = (ShouYeRightItemLayout) view
							.findViewById(R.id.shouye_item_right_main_layout);
					LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					par.topMargin = (int) getResources().getDimension(
							R.dimen.dimen_38_dip);
					zhazhiLayout.addView(view, par);
					// layout is cleared after a right item, and here it only feeds the log line.
					layout = null;
					if (islefy) {
						islefy = false;
					} else {
						islefy = true;
					}
				}
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	@Override
	public void onClick(View v) {
		Log.i("UI", "onClick" + v.getTag());
		
	}
	
}
