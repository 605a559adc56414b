/*
 * Exercises the hot-article and search tabs of the running app under Robolectric, with every test
 * reaching them through Host.startApp, which brings up InterfaceServer and waits for the home
 * page. A test taps a top-menu button and looks up the tab's activity in VPageController.manager.
 * It then waits with Host.idleUntil for rows that background tasks draw, and reads the intents the
 * app asks for through nextIntent. setUp clears static fields that keep their values from one test
 * to the next. pagedSearch puts its own search.jsp handler on the server, and the test that
 * installs it removes it in a finally block.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import viva.android.pad.db.Share;
import viva.android.pad.stub.InterfaceServer;
import viva.android.pad.view.VTopMenu;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.UserInfo;

/** The hot-article tab and the search tab, reached through the top menu. */
@RunWith(RobolectricTestRunner.class)
public class HotSearchSettingsTest {

	/**
	 * Tests read string resources from this application and take the intents the app asks to start
	 * from its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// These are static fields, so they are cleared here before each test starts the app again.
		UserInfo.currentUser = null;
		UserInfo.isOnline = false;
		ZineActivity.fromFavor = false;
		SearchMagzineActivity.viewFlipper = null;
	}

	@Test
	public void hotArticleOpensReaderAtArticleOrWebPage() {
		VPageController controller = Host.startApp();
		controller.findViewById(R.id.btn_top_article).performClick();
		// Module1 is the hot tab's activity in the LocalActivityManager; it exists once the
		// top-menu click has run.
		VHotArticle hot = (VHotArticle) VPageController.manager.getActivity("Module1");
		// Rows get the view ids 0, 1, 2 and so on as the reply is drawn, so waiting for id 3 waits
		// for the fourth and last row.
		assertTrue(Host.idleUntil(() -> hot.mag_zone.findViewById(3) != null, 30000));
		View first = hot.mag_zone.findViewById(0);
		assertEquals("夏日穿搭全攻略", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		// Share keeps the fetched list, so a count of 4 shows that the reply was saved as well as
		// drawn.
		assertEquals(4, Share.getHotArticle(app).size());

		// Row 0 is an article, so its click asks for ZineActivity with the issue id, start page 1
		// and the article id as skipid.
		first.performClick();
		Intent reader = nextIntent();
		assertEquals(ZineActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1003", reader.getStringExtra("vmagid"));
		assertEquals(1, reader.getIntExtra("startpage", -1));
		assertEquals("A1003_2", reader.getStringExtra("skipid"));

		// Row 2 is a web item, so its click asks for WebViewActivity with a page URL instead of
		// the reader.
		hot.mag_zone.findViewById(2).performClick();
		Intent web = nextIntent();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/promo.html"));
		// Building the activity from that intent checks that its WebView loads exactly the URL it
		// was given.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// no user (the list was drawn from its cache): a toast, not a request
		UserInfo.currentUser = null;
		first.performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_fail_tolocal)));
	}

	/** The list saved by the last visit is drawn at once; the reply then replaces it. */
	@Test
	public void cachedHotArticlesShowBeforeReply() {
		VPageController controller = Host.startApp();
		HotArticleItem old = new HotArticleItem();
		old.setTitle("上次的热点");
		old.setType("0");
		ArrayList<HotArticleItem> cached = new ArrayList<HotArticleItem>();
		cached.add(old);
		// The list is saved through Share before the tab opens, so the tab's first draw reads this
		// one-item list.
		Share.saveHotArticle(app, cached);
		CountDownLatch gate = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this task, blocked on the latch, holds back
		// the tab's fetch task queued after it; without it the reply could replace the cached row
		// before the next assertion reads it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		controller.findViewById(R.id.btn_top_article).performClick();
		VHotArticle hot = (VHotArticle) VPageController.manager.getActivity("Module1");
		// Row 0 still shows the cached title because the fetch has not run yet.
		assertEquals("上次的热点", ((TextView) hot.mag_zone.findViewById(0).findViewById(R.id.tv_title)).getText().toString());
		// Releasing the gate lets the queued fetch run, and the check below waits for the reply's
		// fourth row.
		gate.countDown();
		assertTrue(Host.idleUntil(() -> hot.mag_zone.findViewById(3) != null, 30000));
		assertEquals("夏日穿搭全攻略", ((TextView) hot.mag_zone.findViewById(0).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void searchTagsMagazinesAndArticles() {
		SearchMagzineActivity search = openSearch();
		// The tag grid is expected to hold six entries.
		assertEquals(6, search.gv.getAdapter().getCount());
		// Clicking the tag at position 4 copies its text into the shared search box of VTopMenu.
		search.gv.performItemClick(null, 4, 4);
		assertEquals("风尚志", VTopMenu.mSearchEdit.getText().toString());

		VPageController.topmenu.findViewById(R.id.btn_search_type_mag).performClick();
		assertTrue(Host.idleUntil(() -> search.zhazhiLayout.getChildCount() == 2, 30000));
		// Flipper child 2 is the magazine result page, child 1 the article result page and child 0
		// the page shown before any search, as this class asserts.
		assertEquals(2, SearchMagzineActivity.viewFlipper.getDisplayedChild());
		// The title carries the total count that the reply reports.
		assertTrue(search.zhazhiTtitle.getText().toString().contains("共3本"));
		View cover = search.zhazhiLayout.getChildAt(0).findViewById(R.id.search_item_zhazhi_left_layout);
		// The left cover of the first row asks for MagazineDetailActivity with the issue as a
		// serialized MagzineDetailInfo.
		cover.performClick();
		Intent detail = nextIntent();
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", ((MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());

		VTopMenu.mSearchEdit.setText("夏季");
		// Article search sends the text now in the box and fills wordLayout instead of
		// zhazhiLayout.
		VPageController.topmenu.findViewById(R.id.btn_search_type_article).performClick();
		assertTrue(Host.idleUntil(() -> search.wordLayout.getChildCount() == 2, 30000));
		assertEquals(1, SearchMagzineActivity.viewFlipper.getDisplayedChild());
		View right = search.wordLayout.getChildAt(0).findViewById(R.id.search_item_right_layout);
		assertEquals(View.VISIBLE, right.getVisibility());
		// The right half of the row has the MagItem it shows as its tag, so its info text must
		// equal that item's desc, and a click opens that item's issue.
		assertEquals(((MagItem) right.getTag()).getDesc(), ((TextView) right.findViewById(R.id.search_item_right_info_tv)).getText().toString());
		right.performClick();
		Intent reader = nextIntent();
		assertEquals(ZineActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(((MagItem) right.getTag()).getVmagid(), reader.getStringExtra("vmagid"));
	}

	@Test
	public void emptySearchBoxShowsItsDialog() {
		SearchMagzineActivity search = openSearch();
		// An empty box must stop the search before any request: a dialog shows the
		// null_search_text tip, the flipper stays on child 0 and no result row is added.
		VTopMenu.mSearchEdit.setText("");
		VPageController.topmenu.findViewById(R.id.btn_search_type_article).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.null_search_text), ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
		assertEquals(0, SearchMagzineActivity.viewFlipper.getDisplayedChild());
		assertEquals(0, search.wordLayout.getChildCount());
	}

	/** The app started again builds a second top menu; the first menu still searches its own text. */
	@Test
	public void anEarlierMenuSearchesItsOwnText() {
		SearchMagzineActivity search = openSearch();
		// topmenu is static and a new start replaces it, so this reference is the only way left to
		// click the first menu.
		VTopMenu first = VPageController.topmenu;
		((TextView) first.findViewById(R.id.et_search)).setText("夏季");
		// The second start builds a second menu, while the click below goes to the first one,
		// whose search field holds the typed text.
		Host.startApp();
		first.findViewById(R.id.btn_search_type_article).performClick();
		// Two rows in the first search activity's wordLayout show that the old menu searched its
		// own text.
		assertTrue(Host.idleUntil(() -> search.wordLayout.getChildCount() == 2, 30000));
	}

	/** 30 hits: the first page brings 26 and a way to the next; the short second page ends the paging. */
	@Test
	public void pagingStopsWhenPageComesBackShort() throws Exception {
		// With 30 hits and a page of 26, rows pair up hits: the first page gives 13 rows plus a
		// more row, 14 children, and the second page's 4 hits add 2 rows, 15 children with the
		// more row gone.
		HttpServer server = pagedSearch(30);
		try {
			SearchMagzineActivity search = openSearch();
			VTopMenu.mSearchEdit.setText("分页");
			VPageController.topmenu.findViewById(R.id.btn_search_type_article).performClick();
			assertTrue(Host.idleUntil(() -> search.wordLayout.getChildCount() == 14, 30000));
			search.wordLayout.getChildAt(13).findViewById(R.id.search_more_button).performClick();
			// allMResultList gathers every hit so far, so 30 means the second page has been
			// appended.
			assertTrue(Host.idleUntil(() -> search.allMResultList.size() == 30, 30000));
			// two more rows, and no "more" left
			assertEquals(15, search.wordLayout.getChildCount());
			assertNull(search.wordLayout.findViewById(R.id.search_more_button));

			// The magazine tab runs the same paged search: 13 rows after the first page, then 15
			// after onFooterRefresh, with the pull footer hidden because the second page came back
			// short.
			VPageController.topmenu.findViewById(R.id.btn_search_type_mag).performClick();
			assertTrue(Host.idleUntil(() -> search.zhazhiLayout.getChildCount() == 13, 30000));
			// Child 1 of the pull layout is its footer.
			View footer = search.pull.getChildAt(1);
			assertEquals(View.VISIBLE, footer.getVisibility());
			search.onFooterRefresh(search.pull);
			assertTrue(Host.idleUntil(() -> search.zhazhiLayout.getChildCount() == 15, 30000));
			assertEquals(View.GONE, footer.getVisibility());
		} finally {
			// Removing the context in finally gives later tests the server's usual search.jsp
			// again, even when an assertion fails.
			server.removeContext("/apad/interface/search.jsp");
		}
	}

	private SearchMagzineActivity openSearch() {
		VPageController controller = Host.startApp();
		controller.findViewById(R.id.btn_search).performClick();
		// Module3 is the search activity; a non-null adapter marks its tag grid as filled.
		SearchMagzineActivity search = (SearchMagzineActivity) VPageController.manager.getActivity("Module3");
		assertTrue(Host.idleUntil(() -> search.gv.getAdapter() != null, 30000));
		return search;
	}

	/** Answers search.jsp with the given number of hits, paged as the stand-in pages (its catalogue has fewer than a page). */
	private static HttpServer pagedSearch(int hits) throws Exception {
		// prepare starts the server, so the handler is in place before the app sends its first
		// search.
		Host.prepare();
		HttpServer server = InterfaceServer.start();
		server.createContext("/apad/interface/search.jsp", ex -> {
			// pageindex is taken as an item offset and pagesize as a count; a missing parameter
			// leaves 0.
			int from = 0, size = 0;
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=");
				if (kv.length == 2 && kv[0].equals("pageindex")) {
					from = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
				} else if (kv.length == 2 && kv[0].equals("pagesize")) {
					size = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			// magcount always reports the full number of hits, while each page holds only its
			// slice.
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<maglist magcount=\"" + hits + "\">");
			// The slice runs from from to min(hits, from + size): with 30 hits and pagesize 26,
			// pageindex 0 gives items 1 to 26 and pageindex 26 gives items 27 to 30.
			for (int i = from; i < Math.min(hits, from + size); i++) {
				// Every item has the same vmagid; only the brand name carries its 1-based
				// position.
				sb.append("<item vmagid=\"1001\" brandname=\"第").append(i + 1).append("条\" caption=\"分页\" desc=\"\" date=\"\"/>");
			}
			// The length sent is the UTF-8 byte count, not the character count, since the names
			// hold non-ASCII text; closing the stream ends the exchange.
			byte[] body = sb.append("</maglist>\n").toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		return server;
	}

	/**
	 * Each call removes one intent from the application's queue, polling while idling because a
	 * click may ask for the activity from a background task.
	 */
	private Intent nextIntent() {
		Intent[] next = new Intent[1];
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000));
		return next[0];
	}
}
