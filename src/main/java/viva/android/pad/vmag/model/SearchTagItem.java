package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One search tag shown in the tag grid.
 */
public class SearchTagItem implements Serializable {
	/**
	 * id can be set but has no getter; only name is read through an accessor.
	 */
	String id;
	String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
