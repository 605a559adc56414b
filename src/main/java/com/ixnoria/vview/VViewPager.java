package com.ixnoria.vview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still works when it is off.
 */
public class VViewPager extends ViewPager {

	private boolean scrollable = true;

	public VViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With scrolling off, super is never called, so the touch is reported unhandled and no
		// drag starts.
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves every touch to the page's own children.
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
