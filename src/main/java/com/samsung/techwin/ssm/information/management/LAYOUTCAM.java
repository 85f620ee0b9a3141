package com.samsung.techwin.ssm.information.management;

/** A camera placed in a layout; channel is 1-based. */
public class LAYOUTCAM {
	private int channel;
	private int camUid;

	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getCamUid() {
		return camUid;
	}
	public void setCamUid(int camUid) {
		this.camUid = camUid;
	}
}
