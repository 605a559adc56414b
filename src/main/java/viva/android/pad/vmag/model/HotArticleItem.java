/*
 * Serializable record of one hot article; every field is a string stored as given, and id, date
 * and desc can be set but not read back through methods.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One hot article; its type ("0" to "3") decides how a tap opens it.
 */
public class HotArticleItem implements Serializable {
	String id;
	String article;
	/**
	 * Stored as a string without checks, so any text, not only "0" to "3", is kept.
	 */
	String type;
	String content;
	String date;
	String img;
	String title;
	String url;
	/**
	 * Magazine id, kept beside url and content; this class does not pick among them.
	 */
	String vmagid;
	String desc;

	public void setId(String id) {
		this.id = id;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVmagid() {
		return vmagid;
	}

	public void setVmagid(String vmagid) {
		this.vmagid = vmagid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
