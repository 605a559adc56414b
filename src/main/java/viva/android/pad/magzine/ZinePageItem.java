package viva.android.pad.magzine;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.android.pad.http.BitmapHelper;

/**
 * A hotspot on a page, filled by ZineParser.parseZinePageItem. Type 1 text, 2 image (content is
 * the image URL), 3 web link, 6 music. The icon is drawn at leftTopX, leftTopY in page units.
 */
public class ZinePageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	int id;
	byte type;
	String name;
	String content;
	String icon;
	int iconWidth;
	int iconHeight;
	int leftTopX;
	int leftTopY;
	/**
	 * The icon image, decoded from the magazine's image cache; null until fetched.
	 */
	transient Bitmap iconBitmap;
	/**
	 * Magazine id of the last fetch, whose cache holds the icon and the content image.
	 */
	transient String magId;

	public ZinePageItem() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public int getLeftTopX() {
		return leftTopX;
	}

	public void setLeftTopX(int leftTopX) {
		this.leftTopX = leftTopX;
	}

	public int getLeftTopY() {
		return leftTopY;
	}

	public void setLeftTopY(int leftTopY) {
		this.leftTopY = leftTopY;
	}

	/**
	 * After deserialization iconBitmap and magId are null, so this returns null until fetchBitmap
	 * is called again.
	 */
	public Bitmap getIconBitmap() {
		// A miss stays null and is retried on the next call, so an icon cached later appears.
		if (iconBitmap == null && magId != null) {
			iconBitmap = BitmapHelper.getZineBitmapLocal(magId, icon);
		}
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}

	/**
	 * The image of a type 2 item, decoded from the cache when asked and not kept.
	 */
	public Bitmap getContentBitmap() {
		// This is decoded on every call and never stored, so a large image is not held by the
		// item. It uses the magId of the last fetchBitmap, which is null before any fetch.
		return BitmapHelper.getZineBitmapLocal(magId, content);
	}

	/**
	 * Decodes the icon from the local cache only (no download); true when it is there.
	 */
	public boolean fetchBitmap(String magId) {
		// magId is kept even on a miss, so getIconBitmap and getContentBitmap can retry later.
		this.magId = magId;
		// An icon already held is kept, even for another magId.
		if (iconBitmap == null) {
			iconBitmap = BitmapHelper.getZineBitmapLocal(magId, icon);
		}
		return iconBitmap != null;
	}
}
