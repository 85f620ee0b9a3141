// Stand-in for the native media library's decoded video frame (com.samsung.techwin.ipolis.stream).
package com.samsung.techwin.ipolis.stream;

/**
 * One decoded frame: RGBA8888 pixels (4 bytes per pixel, top row first, width * height * 4 bytes),
 * already scaled to the handle's display size when one was set. The time stamp is in seconds: in
 * playback from the StreamConfig start time, in live the server's clock (seconds since 1970).
 */
public class VideoInfo {
	private final int streamHandle, width, height;
	private final double timeStamp;
	private final byte[] pixels;

	public VideoInfo(int streamHandle, int width, int height, double timeStamp, byte[] pixels) {
		this.streamHandle = streamHandle;
		this.width = width;
		this.height = height;
		this.timeStamp = timeStamp;
		this.pixels = pixels;
	}

	public int getStreamHandle() { return streamHandle; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public double getTimeStamp() { return timeStamp; }
	/** A new array for every frame; the receiver may keep it. */
	public byte[] getPixels() { return pixels; }
}
