/*
 * Keeps the data loaded at login in static fields and answers lookups over it for the rest of the
 * session. That data covers sites, devices and their cameras, layouts, user-group mappings, media
 * gateways, system status and per-site device ordering. Setters fill each field, and
 * setInit(false) clears all of them at once. Query methods combine the fields: channel mappings
 * choose which devices and cameras a site shows, layout mappings choose its layouts, ordering
 * lists set the order devices are walked, and system info pushes status onto cached cameras so
 * that lost ones (status bit 0x08) can be hidden. Some lookups catch any failure, log it and
 * return null. getVisibleCameraArrayFromUserGroup(int), getCamera(int), setOrderingList and
 * processMediaGatewayAddresses instead throw if the lists they read were never set.
 */
package com.bravidex.ssm.login;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.domain.ORDERINGDEVICE;
import com.samsung.techwin.ssm.information.domain.ORDERINGLIST;
import com.samsung.techwin.ssm.information.domain.ORDERINGSITELIST;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITELIST;
import com.samsung.techwin.ssm.information.domain.SITEUSERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUP;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGLIST;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGUIDLIST;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.management.LAYOUTCAM;
import com.samsung.techwin.ssm.information.management.LAYOUTINFO;
import com.samsung.techwin.ssm.information.management.LAYOUTLIST;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.DEVICEINFO;
import com.samsung.techwin.ssm.information.mediagateway.DEVICEINFOLIST;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAYLIST;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;
import com.samsung.techwin.ssm.util.Utils;

import java.util.ArrayList;

public class LoginInfo {
	
	private static final String TAG = "LoginInfo";
	
	/**
	 * Only changed through setInit. Setting it to true loads nothing, so callers must fill the
	 * lists through the setters themselves.
	 */
	private static boolean		init = false;
	
	private static LOGINRESPONSE		loginResponse = null;		
	private static USERGROUP			userGroup = null;			

	
	private static SITELIST				siteList = null;			
	
	
	private static DEVICEINFOLIST			deviceInfoList = null;		
	/**
	 * Channel mapping for the user group. In each site entry, parentUid is read as a device uid
	 * and uid as a camera uid.
	 */
	private static USERGROUPMAPPINGLIST	channelsInUserGroup = null;	

	
	private static LAYOUTLIST				layoutList = null;			
	/**
	 * Layout mapping for the user group. In each entry, parentUid is compared with a site uid and
	 * uid is read as a layout uid.
	 */
	private static USERGROUPMAPPINGLIST	layoutsInUserGroup = null;	
	
	/**
	 * Grows across addSystemInfoList calls and is created on first use. Only setInit(false)
	 * empties it.
	 */
	private static SYSTEMINFOLIST			systemInfoList = null;		
	private static MEDIAGATEWAYLIST		mediaGatewayList = null;	
	private static ORDERINGSITELIST		orderingSiteList = null;	
	private static ServerInfo				serverInfo = null;			

	
	public static boolean isInit() {
		return init;
	}
	
	public static void setInit(boolean init) {
		LoginInfo.init = init;
		
		// Clearing every cached list here means that after logout any getter that checks for null
		// returns null rather than data from the previous session.
		if (init == false) {
			serverInfo = null;
			deviceInfoList = null;
			mediaGatewayList = null;
			channelsInUserGroup = null;
			siteList = null;
			loginResponse = null;
			layoutList = null;
			userGroup = null;
			layoutsInUserGroup = null;
			systemInfoList = null;
			orderingSiteList = null;
		}
	}
	
	public static void setLoginResponse(LOGINRESPONSE loginnResponse) {
		
		LoginInfo.loginResponse = loginnResponse;
	}
	
	public static void setUserGroup(USERGROUP userGroup) {
		
		LoginInfo.userGroup = userGroup;
	}
	
	public static void setSiteList(SITELIST siteList) {
		
		LoginInfo.siteList = siteList;
	}
	
	public static void setDeviceInfoList(DEVICEINFOLIST deviceInfoList) {
		
		LoginInfo.deviceInfoList = deviceInfoList;
	}
	
	public static void setChannelsInUserGroup(USERGROUPMAPPINGLIST channelsInUserGroup) {
		
		LoginInfo.channelsInUserGroup = channelsInUserGroup;
	}
	
	public static void setLayoutList(LAYOUTLIST layoutList) {
		
		LoginInfo.layoutList = layoutList;
	}
	
	public static void setLayoutsInUserGroup(USERGROUPMAPPINGLIST layoutsInUserGroup) {
		
		LoginInfo.layoutsInUserGroup = layoutsInUserGroup;
	}
	
	public static void setMediaGatewayList(MEDIAGATEWAYLIST mediaGatewayList) {
		
		LoginInfo.mediaGatewayList = mediaGatewayList;
	}
	
	public static void setOrderingSiteList(ORDERINGSITELIST orderingSiteList) {
		LoginInfo.orderingSiteList = orderingSiteList;
	}
	
	public static void setOrderingList(int siteUid, ORDERINGLIST orderingList) {
		// Needs setOrderingSiteList to have been called first, since the site list is dereferenced
		// without a null check.
		orderingSiteList.addOrderingList(siteUid, orderingList);
	}
	
	public static void setServerInfo(ServerInfo serverInfo) {
		LoginInfo.serverInfo = serverInfo;
	}
	
	
	
	/**
	 * Merges one media gateway's status report into the shared list and copies each entry's status
	 * onto the matching cached camera. Call this after setDeviceInfoList, because both device and
	 * camera lookups read deviceInfoList.
	 */
	public static void addSystemInfoList(int mediaGatewayUid, SYSTEMINFOLIST systemInfoList) {
		if(LoginInfo.systemInfoList == null) {
			LoginInfo.systemInfoList = new SYSTEMINFOLIST();
		}

		if(systemInfoList != null) {
			
			SparseArray<SYSTEMINFO> systemInfoArray = systemInfoList.getSystemInfoArray();
			
			if(systemInfoArray != null) {
				int cnt = systemInfoArray.size();
				int parentMediaGatewayUid = 0;
				
				for(int i=0; i<cnt; i++) {
					SYSTEMINFO systemInfo = systemInfoArray.valueAt(i);
					
					if(systemInfo != null) {
						int deviceUid = systemInfo.getDeviceUid();
	
						DEVICE device = getDevice(deviceUid);

						
						if(device != null) {
							// An entry whose device belongs to another gateway is skipped
							// entirely, including the camera status update below. An entry whose
							// device is unknown is not added to the list, but its status is still
							// applied if the camera can be found.
							parentMediaGatewayUid = device.getParentUid();
							
							if(mediaGatewayUid != parentMediaGatewayUid)
								continue;
							
							LoginInfo.systemInfoList.addSystemInfo(systemInfo);
						}
						
						int status = systemInfo.getStatus();
						
						// This uses the two-argument lookup, so the camera is found directly in
						// its device's info without the site-mapping check that getCamera(int)
						// applies.
						CAMERA camera = getCamera(systemInfo.getDeviceUid(), systemInfo.getCameraUid());
								
						if(camera != null) {
							camera.setStatus(status);
						}
					}
				}
			}
		}
	}
	
	public static LOGINRESPONSE getLoginResponse() {
		return loginResponse;
	}
	
	public static SYSTEMINFOLIST getSystemInfoList() {
		return systemInfoList;
	}
	
	public static SYSTEMINFO getSystemInfo(int cameraUid) {
		if(systemInfoList == null)
			return null;
		return systemInfoList.getSystemInfo(cameraUid);
	}
	
	/**
	 * This collects siteUid followed by every site below it, depth first. For
	 * example, with site 2 having children 5 and 7, and 7 having child 9, the result is [2, 5, 7,
	 * 9].
	 */
	private static ArrayList<Integer> getSiteAndDescendants(SparseArray<SITE> siteArray, ArrayList<Integer> siteUidArray, int index, int siteUid) {
		siteUidArray.add(siteUid);
		// Each level scans the whole site array, so the parent links must form a tree; a site that
		// is its own ancestor would make the recursion never end.
		for(int i = 0; i < siteArray.size(); i++) {
			if(siteArray.valueAt(i).getParrentUid() == siteUid)
				getSiteAndDescendants(siteArray, siteUidArray, i, siteArray.valueAt(i).getUid());
		}
		return siteUidArray;
	}
	
	public static USERGROUP getUserGroup() {
		return userGroup;
	}
	
	public static SITELIST getSiteList() {
		return siteList;
	}
	
	public static SITE getSite(int SiteUid) {
		if(siteList == null)
			return null;
		return siteList.getSite(SiteUid);
	}
	
	public static ServerInfo getServerInfo() {
		return serverInfo;
	}
	
	
	
	public static LAYOUTLIST getLayoutList() {
		return layoutList;
	}

	
	/**
	 * Returns every layout in the user's layout mapping whose parent uid equals SiteUid and whose
	 * screen mode is SCREEN_CAMERA_LAYOUT. The result is empty when nothing matches and null when
	 * any link in the chain is missing.
	 */
	public static ArrayList<LAYOUT> getLayoutArray(int SiteUid) {
		ArrayList<LAYOUT>	layoutArray = null;
		
		try {
			layoutArray = new ArrayList<LAYOUT>();
			
			USERGROUPMAPPINGLIST useGroupMappingList = getLayoutsInUserGroup();
			
			// Throws if setLayoutsInUserGroup was never called. The catch below turns that into a
			// null result, so callers must tell null (data missing) apart from an empty list (no
			// layouts).
			USERGROUPMAPPING userGroupMapping = useGroupMappingList.getUserGroupMapping();
		
			SparseArray<SITEUSERGROUPMAPPING> siteUserGroupMappingArray = userGroupMapping.getSiteUserGroupMappingArray();

			int cnt1 = siteUserGroupMappingArray.size();
			// Entries from every site mapping are examined. The site filter is applied to each
			// entry's parent uid, not to the mapping's own site uid.
			for(int i=0; i<cnt1; i++) {
				SparseArray<USERGROUPMAPPINGUIDLIST> userGroupMappingUidList = siteUserGroupMappingArray.valueAt(i).getUserGroupMappingUidList();

				int cnt2 = userGroupMappingUidList.size();
				for(int j=0; j<cnt2; j++) {

					int parentUid = userGroupMappingUidList.valueAt(j).getParentUid();

					int layoutUid = userGroupMappingUidList.valueAt(j).getUid();

					if(parentUid == SiteUid) {
						LAYOUT layout = getLayout(layoutUid);
						
						if(layout != null) {
							if(layout.getScreenMode() == LAYOUT.SCREEN_CAMERA_LAYOUT)
								layoutArray.add(layout);
						}
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, String.format("[getLayoutArray] Exception. parentLayoutUid : %d", SiteUid));
			layoutArray = null;
		}
		return layoutArray;
	}
	
	
	/**
	 * Collects the distinct devices that own at least one mapped channel in the site whose uid
	 * equals SiteUid. For example, channels with parent uids 4, 4 and 6 give [device 4, device 6].
	 */
	public static ArrayList<DEVICE> getDeviceArray(int SiteUid) {
		ArrayList<DEVICE>	deviceArray = null;
		
		try {
			deviceArray = new ArrayList<DEVICE>();
			
			USERGROUPMAPPINGLIST userGroupMappingList = getChannelsInUserGroup();
			
			USERGROUPMAPPING userGroupMapping = userGroupMappingList.getUserGroupMapping();
		
			SparseArray<SITEUSERGROUPMAPPING> siteUserGroupMappingArray = userGroupMapping.getSiteUserGroupMappingArray();

			int cnt1 = siteUserGroupMappingArray.size();
			for(int i=0; i<cnt1; i++) {
							
				int site_uid = siteUserGroupMappingArray.valueAt(i).getSiteUid();

				if(site_uid == SiteUid)	{
					SparseArray<USERGROUPMAPPINGUIDLIST> userGroupMappingUidList = siteUserGroupMappingArray.valueAt(i).getUserGroupMappingUidList();

					int cnt2 = userGroupMappingUidList.size();

					for(int j=0; j<cnt2; j++) {
						
						int deviceUid = userGroupMappingUidList.valueAt(j).getParentUid();
						
						DEVICE device = LoginInfo.getDevice(deviceUid);
						
						if(device != null) {
							// getDevice returns the object stored in deviceInfoList, so the same
							// device reached through several channels is found by contains and
							// added only once.
							if(!deviceArray.contains(device))
								deviceArray.add(device);
						}
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, String.format("[getDeviceArray] Exception. parentSiteUid : %d", SiteUid));
			deviceArray = null;
		}
		return deviceArray;

	}
	
	public static LAYOUT getLayout(int layoutUid) {
		LAYOUT layout = null;
				
		if(layoutList != null) {
			LAYOUTINFO layoutInfo = layoutList.getLayoutInfo(layoutUid);
			if(layoutInfo != null)
				layout = layoutInfo.getLayout();
		}
		return layout;
	}
	
	public static USERGROUPMAPPINGLIST getLayoutsInUserGroup() {
		return layoutsInUserGroup;
	}
	
	public static USERGROUPMAPPINGLIST getChannelsInUserGroup() {
		return channelsInUserGroup;
	}
	
	public static MEDIAGATEWAY getMediaGateway(int mediaGatewayUid) {
		if(mediaGatewayList == null)
			return null;
		return mediaGatewayList.getMediaGateway(mediaGatewayUid);
	}

	public static MEDIAGATEWAYLIST getMediaGatewayList() {
		// Returns the same value either way: the cached list, or null when none is set.
		if(mediaGatewayList == null)
			return null;
		return mediaGatewayList;
	}
	
	/**
	 * Walks siteUid and all its descendant sites. For each site that has an ordering list, it
	 * appends that site's visible cameras device by device in ordering order. For example, sites
	 * [2, 5] with site 2 ordering devices 10 then 11 gives the cameras of 10, then 11, then those
	 * of site 5. There is no try block, so an unset site list, ordering list or device list throws
	 * to the caller.
	 */
	public static ArrayList<CAMERA> getVisibleCameraArrayFromUserGroup(int siteUid) {
		ArrayList<CAMERA> mCameraArray = new ArrayList<CAMERA>();
		SITELIST siteList = getSiteList(); 						
		SparseArray<SITE> siteArray = siteList.getSiteArray();

		ArrayList<Integer> siteUidArray = new ArrayList<Integer>();

		siteUidArray = getSiteAndDescendants(siteArray, siteUidArray, 0, siteUid);
		SparseArray<ORDERINGLIST> orderingListArray = orderingSiteList.getSiteList();
		ORDERINGLIST orderinglist = null;
		int i = 0, j = 0, k =0;
		for(i = 0; i < siteUidArray.size(); i++) {
			int pUid = siteUidArray.get(i);
			orderinglist = orderingListArray.get(pUid);
			if(orderinglist == null)
				continue;
			 
			SparseArray<ORDERINGDEVICE> orderingDevieList = orderinglist.getDeviceList();
			if(orderingDevieList == null)
				continue;
			deviceInfoList.getDeviceInfoArray();
			for(j = 0; j < orderingDevieList.size(); j++) {
				int uid = orderingDevieList.valueAt(j).getDeviceUid();
				// A null result (no channel mapping for this site) is skipped, so one unmapped
				// site does not empty the whole list.
				ArrayList<CAMERA> tempList = getVisibleCameraArrayFromUserGroup(pUid, uid);
				if(tempList != null) {
					for(k = 0; k < tempList.size(); k++)
						mCameraArray.add(tempList.get(k));					
				}
			}
			
		}
		
		return mCameraArray;
	}
	
	/**
	 * Builds one slot per layout pattern position. Every slot starts as a blank camera with an
	 * empty name, and slots are then filled from the layout's cameras by 1-based channel. For
	 * example, with patternCount 4 and cameras on channels 1 and 3, the result is [cam1, blank,
	 * cam3, blank].
	 */
	public static ArrayList<CAMERA> getVisibleCameraArrayFromLayout(int layoutUid) {
		ArrayList<CAMERA>	visibleCameraArray = null;
		try {
			LAYOUT layout = getLayout(layoutUid);
			
			if(layout == null)
				return null;
			
			SparseArray<LAYOUTCAM> layoutCamArray = layout.getLayoutCamArray();
			
			visibleCameraArray = new ArrayList<CAMERA>();
			int patternCount = layout.getPatternCount();
			
			for(int i = 0; i < patternCount; i++) {
				CAMERA dummyCamera = new CAMERA();
				dummyCamera.setName("");
				visibleCameraArray.add(dummyCamera);
			}
			
			int cnt = layoutCamArray.size();
			for(int i=0; i<cnt; i++) {
				LAYOUTCAM layoutCam = layoutCamArray.valueAt(i);
				int channel = layoutCam.getChannel();
				int camUid = layoutCam.getCamUid();
				
				// getCamera(int) returns null for cameras outside the site-2 mapping tree, so such
				// cameras are shown as blank placeholders.
				CAMERA camera = getCamera(camUid); 
				
				if(camera == null) {
					camera = new CAMERA();
					camera.setName("");
				}
				
				int status = camera.getStatus();
				
				boolean isLost = (status & 0x08) != 0 ? true : false;				
				
				
				// A lost camera leaves its slot blank, and a channel above patternCount is
				// ignored. Channel 0 would index -1, throw, and make the whole method return null
				// through the catch.
				if( !(isLost) && ((channel - 1) < patternCount) ) {
					visibleCameraArray.set(channel - 1, camera);
				}					
			}
		} catch(Exception e) {
			Log.e(TAG, String.format("[getLayoutCameraArray] Exception. LayoutUid : %d", layoutUid));
			visibleCameraArray = null;
		}
		return visibleCameraArray;
	}
	
	/**
	 * Returns the cameras of one device that are mapped to the user in one site, leaving out lost
	 * ones. A site with no mapping entry throws inside the try and yields null rather than an
	 * empty list.
	 */
	public static ArrayList<CAMERA> getVisibleCameraArrayFromUserGroup(int siteUid, int deviceUid) {
		ArrayList<CAMERA>	cameraArray = null;
		
		try {
			USERGROUPMAPPING userGroupMapping = channelsInUserGroup.getUserGroupMapping();
			SparseArray<SITEUSERGROUPMAPPING> siteUserGroupMappingArray = userGroupMapping.getSiteUserGroupMappingArray();
			SITEUSERGROUPMAPPING	siteUserGroupMapping = siteUserGroupMappingArray.get(siteUid);
			SparseArray<USERGROUPMAPPINGUIDLIST> userGroupMappingUidList = siteUserGroupMapping.getUserGroupMappingUidList();
			
			cameraArray = new ArrayList<CAMERA>();
			int cnt1 = userGroupMappingUidList.size();
			for(int j=0; j<cnt1; j++) {
				int device_uid = userGroupMappingUidList.valueAt(j).getParentUid();
				int camera_uid = userGroupMappingUidList.valueAt(j).getUid();
				
				if(device_uid == deviceUid) {
					CAMERA camera = getCamera(device_uid, camera_uid);
					
					if(camera != null) {
						int status = camera.getStatus();
						
						boolean isLost = (status & 0x08) != 0 ? true : false;

						if(!(isLost))
							cameraArray.add(camera);
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, String.format("[getCameraArray] Exception. siteUid : %d, deviceUid : %d", siteUid, deviceUid));
			cameraArray = null;
		}
		return cameraArray;
	}
	
	private static boolean isMappingCamera(int cameraUid) {
		boolean isMapping = false;
		// The mapping check always starts from site 2 and includes all its descendant sites.
		final int MAIN_SITE = 2;
		// Rebuilds the full visible camera list on every call, so each getCamera(int) walks every
		// site, ordering list and mapping again.
		ArrayList<CAMERA> cameraArray = getVisibleCameraArrayFromUserGroup(MAIN_SITE);
		int arrSize = cameraArray.size();
		for(int i = 0; i < arrSize; i++) {
			CAMERA camera = cameraArray.get(i);
			if(camera == null)
				continue;
			if(camera.getUid() == cameraUid) {
				isMapping = true;
				break;
			}
		}
		return isMapping;
	}
	/**
	 * Looks up a camera by uid alone, but only if it is visible in the site-2 tree. Device infos
	 * are then searched in array order, and the first device holding the uid wins.
	 */
	public static CAMERA getCamera(int cameraUid) {
		if(isMappingCamera(cameraUid)) {
			SparseArray<DEVICEINFO> deviceArray = deviceInfoList.getDeviceInfoArray();
			DEVICEINFO deviceInfo = null;

			int cnt = deviceArray.size();
			for(int i=0; i<cnt; i++) {
				deviceInfo = deviceArray.valueAt(i);
				CAMERA camera = deviceInfo.getCamera(cameraUid);
				if(camera != null)
					return camera;				
			}
			return null;
		}
		else
			return null;
	}
	
	public static DEVICE getDevice(int deviceUid) {
		DEVICE device = null;
		
		try {
			SparseArray<DEVICEINFO> deviceInfoArray = deviceInfoList.getDeviceInfoArray();
			
			// If the uid is unknown, get returns null and the next line throws. That exception is
			// caught, so the method logs and returns null, the same as when deviceInfoList is
			// unset.
			DEVICEINFO deviceInfo = deviceInfoArray.get(deviceUid);	
			
			device = deviceInfo.getDevice();
		} catch(Exception e) {
			Log.e(TAG, String.format("[getDevice] Exception. deviceUid : %d", deviceUid));
			device = null;
		}
		return device;
	}

	
	public static CAMERA getCamera(int deviceUid, int cameraUid) {
		CAMERA camera = null;
		
		try {
			SparseArray<DEVICEINFO> deviceInfoArray = deviceInfoList.getDeviceInfoArray();
			
			DEVICEINFO deviceInfo = deviceInfoArray.get(deviceUid);	
			
			camera = deviceInfo.getCamera(cameraUid);
		} catch(Exception e) {
			Log.e(TAG, String.format("[getCamera] Exception. deviceUid : %d, cameraUid : %d", deviceUid, cameraUid));
			camera = null;
		}
		return camera;
	}
	
	/**
	 * Sets each media gateway's address: the WAN address when DDNS is active, otherwise the LAN address.
	 * @param context
	 */
	public static void processMediaGatewayAddresses(Context context) {
		// Requires setMediaGatewayList to have been called. The address chosen depends only on
		// each gateway's DDNS flag, not on the network type.
		int mediaGatewayCount = mediaGatewayList.getMediaGatewayArray().size();
		
		for(int i = 0; i < mediaGatewayCount; i++) {
			Utils.isWiFi(context);
			MEDIAGATEWAY mediaGateway = mediaGatewayList.getMediaGatewayArray().valueAt(i);
			boolean isDdns = mediaGateway.getDdnsActivate();
			
			String localAddress = mediaGateway.getLanAddress();
			String wanAddress = mediaGateway.getWanAddress();
			
			if (isDdns)	{
				TheApp.ShowLog("d", "LoginInfo", "processMediaGatewayAddresses() Wifi On, MediaGateway WanAddress : " + wanAddress);
				mediaGateway.setAddress(wanAddress);				
			}
			else if(!isDdns)
			{
				TheApp.ShowLog("d", "LoginInfo", "processMediaGatewayAddresses() Wifi On, MediaGateway LocalAddress : " + localAddress);
				mediaGateway.setAddress(localAddress);
			}
		}
	}
	
	/**
	 * Returns the per-site ordering lists as stored in the ordering list, or null before
	 * setOrderingSiteList.
	 */
	public static SparseArray<ORDERINGLIST>	getOrderingSiteList() {
		if(orderingSiteList == null)
			return null;
		return orderingSiteList.getSiteList();
	}
	
	public static ORDERINGLIST	getOrderingList(int uid) {
		if(orderingSiteList == null)
			return null;
		return orderingSiteList.getOrderingList(uid);
	}

}
