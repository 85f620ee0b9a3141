/*
 * Shows a splash screen, then finishes with a result code or, when started with the AutoLogin
 * extra, logs in and opens HomeActivity. While the optimized_os_check preference is unset, a
 * notice dialog is shown first, and the splash task starts only once it is confirmed or cancelled.
 * On later starts the task runs after one second. The task runs on the main-thread handler and
 * finishes the activity in every branch, setting RESULT_HOME, RESULT_LOGIN_FAIL or RESULT_INTRO
 * for the caller.
 */
package com.bravidex.ssm.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginManager;
import com.bravidex.ssm.util.PreferenceEditor;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;

public class IntroActivity extends Activity {
	
	private static final String TAG = "IntroActivity";

	private final static int OPTIMIZED_OS_DIALOG = 0;
	private final static int CONNECTING_DIALOG = 1; 
	
	/**
	 * These are the result codes for the caller: HOME after a successful auto login, LOGIN_FAIL
	 * when the login fails, and INTRO when no auto login was asked for.
	 */
	public static final int RESULT_INTRO 		= 0;
	public static final int RESULT_HOME 		= 1;
	public static final int RESULT_LOGIN_FAIL 	= 2;
	
	private boolean mAutoLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		TheApp.setRequestedOrientation(this);
		TheApp.ShowLog("d", TAG, "onCreate()");
		
		Intent in = getIntent();
		if(in != null) {
			mAutoLogin = in.getBooleanExtra("AutoLogin", false);
			TheApp.ShowLog("d", TAG, "onCreate() AutoLogin : " + mAutoLogin);
		}
		
		setBackground();
		
		if(!checkOptimizedOs()) {
			showDialog(OPTIMIZED_OS_DIALOG);
		} else {
			startHandler(1000);
		}
	}
	
	private void setBackground() {
		TheApp.ShowLog("d", TAG, "setBackground()");
		
		LinearLayout intro = (LinearLayout)findViewById(R.id.intro_LinearLayout);
		Bitmap bitmap = null;
		// On a large tablet-density screen, a display wider than tall picks the landscape image;
		// the choice is made once, in onCreate. A null bitmap leaves the layout's own background
		// in place.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		
		boolean isXlargeMdpi = Tools.isXlargeMdpi(this);
		
		if(isXlargeMdpi) {
			if( width > height ) {
				bitmap = Tools.loadBitmapOfAsset(this, "tab_intro_main_land.png");
			} else {
				bitmap = Tools.loadBitmapOfAsset(this, "tab_intro_main.png");	
			}
		} else {
			bitmap = Tools.loadBitmapOfAsset(this, "intro_main.png");
		}
		
		if(bitmap != null)
			intro.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
	/**
	 * Returns false only the first time, and stores true at once, so the notice appears a single
	 * time even if the app closes before OK is tapped.
	 */
	private boolean checkOptimizedOs() {
		boolean check = PreferenceEditor.getValueBoolean("optimized_os_check");
		if(!check) {
			PreferenceEditor.setValueBoolean("optimized_os_check", true);
			return false;
		}
		else {
			return true;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case OPTIMIZED_OS_DIALOG:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.Optimized_Android_OS)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							// OK and cancel both start the splash task with no delay, so
							// dismissing the notice is the only way forward.
							public void onClick(DialogInterface dialog, int whichButton) {
								startHandler(0);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								startHandler(0);
							}
						})
						.create();
				break;
			case CONNECTING_DIALOG:
				dialog = new MyProgressDialog(this);
				break;					
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	private final Handler mHandler = new Handler();
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			
			// With auto login the activity stays open behind the progress dialog until the login
			// listener answers.
			if(mAutoLogin) {
				showDialog(CONNECTING_DIALOG);
				
				LoginManager manager = LoginManager.getInstance();
				manager.login(IntroActivity.this,
						new ServerController.OnQueryListener() {
					
					public void onHttpResult(int query, int result, ResultData rd) 
					{
						// The progress dialog is removed before either outcome finishes the
						// activity; only result 0 counts as success.
						removeDialog(CONNECTING_DIALOG);
						
						if(result == 0) {
							startActivity(new Intent(IntroActivity.this, HomeActivity.class));
							setResult(RESULT_HOME);
							finish();
						}
						//재로그인 실패시 Login화면으로 돌아감,
						else {
							setResult(RESULT_LOGIN_FAIL);
							finish();
						}
					}
				});
			}
			
			else {
				setResult(RESULT_INTRO);
				finish();
			}
		}
	};

	private void startHandler(long delayMillis) {
		if(mHandler != null) {
			mHandler.postDelayed(mRunnable, delayMillis);
		}
	}
	
	// backbutton 비활성화
	public void onBackPressed() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		TheApp.ShowLog("d", TAG, "onDestroy()");
	}
}
