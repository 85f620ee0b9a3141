/*
 * Shows a login form for one of the servers stored through DbManager and passes the entered
 * credentials to the LoginManager singleton. onCreate loads the most recently used server into
 * mServerInfo, fills the form from it, and launches IntroActivity. Results from the intro,
 * server-list and server-add screens come back through onActivityResult, which reloads mServerInfo
 * and refills the form. Each login outcome, including one replayed from LoginManager after a
 * failed auto-login, is handled in onHttpResult. On success it saves the id, password and flags
 * and opens HomeActivity; on failure it shows a message chosen by the error code.
 */
package com.bravidex.ssm.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.bookmark.BookmarkActivityGroup;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.common.IntroActivity;
import com.bravidex.ssm.common.MyProgressDialog;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.live.LiveActivityGroup;
import com.bravidex.ssm.search.SearchActivityGroup;
import com.bravidex.ssm.server.ServerAddActivity;
import com.bravidex.ssm.server.ServerListActivity;
import com.bravidex.ssm.setup.AboutActivity;
import com.bravidex.ssm.util.MyCrypto;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.Redirection;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;

import java.util.Locale;

/**
 * Acts as the listener for both form checkboxes and for the server login query, so login results
 * arrive in onHttpResult on this instance.
 */
public class LoginActivity extends Activity 
				implements CompoundButton.OnCheckedChangeListener, ServerController.OnQueryListener {
	
	private static final String TAG = "LoginActivity";
	
	/**
	 * Spinner shown while a login is in flight. It is removed rather than dismissed, so
	 * onCreateDialog builds a fresh one for every login.
	 */
	private static final int 	DIALOG_CONNECTING_ID = 1;
	
	/**
	 * Request codes let onActivityResult tell the three child screens apart; they only need to be
	 * distinct.
	 */
	private static final int REQUEST_SERVER_ADD = 77;
	private static final int REQUEST_SERVER_LIST = 11;
	private static final int REQUEST_INTRO = 123;
	
	private TextView mTitleText;
	
	private Button mServerLoginButton;
	private Button mServerLogoutButton;
	private Button mInformationButton;
	private TextView mServerNameText;
	private TextView mServerIdText;
	private EditText mServerIdEdit;
	private TextView mServerPasswordText;
	private EditText mServerPasswordEdit;
	private CheckBox mSaveIdCheckBox;
	private CheckBox mAutoLoginCheckBox;
	
	// Last applied locale, to refresh texts when the locale changes
	private Locale mLastLocale;
	
	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast mToast;
	
	/**
	 * Time of the last back press in milliseconds. Starting at 0 means the first press is always
	 * more than 3000 ms later and only shows the warning.
	 */
	private double mExitTime = 0;
	/**
	 * Server shown in the form; null when no saved server was found. getLastLoginServer replaces
	 * it, while getLoginServer overwrites its fields in place.
	 */
	private ServerInfo mServerInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TheApp.setRequestedOrientation(this);
		
		TheApp.ShowLog("d", TAG, "############ onCreate()");
		setContentView(R.layout.login);
		
		// Init session receiver
		ServerController.setSessionReceiver(this, new SessionReceiver());
				
		// The locale is chosen before it is recorded, so onConfigurationChanged compares new
		// configurations against the locale actually applied.
		TheApp.chooseLocale();
		mLastLocale = TheApp.currentLocale;
		
		mTitleText = (TextView)findViewById(R.id.left_text);
		mTitleText.setText(R.string.Login);
		
		Button connectOtherServerButton = (Button)findViewById(R.id.connect_other_server_button);
		connectOtherServerButton.setOnClickListener(mOnclickListener);
		
		mServerLoginButton = (Button)findViewById(R.id.server_login_button);
		mServerLoginButton.setOnClickListener(mOnclickListener);
		
		mServerLogoutButton = (Button)findViewById(R.id.server_logout_button);
		mServerLogoutButton.setOnClickListener(mOnclickListener);
		
		mInformationButton = (Button)findViewById(R.id.app_Information);
		mInformationButton.setOnClickListener(mOnclickListener);
		
		// Button visibility follows the global mode value; any value other than these two leaves
		// the layout defaults.
		if(TheApp.CHANGE_APP_MODE == 900504){
			mInformationButton.setVisibility(View.VISIBLE);
			mServerLogoutButton.setVisibility(View.VISIBLE);
		} else if(TheApp.CHANGE_APP_MODE == 0){
			mInformationButton.setVisibility(View.GONE);
			mServerLogoutButton.setVisibility(View.GONE);
		}
		
		mServerNameText = (TextView)findViewById(R.id.server_login_name_textView);
		mServerIdText = (TextView)findViewById(R.id.server_login_id_textView);
		mServerIdEdit = (EditText)findViewById(R.id.server_login_id_editText);
		mServerPasswordText = (TextView)findViewById(R.id.server_login_password_textView);
		mServerPasswordEdit = (EditText)findViewById(R.id.server_login_password_editText);
		mSaveIdCheckBox = (CheckBox)findViewById(R.id.server_login_save_id_checkbox);
		mAutoLoginCheckBox = (CheckBox)findViewById(R.id.server_login_auto_login_checkbox);
		
		mSaveIdCheckBox.setOnCheckedChangeListener(this);
		mAutoLoginCheckBox.setOnCheckedChangeListener(this);		
		
		// Must run before startIntroActivity, which hands this same server to LoginManager when
		// auto-login is set.
		getLastLoginServer();
		if(mServerInfo != null) {			
			mServerNameText.setText(mServerInfo.mName);
			mServerIdEdit.setText(mServerInfo.mId);
			mServerPasswordEdit.setText(mServerInfo.mPassword);
			mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
			mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);			
		}
		
		startIntroActivity();
	}
	
	/**
	 * Reads the first row of DbManager.getLastLoginServer into a new ServerInfo, or sets
	 * mServerInfo to null if the cursor has no rows. If the cursor itself is null, mServerInfo
	 * keeps its previous value.
	 */
	private void getLastLoginServer() {
		Cursor cursor = DbManager.getLastLoginServer();
		
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int nameIndex = cursor.getColumnIndex("name");
				int addressTypeIndex = cursor.getColumnIndex("address_type");
				int hostIndex = cursor.getColumnIndex("host");
				int portIndex = cursor.getColumnIndex("port");
				int ddnsIdIndex = cursor.getColumnIndex("ddns_id");
				
				int idIndex = cursor.getColumnIndex("id");
				int passwordIndex = cursor.getColumnIndex("password");
				int saveIdIndex = cursor.getColumnIndex("save_id");
				int autoLoginIndex = cursor.getColumnIndex("auto_login");
				
				mServerInfo = new ServerInfo();
				mServerInfo.mRowId = cursor.getInt(rowIdIndex);
				mServerInfo.mName = cursor.getString(nameIndex);
				mServerInfo.mAddressType = cursor.getInt(addressTypeIndex);
				mServerInfo.mHost = cursor.getString(hostIndex);
				mServerInfo.mPort = cursor.getInt(portIndex);
				mServerInfo.mDdnsId = cursor.getString(ddnsIdIndex);
				
				// Id and password are stored encrypted and are decrypted with the app-wide
				// TheApp.randomSeed.
				mServerInfo.mId = MyCrypto.decrypt(TheApp.randomSeed, cursor.getString(idIndex));
				mServerInfo.mPassword = MyCrypto.decrypt(TheApp.randomSeed, cursor.getString(passwordIndex));
				// Flags are stored as integers and only 1 counts as true; for example, 0 or 2 both
				// give false.
				mServerInfo.mSaveId = (cursor.getInt(saveIdIndex) == 1) ? true : false;
				mServerInfo.mAutoLogin = (cursor.getInt(autoLoginIndex) == 1) ? true : false;
				
			} else {
				mServerInfo = null;
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Starts IntroActivity for a result. Only when the loaded server has auto-login set does it
	 * store that server in LoginManager and add the "AutoLogin" extra. Otherwise the intent
	 * carries no extra.
	 */
	private void startIntroActivity() {
		Intent intent = new Intent(this, IntroActivity.class);
		if(mServerInfo != null) {
			if(mServerInfo.mAutoLogin) {
				TheApp.ShowLog("d", TAG, "startIntroActivity() setServerInfo");
				LoginManager loginManager = LoginManager.getInstance();				
				loginManager.setServerInfo(mServerInfo);
				intent.putExtra("AutoLogin", mServerInfo.mAutoLogin);
			}
		}
		startActivityForResult(intent, REQUEST_INTRO);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		// Connecting
		case DIALOG_CONNECTING_ID:
			dialog = new MyProgressDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.server_login_save_id_checkbox:
			if(isChecked == false)
				mAutoLoginCheckBox.setChecked(false);
			break;
		case R.id.server_login_auto_login_checkbox:
			if(isChecked == true)
				mSaveIdCheckBox.setChecked(true);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Only in the mode where CHANGE_APP_MODE is 900504 does back need two presses. A press at
	 * t=10000 shows the warning and records 10000; a press at t=11500 is 1500 ms later, which is
	 * within 3000, so the screen finishes. Other keys and other modes fall through to the default
	 * handling.
	 */
	@SuppressWarnings("deprecation")
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(TheApp.CHANGE_APP_MODE == 900504){
			TheApp.ShowLog("d", TAG, "onKeyDown() keycode : " + keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if((System.currentTimeMillis()-mExitTime) > 3000){
					Toast toast = Toast.makeText(LoginActivity.this, R.string.Exit_Application, Toast.LENGTH_SHORT);
					toast.show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;				
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared click handler for the four buttons wired in onCreate, dispatched by view id.
	 */
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.connect_other_server_button:
				Intent serverListIntent = new Intent(LoginActivity.this, ServerListActivity.class);
				startActivityForResult(serverListIntent, REQUEST_SERVER_LIST);
				break;
				
			case R.id.server_login_button:
				// isEmptyData has already shown its prompt and focused the ID field.
				if(isEmptyData() == true) {
					// Nothing to do, the user was asked for an ID.
				} else if("mode.tester".equals(mServerIdEdit.getText().toString())  || "900504".equals(mServerPasswordEdit.getText().toString()) ) {
					// Toggle the app mode and restart this screen
					if(TheApp.CHANGE_APP_MODE != 900504){
						Toast toast = Toast.makeText(getApplicationContext(), "Change Mode : mode.tester", Toast.LENGTH_SHORT );
						toast.show();
						TheApp.CHANGE_APP_MODE = 900504;
					}else if(TheApp.CHANGE_APP_MODE == 900504){
						Toast toast = Toast.makeText(getApplicationContext(), "Change Mode : Normal", Toast.LENGTH_SHORT );
						toast.show();
						TheApp.CHANGE_APP_MODE = 0;
					}
					// Restarting the screen is how the new CHANGE_APP_MODE value reaches the
					// visibility check in onCreate.
					Intent restartIntent = new Intent(LoginActivity.this, LoginActivity.class);
					restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(restartIntent);
				} else {
					// The spinner goes up before the request starts; both branches of onHttpResult
					// remove it.
					showDialog(DIALOG_CONNECTING_ID);
					
					// The typed values overwrite the stored ones in mServerInfo, so onHttpResult
					// later saves exactly what the user entered.
					mServerInfo.mId = mServerIdEdit.getText().toString();
					mServerInfo.mPassword = mServerPasswordEdit.getText().toString();
					
					LoginManager loginManager = LoginManager.getInstance();
					loginManager.setServerInfo(mServerInfo);
					// The activity is passed both as context and as the listener, so the outcome
					// comes back through onHttpResult.
					loginManager.login(LoginActivity.this, LoginActivity.this);

					
				}
				
				break;
				
			case R.id.server_logout_button:
				// Builds the HTTP target from host and port for an IP entry, or from the DDNS id
				// for a DDNS entry, then asks a new controller to delete the session. Nothing here
				// waits for or shows the outcome.
				HttpConnectionConfig mHttpConfig = new HttpConnectionConfig();
				if(mServerInfo.mAddressType == ServerInfo.TYPE_IP) { // Ip
					mHttpConfig.setConfig(mServerInfo.mId,
											mServerInfo.mPassword,
											mServerInfo.mHost,
											mServerInfo.mPort);
				} else if(mServerInfo.mAddressType == ServerInfo.TYPE_DDNS) {  // Ddns
					mHttpConfig.setConfig(mServerInfo.mId,
										  mServerInfo.mPassword,
										  mServerInfo.mDdnsId);
				}
				ServerController mServerController = new ServerController(null, null);
				mServerController.setWebHttpConfig(mHttpConfig);
				mServerController.requestDeleteSession();
				
				break;
				
			case R.id.app_Information:
				Intent Info = new Intent(LoginActivity.this, AboutActivity.class);
				startActivity(Info);
				break;					
			}
		}
	};
	
	/**
	 * Only the ID is checked; an empty password still goes on to a login attempt.
	 */
	private boolean isEmptyData() {
		boolean isEmpty = false;
		String id = mServerIdEdit.getText().toString();
		
		if(TextUtils.isEmpty(id)) {
			//  Enter ID.
			showToast(R.string.Enter_ID);
			mServerIdEdit.requestFocus();
			isEmpty = true;
		}
		
		return isEmpty;
	}
	
	/**
	 * Reuses mToast when it exists, so repeated calls update the text of one toast.
	 */
	private void showToast(int resId) {
		if(mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	/**
	 * The duration only applies when the toast is first created; later calls keep the existing
	 * toast and change only its text.
	 */
	private void showToastByString(String text, int duration) {
		if(mToast == null) {
			mToast = Toast.makeText(this, text, duration);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TheApp.ShowLog("d", TAG, "############ onActivityResult() requestCode : " + requestCode + ", resultCode : " + resultCode);

		if(requestCode == REQUEST_INTRO) {
			// After the intro, an empty server table sends the user straight to ServerAddActivity,
			// with "Login" set to true.
			if(resultCode == IntroActivity.RESULT_INTRO) {	//0 is not exist saved server.
				int serverCount = getServerCount();
				if(serverCount == 0) {
					Intent intent = new Intent(this, ServerAddActivity.class);
					intent.putExtra("Login", true);
					startActivityForResult(intent, REQUEST_SERVER_ADD);
				}				
			} else if(resultCode == IntroActivity.RESULT_LOGIN_FAIL) {
				//Server login failed for auto login.								
				LoginManager loginManager = LoginManager.getInstance();
				
				// A failed auto-login happened inside IntroActivity, so its stored result is read
				// from LoginManager and replayed through onHttpResult to show the same message a
				// button login would.
				int requestId = loginManager.getRequestId();
				int errorCode = loginManager.getErrorCode();
				ResultData serverRetData = loginManager.getResponse();
				onHttpResult(requestId, errorCode, serverRetData);
			}
		} else if(requestCode == REQUEST_SERVER_ADD) {
			// The added server becomes the last login server, so it is loaded and shown.
			if(resultCode == RESULT_OK) {
				//To get last login server				
				getLastLoginServer();
				
				//Confirm mServerInfo for last login server.
				if(mServerInfo != null) {
					mServerNameText.setText(mServerInfo.mName);
					mServerIdEdit.setText(mServerInfo.mId);
					mServerPasswordEdit.setText(mServerInfo.mPassword);
					mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
					mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
				}
			} else if(resultCode == RESULT_CANCELED) {
				
				// ServerAddActivity can report a login failure through the "LoginFail" extra; a
				// missing intent counts as no failure.
				boolean isLoginFail = false;
				if(data != null) {
					isLoginFail = data.getBooleanExtra("LoginFail", false);
				}
				
				if(isLoginFail == true) {
					//Server login failed.
					LoginManager loginManager = LoginManager.getInstance();
					
					int requestId = loginManager.getRequestId();
					int errorCode = loginManager.getErrorCode();
					ResultData serverRetData = loginManager.getResponse();
					onHttpResult(requestId, errorCode, serverRetData);
				
					//To get last login server				
					getLastLoginServer();
					
					//Confirm mServerInfo for last login server.
					if(mServerInfo != null) {
						mServerNameText.setText(mServerInfo.mName);
						mServerIdEdit.setText(mServerInfo.mId);
						mServerPasswordEdit.setText(mServerInfo.mPassword);
						mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
						mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
					}
					
				} else {
					//To get last login server				
					getLastLoginServer();
				
					// Confirm mServerInfo for last login server.
					if(mServerInfo != null) {
						// A cancel with no failure only reloads the form. If no saved server
						// exists at all, there is nothing to log into and the screen finishes.
						mServerNameText.setText(mServerInfo.mName);
						mServerIdEdit.setText(mServerInfo.mId);
						mServerPasswordEdit.setText(mServerInfo.mPassword);
						mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
						mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
					} else {
						finish();
					}
				}
			}
			
		} else if(requestCode == REQUEST_SERVER_LIST) {
			if(resultCode == RESULT_OK) {
				// The selected row id comes from the "rowId" extra, with -1 when it is absent.
				int rowId = data.getIntExtra("rowId", -1);
				
				//To get selected login server.
				getLoginServer(rowId);
				
				//Confirm mServerInfo for selected login server.
				if(mServerInfo != null) {
					mServerNameText.setText(mServerInfo.mName);
					mServerIdEdit.setText(mServerInfo.mId);
					mServerPasswordEdit.setText(mServerInfo.mPassword);
					mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
					mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
				} 
				
			} else {
				// Returning without a choice re-reads the current row, because it may have been
				// edited or deleted in the list. A deleted row leaves mServerInfo null, which
				// triggers the fallback below.
				if(mServerInfo != null) {
					getLoginServer(mServerInfo.mRowId);
				}
				
				if(mServerInfo == null) {
					getLastLoginServer();
				}
				
				//Confirm mServerInfo for last login server.
				if(mServerInfo != null) {
					mServerNameText.setText(mServerInfo.mName);
					mServerIdEdit.setText(mServerInfo.mId);
					mServerPasswordEdit.setText(mServerInfo.mPassword);
					mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
					mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
				} else {
					// No server remains at all, so adding one is required before a login can
					// happen.
					Intent intent = new Intent(this, ServerAddActivity.class);
					intent.putExtra("Login", true);
					startActivityForResult(intent, REQUEST_SERVER_ADD);
				}
			}
		}
		
		// Called after this handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns the number of saved servers, with 0 when the cursor is null.
	 */
	private int getServerCount() {
		int serverCount = 0;
		
		Cursor cursor = DbManager.getServerList();
		if(cursor == null) {
			serverCount = 0;
		} else {
			serverCount = cursor.getCount();
			cursor.close();
		}
		
		return serverCount;
	}
	
	/**
	 * Refreshes mServerInfo from the row with the given id, writing into the existing object.
	 * Callers need mServerInfo to be non-null when the row exists. A missing row sets it to null;
	 * a null cursor leaves it unchanged.
	 */
	private void getLoginServer(int rowId) {
		Cursor cursor = DbManager.getLoginServer(rowId);
		
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				int rowIdIndex = cursor.getColumnIndex("rowid");
				int nameIndex = cursor.getColumnIndex("name");
				int addressTypeIndex = cursor.getColumnIndex("address_type");
				int hostIndex = cursor.getColumnIndex("host");
				int portIndex = cursor.getColumnIndex("port");
				int ddnsIdIndex = cursor.getColumnIndex("ddns_id");
				
				int idIndex = cursor.getColumnIndex("id");
				int passwordIndex = cursor.getColumnIndex("password");
				int saveIdIndex = cursor.getColumnIndex("save_id");
				int autoLoginIndex = cursor.getColumnIndex("auto_login");
				mServerInfo.mRowId = cursor.getInt(rowIdIndex);
				mServerInfo.mName = cursor.getString(nameIndex);
				mServerInfo.mAddressType = cursor.getInt(addressTypeIndex);
				mServerInfo.mHost = cursor.getString(hostIndex);
				mServerInfo.mPort = cursor.getInt(portIndex);
				mServerInfo.mDdnsId = cursor.getString(ddnsIdIndex);
				mServerInfo.mId = MyCrypto.decrypt(TheApp.randomSeed, cursor.getString(idIndex));
				mServerInfo.mPassword = MyCrypto.decrypt(TheApp.randomSeed, cursor.getString(passwordIndex));
				mServerInfo.mSaveId = (cursor.getInt(saveIdIndex) == 1) ? true : false;
				mServerInfo.mAutoLogin = (cursor.getInt(autoLoginIndex) == 1) ? true : false;
				
			} else {
				mServerInfo = null;
			}
			
			cursor.close();
		}
	}
	
	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData serverRetData) {
		TheApp.ShowLog("d", TAG, "############ onHttpResult() requestId : " + requestId + ", errorCode : " + errorCode);
		boolean isSave;
		boolean isAutoLogin;
		
		switch(errorCode) {
		case 0:
			removeDialog(DIALOG_CONNECTING_ID);
			
			//Update login time.
			DbManager.updateServerLoginTime(mServerInfo.mRowId, System.currentTimeMillis());
			
			//Apply saving login id
			isSave = mSaveIdCheckBox.isChecked();
			// The checkbox state read at login time decides what is saved. Save-id keeps the id,
			// auto-login keeps the password, and otherwise an empty string is stored and the field
			// is cleared.
			isAutoLogin = mAutoLoginCheckBox.isChecked();

			if(isSave == true) {
				DbManager.updateServerLoginId(mServerInfo.mRowId, mServerInfo.mId);
				DbManager.updateServerSaveId(mServerInfo.mRowId, isSave);
			} else {
				DbManager.updateServerLoginId(mServerInfo.mRowId, "");
				DbManager.updateServerSaveId(mServerInfo.mRowId, isSave);
				mServerIdEdit.getText().clear();
			}

			//Apply saving login password and auto login.
			if(isAutoLogin == true) {				
				// The password is only kept when auto-login is on, since the intro login reads it
				// from the stored row.
				DbManager.updateServerLoginPassword(mServerInfo.mRowId, mServerInfo.mPassword);
				DbManager.updateServerAutoLogin(mServerInfo.mRowId, isAutoLogin);
			} else {
				DbManager.updateServerLoginPassword(mServerInfo.mRowId, "");
				DbManager.updateServerAutoLogin(mServerInfo.mRowId, isAutoLogin);
				mServerPasswordEdit.getText().clear();
			}
			
			//To clear ActivityGroup History.
			clearActivityGroup();
			
			// Clearing the three tab histories first makes HomeActivity start from fresh tabs for
			// the newly logged-in session.
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			break;

		default:
			removeDialog(DIALOG_CONNECTING_ID);
			// Each code maps to one message. Codes 701, 706, 704 and 705 also clear the password
			// field so a stale password is not resent.
			if(errorCode == Redirection.NOT_EXIST) {
				// Can not get registration
				showToast(R.string.Not_Exist_DDNS);
								
			} else if(errorCode == Redirection.SERVER_ERROR) {
				// Can not connect registration
				showToast(R.string.Connect_Fail_DDNS);
				
			} else if(errorCode == 613) {
				// Code 613 shows the No_Permission message.
				showToast(R.string.No_Permission);
				
			} else if(errorCode == 700) {
				// ID do not match
				showToast(R.string.No_Match_Id);
				
			} else if(errorCode == 701) {
				// Password do not match
				mServerPasswordEdit.getText().clear();
				showToast(R.string.No_Match_Password);
				
			} else if(errorCode == 702) {
				showToast(R.string.Already_Login_User);
				
			} else if(errorCode == 706){
				//need change password
				mServerPasswordEdit.getText().clear();
				showToast(R.string.Change_Your_Password);
				
			} else if(errorCode == 704 ||
					errorCode == 705) {
				//locked
				int lockTime = 0;
				// For codes 704 and 705, the wait time comes from the parsed login response. It
				// stays 0 if parsing yielded nothing, and a null result falls back to the generic
				// connection message.
				if(serverRetData != null) {
					LOGINRESPONSE loginresponse = (LOGINRESPONSE)serverRetData.getParsingResult(); 
					if(loginresponse != null) {
						lockTime = loginresponse.getLockTime();
					}
					
					mServerPasswordEdit.getText().clear();
					String mesage = "";
					
					// Joins two strings, with lockTime as the format argument of the second, and
					// shows them with the long duration.
					mesage += getString(R.string.Login_Fail);
					mesage += " " + getString(R.string.Login_Try_Again, lockTime);				
					showToastByString(mesage, Toast.LENGTH_LONG);
				} else {
					showToast(R.string.Cannot_Connect_To_Server);
				}
			} else {
				showToast(R.string.Cannot_Connect_To_Server);
			}
			
			break;
		}
	}
	
	/**
	 * Each tab group exposes a static instance that is null until that group exists, so only the
	 * groups that exist are cleared.
	 */
	private void clearActivityGroup() {
		
		if(LiveActivityGroup.liveTabHGroup != null) {
			LiveActivityGroup.liveTabHGroup.clearHistory();
		}
		
		if(SearchActivityGroup.searchTabHGroup != null) {
			SearchActivityGroup.searchTabHGroup.clearHistory();
		}
		
		if(BookmarkActivityGroup.bookmarkTabHGroup != null) {
			BookmarkActivityGroup.bookmarkTabHGroup.clearHistory();
		}
	}
	
	
	/**
	 * The locale is chosen again and every label is re-set, since the locale may have changed
	 * while another screen was on top.
	 */
	@Override
	protected void onResume() {
		TheApp.ShowLog("d", TAG, "############ onResume() ");
		super.onResume();
		
		TheApp.chooseLocale();
		mTitleText.setText(R.string.Login);
		mServerIdText.setText(R.string.Login_Id);
		mServerPasswordText.setText(R.string.Password);
		mSaveIdCheckBox.setText(R.string.Save_Login_Id);
		mAutoLoginCheckBox.setText(R.string.Auto_Login);
		mServerLoginButton.setText(R.string.Login);
	}
	
	/**
	 * Labels are re-set only when newConfig.locale differs from mLastLocale, which is then
	 * updated; an unchanged locale only logs.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Refresh texts when the locale changed
		if(mLastLocale != null && !mLastLocale.equals(newConfig.locale)) {
			mLastLocale = newConfig.locale;
			TheApp.ShowLog("d", TAG, "############ onConfigurationChanged() Local Change : " + mLastLocale);
			mTitleText.setText(R.string.Login);
			mServerIdText.setText(R.string.Login_Id);
			mServerPasswordText.setText(R.string.Password);
			mSaveIdCheckBox.setText(R.string.Save_Login_Id);
			mAutoLoginCheckBox.setText(R.string.Auto_Login);
			mServerLoginButton.setText(R.string.Login);			
		} else {
			TheApp.ShowLog("d", TAG, "############ onConfigurationChanged() Same Local : " + mLastLocale);
		}
	}
	
	/**
	 * Unregisters the session receiver set in onCreate.
	 */
	@Override
	protected void onDestroy() {
		TheApp.ShowLog("d", TAG, "############ onResume() ");
		ServerController.unregisterReceiver();
		super.onDestroy();
	}

}
