/*
 * Keeps the app's files under a fixed external-storage root: a shared image cache directory, one
 * directory per magazine with its images, a .mag file and downloaded videos, a home-page cache
 * file and an appended log. setRootPath or initDirectoryPath builds the directories, and several
 * getters also create them on demand. The file getters share one rule: with create false a missing
 * file gives null, and with create true an empty file is made first. The save methods fill only
 * zero-length files, and the readers decode those cached files back into Bitmaps.
 */
package viva.android.pad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import viva.android.pad.vmag.model.Magazine;

/**
 * 文件读写操作
 * 
 */
public class FileUtil {

	public static final String TAG = FileUtil.class.getName();

	public static final long CACHE_SIZE = 1024 * 1024 * 50; // 图片缓存大小，单位为B 50M

	/**
	 * 1024 * 1024 * 1024 is computed in int and equals 1,073,741,824, which still fits below
	 * Integer.MAX_VALUE; one more factor of 2 would overflow before the result widens to long.
	 */
	public static final long MAGAZINE_SIZE = 1024 * 1024 * 1024;// 杂志缓存大小，单位为B
																// 1G

	/**
	 * 存放缓存图片的路径
	 * 
	 */
	private static String VIVA_CACHE_PATH = "/mnt/sdcard/viva/img/";

	private static String VIVA_ROOT_PATH = "/mnt/sdcard/viva/";

	private static String VIVA_MAGZINE_PATH = "/mnt/sdcard/viva/magazine/";

	/**
	 * The home page cache file, under the root path like the other files.
	 */
	private static String VIVA_HOMEPAGE_PATH = "/mnt/sdcard/viva/homepage";

	/**
	 * 设置根目录
	 */
	public static void setRootPath() {
		setFileRootPath();
	}

	/**
	 * 生成log日志文件
	 * 
	 * @param data
	 */
	public static void LogL(String data, String e) throws IOException {
		try {
			// Nothing is written unless external storage is mounted, and any failure, such as a
			// missing root directory, is caught and printed, so the declared IOException never
			// reaches callers.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File ds = new File(VIVA_ROOT_PATH + "log.txt");
				ds.createNewFile();

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss > ");
				// 获取当前时间
				Date curDate = new Date(System.currentTimeMillis());
				String str = "\n" + formatter.format(curDate);

				// createNewFile above leaves an existing log untouched, and append mode adds each
				// entry at the end: a newline, the timestamp ending in " > ", data, another
				// newline, then e.
				FileOutputStream fos = new FileOutputStream(ds, true);

				fos.write(str.getBytes());
				fos.write(data.getBytes());
				fos.write("\n".getBytes());
				fos.write(e.getBytes());
				fos.flush();
				fos.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	public static Bitmap getBitmapFromCache(String bName) {
		return getBitmapFromCache(bName, 1);
	}

	/**
	 * sampleSize becomes inSampleSize, so 2 decodes at half width and height, a quarter of the
	 * pixels. Returns null when the file is missing or decoding fails, including an
	 * OutOfMemoryError.
	 */
	public static Bitmap getBitmapFromCache(String bName, int sampleSize) {
		Bitmap bm = null;
		// Passing create false makes a missing cache file yield null here instead of leaving an
		// empty file behind.
		File fc = getImageCacheFile(bName, false);
		if (fc != null) {
			try {
				FileInputStream fis = new FileInputStream(fc);
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = sampleSize;
				bm = BitmapFactory.decodeStream(fis, null, bitmapOptions);
				fis.close();
			} catch (java.io.FileNotFoundException e1) {
				Log.e(TAG, e1.getMessage());
				bm = null;
			} catch (java.io.IOException e2) {
				Log.e(TAG, e2.getMessage());
				bm = null;
			} catch (Error e3) {
				android.util.Log.e(TAG, e3.getMessage());
				bm = null;
			}
		} else {
			bm = null;
		}
		return bm;
	}

	public static Bitmap getMagBitmapFromCache(String magID, String bName) {
		Bitmap bm = null;
		// getMagImageCacheFile creates the magazine directory even on this read path; the image is
		// decoded at full size, and a missing file or an OutOfMemoryError gives null.
		File fc = getMagImageCacheFile(magID, bName, false);
		if (fc == null) {
			bm = null;
		} else {
			try {
				FileInputStream fis = new FileInputStream(fc);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (OutOfMemoryError ofme) {
				Log.e(TAG, ofme.getMessage());
				bm = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * 获取图片的路径
	 * 
	 * @param magID
	 * @param url
	 * @return
	 */
	public static String getMagBitmapPath(String magID, String url) {

		String name = Util.getPicFileName(url);

		return "file://" + VIVA_MAGZINE_PATH + magID + "/" + name;
	}

	/**
	 * 保存视频文件的
	 * @param magID
	 * @param url
	 * @return
	 */
	public static String getVideo(String magID, String url) {
		// The name keeps the url's last slash, so with magID 12 the url "a/v.mp4" becomes
		// magazine/12//v.mp4, which File normalizes to a single slash; a url without any slash
		// makes substring(-1) throw.
		File media = new File(VIVA_MAGZINE_PATH + magID + "/"
				+ url.substring(url.lastIndexOf("/"), url.length()));

		String path = null;
		// An existing file is returned as already downloaded; a failed download leaves none.
		if (!media.exists()) {
			FileOutputStream fos = null;
			try {
				media.createNewFile();
				fos = new FileOutputStream(media);
				HttpClient client = new DefaultHttpClient();
				// The request runs synchronously against Magazine.imgPrefix plus url, so this must
				// be called off the main thread.
				HttpGet method = new HttpGet(Magazine.imgPrefix + url);
				HttpResponse response = client.execute(method);
				// Only a 200 reply written out whole returns the path; otherwise the stream is
				// closed and the empty or partial file deleted below.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					response.getEntity().writeTo(fos);
					fos.close();

					Log.d(TAG, "path====" + media.getAbsolutePath());
					path = media.getAbsolutePath();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException io) {
				io.printStackTrace();
			} finally {
				if (path == null) {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
					}
					media.delete();
				}
			}
		} else {
			path = media.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param dir
	 * @param name
	 * @return
	 */
	public static boolean fileExist(File dir, String name) {
		File f = new File(dir, name);
		return f.exists();
	}
	
	/**
	 * 初始化文件管理路径
	 */
	public static void initDirectoryPath() {
		/**
		 * 图片缓存路径
		 */
		File cache_path = new File(VIVA_CACHE_PATH);
		// mkdir creates one level only, so the cache directory is made here only when the root
		// already exists; setFileRootPath uses mkdirs instead.
		if (!cache_path.exists()) {
			cache_path.mkdir();
		}
		/**
		 * 跟目录
		 */
		File root_path = new File(getRootPath()); 
		if (!root_path.exists()) {
			root_path.mkdir();
		}
	}

	/**
	 * 路径
	 * @return
	 */
	public static String getRootPath() {
		return VIVA_ROOT_PATH;
	}
	/**
	 * mkdirs creates any missing parents, so all three directories can be made even when the root
	 * is absent.
	 */
	public static void setFileRootPath() {

		File cache_path = new File(VIVA_CACHE_PATH);

		if (!cache_path.exists()) {
			cache_path.mkdirs();
		}

		File path = new File(VIVA_ROOT_PATH);
		if(!path.exists()){
			path.mkdirs();
		}
		File mag = new File(VIVA_MAGZINE_PATH);
		if (!mag.exists()) {
			mag.mkdirs();
		}
	}

	public static File getImageCachePath() {

		File cache_path = new File(VIVA_CACHE_PATH);

		if (!cache_path.exists()){
			cache_path.mkdirs();
		}

		return cache_path;
	}

	public static File getMagazineRoot() {
		return new File(VIVA_MAGZINE_PATH);
	}

	/**
	 * An existing file is returned as is; with create true a missing one is created empty, and a
	 * failed creation gives null.
	 */
	public static File getImageCacheFile(String bName, boolean create) {

		File path = getImageCachePath();
		File fc = new File(path, bName);
		if (!fc.exists()) {
			if (create) {
				try {
					fc.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getImageCacheFile:" + e.getMessage());
					fc = null;
				}

			} else {
				return null;
			}
		}
		return fc;
	}

	public static File getMagImageCacheFile(String magID, String bName,
			boolean create) {

		File path = getMagazinePath(magID, true);
		File fc = new File(path, bName);
		if (!fc.exists()) {
			if (create) {
				try {
					fc.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getMagImageCacheFile:" + e.getMessage());
					fc = null;
				}

			} else {
				return null;
			}
		}
		return fc;
	}

	/**
	 * For magID 12 the file is magazine/12/12.mag; unlike the image getters, a failed creation
	 * still returns the File rather than null.
	 */
	public static File getMagXMLFile(String magID, boolean create) {
		File path = getMagazinePath(magID, true);
		File fc = new File(path, magID + ".mag");
		if (!fc.exists()) {
			if (create) {
				try {
					fc.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, "getMagXMLFile:" + e.getMessage());
				}
			} else {
				return null;
			}
		}
		return fc;
	}

	/**
	 * The mkdirs result is not checked, so with create true the File is returned even if the
	 * directory could not be made.
	 */
	public static File getMagazinePath(String magID, boolean create) {

		File path = new File(VIVA_MAGZINE_PATH + magID);
		if (!path.exists()) {
			if (create) {
				path.mkdirs();
			} else {
				return null;
			}
		}
		return path;
	}

	public static File getHomePageCacheFile(boolean create) {

		// The home page file sits directly in the root, which must already exist for createNewFile
		// to succeed; a failed creation still returns the File.
		File fc = new File(VIVA_HOMEPAGE_PATH);

		if (!fc.exists()) {

			if (create) {
				try {
					fc.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			} else {
				return null;
			}
		}
		return fc;
	}

	public static boolean magImageCacheFileExists(String magID, String bName) {

		// Asking for the path with create true makes the magazine directory as a side effect; a
		// null bName gives false.
		File path = getMagazinePath(magID, true);
		boolean b = false;
		if (bName != null) {
			File fc = new File(path, bName);
			b = fc.exists();
		}
		return b;
	}

	/**
	 * This and the two save methods are static synchronized, so they share the class lock and a
	 * delete never interleaves with a save.
	 */
	public static synchronized void deleteMagazine(String magID) {
		File dir = FileUtil.getMagazinePath(magID, false);
		if (dir == null) return;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// Only direct entries are deleted; File.delete fails on a non-empty subdirectory, and
			// dir.delete then fails too, leaving the directory in place.
			if (files == null) return;
			for (File f : files) {
				f.delete();
				Log.d(TAG, "删除文件 ==" + f.getAbsolutePath());
			}
			dir.delete();
			Log.d(TAG, "删除文件夹 ==" + dir.getAbsolutePath());
		}
	}

	public static synchronized void saveMagImageCacheFile(String magID,
			String bName, byte[] image) {
		File f = getMagImageCacheFile(magID, bName, true);
		if (f != null) {
			// Bytes are written only into a zero-length file, one just created or left empty by an
			// earlier failed write, so saving different bytes under an existing non-empty name
			// changes nothing.
			if (f.length() == 0) {
				try {
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(image);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
		}

	}

	public static synchronized void saveImageCacheFile(String bName, byte[] image) {
		File f = getImageCacheFile(bName, true);
		if (f != null) {
			// Same zero-length rule as saveMagImageCacheFile, applied to the shared image cache
			// directory.
			if (f.length() == 0) {
				try {
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(image);
					fos.flush();
					fos.close();
					Log.d(TAG, "save Image ==" + bName);
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
		}

	}

}
