/*
 * Two rotation animations drive the switch: the outgoing child turns from 0 to 90 degrees about
 * the Y axis, then, after one duration's delay, the incoming child turns from -90 to 0, so the
 * halves run back to back rather than together.
 */
package viva.android.pad.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Shows one child at a time; showNext/showPrevious turn the current child away about its vertical
 * centre line and the next one in, like a card turned over.
 */
public class Transition3dLayout extends ViewAnimator {

	static final long DURATION = 300;

	public Transition3dLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOutAnimation(new Rotate3dAnimation(0, 90, 0));
		setInAnimation(new Rotate3dAnimation(-90, 0, DURATION));
	}

	/**
	 * 绕Y轴旋转的动画
	 */
	static class Rotate3dAnimation extends Animation {
		float fromDegrees;
		float toDegrees;
		float centerX;
		float centerY;
		Camera camera;

		Rotate3dAnimation(float fromDegrees, float toDegrees, long startOffset) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			setDuration(DURATION);
			setStartOffset(startOffset);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The pivot is the view's centre, taken from the size passed to initialize.
			centerX = width / 2f;
			centerY = height / 2f;
			camera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotates about the origin; moving the centre to the origin first and back
			// afterwards makes the turn pivot on the centre line.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
