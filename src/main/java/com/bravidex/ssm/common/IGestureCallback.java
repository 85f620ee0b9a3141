/*
 * Receives touch gestures, each reported with its view's id.
 */
package com.bravidex.ssm.common;

public interface IGestureCallback {
	void onTap(int viewId);		
	void onDoubleTab(int viewId);
	void onLongPress(int viewId);
	void onDown(int viewId);
	void onUp(int viewId);
}
