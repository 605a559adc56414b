package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One share target offered to the user; open says whether it is chosen.
 */
public class SharedInfo implements Serializable {
	String id;
	String key;
	String img;
	String nam;
	String seq;
	/**
	 * Defaults to false, so a target stays unchosen until setOpen(true); the share test expects
	 * nothing offered before a switch is tapped.
	 */
	boolean open;

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The share test reads nam to find the target in the reader's share dialog.
	 */
	public String getNam() {
		return nam;
	}

	public void setNam(String nam) {
		this.nam = nam;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
