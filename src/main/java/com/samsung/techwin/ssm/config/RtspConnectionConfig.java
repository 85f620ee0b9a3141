package com.samsung.techwin.ssm.config;

/**
 * Stream connection of one camera: credentials, the media gateway's host and stream port, the
 * camera and profile (video) uid, I-frames only, and the transcode suffix of the stream path.
 * MediaStream.open() copies these values when it is called.
 */
public class RtspConnectionConfig {
	private String id;
	private String password;
	private String host;
	private int port;
	private int cameraUid;
	private int videoUid;
	private boolean iFrame;
	private String uriSuffix;

	/**
	 * mobileNetwork, option and playback are accepted as the views pass them; the stream mode
	 * itself comes from StreamConfig.
	 */
	public RtspConnectionConfig(String id, String password, String host, int port, int cameraUid,
			int videoUid, boolean mobileNetwork, int option, boolean playback, String uriSuffix) {
		this.id = id;
		this.password = password;
		this.host = host;
		this.port = port;
		this.cameraUid = cameraUid;
		this.videoUid = videoUid;
		this.uriSuffix = uriSuffix;
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getCameraUid() {
		return cameraUid;
	}

	public int getVideoUid() {
		return videoUid;
	}

	public void setVideoUid(int videoUid) {
		this.videoUid = videoUid;
	}

	public boolean isIFrame() {
		return iFrame;
	}

	public void setIFrame(boolean iFrame) {
		this.iFrame = iFrame;
	}

	public String getUriSuffix() {
		return uriSuffix;
	}
}
