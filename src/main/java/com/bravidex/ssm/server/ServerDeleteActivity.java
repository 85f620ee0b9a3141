/*
 * Lets the user tick one or more saved servers and delete them, together with their bookmarks and
 * thumbnail directories. onCreate loads every server row through getServerList into mServerList,
 * which a delete-mode ServerListAdapter shares and draws with check boxes. Row taps toggle a box
 * and keep Delete enabled only while something is ticked. Confirming starts showProgress, which
 * runs the deletion on a worker thread behind a spinner that cannot be cancelled, then messages
 * mHandler to close the spinner and leave.
 */
package com.bravidex.ssm.server;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.MyCrypto;
import com.bravidex.ssm.util.Tools;

import java.util.ArrayList;

public class ServerDeleteActivity extends ListActivity implements View.OnClickListener {

	private static final String TAG = "ServerDeleteActivity";

	private static final int DELETE_ALERT_ID = 0;
	private static final int DELETE_PROGRESS_ID = 1;

	/**
	 * Filled by getServerList and shared by reference with mServerAdapter, whose check flags on
	 * these entries decide what gets deleted.
	 */
	private ArrayList<ServerInfo> mServerList = new ArrayList<ServerInfo>();

	private ServerListAdapter mServerAdapter;
	private Button mDeleteButton;
	private Button mCancelButton;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch
	 * dialogs even though the message is sent from the deletion worker.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			removeDialog(DELETE_PROGRESS_ID);
			// Leaves once deletion is done; the server list screen reloads from the database in
			// its onResume, so removed servers disappear there.
			onBackPressed();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TheApp.ShowLog("d", TAG, "############ onCreate()");

		setContentView(R.layout.list_del);
		TheApp.setRequestedOrientation(this);

		TextView titleText = (TextView) findViewById(R.id.left_text);
		titleText.setText(R.string.Delete_Server);

		mDeleteButton = (Button)findViewById(R.id.Delete_Button);
		mCancelButton = (Button)findViewById(R.id.Cancel_Button);

		mDeleteButton.setEnabled(false);

		mDeleteButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		getServerList();

		mServerAdapter = new ServerListAdapter(this, mServerList, ServerListAdapter.ServerDeleteActivity);
		// Starts with every check box cleared, so deletion needs an explicit choice.
		mServerAdapter.setAllChecked(false);
		setListAdapter(mServerAdapter);

		// With exactly one saved server it is preselected and deletable at once; with zero servers
		// nothing is checked and Delete stays disabled.
		if (mServerList.size() == 1) {
			mServerAdapter.setChecked(0);
			mDeleteButton.setEnabled(true);
		}

		getListView().invalidateViews();
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.Delete_Button:
				showDialog(DELETE_ALERT_ID);
				break;

			case R.id.Cancel_Button:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// setChecked toggles rather than sets, so a second tap unticks the row; tick A, tick B,
		// untick A still leaves Delete enabled because isChecked looks at every row.
		mServerAdapter.setChecked(position);

		if (mServerAdapter.isChecked())
		{
			mDeleteButton.setEnabled(true);
		}
		else
		{
			mDeleteButton.setEnabled(false);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DELETE_ALERT_ID:
			String alertMessage = getString(R.string.Check_Bookmark);

			dialog = new AlertDialog.Builder(ServerDeleteActivity.this)
			.setIcon(android.R.drawable.ic_menu_delete)
			.setTitle(R.string.Delete_Server)
			.setMessage(alertMessage)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					showProgress();
				}
			})
			.setNegativeButton(R.string.Cancel, null)
			.create();
			return dialog;
			
		case DELETE_PROGRESS_ID:
			ProgressDialog processDialog = new ProgressDialog(this);
			dialog = processDialog;

			processDialog.setMessage(getText(R.string.Deleting));
			processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the user cannot leave while the worker is still deleting; only
			// mHandler closes it.
			processDialog.setCancelable(false);
			break;

        default:
        	dialog = super.onCreateDialog(id);
            break;
        }

		return dialog;
	}

	private void getServerList() {
		mServerList.clear();

		int rowId;
		int idxRowId;

		String name;
		int idxName;

		int addressType;
		int idxAddressType;

		String host;
		int idxHost;

		int port;
		int idxPort;

		String ddnsId;
		int idxDdnsId;

		String id;
		int idxId;

		String password;
		int idxPassword;

		int saveIdSetting;
		int idxSaveIdSetting;

		boolean saveId;
		boolean autoLogin;

		int autoLoginSetting;		
		int idxAutoLoginSetting;

		// Each row becomes a ServerInfo; the id and password columns are stored encrypted and are
		// decrypted with TheApp.randomSeed. The cursor is closed after the loop, and a null cursor
		// leaves the list empty.
		Cursor serverListDB = DbManager.getServerList();
		if (serverListDB != null) {
			if (serverListDB.getCount() > 0)
			{
				serverListDB.moveToFirst();
				do {
					ServerInfo data = new ServerInfo();

					idxRowId = serverListDB.getColumnIndex("rowid");
					idxName = serverListDB.getColumnIndex("name");
					idxAddressType = serverListDB.getColumnIndex("address_type");
					idxHost = serverListDB.getColumnIndex("host");
					idxPort = serverListDB.getColumnIndex("port");
					idxDdnsId = serverListDB.getColumnIndex("ddns_id");
					idxId = serverListDB.getColumnIndex("id");
					idxPassword = serverListDB.getColumnIndex("password");
					idxSaveIdSetting = serverListDB.getColumnIndex("save_id");
					idxAutoLoginSetting = serverListDB.getColumnIndex("auto_login");

					rowId = serverListDB.getInt(idxRowId);
					name = serverListDB.getString(idxName);
					addressType = serverListDB.getInt(idxAddressType);
					host = serverListDB.getString(idxHost);
					port = serverListDB.getInt(idxPort);
					ddnsId = serverListDB.getString(idxDdnsId);
					id = MyCrypto.decrypt(TheApp.randomSeed, serverListDB.getString(idxId));
					password = MyCrypto.decrypt(TheApp.randomSeed, serverListDB.getString(idxPassword));
					saveIdSetting = serverListDB.getInt(idxSaveIdSetting);
					autoLoginSetting = serverListDB.getInt(idxAutoLoginSetting);

					// Only a stored value of exactly 1 counts as enabled; 0 or any other number
					// gives false.
					saveId = (saveIdSetting == 1) ? true : false;
					autoLogin = (autoLoginSetting == 1) ? true : false;

					data.mRowId = rowId;
					data.mName= name;
					data.mAddressType = addressType;
					data.mHost = host;
					data.mPort = port;
					data.mDdnsId = ddnsId;
					data.mId = id;
					data.mPassword = password;
					data.mSaveId = saveId;
					data.mAutoLogin = autoLogin;

					mServerList.add(data);

				} while (serverListDB.moveToNext());
			}
			serverListDB.close();
		}
	}

	private void showProgress() {
		showDialog(DELETE_PROGRESS_ID);
		Thread deleteProcess = new Thread(new Runnable() {
			public void run() {
				// Indices into mServerList in ascending order, taken from the adapter's check
				// flags at the moment the worker starts.
				ArrayList<Integer> deleteIndex = mServerAdapter.getCheckedList();

				for (int i = 0; i < deleteIndex.size(); i++) {
					int idx = deleteIndex.get(i);

					int rowId = mServerList.get(idx).mRowId;

					// Server rows are deleted by name, while bookmarks and thumbnails are keyed by
					// the row id read before this call.
					DbManager.deleteServerData(mServerList.get(idx).mName);

					DbManager.deleteBookmarkItemByServer(rowId);

					Tools.deleteThumbnailDirectory(ServerDeleteActivity.this, rowId);
				}
				// Sent once every checked server has been processed; mHandler ignores the what
				// value.
				mHandler.sendEmptyMessage(0);
			}
		});
		deleteProcess.start();
	}
}
