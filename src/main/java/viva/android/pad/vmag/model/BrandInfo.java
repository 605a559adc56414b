/*
 * Serializable channel record: caption, id, image, magazine count and the channel's brands, with
 * an in-memory bitmap.
 */
package viva.android.pad.vmag.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One channel with its brands.
 */
public class BrandInfo implements Serializable {
	String caption;
	String channelid;
	String img;
	int magcount;
	/**
	 * Stored by reference from setBrandList and null until set.
	 */
	ArrayList<BrandItem> brandList;
	/**
	 * Has no setter, so only package code can assign it; it is null again after deserialization.
	 */
	transient Bitmap bitmap;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}

	public ArrayList<BrandItem> getBrandList() {
		return brandList;
	}

	public void setBrandList(ArrayList<BrandItem> brandList) {
		this.brandList = brandList;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * The caption, shown as the channel's name in menus.
	 */
	public String toString() {
		return caption;
	}
}
