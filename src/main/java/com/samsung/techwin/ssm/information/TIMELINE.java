/*
 * Describes one recorded span for a camera: its event type, its start and end calendars, and
 * whether each end lies in normal or daylight saving time. Two static helpers turn numeric codes
 * into these enum values.
 */
package com.samsung.techwin.ssm.information;

import java.util.GregorianCalendar;

public class TIMELINE {
	public enum TimeType {
		Normal, DST, DST1, DST2;
	};
	
	public enum EventType {
		All, Normal, Sensor, VideoLoss, MotionDetection, VideoAnalysis, AudioDetection;
	};
	
	private int cameraUid;
	private EventType eventType;
	private GregorianCalendar startTime;
	private GregorianCalendar endTime;
	private TimeType startTimeType;
	private TimeType endTimeType;
	
	/**
	 * Event and time types default to Normal, while start and end times stay null until set.
	 */
	public TIMELINE() {
		super();
		
		this.eventType = EventType.Normal;
		this.startTimeType = TimeType.Normal;
		this.endTimeType = TimeType.Normal;
	}

	public int getCameraUid() {
		return cameraUid;
	}

	public void setCameraUid(int cameraUid) {
		this.cameraUid = cameraUid;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public GregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(GregorianCalendar startTime) {
		this.startTime = startTime;
	}

	public GregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(GregorianCalendar endTime) {
		this.endTime = endTime;
	}
	
	public TimeType getStartTimeType() {
		return startTimeType;
	}

	public void setStartTimeType(TimeType startTimeType) {
		this.startTimeType = startTimeType;
	}

	public TimeType getEndTimeType() {
		return endTimeType;
	}

	public void setEndTimeType(TimeType endTimeType) {
		this.endTimeType = endTimeType;
	}

	/**
	 * Codes 0 to 3 map in declaration order, and any other code falls back to Normal rather than
	 * failing.
	 */
	public static TimeType getTimeType(int typeIndex) {
		TimeType type;
		switch (typeIndex) {
		case 0:
			type = TimeType.Normal;
			break;
		case 1:
			type = TimeType.DST;
			break;
		case 2:
			type = TimeType.DST1;
			break;
		case 3:
			type = TimeType.DST2;
			break;
		default:
			type = TimeType.Normal;
			break;
		}
		
		return type;
	}

	/**
	 * Codes 3 to 7 map to Sensor through AudioDetection. Code 1 and every unlisted code, including
	 * 0 and 2, map to Normal, and All is never returned.
	 */
	public static EventType getEventType(int eventIndex) {
	    EventType type;
		switch (eventIndex) {
        case 1:
            type = EventType.Normal;
            break;
		case 3:
			type = EventType.Sensor;
			break;
		case 4:
			type = EventType.VideoLoss;
			break;
		case 5:
			type = EventType.MotionDetection;
			break;
		case 6:
			type = EventType.VideoAnalysis;
			break;
		case 7:
			type = EventType.AudioDetection;
			break;
		default:
			type = EventType.Normal;
			break;
		}
		
		return type;
	}
}
