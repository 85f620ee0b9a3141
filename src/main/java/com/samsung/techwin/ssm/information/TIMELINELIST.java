/*
 * Wraps one array of timelines, which stays null until set and is kept by reference.
 */
package com.samsung.techwin.ssm.information;

public class TIMELINELIST {
	private TIMELINE[] timeLineList;

	public TIMELINELIST() {
		super();
	}

	public TIMELINE[] getTimeLineList() {
		return timeLineList;
	}

	public void setTimeLineList(TIMELINE[] timeLineList) {
		this.timeLineList = timeLineList;
	}
}
