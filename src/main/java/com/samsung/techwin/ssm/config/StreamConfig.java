package com.samsung.techwin.ssm.config;

import java.util.GregorianCalendar;

/**
 * What a stream asks for: audio on or off, and live (the default) or playback from start (or
 * current, when resuming) towards end at a speed. Times are the device's wall-clock times.
 * MediaStream.open() copies these values when it is called.
 */
public class StreamConfig {
	private boolean audioEnable;
	private boolean liveMode = true;
	private GregorianCalendar startTime;
	private GregorianCalendar currentTime;
	private GregorianCalendar endTime;
	private int speed = 1;
	private boolean overlap;
	private int overlapIndex;

	/** videoEnable is always true in the app; only audio is switched later. */
	public StreamConfig(boolean audioEnable, boolean videoEnable) {
		this.audioEnable = audioEnable;
	}

	public void setLiveMode() {
		liveMode = true;
	}

	/**
	 * current may be null (play from start). isOverlap: the times are DST times (in the repeated
	 * hour of the DST end day, its first pass); overlapIndex: the recording set to play.
	 */
	public void setPlaybackMode(GregorianCalendar start, GregorianCalendar current,
			GregorianCalendar end, boolean isOverlap, int overlapIndex, int speed) {
		liveMode = false;
		startTime = start;
		currentTime = current;
		endTime = end;
		this.speed = speed;
		overlap = isOverlap;
		this.overlapIndex = overlapIndex;
	}

	public boolean isOverlap() {
		return overlap;
	}

	public int getOverlapIndex() {
		return overlapIndex;
	}

	public boolean isLiveMode() {
		return liveMode;
	}

	public GregorianCalendar getStartTime() {
		return startTime;
	}

	public GregorianCalendar getCurrentTime() {
		return currentTime;
	}

	public GregorianCalendar getEndTime() {
		return endTime;
	}

	public int getSpeed() {
		return speed;
	}

	public boolean isAudioEnable() {
		return audioEnable;
	}

	public void setAudioEnable(boolean audioEnable) {
		this.audioEnable = audioEnable;
	}
}
