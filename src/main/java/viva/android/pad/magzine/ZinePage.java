/*
 * One article page of a magazine: its id, its info (which carries the page picture) and its
 * positioned items, serialized as part of Zine. fetchBitmap loads the info bitmap and then each
 * item bitmap, and release clears those bitmaps again.
 */
package viva.android.pad.magzine;

import java.io.Serializable;
import java.util.ArrayList;

public class ZinePage implements Serializable {
	private static final long serialVersionUID = 1L;

	String id;
	ZinePageInfo pageInfo;
	ArrayList<ZinePageItem> pageItems;

	interface BitmapCallback {
		public void success();
	}

	public String getId() {
		return id;
	}

	public ZinePageInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(ZinePageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public ArrayList<ZinePageItem> getPageItems() {
		return pageItems;
	}

	/**
	 * The info bitmap is fetched first, and items only if it succeeds. The loop stops at the first
	 * item that fails, so later items are not fetched, and that failure is the result.
	 */
	public boolean fetchBitmap(String magId) {
		boolean res = pageInfo.fetchBitmap(magId);
		if (res) {
			for (ZinePageItem item : pageItems) {
				res = item.fetchBitmap(magId);
				if (!res) {
					break;
				}
			}
		}
		return res;
	}

	public void setPageItems(ArrayList<ZinePageItem> pageItems) {
		this.pageItems = pageItems;
	}

	/**
	 * Requires pageInfo and pageItems to be non-null; it nulls the held bitmaps so they can be
	 * reclaimed.
	 */
	public void release() {
		pageInfo.setBitmap(null);
		for (ZinePageItem item : pageItems) {
			item.setIconBitmap(null);
		}
	}
}
