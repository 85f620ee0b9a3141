/*
 * Maps each site uid to that site's ordering list.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class ORDERINGSITELIST {
	private SparseArray<ORDERINGLIST> siteList;
	
	public ORDERINGSITELIST() {
		super();
		
		siteList = new SparseArray<ORDERINGLIST>();
	}

	public SparseArray<ORDERINGLIST> getSiteList() {
		return siteList;
	}
	
	public ORDERINGLIST getOrderingList(int siteUid) {
		return siteList.get(siteUid);
	}

	/**
	 * The key is the siteUid argument, not the list's own site uid. Because siteList is set in the
	 * constructor, this returns true.
	 */
	public boolean addOrderingList(int siteUid, ORDERINGLIST orderingList) {
		if (siteList != null) {
			siteList.put(siteUid, orderingList);
			return true;
		}
		else {
			return false;
		}
	}
}
