// Stand-in for the native media library's stream event (com.samsung.techwin.ipolis.stream).
package com.samsung.techwin.ipolis.stream;

/**
 * Event types: 20 open, 3 first packet, 2 play, 1 pause, 21 close, 99 connection lost. The info is
 * 0 for success, else the error: the stream server's status (e.g. 400, 401, 404) or a library
 * code >= 100000 (100001 no connection, 100002 pool full, 100003 lost or not connected).
 */
public class EventInfo {
	private final int eventType, eventInfo, streamHandle;

	public EventInfo(int eventType, int eventInfo, int streamHandle) {
		this.eventType = eventType;
		this.eventInfo = eventInfo;
		this.streamHandle = streamHandle;
	}

	public int getEventType() { return eventType; }
	public int getEventInfo() { return eventInfo; }
	public int getStreamHandle() { return streamHandle; }
}
