/*
 * Holds a channel's BrandInfo list, stored and returned as the same reference without copying.
 */
package viva.android.pad.vmag.model;

import java.util.ArrayList;

public class ChannelInfo {
	private ArrayList<BrandInfo> brandInfoList;

	public ArrayList<BrandInfo> getBrandList() {
		return brandInfoList;
	}

	public void setBrandList(ArrayList<BrandInfo> brandInfoList) {
		this.brandInfoList = brandInfoList;
	}
}
