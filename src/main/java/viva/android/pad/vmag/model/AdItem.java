package viva.android.pad.vmag.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One ad of the home page banner; ParserHelper fills the fields directly. The bitmap is not
 * saved with the home page.
 */
public class AdItem implements Serializable {
	String img;
	String url;
	String vmagid;
	String type;
	String aid;
	/**
	 * Transient, so it is null after deserialization and must be set again.
	 */
	transient Bitmap bitmap;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getVmagid() {
		return vmagid;
	}

	public String getType() {
		return type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
