/*
 * Data holder for a channel, filled through setters; id has a setter but no getter in this class.
 */
package viva.android.pad.vmag.model;

import java.util.ArrayList;

public class ChannelItem {
	private String id;
	private String channelid;
	private String caption;
	private String img;
	private int brandcount;
	/**
	 * Public, so callers may bypass the accessors; brandcount is stored separately and is not
	 * derived from this list's size.
	 */
	public ArrayList<BrandItem> brandList;
	
	
	public ArrayList<BrandItem> getBrandList() {
		return brandList;
	}

	public void setBrandList(ArrayList<BrandItem> brandList) {
		this.brandList = brandList;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getBrandcount() {
		return brandcount;
	}

	public void setBrandcount(int brandcount) {
		this.brandcount = brandcount;
	}

	
}
