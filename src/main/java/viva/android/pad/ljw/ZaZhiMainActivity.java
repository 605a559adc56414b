/*
 * Builds a screen that stacks magazine item rows in a vertical container. It makes a fixed list of
 * placeholder strings and inflates one `zhazhi_item` row for every fourth entry. Each row is added
 * at full width with a top margin read from a dimension resource.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import viva.android.pad.R;

public class ZaZhiMainActivity extends Activity implements View.OnClickListener {

	LinearLayout zhazhiLayout;

	ArrayList<String> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		zhazhiLayout = (LinearLayout) findViewById(R.id.zhazhi_layout);

		// Eleven entries give rows at i = 0, 4 and 8, so three rows are added.
		arrayList = new ArrayList<String>();
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");
		arrayList.add("afasf");

		LayoutInflater flater = getLayoutInflater();

		// one item row is inflated for every four entries
		for (int i = 0; i < arrayList.size(); i++) {
			System.out.println(i % 4);
			if (i % 4 == 0) {
				View view = flater.inflate(R.layout.zhazhi_item, null);
				ZhaZhiItemLayout layout = (ZhaZhiItemLayout) view
						.findViewById(R.id.zhazhi_item_main_layout);

				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// `getDimension` returns pixels as a float; the cast truncates any fraction.
				par.topMargin = (int) getResources().getDimension(
						R.dimen.dimen_38_dip);
				zhazhiLayout.addView(view, par);

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

}
