/*
 * Draws page-indicator dots for a ViewAnimator: one outlined circle per child and a larger filled
 * circle for the displayed child, centred in the width given to the constructor. With the
 * one-argument constructor mAnimation stays null and nothing is drawn.
 */
package viva.android.pad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ViewAnimator;

import viva.android.pad.R;

public class PointCounterView extends View {

	private ViewAnimator mAnimation;

	private int mWidth;

	private int mcy = 15;

	private float mStartX;// 起始位置

	private float mradius = 5;

	private float mCurrentRadius = 8;

	private float mBallSpacing = 50.0f;

	private Context context;

	public PointCounterView(Context context) {
		super(context);
		this.context = context;
	}

	public PointCounterView(Context context, ViewAnimator animation, int width) {
		super(context);
		mAnimation = animation;
		this.context = context;
		mWidth = width;
		// A width of 400 with 3 children gives (400 - 15 - 100) / 2 = 142.5, so the centres fall
		// at 142.5, 197.5 and 252.5, each one radius plus spacing apart.
		mStartX = (mWidth - mAnimation.getChildCount() * mradius - (mAnimation
				.getChildCount() - 1) * mBallSpacing) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		Paint pCurrent = new Paint();
		p.setColor(getResources().getColor(R.color.point_color));
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		pCurrent.setColor(getResources().getColor(R.color.point_current_color));
		pCurrent.setAntiAlias(true);
		pCurrent.setStyle(Paint.Style.FILL);

		for (int i = 0; mAnimation != null && i < mAnimation.getChildCount(); i++) {
			if (i == mAnimation.getDisplayedChild()) {
				canvas.drawCircle(mStartX + i * mradius + i * mBallSpacing,
						mcy, mCurrentRadius, pCurrent);
			} else
				canvas.drawCircle(mStartX + i * mradius + i * mBallSpacing,
						mcy, mradius, p);
		}
		// Scheduling another redraw on every frame keeps the filled dot following the animator's
		// displayed child.
		postInvalidate();
		super.onDraw(canvas);
	}
}
