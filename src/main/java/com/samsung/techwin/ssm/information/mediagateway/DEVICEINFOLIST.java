/*
 * Indexes DEVICEINFO entries by device uid, and getDeviceInfo returns null for an unknown uid.
 */
package com.samsung.techwin.ssm.information.mediagateway;

import android.util.SparseArray;

public class DEVICEINFOLIST {

	// KEY: Device Uid
	private SparseArray<DEVICEINFO> deviceInfoArray;

	public DEVICEINFOLIST() {
		deviceInfoArray = new SparseArray<DEVICEINFO>();
	}

	public SparseArray<DEVICEINFO> getDeviceInfoArray() {
		return deviceInfoArray;
	}
	public void addDeviceInfo(DEVICEINFO deviceInfo) {
		// Skips null, and each entry must already hold its DEVICE, since the key comes from
		// getDeviceUid.
		if (deviceInfo != null)
			deviceInfoArray.put(deviceInfo.getDeviceUid(), deviceInfo);
	}
	public DEVICEINFO getDeviceInfo(int deviceUid) {
		return deviceInfoArray.get(deviceUid);
	}

}
