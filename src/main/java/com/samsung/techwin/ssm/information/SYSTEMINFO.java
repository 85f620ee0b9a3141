/*
 * Describes one camera on a device: its ids, model name, gmt string, live, playback, PTZ and
 * status values, playback speeds and daylight saving rules. The rules stay raw strings. They
 * become calendar instants only when getDstStart or getDstEnd is called for a year, and both go
 * through parsingDstTime, which returns null on a bad rule.
 */
package com.samsung.techwin.ssm.information;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SYSTEMINFO {
	public static final int STATUS_NONE = 0;
	/**
	 * Status values are single bits, bit 0 and bit 3, so they can be combined in one int and
	 * tested with a mask.
	 */
	public static final int STATUS_CONNECT = 1 << 0; // Connect
	public static final int STATUS_DEACTIVATED = 1 << 3; // All Deactivated
	
	public static final int LIVE_VIDEO_NONE = -1;
	public static final int LIVE_VIDEO_OFF = 0;
	public static final int LIVE_VIDEO_ON = 1;
	public static final int LIVE_VIDEO_COVERT1 = 2;
	public static final int LIVE_VIDEO_COVERT2 = 3;
	
	public static final int PLAYBACK_VIDEO_OFF = 0;
	public static final int PLAYBACK_VIDEO_ON = 1;
	public static final int PLAYBACK_VIDEO_COVERT = 2;
	
	public static final int PTZ_DISABLE = 0;
	public static final int PTZ_ENABLE = 1;
	
	private int deviceUid;
	private String modelName;
	private String gmt;
	private boolean dstEnable;
	private String dstStart;
	private String dstEnd;
	
	private int cameraUid;
	private int[] playbackSpeed;
	private int live;
	private int playback;
	private boolean ptz;
	private int status;
	
	public int getDeviceUid() {
		return deviceUid;
	}
	public void setDeviceUid(int deviceUid) {
		this.deviceUid = deviceUid;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getGmt() {
		return gmt;
	}
	public void setGmt(String gmt) {
		this.gmt = gmt;
	}
	public boolean isDstEnable() {
		return dstEnable;
	}
	public void setDstEnable(boolean dstEnable) {
		this.dstEnable = dstEnable;
	}
	public GregorianCalendar getDstStart(int year) {
		return parsingDstTime(dstStart, year);
	}
	public void setDstStart(String dstStart) {
		this.dstStart = dstStart;
	}
	public GregorianCalendar getDstEnd(int year) {
		return parsingDstTime(dstEnd, year);
	}
	public void setDstEnd(String dstEnd) {
		this.dstEnd = dstEnd;
	}
	public int getCameraUid() {
		return cameraUid;
	}
	public void setCameraUid(int cameraUid) {
		this.cameraUid = cameraUid;
	}
	public int[] getPlaybackSpeed() {
		return playbackSpeed;
	}
	public void setPlaybackSpeed(int[] playbackSpeed) {
		this.playbackSpeed = playbackSpeed;
	}
	public int getLive() {
		return live;
	}
	public void setLive(int live) {
		this.live = live;
	}
	public int getPlayback() {
		return playback;
	}
	public void setPlayback(int playback) {
		this.playback = playback;
	}
	public boolean isPtz() {
		return ptz;
	}
	public void setPtz(boolean ptz) {
		this.ptz = ptz;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Reads a month/week/weekday/hour rule, with month and week counted from 1 and weekday counted
	 * from 0 for Sunday. It returns that weekday of that week in the given year at that hour, with
	 * minutes through milliseconds zeroed. A null string, fewer than four parts or a non-number
	 * prints the trace and returns null.
	 */
	private GregorianCalendar parsingDstTime(String timeString, int year) {
		try {
			String[] time = timeString.split("/");
			
			// Locale.KOREA starts weeks on Sunday, which the week numbers below assume, and the
			// default time zone applies.
			GregorianCalendar gc = new GregorianCalendar(Locale.KOREA);
			int month = Integer.parseInt(time[0]) - 1;
			int week = Integer.parseInt(time[1]) - 1;
			int day = Integer.parseInt(time[2]);
			int hour = Integer.parseInt(time[3]);
			
			// set year & month, start at the first day
			gc.set(GregorianCalendar.YEAR, year);
			gc.set(GregorianCalendar.MONTH, month);
			gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
			
			// add week number + 1
			if (day < gc.get(Calendar.DAY_OF_WEEK) - 1) {
				gc.set(GregorianCalendar.WEEK_OF_MONTH, week + 2);
			}
			else {
				gc.set(GregorianCalendar.WEEK_OF_MONTH, week + 1);
			}
			// set day of week
			gc.set(GregorianCalendar.DAY_OF_WEEK, day + 1);
			
			// went past the month -> back one week
			if (gc.get(Calendar.MONTH) > month || (gc.get(Calendar.MONTH) == 0 && month == 11)) {
				gc.add(Calendar.WEEK_OF_MONTH, -1);
			}
			// set hour, min & second
			gc.set(Calendar.HOUR_OF_DAY, hour);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);
			gc.set(Calendar.MILLISECOND, 0);
			
			return gc;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
