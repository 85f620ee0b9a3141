/*
 * Plain data holder for one recorder. Setters store each value as given, with no checks or
 * defaults, so every String field stays null until it is set.
 */
package com.samsung.techwin.ssm.information.mediagateway;

/** A recorder behind a media gateway (parentUid = the gateway uid). */
public class DEVICE {
	private int uid;
	/**
	 * Links the recorder to its media gateway by uid; nothing here checks that the gateway exists.
	 */
	private int parentUid;
	private String name;
	private String name2;
	private String modelName;
	private String oid;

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setOID(String oid) {
		this.oid = oid;
	}
}
