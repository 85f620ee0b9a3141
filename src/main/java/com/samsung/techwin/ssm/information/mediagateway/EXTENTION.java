/*
 * Holds three on/off switches for a camera: video and audio start on, covert starts off, and each
 * setter simply overwrites its flag.
 */
package com.samsung.techwin.ssm.information.mediagateway;

public class EXTENTION {

	private boolean videoOn;
	private boolean audioOn;
	private boolean covertOn;
	
	public EXTENTION() {
		videoOn = true;
		audioOn = true;
		covertOn = false;
	}
	
	public boolean isVideoOn() {
		return videoOn;
	}
	public boolean isAudioOn() {
		return audioOn;
	}
	public boolean isCovertOn() {
		return covertOn;
	}

	public void setVideoOn(boolean videoOn) {
		this.videoOn = videoOn;
	}
	public void setAudioOn(boolean audioOn) {
		this.audioOn = audioOn;
	}
	public void setCovertOn(boolean covertOn) {
		this.covertOn = covertOn;
	}
}
