/*
 * Adds a pull-up-to-load footer under the content: the footer is appended last, upward drags are
 * intercepted once the first child cannot scroll further down, and the whole layout scrolls by
 * half the finger distance. A release past the footer height starts loading and blocks pulls until
 * a completion call resets the scroll and the footer.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import viva.android.pad.R;

/**
 * Vertical layout around one scrolling view, with a "load more" footer below it: when the content
 * is at its bottom, pulling up shows the footer, and releasing it past its height calls
 * OnFooterRefreshListener until onFooterRefreshComplete is called.
 */
public class PullToRefreshViewNew extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViewNew view);
	}

	OnFooterRefreshListener mOnFooterRefreshListener;
	View mFooterView;
	ImageView mFooterImage;
	ProgressBar mFooterProgress;
	TextView mFooterText;
	int mTouchSlop;
	/**
	 * Y of the last down event, which both interception and touch handling measure from.
	 */
	int mDownY;
	/**
	 * Set on a release past the footer and cleared only by onFooterRefreshComplete.
	 */
	boolean mRefreshing;
	/** 上一页不足一页时不再上拉加载 */
	boolean mHasMore = true;

	public PullToRefreshViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Attached after the content, so child 0 stays the content that isContentAtBottom checks.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		addView(mFooterView);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 加载结束，收起底部
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * Fewer than pageSize received means the last page came, so the footer is hidden until a full
	 * page arrives again.
	 */
	public void onFooterRefreshComplete(int pageSize, int receivedCount) {
		onFooterRefreshComplete();
		// Example: pageSize 20 with 20 received keeps pulling enabled; 7 received disables it and
		// hides the footer.
		mHasMore = receivedCount >= pageSize;
		mFooterView.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容已到底部并向上拖动时由本控件处理
			if (!mRefreshing && mHasMore && mDownY - y > mTouchSlop && isContentAtBottom()) {
				// Returning true takes the rest of the gesture from the content, so later moves
				// arrive in onTouchEvent.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing || !mHasMore) {
				break;
			}
			// Half the upward distance, floored at 0 so a downward drag never scrolls the other
			// way. Example: down at 600 and now at 380 gives a pull of 110.
			int pull = Math.max(0, (mDownY - y) / 2);
			scrollTo(0, pull);
			// Uses the same footer-height threshold as the release check, so the label matches
			// what a release will do.
			mFooterText.setText(pull >= mFooterView.getHeight() ? R.string.pull_to_refresh_footer_release_label
					: R.string.pull_to_refresh_footer_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mRefreshing) {
				break;
			}
			if (mHasMore && getScrollY() >= mFooterView.getHeight()) {
				footerRefreshing();
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isContentAtBottom() {
		View content = getChildAt(0);
		return content != null && content != mFooterView && !content.canScrollVertically(1);
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// The refreshing state is set before the listener runs, so the listener may call
		// completion straight away.
		scrollTo(0, mFooterView.getHeight());
		mFooterImage.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}
}
