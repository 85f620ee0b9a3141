/*
 * Wraps one user group mapping, which stays null until the setter is called.
 */
package com.samsung.techwin.ssm.information.domain;

public class USERGROUPMAPPINGLIST {
	private USERGROUPMAPPING userGroupMapping;

	public USERGROUPMAPPING getUserGroupMapping() {
		return userGroupMapping;
	}

	public void setUserGroupMapping(USERGROUPMAPPING userGroupMapping) {
		this.userGroupMapping = userGroupMapping;
	}
}
