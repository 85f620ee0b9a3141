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

	/** videoEnable is always true in the app; only audio is switched later. */
	public StreamConfig(boolean audioEnable, boolean videoEnable) {
		this.audioEnable = audioEnable;
	}

	public void setLiveMode() {
		liveMode = true;
	}

	/**
	 * current may be null (play from start). isOverlap (the start lies in the DST pass of a
	 * repeated hour) and overlapIndex are accepted as the view passes them; the stream is chosen
	 * by wall-clock time.
	 */
	public void setPlaybackMode(GregorianCalendar start, GregorianCalendar current,
			GregorianCalendar end, boolean isOverlap, int overlapIndex, int speed) {
		liveMode = false;
		startTime = start;
		currentTime = current;
		endTime = end;
		this.speed = speed;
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
