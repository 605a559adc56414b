/*
 * Looks up images in a local file cache named from the URL. On a miss, it either starts a
 * background BitmapTask, whose result reaches a BitmapConsumer, or downloads synchronously through
 * HttpHelper. Images are kept in two cache areas: a general one, and one per magazine id. The
 * asynchronous methods return null on a miss, and the image arrives later through the consumer.
 * Cache hits return at once without touching the network.
 */
package viva.android.pad.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;

public class BitmapHelper {
	
	public static final String TAG = BitmapHelper.class.getName();
	
	public static Bitmap getBitmap(BitmapConsumer consumer, String url) {
		return getBitmap(consumer, url, 1);
	}
	
	/**
	 * A cache hit returns the stored bitmap directly; resize is only handed on to the download
	 * task on a miss.
	 */
	public static Bitmap getBitmap(BitmapConsumer consumer, String url, int resize) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Log.d(TAG, "getBitmap获取图片：" + url);
		String cacheFileName = Util.getPicFileName(url);
		Bitmap map = FileUtil.getBitmapFromCache(cacheFileName);
		if (map == null) {
			try {
				HttpGet get = new HttpGet(url);
				BitmapTask task = new BitmapTask(consumer, cacheFileName, resize);
				// AsyncTask.execute must be called from the main thread. A malformed URL makes the
				// HttpGet constructor throw, which is caught here, and then null is returned with
				// no task started.
				task.execute(get);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(TAG, cacheFileName + "=return server bitmap,now is null");
			return null;
		} else {
			Log.d(TAG, cacheFileName + "=return local bitmap");
			return map;
		}
	}
	
	/**
	 * 使用AsyncTask异步下载杂志图片，失败后会调消费者接口的fail方法
	 */
	public static Bitmap getZineBitmap(BitmapConsumer consumer, String magId, String url) {
		Log.d(TAG, "getZineBitmap获取图片：" + url);
		Bitmap map = null;
		if (url == null || magId == null) {
			return null;
		}
		String cacheFileName = Util.getPicFileName(url);
		map = FileUtil.getMagBitmapFromCache(magId, cacheFileName);
		if (map == null) {
			// Unlike getBitmap, there is no try block here, so an invalid URL throws to the
			// caller.
			HttpGet get = new HttpGet(url);
			BitmapTask task = new BitmapTask(consumer, cacheFileName, magId);
			task.execute(get);
			Log.d(TAG, cacheFileName + "=return server magbitmap,now is null");
			return null;
		} else {
			Log.d(TAG, cacheFileName + "=return local magbitmap");
			return map;
		}
	}
	
	public static Bitmap getZineBitmapWithoutTask(String magId, String url) {
		Bitmap map = null;
		if (url == null || magId == null) {
			return null;
		}
		String cacheFileName = Util.getPicFileName(url);
		map = FileUtil.getMagBitmapFromCache(magId, cacheFileName);
		if (map == null) {
			HttpGet get = new HttpGet(url);
			try {
				// This call blocks on the network in the caller's thread. HttpHelper.getZineBitmap
				// catches its own exceptions, so a failed download leaves map null.
				map = HttpHelper.getZineBitmap(get, cacheFileName, magId);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The log text says null, but map holds the downloaded bitmap when the request
			// succeeded.
			Log.d(TAG, cacheFileName + "=return server magbitmap,now is null");
			return map;
		} else {
			Log.d(TAG, cacheFileName + "=return local magbitmap");
			return map;
		}
	}
	
	/**
	 * 如果当前没有图片缓存，返回图片为空
	 */
	public static Bitmap getZineBitmapLocal(String magId, String url) {
		Bitmap map = null;
		if (url == null || magId == null) {
			return null;
		}
		String cacheFileName = Util.getPicFileName(url);
		// Cache only: a miss returns null and no download is started.
		map = FileUtil.getMagBitmapFromCache(magId, cacheFileName);
		return map;
	}
	
	/**
	 * A null magid sends the download to the general cache through HttpHelper.getBitmap; a
	 * non-null magid sends it to that magazine's cache.
	 */
	static class BitmapTask extends AsyncTask<HttpGet, String, Bitmap> {
		
		BitmapConsumer consumer;
		String cacheFileName;
		String magid;
		int resize;	// 缩放比例，1表示不缩放
		
		public BitmapTask(BitmapConsumer consumer, String cacheFileName) {
			this(consumer, cacheFileName, 1);
		}
		
		public BitmapTask(BitmapConsumer consumer, String cacheFileName, int resize) {
			this.consumer = consumer;
			this.cacheFileName = cacheFileName;
			this.resize = resize;
		}

		/**
		 * 调用这个方法只需要使用magid（杂志图片保存的路径）
		 */
		public BitmapTask(BitmapConsumer consumer, String cacheFileName, String magId) {
			this.magid = magId;
			this.consumer = consumer;
			this.cacheFileName = cacheFileName;
		}
		
		@Override
		protected Bitmap doInBackground(HttpGet... params) {
			Bitmap map = null;
			try {
				// On a caught failure, fail runs on the background thread, and onPostExecute then
				// still calls success with null, so the consumer receives both calls.
				// OutOfMemoryError is an Error, so HttpHelper's Exception catches do not stop it
				// and it reaches this block.
				if(magid == null){
					map = HttpHelper.getBitmap(params[0], cacheFileName);
				}else{
					map = HttpHelper.getZineBitmap(params[0],cacheFileName,magid);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				consumer.fail("");
			} catch (IOException e) {
				e.printStackTrace();
				consumer.fail("");
			} catch (OutOfMemoryError e) {
				consumer.fail("");
				android.util.Log.i(BitmapHelper.TAG, "内存溢出");
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			consumer.success(result);
		}
		
	}
}
