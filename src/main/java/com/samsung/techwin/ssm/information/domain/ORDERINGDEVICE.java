/*
 * Holds one device's place within a site: the site uid, the device uid, and an ordering number
 * that ORDERINGLIST uses as its key.
 */
package com.samsung.techwin.ssm.information.domain;

public class ORDERINGDEVICE {
	private int siteUid;
	private int deviceUid;
	private int orderingNum;
	
	public void setSiteUid(int siteUid) {
		this.siteUid = siteUid;
	}
	public void setDeviceUid(int deviceUid) {
		this.deviceUid = deviceUid;
	}
	public void setOrderingNum(int oderingNum) {
		this.orderingNum = oderingNum;
	}
	public int getSiteUid() {
		return siteUid;
	}
	public int getDeviceUid() {
		return deviceUid;
	}
	public int getOrderingNum() {
		return orderingNum;
	}
	
}
