/*
 * Turns XML responses, read through an XmlPullParser, into the app's model objects. It also saves
 * and loads a HomePage with Java object serialization. Each parser method starts at the parser's
 * current event and calls next() until its own closing tag or the document end, then returns what
 * it has built; nearly all of them catch every exception and return a partial result or null.
 * Composite methods hand the same parser to a helper while it sits on a nested start tag. The
 * helper consumes that element and returns on its end tag, and the caller's next() resumes from
 * there. Some methods also write ad lists into the static HomePage.adByChannels map, and many
 * choose the image attribute by Const.isV2.
 */
package viva.android.pad.vmag.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.Const;
import viva.android.pad.ljw.MagItemBean;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZinePageInfo;
import viva.android.pad.magzine.ZinePageItem;
import viva.android.pad.util.Log;

public class ParserHelper {
	/**
	 * Log tag used as the prefix of error messages from several parser methods below; some methods
	 * log under their own literal tags or only print stack traces instead.
	 */
	private static String TAG = ParserHelper.class.getSimpleName();

	/**
	 * Reads login-style user data from element text: each text event is kept in key and copied
	 * into the field named by the next end tag. It returns as soon as an end tag named lgoin
	 * closes, otherwise at document end; any exception is printed and the partly filled UserInfo
	 * is still returned, never null.
	 */
	public static UserInfo getUserInfo(XmlPullParser parser) {
		UserInfo userInfo=new UserInfo();
		// key holds the most recent text event, which includes whitespace between tags; an element
		// with no text of its own gets whatever text was seen before it.
		String key = "";
		try {
			int type = parser.getEventType();
			// next() is called once at the bottom of every pass, so each branch handles exactly
			// one event and the loop stops when the parser reports the document end.
			while (type != XmlPullParser.END_DOCUMENT) {
				if(type==XmlPullParser.TEXT){
					key=parser.getText();
				}else if (type == XmlPullParser.END_TAG) {
					// End-tag names are lower-cased before matching, so SessionId and sessionid
					// fill the same field.
					String endTag = parser.getName().toLowerCase();
					Log.d("UI", "getUseInfo  ="+endTag);
					if ("sessionid".equals(endTag)) {
						userInfo.setSessionId(key);
					} else if ("userid".equals(endTag)) {
						userInfo.setUserId(key);
					} else if ("version".equals(endTag)) {
						userInfo.setVersion(key);
					} else if ("type".equals(endTag)) {
						userInfo.setType(key);
					} else if ("url".equals(endTag)) {
						userInfo.setUrl(key);
					}else if("lgoin".equals(endTag)){
						return userInfo;
					}
				} else if (type==XmlPullParser.START_TAG) {
					// Start tags change nothing in the result; they are only logged.
					android.util.Log.i("UI", "strText" + key);
					android.util.Log.i("UI", "name" + parser.getName());
					android.util.Log.i("UI",
							"attributeValue "
									+ parser.getAttributeValue("item", ""));
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * Uses the same text-driven reading as getUserInfo, plus a share list built from attributes.
	 * The list is created when sharelist starts. Each later item start tag then adds one
	 * SharedInfo read from its id, key, img, name and seq attributes.
	 */
	public static UserInfo getUserInfoLjw(XmlPullParser parser) {
		UserInfo userInfo=new UserInfo();
		String key = "";
		ArrayList<SharedInfo> list = null;
		SharedInfo userShared = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if(type==XmlPullParser.TEXT){
					key=parser.getText();
				}else if (type == XmlPullParser.END_TAG) {
					String endTag = parser.getName().toLowerCase();
					Log.d("UI", "getUseInfo  ="+endTag);
					if ("sessionid".equals(endTag)) {
						userInfo.setSessionId(key);
					} else if ("userid".equals(endTag)) {
						userInfo.setUserId(key);
					} else if ("version".equals(endTag)) {
						userInfo.setVersion(key);
					} else if ("type".equals(endTag)) {
						userInfo.setType(key);
					} else if ("url".equals(endTag) && list==null) {
						userInfo.setUrl(key);
					}else if("lgoin".equals(endTag)){
						return userInfo;
					}
				} else if (type == XmlPullParser.START_TAG) {
					String startTag = parser.getName().toLowerCase();
					if ("sharelist".equals(startTag)) {
						// The list is attached to userInfo at once and filled in place, so items
						// added later are present in the returned object even if parsing stops
						// early.
						list = new ArrayList<SharedInfo>();
						userInfo.setList(list);
					} else if ("item".equals(startTag) && list!=null) {
						userShared = new SharedInfo();
						userShared.setId(parser.getAttributeValue(null,"id"));
						userShared.setKey(parser.getAttributeValue(null, "key"));
						userShared.setImg(parser.getAttributeValue(null, "img"));
						userShared.setNam(parser.getAttributeValue(null, "name"));
						userShared.setSeq(parser.getAttributeValue(null, "seq"));
						list.add(userShared);
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 获取频道信息解析
	 */
	public static ArrayList<ChannelItem> getChnList(XmlPullParser parser) {
		// Each channellist start tag makes a fresh list holding one ChannelItem built from that
		// tag's own attributes; child elements are not read. brandcount must be an integer: if it
		// is missing or not numeric, parseInt throws NumberFormatException, the error is logged,
		// and the list already created is returned empty.
		ArrayList<ChannelItem> chnItemList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						chnItemList = new ArrayList<ChannelItem>();
						ChannelItem home = new ChannelItem();
						home.setId(parser.getAttributeValue(null, "id"));
						home.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						home.setImg(parser.getAttributeValue(null, "img"));
						home.setCaption(parser.getAttributeValue(null, "caption"));
						home.setBrandcount(Integer.parseInt(parser.getAttributeValue(null, "brandcount")));
						chnItemList.add(home);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						// Returning on the matching end tag leaves the parser positioned on it, so
						// a caller sharing the parser continues from the following event.
						return chnItemList;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			Log.e(TAG + "->getChnItem", "getChnItem:" + e);
		}
		return chnItemList;
	}

	/**
	 * 得到广告信息列表
	 */
	public static ArrayList<AdItem> getHomePageAdList(XmlPullParser parser) {
		// Reads ad entries from item start tags inside adlist. getHomePage and
		// getMagListByChannelId call it while the parser sits on adlist, so the first event seen
		// here is that start tag and the list exists before any item.
		ArrayList<AdItem> adItemList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("adlist".equals(tag)) {
						adItemList = new ArrayList<AdItem>();
					} else if ("item".equals(tag)) {
						AdItem adInfo = new AdItem();
						// The image attribute depends on the build flag: img2 when Const.isV2 is
						// set, bgimg otherwise; an absent attribute leaves img null.
						if (Const.isV2) {
							adInfo.img = parser.getAttributeValue(null,"img2");
						} else {
							adInfo.img = parser.getAttributeValue(null,"bgimg");
						}
						adInfo.url = parser.getAttributeValue(null, "url");
						adInfo.vmagid = parser.getAttributeValue(null,"vmagid");
						adInfo.type = parser.getAttributeValue(null,"type");
						adInfo.aid = parser.getAttributeValue(null,"aid");
						// Items must follow an adlist start tag; otherwise adItemList is still
						// null, the add throws, and the method logs the error and returns null.
						adItemList.add(adInfo);
						Log.d("","getHomePageAdList="+adInfo.vmagid+".."+adInfo.type+".."+adInfo.aid);
					}
				} else if (type == XmlPullParser.END_TAG) {

					String tag = parser.getName().toLowerCase();
					if ("adlist".equals(tag)) {
						return adItemList;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			Log.e(TAG + "->getListAdItem", "getListAdItem:" + e);
		}
		return adItemList;
	}

	/**
	 * 得到品牌下期预告列表
	 */
	public static ArrayList<MagItem> getBrandBeforesList(XmlPullParser parser) {
		// Reads the items inside befores into MagItem objects from their vmagid, img, caption,
		// period, date and desc attributes. getMagListByChannelId calls it while on befores, and
		// it returns at the matching end tag, leaving the parser there.
		int count = 0;
		ArrayList<MagItem> beforeslist = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("befores".equals(tag)) {
						beforeslist = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						mag.setImg(parser.getAttributeValue(null, "img"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						beforeslist.add(mag);
						count++;
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("befores".equals(tag)) {
						return beforeslist;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beforeslist;
	}

	/**
	 * 获取期刊内容信息解析
	 */
	public static ArrayList<MagItem> getHomePageMagList(XmlPullParser parser) {
		// Reads magazine items from maglist for the home page and reshapes each date. level and
		// commen are parsed without a null check, so a missing or non-numeric value throws. The
		// empty catch then returns the list built so far, with nothing logged.
		int count = 0;
		ArrayList<MagItem> homeMagList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						homeMagList = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						// Const.isV2 selects mimg over img as the cover image, a choice repeated
						// in most magazine readers below.
						if (Const.isV2) {
							mag.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							mag.setImg(parser.getAttributeValue(null, "img"));
						}
						mag.setBrandname(parser
								.getAttributeValue(null, "brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						// The date needs at least three hyphen-separated parts: YYYY-MM-DD becomes
						// YYYY年MM月DD日. Fewer parts throw ArrayIndexOutOfBoundsException and a
						// missing date throws NullPointerException, both ending the loop.
						String date = parser.getAttributeValue(null, "date");
						String[] dates = date.split("-");
						mag.setDate(dates[0] + "年" + dates[1] + "月" + dates[2]
								+ "日");
						mag.setLevel(Integer.parseInt(parser.getAttributeValue(
								null, "level")));
						// The attribute is read under the name commen as it stands;
						// getMagazineList reads the same name, while the other readers use
						// comment.
						mag.setComment(Integer.parseInt(parser
								.getAttributeValue(null, "commen")));
						mag.setBid(parser.getAttributeValue(null, "bid"));
						mag.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						mag.setWapurl(parser.getAttributeValue(null, "wapurl"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						mag.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						homeMagList.add(mag);
						count++;
						// at most 30 items are read
						if (count > 29) {
							return homeMagList;
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return homeMagList;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
		}
		return homeMagList;
	}
    /**
     * Loads a HomePage written by homePageToFile. On a missing file, a stream that does not begin
     * with an object, a class that cannot be found or another I/O error, it prints the error and
     * returns null.
     */
    public static HomePage parseHomePage(File file){
    	HomePage homePage=null;
    	try {
			FileInputStream fi=new FileInputStream(file);
			ObjectInputStream  ois=new ObjectInputStream(fi);
			// The cast throws ClassCastException if the file holds some other object; that type is
			// not among those caught, so it propagates to the caller.
			homePage=(HomePage) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return homePage;
    	
    }
    /**
     * Writes page as one serialized object, creating or truncating file. Every object reachable
     * from page must be Serializable, otherwise writeObject throws NotSerializableException, which
     * is an IOException here and is only printed.
     */
    public static void homePageToFile(File file,HomePage page){
    	try {
			FileOutputStream fos=new FileOutputStream(file);
			ObjectOutputStream oos=new ObjectOutputStream(fos);
			oos.writeObject(page);
			oos.flush();
			oos.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
	/**
	 * 得到主页对象
	 */
	public static HomePage getHomePage(XmlPullParser parser) {
		// Builds the home page from one response by giving nested sections to helpers that share
		// the parser: adlist to getHomePageAdList, maglist to getHomePageMagList, channellist to
		// getBrandInfo. Each helper returns on its section's end tag, and the next() at the end of
		// the loop moves past it. The method returns at the homepage end tag; otherwise it returns
		// what it has at document end or after a logged exception.
		HomePage home = null;
		try {
			int type = parser.getEventType();

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName().toLowerCase();

					// The ifs are not chained with else, but only one name can match per tag.
					// homepage must come first: a section before it finds home null, and the
					// exception ends parsing with null.
					if ("homepage".equals(tag)) {
						home = new HomePage();
					}

					if ("adlist".equals(tag)) {
						ArrayList<AdItem> alist = ParserHelper
								.getHomePageAdList(parser);
						// The same list object is set on the page and stored in the static map, so
						// later changes through either reference are seen by both.
						home.setAdItemList(alist);
						// home page ads are kept under the key "-9999"
						HomePage.adByChannels.put("-9999", alist);
					}
					if ("maglist".equals(tag)) {
						home.setMagItemList(ParserHelper
								.getHomePageMagList(parser));
					}
					if ("channellist".equals(tag)) {
						home.setChnInfoList(ParserHelper.getBrandInfo(parser));
					}
					break;
				case XmlPullParser.END_TAG:
					// tag was declared in the START_TAG case; all cases of one switch share a
					// scope in Java, so the END_TAG case reuses the variable and assigns it before
					// reading it.
					tag = parser.getName().toLowerCase();
					if ("homepage".equals(tag)) {
						return home;
					}
					break;
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "HomeParser:" + e);
		}
		return home;
	}

	/**
	 * 得到本地最近订阅期刊集合
	 */
	public static ArrayList<MagItem> getOrderMagList(XmlPullParser parser) {
		// Reads the local subscription list. Numeric attributes pv, comment, level and isnew are
		// parsed only when present, and their setters are skipped when absent. A present but
		// non-numeric value throws; the error is logged and the list built so far is returned.
		ArrayList<MagItem> orderlist = null;
		try {
			Log.d("","rderMagList-->getOrderMagList");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						orderlist = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setBid(parser.getAttributeValue(null, "bid"));
						mag.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						if (parser.getAttributeValue(null, "pv")!=null) {
							mag.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
						}
						mag.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						mag.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							mag.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						// Const.isV2 picks mimg over img here as well.
						if (Const.isV2) {
							mag.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							mag.setImg(parser.getAttributeValue(null, "img"));
						}
						if (parser.getAttributeValue(null, "level")!=null) {
							mag.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						if (parser.getAttributeValue(null, "isnew")!=null) {
							mag.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
						}
						
						mag.setWapurl(parser.getAttributeValue(null, "wapurl"));
						
						orderlist.add(mag);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return orderlist;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			Log.e(TAG, "getOrderMagList:" + e);
		}
		return orderlist;
	}

	/**
	 * Reads hot-article items from articlelist, copying ten string attributes unchanged; no
	 * numbers are parsed, so the list fails only on element order, when an item comes before
	 * articlelist and finds the list null.
	 */
	public static ArrayList<HotArticleItem> getHotArticleList(
			XmlPullParser parser) {
		ArrayList<HotArticleItem> articlelist = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("articlelist".equals(tag)) {
						articlelist = new ArrayList<HotArticleItem>();
					} else if ("item".equals(tag)) {
						HotArticleItem item = new HotArticleItem();
						item.setId(parser.getAttributeValue(null, "id"));
						item.setArticle(parser.getAttributeValue(null, "article"));
						item.setType(parser.getAttributeValue(null, "type"));
						item.setContent(parser.getAttributeValue(null, "content"));
						item.setDate(parser.getAttributeValue(null, "date"));
						item.setImg(parser.getAttributeValue(null, "img"));
						item.setTitle(parser.getAttributeValue(null, "title"));
						item.setUrl(parser.getAttributeValue(null, "url"));
						item.setVmagid(parser.getAttributeValue(null, "vmagid"));
						item.setDesc(parser.getAttributeValue(null, "desc"));
						articlelist.add(item);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("articlelist".equals(tag)) {
						return articlelist;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			Log.e(TAG, "getHotArticle:" + e);
		}
		return articlelist;
	}

	/**
	 * 得到排期表
	 */
	public static ArrayList<MagItem> getRankList(XmlPullParser parser) {
		// Reads the schedule list with the same optional-number handling as getOrderMagList,
		// always using img as the image and stopping early after a fixed count.
		ArrayList<MagItem> rankList = null;
		int i = 0;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						rankList = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							mag.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						if (parser.getAttributeValue(null, "isnew")!=null) {
							mag.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
						}
						
						mag.setImg(parser.getAttributeValue(null, "img"));
						if (parser.getAttributeValue(null, "level")!=null) {
							mag.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						if (parser.getAttributeValue(null, "pv")!=null) {
							mag.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
						}
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						mag.setWapurl(parser.getAttributeValue(null, "wapurl"));
						mag.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						mag.setBid(parser.getAttributeValue(null, "bid"));
						rankList.add(mag);
						// i is pre-incremented, so the check first holds on the 21st item: the
						// first item makes i 1, the 21st makes it 21, which is above 20, and a
						// list of 21 entries is returned without reading further.
						if (++i > 20) {
							return rankList;
						}
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return rankList;
					}
				}
				type = parser.next();

			}
		} catch (Exception e) {
			Log.e(TAG, "getRankList:" + e.getMessage());
		}
		return rankList;
	}

	/**
	 * 得到config
	 */
	public static ConfigItem getConfigItem(XmlPullParser parser) {
		return null;
	}

	/**
	 * 得到品牌列表
	 */
	private static ArrayList<BrandItem> getBrandItemList(XmlPullParser parser) {
		// Reads the brand tags of one channel. getBrandInfo calls it while on a channel start tag,
		// so the list is created at once, and it returns at that channel's end tag. magcount is
		// optional and parsed only when present; img or mimg is chosen by Const.isV2.
		ArrayList<BrandItem> brandItemList = null;

		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channel".equals(tag)) {
						brandItemList = new ArrayList<BrandItem>();

					} else if ("brand".equals(tag)) {
						BrandItem brandItem = new BrandItem();
						brandItem.setBrandid(parser.getAttributeValue(null,
								"brandid"));
						brandItem.setCaption(parser.getAttributeValue(null,
								"caption"));
						brandItem.setDate(parser.getAttributeValue(null, "date"));
						brandItem.setDesc(parser.getAttributeValue(null, "desc"));
						
						if (Const.isV2) {
							brandItem.setImg(parser.getAttributeValue(null,"mimg"));
						} else {
							brandItem.setImg(parser.getAttributeValue(null, "img"));
						}
						if (parser.getAttributeValue(null, "magcount")!=null) {
							brandItem.setMagcount(Integer.parseInt(parser.getAttributeValue(null, "magcount")));
						}
						brandItemList.add(brandItem);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channel".equals(tag)) {
						return brandItemList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBrandItemList:" + e);
		}
		return brandItemList;
	}

	/**
	 * 得到品牌信息集合
	 */
	private static ArrayList<BrandInfo> getBrandInfo(XmlPullParser parser) {
		// Reads channellist into BrandInfo objects, each carrying the brands nested in its
		// channel. getHomePage calls it with the parser on channellist, which creates the list
		// before any channel.
		ArrayList<BrandInfo> brandInfoList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						brandInfoList = new ArrayList<BrandInfo>();
					} else if ("channel".equals(tag)) {
						BrandInfo brandInfo = new BrandInfo();
						brandInfo.setCaption(parser.getAttributeValue(null,
								"caption"));
						brandInfo.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						brandInfo.setImg(parser.getAttributeValue(null, "img"));
						// The channel's brandcount attribute is stored as the BrandInfo's
						// magcount.
						if (parser.getAttributeValue(null, "brandcount")!=null) {
							brandInfo.setMagcount(Integer.parseInt(parser.getAttributeValue(null, "brandcount")));
						}
						
						// The attributes above belong to the channel start tag, so they must be
						// read before this call moves the parser through the brands to the
						// channel's end tag.
						brandInfo.setBrandList(getBrandItemList(parser));
						Log.e(TAG, "getBrandInfo->caption="
								+ brandInfo.getCaption());

						brandInfoList.add(brandInfo);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						return brandInfoList;

					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBrandInfo:" + e.getMessage());
		}
		return brandInfoList;
	}

	/**
	 * 根据频道ID获取品牌列表
	 */
	public static ArrayList<MagItem> getBrandListByChannelId(XmlPullParser parser) {
		// Reads a channel's magazine items. The brandid attribute is stored through setBid.
		// Optional numeric attributes get the same null check as in getOrderMagList, and an
		// exception is printed before the list built so far is returned.
		ArrayList<MagItem> brandList = null;

		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						brandList = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem brand = new MagItem();
						brand.setBid(parser.getAttributeValue(null, "brandid"));
						brand.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						brand.setCaption(parser.getAttributeValue(null, "caption"));
						brand.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							brand.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						brand.setDate(parser.getAttributeValue(null, "date"));
						brand.setDesc(parser.getAttributeValue(null, "desc"));
						
						if (parser.getAttributeValue(null, "isnew")!=null) {
							brand.setIsnew(Integer.parseInt(parser.getAttributeValue(null, "isnew")));
						}
						
						if (Const.isV2) {
							brand.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							brand.setImg(parser.getAttributeValue(null, "img"));
						}
						if (parser.getAttributeValue(null, "level")!=null) {
							brand.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						
						brand.setPeriod(parser.getAttributeValue(null, "period"));
						
						if (parser.getAttributeValue(null, "pv")!=null) {
							brand.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
						}
						brand.setVmagid(parser.getAttributeValue(null, "vmagid"));
						brand.setWapurl(parser.getAttributeValue(null, "wapurl"));
						brand.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						brandList.add(brand);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return brandList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brandList;
	}

	/**
	 * 根据频道ID获取期刊列表
	 */
	public static ArrayList<MagItem> getMagListByChannelId(XmlPullParser parser) {
		// Reads a channel page that mixes an ad section, magazine items and per-item previews. The
		// result starts as an empty list, and brandlist replaces it with a fresh one. The method
		// returns at the maglist end tag, or at document end if there is none. Any exception gives
		// null rather than a partial list.
		ArrayList<MagItem> brandList = new ArrayList<MagItem>();

		try {
			MagItem magItem = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("brandlist".equals(tag)) {
						brandList = new ArrayList<MagItem>();
					} else if ("adlist".equals(tag)) {
						ArrayList<AdItem> alist = ParserHelper
								.getHomePageAdList(parser);
						// A non-empty ad list is stored in the static HomePage.adByChannels under
						// HomePage.currentChannel, which must already name the channel being
						// loaded; an empty or missing list leaves any earlier entry for that key
						// unchanged.
						if (alist != null && alist.size() > 0) {
							HomePage.adByChannels.put(HomePage.currentChannel,
									alist);
						}
					} else if ("befores".equals(tag)) {
						// befores attaches to the most recent item, so it must follow an item;
						// before any item magItem is null, the setter throws after the helper has
						// run, and the method returns null.
						ArrayList<MagItem> befores = ParserHelper
								.getBrandBeforesList(parser);
						magItem.setBefores(befores);
					} else if ("item".equals(tag)) {
						magItem = new MagItem();
						magItem.setBid(parser.getAttributeValue(null,
								"brandid"));
						magItem.setCaption(parser.getAttributeValue(null,
								"caption"));
						magItem.setDate(parser.getAttributeValue(null, "date"));
						magItem.setPeriod(parser.getAttributeValue(null,
								"period"));
						magItem.setDesc(parser.getAttributeValue(null, "desc"));
						if (Const.isV2) {
							magItem.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							magItem.setImg(parser.getAttributeValue(null, "img"));
						}
						magItem.setVmagid(parser.getAttributeValue(null,
								"vmagid"));
						brandList.add(magItem);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return brandList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			brandList = null;
		}
		return brandList;
	}

	/**
	 * 根据3G所查询的channelId的Info信息
	 */
	private static ArrayList<ChannelInfo> getChannelInfo(XmlPullParser parser) {
		ArrayList<ChannelInfo> channelList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						channelList = new ArrayList<ChannelInfo>();
					}
					if ("channel".equals(tag)) {
						ChannelInfo ci = new ChannelInfo();
						ci.setBrandList(getBrandInfo(parser));
						channelList.add(ci);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("channellist".equals(tag)) {
						return channelList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {

		}
		return channelList;
	}

	/**
	 * 得到品牌下期刊列表
	 */
	private static ArrayList<MagItem> getSubBrandList(XmlPullParser parser) {
		// Reads the magazine items of one brand; getSubBrandInfo calls it on the maglist start
		// tag. Optional comment and level are parsed only when present, and img is always used as
		// the image.
		ArrayList<MagItem> subBrandList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						subBrandList = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							mag.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						mag.setImg(parser.getAttributeValue(null, "img"));
						if (parser.getAttributeValue(null, "level")!=null) {
							mag.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						subBrandList.add(mag);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return subBrandList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getSubBrandList:" + e);
		}
		return subBrandList;
	}

	/**
	 * 得到品牌下信息集合
	 */
	public static SubBrandInfo getSubBrandInfo(XmlPullParser parser) {
		// Reads one brand's header from the maglist attributes, then hands the parser to
		// getSubBrandList for the items. That helper returns on the maglist end tag and the next()
		// below steps past it. The maglist check here therefore fires only on a later maglist end
		// tag, so with one maglist the method returns at document end. A second maglist would
		// replace subBrandInfo with a new one.
		SubBrandInfo subBrandInfo = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						subBrandInfo = new SubBrandInfo();
						subBrandInfo.setBrandid(parser.getAttributeValue(null,
								"brandid"));
						if (parser.getAttributeValue(null, "magcount")!=null) {
							subBrandInfo.setMagcount(Integer.parseInt(parser.getAttributeValue(null, "magcount")));
						}
						// getSubBrandList starts on this <maglist> tag, so its own "maglist" branch
						// creates the list; it reads the items and returns at </maglist>.
						subBrandInfo.setBrandMagList(getSubBrandList(parser));
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return subBrandInfo;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getSubBrandInfo:" + e);
		}
		return subBrandInfo;
	}

	/**
	 * 得到编辑推荐列表
	 */
	private static ArrayList<MagItem> getRecommandList(XmlPullParser parser) {
		// Reads recommended items from recommand, copying caption, date, desc, img and vmagid, and
		// returns at the recommand end tag.
		ArrayList<MagItem> recommandList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("recommand".equals(tag)) {
						recommandList = new ArrayList<MagItem>();
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						mag.setImg(parser.getAttributeValue(null, "img"));
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						recommandList.add(mag);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("recommand".equals(tag)) {
						return recommandList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getRecommandList:" + e);
		}
		return recommandList;
	}

	/**
	 * 查询期刊详情解析
	 */
	public static MagzineDetailInfo getMagDetailInfo(XmlPullParser parser) {
		// Reads one magazine's details. maginfo creates the object, the magazine start tag fills
		// it from attributes, and the text of brief is stored when that element closes. maginfo
		// must come before magazine and brief, or the null object throws and null or a partial
		// object is returned.
		MagzineDetailInfo mag = null;
		try {
			int type = parser.getEventType();
			String key = "";
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.TEXT) {
					// key keeps the latest text, so at the brief end tag it holds the brief's
					// text; an empty brief gets the text seen before it.
					key = parser.getText();
				} else if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maginfo".equals(tag)) {
						mag = new MagzineDetailInfo();
					} else if ("magazine".equals(tag)) {
						mag.setBid(parser.getAttributeValue(null, "bid"));
						mag.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							mag.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						mag.setDate(parser.getAttributeValue(null, "date"));
						if (Const.isV2) {
							mag.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							mag.setImg(parser.getAttributeValue(null, "img"));
						}
						mag.setBimg(parser.getAttributeValue(null, "mimg"));
						mag.setBimg(parser.getAttributeValue(null, "bimg"));
						if (parser.getAttributeValue(null, "level")!=null) {
							mag.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						if (parser.getAttributeValue(null, "pv")!=null) {
							mag.setPv(Integer.parseInt(parser.getAttributeValue(null, "pv")));
						}
						
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						mag.setWapurl(parser.getAttributeValue(null, "wapurl"));
						mag.setChannelid(parser.getAttributeValue(null,
								"channelid"));
					}

				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("brief".equals(tag)) {
						mag.setBrief(key);
					}
					if ("maginfo".equals(tag)) {
						return mag;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getMagDetailInfo:" + e);
		}
		return mag;
	}

	/**
	 * 查询搜索标签列表
	 */
	public static ArrayList<SearchTagItem> getSearchTagList(XmlPullParser parser) {
		// Reads the id and name of each item in taglist into SearchTagItem objects, returning at
		// the taglist end tag.
		ArrayList<SearchTagItem> searchTagList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("taglist".equals(tag)) {
						searchTagList = new ArrayList<SearchTagItem>();
					} else if ("item".equals(tag)) {
						SearchTagItem item = new SearchTagItem();
						item.setId(parser.getAttributeValue(null, "id"));
						item.setName(parser.getAttributeValue(null, "name"));
						searchTagList.add(item);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("taglist".equals(tag)) {
						return searchTagList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getSearchTagList:" + e);
		}
		return searchTagList;
	}

	/**
	 * 获取下载期刊的URL
	 */
	public static String getDownLoadUrl(XmlPullParser parser) {
		return "";
	}

	/**
	 * 搜索查询集合
	 */
	public static ArrayList<MagItem> getSearchMagList(XmlPullParser parser) {
		// Reads search results and copies the magcount attribute of maglist as an integer into
		// every item. magcount must be present and numeric. Otherwise parseInt receives null or
		// the empty string and throws NumberFormatException, and the method returns null. A
		// document with no maglist and no items returns the empty list.
		ArrayList<MagItem> magList = new ArrayList<MagItem>();
		String magcount = "";
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						magList = new ArrayList<MagItem>();
						magcount = parser.getAttributeValue(null, "magcount");
					} else if ("item".equals(tag)) {
						MagItem item = new MagItem();
						// Parsing happens once per item: a maglist with magcount 12 gives each
						// item a magcount of 12, while an item before maglist still sees the empty
						// string and fails.
						item.setMagcount(Integer.parseInt(magcount));
						item.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						item.setCaption(parser.getAttributeValue(null, "caption"));
						if (parser.getAttributeValue(null, "comment")!=null) {
							item.setComment(Integer.parseInt(parser.getAttributeValue(null, "comment")));
						}
						
						item.setDate(parser.getAttributeValue(null, "date"));
						item.setDesc(parser.getAttributeValue(null, "desc"));
						if (Const.isV2) {
							item.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							item.setImg(parser.getAttributeValue(null, "img"));
						}
						if (parser.getAttributeValue(null, "level")!=null) {
							item.setLevel(Integer.parseInt(parser.getAttributeValue(null, "level")));
						}
						
						item.setPeriod(parser.getAttributeValue(null, "period"));
						item.setVmagid(parser.getAttributeValue(null, "vmagid"));
						item.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						magList.add(item);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return magList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getSearchMagList:" + e);
			magList = null;
		}
		return magList;
	}

	/**
	 * 解析返回的中所包括的信息
	 */
	public static String getReturnString(XmlPullParser parser, String tagName) {
		// Returns the result attribute of an element named tagName. Element names are lower-cased
		// before comparing, so tagName must be lower case to match at all. The value is read at
		// each start tag of that name and returned at its end tag; an absent attribute yields
		// null, and no match leaves the empty string.
		String msg = "";
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.TEXT) {
					parser.getText();
				} else if (type == XmlPullParser.START_TAG) {
					if (tagName.equals(parser.getName().toLowerCase())) {
						msg = parser.getAttributeValue(null, "result");
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if (tagName.equals(tag)) {
						return msg;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 解析下载期刊所返回的XML
	 */
	public static Magazine getDownloadInfo(XmlPullParser parser) {
		// Reads a download response. card creates the Magazine, and the text of url and imgurl is
		// stored when each closes. The method returns at the card end tag; a url or imgurl before
		// card finds getDown null, and the method returns null.
		int type;
		String key = "";
		Magazine getDown = null;
		try {
			type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("card".equals(tag)) {
						getDown = new Magazine();
					}

				} else if (type == XmlPullParser.TEXT) {
					key = parser.getText();
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("url".equals(tag)) {
						getDown.setUrl(key);
					} else if ("imgurl".equals(tag)) {
						getDown.setImgPrefix(key);
					} else if ("card".equals(tag)) {
						return getDown;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDown;
	}

	/**
	 * 获取收藏夹
	 */
	public static ArrayList<Bookmark> getBookMarkList(XmlPullParser parser) {
		// Starts with an empty list, so a document without bookmarklist returns empty rather than
		// null; bookmarklist replaces it with a fresh list. Any exception returns null, not the
		// partial list.
		ArrayList<Bookmark> markList = new ArrayList<Bookmark>();
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("bookmarklist".equals(tag)) {
						markList = new ArrayList<Bookmark>();
					} else if ("item".equals(tag)) {
						Bookmark mark = new Bookmark();
						mark.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mark.setArticleid(parser.getAttributeValue(null, "id"));
						mark.setMagname(parser.getAttributeValue(null, "magname"));
						mark.setDate(parser.getAttributeValue(null, "date"));
						mark.setName(parser.getAttributeValue(null, "name"));
						mark.setVmagid(parser.getAttributeValue(null, "vmagid"));
						markList.add(mark);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("bookmarklist".equals(tag)) {
						return markList;
					}
				}
				type = parser.next();
			}
			// Reached only when the document ends before a bookmarklist end tag.
			return markList;
		} catch (Exception e) {
			Log.e(TAG, "getBookMarkList:" + e);
		}
		return null;
	}

	public static ArrayList<Comment> getCommentList(XmlPullParser parser) {
		// The comment tag creates the list and its end tag returns it; each item tag inside adds
		// one Comment.
		ArrayList<Comment> commentList = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("comment".equals(tag)) {
						commentList = new ArrayList<Comment>();
					} else if ("item".equals(tag)) {
						Comment item = new Comment();
						String content = parser.getAttributeValue(null,
								"content");
						if (content != null) {
							// URL-decodes the content, turning percent escapes and plus signs into
							// characters, so a%20b+c becomes "a b c". This one-argument form uses
							// the platform default charset, and a malformed escape throws
							// IllegalArgumentException, which the catch below turns into the end
							// of parsing.
							item.setContent(URLDecoder.decode(content));
						}

						item.setDate(parser.getAttributeValue(null, "date"));
						item.setId(parser.getAttributeValue(null, "id"));
						item.setUsername(parser.getAttributeValue(null,
								"username"));
						item.setTitle(parser.getAttributeValue(null, "title"));
						commentList.add(item);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("comment".equals(tag)) {
						return commentList;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "getCommentList:" + e);
		}
		return commentList;
	}
	/**
	 * Reads one ad into an AdInfo that also carries a ZinePage. Element names are matched as
	 * written, without lower-casing. Values come from element text at end tags; name, content and
	 * pic1 go both to the AdInfo and to the page's ZinePageInfo. adinfo must open before any
	 * field, or the null object throws and null comes back.
	 */
	public static AdInfo getAdInfo(XmlPullParser parser)
	{
		AdInfo adinfo=null;
		String key="";
		try
		{
			int type=parser.getEventType();
			while(type!=XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
					case XmlPullParser.START_TAG:
					{
						if ("adinfo".equals(parser.getName())) {
							adinfo=new AdInfo();
							adinfo.setZinepage(new ZinePage());
							adinfo.getZinepage().setPageInfo(new ZinePageInfo());
							// The author is set to the empty string; nothing below changes it.
							adinfo.getZinepage().getPageInfo().setAuthor("");
						} else if ("items".equals(parser.getName())) {
							// getZinePageItemList starts on this <items> tag and returns at </items>.
							adinfo.getZinepage().setPageItems(getZinePageItemList(parser));
						}
						break;
					}
					case XmlPullParser.TEXT:
					{
						key=parser.getText();
						break;
					}
					case XmlPullParser.END_TAG:
					{
						String tag=parser.getName();
						if("id".equals(tag))
						{
							adinfo.setId(key);
						}
						else if("name".equals(tag))
						{
							adinfo.setName(key);
							adinfo.getZinepage().getPageInfo().setName(key);
						}
						else if("position".equals(tag))
						{
							adinfo.setPosition(key);
						}
						else if("pagenumber".equals(tag))
						{
							// A non-numeric pagenumber is printed and skipped: setPagenumber is
							// not called and parsing continues with the next event.
							try {
								adinfo.setPagenumber(Integer
										.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}else if("content".equals(tag))
						{
							adinfo.setContent(key);
							adinfo.getZinepage().getPageInfo().setContent(key);
						}else if("pic1".equals(tag))
						{
							adinfo.setPic(key);
							adinfo.getZinepage().getPageInfo().setPic(key);
						}else if("statcode".equals(tag))
						{
							adinfo.setStatcode(key);
						}
						else if("adinfo".equals(tag))
						{
							return adinfo;
						}
						break;
					}
				}

				type=parser.next();
			} 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return adinfo;
	}
	private static ArrayList<ZinePageItem> getZinePageItemList(XmlPullParser parser)
	{
		// Reads items into ZinePageItem objects. items creates the list and item creates an
		// object. Its fields are filled from child element text at their end tags, and the item
		// end tag adds it to the list. Bad numbers in id, width, height, x and y are caught
		// locally and only that field is skipped.
		ArrayList<ZinePageItem> itemList=null;
		ZinePageItem item=null;
		String key="";
		try
		{
			int type=parser.getEventType();
			while(type!=XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
					case XmlPullParser.START_TAG:
						{
							String tag=parser.getName();
							if("items".equals(tag))
							{
								itemList=new ArrayList<ZinePageItem>();
							}
							else if("item".equals(tag))
							{
								item=new ZinePageItem();
							}
							break;
						}
					case XmlPullParser.TEXT:
						key=parser.getText();
						break;
					case XmlPullParser.END_TAG:
					{
						String tag=parser.getName();

						if("itemid".equals(tag))
						{

							try {
								item.setId(Integer.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						else if("itemtype".equals(tag))
						{
							// itemtype goes through Byte.parseByte, which accepts only -128 to 127
							// and has no local catch: a value like 200 throws, ends the loop, and
							// returns the items added so far, leaving the caller's parser inside
							// the element.
							item.setType(Byte.parseByte(key));
						}
						else if("itemname".equals(tag))
						{
							item.setName(key);
						}
						else if("itemcontent".equals(tag))
						{
							item.setContent(key);
						}
						else if("itemicon".equals(tag))
						{
							item.setIcon(key);
						}
						else if("itemwidth".equals(tag))
						{
							try {
								item.setIconWidth(Integer
										.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						else if("itemheight".equals(tag))
						{
							try {
								item.setIconHeight(Integer
										.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
						else if("itemx".equals(tag))
						{
							try {
								item.setLeftTopX(Integer.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}else if("itemy".equals(tag))
						{
							try {
								item.setLeftTopY(Integer.parseInt(key));
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}else if("item".equals(tag))
						{
							itemList.add(item);
							// Clearing item means a field element that appears outside any item
							// finds null and ends parsing.
							item=null;
						}
						else if("items".equals(tag))
						{
							return itemList;
						}
						break;
					}
				}
				type=parser.next();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return itemList;
	}
	/**
	 * Returns the most recent text seen before the card end tag: <card>ok</card> gives "ok". With
	 * nested elements, any text after the last nested element, whitespace included, wins. Without
	 * a card end tag the result is the empty string.
	 */
	public static String getLevelMessage(XmlPullParser parser) {
		String msg = "";
		String key = "";
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.TEXT) {
					key = parser.getText();
				}else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("card".equals(tag)) {
						msg=key;
						return msg;
					}

				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * msg is overwritten at every start tag with that tag's result attribute, null where absent,
	 * so only the last start tag before the card end tag counts: in <card
	 * result="ok"><info/></card> the info tag resets msg to null.
	 */
	public static String getAuthMessage(XmlPullParser parser) {
		String msg = null;
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					msg = parser.getAttributeValue(null, "result");
				}else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("card".equals(tag)) {
						return msg;
					}

				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Reads a brand page into a MagItemBean. The header comes from the logo, desc and hotspot
	 * attributes of maglist, and items are appended to the bean's brand list. maglist replaces the
	 * first bean with a fresh one, so items read before it are dropped. Any exception returns
	 * null.
	 */
	public static MagItemBean getMagazineList(XmlPullParser parser) {
		MagItemBean magItemBean = new MagItemBean();
		try {
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						magItemBean = new MagItemBean();
						magItemBean.setLogo(parser.getAttributeValue(null,
								"logo"));
						magItemBean.setDesc(parser.getAttributeValue(null,
								"desc"));
						magItemBean.setHotspot(parser.getAttributeValue(null,
								"hotspot"));
					} else if ("item".equals(tag)) {
						MagItem mag = new MagItem();
						mag.setBid(parser.getAttributeValue(null, "bid"));
						mag.setBrandname(parser.getAttributeValue(null,
								"brandname"));
						mag.setCaption(parser.getAttributeValue(null, "caption"));
						mag.setChannelname(parser.getAttributeValue(null,
								"channelname"));
						if (parser.getAttributeValue(null, "commen")!=null) {
							mag.setComment(Integer.parseInt(parser
									.getAttributeValue(null, "commen")));
						}
						
						mag.setDate(parser.getAttributeValue(null, "date"));
						mag.setDesc(parser.getAttributeValue(null, "desc"));
						
						if (parser.getAttributeValue(null, "isnew")!=null) {
							mag.setIsnew(Integer.parseInt(parser
									.getAttributeValue(null, "isnew")));
						}
						
						if (Const.isV2) {
							mag.setImg(parser.getAttributeValue(null, "mimg"));
						} else {
							mag.setImg(parser.getAttributeValue(null, "img"));
						}
						if (parser.getAttributeValue(null, "level")!=null) {
							mag.setLevel(Integer.parseInt(parser
									.getAttributeValue(null, "level")));
						}
			
						mag.setPeriod(parser.getAttributeValue(null, "period"));
						if (parser.getAttributeValue(null, "pv")!=null) {
							mag.setPv(Integer.parseInt(parser
									.getAttributeValue(null, "pv")));
						}
						
						mag.setVmagid(parser.getAttributeValue(null, "vmagid"));
						mag.setWapurl(parser.getAttributeValue(null, "wapurl"));
						mag.setChannelid(parser.getAttributeValue(null,
								"channelid"));
						
						magItemBean.getBrandList().add(mag);
					}
				} else if (type == XmlPullParser.END_TAG) {
					String tag = parser.getName().toLowerCase();
					if ("maglist".equals(tag)) {
						return magItemBean;
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			magItemBean = null;
		}
		return magItemBean;
	}
	private static PadAdInfo getPadAdInfo(XmlPullParser parser)
	{
		// Reads one pad ad. Start tags are matched as written, while end tags are lower-cased. id,
		// position and pagenumber are parsed with no local catch, so a non-numeric value ends
		// parsing and returns the object as built so far. The stat code is taken from an element
		// named tatcode.
		PadAdInfo padadinfo=null;
		String key="";
		try
		{
			int type=parser.getEventType();
			while(type!=XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
					case XmlPullParser.TEXT:
						key=parser.getText();
						 break;
					case XmlPullParser.START_TAG:
						{
							String tag=parser.getName();
							if("adinfo".equals(tag))
							{
								padadinfo=new PadAdInfo();
							}
							else if("items".equals(tag))
							{
								// Each items start tag installs a new list, so only the entry from
								// the last items block is kept.
								padadinfo.setAditemlist(new ArrayList<PadAditem>());
								// getItemList starts on this <items> tag and returns at </items>.
								padadinfo.getAditemlist().add(getItemList(parser));
							}
							break;
						}
					case XmlPullParser.END_TAG:
						{
							String tag=parser.getName().toLowerCase();
							if("id".equals(tag))
							{
								padadinfo.setId(Integer.parseInt(key));
							}
							else if("name".equals(tag))
							{
								padadinfo.setName(key);
							}
							else if("position".equals(tag))
							{
								padadinfo.setPosition(Integer.parseInt(key));
							}
							else if("pagenumber".equals(tag))
							{
								padadinfo.setPagenumber(Integer.parseInt(key));
							}else if("content".equals(tag))
							{
								padadinfo.setContent(key);
							}else if("pic1".equals(tag))
							{
								padadinfo.setPic1(key);
							}
							else if("pic2".equals(tag))
							{
								padadinfo.setPic2(key);
							}
							else if("tatcode".equals(tag))
							{
								padadinfo.setStatcode(key);
							}
							else if("adinfo".equals(tag))
							{
								return padadinfo;
							}
						}
				}

				type=parser.next();
			} 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return padadinfo;
	}
	private static PadAditem getItemList(XmlPullParser parser)
	{
		// Reads an items block into one PadAditem created at the items start tag. Item boundaries
		// inside the block are not tracked, so with several items each field keeps the value from
		// the last element of that name. Width and height are integers, x and y are floats, and
		// any bad number ends parsing with the object as built so far.
		PadAditem padad=null;
		String key="";
		try
		{
			int type=parser.getEventType();
			while(type!=XmlPullParser.END_DOCUMENT)
			{
				switch(type)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
					case XmlPullParser.TEXT:
						key=parser.getText();
						 break;
					case XmlPullParser.START_TAG:
						{
							String tag=parser.getName();
							if("items".equals(tag))
							{
								padad=new PadAditem();
							}
							break;
						}
					case XmlPullParser.END_TAG:
						{
							String tag=parser.getName().toLowerCase();
							if("itemid".equals(tag))
							{
								padad.setItemid(Integer.parseInt(key));
							}
							else if("itemtype".equals(tag))
							{
								padad.setItemtype(Integer.parseInt(key));
							}
							else if("itemname".equals(tag))
							{
								padad.setItemname(key);
							}
							else if("itemcontent".equals(tag))
							{
								padad.setItemcontent(key);
							}else if("itemicon".equals(tag))
							{
								padad.setItemicon(key);
							}
							else if("itemwidth".equals(tag))
							{
								padad.setItemwidth(Integer.parseInt(key));
							}
							else if("itemheight".equals(tag))
							{
								padad.setItemheight(Integer.parseInt(key));
							}
							else if("itemx".equals(tag))
							{
								padad.setItemx(Float.parseFloat(key));
							}
							else if("itemy".equals(tag))
							{
								padad.setItemy(Float.parseFloat(key));
							}
							else if("items".equals(tag))
							{
								return padad;
							}
						}
				}

				type=parser.next();
			} 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return padad;
	}
	public static ArrayList<PadAdInfo> getPadAdList(XmlPullParser parser)
	{
		// Null until <adlist> starts. Each <adinfo> in it is read by getPadAdInfo.
		ArrayList<PadAdInfo> adlist=null;
	    try
	    {
	    	int type=parser.getEventType();
	    	while(type!=XmlPullParser.END_DOCUMENT)
	    	{
	    		if(type==XmlPullParser.START_TAG)
	    		{
	    			String tag=parser.getName().toLowerCase();
	    			if("adlist".equals(tag))
	    			{
	    				adlist=new ArrayList<PadAdInfo>();
	    			}
	    			else if("adinfo".equals(tag))
	    			{
	    				// getPadAdInfo starts on this adinfo tag and returns on its end tag; its
	    				// result, possibly partial after an error, is added as is.
	    				adlist.add(ParserHelper.getPadAdInfo(parser));
	    			}
	    		}
	    		else if(type==XmlPullParser.END_TAG)
	    		{
	    			String tag=parser.getName().toLowerCase();
	    			if("adlist".equals(tag))
					{
						// With no adlist start tag the list stays null, and an adinfo before it
						// makes add throw, which the catch prints before returning null.
						return adlist;
					}
	    		}
	    		type=parser.next();
	    	}
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return adlist;
	}
}
