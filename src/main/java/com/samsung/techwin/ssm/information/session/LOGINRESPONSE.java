package com.samsung.techwin.ssm.information.session;

/** Answer to the login (POST /V1/Session); lockTime also comes from the LockTime header on 704/705. */
public class LOGINRESPONSE {
	private int uid;
	private int userGroupUid;
	private int lockTime;
	private String sessionId;

	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getUserGroupUid() {
		return userGroupUid;
	}
	public void setUserGroupUid(int userGroupUid) {
		this.userGroupUid = userGroupUid;
	}
	public int getLockTime() {
		return lockTime;
	}
	public void setLockTime(int lockTime) {
		this.lockTime = lockTime;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
