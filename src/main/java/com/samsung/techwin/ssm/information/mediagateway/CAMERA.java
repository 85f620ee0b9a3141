/*
 * Holds one camera's settings as plain fields: several uids, two names, a sub type, a unit
 * capability string, a status and an EXTENTION of on/off switches. No method checks or converts
 * its input, and each getter returns what its setter last stored.
 */
package com.samsung.techwin.ssm.information.mediagateway;

public class CAMERA {

	private int uid;
	private int videoUid;
	private int videoUidLow;
	private int mobileProfileUid;
	private int parentUid;
	/**
	 * Both names start as "None", but setName and setName2 store any value as given, null
	 * included.
	 */
	private String name = "None";
	private String name2 = "None";
	private int subType;
	private String unit_cap;
	/**
	 * Stays 0 until setStatus stores another value.
	 */
	private int status = 0;
	private EXTENTION extention;
	
	public static final int SUBTYPE_NONE = 0; 					// None
	public static final int SUBTYPE_BOX = 1;
	public static final int SUBTYPE_DOME = 2;
	public static final int SUBTYPE_PTZ = 3;
	public static final int SUBTYPE_PT_DRIVER = 4;
	public static final int SUBTYPE_IMMERVISION = 256;
	public static final int SUBTYPE_FISHEYE = 512;
	
	public CAMERA() {
		// Each camera starts with its own EXTENTION, with video and audio on and covert off, so
		// getExtention is non-null until setExtention(null) is called.
		extention = new EXTENTION();
	}
	
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getVideoUid() {
		return videoUid;
	}
	public void setVideoUid(int videoUid) {
		this.videoUid = videoUid;
	}
	public int getVideoUidLow() {
		return videoUidLow;
	}
	public void setVideoUidLow(int videoUidLow) {
		this.videoUidLow = videoUidLow;
	}
	public int getMobileProfileUid() {
		return mobileProfileUid;
	}
	public void setMobileProfileUid(int mobileProfileUid) {
		this.mobileProfileUid = mobileProfileUid;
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
	public String getName2() {
		return name2;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public int getSubType() {
		return subType;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}
	public String getUnitCap() {
		return unit_cap;
	}
	public void setUnitCap(String unit_cap) {
		this.unit_cap = unit_cap;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public EXTENTION getExtention() {
		return extention;
	}
	public void setExtention(EXTENTION extention) {
		this.extention = extention;
	}
}
