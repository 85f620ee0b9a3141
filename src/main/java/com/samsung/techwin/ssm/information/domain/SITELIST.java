/*
 * Keeps sites in a SparseArray keyed by uid, and getSite returns null for an unknown uid.
 */
package com.samsung.techwin.ssm.information.domain;

import android.util.SparseArray;

public class SITELIST {
	private SparseArray<SITE> siteArray;
	
	public SITELIST() {
		super();
		
		siteArray = new SparseArray<SITE>();
	}

	public SparseArray<SITE> getSiteArray() {
		return siteArray;
	}
	
	public void addSite(SITE site) {
		// Null sites are ignored, and a repeated uid replaces the earlier site.
		if (site != null) {
			siteArray.put(site.getUid(), site);
		}
	}
	
	public SITE getSite(int siteUid) {
		return siteArray.get(siteUid);
	}
}
