/*
 * Keeps user groups in a SparseArray keyed by uid, and lookup returns null for an unknown uid.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class USERGROUPLIST {
	private SparseArray<USERGROUP> userGroupArray;
	
	public USERGROUPLIST() {
		super();
		
		userGroupArray = new SparseArray<USERGROUP>();
	}

	public SparseArray<USERGROUP> getUserGroupArray() {
		return userGroupArray;
	}
	
	public void addUserGroup(USERGROUP userGroup) {
		// Null groups are skipped, and a repeated uid replaces the earlier group.
		if (userGroup != null) {
			userGroupArray.put(userGroup.getUid(), userGroup);	
		}
	}
	
	public USERGROUP getUserGroup(int userGroupUid) {
		return userGroupArray.get(userGroupUid);
	}
}
