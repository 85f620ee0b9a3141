/*
 * Pairs one DEVICE with the cameras that belong to it, kept by camera uid.
 */
package com.samsung.techwin.ssm.information.mediagateway;

import android.util.SparseArray;

public class DEVICEINFO {

	private DEVICE device;

	// KEY: Camera Uid
	private SparseArray<CAMERA> cameraArray;

	public DEVICEINFO() {
		cameraArray = new SparseArray<CAMERA>();
	}
	
	public DEVICE getDevice() {
		return device;
	}
	public int getDeviceUid() {
		// Needs setDevice first, because with no device this dereferences null.
		return device.getUid();
	}
	public void setDevice(DEVICE device) {
		this.device = device;
	}
	public SparseArray<CAMERA> getCameraArray() {
		return cameraArray;
	}
	public void addCamera(CAMERA camera) {
		// Null is skipped, and a camera whose uid is already present replaces the old one.
		if (camera != null)
			cameraArray.put(camera.getUid(), camera);
	}
	public CAMERA getCamera(int cameraUid) {
		return cameraArray.get(cameraUid);
	}

}
