package viva.android.pad.ljw;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;

/**
 * Shows the placeholder at once and loads the image through BitmapHelper (file cache, then
 * download). A late result is shown only if the view still waits for that url, so a recycled row
 * keeps its new image.
 */
public class ImageDownloader {

	private static ImageDownloader instance;

	/** 占位图，每次getInstance时设置 */
	private int mDefaultRes;

	/** 每个ImageView当前要显示的图片地址 */
	private Map<ImageView, String> mUrls = new WeakHashMap<ImageView, String>();

	private ImageDownloader() {
	}

	/**
	 * The placeholder applies to the download calls that follow.
	 */
	public static ImageDownloader getInstance(Context context, int defaultRes) {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		// Each getInstance call overwrites the placeholder for every later download on the shared
		// instance, whoever called it.
		instance.mDefaultRes = defaultRes;
		return instance;
	}

	public void download(String url, final ImageView view) {
		// The wanted url is recorded first, so a late result for an earlier url is dropped. Weak
		// keys let discarded views be collected.
		mUrls.put(view, url);
		view.setImageResource(mDefaultRes);
		// An empty url keeps the placeholder and still replaces the wanted url, so older loads are
		// ignored.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final String wanted = url;
		Bitmap bm = BitmapHelper.getBitmap(new BitmapConsumer() {
			@Override
			public void success(Bitmap bitmap) {
				if (bitmap != null && wanted.equals(mUrls.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}

			// On failure the placeholder stays.
			@Override
			public void fail(String msg) {
			}
		}, url);
		// A bitmap returned directly is shown at once.
		if (bm != null) {
			view.setImageBitmap(bm);
		}
	}
}
