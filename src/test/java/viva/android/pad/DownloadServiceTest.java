/*
 * Robolectric tests that run ZineDownloadService on issues 1001 to 1003 and check its queue, its
 * running slots, database rows, cached images, broadcasts and stopping. setUp deletes those issues
 * and reroutes AsyncTask work. Tasks submitted from the thread named ZineDownloadService are
 * parked in held, and all others run on the serial executor, so each test decides when a download
 * runs. Most tests cache issue XML first, send start or delete commands through onStartCommand,
 * and wait by wall clock or Host.idleUntil.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Xml;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.Magazine;
import viva.android.pad.vmag.model.ParserHelper;

/** ZineDownloadService started as the app starts it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/**
	 * Base of the image URLs in the issue XML; expected file names are this base plus a name and
	 * ".png", mapped through Util.getPicFileName.
	 */
	static final String RES = "http://interface.magapp.example/apad/res/";

	/** Download tasks that the service starts from its own thread wait here until the test runs them. */
	final List<Runnable> held = Collections.synchronizedList(new ArrayList<Runnable>());

	@Before
	public void setUp() {
		// Removes any stored copy of the three issues, so no test sees files from an earlier one.
		for (String id : new String[] { "1001", "1002", "1003" }) {
			FileUtil.deleteMagazine(id);
		}
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// The service's own thread is recognised by its name, and only its tasks are parked.
			if ("ZineDownloadService".equals(Thread.currentThread().getName())) {
				held.add(r);
			} else {
				AsyncTask.SERIAL_EXECUTOR.execute(r);
			}
		});
	}

	@Test
	public void downloadsAnIssueShowsItInTheMyTabAndDeletesIt() {
		VPageController app = Host.startApp();
		Application context = RuntimeEnvironment.getApplication();
		((VHomePage) VPageController.manager.getActivity("Module0")).findViewById(10000).performClick();
		Activity[] next = new Activity[1];
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(app)) != null, 20000));
		MagazineDetailActivity detail = (MagazineDetailActivity) next[0];
		assertTrue(Host.idleUntil(() -> detail.mZineIndexSucc, 20000));
		detail.findViewById(R.id.magazine_detail_download).performClick();
		Intent[] start = new Intent[1];
		assertTrue(Host.idleUntil(() -> (start[0] = shadowOf(context).getNextStartedService()) != null, 20000));
		assertEquals("1003", start[0].getStringExtra("vmagid"));

		// The service is built from the same intent the detail started and given start id 1.
		ServiceController<ZineDownloadService> service = Robolectric.buildService(ZineDownloadService.class, start[0]).create().startCommand(0, 1);
		// One parked task means 1003 is queued but has not run yet.
		assertTrue(Host.idleUntil(() -> held.size() == 1, 10000));
		app.findViewById(R.id.btn_top_my).performClick();
		vMyNewActivity my = (vMyNewActivity) VPageController.manager.getActivity("Module2");
		assertTrue(Host.idleUntil(() -> my.getDownloadListItem("1003") != null, 10000));
		DownloadItem row = my.getDownloadListItem("1003");
		// Before its task runs, the row shows pageFinished -1 of 4 pages.
		assertEquals(-1, row.getPageFinished());
		assertEquals(4, row.getTotalPages());

		// Releasing the parked task runs the download, and the My tab row is expected to follow it
		// up to 4.
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		assertTrue("the My tab shows the progress", Host.idleUntil(() -> row.getPageFinished() == 4, 20000));
		DAO dao = DAOFactory.getDAO(context);
		assertEquals(3, dao.getDownloadItemByVmagid("1003").getStatus());
		assertEquals("风尚志 2013年7月刊已成功下载,欢迎查看.", ShadowToast.getTextOfLatestToast());
		List<Integer> progress = new ArrayList<Integer>();
		for (Intent i : shadowOf(context).getBroadcastIntents()) {
			if (ZineDownloadService.ACTION_DOWNLOAD_PAGE_FINISHED.equals(i.getAction())) {
				progress.add(i.getIntExtra("pagefinished", -1));
				assertEquals(4, i.getIntExtra("totalpage", -1));
			}
		}
		// One broadcast is sent per step, from 0 to 4 of 4 pages, each carrying totalpage 4.
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), progress);
		for (String name : new String[] { "p1003_1", "p1003_2", "p1003_3", "p1003_4", "i_text", "i_image", "i_web", "i_music" }) {
			assertTrue(name, FileUtil.magImageCacheFileExists("1003", Util.getPicFileName(RES + name + ".png")));
		}
		assertTrue(service.get().arrayDownload.isEmpty());

		// Edit mode shows each row's close button; clicking it must remove the database row and
		// the issue's folder.
		my.edit();
		my.downloadAdapter.getView(my.mDownloadList.indexOf(row), null, null).findViewById(R.id.download_item_close).performClick();
		assertNull(dao.getDownloadItemByVmagid("1003"));
		assertNull(FileUtil.getMagazinePath("1003", false));
		Intent delete = shadowOf(context).getNextStartedService();
		// Skips started services of other types until the one carrying MSG_DELETEZINE.
		while (delete.getByteExtra("type", (byte) -1) != ZineDownloadService.MSG_DELETEZINE) {
			delete = shadowOf(context).getNextStartedService();
		}
		assertEquals("1003", delete.getStringExtra("vmagid"));
	}

	@Test
	public void twoIssuesDownloadAtOnceAndTheThirdWaits() throws Exception {
		// No screen is started here; the service is driven directly.
		Host.prepare();
		for (String id : new String[] { "1001", "1002", "1003" }) {
			cache(id);
		}
		ServiceController<ZineDownloadService> service = Robolectric.buildService(ZineDownloadService.class).create();
		int startId = 0;
		for (String id : new String[] { "1001", "1002", "1003" }) {
			// Type byte 1 asks for a download, and start ids count up from 1.
			service.get().onStartCommand(ZineDownloadService.invoke(service.get(), id, (byte) 1, ""), 0, ++startId);
		}
		// All three ids are queued but only two tasks are parked, so at most two downloads run at
		// once.
		assertTrue(waitFor(() -> ZineDownloadService.mTaskPool_MID.size() == 3 && held.size() == 2));
		// The short wall-clock sleep lets a late third task show up before the count is checked.
		Thread.sleep(200);
		assertEquals(2, held.size());
		assertEquals(2, service.get().arrayDownload.size());
		assertEquals(Arrays.asList("1001", "1002", "1003"), ZineDownloadService.mTaskPool_MID);

		DAO dao = DAOFactory.getDAO(service.get());
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		assertTrue(Host.idleUntil(() -> dao.getDownloadItemByVmagid("1001").getStatus() == 3, 20000));
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		// Running the second parked task must also let the queued third download through to status
		// 3.
		assertTrue("the third starts when a place is free", Host.idleUntil(() -> dao.getDownloadItemByVmagid("1003").getStatus() == 3
				&& dao.getDownloadItemByVmagid("1002").getStatus() == 3, 20000));
		// When all three are done, the queue is empty and the service has stopped itself.
		assertTrue(ZineDownloadService.mTaskPool_MID.isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void anUnreadableCacheIsDroppedFromTheQueue() throws Exception {
		Host.prepare();
		// Text that is not valid issue XML is written as 1002's cached file.
		try (FileOutputStream out = new FileOutputStream(FileUtil.getMagXMLFile("1002", true))) {
			out.write("broken".getBytes("UTF-8"));
		}
		cache("1001");
		ServiceController<ZineDownloadService> service = Robolectric.buildService(ZineDownloadService.class).create();
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1002", (byte) 1, ""), 0, 1);
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1001", (byte) 1, ""), 0, 2);
		assertTrue(waitFor(() -> held.size() == 1));
		// 1002 is dropped: only 1001 stays queued, and 1002 gets no database row and no fetched
		// image.
		assertEquals(Arrays.asList("1001"), ZineDownloadService.mTaskPool_MID);
		assertNull(DAOFactory.getDAO(service.get()).getDownloadItemByVmagid("1002"));
		assertFalse(FileUtil.magImageCacheFileExists("1002", Util.getPicFileName(RES + "p1002_1.png")));
	}

	@Test
	public void aFailedFetchFreesItsPlaceAndTheIssueCanBeTriedAgain() throws Exception {
		Host.prepare();
		// The name of 1001's first page image is replaced, so fetching that page fails.
		cacheWithout("1001", "p1001_1.png");
		cache("1002");
		cache("1003");
		ServiceController<ZineDownloadService> service = Robolectric.buildService(ZineDownloadService.class).create();
		int startId = 0;
		for (String id : new String[] { "1001", "1002", "1003" }) {
			service.get().onStartCommand(ZineDownloadService.invoke(service.get(), id, (byte) 1, ""), 0, ++startId);
		}
		DAO dao = DAOFactory.getDAO(service.get());
		assertTrue(waitFor(() -> held.size() == 2 && dao.getDownloadItemByVmagid("1003") != null));
		// The first parked task belongs to 1001, queued first. It fails, and 1003 then takes its
		// slot and finishes.
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		assertTrue("the third takes the failed one's place", Host.idleUntil(() -> dao.getDownloadItemByVmagid("1003").getStatus() == 3, 20000));
		// 1001 has left the queue after failing, and only 1002, still parked, remains.
		assertEquals(Arrays.asList("1002"), ZineDownloadService.mTaskPool_MID);

		// Asking for 1001 again must create a new task rather than be ignored.
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1001", (byte) 1, ""), 0, ++startId);
		assertTrue("a retry gets a new task", waitFor(() -> held.size() == 2));
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		assertTrue(Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf() && service.get().arrayDownload.isEmpty(), 20000));
	}

	@Test
	public void deletingOrStoppingCancelsEveryRunningDownload() throws Exception {
		Host.prepare();
		cache("1001");
		cache("1002");
		ServiceController<ZineDownloadService> service = Robolectric.buildService(ZineDownloadService.class).create();
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1001", (byte) 1, ""), 0, 1);
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1002", (byte) 1, ""), 0, 2);
		assertTrue(waitFor(() -> held.size() == 2));
		// Type byte 2 deletes 1001 while its task is still parked, and its slot must be freed.
		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1001", (byte) 2, ""), 0, 3);
		assertTrue("its place is free", Host.idleUntil(() -> service.get().arrayDownload.size() == 1, 10000));
		// The parked 1001 task then runs but must leave no image behind.
		runHeld(1);
		assertFalse("the earlier download is deleted", FileUtil.magImageCacheFileExists("1001", Util.getPicFileName(RES + "p1001_1.png")));

		service.get().onStartCommand(ZineDownloadService.invoke(service.get(), "1001", (byte) 1, ""), 0, 4);
		assertTrue("requested again", waitFor(() -> held.size() == 2));
		// Destroying the service must stop both parked downloads, so running them afterwards
		// caches nothing.
		service.destroy();
		runHeld(2);
		for (String id : new String[] { "1001", "1002" }) {
			assertFalse("stopped: " + id, FileUtil.magImageCacheFileExists(id, Util.getPicFileName(RES + "p" + id + "_1.png")));
		}
	}

	/** Runs the first n held tasks and waits until they are done. */
	void runHeld(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			AsyncTask.SERIAL_EXECUTOR.execute(held.remove(0));
		}
		// SERIAL_EXECUTOR runs tasks in order, so the latch counts down only after the released
		// tasks are done.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** The issue's download info and magazine XML, fetched and cached as <id>.mag as the app does. */
	static void cache(String id) throws Exception {
		// The download info for user "u" and session "s" gives the URL of the issue XML, which is
		// parsed and saved as the issue's cached file.
		Magazine info = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest("u", "s", id, "1", "0", "1")));
		Zine zine = HttpHelper.getZineXML(new HttpGet(info.getUrl()));
		ZineParser.zineToFile(FileUtil.getMagXMLFile(zine.getId(), true), zine);
	}

	/** As cache, for an issue whose image of the given name the server lacks. */
	static void cacheWithout(String id, String image) throws Exception {
		Magazine info = ParserHelper.getDownloadInfo(HttpHelper.getXML(RequestManager.downloadRequest("u", "s", id, "1", "0", "1")));
		XmlPullParser parser = Xml.newPullParser();
		// The raw XML is read as UTF-8, and every occurrence of the image name is replaced by
		// none.png before parsing.
		parser.setInput(new StringReader(new String(HttpHelper.getRawData(new HttpGet(info.getUrl())), "UTF-8").replace(image, "none.png")));
		ZineParser.zineToFile(FileUtil.getMagXMLFile(id, true), ZineParser.parseZine(parser));
	}

	/** Waits (wall clock) for the service's own thread. */
	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, and returns the final check, so a timeout
		// yields false.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
