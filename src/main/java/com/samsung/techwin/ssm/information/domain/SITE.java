package com.samsung.techwin.ssm.information.domain;

/** A site of the domain tree. Uid 1 is the virtual root, uid 2 the main site. */
public class SITE {
	private int uid;
	private int parrentUid;
	private String name;

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getParrentUid() {
		return parrentUid;
	}
	public void setParrentUid(int parrentUid) {
		this.parrentUid = parrentUid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
