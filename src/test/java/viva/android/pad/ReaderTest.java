/*
 * Drives the magazine reader end to end under Robolectric. Each test either walks the app from its
 * home page through the magazine detail into ZineActivity, or writes issue 1003's page list to
 * disk and starts the reader with only the issue id. The helpers at the bottom feed the reader
 * synthetic touch events, draw its window so page turns can play out, and poll with Host.idleUntil
 * until background downloads and decodes have landed. follow() keeps the ActivityController of the
 * reader it builds in a shared field, which later calls use to rotate or destroy that same reader.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.ljw.MagazineCommentNewActivity;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.UserInfo;

/**
 * The reader opened as the app opens it (home cover, detail, read online), against the
 * stand-in. Issue 1003 has four pages; page 2 (index 1) holds a text, an image, a web and a music
 * item; its third page has no contents entry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	/**
	 * Base under which issue 1003's page pictures and item links are named; cache file names and
	 * started intents are checked against names built from it.
	 */
	static final String RES = "http://interface.magapp.example/apad/res/";

	@Before
	public void setUp() {
		// App statics keep their values from one test to the next within a run, so the entry flags
		// and the bookmark list are cleared, and issue 1003's files are deleted so every test
		// downloads and decodes the issue afresh.
		ZineActivity.fromad = false;
		ZineActivity.fromFavor = false;
		VHomePage.bookMarklList = null;
		FileUtil.deleteMagazine("1003");
	}

	@Test
	public void readsAnIssueFromItsDetailAndTurnsItsPages() {
		// readFromDetail returns the detail at index 0 and the reader at index 1, and has already
		// waited for page index 1's picture, so the width check below does not race the decoder.
		ZineActivity reader = (ZineActivity) readFromDetail(Host.startApp())[1];
		assertEquals("风尚志 2013年7月刊", ((TextView) reader.findViewById(R.id.tv_zine_caption)).getText().toString());
		for (String pic : new String[] { "p1003_1.png", "p1003_2.png", "p1003_3.png", "p1003_4.png" }) {
			assertTrue(pic, FileUtil.magImageCacheFileExists("1003", Util.getPicFileName(RES + pic)));
		}
		assertEquals(998, bitmap(reader, 1).getWidth());
		// In landscape two pages form a spread and getCurrentPage reports its left page, so a
		// forward turn moves it from 0 to 2. A drag from x 200 to 1000 turns back; one from 1000
		// to 200 turns forward.
		drag(reader, 200, 1000);
		assertEquals("no spread before the first", 0, reader.mPageview.getCurrentPage());

		drag(reader, 1000, 200);
		assertEquals(2, reader.mPageview.getCurrentPage());
		assertNotNull(bitmap(reader, 3));
		drag(reader, 1000, 200);
		assertEquals("the last spread stays whole", 2, reader.mPageview.getCurrentPage());
		drag(reader, 200, 1000);
		assertEquals(0, reader.mPageview.getCurrentPage());

		reader.findViewById(R.id.zine_button_index).performClick();
		ListView contents = (ListView) reader.findViewById(R.id.zine_index_list);
		assertEquals(View.VISIBLE, reader.mZineIndexBox.getVisibility());
		// Three entries for four pages: position 2 is the third entry, and since one page has no
		// entry it lands on page index 3 rather than 2.
		assertEquals(3, contents.getAdapter().getCount());
		contents.performItemClick(null, 2, 2);
		assertEquals("the contents entry 夏季防晒课 is page 4", 3, reader.mPageview.getCurrentPage());
	}

	@Test
	public void pageItemsOpenTheirBoxesAndATapElsewhereTheBars() throws Exception {
		ZineActivity reader = (ZineActivity) readFromDetail(Host.startApp())[1];
		// tapItem takes page-unit coordinates on page index 1; the four taps in this test hit its
		// text, image, web and music items in that order.
		tapItem(reader, 120, 200);
		assertEquals(View.VISIBLE, reader.mTextbox.getVisibility());
		TextView text = (TextView) reader.findViewById(R.id.zine_text_content);
		assertEquals("炎热的七月，我们挑选了二十套清爽造型，让每一天都轻松出门。", text.getText().toString());
		// The third entry of the text-size popup both applies 19 to the text box and stores 19
		// through Share.
		reader.findViewById(R.id.zine_textbox_textsize).performClick();
		reader.textSizeMenu.get_popupWindow().getContentView().findViewById(R.id.zine_text_popu_3).performClick();
		assertEquals(19f, text.getTextSize(), 0.01f);
		assertEquals(19, Share.getFontSize(reader));
		reader.findViewById(R.id.zine_textbox_left_word).performClick();
		// The shadow records the text last spoken by the latest TextToSpeech instance, which must
		// be the whole content of the box.
		assertEquals(text.getText().toString(),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		reader.findViewById(R.id.zine_textbox_left_close).performClick();
		// Closing does not hide the box at once, so the test polls up to 2 s for it to leave the
		// screen before tapping the next item.
		Host.idleUntil(() -> !reader.mTextbox.isShown(), 2000);

		tapItem(reader, 720, 200);
		assertEquals(View.VISIBLE, reader.mImgbox.getVisibility());
		Bitmap big = ((BitmapDrawable) ((ImageView) reader.findViewById(R.id.zine_imgbox_img)).getDrawable()).getBitmap();
		// The enlarged picture is 120 pixels wide, so it is not the 998-wide page bitmap.
		assertEquals(120, big.getWidth());
		reader.findViewById(R.id.zine_imgbox_left_close).performClick();
		Host.idleUntil(() -> !reader.mImgbox.isShown(), 2000);

		tapItem(reader, 120, 950);
		Intent web = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(RES + "link.html", web.getDataString());
		tapItem(reader, 720, 950);
		Intent music = shadowOf(reader).getNextStartedActivity();
		assertEquals(RES + "music.wav", music.getDataString());
		assertEquals("audio/*", music.getType());

		// A tap that opens no item brings up both bars; the top bar is polled because it need not
		// be shown when tap() returns.
		tap(reader, 1000, 600);
		Host.idleUntil(() -> reader.mTopbar.isShown(), 2000);
		assertEquals(View.VISIBLE, reader.mBottombar.getVisibility());
	}

	@Test
	public void bookmarkCommentAndShareGoThroughTheServer() throws Exception {
		ZineActivity reader = (ZineActivity) readFromDetail(Host.startApp())[1];
		// The bookmark button is used only once the bookmark list, cleared in setUp, has been
		// loaded again.
		Host.idleUntil(() -> VHomePage.bookMarklList != null, 5000);
		reader.findViewById(R.id.zine_button_favarite).performClick();
		// On the first spread the button only answers with the cover_ajust toast; after one
		// forward turn the same button adds a bookmark, confirmed by the add_bookmark_succesfull
		// toast.
		assertEquals(reader.getString(R.string.cover_ajust), ShadowToast.getTextOfLatestToast());
		drag(reader, 1000, 200);
		reader.findViewById(R.id.zine_button_favarite).performClick();
		assertTrue(Host.idleUntil(() -> reader.getString(R.string.add_bookmark_succesfull).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The new bookmark is appended, so the last entry carries the spread's article id; the
		// comment intent below carries the same id together with the issue id.
		assertEquals("A1003_3", VHomePage.bookMarklList.get(VHomePage.bookMarklList.size() - 1).getArticleid());

		reader.findViewById(R.id.zine_button_comment).performClick();
		Intent comment = shadowOf(reader).getNextStartedActivity();
		assertEquals(MagazineCommentNewActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals("A1003_3", comment.getStringExtra("articleid"));
		assertEquals("1003", comment.getStringExtra("vmagid"));

		// Sharing starts from page index 1's text box, so the reader goes back to the first spread
		// first.
		drag(reader, 200, 1000);
		tapItem(reader, 120, 200);
		reader.findViewById(R.id.zine_textbox_left_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		((EditText) share.findViewById(R.id.username_edit)).setText("reader@example.com");
		((EditText) share.findViewById(R.id.password_edit)).setText("secret");
		share.findViewById(R.id.sharedbox_confirm_button).performClick();
		assertTrue(Host.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A successful share stores the typed account through the DAO and shows the bound-account
		// layout in the same dialog.
		assertEquals("reader@example.com", DAOFactory.getDAO(reader).getShareAccount().getUsername());
		assertEquals(View.VISIBLE, share.findViewById(R.id.sharedbox_bind_layout).getVisibility());
	}

	@Test
	public void settingsRotationAndTheLastPageRead() throws Exception {
		// The detail screen is kept to reopen the issue at the end.
		Activity[] opened = readFromDetail(Host.startApp());
		MagazineDetailActivity detail = (MagazineDetailActivity) opened[0];
		ZineActivity reader = (ZineActivity) opened[1];
		tapItem(reader, 120, 200);
		reader.findViewById(R.id.zine_button_setting).performClick();
		// Robolectric only records the started intent, so the test builds SystemSetActivity from
		// it and later hands the reader a cancelled result by hand.
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		SystemSetActivity settings = Robolectric.buildActivity(SystemSetActivity.class, intent).setup().get();
		((View) settings.findViewById(R.id.btn_font_large).getParent()).performClick();
		settings.onBackPressed();
		shadowOf(reader).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Even a cancelled result makes the open text box take the large font, which shows as 19,
		// the same size the third popup entry gave.
		assertEquals(19f, ((TextView) reader.findViewById(R.id.zine_text_content)).getTextSize(), 0.01f);
		reader.findViewById(R.id.zine_textbox_left_close).performClick();
		Host.idleUntil(() -> !reader.mTextbox.isShown(), 2000);

		drag(reader, 1000, 200);
		// Robolectric does not rotate on request, so after the button asks for portrait the test
		// switches the qualifiers and feeds the new configuration to the controller.
		reader.findViewById(R.id.zine_button_screen).performClick();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(reader.getResources().getConfiguration());
		assertEquals(Configuration.ORIENTATION_PORTRAIT, reader.getResources().getConfiguration().orientation);
		// The reader takes the change itself rather than being recreated, so the controller still
		// holds the same instance and the spread at page 2 survives.
		assertTrue("rotating keeps the reader", controller.get() == reader);
		assertEquals(2, reader.mPageview.getCurrentPage());

		reader.findViewById(R.id.zine_button_back).performClick();
		assertTrue(reader.isFinishing());
		// Leaving stores the zero-based page index under the issue id: 2 means the third page.
		assertEquals(2, Share.getMagIndicator(reader, "1003"));
		Zine zine = reader.mZine;
		Bitmap shown = bitmap(reader, 2), next = bitmap(reader, 3);
		// The pictures are taken before destroy so their identity can be compared with what the
		// same Zine holds afterwards.
		controller.pause().stop().destroy();
		// a released page decodes its picture anew when read again
		assertNotSame("the page shown is released", shown, zine.getPages().get(2).getPageInfo().getBitmap());
		assertNotSame(next, zine.getPages().get(3).getPageInfo().getBitmap());

		detail.findViewById(R.id.magazine_detail_read_online).performClick();
		ZineActivity again = follow(detail);
		Dialog resume = ShadowDialog.getLatestDialog();
		// The new reader offers to resume: the saved index 2 is shown one-based as page 3, and
		// confirming returns to the spread at 2.
		assertEquals("您上次阅读到第3页，是否继续?", ((TextView) resume.findViewById(R.id.tips)).getText().toString());
		resume.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, again.mPageview.getCurrentPage());
	}

	@Test
	public void aMissingPageImageFailsThePage() throws Exception {
		Host.prepare();
		// Fetches issue 1003's page list as a download does: the download info names the XML's
		// URL, which is then parsed into a Zine.
		Magazine info = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest("u", "s", "1003", "0", "0", "1")));
		Zine zine = HttpHelper.getZineXML(new HttpGet(info.getUrl()));
		// Page index 1 is pointed at a picture that does not exist, and the edited Zine is written
		// to the issue's XML file, from which the reader started below with only the id takes its
		// pages.
		zine.getPages().get(1).getPageInfo().setPic(RES + "nothing.png");
		ZineParser.zineToFile(FileUtil.getMagXMLFile("1003", true), zine);
		// A plain Activity serves as the caller from which invoke starts the reader.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ZineActivity.invoke(home, "1003", 0, false);
		ZineActivity reader = follow(home);
		// Requiring the tips view skips any other dialog that happens to be the latest one.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tips) != null, 10000));
		assertEquals(reader.getString(R.string.bad_connection),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString());
		// The failed page keeps no bitmap while page index 0 still decodes.
		assertNull(reader.mZine.getPages().get(1).getPageInfo().getBitmap());
		assertNotNull(bitmap(reader, 0));

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(reader.getResources().getConfiguration());
		// After rotating, the page view is drawn into a 752 by 1280 bitmap; the pixel at (100,
		// 300) must match page index 0's top-left pixel, so the good page still draws next to the
		// failed one.
		Bitmap shot = Bitmap.createBitmap(752, 1280, Bitmap.Config.ARGB_8888);
		reader.mPageview.draw(new Canvas(shot));
		assertEquals("page 1 shows beside the blank page 2", bitmap(reader, 0).getPixel(0, 0), shot.getPixel(100, 300));
	}

	@Test
	public void withoutItsFileOrALoginTheReaderNeitherCrashesOnLeavingNorOnSharing() throws Exception {
		Host.prepare();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ZineActivity.invoke(home, "1003", 0, false);
		// setUp deleted issue 1003's files, so this reader has nothing to show; it must still
		// finish on back, survive destroy and leave the null_data toast.
		ActivityController<ZineActivity> empty = Robolectric.buildActivity(ZineActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		empty.get().onBackPressed();
		assertTrue(empty.get().isFinishing());
		empty.pause().stop().destroy();
		assertEquals(home.getString(R.string.null_data), ShadowToast.getTextOfLatestToast());

		Magazine info = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest("u", "s", "1003", "0", "0", "1")));
		// With the issue's XML written, the reader started next has pages, so the share button is
		// reached.
		ZineParser.zineToFile(FileUtil.getMagXMLFile("1003", true), HttpHelper.getZineXML(new HttpGet(info.getUrl())));
		ZineActivity.invoke(home, "1003", 0, false);
		ZineActivity reader = follow(home);
		UserInfo user = UserInfo.getCurrentUser();
		// The current user is static; clearing it makes the share button answer with its no-share
		// toast, and finally puts the user back even when the assertion fails.
		UserInfo.setCurrentUser(null);
		try {
			reader.findViewById(R.id.zine_button_share).performClick();
			assertEquals("暂时不提供分享功能", ShadowToast.getTextOfLatestToast());
		} finally {
			UserInfo.setCurrentUser(user);
		}
	}

	/**
	 * Controller of the reader that follow() built last; each follow() replaces it, and tests use
	 * it to rotate or destroy that reader.
	 */
	ActivityController<ZineActivity> controller;

	/** Home cover, detail, read online: returns the detail and the reader, its first pages shown. */
	Activity[] readFromDetail(VPageController app) {
		// The home page is taken from the page manager as Module0, and the view with id 10000 is
		// clicked to reach the detail.
		VHomePage home = (VHomePage) VPageController.manager.getActivity("Module0");
		home.findViewById(10000).performClick();
		// Lambdas cannot assign locals, so results leave the polling condition through one-element
		// arrays, here and in follow().
		Activity[] next = new Activity[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(app)) != null, 20000));
		MagazineDetailActivity detail = (MagazineDetailActivity) next[0];
		// Read online is clicked only after the detail reports its contents loaded through
		// mZineIndexSucc.
		assertTrue(Host.idleUntil(() -> detail.mZineIndexSucc, 20000));
		detail.findViewById(R.id.magazine_detail_read_online).performClick();
		ZineActivity reader = follow(detail);
		// follow() waits only for page index 0; this adds the wait for index 1 so the whole first
		// spread is decoded.
		assertTrue(Host.idleUntil(() -> bitmap(reader, 1) != null, 20000));
		return new Activity[] { detail, reader };
	}

	/** Builds the reader that the app started, as the system would, and waits for its first pages. */
	ZineActivity follow(Activity from) {
		Intent[] intent = new Intent[1];
		assertTrue(Host.idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 20000));
		// Robolectric records started intents without launching them, so the reader is built from
		// the intent and taken through its setup lifecycle here.
		controller = Robolectric.buildActivity(ZineActivity.class, intent[0]).setup();
		ZineActivity reader = controller.get();
		assertTrue(Host.idleUntil(() -> bitmap(reader, 0) != null, 20000));
		return reader;
	}

	static Bitmap bitmap(ZineActivity reader, int page) {
		// Null until the page's picture is decoded, and it stays null when the picture fails.
		return reader.mZine.getPages().get(page).getPageInfo().getBitmap();
	}

	/** Draws the window as the system does each frame; PageView animates a page turn while drawn. */
	static void frames(Activity a) {
		// The canvas has the 1280 by 752 landscape size that tapItem also assumes.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 12; i++) {
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		a.dispatchTouchEvent(e);
		// MotionEvent.obtain takes events from a pool, so each is recycled once dispatched.
		e.recycle();
	}

	static void drag(Activity a, float from, float to) {
		// Every point sits at y 400 with one midpoint move, so drag(a, 1000, 200) moves to 600 and
		// then 200 before lifting; the frames drawn afterwards let the turn play out before the
		// caller reads the page.
		touch(a, MotionEvent.ACTION_DOWN, from, 400);
		touch(a, MotionEvent.ACTION_MOVE, (from + to) / 2, 400);
		touch(a, MotionEvent.ACTION_MOVE, to, 400);
		touch(a, MotionEvent.ACTION_UP, to, 400);
		frames(a);
	}

	/** A single tap; taps closer than 400 ms (wall clock) count as a double tap. */
	static void tap(Activity a, float x, float y) throws InterruptedException {
		// Sleeping 450 ms keeps this tap outside the 400 ms window of the tap before it.
		Thread.sleep(450);
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
		// The condition never holds, so this keeps the loopers running for the full 500 ms and
		// lets the tap's delayed handling finish before the caller asserts.
		Host.idleUntil(() -> false, 500);
	}

	/** Taps the centre of an item (page units) of page 2, the right page of the first spread in landscape. */
	static void tapItem(ZineActivity reader, int x, int y) throws InterruptedException {
		// The spread is fitted with the smaller factor: 640/998 ≈ 0.641 against 752/1305 ≈ 0.576,
		// so 0.576 wins and the page fills the height. Two pages then take 2 × 998 × 0.576 ≈ 1150
		// px, leaving about 65 px each side, so the right page starts near x 640. For (120, 200)
		// the tap lands near x 640 + 152 × 0.576 ≈ 728 and y 232 × 0.576 ≈ 134, with 32 added to
		// each coordinate before scaling.
		float scale = Math.min(640 / 998f, 752 / 1305f);
		float left = (1280 - 998 * 2 * scale) / 2 + 998 * scale;
		tap(reader, left + (x + 32) * scale, (y + 32) * scale);
	}
}
