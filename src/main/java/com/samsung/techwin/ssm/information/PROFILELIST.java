/*
 * Indexes profiles in a SparseArray keyed by video uid.
 */
package com.samsung.techwin.ssm.information;

import android.util.SparseArray;

public class PROFILELIST {
	private SparseArray<PROFILE> profileArray;
	
	public PROFILELIST() {
		super();
		
		profileArray = new SparseArray<PROFILE>();
	}

	public SparseArray<PROFILE> getProfileArray() {
		return profileArray;
	}

	public void setProfileArray(SparseArray<PROFILE> profileArray) {
		this.profileArray = profileArray;
	}
	
	public void addProfile(PROFILE profile) {
		// A profile still at the default uid of -1 lands under key -1, and a repeated uid replaces
		// the earlier profile.
		profileArray.put(profile.getVideoUid(), profile);
	}
}
