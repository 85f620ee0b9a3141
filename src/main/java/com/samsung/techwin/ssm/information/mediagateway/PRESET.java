package com.samsung.techwin.ssm.information.mediagateway;

/** A preset from the web preset list, keyed by camera uid. */
public class PRESET {
	private int cameraUid;
	private int index;
	private String name;

	public int getCameraUid() {
		return cameraUid;
	}
	public void setCameraUid(int cameraUid) {
		this.cameraUid = cameraUid;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setName(String name) {
		this.name = name;
	}
}
