/*
 * Builds an article record from the attributes of one XML element; only the title has accessors,
 * the other fields stay package-visible.
 */
package viva.android.pad.vmag.model;

import org.w3c.dom.Element;

public class ArticleItem {
	int seq;
	String id;
	String img;
	String title;
	String content;
	String date;
	String url;
	
	
	public ArticleItem(Element e) {
		init(e);
	}
	
	@SuppressWarnings("deprecation")
	private void init(Element e) {
		String str;
		
		str = e.getAttribute("seq");
		// seq must be numeric text, otherwise Integer.parseInt throws NumberFormatException and
		// construction fails.
		seq = Integer.parseInt(str);
		
		id=e.getAttribute("id");
		img=e.getAttribute("img");
		title=e.getAttribute("title");		
		content=e.getAttribute("content");
		date=e.getAttribute("date");
		url=e.getAttribute("url");
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
