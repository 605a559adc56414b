/*
 * Downloads every image of a magazine (its cover, each page picture and each page item icon) into
 * a per-magazine cache, working through a shared queue of magazine ids. Callers use invoke, which
 * starts the service with extras; onStartCommand passes the extras Bundle to a handler on a
 * background HandlerThread, which dispatches to startDownload or removeDownloadTask. download
 * parses the magazine's XML file, creates or refreshes a DownloadItem through the DAO, and starts
 * a DownloadTask whose progress is saved and broadcast page by page. When a task completes or is
 * cancelled, it re-dispatches the first one or two queued ids, and the service stops itself once
 * the queue is empty.
 */
package viva.android.pad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.magzine.Zine;
import viva.android.pad.magzine.ZineIndex;
import viva.android.pad.magzine.ZineInfo;
import viva.android.pad.magzine.ZinePage;
import viva.android.pad.magzine.ZinePageItem;
import viva.android.pad.magzine.ZineParser;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.DownloadItem;

/**
 * 下载整刊页面的服务
 * 
 */
public class ZineDownloadService extends Service {

	public static final String TAG = ZineDownloadService.class.getName();

	
	
	/** 整刊下载进度广播，带参数，组刊id：vmagid，下载进度：pagefinished, 总页数：totalpage */
	public static final String ACTION_DOWNLOAD_PAGE_FINISHED = "viva.android.pad.http.download.page";
	
	/** 杂志已下载过时发送的广播，带参数，组刊id：vmagid */
	public static final String ACTION_DOWNLOAD_PAGE_FINISHED_LJW = "viva.android.pad.http.download.page.ljw";
	
	public static final String ACTION_DOWNLOAD_XML_FINISHED = "viva.android.pad.http.download.xml";

	/**
	 * Queue of magazine ids in request order, holding both running and waiting ones; the first two
	 * entries are the ones re-dispatched. It is created in onCreate and set to null in onDestroy,
	 * so readers outside the service must handle null.
	 */
	public static ArrayList<String> mTaskPool_MID;// 下载任务列表,存放mid
	/**
	 * Maps each queued id to the image url of its first request; later requests for the same
	 * queued id do not replace it.
	 */
	public static Map<String, String> mTaskPool_URL;
	/**
	 * Ids whose DownloadTask has been created and has not failed or been deleted; download will
	 * not start a second task for an id found here. Completed ids stay until the service is
	 * destroyed.
	 */
	public static ArrayList<String> mTaskPool_downloaded;
	DownloadTask mDownloadTask;
	/**
	 * Set to null in onDestroy, which is why onStartCommand fetches it again and download fetches
	 * it when it is null.
	 */
	DAO mDao;
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Log.d(TAG, "处理消息");
				Bundle args = (Bundle) msg.obj;
				String vmagid = args.getString("vmagid");
				byte type = args.getByte("type");
				// Written on every message; an absent "frist" extra reads as false. startDownload
				// lets an id that is already queued through only when this is true.
				isFrist = args.getBoolean("frist");
				String imgUrl = args.getString("imageurl");

				// Online reading and downloading take the same path; type values other than the
				// three constants are ignored.
				switch (type) {
				case MSG_ONLINEREAD:
					// 在线阅读
					startDownload(vmagid, imgUrl);
					break;
				case MSG_DOWNLOAD:
					// 下载整刊
					startDownload(vmagid, imgUrl);
					break;
				case MSG_DELETEZINE:
					// 删除整刊
					removeDownloadTask(vmagid);
					// Passing true skips the running-task limit in download; ids that already have
					// a task are skipped there by the mTaskPool_downloaded check, so only waiting
					// ids start.
					if (mTaskPool_MID != null) {
						Log.d("", "mTaskPool=" + "onPostExecute=" + mTaskPool_MID.size());
						if (mTaskPool_MID.size() >= 2) {
							String id = mTaskPool_MID.get(0);
							download(mTaskPool_MID.get(0), mTaskPool_URL.get(id),true);

							String id2 = mTaskPool_MID.get(1);
							download(mTaskPool_MID.get(1), mTaskPool_URL.get(id2),true);

						} else {
							if (mTaskPool_MID.size() == 1) {
								String id = mTaskPool_MID.get(0);
								download(mTaskPool_MID.get(0), mTaskPool_URL.get(id),true);
							}
						}

					}
					break;

				}
			}
		}
	}

	// 添加下载
	public static Intent invoke(Context context, String vmagid, byte type,
			String imgUrl, boolean isFirst) {
		// isFirst is stored under the key "frist", which is the key handleMessage reads.
		Log.d("", "下载=1=" + vmagid);
		Intent it = new Intent(context, ZineDownloadService.class).putExtra(
				"vmagid", vmagid)
				.putExtra("type", type)
				.putExtra("imageurl", imgUrl)
				.putExtra("frist", isFirst);
		context.startService(it);
		return it;
	}
	
	public static Intent invoke(Context context, String vmagid, byte type,
			String imgUrl) {
		// Omits the "frist" extra, so a repeated request for an id that is already queued is only
		// logged.
		Log.d("", "下载=1=" + vmagid);
		Intent it = new Intent(context, ZineDownloadService.class).putExtra(
				"vmagid", vmagid)
				.putExtra("type", type)
				.putExtra("imageurl", imgUrl);
		context.startService(it);
		return it;
	}

	// 停止下载服务
	public static void invoke(Context context) {
		Intent it = new Intent(context, ZineDownloadService.class);
		context.stopService(it);
	}

	/**
	 * Counts queued ids, both running and waiting; it returns 0 after the service is destroyed.
	 */
	public static int getDownLoadCount() {
		return mTaskPool_MID == null ? 0 : mTaskPool_MID.size();
	}

	// 下载任务
	private class DownloadTask extends AsyncTask<Integer, Integer, Void> {
		Zine zine;
		DownloadItem downloadItem;

		public DownloadTask(Zine zine, DownloadItem di) {
			this.zine = zine;
			this.downloadItem = di;

			// The id is registered before execute, so a download call made before the task ends
			// will not start a duplicate task.
			mTaskPool_downloaded.add(zine.getId());

			Log.d(TAG, "\u00a0下载 现场加载构造方法." + zine.getId());
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "下载任务开始" + zine.getId());
		}
		@Override
		protected Void doInBackground(Integer... params) {
			// first is magazine cover
			Integer startpage = params[0];
			String magid = zine.getId();
			ZineInfo zineInfo = zine.getZineInfo();
			zineInfo.getConvertImage();
			// A negative start page means the cover has not been fetched yet. The first index
			// entry's picture is stored, progress 0 is published, and the page loop then starts at
			// page 1.
			if (startpage < 0) {
				ZineIndex zineIndex = zine.getIndex().get(0);
				String url = zineIndex.getPicUrl();
				boolean stop = handleUrl(magid, url);
				if (stop) {
					if (mTaskPool_downloaded != null)
						mTaskPool_downloaded.remove(zine.getId());
					// cancel does not leave the method; the isCancelled check at the top of the
					// loop ends it. AsyncTask drops publishProgress calls made after cancel, so no
					// progress is recorded for a failed cover.
					cancel(true);
				}
				publishProgress(0);
				startpage = 0;
			}
			// Page numbers are 1-based and index the list at i - 1, and the start value is the
			// last finished page. For example, a stored pageFinished of 3 starts the loop at 4,
			// fetching get(3); for a 10-page magazine the loop ends at 10.
			pages:
			for (int i = startpage + 1; i <= zine.getPages().size(); i++) {
				Log.d(TAG, "下载       for，循环" + i);
				if (isCancelled()) {
					Log.d(TAG, "下载       任务取消，中断循环" + i);
					break;
				}
				ZinePage zinePage = zine.getPages().get(i - 1);
				Log.d(TAG, "下载       down---1");
				String url = zinePage.getPageInfo().getPic();
				Log.d(TAG, "下载       down---2");
				boolean stop = handleUrl(magid, url);
				// A failed page picture does not break the loop: this page's icons are still
				// fetched, and the next iteration stops.
				if (stop) {
					if (mTaskPool_downloaded != null)
						mTaskPool_downloaded.remove(zine.getId());
					cancel(true);
				}
				Log.d(TAG, "下载       down---3" + this);
				ArrayList<ZinePageItem> pageList = zinePage.getPageItems();
				Log.d(TAG, "下载       down--4    pagelist" + pageList.size());
				for (ZinePageItem page : pageList) {
					String icon = page.getIcon();
					boolean stopIcon = handleUrl(magid, icon);
					if (stopIcon) {
						if (mTaskPool_downloaded != null)
							mTaskPool_downloaded.remove(zine.getId());
						cancel(true);
						// Breaking out of the loop skips publishProgress, so a page with a failed
						// icon is not counted as done.
						break pages;
					}
				}
				Log.d(TAG, "下载       down--6    " + this);
				publishProgress(i);
			}
			return null;
		}

		/**
		 * Returns true only when a needed image could not be fetched. An image that is already
		 * cached, or is fetched and saved, returns false.
		 */
		private boolean handleUrl(String magid, String url) {
			boolean stop = false;
			Log.d(TAG, "下载       down---2.1" + this);
			String filename = Util.getPicFileName(url);
			// Cached files are skipped without any network access, so a resumed or repeated
			// download fetches only the missing images.
			if (!FileUtil.magImageCacheFileExists(magid, filename)) {
				Log.d(TAG, "下载       down---2.1------>" + this);
				byte[] raw = HttpHelper.getRawData(new HttpGet(url));
				if (raw == null) {
					stop = true;
				} else {
					FileUtil.saveMagImageCacheFile(magid, filename, raw);
				}
			}
			return stop;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "下载       onProgressUpdate--1    " + this);
			// This is the last fully stored page number. Saving it lets a later task resume from
			// the page after it.
			int pagefinished = values[0];
			Log.d(TAG, "下载       onProgressUpdate--2    " + this);
			this.downloadItem.setPageFinished(pagefinished);
			if (mDao != null) {
				mDao.updateDownloadItem(this.downloadItem);
			}
			Log.d(TAG, "下载       onProgressUpdate--3    " + this);
			Intent intent = new Intent(ACTION_DOWNLOAD_PAGE_FINISHED);
			intent.putExtra("vmagid", zine.getId());
			intent.putExtra("pagefinished", pagefinished);
			intent.putExtra("totalpage", this.downloadItem.getTotalPages());
			ZineDownloadService.this.sendBroadcast(intent);
		}
		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls onPostExecute only for tasks that were not cancelled, and every
			// failed fetch cancels. So the finished status is set only when all images were
			// stored.
			this.downloadItem.setStatus(DownloadItem.STATUS_FINISH);
			if (mDao != null) {
				mDao.updateDownloadItem(this.downloadItem);
			}

			if (mTaskPool_MID != null) {
				mTaskPool_MID.remove(zine.getId());
				if (mTaskPool_URL != null)
					mTaskPool_URL.remove(zine.getId());
				Log.d("", "mTaskPool=" + "onPostExecute=" + mTaskPool_MID.size());
				// stopSelf only requests the stop; the block below sees the same empty queue and
				// starts nothing.
				if (mTaskPool_MID.isEmpty()) {
					Log.d(TAG, "taskPool为空，停止下载服务");
					ZineDownloadService.this.stopSelf();
				}
			}
		

			if (mTaskPool_MID != null) {
				
					Log.d("", "mTaskPool=" + "onPostExecute=" + mTaskPool_MID.size());
					if (mTaskPool_MID.size() >= 2) {
						String id = mTaskPool_MID.get(0);
						download(mTaskPool_MID.get(0), mTaskPool_URL.get(id),true);

						String id2 = mTaskPool_MID.get(1);
						download(mTaskPool_MID.get(1), mTaskPool_URL.get(id2),true);

					} else {
						if (mTaskPool_MID.size() == 1) {
							String id = mTaskPool_MID.get(0);
							download(mTaskPool_MID.get(0), mTaskPool_URL.get(id),true);
						}
					}

				}
		
			// The task is removed only after the re-dispatch, which passes true and so does not
			// consult the running count.
			arrayDownload.remove(this);
			Log.d("UI", "   onPostExecute   下载任务完成" + zine.getId());
			try {
				ZineDownloadService.this.getApplicationContext().getResources()
						.getString(R.string.add_bookmark_succesfull);
				Util.showToast(
						ZineDownloadService.this.getApplicationContext(),
						zine.getZineInfo().getMagName()
								+ "已成功下载,欢迎查看.", Toast.LENGTH_LONG);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
		
		@Override
		protected void onCancelled() {
			Log.d(TAG, this + "下载  onCancelled   任务取消" + zine.getId());
			// A failed fetch or a delete frees this task's place: its id leaves the queue unless a
			// new task for the zine has started, and the queue goes on or the service stops.
			if (arrayDownload.remove(this)) {
				if (!mTaskPool_downloaded.contains(zine.getId())) {
					mTaskPool_MID.remove(zine.getId());
					mTaskPool_URL.remove(zine.getId());
				}
				if (mTaskPool_MID.isEmpty()) {
					ZineDownloadService.this.stopSelf();
				}
				// The first two queued ids are re-dispatched; any that still have a task are
				// skipped inside download.
				for (int i = 0; i < 2 && i < mTaskPool_MID.size(); i++) {
					String id = mTaskPool_MID.get(i);
					download(id, mTaskPool_URL.get(id), true);
				}
			}
		}
	}

	
	/**
	 * Tasks that have started and not yet ended. Its size is the running count that download
	 * compares with two, and onCancelled acts only when it finds its own task here.
	 */
	ArrayList<DownloadTask> arrayDownload;
	boolean isFrist;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		Log.d("UI", "服务创建");

		// Handler messages, and with them XML parsing and DAO access in download, run on this
		// background thread rather than the main thread.
		HandlerThread thread = new HandlerThread("ZineDownloadService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		mDao = DAOFactory.getDAO(getApplicationContext());

		mTaskPool_MID = new ArrayList<String>();
		mTaskPool_URL = new HashMap<String, String>();
		mTaskPool_downloaded = new ArrayList<String>();

		arrayDownload = new ArrayList<ZineDownloadService.DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which posts nothing.
		if (intent != null) {
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent.getExtras();
			android.util.Log.i("UI", "地址" + intent.getExtras().getString("imageurl"));
			mServiceHandler.sendMessage(msg);

			mDao = DAOFactory.getDAO(getApplicationContext());

			Log.d(TAG, "服务开始" + intent.getExtras().getString("vmagid"));
		}
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "下载   服务销毁" + this);
		super.onDestroy();
		// Quitting the looper discards messages that are still pending.
		mServiceLooper.quit();
		if (mTaskPool_MID != null) {
			if (!mTaskPool_MID.isEmpty()) {
				mTaskPool_MID.clear();
				mTaskPool_URL.clear();
				mTaskPool_downloaded.clear();
			}
		}
		// cancel(false) does not interrupt a fetch already in progress; the loop ends at its next
		// isCancelled check. Clearing the list afterwards makes those tasks' onCancelled find
		// nothing, so they never touch the lists set to null below.
		for (DownloadTask task : arrayDownload) {
			task.cancel(false);
		}
		arrayDownload.clear();
		mTaskPool_MID = null;
		mTaskPool_URL = null;
		mTaskPool_downloaded = null;
		mDao = null;
	}
	class MagInfo
	{
		public String magId = "";
		public String imgUrl = "";
	}

	private void startDownload(String vmagid, String imgUrl) {
		boolean contain = mTaskPool_MID.contains(vmagid);
		if (contain && !isFrist) {
			Log.d(TAG, "重复下载,"+vmagid + "已在下载任务列表里");
		} else {
			// These checks keep a single queue entry and the first url per id, even when isFrist
			// lets a repeated request through.
			if (!mTaskPool_MID.contains(vmagid)) {
				mTaskPool_MID.add(vmagid);
			}

			if (!mTaskPool_URL.containsKey(vmagid)) {
				mTaskPool_URL.put(vmagid, imgUrl);
			}
			download(vmagid, imgUrl);
		}
	}

	private void download(String magId, String imgUrl) {
		download(magId, imgUrl, false);
	}
	
	private void download(String magId, String imgUrl, boolean isContinueDownload) {
		File fileMag = FileUtil.getMagXMLFile(magId, false);
		Log.d("UI", "download()=  file是否为空" + fileMag);
		// Without the magazine's XML file no task can be built, so the id is dropped from the
		// queue.
		if (fileMag == null) {
			mTaskPool_MID.remove(magId);
			mTaskPool_URL.remove(magId);
		} else {
			Zine zine = ZineParser.parseZine(fileMag);
			Log.d("UI",
					"download()=  zine是否下载完成" + zine);
			if (zine == null) {
				mTaskPool_MID.remove(magId);
				mTaskPool_URL.remove(magId);
			} else {
				if (mDao == null)
					mDao = DAOFactory.getDAO(getApplicationContext());
				DownloadItem di = mDao.getDownloadItemByVmagid(zine.getId());
				Log.d("UI", "download()=  di是否==null" + di);
				// A new item takes its total page count from the parsed magazine. An existing item
				// has its url, page count and type refreshed, and its stored page progress is what
				// the task resumes from.
				if (di == null) {
					di = new DownloadItem(zine.getId());
					di.setImageUrl(imgUrl);
					di.setType(DownloadItem.TYPE_DOWNLOAD);
					di.setTotalPages(zine.getPages().size());
					di.setTitle(zine.getZineInfo().getMagName());
					mDao.createDownloadItem(di);
					Log.d(TAG, "创建杂志" + di.toString());
				} else {
					di.setImageUrl(imgUrl);
					di.setTotalPages(zine.getPages().size());
					di.setType(DownloadItem.TYPE_DOWNLOAD);
					mDao.updateDownloadItem(di);
				}
				Log.d("UI", di.getTitle() + "   Service" + imgUrl);
				// An already finished magazine only triggers the "already downloaded" broadcast
				// and leaves the queue; no task is created.
				if (di.getStatus() == DownloadItem.STATUS_FINISH) {
					Log.d(TAG, "杂志已经下载过，是否打开？");
					
					Intent intent = new Intent(ACTION_DOWNLOAD_PAGE_FINISHED_LJW);
					intent.putExtra("vmagid", zine.getId());
					ZineDownloadService.this.sendBroadcast(intent);
					
					mTaskPool_MID.remove(magId);
					mTaskPool_URL.remove(magId);
				} else {
					Log.d("UI", "download()=  目前arrayDownLoad 大小"
							+ arrayDownload.size());
					// 已有两个下载任务时，不新建任务，改为处理队列前两项
					if (!isContinueDownload && arrayDownload.size() >= 2)
					{
							if (arrayDownload.size() >= 2) 
							{

								Log.d("UI", "download()" + mTaskPool_MID.size()
											+ "  " + "mTaskPool_MID");	
								// Example: A and B are running and C is requested. C is already at
								// the end of the queue, so A and B are re-dispatched, find their
								// ids in mTaskPool_downloaded and return; C waits until a task
								// ends.
								if (mTaskPool_MID.size() == 1) {
									Log.d("", "download()" + " "
											+ " = mTaskPool_MID==1");
									String id = mTaskPool_MID.get(0);
									download(mTaskPool_MID.get(0),
											mTaskPool_URL.get(id),true);
									
								} else {
									if (mTaskPool_MID.size() >= 2) {
										Log.d("", "download()" + " "
												+ " = mTaskPool_MID>2=");
										String id = mTaskPool_MID.get(0);
										download(mTaskPool_MID.get(0),
												mTaskPool_URL.get(id),true);
										String id2 = mTaskPool_MID.get(1);
										download(mTaskPool_MID.get(1),
												mTaskPool_URL.get(id2),true);
									}
								}
								// The flag is cleared in both branches, so the next request has to
								// set it again.
								isFrist = false;
	
								Log.d("", "mTaskPool=" + "download="
										+ "deque.");
							}
						}
						else
						{
							isFrist = false;
							Log.d("UI",
									"download()=  mTaskPool_downloaded 大小"
											+ mTaskPool_downloaded
											+ "   "
											+ mTaskPool_downloaded
													.contains(zine.getId()));

							// This check is what prevents a second concurrent task for the same
							// magazine, including on re-dispatch.
							if (mTaskPool_downloaded != null
									&& !mTaskPool_downloaded.contains(zine
											.getId())) {
								DownloadTask downloadTask = new DownloadTask(zine, di);

									// Execution resumes from the stored progress; a negative value
									// fetches the cover first.
									mDownloadTask = (DownloadTask) downloadTask
											.execute(di.getPageFinished());

									arrayDownload.add(mDownloadTask);
							}
					}
				
				}
			}
		}
	}

	private void removeDownloadTask(String value) {
		/**
		 * 1、从任务列表删除，2、如果正在下载的，则取消并结束
		 */
		mTaskPool_MID.remove(value);
		// The id is dropped from mTaskPool_downloaded before cancelling, so the task's onCancelled
		// also treats the queue entry as gone and re-dispatches the rest.
		mTaskPool_URL.remove(value);
		mTaskPool_downloaded.remove(value);
		
		// Every running task of this id is cancelled, not only the one last started.
		for (DownloadTask task : new ArrayList<DownloadTask>(arrayDownload))
		{
			// Ids are compared on the copy made above, so removals done by onCancelled cannot
			// disturb this loop. cancel(true) interrupts a fetch that is in progress.
			if (task.zine.getId().equals(value)) {
				Log.d(TAG, "取消下载任务" + value);
				task.cancel(true);
			}
		}
	}

	/**
	 * These values travel as the "type" byte extra that handleMessage switches on.
	 */
	public final static byte MSG_ONLINEREAD = 0;// 在线阅读

	public final static byte MSG_DOWNLOAD = 1;// 下载

	public final static byte MSG_DELETEZINE = 2;// 删除
}
