/*
 * One table-of-contents entry of a magazine, filled field by field by ZineParser.parseZineIndex
 * and read only through getters, since the class has no setters.
 */
package viva.android.pad.magzine;

import java.io.Serializable;

public class ZineIndex implements Serializable{
	private static final long serialVersionUID = 1L;
	
	String name;
	String columnName;
	String summary;
	String picUrl;
	boolean hasMedia;
	/**
	 * Parsed from PageNum text; stays 0 when that element is absent.
	 */
	int pageNumber;
	

	public ZineIndex(){
		
	}
	
	public String getName() {
		return name;
	}


	public String getColumnName() {
		return columnName;
	}


	public String getSummary() {
		return summary;
	}


	public String getPicUrl() {
		return picUrl;
	}


	public boolean isHasMedia() {
		return hasMedia;
	}


	public int getPageNumber() {
		return pageNumber;
	}

}
