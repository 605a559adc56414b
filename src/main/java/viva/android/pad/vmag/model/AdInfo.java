/*
 * Serializable ad page record holding the ad's text fields, its page number and a ZinePage; only
 * the ZinePage has a getter, and the other fields have setters only.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

import viva.android.pad.magzine.ZinePage;

/**
 * An ad page of a magazine; its picture and items also fill zinepage.
 */
public class AdInfo implements Serializable {
	String id;
	String name;
	String position;
	int pagenumber;
	String content;
	String pic;
	String statcode;
	/**
	 * Filled only by setZinepage; setting pic does not change it.
	 */
	ZinePage zinepage;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setStatcode(String statcode) {
		this.statcode = statcode;
	}

	public ZinePage getZinepage() {
		return zinepage;
	}

	public void setZinepage(ZinePage zinepage) {
		this.zinepage = zinepage;
	}
}
