/*
 * Lists the cameras of one device in a site and opens the live player for a tapped camera, as a
 * child screen of LiveActivityGroup. The site uid and device come from intent extras, first in
 * onCreate and again in onNewIntent, and are kept in mCurrentSiteUid and mDevice. The inner
 * adapter reads both fields on every notifyDataSetChanged to reload the visible cameras from
 * LoginInfo. Each row's text colour shows whether LoginInfo reports the camera as connected. The
 * favorite and layout tabs switch the group's view, and back is handed to the group.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.util.ArrayList;

public class LiveCameraListActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "LiveCameraListActivity";
	private ListView mListView = null;
	private BaseAdapter mListAdapter;
	/**
	 * Site uid from the "SiteUid" extra, -1 when the extra is absent; the adapter passes it to
	 * LoginInfo on every reload.
	 */
	private int mCurrentSiteUid;
	/**
	 * Device whose cameras are listed; the adapter reads its uid on every reload, so it must be
	 * set before the adapter is built.
	 */
	private DEVICE mDevice;
	private TextView mTitleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		TheApp.ShowLog( "d", TAG, "############ onCreate()" );
		
		Intent in = getIntent();
		if(in != null)
		{
			mCurrentSiteUid = in.getIntExtra("SiteUid", -1);
			int deviceUid = in.getIntExtra("DeviceUid", -1);
			mDevice = LoginInfo.getDevice(deviceUid);
		}
		
		mTitleText = (TextView)findViewById(R.id.left_text);
		mTitleText.setText(mDevice.getName());
		TheApp.ShowLog( "d", TAG, "############ onCreate() Site : " + mCurrentSiteUid + ", DeviceName : " + mDevice.getName() );
		
		ImageButton favoriteButton = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		favoriteButton.setOnClickListener(this);

		ImageButton siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		// The site tab is drawn pressed and, unlike the other two tabs, gets no click listener.
		siteButton.setBackgroundResource(R.drawable.list_btn_press);
		
		ImageButton layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setOnClickListener(this);
		// The layout tab is disabled when LoginInfo returns null or an empty list for argument 1.
		ArrayList<LAYOUT> layoutArray = LoginInfo.getLayoutArray(1);
		if (layoutArray == null || layoutArray.isEmpty()) {
			layoutButton.setEnabled(false);
		}
		
		mListView = (ListView) findViewById(R.id.DeviceListView);
		// The adapter constructor already calls notifyDataSetChanged, which loads cameras from
		// mCurrentSiteUid and mDevice, so this line must stay after the intent is read.
		mListAdapter = new CameraListAdapter(LiveCameraListActivity.this);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				LiveCameraListActivity.this.openPlayer(pos);
			}

		});
	}

	/**
	 * Takes the tapped row's device and camera uids from the adapter and starts LivePlayerActivity
	 * with PlayType 2 and a streamCount of 1.
	 */
	private void openPlayer(int pos) {
		TheApp.ShowLog( "d", TAG, "############ openPlayer()" );
		// The device uid is the camera's parent uid, not read from mDevice.
		int deviceUid = ((CameraListAdapter) mListAdapter).getDeviceUid(pos);
		int cameraUid = ((CameraListAdapter) mListAdapter).getCameraUid(pos);

		Intent i = new Intent(this, LivePlayerActivity.class);
		i.putExtra("PlayType", 2);
		i.putExtra("DeviceUid", deviceUid);
		i.putExtra("CameraUid", cameraUid);
		i.putExtra("streamCount", 1);
		if (i != null)
			startActivity(i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.Favorite_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_FAVORITE);
			break;
		case R.id.Layout_Tab_Button:
			LiveActivityGroup.liveTabHGroup.changeView(LiveActivityGroup.TYPE_LAYOUT);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The activity is reused for another device: the extras are read again and the title is
		// updated before the list refresh below.
		TheApp.ShowLog( "d", TAG, "############ onNewIntent()" );
		if(intent != null)
		{
			mCurrentSiteUid = intent.getIntExtra("SiteUid", -1);
			int deviceUid = intent.getIntExtra("DeviceUid", -1);
			mDevice = LoginInfo.getDevice(deviceUid);
			mTitleText.setText(mDevice.getName());
			TheApp.ShowLog( "d", TAG, "############ onNewIntent() Site : " + mCurrentSiteUid + ", DeviceName : " + mDevice.getName() );
		}
		// This reload has to come after mCurrentSiteUid and mDevice change, because
		// notifyDataSetChanged queries with them; invalidateViews then redraws the rows already on
		// screen.
		mListAdapter.notifyDataSetChanged();
		mListView.invalidateViews();
		super.onNewIntent(intent);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}	

	@Override
	public void onBackPressed() {
		// getParent() is cast to LiveActivityGroup, so this activity must run as a child of that
		// group.
		LiveActivityGroup parentA = (LiveActivityGroup) getParent();
		parentA.onBackPressed();
	}

	/**
	 * Holds the cameras for the current site and device; the list is only replaced inside
	 * notifyDataSetChanged.
	 */
	class CameraListAdapter extends BaseAdapter {		
		private LayoutInflater mInflater;
		private ArrayList<CAMERA> mCameraArray;

		public CameraListAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Re-queries LoginInfo before calling super, so each refresh, including the one from
			// the constructor, shows the current visible cameras.
			mCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, mDevice.getUid());
			TheApp.ShowLog( "d", TAG, "notifyDataSetChanged() Camera Count : " + mCameraArray.size() );
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list yields zero rows.
			return (mCameraArray == null) ? 0 : mCameraArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mCameraArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public int getDeviceUid(int position) {
			return mCameraArray.get(position).getParentUid();
		}

		public int getCameraUid(int position) {
			return mCameraArray.get(position).getUid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// New row views get their child views cached in a ViewHolder tag; recycled rows reuse
			// that holder instead of calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.devicelist_row, null);
				holder = new ViewHolder();
				holder.cameraImage = (ImageView) convertView.findViewById(R.id.img);
				holder.nameText = (TextView) convertView.findViewById(R.id.text);
				holder.editButton = (Button) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.cameraImage.setBackgroundResource(R.drawable.icon_cam);
			holder.nameText.setText(mCameraArray.get(position).getName());
			// The row layout has an edit button, which this list always hides.
			holder.editButton.setVisibility(View.GONE);
			
			int cameraUid = mCameraArray.get(position).getUid();
			// With no system info the name is grey; with info it is white only when the status has
			// the STATUS_CONNECT bit set, and grey otherwise.
			SYSTEMINFO camSysInfo = LoginInfo.getSystemInfo(cameraUid);
			
			if(camSysInfo == null){
				holder.nameText.setTextColor(Color.GRAY);
			}else{
				int status = camSysInfo.getStatus();
				// lowest status bit marks a connected camera
				if((status & SYSTEMINFO.STATUS_CONNECT) != 0)
					holder.nameText.setTextColor(Color.WHITE);
				else
					holder.nameText.setTextColor(Color.GRAY);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView cameraImage; 
			TextView nameText;
			Button editButton;
		}
	}
}
