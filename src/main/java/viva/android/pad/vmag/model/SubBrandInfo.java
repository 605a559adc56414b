/*
 * Groups the issues of one brand: a brand id, a count and a MagItem list. magcount is set
 * separately and is not computed from the list's size.
 */
package viva.android.pad.vmag.model;

import java.util.ArrayList;

public class SubBrandInfo {
	private String brandid;
	private int magcount;
	private ArrayList<MagItem> brandMagList;
	public String getBrandid() {
		return brandid;
	}
	public void setBrandid(String brandid) {
		this.brandid = brandid;
	}
	public int getMagcount() {
		return magcount;
	}
	public void setMagcount(int magcount) {
		this.magcount = magcount;
	}
	public ArrayList<MagItem> getBrandMagList() {
		return brandMagList;
	}
	public void setBrandMagList(ArrayList<MagItem> brandMagList) {
		this.brandMagList = brandMagList;
	}

}
