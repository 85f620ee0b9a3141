/*
 * Groups one site's user group mapping uid lists, keyed by each list's uid, along with the site
 * and parent uids. USERGROUPMAPPING merges these per site.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class SITEUSERGROUPMAPPING {
	private SparseArray<USERGROUPMAPPINGUIDLIST> userGroupMappingUidList;
	private int siteUid;
	private int parentUid;
	
	public SITEUSERGROUPMAPPING() {
		super();
		
		userGroupMappingUidList = new SparseArray<USERGROUPMAPPINGUIDLIST>();
	}
	
	public int getSiteUid() {
		return siteUid;
	}
	public void setSiteUid(int siteUid) {
		this.siteUid = siteUid;
	}
	public int getParentUid() {
		return parentUid;
	}
	public void setParentUid(int parentUid) {
		this.parentUid = parentUid;
	}
	public SparseArray<USERGROUPMAPPINGUIDLIST> getUserGroupMappingUidList() {
		return userGroupMappingUidList;
	}
	
	public void addUserGroupMappingUidList(USERGROUPMAPPINGUIDLIST userGroup) {
		// Null lists are ignored. A list whose uid is already present replaces the earlier one, so
		// a merge keeps the newest entry.
		if (userGroup != null) {
			userGroupMappingUidList.put(userGroup.getUid(), userGroup);
		}
	}
}
