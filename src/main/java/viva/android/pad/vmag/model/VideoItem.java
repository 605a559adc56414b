/*
 * Holds a video name and URL read from a parsed XML document.
 */
package viva.android.pad.vmag.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VideoItem {
	String name;
	String url;

	
	public VideoItem(Document doc) {
		init(doc);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Document doc)
	{
		// With no video element, item(0) is null and getAttribute throws NullPointerException.
		Element e = (Element) doc.getElementsByTagName("video").item(0);  
		name = e.getAttribute("name");
		url = e.getAttribute("url");		
	}
}
