/*
 * Serializable brand record set field by field; only the id and caption can be read back, while
 * the date, description, image and count have setters only.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One brand of a channel.
 */
public class BrandItem implements Serializable {
	String brandid;
	String caption;
	String date;
	String desc;
	String img;
	int magcount;

	public String getBrandid() {
		return brandid;
	}

	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}
}
