/*
 * Holds one site user group mapping per site uid and merges later mappings for the same site into
 * the first.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class USERGROUPMAPPING {
	private SparseArray<SITEUSERGROUPMAPPING> siteUserGroupMappingArray;
	
	public USERGROUPMAPPING() {
		super();
		
		siteUserGroupMappingArray = new SparseArray<SITEUSERGROUPMAPPING>();
	}

	public SparseArray<SITEUSERGROUPMAPPING> getSiteUserGroupMappingArray() {
		return siteUserGroupMappingArray;
	}
	
	public void addStieUserGroupMapping(SITEUSERGROUPMAPPING siteUserGroupMapping) {
		if (siteUserGroupMapping != null) {
			// The first mapping for a site is stored as the object itself, so later merges change
			// the caller's object. For later mappings, only their uid lists are copied in, with
			// matching uids replacing, and their parent uid is dropped.
			SITEUSERGROUPMAPPING site = siteUserGroupMappingArray.get(siteUserGroupMapping.getSiteUid(), null);
			if (site == null) {
				siteUserGroupMappingArray.put(siteUserGroupMapping.getSiteUid(), siteUserGroupMapping);
			}
			else {
				int uidListCount = siteUserGroupMapping.getUserGroupMappingUidList().size();
				for (int i = 0; i < uidListCount; i++) {
					site.addUserGroupMappingUidList(siteUserGroupMapping.getUserGroupMappingUidList().valueAt(i));
				}
			}
		}
	}
}
