/*
 * A LinearLayout that keeps a page index and a Zine; initZine stores the zine and reads its page
 * count.
 */
package viva.android.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import viva.android.pad.magzine.Zine;

public class ZineSeekBar extends LinearLayout{

	public ZineSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	int mIndex;
	Zine mZine;
	private void initZine(Zine zine){
		mZine = zine;
		if (mZine != null){
			zine.getPages().size();
		}
	}
}
