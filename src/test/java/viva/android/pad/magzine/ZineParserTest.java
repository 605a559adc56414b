package viva.android.pad.magzine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import viva.android.pad.vmag.model.Magazine;

/** The magazine XML becomes a Zine, which goes to the cache file and comes back whole. */
@RunWith(RobolectricTestRunner.class)
public class ZineParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String XML = "<Magazine id=\"9\"><MagInfo><MagName>刊名</MagName><ConvertImage>c\\cover.jpg</ConvertImage></MagInfo>"
			+ "<Index><Item><Name>封面</Name><PicURL>i.jpg</PicURL><HasMedia>1</HasMedia><PageNum>1</PageNum></Item>"
			+ "<Item><Name>专题</Name><PicURL>j.jpg</PicURL><HasMedia>0</HasMedia><PageNum>3</PageNum></Item></Index>"
			+ "<ArticleList><Article id=\"A1\"><ArticelInfo><ArticleName>封面</ArticleName><Pic>p\\1.jpg</Pic></ArticelInfo>"
			+ "<ArticleItemList><Item id=\"4\"><ItemType>2</ItemType><ItemContent>big.jpg</ItemContent><ItemIcon>icon.png</ItemIcon>"
			+ "<ItemWidth>48</ItemWidth><ItemHeight>40</ItemHeight><ItemX>100</ItemX><ItemY>200</ItemY></Item>"
			+ "<Item id=\"5\"><ItemType>1</ItemType><ItemContent>文字</ItemContent><ItemIcon>t.png</ItemIcon></Item>"
			+ "</ArticleItemList></Article></ArticleList></Magazine>";

	@Test
	public void xmlToZineToFileAndBack() throws Exception {
		Magazine.imgPrefix = "http://img.example/m/";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(XML));
		Zine zine = ZineParser.parseZine(parser);

		File file = tmp.newFile("9.mag");
		ZineParser.zineToFile(file, zine);
		Zine back = ZineParser.parseZine(file);

		assertEquals("9", back.getId());
		assertEquals("刊名", back.getZineInfo().getMagName());
		assertEquals("http://img.example/m/c/cover.jpg", back.getZineInfo().getConvertImage());
		assertEquals(3, back.getIndex().get(1).getPageNumber());
		assertTrue(back.getIndex().get(0).isHasMedia());
		assertFalse(back.getIndex().get(1).isHasMedia());
		ZinePage page = back.getPages().get(0);
		assertEquals("A1", page.getId());
		assertEquals("http://img.example/m/p/1.jpg", page.getPageInfo().getPic());
		ZinePageItem image = page.getPageItems().get(0);
		assertEquals(2, image.getType());
		assertEquals("http://img.example/m/big.jpg", image.getContent());
		assertEquals("http://img.example/m/icon.png", image.getIcon());
		assertEquals(100, (int) image.getLeftTopX());
		assertEquals(40, (int) image.getIconHeight());
		assertEquals("文字", page.getPageItems().get(1).getContent());
	}

	@Test
	public void unreadableCacheGivesNull() throws Exception {
		File file = tmp.newFile("bad.mag");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a zine".getBytes("UTF-8"));
		}
		assertNull(ZineParser.parseZine(file));
	}
}
