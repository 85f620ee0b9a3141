package com.samsung.techwin.ssm.information.domain;

/** A user group and its permission bits (-1 = not read). */
public class USERGROUP {
	private int uid;
	private int permission;

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
}
