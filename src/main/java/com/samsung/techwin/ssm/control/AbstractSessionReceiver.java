package com.samsung.techwin.ssm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Session keep-alive. "ssm.session.request" (the 20 s alarm) sends PUT /V1/Session on a worker
 * thread; "ssm.session.result" (its outcome, broadcast by ServerController) reaches onSessionResult.
 */
public abstract class AbstractSessionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("ssm.session.request".equals(intent.getAction())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebController.requestInfo(0, WebController.RequestMethod.PUT, "/V1/Session",
							RequestCmdType.REQ_CMD_UPDATE_SESSION, null);
				}
			}).start();
		} else if ("ssm.session.result".equals(intent.getAction())) {
			onSessionResult(context, intent.getIntExtra(ResultData.BROADCAST_SESSION_ERROR, -1));
		}
	}

	public abstract void onSessionResult(Context context, int errorCode);
}
