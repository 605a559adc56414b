/*
 * Robolectric tests that go from the home page into the reader and then exercise comments and
 * sharing through the real views. Before each test, openReader opens the reader. Each test then
 * taps buttons, fills edit texts and polls with Host.idleUntil until the expected dialog text,
 * list count or started activity appears. Helpers walk view trees to collect buttons and row
 * texts, read the latest dialog or alert message, and wait for the next activity started from a
 * given one.
 */
package viva.android.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import viva.android.pad.ljw.MagazineCommentNewActivity;
import viva.android.pad.ljw.ShareActivity;
import viva.android.pad.ljw.ShouYeLeftItemLayout;
import viva.android.pad.vmag.model.UserInfo;

/** Comments and the share switches: comments from the reader, the older comment screen, the share targets. */
@RunWith(RobolectricTestRunner.class)
public class CommentShareTest {

	/**
	 * Set by openReader before each test; every test and helper that taps the reader reads it.
	 */
	ZineActivity reader;

	/** Opens the reader as a user would: home cover, the detail's "read online". */
	@Before
	public void openReader() {
		Host.startApp();
		VHomePage home = (VHomePage) VPageController.manager.getActivity("Module0");
		DetailBrandTest.find(home, ShouYeLeftItemLayout.ID).performClick();
		MagazineDetailActivity d = (MagazineDetailActivity) next(home);
		// Read online is tapped only after the issue is loaded and the index fetch has ended.
		assertTrue(Host.idleUntil(() -> d.mZine != null && !d.mIsGetIndex, 20000));
		d.findViewById(R.id.magazine_detail_read_online).performClick();
		reader = (ZineActivity) next(d);
		// The reader is ready only once its page view exists and reports a current page, whose id
		// the comment tests pass on.
		assertTrue(Host.idleUntil(() -> reader.mPageview != null && reader.mPageview.getCurrentZinePage() != null, 20000));
	}

	@Test
	public void readerCommentsListAndPostANewOne() {
		MagazineCommentNewActivity c = openComments();
		int before = count(c);
		// The uptime suffix makes each posted text distinct, so the later contains check cannot
		// match an earlier comment.
		String text = "这一期的穿搭很实用 " + SystemClock.uptimeMillis();
		// The counter label is the adapter count followed by 评论; for example, 12 rows must read
		// "12评论".
		assertEquals(before + "评论", cout(c));
		write(c, text);
		assertTrue(Host.idleUntil(() -> c.getString(R.string.comment_post_success).equals(DetailBrandTest.dialogText()), 20000));
		// The success dialog is closed through its OK button; the list is then expected to reload
		// with one more row.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.idleUntil(() -> count(c) == before + 1, 20000));
		assertEquals((before + 1) + "评论", cout(c));
		assertTrue(rowTexts(c.findViewById(R.id.comment_result_list)).contains(text));
	}

	@Test
	public void emptyCommentIsRefused() {
		MagazineCommentNewActivity c = openComments();
		int before = count(c);
		// Whitespace alone counts as empty, and the null_content dialog must already be showing
		// when write returns.
		write(c, "   ");
		assertEquals(c.getString(R.string.null_content), DetailBrandTest.dialogText());
		// The condition is never true, so this only runs the looper for 500 ms, letting any post
		// that was sent arrive before the count is checked.
		Host.idleUntil(() -> false, 500);
		assertEquals(before, count(c));
	}

	@Test
	public void postWithAStaleSessionFails() {
		MagazineCommentNewActivity c = openComments();
		// With the session id replaced, the post is expected to end in the comment_post_fail
		// dialog.
		UserInfo.getCurrentUser().setSessionId("stale");
		write(c, "会话过期后的评论");
		assertTrue(Host.idleUntil(() -> c.getString(R.string.comment_post_fail).equals(DetailBrandTest.dialogText()), 20000));

		// a card without a result fails the post on both comment screens
		Host.answer("comment.jsp", 200, "<card/>\n");
		// The answer override is undone even when an assertion fails, so later tests get the
		// normal comment.jsp reply.
		try {
			ShadowDialog.getLatestDialog().dismiss();
			write(c, "没有结果的回复");
			assertTrue(Host.idleUntil(() -> c.getString(R.string.comment_post_fail).equals(DetailBrandTest.dialogText()), 20000));
			// The reader's comment button leads to the newer screen, so the older screen is opened
			// directly for the current page.
			MagazineCommentActivity.invoke(reader, reader.mZine.getZineInfo(), reader.mPageview.getCurrentZinePage().getId(), "",
					reader.mZine.getId());
			MagazineCommentActivity old = (MagazineCommentActivity) next(reader);
			((EditText) old.findViewById(R.id.comment_input_edittext)).setText("没有结果的回复");
			old.findViewById(R.id.comment_submit_button).performClick();
			// The older screen reports through an AlertDialog message, so alertMessage is polled
			// instead of dialogText.
			assertTrue(Host.idleUntil(() -> old.getString(R.string.comment_post_fail).equals(alertMessage()), 20000));
		} finally {
			Host.restore("comment.jsp");
		}
	}

	@Test
	public void olderCommentScreenListsPostsAndRates() {
		MagazineCommentActivity.invoke(reader, reader.mZine.getZineInfo(), reader.mPageview.getCurrentZinePage().getId(), "",
				reader.mZine.getId());
		MagazineCommentActivity c = (MagazineCommentActivity) next(reader);
		// Not asserted: this waits until an alert appears or the list has rows, so a page with no
		// comments yet proceeds with a count of 0.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || count(c) > 0, 20000);
		int before = count(c);
		String text = "老页面的评论 " + SystemClock.uptimeMillis();
		((EditText) c.findViewById(R.id.comment_input_edittext)).setText(text);
		c.findViewById(R.id.comment_submit_button).performClick();
		assertTrue(Host.idleUntil(() -> c.getString(R.string.comment_post_success).equals(alertMessage()), 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idleUntil(() -> count(c) == before + 1, 20000));
		assertTrue(rowTexts(c.findViewById(R.id.comment_result_list)).contains(text));
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, at x 5 and y 5. After the 评分成功 alert, the bar must read 1.5.
		c.findViewById(R.id.comment_result_ratingbar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(Host.idleUntil(() -> "评分成功".equals(alertMessage()), 20000));
		assertEquals(1.5f, ((RatingBar) c.findViewById(R.id.comment_result_ratingbar)).getRating(), 0.01);
	}

	@Test
	public void shareSwitchesChangeWhatTheReaderOffers() {
		ShareActivity.startActivity(reader);
		ShareActivity s = (ShareActivity) next(reader);
		LinearLayout rows = (LinearLayout) s.findViewById(R.id.share_activity_layout);
		// n starts as the number of share targets, and each row holding a checkbox subtracts one.
		// Ending at 0 means exactly one checkbox row per target.
		int n = UserInfo.getCurrentUser().getList().size();
		assertTrue(n > 0);
		CheckBox first = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			View box = rows.getChildAt(i).findViewById(R.id.share_activity_item_check);
			// Rows without a checkbox leave first unchanged, so first becomes the earliest box
			// found.
			first = first == null ? (CheckBox) box : first;
			n -= box == null ? 0 : 1;
		}
		assertEquals(0, n);
		String name = UserInfo.getCurrentUser().getList().get(0).getNam();
		// With no target switched on, the reader's share dialog lists no rows, so the text is
		// empty.
		assertEquals("", offered());
		first.performClick();
		assertTrue(offered().contains(name));
		ShareActivity.startActivity(reader);
		LinearLayout again = (LinearLayout) next(reader).findViewById(R.id.share_activity_layout);
		// The same row is found in the reopened screen by its index in the first layout, and its
		// box must come back checked.
		CheckBox shown = (CheckBox) again.getChildAt(rows.indexOfChild((View) first.getParent())).findViewById(R.id.share_activity_item_check);
		assertTrue(shown.isChecked());
		// Unchecking it must empty the offered list again, leaving the switches as the test found
		// them.
		shown.performClick();
		assertEquals("", offered());
	}

	/** The targets that the reader's share dialog lists. */
	String offered() {
		// Each call opens a fresh share dialog and dismisses it, so offered can be called
		// repeatedly.
		reader.findViewById(R.id.zine_button_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String texts = rowTexts(dialog.findViewById(R.id.ListView02));
		dialog.dismiss();
		return texts;
	}

	MagazineCommentNewActivity openComments() {
		reader.findViewById(R.id.zine_button_comment).performClick();
		MagazineCommentNewActivity c = (MagazineCommentNewActivity) next(reader);
		// The screen counts as loaded once its count label ends with 评论.
		assertTrue(Host.idleUntil(() -> cout(c).endsWith("评论"), 20000));
		return c;
	}

	/** Taps the pen, types the text into the dialog and submits it. */
	static void write(MagazineCommentNewActivity c, String text) {
		c.findViewById(R.id.commend_top_edit).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.comment_input_edittext)).setText(text);
		// The dialog's whole root view is searched, and every button whose label equals the submit
		// string is clicked.
		for (View b : buttons(edit.findViewById(R.id.comment_input_edittext).getRootView())) {
			if (c.getString(R.string.submit).equals(((Button) b).getText().toString())) {
				b.performClick();
			}
		}
	}

	/**
	 * Collects every Button under v, depth first and including v itself; a Button's own children
	 * are not searched.
	 */
	static java.util.List<View> buttons(View v) {
		java.util.List<View> list = new java.util.ArrayList<View>();
		if (v instanceof Button) {
			list.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(buttons(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	static String cout(MagazineCommentNewActivity c) {
		return ((TextView) c.findViewById(R.id.comment_cout)).getText().toString();
	}

	static int count(Activity c) {
		ListView list = (ListView) c.findViewById(R.id.comment_result_list);
		// A list with no adapter yet counts as 0, so count can be polled before loading ends.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Every text of every row the list's adapter builds. */
	static String rowTexts(View view) {
		ListView list = (ListView) view;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so a fresh row view is made for every
			// position.
			texts(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// Each TextView's text is followed by '|', so rows "a" and "b" give "a|b|". Buttons
			// are TextViews too and are included.
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no alert or it is no longer showing, so a dismissed message
		// cannot satisfy a poll.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static Activity next(Activity from) {
		Activity[] next = new Activity[1];
		// The one-element array lets the lambda store the activity that Host.next finds while it
		// polls.
		assertTrue(Host.idleUntil(() -> (next[0] = Host.next(from)) != null, 20000));
		return next[0];
	}
}
