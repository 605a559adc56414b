package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * Where an issue is fetched from: url of its content XML and the prefix of its image paths.
 */
public class Magazine implements Serializable {
	/**
	 * Static: ZineParser prefixes every image path of the issue parsed next with it.
	 */
	public static String imgPrefix;
	String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * This writes the shared static field, so it affects the next parse for every Magazine, not
	 * only this one.
	 */
	public void setImgPrefix(String imgPrefix) {
		Magazine.imgPrefix = imgPrefix;
	}
}
