/*
 * Keeps MEDIAGATEWAY objects keyed by their uid, and getMediaGateway returns null when no gateway
 * has that uid.
 */
package com.samsung.techwin.ssm.information.mediagateway;

import android.util.SparseArray;

public class MEDIAGATEWAYLIST {

	// KEY: Media Gateway Uid
	private SparseArray<MEDIAGATEWAY> mediaGatewayArray;
	
	public MEDIAGATEWAYLIST() {
		mediaGatewayArray = new SparseArray<MEDIAGATEWAY>();
	}

	public SparseArray<MEDIAGATEWAY> getMediaGatewayArray() {
		return mediaGatewayArray;
	}
	public void addMediaGateway(MEDIAGATEWAY mediaGateway) {
		// Null is ignored, and a gateway whose uid is already stored replaces the old entry.
		if (mediaGateway != null)
			mediaGatewayArray.put(mediaGateway.getUid(), mediaGateway);
	}
	public MEDIAGATEWAY getMediaGateway(int mediaGateUid) {
		return mediaGatewayArray.get(mediaGateUid);
	}

}
