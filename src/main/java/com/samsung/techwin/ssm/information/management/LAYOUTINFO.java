/*
 * Wraps a single LAYOUT, and setLayout must run before getLayoutUid, which reads that layout's
 * uid.
 */
package com.samsung.techwin.ssm.information.management;

public class LAYOUTINFO {

	private LAYOUT layout;

	public LAYOUT getLayout() {
		return layout;
	}
	public int getLayoutUid() {
		return layout.getUid();
	}
	public void setLayout(LAYOUT layout) {
		this.layout = layout;
	}
}
