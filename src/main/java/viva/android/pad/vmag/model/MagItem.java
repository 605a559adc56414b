/*
 * Describes one magazine issue with ids, brand, caption, dates, counters and channel info, plus an
 * optional list of earlier issues and an in-memory cover bitmap. Fields are filled through setters
 * and read by other model classes; DownloadItem, for one, takes vmagid, brand name and caption for
 * its title.
 */
package viva.android.pad.vmag.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable; the Bitmap field is transient, so it is not saved with the item.
 */
public class MagItem implements Serializable{
	String vmagid;
	String img;
	String brandname;
	String caption;
	String desc;
	String date;
	/**
	 * level, comment, pv, color and isnew are plain ints stored as given, with no range checks.
	 */
	int level;
	int comment;
	int pv;
	String wapurl;
	String channelname;
	String channelid;
	int color;
	int isnew;
	/**
	 * 以前期数集合
	 */
	private ArrayList<MagItem> befores;
	/**
	 * Public as well as having accessors, so it can be assigned directly.
	 */
	public transient Bitmap bitmap;
	public ArrayList<MagItem> getBefores() {
		return befores;
	}

	public void setBefores(ArrayList<MagItem> befores) {
		this.befores = befores;
	}

	public void setBitmap(Bitmap mBitmap) {
		bitmap = mBitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	String bid ;
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	String period;

	public String getPeriod() {
		return period;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getWapurl() {
		return wapurl;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}
	
	/**
	 * Joins brand name and caption with a dash and adds two commas, e.g. "Brand" and "No.5" give
	 * "Brand-No.5,,"; a null field prints as "null".
	 */
	public String toString() {
		return (brandname+"-"+caption+",,");
	}
	
	/**
	 * Only stored and returned; nothing here ties it to the size of befores.
	 */
	private int magcount;
	
	public int getMagcount() {
		return magcount;
	}

	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}
}
