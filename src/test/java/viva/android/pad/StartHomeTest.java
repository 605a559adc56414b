/*
 * Runs the start flow, the top menu and the home page end to end under Robolectric, with the app
 * talking to an HTTP server inside the process. Each test begins from the static state reset in
 * setUp and usually reaches the controller through Host.startApp(). The pages the controller hosts
 * are looked up by module id through VPageController.manager. Asynchronous work is awaited with
 * Host.idleUntil and a time limit, and started activities are read from the shadow application.
 * Tests that change server answers, proxy properties or the helper's context undo them in finally
 * blocks so later tests get the usual responses.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.ljw.ShouYeLeftItemLayout;
import viva.android.pad.ljw.ZhaZhiItemLayout;
import viva.android.pad.stub.InterfaceServer;
import viva.android.pad.util.FileUtil;
import viva.android.pad.vmag.model.BrandInfo;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.UserInfo;

/** The start, the top menu and the home page, through the app against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

	/**
	 * The Robolectric application supplies the DAO context and string resources, and its shadow
	 * records the activities and services that are started and stopped.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// These statics are set back by hand so that one test's login, channel or orders cannot
		// carry into the next.
		UserInfo.currentUser = null;
		UserInfo.isOnline = false;
		HomePage.currentChannel = VHomePage.ID_CHNL_LATSET;
		VMag.setOrderList(null);
	}

	@Test
	public void startLogsInSavesUserAndShowsLatestIssues() throws Exception {
		// a downloaded issue, and an issue read online whose pages fill the magazine folder to 1 GB
		DownloadItem kept = new DownloadItem("9001");
		// Download type, with one of one pages finished, marks this as a completed download, which
		// the start keeps.
		kept.setType(DownloadItem.TYPE_DOWNLOAD);
		kept.setPageFinished(1);
		kept.setTotalPages(1);
		DAOFactory.getDAO(app).createDownloadItem(kept);
		File keptFile = FileUtil.getMagXMLFile("9001", true);
		File online = FileUtil.getMagazinePath("9002", true);
		// setLength makes the 1 GB file without writing its bytes.
		try (RandomAccessFile page = new RandomAccessFile(new File(online, "page.jpg"), "rw")) {
			page.setLength(1024L * 1024 * 1024);
		}
		VPageController controller = Host.startApp();
		assertTrue(keptFile.exists());
		// The start removes the folder of the issue that was read online but keeps the completed
		// download's file.
		assertFalse(online.exists());
		// Removes the kept issue so that its files do not reach later tests.
		FileUtil.deleteMagazine("9001");
		assertTrue(UserInfo.isOnline);
		// The logged-in user is stored in the DAO under the same id.
		assertEquals(UserInfo.currentUser.getUserId(), DAOFactory.getDAO(app).getUser().getUserId());
		// The splash finishes once it has handed over to the controller.
		assertTrue(VMag.instance.isFinishing());
		VHomePage home = home();
		// The controller shows a page by making that page's window the first child of its main
		// container.
		assertSame(home.getWindow().getDecorView(), main(controller).getChildAt(0));
		// seven issues: a left block of five and a right block of two, latest first
		assertEquals(2, home.mag_zone.getChildCount());
		// Both texts come from the first cell of the left block.
		assertEquals("2013年7月刊", text(home.mag_zone, R.id.shouye_item_left_time_tv_1));
		assertEquals("夏日穿搭全攻略", text(home.mag_zone, R.id.shouye_item_left_info_tv_1));
	}

	/** The server can't be reached: here the APN's WAP proxy, which the app goes through, refuses. */
	@Test
	public void loginFailureToastsAndOpensMyTab() {
		Host.prepare();
		// A connected mobile network whose extra info names the WAP APN, which the app reads to
		// decide on routing through the proxy.
		NetworkInfo ctwap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection because newInstance takes no name.
		ReflectionHelpers.setField(ctwap, "mTypeName", "MOBILE");
		shadowOf(ctwap).setExtraInfo("ctwap");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ctwap);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "9");
		try {
			assertEquals("localhost", Proxy.getDefaultHost());
			VMag vmag = Robolectric.buildActivity(VMag.class).setup().get();
			Activity[] next = new Activity[1];
			// Waits up to 30000 for the splash to start its next activity, which must carry the
			// loginfailure flag.
			assertTrue(Host.idleUntil(() -> (next[0] = Host.next(vmag)) != null, 30000));
			assertTrue(ShadowToast.showedToast(app.getString(R.string.login_fail_tolocal)));
			assertFalse(UserInfo.isOnline);
			assertTrue(next[0].getIntent().getBooleanExtra("loginfailure", false));
			// After a failed login the controller shows Module2, which is index 2 in the top menu.
			assertTrue(VPageController.manager.getActivity("Module2") instanceof vMyNewActivity);
			assertEquals(2, VPageController.topmenu.currentViewSelected);
		} finally {
			// requests still under way leave the WAP route before the proxy goes
			HttpHelper.context = null;
			// Clearing the properties lets later tests connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The controller logs in again (a user coming back to it after the process ended), and the server fails. */
	@Test
	public void controllerLoginFailureToastsAndOpensMyTab() {
		Host.prepare();
		// A 503 on login.jsp makes the controller's own login fail; restore in finally puts the
		// usual answer back.
		Host.answer("login.jsp", 503, null);
		try {
			// Built directly without the splash, so the controller logs in by itself.
			Robolectric.buildActivity(VPageController.class).setup();
			assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.login_fail_tolocal)), 30000));
			assertTrue(VPageController.manager.getActivity("Module2") instanceof vMyNewActivity);
			assertEquals(2, VPageController.topmenu.currentViewSelected);
		} finally {
			Host.restore("login.jsp");
		}
	}

	/** A forced upgrade asks with an https download address, and quits when there is none. */
	@Test
	public void forcedUpgradeAsksOrQuits() {
		Host.prepare();
		HttpServer server = InterfaceServer.start();
		// An AtomicReference lets the handler, which runs on the server's thread, see the later
		// change to an empty url.
		AtomicReference<String> url = new AtomicReference<String>("https://interface.magapp.example/apad/res/promo.html");
		server.createContext("/apad/interface/login.jsp", ex -> {
			// The url is read again on each request; the test expects this reply to bring up the
			// forced-upgrade dialog.
			byte[] body = ("<login><sessionid>s1</sessionid><userid>u1</userid><version>V3.1.0</version>"
					+ "<type>1</type><url>" + url.get() + "</url></login>\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		try {
			// Remembering the earlier dialog lets the wait notice a new one rather than one left
			// by another test.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			VMag vmag = Robolectric.buildActivity(VMag.class).setup().get();
			assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 30000));
			assertEquals(app.getString(R.string.force_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// With a download address the splash stays open behind the dialog.
			assertFalse(vmag.isFinishing());

			// With an empty url there is nothing to download, so a fresh splash finishes instead
			// of asking.
			url.set("");
			VMag none = Robolectric.buildActivity(VMag.class).setup().get();
			assertTrue(Host.idleUntil(none::isFinishing, 30000));
		} finally {
			// Removing the context keeps the reply set up here from reaching later tests.
			server.removeContext("/apad/interface/login.jsp");
		}
	}

	@Test
	public void backOnSplashAsksToQuit() {
		Host.prepare();
		VMag vmag = Robolectric.buildActivity(VMag.class).setup().get();
		// A full press is sent, down then up, so the handler sees the whole key whichever action
		// it acts on.
		vmag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		vmag.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit != null && quit.isShowing());
		assertEquals(app.getString(R.string.quit_comfirm_message), shadowOf(quit).getMessage().toString());
		assertFalse(vmag.isFinishing());
		// Dismissing without confirming must let the splash go on to its next activity.
		quit.dismiss();
		assertTrue(Host.idleUntil(() -> Host.next(vmag) != null, 30000));
	}

	@Test
	public void topMenuSwapsTabsAndBackAsksToQuit() {
		VPageController controller = Host.startApp();
		// Each top button swaps the page in the main container; assertShows checks both the module
		// and that its window is the one shown.
		controller.findViewById(R.id.btn_top_article).performClick();
		assertShows(controller, "Module1", VHotArticle.class);
		controller.findViewById(R.id.btn_search).performClick();
		assertShows(controller, "Module3", SearchMagzineActivity.class);
		// Search and settings each bring up their own top bar.
		assertEquals(View.VISIBLE, controller.findViewById(R.id.top_search).getVisibility());
		controller.findViewById(R.id.homepage_setting).performClick();
		assertShows(controller, "Module4", SystemSetActivity.class);
		assertEquals(View.VISIBLE, controller.findViewById(R.id.top_setup).getVisibility());
		// Back from settings returns to the tab shown before it, the articles tab.
		controller.findViewById(R.id.btn_back_setup).performClick();
		assertShows(controller, "Module1", VHotArticle.class);
		controller.findViewById(R.id.btn_top_my).performClick();
		assertShows(controller, "Module2", vMyNewActivity.class);
		controller.findViewById(R.id.btn_top_zine).performClick();
		assertShows(controller, "Module0", VHomePage.class);

		controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The controller's quit prompt is a plain Dialog with tips and btn_ok, unlike the
		// AlertDialog shown by the splash and the home page.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.quit_comfirm_message), ((TextView) dialog.findViewById(R.id.tips)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// Confirming finishes the controller and stops the download service.
		assertTrue(controller.isFinishing());
		assertEquals(ZineDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Back on the home page asks whether to quit; back on a screen opened from it leaves that screen. */
	@Test
	public void backOnHomeAsksToQuitAndLeavesOtherScreens() {
		Host.startApp();
		VHomePage home = home();
		View decor = home.getWindow().getDecorView();
		// The keys go to the home page's own decor view, since the page sits inside the
		// controller.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit != null && quit.isShowing());
		assertEquals(app.getString(R.string.quit_comfirm_message), shadowOf(quit).getMessage().toString());
		quit.dismiss();

		// The category tab fills mag_zone with a grid, and clicking its first item starts
		// MyCategoryActivity.
		home.mCategoryButton.performClick();
		((GridView) home.mag_zone.getChildAt(0)).performItemClick(null, 0, 0);
		Activity[] category = new Activity[1];
		assertTrue(Host.idleUntil(() -> (category[0] = Host.next(home)) != null, 30000));
		assertTrue(category[0] instanceof MyCategoryActivity);
		category[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		category[0].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back there finishes only that activity, with no dialog.
		assertTrue(category[0].isFinishing());
	}

	@Test
	public void adBannerTapOpensWhatItsTypeSays() {
		Host.startApp();
		VHomePage home = home();
		// Three ads, one for each kind of target checked below.
		assertEquals(3, home.mHomepageAdZoon.getChildCount());
		// an upward drag on the banner scrolls the page, which cancels the banner's touch
		View decor = home.getWindow().getDecorView();
		// The drag goes from y 150 up to 50; the asserts check that the page scrolled and that the
		// banner kept flipping after its touch was cancelled.
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 640, 150, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 640, 100, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 640, 50, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 640, 50, 0));
		assertEquals(50, home.findViewById(R.id.sv).getScrollY());
		assertTrue("the banner flips on", home.mHomepageAdZoon.isFlipping());
		// Child 0 opens the reader with fromad set, child 1 the in-app web view and child 2 an
		// ACTION_VIEW intent; nextIntent takes each one in turn.
		home.mHomepageAdZoon.getChildAt(0).performClick();
		Intent reader = nextIntent();
		assertEquals(ZineActivity.class.getName(), reader.getComponent().getClassName());
		assertTrue(ZineActivity.fromad);
		home.mHomepageAdZoon.getChildAt(1).performClick();
		Intent web = nextIntent();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/promo.html"));
		home.mHomepageAdZoon.getChildAt(2).performClick();
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/promo.html"));

		// no user (the page was drawn from its cache): the page's own fallback, not a request
		UserInfo.currentUser = null;
		// With no user the tap gives the login-failure toast and moves the top menu to index 2.
		home.mHomepageAdZoon.getChildAt(0).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.login_fail_tolocal)));
		assertEquals(2, VPageController.topmenu.currentViewSelected);
	}

	@Test
	public void channelShowsItsMagazinesAndAds() {
		Host.startApp();
		VHomePage home = home();
		ViewGroup menu = home.slidemenu;
		// The menu entries are TextViews in channel order.
		assertEquals("最新", ((TextView) menu.getChildAt(0)).getText().toString());
		assertEquals("时尚", ((TextView) menu.getChildAt(1)).getText().toString());
		menu.getChildAt(1).performClick();
		// Other channels load asynchronously, so the wait ends only when a brand row appears.
		assertTrue(Host.idleUntil(() -> home.mag_zone.findViewById(R.id.zhazhi_item_main_layout) != null, 30000));
		// The centre tab bar shows only on the first channel.
		assertEquals(View.GONE, home.homepage_centerbar.getVisibility());
		// two brands of the channel, each with its latest issue and the earlier ones
		assertEquals(View.VISIBLE, home.mag_zone.findViewById(R.id.zhazhi_item_layout_2).getVisibility());
		// With two brands the second slot shows and the third is only invisible.
		assertEquals(View.INVISIBLE, home.mag_zone.findViewById(R.id.zhazhi_item_layout_3).getVisibility());
		assertEquals("风尚志", text(home.mag_zone, R.id.zhazhi_title_tv_1));
		assertEquals(1, home.mHomepageAdZoon.getChildCount());

		// Going back to the first channel redraws its issues and three ads with no wait.
		menu.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, home.homepage_centerbar.getVisibility());
		assertEquals("2013年7月刊", text(home.mag_zone, R.id.shouye_item_left_time_tv_1));
		assertEquals(3, home.mHomepageAdZoon.getChildCount());
	}

	@Test
	public void channelListIsCachedPerChannel() {
		Host.startApp();
		VHomePage home = home();
		home.slidemenu.getChildAt(2).performClick();
		// all_channels maps a channel id to its list once that list has loaded.
		assertTrue(Host.idleUntil(() -> home.all_channels.containsKey("C02"), 30000));
		ArrayList<?> first = home.all_channels.get("C02");
		home.slidemenu.getChildAt(0).performClick();
		home.slidemenu.getChildAt(2).performClick();
		// shown again at once from the cache, without a request
		assertSame(first, home.mCurrentChannleList);
		// Only C02 was fetched; the first channel is not kept in this map.
		assertEquals(1, home.all_channels.size());
		// The row's first cell, ID_MIN, carries the MagItem of brand B03.
		assertEquals("B03", ((MagItem) home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN).getTag()).getBid());
	}

	@Test
	public void subscribingFromRowReachesServerAndMyTab() {
		Host.startApp();
		VHomePage home = home();
		home.slidemenu.getChildAt(2).performClick();
		// Waits for the cell at ID_MIN + 4, the one clicked below.
		assertTrue(Host.idleUntil(() -> home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN + 4) != null, 30000));
		// a session the server no longer knows: the answer is a failure card, and the wait ends
		String session = UserInfo.currentUser.getSessionId();
		UserInfo.currentUser.setSessionId("expired");
		home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN + 4).performClick();
		// The progress dialog shows straight after the click and hides once the failure reply
		// comes, leaving the order list empty.
		assertTrue(home.mProgressDialog.isShowing());
		assertTrue(Host.idleUntil(() -> !home.mProgressDialog.isShowing(), 30000));
		assertTrue(VMag.getOrderList().isEmpty());
		// Putting the real session back makes the second click succeed.
		UserInfo.currentUser.setSessionId(session);

		home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN + 4).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.scribe_successful)), 30000));
		// The subscribed issue heads the shared order list.
		assertEquals("3002", VMag.getOrderList().get(0).getVmagid());

		home.slidemenu.getChildAt(0).performClick();
		// The order tab on the first channel then lists that issue as the server returns it.
		home.mOrderButton.performClick();
		assertTrue(Host.idleUntil(() -> home.mMagListContainer.getChildCount() > 0, 30000));
		GridView grid = (GridView) home.mMagListContainer.getChildAt(0);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("3002", ((MagItem) grid.getAdapter().getItem(0)).getVmagid());
	}

	@Test
	public void centreTabsShowHotRankAndCategories() {
		Host.startApp();
		VHomePage home = home();
		home.mHotButton.performClick();
		// The tag shows the container holds hot articles, so the wait cannot pass on a list left
		// by another tab.
		assertTrue(Host.idleUntil(() -> "hotarticle".equals(home.mMagListContainer.getTag()) && home.mMagListContainer.getChildCount() > 0, 30000));
		assertEquals(4, ((GridView) home.mMagListContainer.getChildAt(0)).getAdapter().getCount());
		home.mRankButton.performClick();
		assertTrue(Host.idleUntil(() -> home.mMagListContainer.getChildCount() > 0, 30000));
		GridView rank = (GridView) home.mMagListContainer.getChildAt(0);
		assertEquals("3002", ((MagItem) rank.getAdapter().getItem(0)).getVmagid());
		// Categories appear with no wait and are drawn in mag_zone rather than in
		// mMagListContainer.
		home.mCategoryButton.performClick();
		GridView category = (GridView) home.mag_zone.getChildAt(0);
		assertEquals(2, category.getAdapter().getCount());
		assertEquals("时尚", ((BrandInfo) category.getAdapter().getItem(0)).getCaption());
	}

	@Test
	public void coverOpensDetailAndMoreOpensBrand() {
		Host.startApp();
		VHomePage home = home();
		// The cover in the left block opens the detail page of issue 1003.
		home.mag_zone.getChildAt(0).findViewById(ShouYeLeftItemLayout.ID).performClick();
		Intent detail = nextIntent();
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1003", ((MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());

		home.slidemenu.getChildAt(1).performClick();
		assertTrue(Host.idleUntil(() -> home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN + 3) != null, 30000));
		// Clicking the cell at ID_MIN + 3 starts the brand page for the first brand, B01.
		home.mag_zone.findViewById(ZhaZhiItemLayout.ID_MIN + 3).performClick();
		Intent brand = nextIntent();
		assertEquals(MagazineBrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("B01", ((MagzineDetailInfo) brand.getSerializableExtra("magazineinfo")).getBid());
	}

	/** The home page cached by the last run is drawn at once; the reply then replaces it. */
	@Test
	public void cachedHomePageShowsBeforeReply() throws Exception {
		HomePage cached = new HomePage();
		MagItem item = new MagItem();
		item.setCaption("上次的一期");
		item.setImg("http://interface.magapp.example/apad/res/c1001.png");
		ArrayList<MagItem> items = new ArrayList<MagItem>();
		items.add(item);
		cached.setMagItemList(items);
		cached.setChnInfoList(new ArrayList<BrandInfo>());
		// The cached page holds one item and no channels, and Share keeps it as the page from the
		// last run.
		Share.saveHomePage(app, cached);

		Host.prepare();
		VMag vmag = Robolectric.buildActivity(VMag.class).setup().get();
		// Waits only until the splash has started the controller, not until the controller is
		// created.
		assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30000));
		CountDownLatch gate = new CountDownLatch(1);
		// This task blocks on the latch and holds AsyncTask's serial executor, so the home page's
		// fetch queued behind it cannot finish before countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		VHomePage home;
		try {
			// Host.next creates the controller, and with it the home page, while the fetch is
			// held.
			Host.next(vmag);
			home = home();
			// The cached caption shows in the time text of the first cell.
			assertEquals("上次的一期", text(home.mag_zone, R.id.shouye_item_left_time_tv_1));
		} finally {
			// Released in finally so that a failed assert does not leave the executor blocked.
			gate.countDown();
		}
		// Once released, the reply replaces the cached caption.
		assertTrue(Host.idleUntil(() -> "2013年7月刊".equals(text(home.mag_zone, R.id.shouye_item_left_time_tv_1)), 30000));
	}

	private static VHomePage home() {
		// Module0 is the home page's id in the controller's manager.
		return (VHomePage) VPageController.manager.getActivity("Module0");
	}

	private static ViewGroup main(VPageController controller) {
		return (ViewGroup) controller.findViewById(R.id.activity_group_main);
	}

	/**
	 * Throws when no view has the id or when that view is not a TextView.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertShows(VPageController controller, String id, Class<? extends Activity> type) {
		Activity shown = VPageController.manager.getActivity(id);
		assertTrue(type.isInstance(shown));
		// The page is shown when its window is the first child of the main container.
		assertSame(shown.getWindow().getDecorView(), main(controller).getChildAt(0));
	}

	private Intent nextIntent() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so successive calls give intents
		// in the order they were started.
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000));
		return next[0];
	}
}
