/*
 * Tracks one magazine for downloading or online reading: type, status, page progress, title, time
 * and a cover bitmap. Constructors fill defaults from an id or from a MagItem; getImgUrl finds a
 * cover URL by parsing the magazine's local XML file on every call.
 */
package viva.android.pad.vmag.model;

import android.graphics.Bitmap;

import java.io.File;

import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;

public class DownloadItem {
	/**
	 * type takes the TYPE_ values and status the STATUS_ values.
	 */
	public final static byte TYPE_DOWNLOAD = 0x00;
	public final static byte TYPE_ONLINEREAD = 0x01;
	public final static byte STATUS_START = 0x00;
	public final static byte STATUS_PAUSE = 0x01;
	public final static byte STATUS_STOP = 0x02;
	public final static byte STATUS_FINISH = 0x03;

	byte type; // download类型 或者 onlineread类型
	byte status; // 0:开始 1:暂停 2:停止 3:完成
	/**
	 * Both argument constructors set pageFinished to -1; every constructor sets totalPages to
	 * 100000 until setTotalPages changes it.
	 */
	int pageFinished;
	int totalPages;
	String vmagid;
	long time;
	String title;
	Bitmap bitmap;
	/**
	 * Separate from getImgUrl: set only by setImageUrl and read only by getLjwImageUrl.
	 */
	private String imgUrl;

	/**
	 * type and status stay 0 here, which equal TYPE_DOWNLOAD and STATUS_START.
	 */
	public DownloadItem() {
		totalPages = 100000;
	}

	public DownloadItem(String mId) {
		super();
		this.vmagid = mId;
		title = "";
		totalPages = 100000;
		type = TYPE_ONLINEREAD;
		status = STATUS_STOP;
		pageFinished = -1;
		time = System.currentTimeMillis();
	}

	public DownloadItem(MagItem magzineinfo, boolean isOnline) {
		super();
		vmagid = magzineinfo.getVmagid();
		totalPages = 100000;
		status = STATUS_STOP;
		pageFinished = -1;
		// Brand name and caption are joined by three spaces, e.g. "Brand" and "No.5" give "Brand
		// No.5".
		title = magzineinfo.getBrandname() + "   "
				+ magzineinfo.getCaption();
		if (isOnline)
			type = TYPE_ONLINEREAD;
		else
			type = TYPE_DOWNLOAD;
	}
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImgUrl() {
		String imgurl = null;
		// Yields null when FileUtil returns no file or when the zine, its index or the first index
		// entry is null; otherwise it returns that entry's picture URL.
		File file = FileUtil.getMagXMLFile(vmagid,false);
		if (file != null) {
			Zine zine = ZineParser.parseZine(file);
			if (zine == null || zine.getIndex() == null
					|| zine.getIndex().get(0) == null) {
				return imgurl;
			}
			imgurl = zine.getIndex().get(0).getPicUrl();
		}
		return imgurl;
	}

	public int getPageFinished() {
		return pageFinished;
	}

	public void setPageFinished(int pageFinished) {
		this.pageFinished = pageFinished;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte statu) {
		this.status = statu;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte flag) {
		this.type = flag;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("[vmagid=").append(vmagid).append("]").append("[totalPages=")
				.append(totalPages).append("]").append("[type=")
				.append((type == TYPE_DOWNLOAD) ? "download" : "onlineread")
				.append("]");
		return sb.toString();
	}

	public String getLjwImageUrl() {
		return imgUrl;
	}

	public void setImageUrl(String url) {
		imgUrl = url;
	}
}
