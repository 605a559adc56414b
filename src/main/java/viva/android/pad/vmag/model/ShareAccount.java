/*
 * Serializable bean for one sharing account: service name, service type, a status code, and the
 * user's name and password. Each getter and setter stores or returns its field unchanged, with no
 * checks.
 */
package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * The account bound for sharing, kept in the Account table.
 */
public class ShareAccount implements Serializable {
	String spname;
	int sptype;
	int status;
	String username;
	String userpwd;

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public int getSptype() {
		return sptype;
	}

	public void setSptype(int sptype) {
		this.sptype = sptype;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}
}
