/*
 * Serializable holder for one magazine list with three text fields; the item list starts empty and
 * has no setter, so it changes only through the reference getBrandList returns.
 */
package viva.android.pad.ljw;

import java.io.Serializable;
import java.util.ArrayList;

import viva.android.pad.vmag.model.MagItem;

/**
 * A magazine list with the logo, description and hotspot given on its maglist tag.
 */
public class MagItemBean implements Serializable {
	String logo;
	String desc;
	String hotspot;
	ArrayList<MagItem> brandList = new ArrayList<MagItem>();

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getHotspot() {
		return hotspot;
	}

	public void setHotspot(String hotspot) {
		this.hotspot = hotspot;
	}

	public ArrayList<MagItem> getBrandList() {
		return brandList;
	}
}
