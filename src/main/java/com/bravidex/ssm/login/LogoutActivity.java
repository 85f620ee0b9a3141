package com.bravidex.ssm.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.control.ServerController.OnQueryListener;

/**
 * This activity shows either the auto-logout notice or a logout confirmation. For a user logout it
 * finishes with RESULT_LOGOUT_OK or RESULT_LOGOUT_CANCEL.
 */
public class LogoutActivity extends Activity implements OnQueryListener {
	private static final String TAG = "LogoutActivity";

	//Applicaion Status
	public static final int RESULT_LOGOUT_OK = 1000;
	public static final int RESULT_LOGOUT_CANCEL = 1001;

	private static final int AUTO_LOGOUT_DIALOG = 0;
	private static final int LOGOUT_CONFIRM_DIALOG = 1;
	private static final int CLOSING_DIALOG = 2;

	private boolean mAutoLogout = false;

	/**********************************************************************************************************************/
	/** Method name : onCreate
	/** InParam : Bundle
	/** Return Value : null
	/** Description : Intent의 AutoLogout 부울 값에 따라 Auto Logout Dialog 또는 Logout 확인 Dialog를 보여 준다
	/**********************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		// AutoLogout 값이 1차로 넘어 오는 부분
		Intent it = getIntent();
		if(it != null) {
			mAutoLogout = it.getBooleanExtra("AutoLogout", false);
		}
		TheApp.ShowLog("d", TAG, "onCreate() AutoLogout : "+mAutoLogout);
		// The "AutoLogout" extra decides which dialog opens first. A missing intent or extra means
		// a user logout.
		if(mAutoLogout) {
			showDialog(AUTO_LOGOUT_DIALOG);
			TheApp.ShowLog("d", TAG, "AUTO_LOGOUT_DIALOG called by onCreate "+it);
		}else {
			showDialog(LOGOUT_CONFIRM_DIALOG);
		}
	}

	/**********************************************************************************************************************/
	/** Method name : onNewIntent
	/** InParam : Intent
	/** Return Value : null
	/** Description : LogoutActivity가 호출될때 Intent Reference로 서버에서 보내 주는 AutoLogout 부울 값을 확인하여 Auto Logout Dialog를 보여 준다
	/**********************************************************************************************************************/
	@Override
	protected void onNewIntent(Intent intent) {
		TheApp.ShowLog("d", TAG, "onNewIntent()");
		// AutoLogout 값이 onNewIntent로 넘어 오는 부분
		if(intent != null) {
			mAutoLogout = intent.getBooleanExtra("AutoLogout", false);
		}

		// A running instance shows the notice again for a new auto-logout intent. A false extra
		// shows nothing, but it still clears mAutoLogout.
		if(mAutoLogout) {
			showDialog(AUTO_LOGOUT_DIALOG);
			TheApp.ShowLog("d", TAG, "AUTO_LOGOUT_DIALOG called by onNewIntent "+intent);
		}
		super.onNewIntent(intent);
	}

	/**********************************************************************************************************************/
	/** Method name : onCreateDialog
	/** InParam : int
	/** Return Value : Dialog
	/** Description : SSM 프로그램 Logout 또는 서버 연결 실패로 인한 로그 아웃시 보여줄 dialog를 정의한다.
	/**********************************************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case AUTO_LOGOUT_DIALOG: // Server Error 시
			String msg = getString(R.string.Disconnect_To_Server);
			msg += "\n";
			msg += getString(R.string.Check_SSM_Network);
			dialog = new AlertDialog.Builder(LogoutActivity.this)
					.setTitle(R.string.Logout)
					.setMessage(msg)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									/** AutoLogout 값을 확인해 LoginActivity가 다시 띄워지도록 하기 위해 값을 보내준다 */
									LoginInfo.setInit(false);
									finish();
									Intent in = new Intent(LogoutActivity.this, LoginActivity.class);
									// CLEAR_TOP with SINGLE_TOP removes the activities above an
									// existing LoginActivity and hands it this intent, rather than
									// starting a second instance.
									in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
									in.putExtra("AutoLogout", true);
									startActivity(in);

								}
							}).setCancelable(false).create();
			break;
		case LOGOUT_CONFIRM_DIALOG: // 사용자가 로그아웃을 선택한 경우
			dialog = new AlertDialog.Builder(LogoutActivity.this)
					.setTitle(R.string.Logout)
					.setMessage(R.string.Check_Logout)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									// The progress dialog stays up until logout() or onHttpResult
									// removes it.
									showDialog(CLOSING_DIALOG);
									logout();

								}
							})
					.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_LOGOUT_CANCEL);
									finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							setResult(RESULT_LOGOUT_CANCEL);
							finish();
						}
					})
					.create();
			break;
		case CLOSING_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.Closing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// It cannot be cancelled, so Back cannot dismiss it while the delete is pending.
			progressDialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**********************************************************************************************************************/
	/** Method name : logout
	/** InParam : 없음
	/** Return Value : 없음
	/** Description : Session delete 명령을 서버에 전송하고 request에 대한 결과값을 받아온다.
	/**********************************************************************************************************************/
	private void logout() {
		TheApp.ShowLog("d", TAG, "logout() ");
		ServerInfo serverInfo = LoginInfo.getServerInfo();

		if(serverInfo == null) { // serverInfo 값이 없다면 결과 값을 기다리지 않는다.
			TheApp.ShowLog("d", TAG, "logout() serverInfo : "+serverInfo);
			if(mAutoLogout) {
				removeDialog(CLOSING_DIALOG);
				showDialog(AUTO_LOGOUT_DIALOG);
				TheApp.ShowLog("d", TAG, "AUTO_LOGOUT_DIALOG called by logout ");
			}else {
				removeDialog(CLOSING_DIALOG);
				setResult(RESULT_LOGOUT_OK);
				finish();
			}
		}else { // serverInfo가 있다면 서버에 Session 삭제를 요청하고 결과값을 기다린다
			HttpConnectionConfig mHttpConfig = new HttpConnectionConfig();
			int addressType = serverInfo.mAddressType;
			// This follows the same address-type rule as LoginManager: 0 uses host and port, and 1
			// uses the DDNS id.
			if(addressType == ServerInfo.TYPE_IP) { 	   // IP mode
				mHttpConfig.setConfig(serverInfo.mId, serverInfo.mPassword, serverInfo.mHost, serverInfo.mPort);
			} else if(addressType == ServerInfo.TYPE_DDNS) { // DDNS mode
				mHttpConfig.setConfig(serverInfo.mId, serverInfo.mPassword, serverInfo.mDdnsId);
			}

			// A separate controller with this activity as its listener sends the delete result
			// here, not to LoginManager's listener.
			ServerController mServerController = new ServerController(this,null);
			mServerController.setWebHttpConfig(mHttpConfig);
			mServerController.requestDeleteSession();

		}
	}

	/**********************************************************************************************************************/
	/** Method name : onHttpResult
	/** InParam : int requestID, int errorCode, ResultData response
	/** Return Value : null
	/** Description : ServerController로 부터 Http Result를 수신하고 AutoLogout의 유무에 따라 다른 프로세스를 진행한다
	/**********************************************************************************************************************/
	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData response) {
		int requestType = -1;
		if(response != null) {
			requestType = response.getType();
			TheApp.ShowLog("d", TAG, "############ onHttpResult() requestType : "+requestType+", errorCode : "+errorCode);
		}else {
			TheApp.ShowLog("d", TAG, "############ onHttpResult() response is Null");
		}

		// Only 5014 is handled. Any other type, or a null response, is ignored, and the closing
		// dialog stays up.
		switch (requestType) {
		// DeleteSession
		case ResultData.TYPE_DELETE_SESSION: {
			if(mAutoLogout) {
				removeDialog(CLOSING_DIALOG);
				// After an auto logout the notice is shown instead of finishing. Its OK button
				// returns to LoginActivity.
				showDialog(AUTO_LOGOUT_DIALOG);
				TheApp.ShowLog("d", TAG, "AUTO_LOGOUT_DIALOG called by onHttpResult ");
			}else {
				removeDialog(CLOSING_DIALOG);
				setResult(RESULT_LOGOUT_OK);
				finish();
			}
			break;
		}
		}
	}
}
