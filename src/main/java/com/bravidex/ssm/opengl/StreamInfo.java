package com.bravidex.ssm.opengl;

/**
 * The user context handed to MediaStream.open and returned with every callback: the slot index in
 * the stream list and the camera uid.
 */
public class StreamInfo {
	int index;
	int channel;

	public StreamInfo(int index, int channel) {
		this.index = index;
		this.channel = channel;
	}
}
