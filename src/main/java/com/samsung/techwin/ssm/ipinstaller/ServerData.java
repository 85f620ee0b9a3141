/*
 * Parses one reply packet into fixed fields at construction and afterwards only returns them.
 * Integers are four-byte little-endian values read with byteToInt, and text fields are
 * zero-terminated, one byte per char, read with byteToString.
 */
package com.samsung.techwin.ssm.ipinstaller;

class ServerData implements IPInstallerData {

	private int unitType;
	private String parentOID;
	private String oid;
	private String macAddress;
	private String ipAddress;
	private String gatewayAddress;
	private String subnetMask;
	private int port;
	private int reserve1;
	private int reserve2;

	/**
	 * Expects at least 102 bytes, and a shorter array throws ArrayIndexOutOfBoundsException at the
	 * last integer. Fields sit back to back, each index being the previous index plus its length;
	 * for example oid starts at 14 with length 10, so the MAC starts at 24, and reserve2 ends at
	 * 98 + 4 = 102, matching RECEIVE_SIZE.
	 */
	ServerData(byte[] recvByte) {

		int index = 0;
		int length = 0;

		length = 4;
		unitType = IPInstaller.byteToInt(recvByte, index, length);

		length = 10;
		index = 4;
		parentOID = IPInstaller.byteToString(recvByte, index, length);

		length = 10;
		index = 14;
		oid = IPInstaller.byteToString(recvByte, index, length);

		length = 18;
		index = 24;
		macAddress = IPInstaller.byteToString(recvByte, index, length);

		length = 16;
		index = 42;
		ipAddress = IPInstaller.byteToString(recvByte, index, length);

		length = 16;
		index = 58;
		gatewayAddress = IPInstaller.byteToString(recvByte, index, length);

		length = 16;
		index = 74;
		subnetMask = IPInstaller.byteToString(recvByte, index, length);

		length = 4;
		index = 90;
		port = IPInstaller.byteToInt(recvByte, index, length);

		length = 4;
		index = 94;
		reserve1 = IPInstaller.byteToInt(recvByte, index, length);

		length = 4;
		index = 98;
		reserve2 = IPInstaller.byteToInt(recvByte, index, length);
	}
	
	@Override
	public int getUnitType() {
		return unitType;
	}

	@Override
	public String getParentOID() {
		return parentOID;
	}

	@Override
	public String getOID() {
		return oid;
	}

	@Override
	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public String getIPAddress() {
		return ipAddress;
	}

	@Override
	public String getGatewayAddress() {
		return gatewayAddress;
	}

	@Override
	public String getSubnetMask() {
		return subnetMask;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public int getReserve1() {
		return reserve1;
	}

	@Override
	public int getReserve2() {
		return reserve2;
	}

}
