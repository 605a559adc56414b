/*
 * Opens the other My screens, VMYDownloadActivity, VMYFavoriteActivity, BookMarkActivity and
 * MyDingYueActivity, from a running app. These tests reuse MyTabTest's static helpers to bookmark,
 * cache issues, write download rows and collect started intents. Each test seeds the server or the
 * database first, then asks for the screen and builds it with Host.next. It then waits for grid
 * rows and checks their text and the intent a click produces. setUp shares MyTabTest.reset, since
 * these screens keep their lists in static fields.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.android.pad.MyTabTest.app;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ViewAnimator;

import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.MyDingYueActivity;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/** The other My screens, opened through their invoke or an intent from the running app. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

	@Before
	public void setUp() {
		// reset also deletes the cached issues 1003 and 2002 that several tests here fetch again.
		MyTabTest.reset();
	}

	@Test
	public void downloadScreenListsAndOpensAnIssue() throws Exception {
		Activity home = start();
		// The issue must be on the card and have a finished download row, since row marks 4 of 4
		// pages as finished, before a click may open the reader.
		MyTabTest.cache("1003");
		MyTabTest.row("1003", "风尚志 7月刊", 4, 4);
		VMYDownloadActivity.invoke(home);
		// invoke only asks for the screen by intent; Host.next builds the activity from that
		// intent.
		VMYDownloadActivity screen = (VMYDownloadActivity) Host.next(home);
		GridView grid = (GridView) screen.findViewById(R.id.my_download_graidView);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		assertEquals("风尚志 7月刊", MyTabTest.text(grid.getChildAt(0), R.id.my_down_item_title));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("1003", MyTabTest.started().getStringExtra("vmagid"));
	}

	@Test
	public void favoriteScreenListsBookmarksAndOpensOne() throws Exception {
		Activity home = start();
		MyTabTest.mark("1003", "A1003_3");
		MyTabTest.cache("1003");
		VMYFavoriteActivity.invoke(home);
		VMYFavoriteActivity screen = (VMYFavoriteActivity) Host.next(home);
		GridView grid = (GridView) screen.findViewById(R.id.my_shouchang_graidView);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		assertEquals("草帽与凉鞋", MyTabTest.text(grid.getChildAt(0), R.id.my_shouchang_item_title_tv));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent reader = MyTabTest.started();
		assertEquals("1003", reader.getStringExtra("vmagid"));
		// A1003_3 opens at start page 2, as A1003_2 opens at start page 1 in the other tests.
		assertEquals(2, reader.getIntExtra("startpage", -1));
	}

	@Test
	public void bookMarkScreenOpensABookmarkAndDeletesOneInEditMode() throws Exception {
		Activity home = start();
		MyTabTest.mark("1003", "A1003_2");
		MyTabTest.cache("1003");
		MyTabTest.row("1003", "风尚志 7月刊", 4, 4);
		BookMarkActivity.invoke(home);
		BookMarkActivity screen = (BookMarkActivity) Host.next(home);
		ViewAnimator downloads = (ViewAnimator) screen.findViewById(R.id.localzine_content_download);
		// The download grid is checked first: the animator holds one grid page with one row.
		assertTrue(Host.idleUntil(() -> downloads.getChildCount() == 1 && ((GridView) downloads.getCurrentView()).getChildCount() == 1, 30000));
		ViewAnimator bookmarks = (ViewAnimator) screen.findViewById(R.id.localzine_content_bookmark);
		assertTrue(Host.idleUntil(() -> bookmarks.getChildCount() == 1, 30000));
		// Bookmarks load on their own; the bookmark button switches the animator to them.
		screen.findViewById(R.id.localzine_button_bookmark).performClick();
		GridView grid = (GridView) bookmarks.getCurrentView();
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 5000));
		assertEquals("<<风尚志>>", MyTabTest.text(grid.getChildAt(0), R.id.book_mark_brandname));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(1, MyTabTest.started().getIntExtra("startpage", -1));

		screen.findViewById(R.id.localzine_button_edit).performClick();
		// Edit mode shows each row's delete image only after a redraw, hence the wait.
		assertTrue(Host.idleUntil(() -> MyTabTest.shown(grid.getChildAt(0), R.id.book_mark_delete_image), 5000));
		grid.getChildAt(0).findViewById(R.id.book_mark_delete_image).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.delete_bookmark_successfull)), 30000));
		assertEquals(0, ((GridView) bookmarks.getCurrentView()).getAdapter().getCount());
		UserInfo u = UserInfo.currentUser;
		// A direct query with the same session checks that the delete reached the server, not just
		// the list.
		assertTrue(ParserHelper.getBookMarkList(HttpHelper.getXML(RequestManager.queryBookMarkRequest(u.getUserId(), u.getSessionId(), ""))).isEmpty());
	}

	@Test
	public void bookMarkScreenKeepsARejectedBookmarkOutOfItsList() throws Exception {
		Activity home = start();
		BookMarkActivity.invoke(home);
		BookMarkActivity screen = (BookMarkActivity) Host.next(home);
		// The static bookmark list is non-null once the screen has loaded, so the adds below start
		// from a loaded list.
		assertTrue(Host.idleUntil(() -> BookMarkActivity.getBookMarkList() != null, 30000));
		UserInfo u = UserInfo.currentUser;
		String sid = u.getSessionId();
		// A session id the server does not know makes the first add fail; with the id restored the
		// same add must then succeed.
		u.setSessionId("stale");
		BookMarkActivity.addOrDeleteBookMark("1003", "A1003_2", BookMarkActivity.SADDBOOKMARK, screen);
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.add_bookmark_fail)), 30000));
		u.setSessionId(sid);
		BookMarkActivity.addOrDeleteBookMark("1003", "A1003_2", BookMarkActivity.SADDBOOKMARK, screen);
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app().getString(R.string.add_bookmark_succesfull)), 30000));
	}

	@Test
	public void downloadScreenKeepsEachOfTwoQuickBookmarks() throws Exception {
		Activity home = start();
		VMYDownloadActivity.invoke(home);
		VMYDownloadActivity screen = (VMYDownloadActivity) Host.next(home);
		assertTrue(Host.idleUntil(() -> VMYDownloadActivity.getBookMarkList() != null, 30000));
		// Two adds are sent without waiting between them; both must land, in call order, so
		// neither reply overwrites the other.
		VMYDownloadActivity.addOrDeleteBookMark("1003", "A1003_2", VMYDownloadActivity.SADDBOOKMARK, screen);
		VMYDownloadActivity.addOrDeleteBookMark("1003", "A1003_3", VMYDownloadActivity.SADDBOOKMARK, screen);
		assertTrue(Host.idleUntil(() -> VMYDownloadActivity.getBookMarkList().size() == 2, 30000));
		assertEquals("A1003_2", VMYDownloadActivity.getBookMarkList().get(0).getArticleid());
		assertEquals("A1003_3", VMYDownloadActivity.getBookMarkList().get(1).getArticleid());
	}

	@Test
	public void subscriptionScreenListsAndOpensDetail() throws Exception {
		Activity home = start();
		UserInfo u = UserInfo.currentUser;
		// Subscribing to B03 on the server first gives the screen exactly one brand to list.
		HttpHelper.getXML(RequestManager.orderMagRequest(u.getUserId(), u.getSessionId(), "B03", "0"));
		// MyDingYueActivity is asked for with an explicit intent and built by Host.next.
		home.startActivity(new Intent(home, MyDingYueActivity.class));
		Activity screen = Host.next(home);
		GridView grid = (GridView) screen.findViewById(R.id.my_download_graidView);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 1, 30000));
		assertEquals("驾驶者", MyTabTest.text(grid.getChildAt(0), R.id.my_dingyue_item_title_tv));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = MyTabTest.started();
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());

		home.startActivity(new Intent(home, MyDingYueActivity.class));
		GridView again = (GridView) Host.next(home).findViewById(R.id.my_download_graidView);
		assertTrue(Host.idleUntil(() -> again.getChildCount() == 1, 30000));
		// Opening the screen again must not add rows to the first screen's adapter, which still
		// counts one.
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** Starts the app and returns its home tab, with nothing waiting to be started. */
	private static Activity start() {
		Host.startApp();
		// Dropping the intents queued during start-up leaves only the screen each test asks for to
		// Host.next.
		shadowOf(app()).clearNextStartedActivities();
		return VPageController.manager.getActivity("Module0");
	}
}
