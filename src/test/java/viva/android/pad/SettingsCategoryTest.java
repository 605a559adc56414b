/*
 * Exercises the settings tab and the category screens under Robolectric, starting the whole app
 * through Host in each test. Settings tests click rows, then check what Share, the DAO and the
 * image cache hold and which marker each row shows when the screen is opened again. Category tests
 * walk from the home page's channel grid into MyCategoryActivity, switch channel and issue
 * filters, wait on its grids and check that recycled rows keep the right cover. Background work is
 * waited for either by polling with Host.idleUntil or by draining the AsyncTask serial executor.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.BrandInfo;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.HotArticleItem;
import viva.android.pad.vmag.model.MagItem;
import viva.android.pad.vmag.model.MagzineDetailInfo;
import viva.android.pad.vmag.model.UserInfo;

/** The settings tab, and a channel's magazines from the home page's category grid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCategoryTest {

	/**
	 * Application context through which Share and the DAO are read, and whose shadow yields the
	 * intents started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// These statics outlive a test, so the user, the online flag, the current channel and the
		// flipper are reset to a known start.
		UserInfo.currentUser = null;
		UserInfo.isOnline = false;
		HomePage.currentChannel = VHomePage.ID_CHNL_LATSET;
		SearchMagzineActivity.viewFlipper = null;
	}

	@Test
	public void downloadLimitAndFontAreSavedAndShownOnReturn() {
		VPageController controller = Host.startApp();
		SystemSetActivity set = openSettings(controller);
		// The choice is stored at once: Share already holds 100 and the large font before any back
		// press.
		row(set, R.id.btn_save_limit_100).performClick();
		row(set, R.id.btn_font_large).performClick();
		assertEquals(100, Share.getDownCount(app));
		assertEquals(SystemSetActivity.FONT_SIZE_LARGE, Share.getFontSize(app));

		controller.findViewById(R.id.btn_back_setup).performClick();
		// Reopening settings must mark the saved choices: only the chosen marker in each group is
		// visible.
		SystemSetActivity again = openSettings(controller);
		assertMarked(again, R.id.btn_save_limit_100, R.id.btn_save_limit_50, R.id.btn_save_limit_200);
		assertMarked(again, R.id.btn_font_large, R.id.btn_font_small, R.id.btn_font_medium);
	}

	@Test
	public void settingsSurviveRestart() {
		row(openSettings(Host.startApp()), R.id.btn_save_limit_200).performClick();
		// The font is written straight to Share here, so the second start shows that the screen
		// marks the stored value, not the one last clicked.
		Share.saveTextSize(app, SystemSetActivity.FONT_SIZE_MEDIUM);
		SystemSetActivity set = openSettings(Host.startApp());
		assertMarked(set, R.id.btn_save_limit_200, R.id.btn_save_limit_50, R.id.btn_save_limit_100);
		assertMarked(set, R.id.btn_font_medium, R.id.btn_font_small, R.id.btn_font_large);
	}

	@Test
	public void clearCacheEmptiesWhatItNames() throws Exception {
		VPageController controller = Host.startApp();
		// Every kind of cached data is seeded first: a hot-article list, an online-read item, a
		// downloaded issue and a folder for an issue with no item at all.
		ArrayList<HotArticleItem> hot = new ArrayList<HotArticleItem>();
		hot.add(new HotArticleItem());
		Share.saveHotArticle(app, hot);
		DAO dao = DAOFactory.getDAO(app);
		DownloadItem online = new DownloadItem("1003");
		dao.createDownloadItem(online);
		// a downloaded issue's folder stays; the folder of an issue read online goes
		DownloadItem kept = new DownloadItem("9001");
		kept.setType(DownloadItem.TYPE_DOWNLOAD);
		dao.createDownloadItem(kept);
		File keptFile = FileUtil.getMagXMLFile("9001", true);
		File onlineFile = FileUtil.getMagXMLFile("9002", true);
		SystemSetActivity set = openSettings(controller);
		// the covers the home page loads land in the image cache first
		drainAsyncTasks();
		File img = FileUtil.getImageCachePath();
		for (File f : img.listFiles()) {
			f.delete();
		}
		// Eight known files make the removed share countable.
		for (int i = 0; i < 8; i++) {
			assertTrue(new File(img, "cached" + i).createNewFile());
		}

		set.findViewById(R.id.rl_clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Confirming clears the hot articles, the stored home page's magazine list and every
		// online-read item; of the eight image files a quarter, two, goes, leaving six.
		assertTrue(Share.getHotArticle(app).isEmpty());
		assertNull(Share.getHomePage(app).getMagItemList());
		assertTrue(dao.getAllDownloadItem(DownloadItem.TYPE_ONLINEREAD).isEmpty());
		// the first quarter of the image cache
		assertEquals(6, img.listFiles().length);
		assertTrue(keptFile.exists());
		// Issue 9002 has no download item and its folder is still removed, while 9001 is marked
		// TYPE_DOWNLOAD and stays.
		assertFalse(onlineFile.getParentFile().exists());
		FileUtil.deleteMagazine("9001");
	}

	@Test
	public void updateCheckComparesUserVersion() {
		VPageController controller = Host.startApp();
		View update = openSettings(controller).findViewById(R.id.btn_update);
		// Taking the latest dialog before the click lets assertSame show that no new dialog
		// appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		update.performClick();
		// the stand-in hands out this build's version: nothing to update
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// Changing the current user's version makes the check report a forced update, whose
		// positive button opens the user's update URL with ACTION_VIEW.
		UserInfo.currentUser.setVersion("V3.1.0");
		UserInfo.currentUser.setUrl(UserInfo.currentUser.getUrl().replace("http:", "https:"));
		update.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.force_update), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(UserInfo.currentUser.getUrl(), view.getDataString());
	}

	/** The share-account button opens the account dialog; a filled-in account is verified with shareAuth.jsp. */
	@Test
	public void shareAccountButtonOpensTheAccountDialog() {
		SystemSetActivity set = openSettings(Host.startApp());
		// An empty password is refused locally with a toast; after draining background tasks
		// mVerifyMessage is still null.
		confirmAccount(set, "reader@example.com", "");
		assertEquals(app.getString(R.string.user_pass_is_null), ShadowToast.getTextOfLatestToast());
		drainAsyncTasks();
		assertNull("no request", ReflectionHelpers.getField(set, "mVerifyMessage"));

		confirmAccount(set, "reader@example.com", "secret");
		// With both fields filled the answer is read into mVerifyMessage, "0" here, and no
		// verify_fail toast is shown.
		assertTrue(Host.idleUntil(() -> "0".equals(ReflectionHelpers.getField(set, "mVerifyMessage")), 30000));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.verify_fail)));

		// a card without a result is what this screen counts as a failed verification
		Host.answer("shareAuth.jsp", 200, "<card/>\n");
		// Host.answer swaps in that card for shareAuth.jsp; finally restores the normal answer
		// even if the wait times out.
		try {
			confirmAccount(set, "reader@example.com", "wrong");
			assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.verify_fail)), 30000));
		} finally {
			Host.restore("shareAuth.jsp");
		}
	}

	@Test
	public void categoryListsBrandsIssuesAndOpensDetail() {
		Host.startApp();
		VHomePage home = (VHomePage) VPageController.manager.getActivity("Module0");
		// The category button fills mag_zone with a grid of channels; the first channel opens
		// MyCategoryActivity for C01.
		home.mCategoryButton.performClick();
		GridView channels = (GridView) home.mag_zone.getChildAt(0);
		channels.performItemClick(null, 0, 0);
		MyCategoryActivity category = (MyCategoryActivity) next(home);
		assertEquals("C01", category.mCurrentChannleid);
		// the latest issue of each of the channel's two brands
		assertEquals(2, grid(category).getAdapter().getCount());

		// Another entry of the channel list switches to brand B02; waiting for exactly one grid
		// means the earlier grids have been replaced.
		category.mOtherChannel.performClick();
		category.mChannleList.performItemClick(null, 1, 1);
		assertTrue(Host.idleUntil(() -> category.mMagAnimator.getChildCount() == 1, 30000));
		assertEquals("B02", category.mCurrentBrandId);
		assertEquals("2002", ((MagItem) grid(category).getAdapter().getItem(0)).getVmagid());
		assertEquals(2, grid(category).getAdapter().getCount());

		// Option entry 0 gives each issue of the brand its own grid, so grid 0 holds one issue and
		// grid 1 holds issue 2001.
		category.mOption.performClick();
		category.mShowOptionList.performItemClick(null, 0, 0);
		assertEquals(1, grid(category).getAdapter().getCount());
		// one grid for each of the brand's issues
		assertEquals("2001", ((MagItem) ((GridView) category.mMagAnimator.getChildAt(1)).getAdapter().getItem(0)).getVmagid());
		category.mOption.performClick();
		// Option entry 1 puts the brand's issues back into one grid of two.
		category.mShowOptionList.performItemClick(null, 1, 1);
		assertTrue(Host.idleUntil(() -> category.mMagAnimator.getChildCount() == 1, 30000));
		assertEquals(2, grid(category).getAdapter().getCount());

		// Position 1 starts the detail with a serialized MagzineDetailInfo for issue 2001.
		grid(category).performItemClick(null, 1, 1);
		Intent detail = nextIntent();
		assertEquals(MagazineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2001", ((MagzineDetailInfo) detail.getSerializableExtra("magazineinfo")).getVmagid());

		// a channel opened without its brand list still closes the loading dialog
		MyCategoryActivity.invoke(home, "C01", null);
		MyCategoryActivity bare = (MyCategoryActivity) next(home);
		// mCurrentChannleList being set marks the end of the load, by which time the progress
		// dialog must be closed.
		assertTrue(Host.idleUntil(() -> bare.mCurrentChannleList != null, 30000));
		assertFalse(bare.mProgressDialog.isShowing());

		// "show all" with no user logged in sends nothing
		UserInfo.currentUser = null;
		// grid() is not called here, since it would wait for a grid that never comes; the animator
		// is checked for no children directly.
		category.mOption.performClick();
		category.mShowOptionList.performItemClick(null, 1, 1);
		assertEquals(0, category.mMagAnimator.getChildCount());
	}

	/** A row that the grid takes for another item before its cover has come shows only the new item's cover. */
	@Test
	public void recycledRowShowsOnlyItsOwnItemsCover() {
		Host.startApp();
		VHomePage home = (VHomePage) VPageController.manager.getActivity("Module0");
		home.mCategoryButton.performClick();
		GridView channels = (GridView) home.mag_zone.getChildAt(0);
		Adapter adapter = channels.getAdapter();
		// Covers are loaded first, then item 0's file is removed so its cover must be fetched
		// again; asking for item 1 with item 0's row as convertView recycles the row while that
		// fetch is pending.
		drainAsyncTasks();
		uncache(((BrandInfo) adapter.getItem(0)).getImg());
		View row = adapter.getView(1, adapter.getView(0, null, channels), channels);
		assertKeepsCover(row, R.id.categoryitem_category_image);
		// a row still waiting for its cover no longer shows the one before
		Bitmap first = cover(adapter.getView(0, row, channels), R.id.categoryitem_category_image);
		// With item 1's cover removed too, the recycled row must drop item 0's bitmap rather than
		// keep showing it while waiting.
		uncache(((BrandInfo) adapter.getItem(1)).getImg());
		assertNotSame(first, cover(adapter.getView(1, row, channels), R.id.categoryitem_category_image));

		channels.performItemClick(null, 0, 0);
		MyCategoryActivity category = (MyCategoryActivity) next(home);
		GridView grid = grid(category);
		adapter = grid.getAdapter();
		drainAsyncTasks();
		MagItem item = (MagItem) adapter.getItem(0);
		// A MagItem holds its own bitmap, so both it and the cached file are cleared to force a
		// fresh load.
		item.setBitmap(null);
		uncache(item.getImg());
		assertKeepsCover(adapter.getView(1, adapter.getView(0, null, grid), grid), R.id.mag_item_img);
	}

	private static SystemSetActivity openSettings(VPageController controller) {
		// Settings is the Module4 page of the shared page manager, opened by the home page's
		// setting button.
		controller.findViewById(R.id.homepage_setting).performClick();
		return (SystemSetActivity) VPageController.manager.getActivity("Module4");
	}

	/** Taps the share-account button and confirms its dialog with these fields. */
	private static void confirmAccount(SystemSetActivity set, String username, String password) {
		set.findViewById(R.id.btn_share_manage).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.username_edit)).setText(username);
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the AsyncTasks queued so far have run, and delivers their results; twice, so the
	 * tasks that a layout in the first round queued have run too.
	 */
	private static void drainAsyncTasks() {
		for (int round = 0; round < 2; round++) {
			AtomicBoolean drained = new AtomicBoolean();
			// The serial executor runs tasks one at a time in order, so this marker runs only
			// after every task queued before it; idling the main looper then delivers their
			// results.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
			assertTrue(Host.idleUntil(drained::get, 30000));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void uncache(String img) {
		// Asserts that the delete worked, so the cover must have been cached under the name
		// Util.getPicFileName gives.
		assertTrue(new File(FileUtil.getImageCachePath(), Util.getPicFileName(img)).delete());
	}

	private static Bitmap cover(View row, int id) {
		// The cover must be a BitmapDrawable; any other drawable fails the cast and the test.
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The row keeps the cover it shows when the covers still under way arrive. */
	private static void assertKeepsCover(View row, int id) {
		Bitmap shown = cover(row, id);
		drainAsyncTasks();
		assertSame(shown, cover(row, id));
	}

	/** The row a marker sits in (the code renumbers the rows' ids). */
	private static View row(Activity set, int marker) {
		return (View) set.findViewById(marker).getParent();
	}

	private static void assertMarked(Activity set, int shown, int... hidden) {
		assertEquals(View.VISIBLE, set.findViewById(shown).getVisibility());
		for (int id : hidden) {
			// Hidden markers may be INVISIBLE or GONE; only VISIBLE fails.
			assertFalse(set.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	private static GridView grid(MyCategoryActivity category) {
		// A grid counts as ready once the animator has a child and the progress dialog is closed.
		assertTrue(Host.idleUntil(() -> category.mMagAnimator.getChildCount() > 0
				&& !category.mProgressDialog.isShowing(), 30000));
		return (GridView) category.mMagAnimator.getChildAt(0);
	}

	private Intent nextIntent() {
		Intent[] next = new Intent[1];
		// Polls because the start can follow background work; each call takes one intent off the
		// shadow's queue.
		assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30000));
		return next[0];
	}

	private static Activity next(Activity from) {
		Activity[] next = new Activity[1];
		// Polls Host.next until it yields the activity started from the given one.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(from)) != null, 30000));
		return next[0];
	}
}
