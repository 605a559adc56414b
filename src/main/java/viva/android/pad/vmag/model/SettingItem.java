/*
 * Stores the app settings as five bytes, each read and written through a plain getter and setter
 * with no range checks, so values outside the meanings noted beside each field are kept as is.
 */
package viva.android.pad.vmag.model;

public class SettingItem {
	/**
	 * No unit or range is given here; the value is stored unchanged.
	 */
	private byte  storgeLimit;//存储空间的限制
	private byte  pushMessage;//是否接收推送消息 1:接收，0：不接收
	private byte  autoUpdate; //是否自动更新期刊，1：自动更新，0：不更新
	private byte  textSize;   //字体大小 0:中,1:大
	private byte  netWork;    //网络连接方式 0:2g/3g 1:只wifi
	
	public byte getStorgeLimit() {
		return storgeLimit;
	}
	public void setStorgeLimit(byte storgeLimit) {
		this.storgeLimit = storgeLimit;
	}
	public byte getPushMessage() {
		return pushMessage;
	}
	public void setPushMessage(byte pushMessage) {
		this.pushMessage = pushMessage;
	}
	public byte getAutoUpdate() {
		return autoUpdate;
	}
	public void setAutoUpdate(byte autoUpdate) {
		this.autoUpdate = autoUpdate;
	}
	public byte getTextSize() {
		return textSize;
	}
	public void setTextSize(byte textSize) {
		this.textSize = textSize;
	}
	public byte getNetWork() {
		return netWork;
	}
	public void setNetWork(byte netWork) {
		this.netWork = netWork;
	}
	
}
