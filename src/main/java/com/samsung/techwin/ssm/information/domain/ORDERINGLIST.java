/*
 * Lists one site's devices keyed by ordering number, so SparseArray iteration runs in ascending
 * order, and also holds the site and parent uids.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class ORDERINGLIST {
	private int siteUid;
	private int parentUid;
	private SparseArray<ORDERINGDEVICE> deviceList;
	
	public ORDERINGLIST() {
		super();
		
		deviceList = new SparseArray<ORDERINGDEVICE>();
	}
	
	public void setSiteUid(int siteUid) {
		this.siteUid = siteUid;
	}

	public void setParentUid(int parentUid) {
		this.parentUid = parentUid;
	}
	
	public void setUid(int siteUid, int parentUid) {
		this.siteUid = siteUid;
		this.parentUid = parentUid;
	}

	public int getSiteUid() {
		return siteUid;
	}

	public int getParentUid() {
		return parentUid;
	}

	public SparseArray<ORDERINGDEVICE> getDeviceList() {
		return deviceList;
	}

	/**
	 * The list is created in the constructor and never reassigned, so this returns true. A device
	 * whose ordering number is already present replaces the earlier one.
	 */
	public boolean addDevice(ORDERINGDEVICE orderingDevice) {
		if (deviceList != null) {
			deviceList.put(orderingDevice.getOrderingNum(), orderingDevice);
			return true;
		}
		else {
			return false;
		}
	}
}
