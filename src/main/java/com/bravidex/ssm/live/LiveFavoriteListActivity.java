/*
 * Shows the current server's saved favorite camera groups as a list inside the live tab group, and
 * tapping a row starts LivePlayerActivity for that group. loadFavoriteList clears and refills
 * mFavoriteList from the database on create and on every resume. The adapter holds that same list
 * object, so the list is changed in place and never replaced. The site and layout tab buttons, the
 * edit and delete menu items, and the empty-list handler all swap the visible tab content through
 * the static LiveActivityGroup.liveTabHGroup.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.management.LAYOUT;

import java.util.ArrayList;

public class LiveFavoriteListActivity extends Activity implements
		View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "LiveFavoriteListActivity";
	private TextView TitleText;

	private static final int EDIT_MENU_ID = 0x1;
	/**
	 * The Delete and Edit ids only need to differ; onOptionsItemSelected dispatches on them.
	 */
	private static final int DELETE_MENU_ID = 0x0;

	private FavoriteAdapter mFavoriteListAdapter;
	private ArrayList<FavoriteData> mFavoriteList = new ArrayList<FavoriteData>();
	private ServerInfo mServerInfo;
	private ListView mListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the parent activity's context, so this activity expects to run embedded in
		// an activity group.
		View setview = LayoutInflater.from(this.getParent()).inflate(R.layout.favoritelist, null);

		setContentView(setview);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		mServerInfo = LoginInfo.getServerInfo();

		TitleText = (TextView) findViewById(R.id.left_text);
		TitleText.setText(R.string.Favorite_List);

		ImageButton mLeftToggleBtn = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		mLeftToggleBtn.setBackgroundResource(R.drawable.list_btn_press);

		ImageButton mRightToggleBtn = (ImageButton) findViewById(R.id.Site_Tab_Button);
		mRightToggleBtn.setOnClickListener(this);
		
		ImageButton mLayoutToggleBtn = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		mLayoutToggleBtn.setOnClickListener(this);
		// The layout tab is disabled when uid 1 has no layouts under it, whether the array is null
		// or empty.
		ArrayList<LAYOUT> mLayoutArray = LoginInfo.getLayoutArray(1);
		if (mLayoutArray == null || mLayoutArray.isEmpty()) {
			mLayoutToggleBtn.setEnabled(false);
		}

		mFavoriteListAdapter = new FavoriteAdapter(this, mFavoriteList);

		mListView = (ListView) findViewById(R.id.DeviceListView);
		mListView.setAdapter(mFavoriteListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				openPlayer(pos);
			}
		});

		loadFavoriteList();
		if (mFavoriteList.isEmpty()) {
			// Sending the message queues the switch to the site tab, so it runs after onCreate has
			// finished rather than in the middle of it.
			mHandler.sendEmptyMessage(0);
		}
		
	}

	@Override
	protected void onResume() {

		TheApp.ShowLog("d", TAG, "############ onResume()");
		// Reloading on every resume picks up changes made by the edit and delete screens. The
		// adapter is then notified because its list was refilled in place.
		loadFavoriteList();
		mFavoriteListAdapter.notifyDataSetChanged();
		mListView.invalidateViews();

		super.onResume();

	}

	public void onBackPressed() {
		super.onBackPressed();
		Tools.killProcess(this);
	}

	public void onClick(View v) { // Toggle Button (Site List, Layout List)

		switch (v.getId()) {

		case R.id.Site_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_SITE);
			break;
		case R.id.Layout_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_LAYOUT); 
			break;
		}
	}

	private void openPlayer(int pos) {
		TheApp.ShowLog("d", TAG, "############ openPlayer()");

		FavoriteData favoriteData = mFavoriteList.get(pos);
					
		Intent in = new Intent(LiveFavoriteListActivity.this,
				LivePlayerActivity.class);


		// PlayType 4 marks favorite playback; the layout list uses 3.
		in.putExtra("PlayType",	4);		
		in.putExtra("FavoriteCameraUid", favoriteData.cameraUid);
		in.putExtra("FavoriteComment", favoriteData.comment);

		int cameraCount = favoriteData.cameraUid.length;
		// Picks the smallest square grid that fits every camera, capped at 4x4. For 4 cameras,
		// sqrt(3) truncates to 1, giving a factor of 2 and 4 streams. For 5 cameras, sqrt(4) is 2,
		// giving a factor of 3 and 9 streams. With 17 or more cameras the factor is 5, so 16
		// streams are used. With 0 cameras, sqrt(-1) is NaN, which casts to 0, giving 1 stream.
		int tmpStreamCountFactor = (int) Math.sqrt((double)cameraCount - 1) + 1;
		int streamCount = 0;
		if (tmpStreamCountFactor < 5) {
			streamCount = tmpStreamCountFactor * tmpStreamCountFactor;
		} else {
			streamCount = 16;
		}
		in.putExtra("streamCount", streamCount);

		if (in != null) {
			startActivity(in);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;

		// The menu is rebuilt each time it opens. Returning false while the list is empty keeps it
		// from showing.
		menu.clear();
		if (mFavoriteList.size() > 0) {
			menu.add(0, EDIT_MENU_ID, 0, R.string.Edit)
			.setIcon(android.R.drawable.ic_menu_edit);
			menu.add(0, DELETE_MENU_ID, 0, R.string.Delete)
			.setIcon(android.R.drawable.ic_menu_delete);
		} else {
			// Don't show on options menu 
			result = false;
		}

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_MENU_ID:
			showDeleteFavoriteList();
			break;
		case EDIT_MENU_ID:
			showEditFavoriteList();
			break;
		}
		return true;
	}

	private void showEditFavoriteList() {
		
		Intent intent = new Intent(this, LiveFavoriteEditActivity.class);
		// The editor replaces this view inside the favorite tab instead of starting as a separate
		// activity.
		LiveActivityGroup.liveTabHGroup.replaceView(intent, LiveActivityGroup.TYPE_FAVORITE);
	}
	
	private void showDeleteFavoriteList() {
		
		Intent intent = new Intent(this, LiveFavoriteDeleteActivity.class);
		LiveActivityGroup.liveTabHGroup.replaceView(intent, LiveActivityGroup.TYPE_FAVORITE);
	}
	
	private void loadFavoriteList() {
		mFavoriteList.clear();
		// Only favorites of the logged-in server's row id are read. A null cursor leaves the list
		// empty.
		Cursor cursor = DbManager.selectFavoriteList(mServerInfo.mRowId);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// moveToFirst is reached only when the count is positive, so the do/while always
				// starts on a valid row.
				cursor.moveToFirst();
				do {
					FavoriteData data = new FavoriteData();

					data.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
					data.thumbnail = cursor.getBlob(cursor
							.getColumnIndex("thumbnail"));
					byte[] cameraUid = cursor.getBlob(cursor
							.getColumnIndex("camera_uid"));
					// The camera_uid blob is deserialized and cast to int[]. Any other object type
					// would throw ClassCastException here.
					data.cameraUid = (int[]) Tools.byteArrayToObject(cameraUid);
					data.comment = cursor.getString(cursor
							.getColumnIndex("comment"));
					data.sequence = cursor.getInt(cursor
							.getColumnIndex("sequence"));

					mFavoriteList.add(data);
				} while (cursor.moveToNext());

			}
			cursor.close();

		}
	}

	/**
	 * Every message switches to the site tab; the message contents are ignored.
	 */
	Handler mHandler = new Handler() { // Moves to the site list

		@Override
		public void handleMessage(Message msg) {
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_SITE);
		}
	};
}
