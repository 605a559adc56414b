/*
 * A ViewFlipper whose flips can also be driven by horizontal swipes. A touch down pauses automatic
 * flipping and records the position; on up, flipping restarts, and a swipe of more than 10 pixels
 * shows the previous or next child with push animations, logs the gesture through Log.insertAction
 * and intercepts the event. Automatic flips go through the overridden showNext, which sets
 * animations via chooseAnimation. Each out-animation reports the new current child's id to the
 * listener when it ends, so setAnimationListener must be called before any flip completes.
 */
package viva.android.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.Random;

import viva.android.pad.Const;
import viva.android.pad.R;
import viva.android.pad.util.Log;

public class AdViewFilpper extends ViewFlipper {
	public final static String TAG = AdViewFilpper.class.getName();

	/**
	 * When false, touches pass straight to the children and dispatchTouchEvent does not restart
	 * flipping.
	 */
	private boolean bAnimation = true;

	private OnAnimationListener listener;

	public AdViewFilpper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnAnimationListener {
		public void onAnimationStart();

		public void onAnimationEnd(int index);
	}

	public void setAnimationListener(OnAnimationListener listener) {
		this.listener = listener;
	}

	public void setAnimatinable(boolean b) {
		bAnimation = b;
	}

	/**
	 * Set on each down and read on the matching up to measure the horizontal swipe.
	 */
	float preX, preY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!bAnimation) {
			return false;
		}

		boolean flag = true;

		switch (ev.getAction()) {
		// 手指按下，记录位置并暂停自动翻页
		case MotionEvent.ACTION_DOWN:
			preX = ev.getX();
			preY = ev.getY();
			stopFlipping();
			break;
		// 手指抬起，滑动距离足够时自己处理翻页并拦截事件
		case MotionEvent.ACTION_UP:
			// 事件处理完成，打开
			startFlipping();

			// With the down at x = 100, an up at 115 gives 15 > 10 and shows the previous child; a
			// move of 10 pixels or less either way falls through to the parent's check.
			if (ev.getX() - preX > 10) {
				Log.insertAction(Const.ID_GESTURE_LEFT_RIGHT);
				// left->right
				this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_left_in));
				Animation animation = AnimationUtils.loadAnimation(getContext(),
						R.anim.push_right_out);
				animation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						android.util.Log.d(TAG, "AdViewFilpper->showPrevious()->onAnimationEnd"
								+ (getCurrentView().getId()));
						listener.onAnimationEnd(getCurrentView().getId());
					}
				});
				this.setOutAnimation(animation);
				this.showPrevious();
				// Returning true takes the up away from the touched child, which receives a cancel
				// instead, so a swipe is not also taken as a tap.
				return flag;
			}

			if (ev.getX() - preX < -10) {
				Log.insertAction(Const.ID_GESTURE_RIGHT_LEFT);
				// right->left
				this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_right_in));
				Animation animation = AnimationUtils.loadAnimation(getContext(),
						R.anim.push_left_out);
				animation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						android.util.Log.d(TAG, "AdViewFilpper->showNext()->onAnimationEnd="
								+ (getCurrentView().getId()));
						listener.onAnimationEnd(getCurrentView().getId());
					}
				});
				this.setOutAnimation(animation);
				// super.showNext skips this class's override, so chooseAnimation does not replace
				// the swipe animations set just above.
				super.showNext();
				return flag;
			}

			break;
		}

		// 由父类进行判断是否拦截
		flag = super.onInterceptTouchEvent(ev);

		return flag;
	}

	/**
	 * A cancelled gesture, or a down that no child takes, never brings the up that restarts
	 * flipping in onInterceptTouchEvent, so flipping is restarted here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (bAnimation && (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| (ev.getAction() == MotionEvent.ACTION_DOWN && !handled))) {
			startFlipping();
		}
		return handled;
	}

	@Override
	public void showNext() {
		// ViewFlipper's automatic flipping calls showNext, so each timed flip gets
		// chooseAnimation's animations and listener.
		chooseAnimation();
		super.showNext();
	}

	private void chooseAnimation() {
		Random rand = new Random();
		int randomValue = Math.abs(rand.nextInt());
		int id = randomValue % 5;
		Animation animation = null;

		// 固定使用左右推入动画
		id = 1;

		switch (id) {
		case 0:
			this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.push_up_in));
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.push_up_out);
			this.setOutAnimation(animation);
			break;
		case 1:
			this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.push_left_in));
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.push_right_out);
			this.setOutAnimation(animation);
			break;
		case 2:
		case 3:
			this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_in));
			animation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			this.setOutAnimation(animation);
			break;
		case 4:
			this.setInAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.zoom_enter));
			animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.zoom_exit);
			this.setOutAnimation(animation);
			break;
		}

		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// Skips the callback when no child is showing, such as after all children are
				// removed.
				if ((getCurrentView() == null)) {
					return;
				}
				listener.onAnimationEnd(getCurrentView().getId());
			}
		});
	}

}
