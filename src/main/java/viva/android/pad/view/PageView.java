/*
 * Shows the pages of a Zine as a zoomable, pannable view: one page in portrait, a two-page spread
 * in landscape, with the neighbouring pages drawn beside it. A single Matrix built from matrixX,
 * matrixY and matrixScale places every page, and touch handlers change those three values
 * directly. When a finger lifts, the inner Transformer picks a target (flip forward, flip back, or
 * snap back inside bounds) and steps toward it one frame per onDraw. A finished flip calls
 * changePage, which releases bitmaps leaving a small window around the current page and fetches or
 * downloads those entering it. setOrientation and initView must both run before drawing, because
 * onDraw reads zine without a null check and draws pages only for a known orientation.
 */
package viva.android.pad.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.BadTokenException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.VDialog;
import viva.android.pad.ZineActivity;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZinePageItem;
import viva.android.pad.util.DeviceInfo;
import viva.android.pad.util.Log;

public class PageView extends View {
	public final static String TAG = PageView.class.getName();
	/**
	 * Static, so shared by every instance; resetImageWH overwrites both once, from the first page
	 * bitmap it is given.
	 */
	public static float mBitmapWidth = 768;
	public static float mBitmapHeight = 1004;
	/**
	 * Index of the page drawn at the canvas origin; in landscape this is the left page of the
	 * spread.
	 */
	int currentPage;
	Zine zine;
	private ProgressDialog mLoadingDialog;
	Context context;

	/**
	 * Fetch and release loops run i from an index to index + 3 and touch page i - 2, so the cached
	 * window for index 5 is pages 3 to 6.
	 */
	public static final int MAX_CACHE_PAGES = 3;
	public static final int MAX_DOWNLOAD_PAGES = 3;

	DisplayMetrics dis;
	/**
	 * Maps page units to screen pixels, so (matrixX, matrixY) is the screen position of the
	 * current page's top-left corner.
	 */
	Matrix matrix;
	float fitScale;
	float minScale;
	float matrixScale;
	float matrixX;
	float matrixY;
	float maxScale = 2;

	/**
	 * bw and bh are in page units, scaled by the matrix; dw is a gap in screen pixels, divided by
	 * the scale when drawn inside the matrix.
	 */
	float bh = 1305;// 页面高度
	float bw = 998;// 页面宽度
	float dw = 53;// 相邻页面之间的间隔宽度

	boolean mBitmapInit = false;

	boolean mFlip = false;
	boolean mFliping = false;

	// 横竖判断
	int orientation;

	private Paint mPaint = new Paint();
	float downX;
	float downY;
	float moveX;
	float moveY;

	/**
	 * Pointer positions from the previous pinch step, one row per finger; both arrays are cleared
	 * to null when a finger lifts.
	 */
	float[][] preXY = null;
	float[][] currentXY = null;
	private static final float TOUCH_TOLERANCE = 4;

	boolean checking = false;
	int w, h;

	/**
	 * Only allocates paints, the matrix and the Transformer; orientation and content arrive later
	 * through setOrientation and initView.
	 */
	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 將畫筆設定為抗鋸齒
		mPaint.setAntiAlias(true);
		mFocusPaint = new Paint();

		this.context = context;

		dis = context.getResources().getDisplayMetrics();
		matrix = new Matrix();

		transformer = new Transformer();
	}

	/**
	 * 设置横竖屏并计算初始缩放与位置<br>
	 * 竖屏：1<br>
	 * 横屏：2
	 * 
	 */
	public void setOrientation(int ori) {
		this.orientation = ori;

		int sw = dis.widthPixels;
		int sh = dis.heightPixels;

		// Orientation values other than the two handled leave the scale and offsets unchanged.
		switch (ori) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// Fits one page into half the screen width; for example, on 1280x800, min(640/998,
			// 800/1305) ≈ 0.613 and matrixX ≈ 640 - 612 = 28, so the left page's right edge sits
			// at the screen's middle.
			minScale = matrixScale = Math.min(sw / 2 / bw, sh / bh);
			matrixX = sw / 2 - bw * matrixScale;
			matrixY = 0;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			// For example, on 800x1280 the scale is 800/998 ≈ 0.80, so the page is 1046 px tall
			// and matrixY ≈ 117 centres it vertically.
			minScale = matrixScale = Math.min(sw / bw, sh / bh);
			matrixY = (sh - bh * matrixScale) / 2;
			matrixX = 0;
			break;
		default:
			break;
		}

		// Rebuilds the matrix so the next draw uses the new scale and offset; minScale is also the
		// snap-back scale Transformer uses, and the fit scale a double tap returns to.
		fitScale = minScale;
		updateMatrix();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Moves one page in portrait or one spread (two pages) in landscape, clamped to [0, size - 1];
	 * for example, landscape at page 4 of 6 going forward gives 6, clamped to 5.
	 */
	public void flipPage(boolean forward) {
		int f = forward ? 1 : -1;
		int from = currentPage;
		int to = currentPage;

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			to += f * 1;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			to += f * 2;
			break;
		default:
			break;
		}

		if (to < 0) {
			to = 0;
		}

		currentPage = currentPage >= 0 ? currentPage : 0;

		int t = zine.getPages().size();
		if (to > t - 1) {
			to = t - 1;
		}

		currentPage = currentPage > t - 1 ? t - 1 : currentPage;

		changePage(from, to);
	}

	/**
	 * Returns null for any index outside the list, so callers can ask for neighbours past either
	 * end; if zine is null the exception is caught and null is returned.
	 */
	public ZinePage getZinePage(int page) {
		ZinePage zp = null;
		try {
			zp = zine.getPages().size() > page && page >= 0 ? zine.getPages()
					.get(page) : null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return zp;

	}

	public ZinePage getCurrentZinePage() {
		return getZinePage(currentPage);
	}

	/**
	 * Unlike changePage, this only fetches pages page - 2 to page + 3 from local storage, releases
	 * every other page and never downloads.
	 */
	public void setPage(int page) {
		currentPage = page;

		int i = 0;
		for (ZinePage zp : zine.getPages()) {
			if (i >= page - 2 && i <= page + 3) {
				zp.fetchBitmap(zine.getId());
			} else {
				zp.release();
			}
			i++;
		}

		System.gc();
		invalidate();

	}

	private Paint mFocusPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		// f is 12 dip; the page counter "n/total" is drawn after the matrix is restored, so it
		// stays fixed at the top while the pages pan and zoom.
		int f = (int) this.getResources()
				.getDimension(R.dimen.dimen_12_dip);
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			drawV(canvas);
			// 设置分页显示数字位置
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.BLACK);
			float s = this.getResources().getDimension(
					R.dimen.dimen_14_dip);
			mPaint.setTextSize(s);
			canvas.drawText(String.valueOf(currentPage + 1) + "" + "/"
					+ zine.getPages().size(), dis.widthPixels - (f * 4),
					f * 2, mPaint);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			drawH(canvas);
			// 设置分页显示数字位置
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.BLACK);
			float s1 = this.getResources().getDimension(
					R.dimen.dimen_14_dip);
			mPaint.setTextSize(s1);
			// The left counter sits near the screen's middle and the right one near its right
			// edge; the right counter is skipped when the spread's right page does not exist.
			if (currentPage + 1 <= zine.getPages().size()) {
				canvas.drawText(String.valueOf(currentPage + 1) + "" + "/"
						+ zine.getPages().size(), dis.widthPixels / 2 - (f * 2),
						f * 2, mPaint);
			}
			if (currentPage + 2 <= zine.getPages().size()) {
				canvas.drawText(String.valueOf(currentPage + 2)
						+ "" + "/"
						+ zine.getPages().size(), dis.widthPixels / 2
						+ dis.widthPixels / 2 - (f * 2), f * 2, mPaint);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Draws six pages: the previous spread, the current spread at the origin and the next spread,
	 * with a dw-pixel gap only between spreads.
	 */
	private void drawH(Canvas canvas) {
		canvas.save();

		canvas.concat(matrix);

		if (zine != null) {
			// Dividing by the scale keeps the gap at dw screen pixels at any zoom; at scale 0.5,
			// dx is 106 page units, which draws as 53 px.
			float dx = dw / matrixScale;

			drawPage(canvas, 0 - 2 * bw - dx, 0, getZinePage(currentPage - 2));
			drawPage(canvas, 0 - bw - dx, 0, getZinePage(currentPage - 1));

			drawPage(canvas, 0, 0, getZinePage(currentPage));
			drawPage(canvas, 0 + bw, 0, getZinePage(currentPage + 1));

			drawPage(canvas, 0 + 2 * bw + dx, 0, getZinePage(currentPage + 2));
			drawPage(canvas, 0 + 3 * bw + dx, 0, getZinePage(currentPage + 3));
		}

		canvas.restore();

		// Each frame advances the Transformer one step and requests another frame, so the
		// animation runs only while the view keeps redrawing.
		if (transformer.animating) {
			transformer.animate();
			invalidate();
		}

	}

	/**
	 * Translate first, then pre-scale, so page point p lands at (matrixX, matrixY) + matrixScale ×
	 * p.
	 */
	private void updateMatrix() {
		matrix.setTranslate(matrixX, matrixY);
		matrix.preScale(matrixScale, matrixScale);
	}

	/**
	 * Keeps the current page's centre fixed while zooming; for example, going from 0.5 to 0.6
	 * shifts matrixX left by 998 × 0.1 / 2 ≈ 50.
	 */
	private void updateScale(float scale) {
		matrixX -= ((bw * (scale - matrixScale)) / 2);
		matrixY -= ((bh * (scale - matrixScale)) / 2);

		matrixScale = scale;
		updateMatrix();
	}

	/**
	 * Sets an absolute position and scale; move, the Transformer steps and endAnimate all go
	 * through here.
	 */
	private void updateScale(float x, float y, float scale) {
		matrixX = x;
		matrixY = y;
		matrixScale = scale;
		updateMatrix();
	}

	/**
	 * 竖屏 繪畫
	 */
	private void drawV(Canvas canvas) {

		canvas.save();

		if (zine != null) {
			canvas.concat(matrix);

			// Neighbours sit one page width plus the dw-pixel gap to either side of the current
			// page.
			drawPage(canvas, 0 - bw - dw / matrixScale, 0,
					getZinePage(currentPage - 1));

			drawPage(canvas, 0, 0, getZinePage(currentPage));

			drawPage(canvas, 0 + bw + dw / matrixScale, 0,
					getZinePage(currentPage + 1));
		}

		canvas.restore();

		if (transformer.animating) {
			transformer.animate();
			invalidate();
		}
	}

	private void drawPage(Canvas canvas, float pageX, float pageY,
			ZinePage zp) {
		
		if (zp != null) {
			// 畫圖片
			Bitmap bitmap = zp.getPageInfo().getBitmap();
			// w and h keep the size of the last bitmap drawn.
			if (bitmap != null) {
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				canvas.drawBitmap(bitmap, pageX, pageY, mPaint);
			} else {
				// A page with no bitmap yet is filled white only in portrait; in landscape nothing
				// is drawn for it.
				mPaint.setColor(Color.WHITE);

				// 竖屏时图片未加载则用白色铺满
				switch (orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					canvas.drawRect(
							pageX,
							pageY,
							pageX + DeviceInfo.screenWidth
									+ 300,
							pageY + DeviceInfo.screenHeight
									+ 500, mPaint);
					break;
				default:
					break;
				}
			}

			// 畫焦點元素
			for (ZinePageItem zpi : zp.getPageItems()) {
				Bitmap focus = zpi.getIconBitmap();
				if (focus != null) {
					canvas.drawBitmap(focus, zpi.getLeftTopX() + pageX,
							zpi.getLeftTopY() + pageY, mFocusPaint);
				}
			}
		}
	}

	/**
	 * from = -1 makes changePage skip releasing and fetch the whole window around page without
	 * skipping any index.
	 */
	public void initView(Zine zine, int page) {
		this.zine = zine;

		if (page >= 0) {
			changePage(-1, page);
		}

	}

	/**
	 * 返回两根指头的距离
	 * 
	 * @param xy
	 * @return
	 */
	private float caculateDistance(float[][] xy) {
		// Sums the sides of the closed polygon through all pointers, starting with the edge from
		// the first point to the last; for two fingers at (0,0) and (30,40) it returns 50 + 50 =
		// 100.
		float a = 0;
		int l = xy.length;
		float lastX = xy[0][0];
		float lastY = xy[0][1];
		for (int i = l - 1; i >= 0; i--) {
			float x = xy[i][0];
			float y = xy[i][1];
			a += FloatMath.sqrt((x - lastX) * (x - lastX) + (y - lastY)
					* (y - lastY));
			lastX = x;
			lastY = y;
		}

		return a;
	}

	/**
	 * 取各指头的X与Y坐标<br>
	 * 即：[指头的][X或者Y]
	 * 
	 * @param event
	 * @return
	 */
	private float[][] getPointersXY(MotionEvent event) {
		// Rows follow pointer index order in the event, which checkTolerance relies on to compare
		// the same finger across events.
		float[][] xy = new float[event.getPointerCount()][2];
		for (int i = 0; i < xy.length; i++) {
			xy[i][0] = event.getX(i);
			xy[i][1] = event.getY(i);
		}
		return xy;
	}

	/**
	 * 检测是否移动过距离，也就是滑动屏幕
	 */
	private boolean checkTolerance(MotionEvent event) {
		// An exception from reading a pointer index the event no longer has is caught, and the
		// result stays false unless an earlier finger already moved.
		boolean bl = false;
		try {
			if (preXY != null) {
				for (int i = 0; i < preXY.length; i++) {
					float x = event.getX(i);
					float y = event.getY(i);
					if (Math.abs(preXY[i][0] - x) > TOUCH_TOLERANCE
							|| Math.abs(preXY[i][1] - y) > TOUCH_TOLERANCE) {
						bl = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bl;
	}

	/**
	 * @param event
	 */
	private boolean handleMove(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		if (pointerCount > 1) {
			// The first multi-finger move only records positions; scaling starts on the next move
			// that passes the tolerance.
			if (preXY == null) {
				preXY = getPointersXY(event);
			} else {
				// 如果移动过距离，也就是滑动屏幕
				if (checkTolerance(event)) {
					currentXY = getPointersXY(event);
					float a = caculateDistance(preXY);// 先前两指头的距离
					float b = caculateDistance(currentXY);// 当前两指头的距离
					// Dividing the perimeter change by the finger count turns it into the change
					// in spacing for two fingers: spacing 50 → 60 gives perimeters 100 → 120 and h
					// = 10.
					float h = (b - a) / pointerCount;// 算个平均值
					preXY = currentXY;
					switch (orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						scale(h);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						scale(h);
						break;
					default:
						break;
					}
					invalidate();
					return true;
				}

			}
		} else {
			float x = event.getX();
			float y = event.getY();
			if (Math.abs(x - moveX) > TOUCH_TOLERANCE
					|| Math.abs(y - moveY) > TOUCH_TOLERANCE) {
				// Dragging right on the first page, or left when checkPage reports the last page
				// or spread, is ignored so nothing beyond either end is revealed.
				if ((x > moveX && getCurrentPage() == 0)
						|| (x < moveX && checkPage())) {
					// 第一张或最后一张
				} else {
					move(x - moveX, y - moveY);
				}
				// The reference point advances even when the move was blocked, so blocked motion
				// is dropped rather than applied later.
				moveX = x;
				moveY = y;
				invalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * 移动
	 * 
	 * @param dx
	 * @param dy
	 */
	private void move(float dx, float dy) {
		// In landscape the width test always passes, so horizontal panning is always allowed; in
		// portrait the page pans sideways only when at least as wide as the screen.
		float width = orientation == Configuration.ORIENTATION_LANDSCAPE ? dis.widthPixels
				: bw * matrixScale;
		if (width >= dis.widthPixels) {
			matrixX += dx;
		}
		if (bh * matrixScale > dis.heightPixels) {
			matrixY += dy;
		}
		updateScale(matrixX, matrixY, matrixScale);
	}

	/**
	 * 缩放
	 * 
	 * @param h
	 */
	private void scale(float h) {

		int _sw = dis.widthPixels;// 屏幕的宽度
		// The spacing change becomes a relative scale step; h = 10 on an 800 px screen multiplies
		// the scale by 1.0125, with no limit until the Transformer snaps back on release.
		float ds = 1 + h / _sw;
		updateScale(matrixScale * ds);

	}

	private long lastUpTime;
	private Transformer transformer;

	/**
	 * Touches are ignored while an animation runs; the action is compared unmasked, so
	 * secondary-pointer down and up events match none of the cases.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		boolean update = false;
		if (!transformer.animating) {
			int pointerCount = event.getPointerCount();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (pointerCount > 1) {
					preXY = getPointersXY(event);
				} else {
					downX = moveX = event.getX();
					downY = moveY = event.getY();
				}
				update = true;
				break;
			case MotionEvent.ACTION_MOVE:
				update = handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
				long current = System.currentTimeMillis();
				// lastUpTime is not updated on a double tap, so with ups at 0, 300 and 500 ms only
				// the second counts as a double tap.
				boolean doubleClick = current - lastUpTime < 400;
				if (!doubleClick) {
					lastUpTime = System.currentTimeMillis();
				}
				// Any drag beyond the tolerance since the down event goes to the Transformer,
				// which decides between flipping and snapping back.
				if (Math.abs(downX - event.getX()) > TOUCH_TOLERANCE
						|| Math.abs(downY - event.getY()) > TOUCH_TOLERANCE) {
					transformer.reset(matrixX, matrixY, matrixScale);
					update = true;
				} else if (doubleClick) {
					transformer.reset(matrixX, matrixY, matrixScale);
					update = true;
				} else {
					update = clickFocus(event);
				}
				// Clears pinch state so the next multi-finger gesture starts from fresh positions.
				preXY = null;
				currentXY = null;
				if (update) {
					invalidate();
				}
				break;
			}
		}

		return update;
	}

	/**
	 * Only acts while zoomed in past the fit scale, animating back to the fitted, centred view.
	 */
	public boolean handleDoubleTap(MotionEvent event) {
		boolean result = false;
		if (!transformer.animating && matrixScale > fitScale) {
			transformer.resetToFit(matrixX, matrixY, matrixScale);
			invalidate();
			result = true;
		}
		return result;
	}

	/**
	 * Tests the current page, then in landscape the right page of the spread; only the first item
	 * hit is handled.
	 */
	public boolean clickFocus(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		ZinePage zp = getZinePage(currentPage);

		if (!checkFocus(zp, x, y, true)) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				zp = getZinePage(currentPage + 1);
				if (checkFocus(zp, x, y, false)) {
					return true;
				}
			}
			return false;
		}

		return true;
	}

	private boolean checkFocus(ZinePage zp, float x, float y, boolean isLeft) {
		if (zp != null) {
			// Item rectangles are mapped to screen pixels with the same offset and scale as the
			// matrix; the right page is offset by one scaled page width with no gap.
			float pageX = matrixX;
			float pageY = matrixY;
			float scale = matrixScale;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!isLeft) {
					pageX = pageX + bw * matrixScale;
				}
			}

			for (ZinePageItem zpi : zp.getPageItems()) {
				float zx = zpi.getLeftTopX();
				float zy = zpi.getLeftTopY();
				float zw = zpi.getIconWidth();
				float zh = zpi.getIconHeight();

				if (x > zx * scale + pageX && x < zx * scale + pageX + zw
						* scale && y > zy * scale + pageY
						&& y < zy * scale + pageY + zh * scale) {
					// Screen quadrants are coded 0 top-left, 1 top-right, 2 bottom-right, 3
					// bottom-left, so portrait yields only 0 or 3; the context must be a
					// ZineActivity for the cast below.
					byte pos;
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						pos = (byte) (y > dis.heightPixels / 2 ? 3 : 0);
					} else {
						pos = isLeft ? (byte) (y > dis.heightPixels / 2 ? 3 : 0)
								: (byte) (y > dis.heightPixels / 2 ? 2 : 1);
					}
					((ZineActivity) context).clickFocus(zpi, pos);
					return true;
				}
			}

		}
		return false;
	}

	public boolean checkPage() {
		// True when the last page is showing: with 6 pages, portrait needs page 5, while landscape
		// already counts page 4, whose spread includes page 5.
		boolean a = true;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (currentPage < zine.getPages().size() - 1) {
				a = false;
			}
		} else {
			if ((currentPage + 1) < zine.getPages().size() - 1) {
				a = false;
			}
		}
		return a;
	}
	
	/**
	 * Finds the page whose id matches and jumps to it from the current page, which releases and
	 * fetches relative to the current page's window.
	 */
	public void changePage(int from, int to, String id) {
		ArrayList <ZinePage> list = zine.getPages();
			for (int i=0;i < list.size(); ++i ) { 
			System.out.println(list);
			System.out.println(list.size());
			System.out.print(""+(list.get(i) ));
			ZinePage PAGE = list.get(i);
			// A null id or an id that no page has leaves the current page unchanged.
			if (id!=null&&(id.equals(PAGE.getId()) )) {
				changePage(currentPage,i);
				 break; 
				} 
			} 	
	}
				

	public void changePage(final int from, final int to) {
		// currentPage is set before fetching so the next draw already shows the target page.
		currentPage = to;

		long t = System.currentTimeMillis();

		if (from >= 0) {
			releasePages(from, to);
		}
		fetchPages(from, to, "");
		t = System.currentTimeMillis() - t;
		Log.d(TAG, "setPage===========" + from);

		System.gc();

		// Invalidates the full screen area, since every page's position changes with the page
		// index.
		Rect r = new Rect(0, 0, dis.widthPixels, dis.heightPixels);
		invalidate(r);
	}

	private void releasePages(int from, int to) {
		// Releases pages that were in the old window but not the new one; for example, from 4 to 5
		// only i = 4 qualifies, releasing page 2.
		if (to != from) {
			for (int i = from; i <= from + MAX_CACHE_PAGES; i++) {
				if (i < to || i > to + MAX_CACHE_PAGES) {
					ZinePage zp = getZinePage(i - 2);
					if (zp != null) {
						zp.release();
					}
				}
			}
		}
	}

	public void release() {
		// With to = currentPage + 4 every i in the loop is below to, so the whole window is
		// released; at page 5 that is pages 3 to 6.
		releasePages(currentPage, currentPage + MAX_CACHE_PAGES + 1);
		zine = null;
	}

	int index = 0;

	/**
	 * Walks pages 0 to to + 1 looking for id; the index field carries the loop position into the
	 * asynchronous success callback, which reads it after this method has returned.
	 */
	private void fetchPages(final int to, String id) {
		for (int i = 0; i <= to + MAX_CACHE_PAGES; i++) {
			index = i;
			ZinePage zp = getZinePage(i - 2);
			if (zp != null) {
				boolean fetch = zp.fetchBitmap(zine.getId());
				if (!fetch && zp.getId().equals(id)) {
					startLoadingDialog();

					// download
					zine.downloadPages(i - 2, i + MAX_CACHE_PAGES,
							new Zine.DownloadListener() {
								@Override
								public void success() {
									fetchPages1(index - 2, to);
									closeLoadingDialog();
								}

								@Override
								public void fail() {
									closeLoadingDialog();
									try {
										VDialog vd = new VDialog(
												context,
												new VDialog.VDialogClickListener() {

													@Override
													public void onConfirmListener() {

													}

													@Override
													public void onCancelListener() {

													}
												},
												getResources()
														.getString(
																R.string.bad_connection));

										vd.setOK(true);
										vd.setCancel(false);
										vd.show();
									} catch (BadTokenException e) {
										e.printStackTrace();
									}
								}
							});
					return;
				} else if (zp != null && zp.getId().equals(id)) {
					resetImageWH(zp);
					currentPage = index - 2;
					return;
				}
			}
		}
	}

	private void fetchPages(final int from, final int to, String id) {
		// Runs when the page changed or a non-empty id was given; otherwise nothing is fetched.
		if (to != from || !"".equals(id)) {
			for (int i = to; i <= to + MAX_CACHE_PAGES; i++) {
				// Skips indices already in the old window, so from 4 to 5 only page 6 is fetched.
				if ((from >= 0) && (i >= from && i <= from + MAX_CACHE_PAGES)) {
					continue;
				}
				ZinePage zp = getZinePage(i - 2);
				if (zp != null) {
					boolean fetch = zp.fetchBitmap(zine.getId());
					// 图片没有就去下载
					if (!fetch || zp.getId().equals(id)) {
						startLoadingDialog();

						// download
						zine.downloadPages(i - 2, i + MAX_CACHE_PAGES,
								new Zine.DownloadListener() {
									@Override
									public void success() {
										// Fetches the window again now that files exist, then
										// dismisses the loading dialog.
										fetchPages1(from, to);
										closeLoadingDialog();
									}

									@Override
									public void fail() {
										// Failure only shows a message dialog; a
										// BadTokenException, thrown when the window can no longer
										// host a dialog, is caught.
										closeLoadingDialog();
										try {
											VDialog vd = new VDialog(
													context,
													new VDialog.VDialogClickListener() {

														@Override
														public void onConfirmListener() {

														}

														@Override
														public void onCancelListener() {

														}
													},
													getResources()
															.getString(
																	R.string.bad_connection));

											vd.setOK(true);
											vd.setCancel(false);
											vd.show();
										} catch (BadTokenException e) {
											e.printStackTrace();
										}
									}
								});

						return;
					} else
						resetImageWH(zp);
				}
			}
		}
	}

	/**
	 * Same window walk as fetchPages but never downloads; pages that still fail to fetch stay
	 * blank.
	 */
	private void fetchPages1(int from, int to) {
		if (to != from) {
			for (int i = to; i <= to + MAX_CACHE_PAGES; i++) {
				if ((from >= 0) && (i >= from && i <= from + MAX_CACHE_PAGES)) {
					continue;
				}
				ZinePage zp = getZinePage(i - 2);
				if (zp != null) {
					boolean fetch = zp.fetchBitmap(zine.getId());
					if (fetch)
						resetImageWH(zp);
				}
			}
		}
	}

	private void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// postInvalidate can be called from any thread, so the redraw works whichever thread runs
		// the download callbacks.
		postInvalidate();
	}

	private void startLoadingDialog() {

		if (context != null) {
			// One ProgressDialog is created lazily and reused; an already showing dialog is left
			// as it is.
			if (mLoadingDialog == null) {
				mLoadingDialog = new ProgressDialog(context);
				mLoadingDialog.setMessage(getResources().getString(
						R.string.data_is_loading));
			}

			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.setCancelable(true);
				mLoadingDialog.setCanceledOnTouchOutside(false);

				// Cancelling the dialog with back dismisses it and finishes the hosting Activity,
				// so the context must be an Activity.
				mLoadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if (mLoadingDialog != null
										&& mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
								}
								((Activity) context).finish();
							}

						});
				mLoadingDialog.show();

			}
		}
	}

	/**
	 * 首次取到页面图片时记录其宽高，并重新计算缩放
	 * 
	 * @param zp
	 */
	void resetImageWH(ZinePage zp) {
		Log.d("resetImageWH", "resetImageWH" + zp.getId() + "mBitmapInit" + mBitmapInit);
		// Runs once per view: the first fetched bitmap records its size and setOrientation
		// recomputes the fitted scale and offsets.
		if (!mBitmapInit) {
			mBitmapWidth = zp.getPageInfo().getBitmap().getWidth();
			mBitmapHeight = zp.getPageInfo().getBitmap().getHeight();
			setOrientation(orientation);
			mBitmapInit = true;

		}
	}

	/**
	 * Holds the release animation, from (fromX, fromY, fromScale) to (toX, toY, toScale), advanced
	 * by animate from onDraw and ended by endAnimate.
	 */
	private class Transformer {
		float x, toX;
		float y, toY;
		float minX;
		float maxX;
		float minY;
		float maxY;
		float defaultX;
		float defaultY;
		float fromScale;
		float scale;
		float toScale;

		/**
		 * Steps 0 through 10 are drawn, so an animation takes eleven frames and endAnimate runs on
		 * the twelfth.
		 */
		final float STEPS = 10;
		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		boolean animating = false;
		float step;
		/**
		 * 1 means flip forward at the end, -1 flip back, and 0 means no flip.
		 */
		byte flip;

		/**
		 * 根据当前位置与缩放计算动画目标：
		 * 翻到下一页、翻到上一页，或把缩放与位置限制回边界内
		 * @param x
		 * @param y
		 * @param scale
		 */
		void reset(float x, float y, float scale) {
			this.x = x;
			this.y = y;
			this.scale = scale;

			// 横竖分别得到新图的最大与最小边框
			minX = orientation == Configuration.ORIENTATION_PORTRAIT ? (dis.widthPixels - bw
					* scale) / 2
					: (dis.widthPixels - bw * 2 * scale) / 2;
			minY = (dis.heightPixels - bh * scale) / 2;
			// maxX is where the page's right edge meets the screen's right edge; capping it at
			// defaultX keeps the clamp range [maxX, defaultX] from inverting.
			maxX = orientation == Configuration.ORIENTATION_PORTRAIT ? dis.widthPixels
					- bw * scale
					: dis.widthPixels - bw * 2 * scale;
			maxY = dis.heightPixels - bh * scale;

			defaultX = orientation == Configuration.ORIENTATION_PORTRAIT ? (dis.widthPixels - bw
					* minScale) / 2
					: (dis.widthPixels - bw * 2 * minScale) / 2;
			// defaultX and defaultY centre the page or spread at minScale, the resting position
			// after any flip.
			defaultY = (dis.heightPixels - bh * minScale) / 2;

			maxX = Math.min(maxX, defaultX);
			maxY = Math.min(maxY, defaultY);

			flip = 0;
			step = 0;

			// to find correct position
			boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

			Log.d("UI", x + "pixels = " + (dis.widthPixels / 20));
			// If the right edge of the shown page (or spread) plus the gap has moved left of where
			// it rests (the screen's right edge less the centring margin defaultX), the release
			// flips forward. For example, with a 768 px wide screen in portrait and the page
			// filling the width, any x that leaves bw*scale + dw + x below 768 triggers a flip.
			if (portrait ? (x + bw * scale + dw < dis.widthPixels - defaultX)
					: (x + bw * 2 * scale + dw < dis.widthPixels - defaultX)) {
				// new page at right
				Log.d("UI", "------==-------->");
				flip = 1;
				toX = portrait ? defaultX - bw * scale - dw : defaultX - bw * 2
						* scale - dw;
				toScale = minScale;
				// Compensates for the scale change so, in portrait, the next page lands exactly at
				// defaultX; with width 800, minScale 0.8016 and scale 1, toX = -1051 + 198 = -853,
				// and -853 + 800 + 53 = 0.
				toX -= (toScale - scale) * bw;
				toY = defaultY;
			} else if (x > defaultX + dis.widthPixels / 20) {
				Log.d("UI", "<------==--------");
				flip = -1;
				// Places the previous page or spread exactly at defaultX at minScale: 853 - 800 -
				// 53 = 0 in the example above.
				toX = portrait ? defaultX + bw * minScale + dw : defaultX + bw
						* 2 * minScale + dw;
				toScale = minScale;
				toY = defaultY;
			} else {
				Log.d("UI", "------==--------==");
				// No flip: the scale is clamped to [minScale, maxScale], and beyond either limit
				// the view is centred at that limit.
				if (scale < minScale) {
					Log.d("UI", "-<-----==--------==-----");
					toScale = minScale;
					toX = defaultX;
					toY = defaultY;
				} else if (scale > maxScale) {
					Log.d("UI", "------==--------==------>");
					toScale = maxScale;
					toX = orientation == Configuration.ORIENTATION_PORTRAIT ? (dis.widthPixels - bw
							* maxScale) / 2
							: (dis.widthPixels - bw * 2 * maxScale) / 2;
					toY = (dis.heightPixels - bh * maxScale) / 2;
				} else {
					Log.d("UI", "------==--------==------==");
					toScale = scale;

					// At an allowed scale only the position is clamped, x to [maxX, defaultX] and
					// y to [maxY, defaultY], so no margin shows past a page edge.
					if (x < maxX) {
						toX = maxX;
					} else if (x > defaultX) {
						toX = defaultX;
					} else {
						toX = x;
					}

					if (y < maxY) {
						toY = maxY;
					} else if (y > defaultY) {
						toY = defaultY;
					} else {
						toY = y;
					}
				}
			}

			// With nothing to change, no animation starts and the view stays where the finger left
			// it.
			if (toX == x && toY == y && toScale == scale) {
				animating = false;
			} else {
				fromX = x;
				fromY = y;
				fromScale = scale;
				animating = true;
			}
		}

		// 动画回到适配缩放 fitScale
		void resetToFit(float x, float y, float scale) {
			// Targets the centred view at fitScale, which equals minScale after setOrientation.
			this.x = x;
			this.y = y;
			this.scale = scale;
			step = 0;

			// to find correct position
			defaultX = orientation == Configuration.ORIENTATION_PORTRAIT ? (dis.widthPixels - bw
					* fitScale) / 2
					: (dis.widthPixels - bw * 2 * fitScale) / 2;
			defaultY = (dis.heightPixels - bh * fitScale) / 2;

			toX = defaultX;
			toY = defaultY;
			toScale = fitScale;

			if (toX == x && toY == y && toScale == scale) {
				animating = false;
			} else {
				fromX = x;
				fromY = y;
				fromScale = scale;
				animating = true;
			}
		}

		/**
		 * After a flip the page index has moved on, so resetting to the rest position at minScale
		 * shows the new page where the incoming one had arrived.
		 */
		void endAnimate() {
			animating = false;
			if (flip == 1) {
				flipPage(true);
				x = defaultX;
				y = defaultY;
				scale = minScale;
			} else if (flip == -1) {
				flipPage(false);
				x = defaultX;
				y = defaultY;
				scale = minScale;
			}
			updateScale(x, y, scale);
		}

		float fromX, fromY;

		void animate() {
			if (step <= STEPS) {
				animating = true;
				// The accelerate-decelerate curve gives 0 at step 0, 0.5 at step 5 and 1 at step
				// 10, so the last frame reaches the target exactly.
				float i = interpolator.getInterpolation(step / STEPS);
				if (toX != x || toY != y) {
					x = fromX + (toX - fromX) * i;
					y = fromY + (toY - fromY) * i;
				}
				if (toScale != scale) {
					// Interpolates from fromScale rather than the current scale, so each step is
					// an absolute point on the curve, not an accumulated increment.
					float _scale = (toScale - fromScale) * i;
					scale = fromScale + _scale;

				}
				updateScale(x, y, scale);
				step++;
			} else {
				endAnimate();
			}
		}
	}
}
