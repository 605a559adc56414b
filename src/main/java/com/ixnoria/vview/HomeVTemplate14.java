/*
 * A LinearLayout subclass that adds no layout or drawing behavior of its own; each of its two
 * constructors only passes its arguments to the superclass and keeps the Context in a field.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeVTemplate14 extends LinearLayout {
	
	private Context context;
	public HomeVTemplate14(Context context) {
		super(context);
		this.context = context;
	}
	
	public HomeVTemplate14(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	
}
