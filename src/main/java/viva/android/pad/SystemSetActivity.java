/*
 * Settings screen that lets the user pick a download limit of 50, 100 or 200 and a reading font
 * size, offers an app update, takes share-account credentials and clears cached content. onCreate
 * loads the layout, shows or hides the top bar from the "state" extra that invoke passes in, then
 * runs init to bind every view. Each choice row routes through updateSaveLimit, which moves the
 * visible marker button and writes the value to Share, with the type argument choosing the
 * preference. onResume reads the stored font size again to place the marker. Account credentials
 * are posted off the UI thread by verifyAccount, and only a failed reply is reported to the user.
 */
package viva.android.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.xmlpull.v1.XmlPullParser;

import viva.android.pad.db.DAO;
import viva.android.pad.db.DAOFactory;
import viva.android.pad.db.Share;
import viva.android.pad.http.HttpHelper;
import viva.android.pad.http.RequestManager;
import viva.android.pad.util.FileUtil;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.HomePage;
import viva.android.pad.vmag.model.ParserHelper;
import viva.android.pad.vmag.model.ShareAccount;
import viva.android.pad.vmag.model.UserInfo;

public class SystemSetActivity extends Activity {
	/**
	 * These values are stored through Share.saveTextSize and are also the font button tags, so
	 * init and onResume can match a stored size against them.
	 */
	public static final int FONT_SIZE_SMALL = 13;
	public static final int FONT_SIZE_MEDIUM = 15;
	public static final int FONT_SIZE_LARGE = 19;

	private Button btn_update;
	/**
	 * Parallel arrays: row rl_save_limit[i] selects btn_save_limit[i], and that button acts as the
	 * marker shown only for the current choice. The font arrays follow the same pattern.
	 */
	private Button btn_save_limit[] = new Button[3];
	private RelativeLayout rl_save_limit[] = new RelativeLayout[3];

	private Button btn_font[] = new Button[3];
	private RelativeLayout rl_font[] = new RelativeLayout[3];

	private RelativeLayout relativeLayout;
	private Button btn_share_manage;
	private ShareAccount mSharedaccount;

	private TextView tv_clear_cache;
	/**
	 * Holds the "card" string from the last account check; a null value is what triggers the
	 * failure toast.
	 */
	private String mVerifyMessage;

	private Context context;
	Button mButtonPrePage;
	DAO mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.system_setting_layout);
		relativeLayout = (RelativeLayout) findViewById(R.id.top_setup);

		ImageView back = (ImageView) findViewById(R.id.btn_back1);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Defaults to View.GONE, so the top bar is hidden when the activity starts without the
		// extra. Any value given must be a View visibility constant, because it is passed straight
		// to setVisibility.
		int state = getIntent().getIntExtra("state", View.GONE);

		relativeLayout.setVisibility(state);
		// init has to run after setContentView, because every findViewById call inside it depends
		// on the inflated layout.
		this.init();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		Log.d("", "SystemSetActivity=back to home page=onResume");
		super.onResume();

		// Only the marker visibility is refreshed here, and nothing is saved. If the stored size
		// matches none of the three constants, the markers keep the state that init left.
		final int fontsize = Share.getFontSize(getApplicationContext());
		if (fontsize == FONT_SIZE_SMALL) {
			btn_font[0].setVisibility(View.VISIBLE);
			btn_font[1].setVisibility(View.INVISIBLE);
			btn_font[2].setVisibility(View.INVISIBLE);
		} else if (fontsize == FONT_SIZE_MEDIUM) {
			btn_font[0].setVisibility(View.INVISIBLE);
			btn_font[1].setVisibility(View.VISIBLE);
			btn_font[2].setVisibility(View.INVISIBLE);
		} else if (fontsize == FONT_SIZE_LARGE) {
			btn_font[0].setVisibility(View.INVISIBLE);
			btn_font[1].setVisibility(View.INVISIBLE);
			btn_font[2].setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		mButtonPrePage = (Button) findViewById(R.id.setting_back_to_pre_page_button);
		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("UI", UserInfo.currentUser.getVersion() + "  " + UserInfo.currentUser.getType());
				// An update is offered only when the user's version differs from this build string
				// and the update URL is http or https.
				if (!"VIVACD_Android3.0(Pad)_AH_S1032.0003_V3.0.0_030715".equals(UserInfo.currentUser.getVersion())) {
					if (URLUtil.isNetworkUrl(UserInfo.currentUser.getUrl())) {
						new AlertDialog.Builder(SystemSetActivity.this).setMessage(R.string.force_update).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								// The confirm button hands the update URL to any activity that
								// handles ACTION_VIEW, which is usually a browser.
								Uri uri = Uri.parse(UserInfo.currentUser.getUrl());
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						}).setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					}
				}
			}
		});
		btn_save_limit[0] = (Button) findViewById(R.id.btn_save_limit_50);
		// The Integer tag is the value updateSaveLimit casts and saves, so a button's tag must
		// stay an Integer.
		btn_save_limit[0].setTag(50);
		btn_save_limit[1] = (Button) findViewById(R.id.btn_save_limit_100);
		btn_save_limit[1].setTag(100);
		btn_save_limit[2] = (Button) findViewById(R.id.btn_save_limit_200);
		btn_save_limit[2].setTag(200);
		// 布局的 id 改为对应按钮在数组中的下标
		rl_save_limit[0] = (RelativeLayout) findViewById(R.id.rl_save_limit_50);
		rl_save_limit[0].setId(0);
		rl_save_limit[1] = (RelativeLayout) findViewById(R.id.rl_save_limit_100);
		rl_save_limit[1].setId(1);
		rl_save_limit[2] = (RelativeLayout) findViewById(R.id.rl_save_limit_200);
		rl_save_limit[2].setId(2);

		// Selection goes through updateSaveLimit, which also logs and saves the value, so opening
		// the screen writes the limit again. An unmatched stored count such as 30 is replaced by
		// 50.
		if (Share.getDownCount(getApplicationContext()) == 50) {
			updateSaveLimit(btn_save_limit, btn_save_limit[0], 1);
		} else if (Share.getDownCount(getApplicationContext()) == 100) {
			updateSaveLimit(btn_save_limit, btn_save_limit[1], 1);
		} else if (Share.getDownCount(getApplicationContext()) == 200) {
			updateSaveLimit(btn_save_limit, btn_save_limit[2], 1);
		} else {
			updateSaveLimit(btn_save_limit, btn_save_limit[0], 1);
		}

		for (final RelativeLayout _rl : rl_save_limit) {
			_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row id set above serves as the array index. Tapping the second row gives
					// getId() 1, selecting btn_save_limit[1], whose tag 100 is saved as the
					// download count.
					updateSaveLimit(btn_save_limit, btn_save_limit[_rl.getId()], 1);

				}
			});
		}

		btn_font[0] = (Button) findViewById(R.id.btn_font_small);
		btn_font[0].setTag(FONT_SIZE_SMALL);
		btn_font[1] = (Button) findViewById(R.id.btn_font_medium);
		btn_font[1].setTag(FONT_SIZE_MEDIUM);
		btn_font[2] = (Button) findViewById(R.id.btn_font_large);
		btn_font[2].setTag(FONT_SIZE_LARGE);
		rl_font[0] = (RelativeLayout) findViewById(R.id.rl_font_small);
		rl_font[0].setId(0);
		rl_font[1] = (RelativeLayout) findViewById(R.id.rl_font_medium);
		rl_font[1].setId(1);
		rl_font[2] = (RelativeLayout) findViewById(R.id.rl_font_large);
		rl_font[2].setId(2);

		// As with the limit, an unknown stored size is saved back as FONT_SIZE_SMALL, 13.
		if (Share.getFontSize(getApplicationContext()) == FONT_SIZE_SMALL) {
			updateSaveLimit(btn_font, btn_font[0], 2);
		} else if (Share.getFontSize(getApplicationContext()) == FONT_SIZE_MEDIUM) {
			updateSaveLimit(btn_font, btn_font[1], 2);
		} else if (Share.getFontSize(getApplicationContext()) == FONT_SIZE_LARGE) {
			updateSaveLimit(btn_font, btn_font[2], 2);
		} else {
			updateSaveLimit(btn_font, btn_font[0], 2);
		}

		for (final RelativeLayout _rl : rl_font) {
			_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSaveLimit(btn_font, btn_font[_rl.getId()], 2);
				}
			});
		}

		btn_share_manage = (Button) findViewById(R.id.btn_share_manage);
		btn_share_manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog();
			}
		});
		tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
		final RelativeLayout rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_clear_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is cleared until the user confirms in the VDialog; the cancel callback
				// does nothing.
				final VDialog vd = new VDialog(context, new VDialog.VDialogClickListener() {
					@Override
					public void onCancelListener() {
					}

					@Override
					public void onConfirmListener() {
						// The stored home page becomes an empty HomePage and the hot article list
						// becomes empty, before any file work starts.
						HomePage page = new HomePage();
						Share.saveHomePage(context, page);
						Share.saveHotArticle(context, new ArrayList<>());
						Log.insertAction(Const.ID_SETUP_CLEAR);
						DAO dao = DAOFactory.getDAO(SystemSetActivity.this);
						// Downloaded items are read before any deletion, and their vmagids become
						// the set of magazine folders to keep.
						ArrayList<DownloadItem> loadeditem = dao.getAllDownloadItem(DownloadItem.TYPE_DOWNLOAD);
						try {
							File magazine = FileUtil.getMagazineRoot();
							File[] files = magazine.listFiles();
							// Only online-read rows are removed from the database; downloaded rows
							// stay.
							dao.deleteAllDownloadItem(DownloadItem.TYPE_ONLINEREAD);
							// When there are no downloaded items this block is skipped, so no
							// magazine folder is removed at all.
							if (loadeditem.size() > 0) {
								// A magazine folder is removed with its files when its name is not
								// the vmagid of any downloaded item. An exception from a null
								// listing is caught below.
								ArrayList<String> vmagids = new ArrayList<String>();
								for (DownloadItem item : loadeditem) {
									vmagids.add(item.getVmagid());
								}
								for (int i = 0; i < files.length; i++) {
									if (!vmagids.contains(files[i].getName())) {
										FileUtil.deleteMagazine(files[i].getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This has its own try, so a failure while removing magazines does not
						// stop the image cache pass.
						try {
							File cache = FileUtil.getImageCachePath();
							if (cache != null) {
								File[] listFile = cache.listFiles();

								for (int i = 0; i < listFile.length; i++) {
									// Only the first quarter of the listed files is deleted. For
									// 10 files, 10 >> 2 is 2, so indices 0 and 1 go; with fewer
									// than 4 files nothing is deleted.
									if (i < listFile.length >> 2)
										listFile[i].delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, "是否清空缓存?");
				vd.setOK(true);
				vd.setCancel(true);
				vd.show();
			}
		});

		// The share account is loaded once, when the screen starts.
		mDao = DAOFactory.getDAO(this);
		mSharedaccount = mDao.getShareAccount();

		mButtonPrePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hides every button in the group, shows the chosen one, logs its tag as an action, then saves
	 * the tag: type 1 stores the download count, type 2 stores the text size, and any other type
	 * changes only visibility and the log.
	 */
	private void updateSaveLimit(Button btns[], Button btn, int type) {
		for (Button button : btns) {
			button.setVisibility(View.INVISIBLE);
		}
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
		}
		Log.insertAction(btn.getTag().toString());
		if (type == 1) {
			Share.saveDownCount(getApplicationContext(), (Integer) btn.getTag());
			Log.d("UI", "设置的下载数量是：" + btn.getTag());
		} else if (type == 2) {
			Log.d("UI", "设置的字体大小是：" + btn.getTag());
			Share.saveTextSize(getApplicationContext(), (Integer) btn.getTag());
		}
	}

	private void openDialog() {
		// The inflated view supplies the username and password fields that the confirm handler
		// reads.
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null, false);
		final EditText username = (EditText) view.findViewById(R.id.username_edit);
		final EditText password = (EditText) view.findViewById(R.id.password_edit);
		new AlertDialog.Builder(this).setView(view).setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The account is built with fixed name, type 1 and status 1, but it is sent only
				// if both fields are non-empty and a current user exists. Empty fields show a
				// toast; a missing user does nothing.
				ShareAccount currentAccount = new ShareAccount();
				currentAccount.setSpname("sina");
				currentAccount.setSptype(1);
				currentAccount.setStatus(1);
				currentAccount.setUsername(username.getText().toString());
				currentAccount.setUserpwd(password.getText().toString());
				if (!TextUtils.isEmpty(username.getText().toString()) && !TextUtils.isEmpty(password.getText().toString())) {
					if (UserInfo.getCurrentUser() != null) {
						HttpPost post = RequestManager.accountAuthRequest(UserInfo.getCurrentUser().getUserId(), UserInfo.getCurrentUser().getSessionId(), currentAccount.getUsername(), currentAccount.getUserpwd());
						verifyAccount(post, currentAccount);
					}
				} else {
					String s = context.getResources().getString(R.string.user_pass_is_null);
					Util.showToast(context, s, Toast.LENGTH_LONG);
				}
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * Starts this screen with request code 100, and the state value becomes the top bar's
	 * visibility in onCreate.
	 */
	public static void invoke(Activity activity, int state) {
		Intent intent = new Intent();
		Log.d("UI", "执行了吗？");
		intent.setClass(activity, SystemSetActivity.class);
		intent.putExtra("state", state);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * The POST runs in doInBackground, and any exception is dropped, leaving the parser null.
	 * onPostExecute runs on the UI thread and stores the "card" string; when that is null, the
	 * verify_fail toast is shown.
	 */
	private void verifyAccount(HttpPost post, final ShareAccount account) {
		new AsyncTask<HttpPost, String, XmlPullParser>() {
			@Override
			protected XmlPullParser doInBackground(HttpPost... params) {
				XmlPullParser xml = null;
				try {
					xml = HttpHelper.getXML(params[0]);
				} catch (Exception e) {
				}
				return xml;
			}

			@Override
			protected void onPostExecute(XmlPullParser result) {
				mVerifyMessage = ParserHelper.getReturnString(result, "card");
				if (mVerifyMessage == null) {
					String s = context.getResources().getString(R.string.verify_fail);
					Util.showToast(context, s, Toast.LENGTH_LONG);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute(post);
	}
}
