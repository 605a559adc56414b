/*
 * Serializable record of one issue's details: ids for the issue, brand and channel, display texts,
 * two image addresses and three counters. Most fields have a getter and setter; period, wapurl and
 * comment can only be set, and nothing validates or converts the values.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * Details of one issue; passed between screens as the extra "magazineinfo".
 */
public class MagzineDetailInfo implements Serializable {
	String vmagid;
	String bid;
	String brandname;
	String caption;
	String channelid;
	String channelname;
	/**
	 * Stored as text, with no date parsing.
	 */
	String date;
	/**
	 * Two image addresses, img and bimg, are kept separately; this class gives no rule for which
	 * to show.
	 */
	String img;
	String bimg;
	String period;
	String wapurl;
	String brief;
	/**
	 * Counters are primitive ints, so they read 0 when never set.
	 */
	int comment;
	int level;
	int pv;

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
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

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBimg() {
		return bimg;
	}

	public void setBimg(String bimg) {
		this.bimg = bimg;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setWapurl(String wapurl) {
		this.wapurl = wapurl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}
}
