/*
 * Holds one parsed magazine: its id, its header info, its table of contents and its ordered pages.
 * It is serializable so ZineParser can save it to a file and read it back. downloadPages starts an
 * AsyncTask that walks a range of pages on a background thread. For each page it fetches the page
 * picture, every item icon, and the content URL of type 2 items, skipping files already in this
 * magazine's image cache. When the task ends, the listener is told success or fail on the main
 * thread.
 */
package viva.android.pad.magzine;

import android.os.AsyncTask;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import viva.android.pad.http.HttpHelper;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;

public class Zine implements Serializable {
	private static final long serialVersionUID = 1L;
	
	String id;
	ZineInfo zineInfo;
	ArrayList<ZineIndex> index;
	ArrayList<ZinePage> pages;

	public String getId() {
		return id;
	}

	public ZineInfo getZineInfo() {
		return zineInfo;
	}

	public ArrayList<ZineIndex> getIndex() {
		return index;
	}

	public ArrayList<ZinePage> getPages() {
		return pages;
	}
	
	/**
	 * Returns the position of the page whose id equals articleID, so ids [a, b, c] with "c" give
	 * 2. It also returns 0 when pages is null, articleID is null or nothing matches, so 0 does not
	 * prove the first page matched.
	 */
	public int getZinePageByID(String articleID){
		int index = 0;
		if(pages != null){
			if(articleID == null){
				return 0;
			}else{
				for(ZinePage page : pages){
					if(articleID.equals(page.getId())){
						return index;
					}
					index++;
				}
				return 0;
			}
			
		}else{
			return 0;
		}
	}
	
	public interface DownloadListener {
		public void success();
		public void fail();
	}

	public void downloadPages(int frompage, int topage, DownloadListener listener) {
		new DownloadTask(listener).execute(frompage, topage);
	}

	private class DownloadTask extends AsyncTask<Integer, Integer, Boolean> {
		DownloadListener mListener;

		public DownloadTask(DownloadListener listener) {
			this.mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Integer... args) {
			int frompage = args[0];
			int topage = args[1];
			// frompage is inclusive and topage exclusive, clamped to the list size: from 3 to 10
			// over 5 pages fetches pages 3 and 4. The first failed download ends the task with
			// false, and files saved before it stay cached.
			for (int i = frompage; i < topage && i < pages.size(); ++i) {
				ZinePage page = pages.get(i);
				String url = page.getPageInfo().getPic();
				if (!handleUrl(id, url)) {
					return false;
				}
				ArrayList<ZinePageItem> pageItems = page.getPageItems();
				for (ZinePageItem item : pageItems) {
					url = item.getIcon();
					if (!handleUrl(id, url)) {
						return false;
					}
					if (item.type == 2) {
						url = item.getContent();
						if (!handleUrl(id, url)) {
							return false;
						}
					}
				}
			}
			return true;
		}

		/**
		 * The cache file name comes from the URL through Util.getPicFileName, and the network is
		 * used only when that file is absent. The result is false only when HttpHelper returns no
		 * data.
		 */
		private boolean handleUrl(String magid, String url) {
			Log.i("UI", "zine = handlerUrl = " + url);
			boolean res = true;
			String filename = Util.getPicFileName(url);
			if (!FileUtil.magImageCacheFileExists(magid, filename)) {
				HttpGet get = new HttpGet(url);
				byte[] data = HttpHelper.getRawData(get);
				if (data == null) {
					res = false;
				} else {
					FileUtil.saveMagImageCacheFile(magid, filename, data);
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			// The listener is optional; with null the result is dropped.
			if (mListener != null) {
				if (!res) {
					mListener.fail();
				} else {
					mListener.success();
				}
			}
		}
	}

}
