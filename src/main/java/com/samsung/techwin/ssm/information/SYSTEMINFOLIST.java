/*
 * Keeps system info records in a SparseArray keyed by camera uid, not device uid.
 */
package com.samsung.techwin.ssm.information;

import android.util.SparseArray;

public class SYSTEMINFOLIST {
	private SparseArray<SYSTEMINFO> systemInfoArray;

	public SYSTEMINFOLIST() {
		super();
		
		systemInfoArray = new SparseArray<SYSTEMINFO>();
	}

	public SparseArray<SYSTEMINFO> getSystemInfoArray() {
		return systemInfoArray;
	}
	
	/**
	 * Returns null when no record was added for that camera uid.
	 */
	public SYSTEMINFO getSystemInfo(int cameraUid) {
		return systemInfoArray.get(cameraUid);
	}

	public void setSystemInfoArray(SparseArray<SYSTEMINFO> systemInfoArray) {
		this.systemInfoArray = systemInfoArray;
	}
	
	public void addSystemInfo(SYSTEMINFO systemInfo) {
		// Null records are skipped, and a second record with the same camera uid replaces the
		// first.
		if (systemInfo != null) {
			systemInfoArray.put(systemInfo.getCameraUid(), systemInfo);
		}
	}
}
