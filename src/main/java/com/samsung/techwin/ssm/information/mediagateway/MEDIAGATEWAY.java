package com.samsung.techwin.ssm.information.mediagateway;

/**
 * A media gateway component. address is the one in use (WAN when DDNS is active, else LAN), filled
 * by the app after the list is read. Strings default to "" so the login chain can compare them.
 */
public class MEDIAGATEWAY {
	private int uid;
	private int httpPort;
	private int rtspPort;
	private int ddnsStatus;
	private String lanAddress = "";
	private String wanAddress = "";
	private boolean ddnsActivate;
	private String ddnsId = "";
	private String address = "";

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getHttpPort() {
		return httpPort;
	}
	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}
	public int getRtspPort() {
		return rtspPort;
	}
	public void setRtspPort(int rtspPort) {
		this.rtspPort = rtspPort;
	}
	public void setDdnsStatus(int ddnsStatus) {
		this.ddnsStatus = ddnsStatus;
	}
	public String getLanAddress() {
		return lanAddress;
	}
	public void setLanAddress(String lanAddress) {
		this.lanAddress = lanAddress;
	}
	public String getWanAddress() {
		return wanAddress;
	}
	public void setWanAddress(String wanAddress) {
		this.wanAddress = wanAddress;
	}
	public boolean getDdnsActivate() {
		return ddnsActivate;
	}
	public void setDdnsActivate(boolean ddnsActivate) {
		this.ddnsActivate = ddnsActivate;
	}
	public String getDdnsId() {
		return ddnsId;
	}
	public void setDdnsId(String ddnsId) {
		this.ddnsId = ddnsId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
