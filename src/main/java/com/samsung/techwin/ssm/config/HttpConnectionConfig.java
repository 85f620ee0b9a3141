package com.samsung.techwin.ssm.config;

/**
 * Connection target and credentials. Address type 0 = host + port, 1 = DDNS id (host and port are
 * filled in after the redirection lookup, which sets checkDdns).
 */
public class HttpConnectionConfig {
	private int addressType;
	private boolean checkDdns = false;
	private String id;
	private String password;
	private String host;
	private int port;
	private String ddnsId;

	public HttpConnectionConfig() {
	}

	public HttpConnectionConfig(String id, String password, String host, int port) {
		setConfig(id, password, host, port);
	}

	public void setConfig(String id, String password, String host, int port) {
		this.addressType = 0;
		this.checkDdns = false;
		this.id = id;
		this.password = password;
		this.host = host;
		this.port = port;
	}

	public void setConfig(String id, String password, String ddnsId) {
		this.addressType = 1;
		this.checkDdns = false;
		this.id = id;
		this.password = password;
		this.ddnsId = ddnsId;
	}

	public int getAddressType() {
		return addressType;
	}
	public boolean isCheckDdns() {
		return checkDdns;
	}
	public void setCheckDdns(boolean checkDdns) {
		this.checkDdns = checkDdns;
	}
	public String getDdnsId() {
		return ddnsId;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getId() {
		return id;
	}
	public String getPassword() {
		return password;
	}

	/** Full URL for a path that already carries its query. */
	public String getUrl(String requestURI) {
		return "http://" + host + ":" + port + requestURI;
	}
}
