/*
 * Shows the saved servers and returns the row id of the one the user taps to the activity that
 * started it, finishing with RESULT_OK. The list is reloaded from the database in every onResume,
 * so changes made in ServerAddActivity or ServerDeleteActivity appear on return. The options menu
 * always offers Add, and offers Edit and Delete only when servers exist. Edit either opens the
 * only server directly or sets mbEditMode, so the next tap edits instead of selecting.
 */
package com.bravidex.ssm.server;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.MyCrypto;

import java.util.ArrayList;

public class ServerListActivity extends ListActivity {

	private final static String TAG = "ServerListActivity";

	/**
	 * Menu.FIRST, +1 and +2 keep the three item ids distinct for onOptionsItemSelected.
	 */
	private final static int ADD_SERVER_MENU_ID = Menu.FIRST;
	private final static int EDIT_SERVER_MENU_ID = Menu.FIRST + 1;
	private final static int DELETE_SERVER_MENU_ID = Menu.FIRST + 2;

	/**
	 * The same list object is passed to mAdapter, so what loadServerList refills is what the list
	 * shows after notifyDataSetChanged.
	 */
	private ArrayList<ServerInfo> mServerList = new ArrayList<ServerInfo>();

	private ServerListAdapter mAdapter;

	/**
	 * Set by setEditMode and cleared in onPause, so edit mode lasts only until the user leaves the
	 * screen, including when the editor opens.
	 */
	private boolean mbEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		TheApp.setRequestedOrientation(this);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		TextView titleText = (TextView) findViewById(R.id.left_text);
		titleText.setText(R.string.Server_List);

		mAdapter = new ServerListAdapter(this, mServerList, ServerListAdapter.ServerListActivity);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (mbEditMode) {
			mAdapter.editServer(position);
		} else {
			Intent resultIntent = new Intent();
			// The caller receives the database row id under the key "rowId", not the list
			// position.
			resultIntent.putExtra("rowId", mServerList.get(position).mRowId);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		TheApp.ShowLog("d", TAG, "############ onResume()");

		// Reloading here rather than in onCreate keeps the list current after returning from the
		// add, edit or delete screens.
		loadServerList();
		mAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mbEditMode = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared and rebuilt each time the menu is about to show, so Edit and Delete appear or
		// vanish as the server count changes.
		menu.clear();

		menu.add(0, ADD_SERVER_MENU_ID, 0, R.string.Add).setIcon(android.R.drawable.ic_menu_add);
		if (mServerList.size() > 0) {
			menu.add(0, EDIT_SERVER_MENU_ID, 0, R.string.Edit).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, DELETE_SERVER_MENU_ID, 0, R.string.Delete).setIcon(android.R.drawable.ic_menu_delete);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case ADD_SERVER_MENU_ID:
			addServer();
			break;

		case EDIT_SERVER_MENU_ID:
			setEditMode();
			break;

		case DELETE_SERVER_MENU_ID:
			deleteServer();
			break;

		}
		// Returns true for any item, including ids not handled in the switch.
		return true;
	}

	private void setEditMode() {
		// A single server needs no choice, so it opens the editor at once without entering edit
		// mode; with more servers, the next row tap is routed to editServer.
		if (mServerList.size() == 1) {
			mAdapter.editServer(0);
		}
		else {
			mbEditMode = true;
			Toast.makeText(ServerListActivity.this, R.string.Select_Edit_Server, Toast.LENGTH_SHORT).show();			
		}
	}

	private void deleteServer() {
		// The toast prompts for a choice that is made on the ServerDeleteActivity screen being
		// started.
		Toast.makeText(ServerListActivity.this, R.string.Select_Delete_Server, Toast.LENGTH_SHORT).show();
		Intent in = new Intent(this, ServerDeleteActivity.class);
		startActivity(in);
	}

	private void addServer() {
		Intent in = new Intent(this, ServerAddActivity.class);
		startActivity(in);
	}

	/**
	 * Uses the same row-to-ServerInfo mapping as ServerDeleteActivity.getServerList: id and
	 * password are decrypted with TheApp.randomSeed, save_id and auto_login are true only when
	 * stored as 1, and a null cursor leaves the list empty.
	 */
	private void loadServerList() {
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

		Cursor serverListDB = DbManager.getServerList();
		if (serverListDB != null) {
			if (serverListDB.getCount() > 0) {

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
				}
				while (serverListDB.moveToNext());
			}
			serverListDB.close();
		}
	}
}
