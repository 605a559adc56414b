/*
 * A LinearLayout that watches touches before its children to spot horizontal swipes. It records
 * the position on ACTION_DOWN, and on ACTION_UP it compares the X travel with a 50-pixel
 * threshold. A larger move calls the listener for that direction and intercepts the gesture.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class VLinearLayout extends LinearLayout {

	public VLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	float preX;// x坐标
	float preY;// y坐标

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			preX = ev.getX();// 获取x坐标
			preY = ev.getY();// 获取y坐标
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at x=100 and up at x=160 gives +60, a left-to-right swipe, while up at
			// 140 gives +40 and falls through to super. Returning true intercepts even with no
			// listener, so the child receives ACTION_CANCEL instead of ACTION_UP.
			if (ev.getX() - preX > 50) {// 向右滑
				if (onVLinearLayoutTouchEvent != null)
					onVLinearLayoutTouchEvent.onVLinearLayoutL2RTouchEvent();
				return true;
			} else if (ev.getX() - preX < -50) {// 向左滑
				if (onVLinearLayoutTouchEvent != null)
					onVLinearLayoutTouchEvent.onVLinearLayoutR2LTouchEvent();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/* 滑动监听 */
	OnVLinearLayoutTouchEvent onVLinearLayoutTouchEvent;

	public void setVLinearLayoutTouchEvent(OnVLinearLayoutTouchEvent l) {
		onVLinearLayoutTouchEvent = l;
	}

	public interface OnVLinearLayoutTouchEvent {
		public void onVLinearLayoutR2LTouchEvent();

		public void onVLinearLayoutL2RTouchEvent();
	};
}
