/*
 * Carries one array of video-exists flags, kept as the same array reference that was set.
 */
package com.samsung.techwin.ssm.information;

public class CALENDAR {
	private boolean[] videoExistList;
	public boolean[] getVideoExistList() {
		return videoExistList;
	}
	public void setVideoExistList(boolean[] videoExistList) {
		this.videoExistList = videoExistList;
	}
}
