/*
 * Lists the child sites of the current site, followed by the devices ordered under that site,
 * using the login's user-group mapping and ordering lists. The inner adapter packs both kinds into
 * one integer list: the first mSiteCount entries are site uids and the rest are device uids, and
 * getType and getUid depend on that split. Tapping a site opens this activity again with that site
 * uid through SearchActivityGroup, and tapping a device opens SearchCameraListActivity with the
 * site and device uids. A row is drawn white when at least one of its visible cameras reports
 * playback 1, and grey otherwise. mCurrentSiteUid is shared with the adapter, so it must be set
 * before the adapter rebuilds.
 */
package com.bravidex.ssm.search;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.domain.ORDERINGDEVICE;
import com.samsung.techwin.ssm.information.domain.ORDERINGLIST;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITEUSERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGLIST;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.util.ArrayList;

public class SearchSiteListActivity extends ListActivity
{
	private static final String TAG = "SearchServerListActivity";
	
	private BaseAdapter mListAdapter = null;
	/**
	 * Uid whose children are listed; 1 is used when no extra arrives and keeps the generic
	 * Site_List title. The adapter filters on this value each time it rebuilds.
	 */
	private int mCurrentSiteUid = 1;
	private TextView leftTitleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		TheApp.setRequestedOrientation(this);
		TheApp.ShowLog("d", TAG, "############ onCreate()");
		
		Intent intent = getIntent();
		if (intent != null)
		{
			// Read before the adapter is built, because the adapter's constructor rebuilds the
			// list using this uid.
			mCurrentSiteUid = intent.getIntExtra("SiteUid", 1);
			
			TheApp.ShowLog("d", TAG, "onCreate() SiteUid : " + mCurrentSiteUid);
		}
			
		leftTitleText= (TextView) findViewById(R.id.left_text);
		leftTitleText.setText(R.string.Site_List);
		mListAdapter = new SearchSiteListAdapter(this);
        setListAdapter(mListAdapter); 
	}
	
	@Override
    public void onBackPressed()
	{
		// Back is handed to the hosting group; the cast expects this activity to run inside a
		// SearchActivityGroup.
		SearchActivityGroup parent = (SearchActivityGroup)this.getParent();
		parent.onBackPressed();
	}
	
	@Override
	protected void onResume()
	{
		TheApp.ShowLog("d", TAG, "############ onResume()");
		
		// Redraws rows so their white or grey colour reflects current system info, without
		// rebuilding the list.
		getListView().invalidateViews();
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			// When this instance receives a new intent it switches to the given site: uid 1
			// restores the Site_List title, and any other uid shows that site's name.
			mCurrentSiteUid = intent.getIntExtra("SiteUid", 1);
			if(mCurrentSiteUid == 1)
			{
				leftTitleText.setText(R.string.Site_List);
			}
			else{
				SITE inSite = LoginInfo.getSite(mCurrentSiteUid);
				leftTitleText.setText(inSite.getName());
			}
			if(mCurrentSiteUid == 2)
			{
			}
				
			TheApp.ShowLog("d", TAG, "onNewIntent() SiteUid : " + mCurrentSiteUid);
		}
		
		// The list must be rebuilt because the uid may have changed; invalidateViews then redraws
		// recycled rows.
		mListAdapter.notifyDataSetChanged();
		getListView().invalidateViews();
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Type comes from the position split, e.g. with 2 sites and 3 devices, position 3 gives
		// type 1 and getUid returns mdArray.get(3), a device uid.
		int type = ((SearchSiteListAdapter)mListAdapter).getType(position);
		int uid = ((SearchSiteListAdapter)mListAdapter).getUid(position);
		
		if (type == 1)
		{
			Intent intent = new Intent(SearchSiteListActivity.this, SearchCameraListActivity.class);
			intent.putExtra("SiteUid", mCurrentSiteUid);
			intent.putExtra("DeviceUid", uid);
			SearchActivityGroup.searchTabHGroup.replaceView(intent);
		}
		else {
			Intent intent = new Intent(SearchSiteListActivity.this, SearchSiteListActivity.class);
			intent.putExtra("SiteUid", uid);
			SearchActivityGroup.searchTabHGroup.replaceView(intent);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	
	class SearchSiteListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * Sites first, then devices, in the order the two passes of notifyDataSetChanged append
		 * them.
		 */
		private ArrayList<Integer> mdArray = new ArrayList<Integer>();
		private int mDeviceCount = 0;
		/**
		 * Boundary index in mdArray: positions below it are sites.
		 */
		private int mSiteCount = 0;
		
		public SearchSiteListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			// Builds the initial list; field initializers have already run, so mdArray exists
			// here.
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// Cleared first, so when the mapping is missing the early returns leave an empty list.
			mdArray.clear();
			mDeviceCount = 0;
			mSiteCount = 0;
			
			USERGROUPMAPPINGLIST currentUserGroupMappingList = LoginInfo.getChannelsInUserGroup();
			if (currentUserGroupMappingList == null)
			{
				return;
			}
			
			USERGROUPMAPPING currentUserGroupMapping = currentUserGroupMappingList.getUserGroupMapping();
			if (currentUserGroupMapping == null)
			{
				return;
			}
			
			SparseArray<SITEUSERGROUPMAPPING> currentSiteArray = currentUserGroupMapping.getSiteUserGroupMappingArray();
			
			int siteCount = currentSiteArray.size();
			// First pass: each mapped site whose parent uid equals the current uid is appended,
			// e.g. with current uid 1, every site with parentUid 1, in SparseArray key order.
			for (int i = 0; i < siteCount; i ++)
			{
				int parentUid = currentSiteArray.valueAt(i).getParentUid();
				int uid = currentSiteArray.valueAt(i).getSiteUid();
				
				if (parentUid == mCurrentSiteUid) {
					mdArray.add(uid);
					TheApp.ShowLog("d", TAG, "notifyDataSetChaned() Site name : " + LoginInfo.getSite(uid).getName());
					++mSiteCount;
				}
			}
			
			// Second pass finds the current site's own entry and appends its ordered devices after
			// the sites.
			for (int i = 0; i < siteCount; i ++)
			{
				int uid = currentSiteArray.valueAt(i).getSiteUid();
				
				if (uid == mCurrentSiteUid) {
					ORDERINGLIST currentOrderingList = LoginInfo.getOrderingList(uid);
					if (currentOrderingList == null)
					{
						// Ends the outer scan, so the list holds only sites when the current site
						// has no ordering list.
						break;
					}
					
					SparseArray<ORDERINGDEVICE> currentDeviceArray = currentOrderingList.getDeviceList();
					int deviceCount = currentDeviceArray.size();
					
					for (int j = 0; j < deviceCount; j ++)
					{
						int deviceUid = 0;
						deviceUid = currentDeviceArray.valueAt(j).getDeviceUid();
						DEVICE tempDevice = LoginInfo.getDevice(deviceUid);
						
						if (tempDevice != null) {
							// The duplicate check covers only the device part, from mSiteCount on,
							// so each device uid appears once even if it matches a site uid.
							if (!mdArray.subList(mSiteCount, mdArray.size()).contains(deviceUid)) {
								mdArray.add(deviceUid);
								TheApp.ShowLog("d", TAG, "notifyDataSetChanged() Device name : " + tempDevice.getName());
								++mDeviceCount;
							}
						}
					}
				}
			}
		
			
			// Observers are notified only after both passes have filled the list.
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mdArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mdArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		public int getUid(int pos)
		{
			return mdArray.get(pos);
		}
		
		/**
		 * Compares pos with mSiteCount; this is valid only while the list matches the last
		 * rebuild.
		 */
		public int getType(int pos)
		{
			// Site : 0, Device : 1
			return pos < mSiteCount ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and caches child views once per row view; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.devicelist_row, null);
				holder = new ViewHolder();
				holder.cameraImage = (ImageView) convertView.findViewById(R.id.img);
				holder.nameText = (TextView) convertView.findViewById(R.id.text);
				holder.editButton = (Button) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reset because a recycled holder still carries the previous row's state.
			holder.enable = false;
			
			String name = "";

			
			if (position < mSiteCount)
			{
				//Site
				holder.enable = false;
				
				int siteUid = mdArray.get(position);
				SITE site = LoginInfo.getSite(siteUid);
				name = site.getName();
				
				holder.nameText.setText(name);
				holder.cameraImage.setBackgroundResource(R.drawable.icon_site);
				
				boolean cameraEnable = false;
				
				ArrayList<CAMERA> tempCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(siteUid);
				int cameraCount = 0;
				if(tempCameraArray != null)
					cameraCount= tempCameraArray.size();
				// Stops at the first camera whose system info reports playback 1; cameras without
				// system info are skipped.
				for (int i = 0; i < cameraCount; i ++)
				{
					CAMERA tc = tempCameraArray.get(i);
					int cameraUid = tc.getUid();
					SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(cameraUid);
					if (systemInfo == null) continue;
                    
                    boolean playback = false;
                    if (systemInfo.getPlayback() == 1) playback = true;
                    
                    if (playback == false) continue;
					cameraEnable = true;
					break;
				}
				
				// 선정된 Site에 해당 카메라가 1개 이상 있는지
				if (cameraEnable)
				{
					if (tempCameraArray != null && tempCameraArray.size() != 0) {
						holder.enable = true;
					}
					else
						holder.enable = false;
				}
			}
			else
			{
				// Device
				int deviceId = mdArray.get(position);
				DEVICE d = LoginInfo.getDevice(deviceId);
				boolean cameraEnable = false;
				
				holder.enable = false;
				// Device rows look up cameras by both the current site uid and the device uid.
				ArrayList<CAMERA> tempCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, deviceId);
				int cameraCount = 0;
				if(tempCameraArray != null)
					cameraCount= tempCameraArray.size();
				for (int i = 0; i < cameraCount; i ++)
				{
					CAMERA tc = tempCameraArray.get(i);
					int cameraUid = tc.getUid();
					SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(cameraUid);
					if (systemInfo == null) continue;
                    
                    boolean playback = false;
                    if (systemInfo.getPlayback() == 1) playback = true;
                    
                    if (playback == false) continue;
					cameraEnable = true;
					break;
				}
				
				// 선정된 Site에 해당 카메라가 1개 이상 있는지
				if (cameraEnable)
				{	
					tempCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, deviceId);
					if (tempCameraArray != null && tempCameraArray.size() != 0) {
						holder.enable = true;
					}
					else
						holder.enable = false;
				}				
				holder.nameText.setText(d.getName());
				holder.cameraImage.setBackgroundResource(R.drawable.icon_dvr);
			}

			// Enabled rows are white and others grey, which is the only visible sign of the
			// playback check.
			if (holder.enable == true)
			{
				holder.nameText.setTextColor(Color.WHITE);
			}
			else
			{
				holder.nameText.setTextColor(Color.GRAY);
			}
			
			// Applied on every bind, so a recycled row's button is not clickable either.
			holder.editButton.setClickable(false);
			return convertView;
		}
		
		/**
		 * Holds the row's views; enable is recomputed on each bind and only picks the text colour.
		 */
		private class ViewHolder
		{
			ImageView cameraImage;
			TextView nameText;
			Button editButton;
			boolean enable;
			
			ViewHolder()
			{
				enable = false;
			}
		}
	}
}
