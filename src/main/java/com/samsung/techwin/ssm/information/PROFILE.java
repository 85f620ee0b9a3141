/*
 * Holds one video profile's settings: video codec, audio codec, resolution, quality and frame
 * rate, all tied to a video uid.
 */
package com.samsung.techwin.ssm.information;

public class PROFILE {
	public static final int CODEC_AUDIO_NONE	= 0;
	public static final int CODEC_AUDIO_G711	= 1;
	
	/**
	 * CODEC_NONE uses 9, which lies outside the 0 to 3 range of the video codecs below.
	 */
	public static final int CODEC_NONE	= 9;
	
	public static final int CODEC_MJPEG	= 0;
	public static final int CODEC_MPEG4	= 1;
	public static final int CODEC_H264	= 2;
	public static final int CODEC_H265	= 3;

	private int videoUid;
	private int codec;
	private int codecAudio;
	private String resolution;
	private int quality;
	private int fps;
	
	public PROFILE() {
		super();
		
		// Every int field starts at -1, a value no codec constant uses, and resolution stays null
		// until it is set.
		this.videoUid = -1;
		this.codec = -1;
		this.codecAudio = -1;
		this.quality = -1;
		this.fps = -1;
	}

	public int getVideoUid() {
		return videoUid;
	}
	public void setVideoUid(int videiUid) {
		this.videoUid = videiUid;
	}
	public int getCodec() {
		return codec;
	}
	public void setCodec(int codec) {
		this.codec = codec;
	}
	public int getCodecAudio() {
		return codecAudio;
	}
	public void setCodecAudio(int codecAudio) {
		this.codecAudio = codecAudio;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public int getFps() {
		return fps;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
}
