/*
 * Collects a server's address and login details in a form, probes the server with a session
 * request, and stores the entry in the local database whether or not the login is accepted. The
 * save button validates the form in isEmptyData, loads the values into the shared HTTP config in
 * setHttpConfig, shows the connecting dialog and requests a session. Replies come back through
 * onHttpResult, which routes either to saveByFail, which stores the entry at once, or to
 * saveBySuccess. saveBySuccess may first fetch a site list to fill an empty name and release the
 * session before saveByDeleteSession stores the entry. mServerInfo is null while adding and holds
 * the edited record while editing; after the first store it carries the row id, so later stores
 * update that row instead of inserting a new one.
 */
package com.bravidex.ssm.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginManager;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.Redirection;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITELIST;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for the buttons, both check boxes and the server controller's
 * replies, so every asynchronous result arrives in onHttpResult on this instance.
 */
public class ServerAddActivity extends Activity implements
		ServerController.OnQueryListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "ServerAddActivity";

	/**
	 * Both ids go to showDialog and removeDialog and are resolved in onCreateDialog.
	 */
	private static final int DIALOG_HELP_ID = 0;
	private static final int DIALOG_CONNECTING_ID = 1;

	private TextView mTitleText;
	private Button mAutoAddButton;
	private Button mHelpButton;
	private EditText mNameEdit;
	private Spinner mAddressTypeSpinner;
	private EditText mHostEdit;
	private EditText mPortEdit;
	private EditText mDdnsIdEdit;
	private EditText mIdEdit;
	private EditText mPasswordEdit;
	private CheckBox mSaveIdCheckBox;
	private CheckBox mAutoLoginCheckBox;
	private Button mSaveButton;
	private Button mCancelButton;
	private RelativeLayout mHostRelativeLayout;
	private RelativeLayout mPortRelativeLayout;
	private RelativeLayout mDdnsIdRelativeLayout;
	private Toast mToast;

	/**
	 * One config object is reused; setHttpConfig overwrites it before each session request.
	 */
	private HttpConnectionConfig mHttpConfig;
	private ServerController mServerController;

	/**
	 * Null when adding until onSaveData inserts a row and creates it; when editing, it is the
	 * parcel passed as the "Data" extra.
	 */
	private ServerInfo mServerInfo;

	private Locale mLastLocale;

	/**
	 * True when opened for login: the save button reads Login, cancel is hidden, and a successful
	 * store is followed by a login.
	 */
	private boolean isLogin;
	/**
	 * Set once onSaveData has written the entry.
	 */
	boolean mbSaveData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_data);

		TheApp.setRequestedOrientation(this);
		mLastLocale = TheApp.currentLocale;
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		initMenu();

		Intent intent = getIntent();
		if (intent != null) {
			// A supplied record switches the form to edit mode and prefills every field from it.
			mServerInfo = intent.getParcelableExtra("Data");
			if (mServerInfo != null) {
				mTitleText.setText(R.string.Edit_Server);

				mAutoAddButton.setVisibility(View.INVISIBLE);

				mNameEdit.setText(mServerInfo.mName);
				// Selecting the type lets the listener set in initMenu show the host and port rows
				// or the DDNS row.
				mAddressTypeSpinner
						.setSelection(mServerInfo.mAddressType);

				mHostEdit.setText(mServerInfo.mHost);
				mPortEdit.setText(String.valueOf(mServerInfo.mPort));
				mDdnsIdEdit.setText(mServerInfo.mDdnsId);
				mIdEdit.setText(mServerInfo.mId);
				mPasswordEdit.setText(mServerInfo.mPassword);

				mSaveIdCheckBox.setChecked(mServerInfo.mSaveId);
				mAutoLoginCheckBox.setChecked(mServerInfo.mAutoLogin);
			} else {
				mTitleText.setText(R.string.Add_Server);
			}

			// Login mode sets the Add title even when a record was supplied.
			isLogin = intent.getBooleanExtra("Login", false);
			if (isLogin) {
				mTitleText.setText(R.string.Add_Server);
				mSaveButton.setText(R.string.Login);

				mCancelButton.setVisibility(View.GONE);
			}
		}

		mServerController = new ServerController(this, null);

		mHttpConfig = new HttpConnectionConfig();
	}

	private void initMenu() {
		mTitleText = (TextView) findViewById(R.id.left_text);
		mAutoAddButton = (Button) findViewById(R.id.server_data_auto_add_button);
		mHelpButton = (Button) findViewById(R.id.server_data_help_button);
		mNameEdit = (EditText) findViewById(R.id.server_data_name_editText);
		mAddressTypeSpinner = (Spinner) findViewById(R.id.server_data_address_type_spinner);
		mHostEdit = (EditText) findViewById(R.id.server_data_host_editText);
		mPortEdit = (EditText) findViewById(R.id.server_data_port_editText);
		mDdnsIdEdit = (EditText) findViewById(R.id.server_data_ddns_id_editText);
		mIdEdit = (EditText) findViewById(R.id.server_data_id_editText);
		mPasswordEdit = (EditText) findViewById(R.id.server_data_password_editText);
		mSaveIdCheckBox = (CheckBox) findViewById(R.id.server_data_save_id_checkBox);
		mAutoLoginCheckBox = (CheckBox) findViewById(R.id.server_data_auto_login_checkBox);
		mSaveButton = (Button) findViewById(R.id.server_data_save_button);
		mCancelButton = (Button) findViewById(R.id.server_data_cancel_button);
		mHostRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_host_relativeLayout);
		mPortRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_port_relativeLayout);
		mDdnsIdRelativeLayout = (RelativeLayout) findViewById(R.id.server_data_ddns_id_relativeLayout);
		// Default port for a new entry; in edit mode onCreate replaces it with the stored port.
		mPortEdit.setText("9999");

		mAutoAddButton.setOnClickListener(this);
		mHelpButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mSaveIdCheckBox.setOnCheckedChangeListener(this);
		mAutoLoginCheckBox.setOnCheckedChangeListener(this);

		mAddressTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the host/IP type and any other position is DDNS, matching
						// the type checks in isEmptyData and onSaveData.
						if (position == 0) {
							mHostRelativeLayout.setVisibility(View.VISIBLE);
							mPortRelativeLayout.setVisibility(View.VISIBLE);
							mDdnsIdRelativeLayout.setVisibility(View.GONE);
						} else {
							mHostRelativeLayout.setVisibility(View.GONE);
							mPortRelativeLayout.setVisibility(View.GONE);
							mDdnsIdRelativeLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		case DIALOG_HELP_ID:

			View v = getLayoutInflater().inflate(R.layout.help, null);

			dialog = new AlertDialog.Builder(ServerAddActivity.this)
					.setView(v)

					.setPositiveButton(R.string.OK, null).create();

			break;

		case DIALOG_CONNECTING_ID: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.Accessing));

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The spinner cannot be dismissed by the user; it stays until a result branch calls
			// removeDialog or the activity finishes.
			progressDialog.setCancelable(false);

			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Keeping the current name while editing is not a conflict, so only a new or changed name is
	 * looked up; editing "Office" and leaving "Office" returns false without a database query.
	 */
	private boolean isExistsName(String name) {
		if (mServerInfo == null) {
			return DbManager.isExistsServerName(name);
		}

		if (!name.equals(mServerInfo.mName)) {
			return DbManager.isExistsServerName(name);
		}

		return false;
	}

	/**
	 * Returns true when the form cannot be submitted; the first failing check shows a toast,
	 * focuses its field and stops. An empty name passes here because the save flow fills it later
	 * from the site list or with "None".
	 */
	private boolean isEmptyData() {
		boolean bEmpty = true;

		String name = mNameEdit.getText().toString();
		int selectedTypePosition = mAddressTypeSpinner
				.getSelectedItemPosition();
		String host = mHostEdit.getText().toString();
		String port = mPortEdit.getText().toString();
		String ddnsId = mDdnsIdEdit.getText().toString();
		String id = mIdEdit.getText().toString();

		if (!TextUtils.isEmpty(name)) {
			if (isExistsName(name)) {
				showToast(R.string.Already_Exists_Server_Name);

				mNameEdit.requestFocus();

				return bEmpty;
			}
		}

		// 0: host address, 1: DDNS
		if (selectedTypePosition == 0) {
			if (TextUtils.isEmpty(host)) {
				showToast(R.string.Enter_Host_Name);

				mHostEdit.requestFocus();

				return bEmpty;
			}

			if (!checkValidHost(host)) {
				showToast(R.string.Invalid_Host);

				mHostEdit.requestFocus();

				return bEmpty;
			}

			if (TextUtils.isEmpty(port)) {
				showToast(R.string.Enter_Port);

				mPortEdit.requestFocus();

				return bEmpty;
			}
		} else if (selectedTypePosition == 1) {
			if (TextUtils.isEmpty(ddnsId)) {
				showToast(R.string.Enter_Ddns_Id);

				mDdnsIdEdit.requestFocus();

				return bEmpty;
			}
		}

		// Only the ID is required; an empty password is allowed.
		if (TextUtils.isEmpty(id)) {
			showToast(R.string.Enter_ID);
			mIdEdit.requestFocus();
		} else {
			bEmpty = false;
		}

		return bEmpty;
	}

	/**
	 * The IP scan starts only when Wi-Fi is reported and neither 3G nor 4G is; on mobile data or
	 * no network a toast is shown instead.
	 */
	private void checkNetwork() {
		// Check Network Type.
		boolean is3GNetwork = Tools.is3G(this);
		boolean is4GNetwork = Tools.is4G(this);
		boolean isWiFiNetwork = Tools.isWiFi(this);

		boolean isNetworkAvailable = true;
		if (!is3GNetwork && !is4GNetwork && !isWiFiNetwork) {
			isNetworkAvailable = false;
		}

		if (!isNetworkAvailable) // Not Connected to network.
		{
			showToast(R.string.No_Detected_Device_Disconnected_Network);
		} else {
			if (is3GNetwork || is4GNetwork) // Connected to 3G, 4G network.
			{
				showToast(R.string.No_Detected_Device_Different_Network);
			} else {
				scanIPInstaller();
			}
		}
	}

	private void scanIPInstaller() {
		Intent intent = new Intent(this, IPInstallerActivity.class);
		// The scan's answer is handled in onActivityResult under REQUEST_IPINSTALLER.
		startActivityForResult(intent, REQUEST_IPINSTALLER);
	}

	private boolean checkValidHost(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		}

		String pattern = "[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}(:[0-9]+)?|[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}+\\.[0-9]{1,3}(:[0-9]+)?";

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(target);

		// find() accepts a match anywhere in the text, not only across the whole input.
		return m.find();
	}

	private void setHttpConfig() {
		int selectedAddressType = mAddressTypeSpinner
				.getSelectedItemPosition();
		String host = mHostEdit.getText().toString();
		String port = mPortEdit.getText().toString();
		String ddnsId = mDdnsIdEdit.getText().toString();
		String id = mIdEdit.getText().toString();
		String password = mPasswordEdit.getText().toString();

		// IP entries connect by host and parsed port; DDNS entries connect by the DDNS id alone.
		if (selectedAddressType == ServerInfo.TYPE_IP) {
			mHttpConfig.setConfig(id, password, host, Integer.parseInt(port));
		} else if (selectedAddressType == ServerInfo.TYPE_DDNS) {
			mHttpConfig.setConfig(id, password, ddnsId);
		}

		// The controller must hold this config before addSession is called.
		mServerController.setWebHttpConfig(mHttpConfig);
	}

	private void addSession() {
		// Each of these three requests is answered in onHttpResult with the matching ResultData
		// type.
		mServerController.requestAddSession(this);
	}

	private void getSite() {
		mServerController.requestSiteList();
	}

	private void deleteSession() {
		mServerController.requestDeleteSession();
	}

	/**
	 * A single toast is reused, so a new message replaces the visible one instead of queueing
	 * behind it.
	 */
	private void showToast(int resId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}

		mToast.show();
	}

	/**
	 * nLength only takes effect when the toast is first created; later calls keep that toast's
	 * duration.
	 */
	private void showToastByString(String str, int nLength) {
		if (mToast == null) {
			mToast = Toast.makeText(ServerAddActivity.this, str, nLength);
		} else {
			mToast.setText(str);
		}

		mToast.show();
	}

	/**
	 * Stores the entry after a failed or refused connection; an empty name becomes "None", and if
	 * a server already has that name nothing is stored.
	 */
	private void saveByFail() {
		String name = mNameEdit.getText().toString();

		if (TextUtils.isEmpty(name)) {
			name = "None";

			mNameEdit.setText(name);

			if (isExistsName(name)) {
				showToast(R.string.Already_Exists_Server_Name);

				mNameEdit.requestFocus();

				return;
			}
		}

		onSaveData();
	}

	/**
	 * With an empty name, the site list is fetched first to supply one; otherwise the session is
	 * released first only when isDeleteSession is true, and each path ends in saveByDeleteSession.
	 */
	private void saveBySuccess(boolean isDeleteSession) {
		String name = mNameEdit.getText().toString();

		if (TextUtils.isEmpty(name)) {
			getSite();
		} else {
			if (isDeleteSession) {
				deleteSession();
			} else {
				saveByDeleteSession();
			}
		}
	}

	/**
	 * Repeats the duplicate check because the name may have just been filled from the site list.
	 */
	private void saveByDeleteSession() {
		String name = mNameEdit.getText().toString();

		if (isExistsName(name)) {
			removeDialog(DIALOG_CONNECTING_ID);

			showToast(R.string.Already_Exists_Server_Name);

			mNameEdit.requestFocus();

			return;
		}

		onSaveData();

		// onSaveData may have blanked the ID and password when their check boxes were clear; the
		// typed values are restored in memory so the login below uses them while the database
		// keeps only what the user chose to save.
		mServerInfo.mId = mIdEdit.getText().toString();
		mServerInfo.mPassword = mPasswordEdit.getText().toString();

		if (isLogin) {
			LoginManager manager = LoginManager.getInstance();
			manager.setServerInfo(mServerInfo);

			// Result code 0 opens the home screen with RESULT_OK; any other code finishes with
			// RESULT_CANCELED and a "LoginFail" extra.
			manager.login(this, new ServerController.OnQueryListener() {
				@Override
				public void onHttpResult(int requestId, int errorCode,
						ResultData data) {
					TheApp.ShowLog("d", TAG, "onHttpResult() requestId : "
							+ requestId + ", errorCode : " + errorCode);

					switch (errorCode) {
					case 0: {
						removeDialog(DIALOG_CONNECTING_ID);

						setResult(RESULT_OK);

						startActivity(new Intent(ServerAddActivity.this,
								HomeActivity.class));

						finish();

						break;
					}

					default:
						removeDialog(DIALOG_CONNECTING_ID);

						Intent intent = new Intent();
						intent.putExtra("LoginFail", true);

						setResult(RESULT_CANCELED, intent);

						finish();
						break;
					}
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * The ID is stored only when save-ID is checked and the password only when auto-login is
	 * checked. DDNS entries clear the host and force port 9999, while IP entries clear the DDNS
	 * id, so only the chosen address form is kept.
	 */
	private void onSaveData() {
		mbSaveData = true;

		String name = mNameEdit.getText().toString();
		int addressType = mAddressTypeSpinner.getSelectedItemPosition();
		String host = mHostEdit.getText().toString();
		String port = mPortEdit.getText().toString();
		String ddnsId = mDdnsIdEdit.getText().toString();
		String id = "";
		String password = "";
		boolean saveId = mSaveIdCheckBox.isChecked();
		boolean autoLogin = mAutoLoginCheckBox.isChecked();

		if (mSaveIdCheckBox.isChecked()) {
			id = mIdEdit.getText().toString();
		}

		if (mAutoLoginCheckBox.isChecked()) {
			password = mPasswordEdit.getText().toString();
		}

		if (addressType == ServerInfo.TYPE_DDNS) {
			host = "";
			port = "9999";
		} else {
			ddnsId = "";
		}

		if (mServerInfo == null) {
			mServerInfo = new ServerInfo();

			// Keeping the new row id means a second store from this screen updates the same row.
			mServerInfo.mRowId = (int) DbManager.insertServerData(name,
					addressType, host, Integer.parseInt(port), ddnsId, id,
					password, saveId, autoLogin);

			TheApp.ShowLog("d", TAG, "onSaveData() DbManager ServerRowId : "
					+ mServerInfo.mRowId);
		} else {
			boolean updateServer = DbManager.updateServerData(
					mServerInfo.mRowId, name, addressType, host,
					Integer.parseInt(port), ddnsId, id, password, saveId,
					autoLogin);
			TheApp.ShowLog("d", TAG, "onSaveData() DbManager updateServer : "
					+ updateServer);
		}

		// The in-memory record mirrors exactly what was written, including the blanked ID or
		// password.
		mServerInfo.mName = name;
		mServerInfo.mAddressType = addressType;
		mServerInfo.mHost = host;
		mServerInfo.mPort = Integer.parseInt(port);
		mServerInfo.mDdnsId = ddnsId;
		mServerInfo.mId = id;
		mServerInfo.mPassword = password;
		mServerInfo.mSaveId = saveId;
		mServerInfo.mAutoLogin = autoLogin;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.server_data_auto_add_button: {
			checkNetwork();
			break;
		}

		case R.id.server_data_help_button: {
			showDialog(DIALOG_HELP_ID);
			break;
		}

		case R.id.server_data_save_button: {
			TheApp.ShowLog("d", TAG, "onClick() Save Button Click");

			// No request is sent unless every check in isEmptyData passes.
			if (!isEmptyData()) {
				setHttpConfig();
				showDialog(DIALOG_CONNECTING_ID);

				addSession();
			}

			break;
		}

		case R.id.server_data_cancel_button: {
			TheApp.ShowLog("d", TAG, "onClick() Cancel Button Click");
			finish();

			break;
		}
		}
	}

	/**
	 * callBack function
	 */

	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData data) {
		// A null reply leaves the type at -1, which falls to the default branch.
		int requestType = -1;
		if (data != null) {
			requestType = data.getType();
			TheApp.ShowLog("d", TAG, "############ onHttpResult() requestId : "
					+ requestId + ", requestType : " + requestType
					+ ", errorCode : " + errorCode);
		} else {
			TheApp.ShowLog("d", TAG, "############ onHttpResult() response is Null");
		}

		switch (requestType) {
		// add session
		case ResultData.TYPE_ADD_SESSION: {
			// DDNS lookup failures still store the entry, through saveByFail.
			if (errorCode == Redirection.NOT_EXIST) {
				showToast(R.string.Not_Exist_DDNS);

				saveByFail();

				removeDialog(DIALOG_CONNECTING_ID);

				return;
			}

			if (errorCode == Redirection.SERVER_ERROR) {
				showToast(R.string.Connect_Fail_DDNS);

				saveByFail();

				removeDialog(DIALOG_CONNECTING_ID);

				return;
			}

			// Codes 613 and 702, like 704 and 705 below, take the success path without releasing a
			// session.
			if (errorCode == 613) {
				boolean isDeleteSession = false;
				removeDialog(DIALOG_CONNECTING_ID);
				saveBySuccess(isDeleteSession);
				return;
			}

			if (errorCode == 702) {
				boolean isDeleteSession = false;
				removeDialog(DIALOG_CONNECTING_ID);
				saveBySuccess(isDeleteSession);
				return;
			}

			if (errorCode == 706) {
				showToast(R.string.Change_Your_Password);

				saveByFail();
				removeDialog(DIALOG_CONNECTING_ID);
				return;
			}

			if (errorCode == 704 || errorCode == 705) {
				int lockTime = 0;

				// The lock time defaults to 0 when no parsed login response is present.
				if (data != null) {
					LOGINRESPONSE response = (LOGINRESPONSE) data
							.getParsingResult();

					if (response != null) {
						lockTime = response.getLockTime();
					}
				}

				String sMessage = "";

				sMessage += getString(R.string.Login_Fail);

				sMessage += " "
						+ getString(R.string.Login_Try_Again, lockTime);

				showToastByString(sMessage, Toast.LENGTH_LONG);

				removeDialog(DIALOG_CONNECTING_ID);

				boolean isDeleteSession = false;
				saveBySuccess(isDeleteSession);
				return;
			}

			// Only code 0 releases the session; its reply arrives as TYPE_DELETE_SESSION and
			// continues to saveByDeleteSession, with the connecting dialog still shown.
			if (errorCode == 0) {
				boolean isDeleteSession = true;
				saveBySuccess(isDeleteSession);
				return;
			}

			if (errorCode == 700) {
				removeDialog(DIALOG_CONNECTING_ID);

				showToast(R.string.No_Match_Id);

				saveByFail();

				return;
			}

			if (errorCode == 701) {
				removeDialog(DIALOG_CONNECTING_ID);

				// Clearing the field first means saveByFail stores an empty password.
				mPasswordEdit.getText().clear();

				showToast(R.string.No_Match_Password);

				saveByFail();

				return;
			}

			// Any other code is reported as a connection failure and the entry is still stored.
			removeDialog(DIALOG_CONNECTING_ID);

			showToast(R.string.Cannot_Connect_To_Server);

			saveByFail();

			break;
		}

		// delete session
		case ResultData.TYPE_DELETE_SESSION: {
			// Final step after the session has been released.
			saveByDeleteSession();

			break;
		}

		// site list
		case ResultData.TYPE_SITE_LIST: {
			// The site name only fills an empty name field and falls back to "None"; the session
			// is then released so the flow continues at TYPE_DELETE_SESSION.
			if (data != null) {
				SITELIST sitelist = (SITELIST) data.getParsingResult();
				String defaultName = "None";

				if (sitelist != null) {
					SITE site = sitelist.getSite(2);
					defaultName = site.getName();
				}

				String name = mNameEdit.getText().toString();

				if (TextUtils.isEmpty(name)) {
					mNameEdit.setText(defaultName);
				}
			} else {
				String name = mNameEdit.getText().toString();

				if (TextUtils.isEmpty(name)) {
					mNameEdit.setText("None");
				}
			}

			deleteSession();

			break;
		}

		default: {
			// Unknown reply types only close the dialog and report failure; nothing is stored.
			removeDialog(DIALOG_CONNECTING_ID);

			showToast(R.string.Cannot_Connect_To_Server);

			break;
		}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps auto-login implying save-ID, so a stored password always comes with a stored ID in
		// onSaveData.
		int id = buttonView.getId();

		switch (id) {
		case R.id.server_data_save_id_checkBox: {
			if (!isChecked) {
				mAutoLoginCheckBox.setChecked(false);
			}

			break;
		}

		case R.id.server_data_auto_login_checkBox: {
			if (isChecked) {
				mSaveIdCheckBox.setChecked(true);
			}

			break;
		}
		}
	}

	/**
	 * Request code shared by scanIPInstaller and onActivityResult.
	 */
	private static final int REQUEST_IPINSTALLER = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TheApp.ShowLog("d", TAG, "############ onActivityResult()");

		// A successful scan fills host and port, using 9999 when no port extra is present, and
		// forces the IP type, setting the row visibility directly.
		if (requestCode == REQUEST_IPINSTALLER && resultCode == RESULT_OK) {
			String ip = data.getStringExtra("ip");
			int port = data.getIntExtra("port", 9999);

			mHostEdit.setText(ip);
			mPortEdit.setText(String.valueOf(port));

			mAddressTypeSpinner.setSelection(0);
			mHostRelativeLayout.setVisibility(View.VISIBLE);
			mPortRelativeLayout.setVisibility(View.VISIBLE);
			mDdnsIdRelativeLayout.setVisibility(View.GONE);
		}
	}
}
