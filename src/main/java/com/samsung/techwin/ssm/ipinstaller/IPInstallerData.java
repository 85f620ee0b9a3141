/*
 * Gives a read-only view of one device's search reply: unit type, ids, network addresses, a port
 * and two reserved integers.
 */
package com.samsung.techwin.ssm.ipinstaller;

public interface IPInstallerData {
	public int getUnitType();
	public String getParentOID();
	public String getOID();
	public String getMacAddress();
	public String getIPAddress();
	public String getGatewayAddress();
	public String getSubnetMask();
	public int getPort();
	public int getReserve1();
	public int getReserve2();
}
