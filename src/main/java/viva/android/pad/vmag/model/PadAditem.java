/*
 * Serializable holder for one item laid over an ad: its id, type, name, content and icon, with an
 * integer size and a float position. Only setters are declared, and the fields are
 * package-private.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One item laid over an ad.
 */
public class PadAditem implements Serializable {
	int itemid;
	int itemtype;
	String itemname;
	String itemcontent;
	String itemicon;
	int itemwidth;
	int itemheight;
	/**
	 * Position is float while width and height are int; the class fixes no unit or origin for
	 * either.
	 */
	float itemx;
	float itemy;

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public void setItemcontent(String itemcontent) {
		this.itemcontent = itemcontent;
	}

	public void setItemicon(String itemicon) {
		this.itemicon = itemicon;
	}

	public void setItemwidth(int itemwidth) {
		this.itemwidth = itemwidth;
	}

	public void setItemheight(int itemheight) {
		this.itemheight = itemheight;
	}

	public void setItemx(float itemx) {
		this.itemx = itemx;
	}

	public void setItemy(float itemy) {
		this.itemy = itemy;
	}
}
