/*
 * Robolectric tests that open a magazine's detail and a brand's page from the home page, then
 * check what those screens show, start or send. Each test starts the app, taps a view found by id
 * and MagItem tag, and polls with Host.idleUntil for request flags, dialogs, toasts or started
 * intents. Some tests change Host's answers or the subscription list first and restore them
 * afterwards, because that state lasts across tests. The static helpers here are also used by the
 * comment and share tests.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.GetMagazineTask;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.ShouYeLeftItemLayout;
import viva.android.pad.ljw.ZhaZhiItemLayout;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.UserInfo;

/** A magazine's detail and a brand's page, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class DetailBrandTest {

	Application app;
	VHomePage home;

	@Before
	public void start() {
		Host.startApp();
		app = RuntimeEnvironment.getApplication();
		home = (VHomePage) VPageController.manager.getActivity("Module0");
	}

	@Test
	public void detailShowsIssueRecommendationsCommentsAndPastIssues() throws Exception {
		// The tag of the first visible home cover holds the issue that the detail will show.
		MagItem item = (MagItem) find(home, ShouYeLeftItemLayout.ID).getTag();
		// A comment is posted on the issue's first page before the detail opens, so its comment
		// list has at least one row. The page id is "A", the vmagid and "_1"; vmagid 1003 gives
		// "A1003_1".
		send(RequestManager.postCommentRequest(uid(), sid(), item.getVmagid(), "A" + item.getVmagid() + "_1", "", "封面很好看"));
		MagazineDetailActivity d = openDetail();
		assertEquals(item.getVmagid(), d.mZineinfo.getVmagid());
		assertTrue(text(d, R.id.magzine_detail_top_title).contains(d.mZineinfo.getBrandname()));
		assertEquals(d.mZineinfo.getBrandname(), text(d, R.id.magzine_caption));
		// Level is twice the bar's rating; for example, level 7 must show 3.5.
		assertEquals(d.mZineinfo.getLevel() / 2.0f, d.ratingBar.getRating(), 0.01);
		ImageView cover = (ImageView) d.findViewById(R.id.magzine_big_cover);
		// The cover starts as default_cover and must be replaced once the image loads.
		assertTrue(Host.idleUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default_cover, 20000));
		// same-series recommendations: three to a page
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPager);
		// At least two pages are needed, because the swap test clicks into page 1.
		assertTrue(pager.getAdapter().getCount() >= 2);
		// the contents of the issue, the server's comments and the brand's earlier issues
		assertEquals(d.mZine.getIndex().size(), d.mZineIndexList.getAdapter().getCount());
		assertTrue(d.mCommentList.getAdapter().getCount() >= 1);
		// The first page of the earlier-issues animator must hold exactly two issues.
		assertEquals(2, ((GridView) d.mPreAnimator.getChildAt(0)).getAdapter().getCount());
		d.findViewById(R.id.magazine_detail_recomment_comment_button_com).performClick();
		assertEquals(View.INVISIBLE, d.findViewById(R.id.magzine_detail_top_progressbar).getVisibility());
	}

	@Test
	public void recommendationSwapsTheDetailInPlace() {
		MagazineDetailActivity d = openDetail();
		String before = d.mZineinfo.getVmagid();
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPager);
		// Switches to page 1 without animation, so its GridView can be read at once.
		pager.setCurrentItem(1, false);
		GridView page = (GridView) ((ViewPager) d.findViewById(R.id.viewPager)).getChildAt(1);
		String picked = ((MagItem) page.getAdapter().getItem(0)).getVmagid();
		// Clicking the first recommendation must reload this same detail with the picked issue.
		// The null next intent confirms that no activity was started.
		page.performItemClick(null, 0, 0);
		assertTrue(Host.idleUntil(() -> picked.equals(d.mZineinfo.getVmagid()) && d.mZineIndexSucc, 20000));
		assertTrue(!before.equals(picked));
		assertEquals(d.mZineinfo.getBrandname(), text(d, R.id.magzine_caption));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void contentsAndReadOnlineOpenTheReader() {
		MagazineDetailActivity d = openDetail();
		// Contents row 2 opens the reader at that entry's page number minus one; page 5 would give
		// startpage 4.
		d.mZineIndexList.performItemClick(null, 2, 2);
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(ZineActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(d.mZine.getIndex().get(2).getPageNumber() - 1, read.getIntExtra("startpage", -1));
		d.findViewById(R.id.magazine_detail_read_online).performClick();
		read = shadowOf(app).getNextStartedActivity();
		assertEquals(d.mZine.getId(), read.getStringExtra("vmagid"));
		assertEquals(0, read.getIntExtra("startpage", -1));
	}

	@Test
	public void downloadStartsTheServiceForTheIssue() {
		MagazineDetailActivity d = openDetail();
		d.findViewById(R.id.magazine_detail_download).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ZineDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(d.mZine.getId(), service.getStringExtra("vmagid"));
		assertEquals(app.getString(R.string.start_download_new), dialogText());
	}

	@Test
	public void downloadIsRefusedPastTheLimit() {
		// Another issue already marked as downloading, together with a saved limit of 1, means the
		// limit is reached before the tap.
		DownloadItem other = new DownloadItem("3001");
		other.setType(DownloadItem.TYPE_DOWNLOAD);
		DAOFactory.getDAO(app).createDownloadItem(other);
		Share.saveDownCount(app, 1);
		MagazineDetailActivity d = openDetail();
		d.findViewById(R.id.magazine_detail_download).performClick();
		// Past the limit no service is started, and the dialog text must contain 超过限制.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(dialogText().contains("超过限制"));
	}

	@Test
	public void subscribeReachesTheServerAndTheSubscriptionList() throws Exception {
		MagItem item = (MagItem) find(home, ShouYeLeftItemLayout.ID).getTag();
		// Any earlier subscription is cancelled first, so the tap below subscribes anew.
		unsubscribe(item.getBid());
		MagazineDetailActivity d = openDetail();
		d.findViewById(R.id.magazine_detail_book_this_magazine).performClick();
		assertTrue(Host.idleUntil(() -> hasBrand(item.getBid()), 20000));
		// Once subscribed, the order button's tag becomes the cancel text, and a second tap only
		// shows a toast.
		assertEquals(app.getString(R.string.cancel_order_string), d.orderButton.getTag());
		d.orderButton.performClick();
		assertEquals("您已经订阅此本杂志", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratingReachesTheServerAndShowsItsMessage() {
		MagazineDetailActivity d = openDetail();
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at x 5 and y 5 triggers the rating; the bar must end at tempRating.
		d.ratingBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(Host.idleUntil(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(d.tempRating, d.ratingBar.getRating(), 0.01);
		// without a current user nothing is sent, and the waiting dialog closes again
		UserInfo.currentUser = null;
		d.ratingBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(d.mWaitingDialog.isShowing());
	}

	@Test
	public void failedIndexRequestIsSentAgainOnTheNextTap() {
		// Every getMagazine.jsp call answers 500 until the finally block restores it, so the index
		// requests of both screens fail.
		Host.answer("getMagazine.jsp", 500, null);
		MagazineDetailActivity d;
		MagazineBrandActivity b;
		try {
			d = tapFirstIssue();
			b = openBrand();
			// Both index tasks must have finished while the detail's other three request flags are
			// set.
			assertTrue(Host.idleUntil(() -> done(d.mZineIndexTask) && done(b.mZineIndexTask)
					&& d.mZineRecoSucc && d.mZineCommSucc && d.mZinePrepSucc, 20000));
			// the brand's cover asks again, and that request fails too
			b.findViewById(R.id.magzine_big_cover).performClick();
			assertTrue(Host.idleUntil(() -> done(b.mZineIndexTask), 20000));
		} finally {
			Host.restore("getMagazine.jsp");
		}
		// A failed index leaves the top progress bar hidden.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.magzine_detail_top_progressbar).getVisibility());
		// With the normal answer back, a download tap must fetch the index again and then start
		// the service. peek leaves the intent queued for later reads.
		d.findViewById(R.id.magazine_detail_download).performClick();
		assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 20000));
		// In the same way, the brand cover fetches again and then opens the reader.
		b.findViewById(R.id.magzine_big_cover).performClick();
		assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
		assertEquals(ZineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownIssueShowsNoData() {
		// Issue 9999 is requested directly; the null_date dialog must appear and no activity may
		// start.
		new GetMagazineTask(home).execute(RequestManager.magzineDetailsRequest(uid(), sid(), "9999", GetMagazineTask.SRC_OTHER));
		assertTrue(Host.idleUntil(() -> app.getString(R.string.null_date).equals(dialogText()), 20000));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void brandPageListsIssuesSubscribesAndOpensAnIssue() throws Exception {
		MagazineBrandActivity b = openBrand();
		String bid = b.mZineinfo.getBid();
		assertEquals("都市丽人", text(b, R.id.magzine_detail_top_title));
		assertTrue(b.list.size() >= 2);
		// Every listed issue must belong to the brand that is shown.
		for (MagItem m : b.list) {
			assertEquals(bid, m.getBid());
		}
		assertEquals(b.list.size(), ((GridView) b.findViewById(R.id.gv)).getAdapter().getCount());
		assertEquals(View.GONE, b.findViewById(R.id.mag_item_progressbar).getVisibility());
		assertTrue(shadowOf(((ImageView) b.findViewById(R.id.magzine_big_cover)).getDrawable()).getCreatedFromResId() != R.drawable.default_cover);
		assertTrue(text(b, R.id.magzine_detail_magazine_category).length() > 0);
		// subscribe
		b.orderButton.performClick();
		assertTrue(Host.idleUntil(() -> hasBrand(bid), 20000));
		assertEquals(app.getString(R.string.cancel_order_string), b.orderButton.getTag());
		// an issue opens its detail
		String vmagid = b.list.get(1).getVmagid();
		((GridView) b.findViewById(R.id.gv)).performItemClick(null, 1, 1);
		Activity[] next = new Activity[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(b)) != null, 20000));
		assertEquals(vmagid, ((MagazineDetailActivity) next[0]).mZineinfo.getVmagid());
	}

	@Test
	public void brandCoverReadsTheIssue() {
		MagazineBrandActivity b = openBrand();
		// The cover reads only after the brand's index has loaded and its issue is set.
		assertTrue(Host.idleUntil(() -> b.mZineIndexSucc && b.mZine != null, 20000));
		b.findViewById(R.id.magzine_big_cover).performClick();
		Intent read = shadowOf(app).getNextStartedActivity();
		assertEquals(ZineActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(b.mZineinfo.getVmagid(), read.getStringExtra("vmagid"));
	}

	/** Taps the first cover of the home page and waits until the detail has all four of its requests. */
	MagazineDetailActivity openDetail() {
		MagazineDetailActivity d = tapFirstIssue();
		// Waits for the index, recommendation, comment and earlier-issue flags, the end of index
		// fetching, and a loaded issue.
		assertTrue(Host.idleUntil(() -> d.mZineIndexSucc && d.mZineRecoSucc && d.mZineCommSucc && d.mZinePrepSucc
				&& !d.mIsGetIndex && d.mZine != null, 20000));
		return d;
	}

	MagazineDetailActivity tapFirstIssue() {
		find(home, ShouYeLeftItemLayout.ID).performClick();
		Activity[] next = new Activity[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(home)) != null, 20000));
		return (MagazineDetailActivity) next[0];
	}

	/**
	 * A task becomes FINISHED after onPostExecute or onCancelled, so a failed task also counts as
	 * done.
	 */
	static boolean done(AsyncTask<?, ?, ?> task) {
		return task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** Shows the first channel's magazines (after "latest") and taps "more" of its second brand, unsubscribed first. */
	MagazineBrandActivity openBrand() {
		home.onVSlideMenuClick("", 1);
		View[] more = new View[1];
		// Polls for the second visible view with id ZhaZhiItemLayout.ID_MIN + 3 that carries a
		// MagItem; skip 1 passes over the first.
		assertTrue(Host.idleUntil(() -> (more[0] = find(home, ZhaZhiItemLayout.ID_MIN + 3, 1)) != null, 20000));
		try {
			unsubscribe(((MagItem) more[0].getTag()).getBid());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		more[0].performClick();
		// Host.next is read once, without polling, right after the click.
		MagazineBrandActivity b = (MagazineBrandActivity) Host.next(home);
		// The page is ready when its issue list is filled and the waiting dialog is gone.
		assertTrue(Host.idleUntil(() -> !b.list.isEmpty() && !b.mWaitingDialog.isShowing(), 20000));
		return b;
	}

	static String uid() {
		return UserInfo.getCurrentUser().getUserId();
	}

	static String sid() {
		return UserInfo.getCurrentUser().getSessionId();
	}

	/** Sends a request as the app does. */
	static void send(org.apache.http.client.methods.HttpUriRequest request) throws Exception {
		HttpHelper.getXML(request);
	}

	/** The stand-in keeps subscriptions for the whole run, so a test that subscribes cancels first. */
	static void unsubscribe(String bid) throws Exception {
		// Sends the order request for the brand and then empties the cached order list, so
		// hasBrand sees only later subscriptions.
		send(RequestManager.orderMagRequest(uid(), sid(), bid, "1"));
		VMag.setOrderList(new ArrayList<MagItem>());
	}

	static boolean hasBrand(String bid) {
		// Linear search of the app's cached order list by brand id.
		for (MagItem m : VMag.getOrderList()) {
			if (bid.equals(m.getBid())) {
				return true;
			}
		}
		return false;
	}

	static String dialogText() {
		// Reads the tips TextView of the most recent dialog; returns null when there is no dialog
		// or it has no tips view.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View tips = dialog == null ? null : dialog.findViewById(R.id.tips);
		return tips == null ? null : ((TextView) tips).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View find(Activity a, int id) {
		return find(a.getWindow().getDecorView(), id, 0);
	}

	static View find(Activity a, int id, int skip) {
		return find(a.getWindow().getDecorView(), id, skip);
	}

	/** The (skip+1)-th view with that id that carries a MagItem, depth first. */
	static View find(View root, int id, int skip) {
		// A one-element array shares the countdown across the recursive calls.
		int[] left = { skip };
		return find(root, id, left);
	}

	private static View find(View v, int id, int[] left) {
		// A view qualifies only if its id matches, its tag is a MagItem and it is visible. The
		// post-decrement runs only for qualifying views: with skip 1 the first match takes left
		// from 1 to 0 and fails, and the second matches 0.
		if (v.getId() == id && v.getTag() instanceof MagItem && v.getVisibility() == View.VISIBLE && left[0]-- == 0) {
			return v;
		}
		// A view that does not match still has its children searched in order, and the first hit
		// ends the search.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, left);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
