/*
 * A ViewAnimator that never intercepts touches and never consumes them in onTouchEvent, which
 * returns false for every action. While a finger moves it asks its ancestors not to intercept, and
 * it lifts that request on up or cancel.
 */
package viva.android.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

/**
 * 
 * 滑动时禁止父容器拦截触摸事件
 * 
 */
public class MagViewAnimator extends ViewAnimator {

	ChildChangedListener listener;

	public interface ChildChangedListener {
		void childChanged(int cIndex, int childindex);
	}

	public void setOnChildChangedListener(ChildChangedListener listener) {
		this.listener = listener;
	}

	public MagViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	float preX, preY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:
			// Keeps a scrolling parent from taking over the gesture mid-move.
			requestDisallowInterceptTouchEvent(true);

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return false;
	}
}
