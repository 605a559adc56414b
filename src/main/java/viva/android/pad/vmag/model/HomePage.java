/*
 * Carries home-page ad, magazine and channel lists per instance, plus static state shared by the
 * whole process.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomePage implements Serializable{
	
	/**
	 * Static, so every reader and writer sees the same current channel value.
	 */
	public static String currentChannel = "-9999";
	
	public ArrayList<AdItem> getAdByChannels(String channelid) {
		// Returns null for a channel id that has no entry in the map.
		return adByChannels.get(channelid);
	}

	/**
	 * Replaces the static map for all HomePage objects; the raw Map is not type-checked.
	 */
	public void setAdByChannels(Map adByChannels) {
		HomePage.adByChannels = adByChannels;
	}

	public static Map<String, ArrayList<AdItem>> adByChannels = new HashMap<String, ArrayList<AdItem>>();

	public ArrayList<AdItem> getAdItemList() {
		return adItemList;
	}

	public void setAdItemList(ArrayList<AdItem> adItemList) {
		this.adItemList = adItemList;
	}

	ArrayList<AdItem> adItemList;
	ArrayList<MagItem> magItemList;

	public ArrayList<MagItem> getMagItemList() {
		return magItemList;
	}

	public void setMagItemList(ArrayList<MagItem> magItemList) {
		this.magItemList = magItemList;
	}

	public ArrayList<BrandInfo> getChnInfoList() {
		return chnInfoList;
	}

	public void setChnInfoList(ArrayList<BrandInfo> chnInfoList) {
		this.chnInfoList = chnInfoList;
	}

	ArrayList<BrandInfo> chnInfoList;// 记录频道信息
}
