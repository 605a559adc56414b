/*
 * Plain serializable record of a bookmarked article: the article and magazine ids that identify
 * it, plus names and a date kept as text for display, each with a getter and setter and no checks.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One bookmark of the user, read from the bookmark list.
 */
public class Bookmark implements Serializable {
	String articleid;
	String vmagid;
	String name;
	String brandname;
	String magname;
	/**
	 * Kept as the string it was set with; no parsing or format is applied.
	 */
	String date;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getMagname() {
		return magname;
	}

	public void setMagname(String magname) {
		this.magname = magname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
