/*
 * Builds Zine objects in two ways: by Java deserialization of a file written with zineToFile, or
 * by walking magazine XML with a pull parser. Each XML routine is called while the parser sits on
 * the start tag of its own element and creates its object there. It fills fields at child end tags
 * from the most recent text event, then returns when it meets its own end tag, leaving the
 * caller's loop to call next(). Each of these routines catches every exception, logs it, and
 * returns whatever it built so far, which may be null or partly filled. Image URLs are normalized
 * through fixUrl.
 */
package viva.android.pad.magzine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.util.Log;
import viva.android.pad.vmag.model.Magazine;

public class ZineParser {

	public static String sImagePrefix;
	public static final String TAG = ZineParser.class.getName();

	/**
	 * Reads back a Zine written by zineToFile through Java serialization; any listed exception is
	 * printed and null is returned.
	 */
	public static Zine parseZine(File file) {
		Zine zine = null;

		try {
			FileInputStream inputStream = new FileInputStream(file);
			ObjectInputStream inputStream2 = new ObjectInputStream(inputStream);
			zine = (Zine) inputStream2.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zine;
	}

	/**
	 * Overwrites the file with the serialized zine; an IOException is only printed, so the caller
	 * cannot tell whether the write succeeded.
	 */
	public static void zineToFile(File file, Zine zine) {
		try {

			FileOutputStream outputStream = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(outputStream);
			out.writeObject(zine);
			out.flush();
			out.close();
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects Magazine to open before its child sections, because zine stays null until then. Each
	 * child section is handed to its own routine, which consumes it up to its end tag.
	 */
	public static Zine parseZine(XmlPullParser parser) {
		Zine zine = null;
		try {
			int eventType = parser.getEventType();
			String curTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("Magazine".equals(curTag)) {
						zine = new Zine();
						zine.id = parser.getAttributeValue(null, "id");
					} else if ("MagInfo".equals(curTag)) {
						zine.zineInfo = parseZineInfo(parser);
					} else if ("Index".equals(curTag)) {
						zine.index = parseZineIndices(parser);
					} else if ("ArticleList".equals(curTag)) {
						zine.pages = parseZinePages(parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("Magazine".equals(curTag)) {
						break;
					}
				}
				// Advancing after a delegated section moves past that section's end tag, which the
				// sub-parser leaves as the current event.
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZine]" + e.getMessage());
		}
		return zine;
	}

	/**
	 * Must be called on the MagInfo start tag. text keeps the last text event, and each known
	 * child end tag copies it into the matching field.
	 */
	private static ZineInfo parseZineInfo(XmlPullParser parser) {
		ZineInfo zineInfo = null;
		int eventType;
		try {
			eventType = parser.getEventType();
			String curTag = null, text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("MagInfo".equals(curTag)) {
						zineInfo = new ZineInfo();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("MagName".equals(curTag)) {
						zineInfo.magName = text;
					} else if ("MagPeriod".equals(curTag)) {
						zineInfo.magPeriod = text;
					} else if ("ConvertImage".equals(curTag)) {
						zineInfo.convertImage = fixUrl(text);
					} else if ("Summary".equals(curTag)) {
						zineInfo.summary = text;
					} else if ("NodeName".equals(curTag)) {
						zineInfo.nodeName = text;
					} else if ("MagInfo".equals(curTag)) {
						// Stopping on the MagInfo end tag leaves the parser there for parseZine's
						// next() call.
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZineIndex]" + e.getMessage());
		}
		return zineInfo;
	}

	/**
	 * Prefixes Magazine.imgPrefix and turns backslashes into slashes, so "pics\a.jpg" becomes
	 * imgPrefix followed by "pics/a.jpg". Null passes through unchanged.
	 */
	private static String fixUrl(String text) {
		return text == null ? text : (Magazine.imgPrefix + text).replace('\\', '/');
	}

	/**
	 * Collects one ZineIndex per Item until the Index end tag. Each Item is consumed fully by
	 * parseZineIndex, so the loop resumes just after that Item's end tag.
	 */
	private static ArrayList<ZineIndex> parseZineIndices(XmlPullParser parser) {
		ArrayList<ZineIndex> indices = null;
		try {
			int eventType = parser.getEventType();
			String curTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("Index".equals(curTag)) {
						indices = new ArrayList<ZineIndex>();
					}
					if ("Item".equals(curTag)) {
						ZineIndex index = parseZineIndex(parser);
						// The list exists only after an Index start tag has been seen.
						if (indices != null) {
							indices.add(index);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("Index".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZineIndices]" + e.getMessage());
		}
		return indices;
	}

	/**
	 * Same scheme as parseZineIndices: it is entered on ArticleList, and each Article is consumed
	 * by parseZinePage.
	 */
	private static ArrayList<ZinePage> parseZinePages(XmlPullParser parser) {
		ArrayList<ZinePage> pages = null;
		try {
			int eventType = parser.getEventType();
			String curTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("ArticleList".equals(curTag)) {
						pages = new ArrayList<ZinePage>();
					}
					if ("Article".equals(curTag)) {
						ZinePage page = parseZinePage(parser);
						if (pages != null) {
							pages.add(page);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("ArticleList".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZinePages]" + e.getMessage());
		}
		return pages;
	}

	/**
	 * Entered on an Item start tag inside Index; the Item end tag ends the entry.
	 */
	private static ZineIndex parseZineIndex(XmlPullParser parser) {
		ZineIndex zineIndex = null;
		int eventType;
		try {
			eventType = parser.getEventType();
			String curTag = null;
			String text = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("Item".equals(curTag)) {
						zineIndex = new ZineIndex();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("Name".equals(curTag)) {
						zineIndex.name = text;
					} else if ("ColumnName".equals(curTag)) {
						zineIndex.columnName = text;
					} else if ("Summary".equals(curTag)) {
						zineIndex.summary = text;
					} else if ("PicURL".equals(curTag)) {
						zineIndex.picUrl = fixUrl(text);
					} else if ("HasMedia".equals(curTag)) {
						// Only the exact text "1" counts as true; "0", "true" or anything else
						// gives false.
						zineIndex.hasMedia = "1".equals(text);
					} else if ("PageNum".equals(curTag)) {
						// A non-numeric PageNum throws, so the entry is returned as built so far
						// and the caller resumes scanning from that point.
						zineIndex.pageNumber = Integer.parseInt(text);
					} else if ("Item".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZineIndex]" + e.getMessage());
		}
		return zineIndex;
	}

	/**
	 * The id comes from the Article start tag's attribute. Page info and item lists are parsed by
	 * their own routines, which each stop on their closing tags.
	 */
	private static ZinePage parseZinePage(XmlPullParser parser) {
		ZinePage zinePage = null;
		try {
			int eventType = parser.getEventType();
			String curTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("Article".equals(curTag)) {
						zinePage = new ZinePage();
						zinePage.id = parser.getAttributeValue(null, "id");
					} else if ("ArticelInfo".equals(curTag)) {
						zinePage.pageInfo = parseZinePageInfo(parser);
					} else if ("ArticleItemList".equals(curTag)) {
						zinePage.pageItems = parseZinePageItems(parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("Article".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZinePage]" + e.getMessage());
		}
		return zinePage;
	}

	/**
	 * text starts as null here, so a field whose element had no text event before it is set to
	 * null.
	 */
	private static ZinePageInfo parseZinePageInfo(XmlPullParser parser) {
		ZinePageInfo zinePageInfo = null;
		int eventType;
		try {
			eventType = parser.getEventType();
			String curTag = null, text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("ArticelInfo".equals(curTag)) {
						zinePageInfo = new ZinePageInfo();
					}
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("ArticleName".equals(curTag)) {
						zinePageInfo.name = text;
					} else if ("Author".equals(curTag)) {
						zinePageInfo.author = text;
					} else if ("Content".equals(curTag)) {
						zinePageInfo.content = text;
					} else if ("Pic".equals(curTag)) {
						// Only Pic goes through fixUrl; the other fields keep their raw text.
						zinePageInfo.pic = fixUrl(text);
					} else if ("ArticelInfo".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[ZinePageInfo]" + e.getMessage());
		}
		return zinePageInfo;
	}

	/**
	 * Must be called on the ArticleItemList start tag, which creates the list that each Item is
	 * then added to.
	 */
	private static ArrayList<ZinePageItem> parseZinePageItems(
			XmlPullParser parser) {
		ArrayList<ZinePageItem> pageItems = null;
		try {
			int eventType = parser.getEventType();
			String curTag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("ArticleItemList".equals(curTag)) {
						pageItems = new ArrayList<ZinePageItem>();
					} else if ("Item".equals(curTag)) {
						pageItems.add(parseZinePageItem(parser));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("ArticleItemList".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZinePageItems]" + e.getMessage());
		}
		return pageItems;
	}

	/**
	 * Entered on an Item start tag inside ArticleItemList. The id attribute is parsed as an int,
	 * so a missing or non-numeric id throws and the item is returned with default values.
	 */
	private static ZinePageItem parseZinePageItem(XmlPullParser parser) {
		ZinePageItem zinePageItem = null;
		int eventType;
		try {
			eventType = parser.getEventType();
			String curTag = null, text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					curTag = parser.getName();
					if ("Item".equals(curTag)) {
						zinePageItem = new ZinePageItem();
						String id = parser.getAttributeValue(null, "id");
						zinePageItem.id = Integer.parseInt(id);
					}
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
				} else if (eventType == XmlPullParser.END_TAG) {
					curTag = parser.getName();
					if ("ItemType".equals(curTag)) {
						// A value outside the byte range, such as "300", throws and ends this
						// item's parsing.
						zinePageItem.type = Byte.parseByte(text);
					} else if ("ItemName".equals(curTag)) {
						zinePageItem.name = text;
					} else if ("ItemContent".equals(curTag)) {
						// type is read from an earlier ItemType element, so ItemType must come
						// before ItemContent for type 2 content to be treated as a URL. That URL
						// is also what Zine's download fetches.
						if (zinePageItem.type == 2) {
							zinePageItem.content = fixUrl(text);
						} else {
							zinePageItem.content = text;
						}
					} else if ("ItemIcon".equals(curTag)) {
						zinePageItem.icon = fixUrl(text);
					} else if ("ItemWidth".equals(curTag)) {
						// ItemWidth, ItemHeight, ItemX and ItemY must be integer text, or parsing
						// of this item stops with the fields filled so far.
						zinePageItem.iconWidth = Integer.parseInt(text);
					} else if ("ItemHeight".equals(curTag)) {
						zinePageItem.iconHeight = Integer.parseInt(text);
					} else if ("ItemX".equals(curTag)) {
						zinePageItem.leftTopX = Integer.parseInt(text);
					} else if ("ItemY".equals(curTag)) {
						zinePageItem.leftTopY = Integer.parseInt(text);
					} else if ("Item".equals(curTag)) {
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d(TAG, "[parseZinePageItem]" + e.getMessage());
		}
		return zinePageItem;
	}

}
