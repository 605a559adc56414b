/*
 * Draws a centred logo with four dot bitmaps placed above its top-left corner, and the first dot
 * bounces. While the view is visible, onDraw advances the bounce and calls invalidate, forming a
 * redraw loop that onVisibilityChanged stops by clearing mDraw.
 */
package viva.android.pad.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import viva.android.pad.R;

public class Splash extends View{
	
	public final static String TAG = Splash.class.getName();
	
	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		dots = new Bitmap[4];
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false keeps the bitmaps at their pixel size, so the pixel offsets in dotPos
		// line up on any screen density.
		opts.inScaled = false;	
		dots[0] = BitmapFactory.decodeResource(res, R.drawable.dot0, opts);
		dots[1] = BitmapFactory.decodeResource(res, R.drawable.dot1, opts);
		dots[2] = BitmapFactory.decodeResource(res, R.drawable.dot2, opts);
		dots[3] = BitmapFactory.decodeResource(res, R.drawable.dot3, opts);
		logo = BitmapFactory.decodeResource(res, R.drawable.splash, opts);
	}

	Bitmap[] dots;
	Bitmap logo;
	int[][] dotPos = {{74,18},{110,72},{164,74},{211,27}};
	int startV = 36;
	int v = startV;
	int s = 0;
	int t = 0;
	int g = 4;
	int dv = 10;
	Paint paint = new Paint();
	
	private long mLastTime;

	
	public void updatePhysics() {
		long now = System.currentTimeMillis();

		// 每100ms更新一次弹跳位置
		if (now - mLastTime >= 100) {
			mLastTime = now;
			t ++;
			// With v = 36 and g = 4, s rises to 80 at t = 4 and 5 and returns to 0 at t = 9; v
			// then halves by integer division to 18, 9, 4, 2, 1 and 0, and v reaching 0 restarts
			// the bounce at 36.
			s = v * t - g * t * t;
			if (s <= 0) {
				s = 0;
				v /= 2;
				t = 0;
			}
			if (v <= 0 && s <= 0) {//（不下坠或运动到最低点）->开始
				v = startV;
				t = 0;
				s = 0;
			}
		}
	}
	
	private int mCanvasWidth;
	private int mCanvasHeight;
	boolean mDraw = true;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCanvasWidth = w;
		mCanvasHeight = h;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = mCanvasWidth;
		int h = mCanvasHeight;

		int x = (w - logo.getWidth()) / 2;
		int y = (h - logo.getHeight()) / 2;

		//背景
		canvas.drawRect(0, 0, w, h, paint);
		canvas.drawBitmap(logo, x, y, null);//画logo
		for (int i = 0; i < dots.length; i ++) {
			// Each dot sits dotPos[i][0] to the right of the logo's left edge and dotPos[i][1]
			// above its top; only dot 0 is lifted further, by s.
			canvas.drawBitmap(dots[i], dotPos[i][0] + x, y - dotPos[i][1] - (i == 0 ? s : 0), null);
		}
		
		if (mDraw) {
			updatePhysics();
			
			invalidate();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		mDraw = visibility == View.VISIBLE;
		
	}
	
}
