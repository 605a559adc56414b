/*
 * Holds the four TextViews of one comment row so a recycled row can be refilled without looking
 * its views up again; it only stores the references given.
 */
package viva.android.pad.vmag.model;

import android.widget.TextView;

/**
 * View references of one comment row, kept as the row's tag.
 */
public class CommentHolder {
	TextView username;
	TextView date;
	TextView title;
	TextView content;

	public TextView getUsername() {
		return username;
	}

	public void setUsername(TextView username) {
		this.username = username;
	}

	public TextView getDate() {
		return date;
	}

	public void setDate(TextView date) {
		this.date = date;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public TextView getContent() {
		return content;
	}

	public void setContent(TextView content) {
		this.content = content;
	}
}
