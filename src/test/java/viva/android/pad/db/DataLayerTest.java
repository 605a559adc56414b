/*
 * Checks the local store through DAOFactory.getDAO and Share. Users, share accounts and download
 * rows are written and read back, and the home page and hot articles are cached and restored. Each
 * test uses the Robolectric application as its context, and the first asserts rely on the store
 * starting empty.
 */
package viva.android.pad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;

import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.ShareAccount;
import viva.android.pad.vmag.model.UserInfo;

/** The local store: SQLiteDAO's User, Account and Download tables, and Share's cached home page and hot articles. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void userIsSavedAndReadBack() {
		// The store holds no user before the first save.
		assertNull(DAOFactory.getDAO(context).getUser());
		// Arguments go in as user id, imei and session, as the reads below confirm.
		DAOFactory.getDAO(context).saveUser(new UserInfo("u1001", "imei-1", "s1", null, null, null));
		UserInfo user = DAOFactory.getDAO(context).getUser();
		assertEquals("u1001", user.getUserId());
		assertEquals("s1", user.getSessionId());
		assertEquals("imei-1", user.getImei());

		// a later login's user replaces the stored one
		DAOFactory.getDAO(context).saveUser(new UserInfo("u1002", "imei-1", "s2", null, null, null));
		// getUser returns the newer session, s2.
		assertEquals("s2", DAOFactory.getDAO(context).getUser().getSessionId());
	}

	@Test
	public void shareAccountIsSavedAndUpdated() {
		DAO dao = DAOFactory.getDAO(context);
		ShareAccount account = new ShareAccount();
		account.setUsername("reader@example.com");
		account.setUserpwd("secret");
		// Save and update each report success as true.
		assertTrue(dao.saveShareAccount(account));
		account.setUserpwd("secret2");
		assertTrue(dao.updateShareAccount(account));
		assertEquals("secret2", dao.getShareAccount().getUserpwd());
	}

	@Test
	public void downloadRowsAreListedByTypeUpdatedAndDeleted() {
		DAO dao = DAOFactory.getDAO(context);
		// Rows with times 1000, 500 and 100; the first two are type 0 and the last is type 1.
		dao.createDownloadItem(item("1003", (byte) 0, 1000));
		dao.createDownloadItem(item("1002", (byte) 0, 500));
		dao.createDownloadItem(item("2001", (byte) 1, 100));
		ArrayList<DownloadItem> downloads = dao.getAllDownloadItem((byte) 0);
		// only downloads (type 0), oldest first
		assertEquals(2, downloads.size());
		// Rows come back by ascending time, so 1002 (time 500) comes before 1003 (time 1000).
		assertEquals("1002", downloads.get(0).getVmagid());
		// The image name set by item() is read back through getLjwImageUrl.
		assertEquals("c1002.png", downloads.get(0).getLjwImageUrl());

		DownloadItem di = downloads.get(1);
		di.setPageFinished(4);
		di.setStatus((byte) 3);
		// The update writes the finished pages and status, while total pages stay at the 4 set by
		// item().
		dao.updateDownloadItem(di);
		DownloadItem read = dao.getDownloadItemByVmagid("1003");
		assertEquals(4, read.getPageFinished());
		assertEquals(4, read.getTotalPages());
		assertEquals(3, read.getStatus());

		dao.deleteDownloadItem(read);
		// After the delete, a lookup by id gives null and one type-0 row remains.
		assertNull(dao.getDownloadItemByVmagid("1003"));
		assertEquals(1, dao.getAllDownloadItem((byte) 0).size());
	}

	@Test
	public void homePageAndHotArticlesAreCachedAndReadBack() {
		assertNull(Share.getHomePage(context));
		MagItem mag = new MagItem();
		mag.setVmagid("1003");
		// The item carries a bitmap, and the saved page still reads back by vmagid.
		mag.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		ArrayList<MagItem> mags = new ArrayList<MagItem>();
		mags.add(mag);
		HomePage page = new HomePage();
		page.setMagItemList(mags);
		Share.saveHomePage(context, page);
		assertEquals("1003", Share.getHomePage(context).getMagItemList().get(0).getVmagid());

		HotArticleItem article = new HotArticleItem();
		article.setTitle("夏日穿搭全攻略");
		ArrayList<HotArticleItem> articles = new ArrayList<HotArticleItem>();
		articles.add(article);
		Share.saveHotArticle(context, articles);
		assertEquals("夏日穿搭全攻略", Share.getHotArticle(context).get(0).getTitle());
	}

	/**
	 * Builds a row with 4 total pages and an image name made from c plus the id, for example
	 * c1003.png for 1003.
	 */
	private static DownloadItem item(String vmagid, byte type, long time) {
		DownloadItem di = new DownloadItem(vmagid);
		di.setType(type);
		di.setTotalPages(4);
		di.setTime(time);
		di.setImageUrl("c" + vmagid + ".png");
		return di;
	}
}
