/*
 * Shows one level of a site tree as a list: child sites of the current site uid come first, then
 * the devices ordered under that site. The inner adapter rebuilds a flat uid list from LoginInfo
 * each time notifyDataSetChanged runs, and it counts the leading site rows so that a position
 * alone gives the row type. Tapping an enabled row opens the live player for that site or device.
 * A row's button drills down by asking the LiveActivityGroup tab host to replace the current view.
 * onNewIntent reuses this activity for a new site uid and rebuilds the list, and the adapter reads
 * mCurrentSiteUid, so the uid must be set before each rebuild.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.samsung.techwin.ssm.information.domain.ORDERINGDEVICE;
import com.samsung.techwin.ssm.information.domain.ORDERINGLIST;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITEUSERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGLIST;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveSiteListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LiveSiteListActivity";

	private ListView mListView = null;
	private BaseAdapter mListAdapter = null;

	/**
	 * Uid whose children are listed. 1 is the top level and is also the fallback when the intent
	 * has no "SiteUid" extra; the adapter filters by it on every rebuild.
	 */
	private int mCurrentSiteUid = 1; /* Current device level uid. */
	private TextView leftTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		TheApp.setRequestedOrientation(this);

		TheApp.ShowLog("d", TAG, "############ onCreate()");

		Intent intent = getIntent();
		if (intent != null) {
			// This is read before the adapter is created below, so the adapter's first build, run
			// from its constructor, already uses this uid.
			mCurrentSiteUid = intent.getIntExtra("SiteUid", 1);
			TheApp.ShowLog("d", TAG, "onCreate() SiteUid : " + mCurrentSiteUid);
		}

		leftTitleText = (TextView) findViewById(R.id.left_text);
		leftTitleText.setText(R.string.Site_List);
		// A child site shows its own name, as onNewIntent does.
		if (mCurrentSiteUid != 1)
			leftTitleText.setText(LoginInfo.getSite(mCurrentSiteUid).getName());

		ImageButton favoriteButton = (ImageButton) findViewById(R.id.Favorite_Tab_Button);
		favoriteButton.setOnClickListener(this);

		ImageButton siteButton = (ImageButton) findViewById(R.id.Site_Tab_Button);
		siteButton.setBackgroundResource(R.drawable.list_btn_press);

		ImageButton layoutButton = (ImageButton) findViewById(R.id.Layout_Tab_Button);
		layoutButton.setOnClickListener(this);
		// The Layout tab is disabled when the layout list for uid 1 is null or empty; this is
		// checked only here, at creation.
		ArrayList<LAYOUT> layoutArray = LoginInfo.getLayoutArray(1);
		if (layoutArray == null || layoutArray.isEmpty()) {
			layoutButton.setEnabled(false);
		}

		mListView = (ListView) findViewById(R.id.DeviceListView);
		mListAdapter = new LiveSiteListAdapter(LiveSiteListActivity.this);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
				// getView stores the enable flag in the row's holder, so a row with no visible
				// cameras only logs here and opens nothing.
				boolean enable = ((LiveSiteListAdapter.ViewHolder) v.getTag()).enable;
				if (!enable) {
					TheApp.ShowLog("d", TAG, "onItemClick() status DEACTIVATED " + pos);
				} else {
					// Positions below the adapter's site count are sites (type 0); later positions
					// are devices (type 1).
					int uid = ((LiveSiteListAdapter) mListAdapter).getUid(pos);
					int type = ((LiveSiteListAdapter) mListAdapter).getType(pos);
					openPlayer(pos, uid, type);
				}
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}
    
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// The uid is replaced before the adapter rebuild below, because that rebuild picks
			// rows by it.
			mCurrentSiteUid = intent.getIntExtra("SiteUid", 1);
          
			if(mCurrentSiteUid == 1){
				leftTitleText.setText(R.string.Site_List);
			}else{
				SITE site = LoginInfo.getSite(mCurrentSiteUid);
				leftTitleText.setText(site.getName());
			}
			
			TheApp.ShowLog("d", TAG, "onNewIntent() SiteUid : " + mCurrentSiteUid);

		}
		// notifyDataSetChanged rebuilds the uid list for the new level; invalidateViews then
		// redraws the visible rows.
		mListAdapter.notifyDataSetChanged();
		mListView.invalidateViews();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Visible rows are redrawn so the enable state and text colour follow the current camera
		// status; the uid list itself is not rebuilt here.
		mListView.invalidateViews();
		super.onResume();
		TheApp.ShowLog("d", TAG, "############ onResume()");
	}

	@Override
	public void onBackPressed() {
		TheApp.ShowLog("d", TAG, "onBackPressed()");
		// Back is passed to the hosting group. The cast requires the parent activity to be a
		// LiveActivityGroup, otherwise a ClassCastException is thrown.
		LiveActivityGroup parent = (LiveActivityGroup) getParent();
		parent.onBackPressed();
	}

	private void openPlayer(int pos, int uid, int type) {
		TheApp.ShowLog("d", TAG, "############ openPlayer()");
		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("PlayType", type);

		// For a site the count is the site's visible cameras; for a device it is that device's
		// visible cameras within the current site. For example, a device with one camera adds
		// streamCount 1, while three cameras add no streamCount extra.
		int mChildDevice = (type == 0) ? LoginInfo.getVisibleCameraArrayFromUserGroup(uid).size() : CountChildDevice(uid);

		if (mChildDevice == 1) {
			intent.putExtra("streamCount", 1);
		}

		/* Type 0 is a site, otherwise a device */
		if (type == 0) {
			intent.putExtra("SiteUid", uid);
		} else {
			// Device rows belong to the level being shown, so the current site uid is sent along
			// with the device uid.
			intent.putExtra("SiteUid", mCurrentSiteUid);
			intent.putExtra("DeviceUid", uid);
		}

		if (intent != null)
			startActivity(intent);
	}

	/**
	 * Counts the visible cameras of one device under mCurrentSiteUid, and returns 0 when LoginInfo
	 * gives no list.
	 */
	private int CountChildDevice(int deviceUid) {
		TheApp.ShowLog("d", TAG, "CountChildDevice()");
		ArrayList<CAMERA> cameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, deviceUid);
		int size = 0;
		if (cameraArray != null) {
			TheApp.ShowLog("d", TAG, "openPlayer() Camera Count : " + cameraArray.size());
			size = cameraArray.size();
		}

		return size;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only the Favorite and Layout tabs have this listener; the Site tab is this view and is
		// only shown pressed.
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

	/**
	 * Keeps one flat uid list: indexes [0, mSiteCount) hold child site uids and the rest hold
	 * device uids. For example, two child sites and three devices give five rows, with getType(1)
	 * = 0 and getType(2) = 1.
	 */
	class LiveSiteListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Integer> mdArray = new ArrayList<Integer>();
		private int mDeviceCount = 0;
		private int mSiteCount = 0;

		public LiveSiteListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Builds the first list while the activity is still in onCreate, before the adapter is
			// attached to the ListView.
			notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged() {
			// The list and counts are reset first, so the early returns below leave an empty list
			// and skip the base notification.
			mdArray.clear();
			mDeviceCount = 0;
			mSiteCount = 0;

			/* Start - Site for first Level */
			USERGROUPMAPPINGLIST userGroupMappingList = LoginInfo.getChannelsInUserGroup();

			if (userGroupMappingList == null)
				return;

			USERGROUPMAPPING userGroupMapping = userGroupMappingList.getUserGroupMapping();

			if (userGroupMapping == null)
				return;

			SparseArray<SITEUSERGROUPMAPPING> siteUserGroupMappingArray = userGroupMapping.getSiteUserGroupMappingArray();
			int array_size = siteUserGroupMappingArray.size();
			for (int i = 0; i < array_size; i++) {
				// A mapping is a child site when its parent uid equals the current uid. Rows
				// follow the SparseArray's ascending key order.
				int parentUid = siteUserGroupMappingArray.valueAt(i).getParentUid();
				int siteUid = siteUserGroupMappingArray.valueAt(i).getSiteUid();
				/* Add site */
				if (parentUid == mCurrentSiteUid) {
					mdArray.add(siteUid);
					TheApp.ShowLog("d", TAG, "notifyDataSetChanged() Site Name : " + LoginInfo.getSite(siteUid).getName());
					mSiteCount++;
				}
			}
			/* End - Site for first Level */

			/* Start - Device for first Level */
			int uid;
			ORDERINGDEVICE orderingDevice;
			// The second pass looks for the current site's own mapping and adds the devices from
			// its ordering list after the site rows.
			for (int i = 0; i < array_size; i++) {
				uid = siteUserGroupMappingArray.valueAt(i).getSiteUid();
				if (uid == mCurrentSiteUid) {
					ORDERINGLIST orderingList = LoginInfo.getOrderingList(uid);
					// A missing ordering list ends the whole scan, so no devices are added for
					// this level.
					if (orderingList == null)
						break;
					SparseArray<ORDERINGDEVICE> orderinglist = orderingList.getDeviceList();
					int tmp_size = orderinglist.size();

					for (int j = 0; j < tmp_size; j++) {
						orderingDevice = orderinglist.valueAt(j);
						uid = orderingDevice.getDeviceUid();
						DEVICE device = LoginInfo.getDevice(uid);
						// Devices unknown to LoginInfo are skipped. The contains check skips a
						// device already listed; the site rows before them are not compared.
						if (device == null)
							continue;
						if (!mdArray.subList(mSiteCount, mdArray.size()).contains(uid)) {
							mdArray.add(uid);
							TheApp.ShowLog("d", TAG, "notifyDataSetChanged() Device Name : " + device.getName());
							mDeviceCount++;
						}
					}
				}
			}
			/* End - Device for first Level */

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mdArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mdArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getUid(int position) {
			return mdArray.get(position);
		}

		public int getType(int position) {
			// Type depends only on position, so it stays correct only while mSiteCount matches
			// mdArray.
			return (position < mSiteCount) ? 0 : 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TheApp.ShowLog("d", TAG, "getView() Loading ListView Position : " + position);
			// A recycled row keeps its holder in the tag; only a new row is inflated and has its
			// views looked up.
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

			int type = 0;
			ArrayList<CAMERA> cameraArray = null;
			// Site row: the name comes from LoginInfo, and the enable state is set from the site's
			// visible cameras.
			if (position < mSiteCount) {
				type = 0;
				int siteUid = mdArray.get(position);
				holder.nameText.setText(LoginInfo.getSite(siteUid).getName());
				holder.cameraImage.setBackgroundResource(R.drawable.icon_site);
				cameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(siteUid);
				if (cameraArray == null || cameraArray.size() == 0) {
					holder.enable = false;
					holder.nameText.setTextColor(Color.GRAY);
					TheApp.ShowLog("D", TAG, "getView() Camera Size : " + (cameraArray == null ? 0 : cameraArray.size()));
				} else {
					holder.enable = true;
					holder.nameText.setTextColor(Color.WHITE);
				}
			} else {
				// Device row: only devices that LoginInfo returned at build time were added, and
				// the cameras are looked up within the current site.
				type = 1;
				int deviceUid = mdArray.get(position);
				holder.nameText.setText(LoginInfo.getDevice(deviceUid).getName());
				holder.cameraImage.setBackgroundResource(R.drawable.icon_dvr);
				cameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, deviceUid);
			}

			// For both row types, no cameras means the row is disabled and grey; otherwise it is
			// enabled and starts grey until a connected camera is found.
			if (cameraArray == null || cameraArray.size() == 0) {
				holder.enable = false;
				holder.nameText.setTextColor(Color.GRAY);
				TheApp.ShowLog("D", TAG, "getView() Camera Size : " + (cameraArray == null ? 0 : cameraArray.size()));
			} else {
				holder.enable = true;
				holder.nameText.setTextColor(Color.GRAY);
				int size = cameraArray.size();
				boolean connect = false;
				/* Shown white as soon as one camera is connected */
				for (int i = 0; i < size; i++) {
					CAMERA camera = cameraArray.get(i);
					int status = camera.getStatus();
					// Bit 0 of the status marks a connected camera. For example, status 3 gives 3
					// & 1 = 1 and the text turns white; status 2 gives 0 and the scan goes on.
					connect = (status & 1) != 0;

					if (connect) {
						holder.nameText.setTextColor(Color.WHITE);
						break;
					}
				}

				TheApp.ShowLog("D", TAG, "getView() Camera Size : " + cameraArray.size());
			}

			// The listener is set again on every bind, so a recycled row acts on its current
			// position and type.
			final int rowType = type;
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(rowType == 1){
						Intent intent = new Intent(LiveSiteListActivity.this, LiveCameraListActivity.class);
						intent.putExtra("SiteUid", mCurrentSiteUid);
						// A device row's button shows the camera list for that device in the site
						// tab, in place of this view.
						intent.putExtra("DeviceUid", (Serializable)mdArray.get(position));
						LiveActivityGroup.liveTabHGroup.replaceView(intent, LiveActivityGroup.TYPE_SITE);
					}else{
						// A site row's button opens this list again, one level down, with the
						// child site's uid.
						Intent intent = new Intent(LiveSiteListActivity.this, LiveSiteListActivity.class);
						intent.putExtra("SiteUid", (Serializable)mdArray.get(position));
						LiveActivityGroup.liveTabHGroup.replaceView(intent, LiveActivityGroup.TYPE_SITE);	
					}				
				}
			});

			return convertView;
		}

		/**
		 * enable is written by getView and read by the item click listener to decide whether a tap
		 * opens the player.
		 */
		private class ViewHolder {
			ImageView cameraImage;
			TextView nameText;
			Button editButton;
			boolean enable = false;
		}
	}
}
