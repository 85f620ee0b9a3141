package com.samsung.techwin.ssm.information.domain;

/**
 * One mapped item. In the channel mapping ParentUID is the device and UID the camera; in the
 * layout mapping ParentUID is the site and UID the layout.
 */
public class USERGROUPMAPPINGUIDLIST {
	private int uid;
	private int parentUid;
	private int type;

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getParentUid() {
		return parentUid;
	}
	public void setParentUid(int parentUid) {
		this.parentUid = parentUid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
