/*
 * Magazine-level header details, filled directly by ZineParser.parseZineInfo and exposed read-only
 * through getters.
 */
package viva.android.pad.magzine;

import java.io.Serializable;

public class ZineInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	String magName;
	String magPeriod;
	/**
	 * Stored already passed through ZineParser.fixUrl, so it is a prefixed URL with forward
	 * slashes.
	 */
	String convertImage;
	String summary;
	String nodeName;

	public ZineInfo() {

	}

	public String getMagName() {
		return magName;
	}

	public String getMagPeriod() {
		return magPeriod;
	}

	public String getConvertImage() {
		return convertImage;
	}

	public String getSummary() {
		return summary;
	}

	public String getNodeName() {
		return nodeName;
	}

}
