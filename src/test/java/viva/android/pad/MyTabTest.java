/*
 * Drives the My tab, the vMyNewActivity kept as Module2, and holds static helpers that
 * MyScreensTest shares. The helpers seed state the way the app itself would: mark and cache call
 * the server through RequestManager with the current user, row writes a Download row through
 * DAOFactory, and progress sends the download service's page broadcast. Most tests start the app,
 * seed, open the tab with openMy and wait for grid rows before they click. reset clears the static
 * lists and the user and deletes the issues 1003 and 2002 from the card before each test in either
 * class. Some tests skip startApp to cover an offline start and a failed login.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/** The My tab (bookmarks, downloads, subscriptions) through the top menu, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * MyScreensTest reads the application through this method by a static import.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() {
		reset();
	}

	/** Clears what the My screens keep in statics and on the card. */
	static void reset() {
		// The My screens keep bookmark and order lists in static fields; clearing them makes each
		// screen load again instead of reusing a list from the test before.
		UserInfo.currentUser = null;
		UserInfo.isOnline = false;
		VMag.setOrderList(null);
		vMyNewActivity.getBookMarkList().clear();
		VMYDownloadActivity.setBookMarkList(null);
		VMYFavoriteActivity.setBookMarkList(null);
		BookMarkActivity.setBookMarkList(null);
		ZineActivity.fromFavor = false;
		// Only the two issue ids that these tests cache are deleted from the card.
		for (String id : new String[] { "1003", "2002" }) {
			FileUtil.deleteMagazine(id);
		}
	}

	@Test
	public void bookmarkOpensReaderAtItsPageAndDeleteReachesServer() throws Exception {
		VPageController controller = Host.startApp();
		// mark needs the user that startApp logged in, and cache makes the issue readable so the
		// bookmark's click can open the reader.
		mark("1003", "A1003_2");
		cache("1003");
		vMyNewActivity my = openMy(controller);
		// The bookmark radio switches the tab, and the rows appear after a background load.
		my.findViewById(R.id.my_shouchang_radio).performClick();
		GridView grid = (GridView) my.findViewById(R.id.my_shouchang_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		assertEquals("夏日穿搭全攻略", text(grid.getChildAt(0), R.id.my_shouchang_item_title_tv));
		assertEquals("《风尚志》", text(grid.getChildAt(0), R.id.my_shouchang_item_info_caption));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent reader = started();
		assertEquals(ZineActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1003", reader.getStringExtra("vmagid"));
		assertEquals(1, reader.getIntExtra("startpage", -1));

		// bianjiButton toggles edit mode, which shows each row's delete image after a redraw.
		my.bianjiButton.performClick();
		assertTrue(Host.idleUntil(() -> shown(grid.getChildAt(0), R.id.my_shouchang_item_delete_image), 5000));
		grid.getChildAt(0).findViewById(R.id.my_shouchang_item_delete_image).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.delete_bookmark_successfull)), 30000));
		// An empty adapter brings up the tips text, and a direct query with the same session
		// checks that the server lost the bookmark too.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_tips_shoucang).getVisibility());
		UserInfo u = UserInfo.currentUser;
		assertTrue(ParserHelper.getBookMarkList(HttpHelper.getXML(RequestManager.queryBookMarkRequest(u.getUserId(), u.getSessionId(), ""))).isEmpty());
	}

	@Test
	public void downloadsOpenWhenFinishedAndDeleteRemovesRowAndFiles() throws Exception {
		VPageController controller = Host.startApp();
		cache("1003");
		cache("2002");
		// 1003 is finished at 4 of 4 pages, and 2002 is at 1 of 4, which its bar shows as 25.
		row("1003", "风尚志 7月刊", 4, 4);
		row("2002", "都市丽人 7月刊", 1, 4);
		vMyNewActivity my = openMy(controller);
		GridView grid = (GridView) my.findViewById(R.id.my_download_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 2, 30000));
		assertEquals("风尚志 7月刊", text(grid.getChildAt(0), R.id.my_down_item_title));
		// A finished row hides its progress bar.
		assertFalse(shown(grid.getChildAt(0), R.id.my_down_item_pb));
		assertEquals(25, ((ProgressBar) grid.getChildAt(1).findViewById(R.id.my_down_item_pb)).getProgress());

		// The unfinished row only shows a toast and queues no intent.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("杂志状态是正在下载状态,不能进入阅读页.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		my.bianjiButton.performClick();
		assertTrue(Host.idleUntil(() -> shown(grid.getChildAt(1), R.id.download_item_close), 5000));
		// In edit mode the close button removes the row, its database entry and the issue's folder
		// on the card.
		grid.getChildAt(1).findViewById(R.id.download_item_close).performClick();
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 5000));
		assertNull(DAOFactory.getDAO(app()).getDownloadItemByVmagid("2002"));
		assertFalse(new File("/mnt/sdcard/viva/magazine/2002").exists());
		// A second click leaves edit mode and hides the close buttons again.
		my.bianjiButton.performClick();
		assertTrue(Host.idleUntil(() -> !shown(grid.getChildAt(0), R.id.download_item_close), 5000));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent reader = started();
		assertEquals("1003", reader.getStringExtra("vmagid"));
		// Opening from downloads starts at page 0, unlike a bookmark.
		assertEquals(0, reader.getIntExtra("startpage", -1));
	}

	@Test
	public void subscriptionOpensBrandAndCancelReachesServer() throws Exception {
		vMyNewActivity my = subscribedMy();
		UserInfo u = UserInfo.currentUser;
		GridView grid = (GridView) my.findViewById(R.id.my_dingyue_graidView_new);
		assertEquals("都市丽人", text(grid.getChildAt(0), R.id.my_dingyue_item_title_tv));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The subscription opens MagazineBrandActivity for the subscribed brand B02.
		Intent brand = shadowOf(app()).getNextStartedActivity();
		assertEquals(MagazineBrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("B02", ((viva.android.pad.vmag.model.MagzineDetailInfo) brand.getSerializableExtra("magazineinfo")).getBid());

		// A long press also enters edit mode: the button shows its edit-mode label and the close
		// images appear.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals("完成", my.bianjiButton.getText().toString());
		assertTrue(Host.idleUntil(() -> shown(grid.getChildAt(0), R.id.my_dingyue_item_close), 5000));
		grid.getChildAt(0).findViewById(R.id.my_dingyue_item_close).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.cancel_scribe_successful)), 30000));
		assertEquals(View.VISIBLE, my.findViewById(R.id.tv_tips_dingyue).getVisibility());
		// A successful cancel empties VMag's static order list as well as the server's list.
		assertTrue(VMag.getOrderList().isEmpty());
		assertTrue(ParserHelper.getOrderMagList(HttpHelper.getXML(RequestManager.subscribeRequest(u.getUserId(), u.getSessionId(), "1"))).isEmpty());
	}

	@Test
	public void cancelTheServerRefusesShowsFailure() throws Exception {
		vMyNewActivity my = subscribedMy();
		UserInfo u = UserInfo.currentUser;
		GridView grid = (GridView) my.findViewById(R.id.my_dingyue_graidView_new);
		// cancelled meanwhile on another device
		HttpHelper.getXML(RequestManager.orderMagRequest(u.getUserId(), u.getSessionId(), "B02", "1"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertTrue(Host.idleUntil(() -> shown(grid.getChildAt(0), R.id.my_dingyue_item_close), 5000));
		grid.getChildAt(0).findViewById(R.id.my_dingyue_item_close).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.cancel_scribe_fail)), 30000));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void myScreenOpenedAloneReleasesItsReceiversWhenDestroyed() {
		Host.startApp();
		// VMy.invoke asks for the tab as a standalone activity, which is built here from that
		// intent.
		VMy.invoke(VPageController.manager.getActivity("Module0"));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		ActivityController<vMyNewActivity> my = Robolectric.buildActivity(vMyNewActivity.class, intent).setup();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// While it lives the screen has a receiver for CONNECTIVITY_ACTION, and destroying it must
		// unregister that receiver.
		assertTrue(shadowOf(app()).hasReceiverForIntent(change));
		my.pause().stop().destroy();
		assertFalse(shadowOf(app()).hasReceiverForIntent(change));
	}

	@Test
	public void tabNeedingUserLogsInFirstThenShows() throws Exception {
		// prepare gives only the flag, the network and the server here; no activity runs yet.
		Host.prepare();
		// a user saved on an earlier start, with a bookmark; this start's login failed
		UserInfo saved = ParserHelper.getUserInfoLjw(HttpHelper.getXML(RequestManager.login(app(), "")));
		// The user is written to the database and used once to bookmark, then cleared so this
		// start has no current user.
		DAOFactory.getDAO(app()).saveUser(saved);
		UserInfo.currentUser = saved;
		mark("1003", "A1003_2");
		UserInfo.currentUser = null;
		// The loginfailure extra starts VPageController as it starts after a failed login.
		Intent failed = new Intent(app(), VPageController.class).putExtra("loginfailure", true);
		Robolectric.buildActivity(VPageController.class, failed).setup();
		vMyNewActivity my = (vMyNewActivity) VPageController.manager.getActivity("Module2");

		my.findViewById(R.id.my_shouchang_radio).performClick();
		GridView grid = (GridView) my.findViewById(R.id.my_shouchang_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		// Opening bookmarks must first log in with the saved user: the grid fills, isOnline
		// becomes true and the user is the saved one.
		assertTrue(UserInfo.isOnline);
		assertEquals(saved.getUserId(), UserInfo.currentUser.getUserId());
		// selectTab is 0 here, unlike the offline start, where the same click leaves it at 1.
		assertEquals(0, my.selectTab);
	}

	@Test
	public void offlineStartShowsDownloadsAndKeepsToThatTab() {
		// The row is written before anything starts, so the offline start finds it.
		row("2002", "都市丽人 7月刊", 1, 4);
		Host.prepare();
		// Null network info makes the device offline, overriding the wifi that prepare set.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		VMag vmag = Robolectric.buildActivity(VMag.class).setup().get();
		Activity[] next = new Activity[1];
		// VMag still moves on to the next activity while offline, after a toast, and Module2 shows
		// the downloads.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(vmag)) != null, 30000));
		assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
		vMyNewActivity my = (vMyNewActivity) VPageController.manager.getActivity("Module2");
		GridView grid = (GridView) my.findViewById(R.id.my_download_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));

		my.findViewById(R.id.my_shouchang_radio).performClick();
		assertEquals(1, my.selectTab);
		// offline the unfinished download is not resumed
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void progressFollowsServiceBroadcastsInWholePercent() {
		VPageController controller = Host.startApp();
		// The row starts at 0 of 3 pages, so the bar reads 0.
		row("2002", "都市丽人 7月刊", 0, 3);
		vMyNewActivity my = openMy(controller);
		GridView grid = (GridView) my.findViewById(R.id.my_download_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		ProgressBar bar = (ProgressBar) grid.getChildAt(0).findViewById(R.id.my_down_item_pb);
		assertEquals(0, bar.getProgress());

		// Progress is a whole percent: 2 of 3 gives 66, not 67; the broadcast for 9999 matches no
		// row and must not move this bar.
		progress("2002", 2, 3);
		progress("9999", 3, 3);
		assertTrue(Host.idleUntil(() -> bar.getProgress() == 66, 5000));
		// At 3 of 3 the download is done and the bar is hidden.
		progress("2002", 3, 3);
		assertTrue(Host.idleUntil(() -> bar.getVisibility() != View.VISIBLE, 5000));
	}

	@Test
	public void downloadWithoutPagesShowsWithoutProgress() {
		VPageController controller = Host.startApp();
		// With 0 of 0 pages row writes status 3, but the row shows no bar and a click opens
		// nothing.
		row("2002", "都市丽人 7月刊", 0, 0);
		vMyNewActivity my = openMy(controller);
		GridView grid = (GridView) my.findViewById(R.id.my_download_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		assertFalse(shown(grid.getChildAt(0), R.id.my_down_item_pb));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void bookmarkOfIssueNotCachedOpensNothing() throws Exception {
		VPageController controller = Host.startApp();
		// Issue 2002 is bookmarked but never cached, so the click must start nothing.
		mark("2002", "A2002_3");
		vMyNewActivity my = openMy(controller);
		my.findViewById(R.id.my_shouchang_radio).performClick();
		GridView grid = (GridView) my.findViewById(R.id.my_shouchang_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// A condition that is always false just idles for a second, so that a late intent would
		// still be caught.
		Host.idleUntil(() -> false, 1000);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, grid.getChildCount());
	}

	/** Subscribes the user to brand B02 on the stand-in and opens the My tab's subscriptions, once they show. */
	static vMyNewActivity subscribedMy() throws Exception {
		VPageController controller = Host.startApp();
		UserInfo u = UserInfo.currentUser;
		// orderMagRequest with "0" subscribes, and with "1" it cancels, as
		// cancelTheServerRefusesShowsFailure uses it.
		HttpHelper.getXML(RequestManager.orderMagRequest(u.getUserId(), u.getSessionId(), "B02", "0"));
		vMyNewActivity my = openMy(controller);
		my.findViewById(R.id.my_dingyue_radio).performClick();
		GridView grid = (GridView) my.findViewById(R.id.my_dingyue_graidView_new);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		return my;
	}

	/** Taps the top menu's My button and returns the tab it shows, once it has resumed. */
	static vMyNewActivity openMy(VPageController controller) {
		// Clearing the intents queued during start-up leaves started() to see only what the tab
		// asks for.
		shadowOf(app()).clearNextStartedActivities();
		controller.findViewById(R.id.btn_top_my).performClick();
		vMyNewActivity my = (vMyNewActivity) VPageController.manager.getActivity("Module2");
		// A non-null downList marks the tab as loaded; the result of this wait is not checked.
		Host.idleUntil(() -> my.downList != null, 1000);
		return my;
	}

	/** Bookmarks an article for the current user on the server, as the reader's favourite button does. */
	static void mark(String vmagid, String articleid) throws Exception {
		// currentUser must be set, as after startApp; a null user fails here with a
		// NullPointerException.
		UserInfo u = UserInfo.currentUser;
		HttpHelper.getXML(RequestManager.addBookMarkRequest(u.getUserId(), u.getSessionId(), vmagid, articleid, "0"));
	}

	/** Fetches an issue and stores it on the card, as reading or downloading it does. */
	static void cache(String vmagid) throws Exception {
		UserInfo u = UserInfo.currentUser;
		// The server's download reply gives the issue's URL, whose XML is then fetched and written
		// to the issue's magazine XML file on the card.
		String url = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest(u.getUserId(), u.getSessionId(), vmagid, "1", "0", "1"))).getUrl();
		ZineParser.zineToFile(FileUtil.getMagXMLFile(vmagid, true), HttpHelper.getZineXML(new HttpGet(url)));
	}

	/** A Download row as ZineDownloadService writes it. */
	static void row(String vmagid, String title, int finished, int total) {
		DownloadItem di = new DownloadItem(vmagid);
		di.setTitle(title);
		di.setType((byte) 0);
		di.setPageFinished(finished);
		di.setTotalPages(total);
		// Status 3 is written when finished equals total and 0 otherwise, so 4 of 4 gives a
		// finished row and 1 of 4 one still downloading.
		di.setStatus((byte) (finished == total ? 3 : 0));
		DAOFactory.getDAO(app()).createDownloadItem(di);
	}

	/** The broadcast ZineDownloadService sends after each page. */
	static void progress(String vmagid, int finished, int total) {
		// The extras carry the vmagid and the page counts for the tab's receiver.
		app().sendBroadcast(new Intent(ZineDownloadService.ACTION_DOWNLOAD_PAGE_FINISHED).putExtra("vmagid", vmagid)
				.putExtra("pagefinished", finished).putExtra("totalpage", total));
	}

	/** The next activity the app asked for, waiting for a task that asks from its worker thread. */
	static Intent started() {
		// Each call removes one intent from the application's queue, so a second call waits for
		// the next request.
		Intent[] next = new Intent[1];
		BooleanSupplier asked = () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
		assertTrue(Host.idleUntil(asked, 30000));
		return next[0];
	}

	static String text(View row, int id) {
		// The id must name a TextView inside the given row.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shown(View row, int id) {
		// A row not yet laid out reads as not shown, so waits can poll before the grid has its
		// children.
		return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
