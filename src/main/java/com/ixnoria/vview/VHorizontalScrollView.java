/*
 * Turns scroll offset changes into edge events: each change compares the old and new left offset
 * with 0 and with the largest reachable offset, and calls the listener once for each edge entered
 * or left.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that tells its listener when the scroll reaches or leaves either edge.
 */
public class VHorizontalScrollView extends HorizontalScrollView {

	IScrollStateListener listener;

	public interface IScrollStateListener {
		void onScrollMostLeft();

		void onScrollFromMostLeft();

		void onScrollMostRight();

		void onScrollFromMostRight();
	}

	public VHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollStateListener(IScrollStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null) {
			return;
		}
		// 最大滚动距离 = 内容宽度 - 可见宽度
		int most = 0;
		if (getChildCount() > 0) {
			// Example: a child 1200 wide in a 500 view with 20 padding per side gives 1200 - 460 =
			// 740; a narrower child clamps to 0.
			most = Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		}
		if (l <= 0 && oldl > 0) {
			listener.onScrollMostLeft();
		} else if (l > 0 && oldl <= 0) {
			listener.onScrollFromMostLeft();
		}
		if (l >= most && oldl < most) {
			listener.onScrollMostRight();
		} else if (l < most && oldl >= most) {
			listener.onScrollFromMostRight();
		}
	}
}
