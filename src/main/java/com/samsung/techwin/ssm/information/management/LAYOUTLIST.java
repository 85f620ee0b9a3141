/*
 * Collects LAYOUTINFO entries keyed by layout uid, and getLayoutInfo returns null for an unknown
 * uid.
 */
package com.samsung.techwin.ssm.information.management;

import android.util.SparseArray;

public class LAYOUTLIST {

	// KEY: Layout Uid
	private SparseArray<LAYOUTINFO> layoutInfoArray;

	public LAYOUTLIST() {
		layoutInfoArray = new SparseArray<LAYOUTINFO>();
	}

	public SparseArray<LAYOUTINFO> getLayoutInfoArray() {
		return layoutInfoArray;
	}
	public void addLayoutInfo(LAYOUTINFO layoutInfo) {
		// Null is skipped, the entry must already hold its layout, and an equal uid replaces the
		// earlier entry.
		if (layoutInfo != null)
			layoutInfoArray.put(layoutInfo.getLayoutUid(), layoutInfo);
	}
	public LAYOUTINFO getLayoutInfo(int layoutUid) {
		return layoutInfoArray.get(layoutUid);
	}
}
