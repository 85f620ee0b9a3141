/*
 * Lists the cameras of one device that the user's group may see in a site, greys out those that
 * are disconnected or lack playback, and opens the calendar search for a selected camera. The site
 * and device come from the intent, read in onCreate and again in onNewIntent when the activity is
 * reused. CameraListAdapter reloads its camera list from LoginInfo each time notifyDataSetChanged
 * is called. getView enables a row only for a usable camera, and onListItemClick checks that
 * before openCalendar swaps the view in the search activity group.
 */
package com.bravidex.ssm.search;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;

import java.util.ArrayList;

public class SearchCameraListActivity extends ListActivity
{
	private static final String TAG = "SearchCameraListActivity";  
	
	private int mCurrentSiteUid;
	
	private TextView mTitleText;
	private DEVICE mDevice ;
	
	private BaseAdapter mListAdapter;
		
	/** called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        TheApp.ShowLog("d", TAG, "############ onCreate()");
             
        Intent in = getIntent();
        if(in != null)
        {   
        	// Missing extras give -1 for both the site and the device uid.
        	mCurrentSiteUid = in.getIntExtra("SiteUid", -1);          
            
            int	DeviceUid = in.getIntExtra("DeviceUid", -1);          
            mDevice = 	LoginInfo.getDevice(DeviceUid);
        }
        
        mTitleText = (TextView)findViewById(R.id.left_text);
        mTitleText.setText(mDevice.getName());
        TheApp.ShowLog("d", TAG, "onCreate() Site : "+mCurrentSiteUid+", DeviceName : "+mDevice.getName());
        

        mListAdapter = new CameraListAdapter(this);
		setListAdapter(mListAdapter);
    }
    @Override
    protected void onNewIntent(Intent intent)
    {
    	TheApp.ShowLog("d", TAG, "onNewIntent()");
    	
    	if(intent != null)
        {
    		mCurrentSiteUid = intent.getIntExtra("SiteUid", -1);        
    		
        	int	DeviceUid = intent.getIntExtra("DeviceUid", -1);
                      
            mDevice = 	LoginInfo.getDevice(DeviceUid);
            mTitleText.setText(mDevice.getName());
          
            TheApp.ShowLog("d", TAG, "onNewIntent() Site : "+mCurrentSiteUid+", DeviceName : "+mDevice.getName());
        }
    	
    	// Reloads the camera list for the new site and device before the rows are redrawn.
    	mListAdapter.notifyDataSetChanged();
        getListView().invalidateViews();
        
    	super.onNewIntent(intent);
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// The enabled state comes from getView, based on the camera's connection and playback
		// support.
		if(v.isEnabled())
		{
			openCalendar(position);
		}
		else
		{
			TheApp.ShowLog("d", TAG, "onItemClick() playback OFF");
		}
	}
    
    @Override
    public void onBackPressed()
    {
    	SearchActivityGroup parent = (SearchActivityGroup)this.getParent();
    	
    	parent.onBackPressed();
    }
    
    private void openCalendar(int position)
    {
    	TheApp.ShowLog("d", TAG, "############ openCalendar()");
    	
		Intent	intent = new Intent(this, SearchCalendarActivity.class);
    	
    	// The device uid is taken from the camera's parent, not from mDevice.
    	int deviceUid = ((CameraListAdapter)mListAdapter).getDeviceUid(position);
    	int cameraUid = ((CameraListAdapter)mListAdapter).getCameraUid(position);
    	
		intent.putExtra("deviceUid", deviceUid);	
    	intent.putExtra("cameraUid", cameraUid);
    	
    	// The calendar is shown through the search tab's activity group rather than through
    	// startActivity.
    	SearchActivityGroup.searchTabHGroup.replaceViewByClearTop(intent);
	}
    	
	class CameraListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<CAMERA> mCameraArray; 
		
		public CameraListAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
			
			notifyDataSetChanged();
		}
		
		@Override
	   public void notifyDataSetChanged()
	   {
		   mCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mCurrentSiteUid, mDevice.getUid());
		   TheApp.ShowLog("d", TAG, "notifyDataSetChaned() Camera Count : "+mCameraArray.size());
		   super.notifyDataSetChanged();
	   }
    
        public int getCount() 
        {
        	// A null list yields an empty view.
        	return mCameraArray == null ? 0 : mCameraArray.size();
        }        
        
        public Object getItem(int position) 
        {
        	return mCameraArray.get(position);
        }        
        
        public long getItemId(int position) 
        {
        	return position;
        }
        
        public int getDeviceUid(int position)
        {
        	
        	return mCameraArray.get(position).getParentUid(); 
        }
        
        public int getCameraUid(int position)
        {
        	return mCameraArray.get(position).getUid(); 
        }
        
        
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
        	if(convertView == null)
        	{
        		convertView = mInflater.inflate(R.layout.devicelist_row, null);
            	holder = new ViewHolder();
            	holder.cameraImage = (ImageView)convertView.findViewById(R.id.img);
            	holder.nameText = (TextView)convertView.findViewById(R.id.text);   
                holder.editButton = (Button)convertView.findViewById(R.id.btn);
               
                convertView.setTag(holder);
        	}
        	else
        	{
        		holder = (ViewHolder)convertView.getTag();
        	}
        	
        	holder.cameraImage.setBackgroundResource(R.drawable.icon_cam);
        	holder.nameText.setText(mCameraArray.get(position).getName());
        	// The edit button of the shared row layout is hidden here.
        	holder.editButton.setVisibility(View.GONE);
        	
        	CAMERA camera = mCameraArray.get(position);
        	int cameraUid = camera.getUid();        	
        	
        	// Without system info, status stays -1 and playback stays false.
        	int status = -1;
        	boolean playbackCap = false;
        	
        	SYSTEMINFO systemInfo = LoginInfo.getSystemInfo(cameraUid);
        	if (systemInfo != null)
        	{    
        		playbackCap = systemInfo.getPlayback() == 1 ? true : false;
        		status = systemInfo.getStatus();
        	}
        	
        	// Only the STATUS_CONNECT bit is tested. A status of -1 has every bit set, so a camera
        	// with no system info counts as connected and is disabled by its missing playback
        	// support alone.
        	boolean disconnected = ((status & SYSTEMINFO.STATUS_CONNECT) == 0) ? true : false;

        	// only connected cameras with playback support can be selected
        	if(disconnected || !playbackCap) 
        	{
        		holder.nameText.setTextColor(Color.GRAY);
        		convertView.setEnabled(false);
        	}
        	else
        	{
        		holder.nameText.setTextColor(Color.WHITE);
        		convertView.setEnabled(true);
        	}	
         	
        	return convertView;            	
        }        
        
        private class ViewHolder
        {
        	ImageView cameraImage;
        	TextView nameText;
        	Button editButton;
        }
	}
}
