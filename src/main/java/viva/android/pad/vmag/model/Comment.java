/*
 * Serializable comment record; the id has only a setter, and the other four text fields have
 * getters and setters and store values unchanged.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One comment on a magazine; content is already URL-decoded.
 */
public class Comment implements Serializable {
	String id;
	String username;
	/**
	 * Date as a string, not parsed.
	 */
	String date;
	String title;
	String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
