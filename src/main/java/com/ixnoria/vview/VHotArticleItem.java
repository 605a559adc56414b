/*
 * A vertical LinearLayout that keeps its Context; init() appends one ImageView with a fixed
 * drawable background after any children already present.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.android.pad.R;

/**
 * Stacks children vertically. Both constructors fix the orientation.
 */
public class VHotArticleItem extends LinearLayout {

	private Context context;
	
	public VHotArticleItem(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	public VHotArticleItem(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * The ImageView is built from the stored Context and added with default layout parameters.
	 */
	private void init(){
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.asus_lan1280_780);
		addView(iv);
	}

}
