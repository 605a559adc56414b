/*
 * Serializable ad record with a numeric id, position and page number, text fields, two picture
 * addresses and a list of its items; only the item list can be read back through methods.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ad of the ad list with its items.
 */
public class PadAdInfo implements Serializable {
	/**
	 * Platform and ad type sent with the ad list request.
	 */
	public static final int PLAFORMTYPE = 1;
	public static final int ADTYPE = 1;

	int id;
	String name;
	int position;
	int pagenumber;
	String content;
	/**
	 * Two picture addresses kept side by side; nothing here chooses between them.
	 */
	String pic1;
	String pic2;
	String statcode;
	/**
	 * Stored by reference from setAditemlist and null until set.
	 */
	ArrayList<PadAditem> aditemlist;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public void setStatcode(String statcode) {
		this.statcode = statcode;
	}

	public ArrayList<PadAditem> getAditemlist() {
		return aditemlist;
	}

	public void setAditemlist(ArrayList<PadAditem> aditemlist) {
		this.aditemlist = aditemlist;
	}
}
