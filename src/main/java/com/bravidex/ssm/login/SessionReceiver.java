/*
 * Counts failed session results and forces a logout after too many. A non-zero errorCode raises a
 * static counter, and a zero code resets it. Once the counter reaches MAX_ERROR_COUNT, the
 * receiver logs out through LoginManager and opens LogoutActivity with the "AutoLogout" extra set
 * to true.
 */
package com.bravidex.ssm.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.techwin.ssm.control.AbstractSessionReceiver;

public class SessionReceiver extends AbstractSessionReceiver {

	private static final String TAG = "SessionReceiver";
	private static final int MAX_ERROR_COUNT = 5;
	/**
	 * Static, so every receiver instance shares one count. resetCount lets other code clear it.
	 */
	private static int mErrorCount = 0;
	
	public static void resetCount(){
		mErrorCount = 0;
	}
	
	private static void plusCount(){
		++mErrorCount;
	}
	
	@Override
	public void onSessionResult(Context context, int errorCode) {
		
		if(errorCode != 0){
			plusCount();
			String logFormat = "[onSessionResult] errorCode : %d, errorCount : %d";
            String log = String.format(logFormat, errorCode, mErrorCount);
            Log.e(TAG, log);
		} else {
			resetCount();
		}
		
		// Checked after both branches. After a success the count is 0, so only the fifth failure
		// in a row triggers the logout.
		if(mErrorCount >= MAX_ERROR_COUNT){
			Log.d(TAG, "[onSessionResult] Max error count reached. LOGGING OUT!");
			
			LoginManager.getInstance().logout(true, null);
			Intent intent = new Intent(context, LogoutActivity.class);
	        // If a LogoutActivity is already in the back stack, CLEAR_TOP and SINGLE_TOP bring it
	        // forward and drop the activities above it.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.putExtra("AutoLogout", true);
	        
	        context.startActivity(intent);
		}
	}
	
}
