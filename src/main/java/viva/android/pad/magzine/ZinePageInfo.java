package viva.android.pad.magzine;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.android.pad.http.BitmapHelper;

/**
 * Header of one article, filled by ZineParser.parseZinePageInfo; pic is the full-page image and
 * already carries the image prefix.
 */
public class ZinePageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	String name;
	String author;
	String content;
	String pic;
	/**
	 * The page image, decoded from the magazine's image cache; null until fetched.
	 */
	transient Bitmap bitmap;
	/**
	 * Magazine id of the last fetch, so a page cached since then shows on the next repaint.
	 */
	transient String magId;

	public ZinePageInfo() {

	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * After deserialization bitmap and magId are null, so this returns null until fetchBitmap is
	 * called again.
	 */
	public Bitmap getBitmap() {
		// A miss stays null and is retried on the next call, so a page cached later appears.
		if (bitmap == null && magId != null) {
			bitmap = BitmapHelper.getZineBitmapLocal(magId, pic);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Decodes the page image from the local cache only (no download); true when it is there.
	 */
	public boolean fetchBitmap(String magId) {
		// magId is kept even on a miss, so getBitmap can retry later.
		this.magId = magId;
		// A bitmap already held is kept, even for another magId. Only a missing one is decoded.
		if (bitmap == null) {
			bitmap = BitmapHelper.getZineBitmapLocal(magId, pic);
		}
		return bitmap != null;
	}
}
