/*
 * Holds one saved server entry (name, address type, host, port, DDNS id, login id, password and
 * login options) and lets it be passed between Android components as a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, because a Parcel
 * stores values without names.
 */
package com.bravidex.ssm.login;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfo implements Parcelable{
	public static final int TYPE_IP = 0;
	public static final int TYPE_DDNS = 1;
	
	public int mRowId;
	public String mName;
	public int mAddressType;
	public String mHost;
	public int mPort;
	public String mDdnsId;
	public String mId;
	public String mPassword;
	public boolean mSaveId;
	public boolean mAutoLogin;
	public boolean mCheckBox;
	
	@Override
	public int describeContents() {
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel. Adding a field means
		// inserting it at the same position in both methods.
		dest.writeInt(mRowId);
		dest.writeString(mName);
		dest.writeInt(mAddressType);
		dest.writeString(mHost);
		dest.writeInt(mPort);
		dest.writeString(mDdnsId);
		dest.writeString(mId);
		dest.writeString(mPassword);
		// Booleans go out as ints 1 or 0. The reading side treats only the value 1 as true.
		dest.writeInt(mSaveId ? 1 : 0);
		dest.writeInt(mAutoLogin ? 1 : 0);
	}
	
    public static final Parcelable.Creator<ServerInfo> CREATOR = new Parcelable.Creator<ServerInfo>() {

        public ServerInfo createFromParcel(Parcel in) {
        	int rowId = in.readInt();
        	String name = in.readString();
        	int addressType = in.readInt();
        	String host = in.readString();
        	int port = in.readInt();
        	String ddnsId = in.readString();
        	String id = in.readString();
        	String password = in.readString();
        	// readTemp is reused for both flags, read in the order they were written.
        	int readTemp = in.readInt();
        	boolean saveId = (readTemp == 1 ? true : false);
        	readTemp = in.readInt();
        	boolean autoLogin = (readTemp == 1 ? true : false);
        	
            return new ServerInfo(rowId, name, addressType, host, port, ddnsId, id, password, saveId, autoLogin);
        	
        }

        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };
	
	/**
	 * Leaves every field at its Java default: 0, null or false.
	 */
	public ServerInfo(){
	}
	
	/**
	 * Used by createFromParcel to rebuild an entry from the values it reads.
	 */
	public ServerInfo(int rowId, String name, int addressType, String host, int port, String ddnsId, String id, String password, boolean saveId, boolean autoLogin) {
		mRowId = rowId;
		mName = name;
		mAddressType = addressType;
		mHost = host;
		mPort = port;
		mDdnsId = ddnsId;
		mId = id;
		mPassword = password;
		mSaveId = saveId;
		mAutoLogin = autoLogin;
	}
}
