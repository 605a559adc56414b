/*
 * A LinearLayout that keeps its construction context and package-visible fields for a point count
 * and a focused point index.
 */
package viva.android.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PointsView extends LinearLayout {

	/**
	 * 点的个数
	 */
	int mPointNum;

	/**
	 * 选中点的索引
	 */
	int mFocusedIndex;
	
	Context context ;

	public PointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
