/*
 * Parses an article list element: reads its declared count attribute and wraps each descendant
 * "item" element in an ArticleItem, kept in document order in a Vector.
 */
package viva.android.pad.vmag.model;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleList {
	int count;
	Vector list;// of ArticleItem
	
	
	public ArticleList(Element e) {
		init(e);
	}
	
	@SuppressWarnings("unchecked")
	private void init(Element e)
	{
		String str;
		//count
		str = e.getAttribute("count");
		// The declared count is not checked against the number of items actually parsed.
		count = Integer.parseInt(str);
		
		NodeList itemlist;
		itemlist = e.getElementsByTagName("item");
		list = new Vector();
		ArticleItem item;
		Element i;
		int len;
		len = itemlist.getLength();
		for (int index = 0; index < len; index++) {
			i = (Element) itemlist.item(index);
			item = new ArticleItem(i);
			list.addElement(item);
		}
	}

	public Vector getList() {
		return list;
	}

	public int getCount() {
		return count;
	}

}
