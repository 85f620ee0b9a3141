/*
 * Turns each non-sticky broadcast it receives into a handler message. The message's what is the
 * code set through setNetworkReceiver, and its arg1 is NET_STATE_DISCONNECTED.
 */
package com.bravidex.ssm.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {

	public static final int NET_STATE_CONNECTED = 1;
	public static final int NET_STATE_DISCONNECTED = 2;

	private static final String TAG = "NetworkReceiver";

	private Handler mHandler;
	private int miWhat;

	public void setNetworkReceiver(Handler handler, int iWhat) {
		mHandler = handler;
		miWhat = iWhat;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "[onReceive] ##### onReceive ##### ");
		// The sticky replay delivered at registration is only logged, so registering does not post
		// a disconnect for the current state.
		boolean isSticky = isInitialStickyBroadcast();
		
		if (isSticky) {
			Log.i(TAG, "[onReceive] isSticky " + isSticky);
		} else {
			sendMessage(miWhat, NET_STATE_DISCONNECTED, 0, null);
		}
	}

	private void sendMessage(int iWhat, int iArg1, int iArg2, Object obj) {
		// Until setNetworkReceiver supplies a handler, messages are dropped.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = iWhat;
			msg.arg1 = iArg1;
			msg.arg2 = iArg2;
			msg.obj = obj;

			mHandler.sendMessage(msg);
		}
	}
}
