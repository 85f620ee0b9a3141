// Stand-in for the native media library's decoded audio packet (com.samsung.techwin.ipolis.stream).
package com.samsung.techwin.ipolis.stream;

/** Decoded audio: 16-bit little-endian PCM at getSampleRate() Hz with getChannels() channels. */
public class AudioInfo {
	private final int streamHandle, sampleRate, channels;
	private final byte[] data;

	public AudioInfo(int streamHandle, int sampleRate, int channels, byte[] data) {
		this.streamHandle = streamHandle;
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.data = data;
	}

	public int getStreamHandle() { return streamHandle; }
	public int getSampleRate() { return sampleRate; }
	public int getChannels() { return channels; }
	public byte[] getData() { return data; }
}
