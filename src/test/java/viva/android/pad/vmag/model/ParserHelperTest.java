package viva.android.pad.vmag.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import viva.android.pad.Host;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;

/** ParserHelper on the server's replies: login, home index, magazine lists, detail and download info. */
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {

	private String uid;
	private String sid;

	@Before
	public void login() throws Exception {
		Host.prepare();
		HttpHelper.context = RuntimeEnvironment.getApplication();
		UserInfo user = ParserHelper.getUserInfoLjw(HttpHelper.getXML(RequestManager.login(RuntimeEnvironment.getApplication(), "")));
		uid = user.getUserId();
		sid = user.getSessionId();
	}

	@Test
	public void homeIndexGivesIssuesAdsAndChannels() throws Exception {
		HomePage home = ParserHelper.getHomePage(HttpHelper.getXML(RequestManager.indexRequest(uid, sid, "1")));
		assertFalse(home.getMagItemList().isEmpty());
		assertFalse(home.getAdItemList().isEmpty());
		ArrayList<BrandInfo> channels = home.getChnInfoList();
		assertTrue(channels.size() >= 2);
		MagItem latest = home.getMagItemList().get(0);
		assertNotNull(latest.getVmagid());
		assertNotNull(latest.getImg());
	}

	@Test
	public void channelListsOnlyThatChannelsMagazines() throws Exception {
		ArrayList<MagItem> cars = ParserHelper.getMagListByChannelId(HttpHelper.getXML(RequestManager.brandListRequest(uid, sid, "C02")));
		assertFalse(cars.isEmpty());
		for (MagItem item : cars) {
			assertEquals("B03", item.getBid());
		}
		assertEquals("3001", cars.get(0).getBefores().get(0).getVmagid());
	}

	@Test
	public void detailOfKnownAndUnknownIssue() throws Exception {
		MagzineDetailInfo detail = ParserHelper.getMagDetailInfo(HttpHelper.getXML(RequestManager.magzineDetailsRequest(uid, sid, "1003", "0")));
		assertEquals("B01", detail.getBid());
		assertEquals("风尚志", detail.getBrandname());
		assertNull(ParserHelper.getMagDetailInfo(HttpHelper.getXML(RequestManager.magzineDetailsRequest(uid, sid, "9999", "0"))));
	}

	@Test
	public void downloadInfoSetsContentUrlAndImagePrefix() throws Exception {
		Magazine magazine = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest(uid, sid, "1003", "1", "0", "xml")));
		assertTrue(magazine.getUrl().startsWith("http://"));
		assertNotNull(Magazine.imgPrefix);
	}

	@Test
	public void statusReplyAndItsFailureForm() throws Exception {
		assertEquals("1", ParserHelper.getReturnString(parser("<card result=\"1\"/>"), "card"));
		assertNull(ParserHelper.getMagDetailInfo(parser("<card result=\"0\"/>")));
	}

	/** An issue's ad list holds each of its ads, and an ad's items block gives its item. */
	@Test
	public void padAdListHoldsEachAdWithItsItem() throws Exception {
		ArrayList<PadAdInfo> ads = ParserHelper.getPadAdList(HttpHelper.getXML(RequestManager.getAdRequest(uid, sid, "3002",
				String.valueOf(PadAdInfo.PLAFORMTYPE), String.valueOf(PadAdInfo.ADTYPE))));
		assertEquals(2, ads.size());
		assertEquals(9002, ads.get(0).id);
		assertEquals(9005, ads.get(1).id);

		PadAdInfo ad = ParserHelper.getPadAdList(parser("<ads><adlist><adinfo><id>7</id><items><itemid>3</itemid>"
				+ "<itemname>图</itemname></items><tatcode>s7</tatcode></adinfo></adlist></ads>")).get(0);
		assertEquals(1, ad.aditemlist.size());
		assertEquals(3, ad.aditemlist.get(0).itemid);
		assertEquals("s7", ad.statcode);
	}

	/** An ad page's items and a brand's issue list are read from their blocks, and what follows them too. */
	@Test
	public void adInfoAndBrandInfoReadTheirItems() throws Exception {
		AdInfo ad = ParserHelper.getAdInfo(parser("<adinfo><id>7</id><items><item><itemid>3</itemid><itemname>图</itemname></item>"
				+ "</items><statcode>s7</statcode></adinfo>"));
		assertEquals(1, ad.zinepage.getPageItems().size());
		assertEquals(3, ad.zinepage.getPageItems().get(0).getId());
		assertEquals("s7", ad.statcode);

		SubBrandInfo brand = ParserHelper.getSubBrandInfo(parser("<maglist brandid=\"B01\" magcount=\"2\">"
				+ "<item vmagid=\"1003\" caption=\"7月刊\"/><item vmagid=\"1002\" caption=\"6月刊\"/></maglist>"));
		assertEquals(2, brand.getBrandMagList().size());
		assertEquals("1002", brand.getBrandMagList().get(1).getVmagid());
	}

	private static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
