/*
 * Carries one int array of overlap indexes, which stays null until the setter is called.
 */
package com.samsung.techwin.ssm.information;

public class OVERLAP {
	private int[] overlapIndex;
	
	public int[] getOverlapIndex() {
		return overlapIndex;
	}
	public void setOverlapIndex(int[] overlapIndex) {
		this.overlapIndex = overlapIndex;
	}
}
