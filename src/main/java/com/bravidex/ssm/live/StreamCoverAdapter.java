/*
 * Supplies the grid of live-stream cover cells from a camera list the caller owns. On each
 * notifyDataSetChanged the adapter either clones that list into the grid it shows or, when
 * disabled, empties the grid, so getCount and getView only ever see that snapshot. Cells take
 * their size from the cover dimensions given to setStreamCoverInfo, divided by the grid factor
 * unless standalone mode is on. A camera whose uid is among the favorites loaded from the database
 * gets a favorite icon. If the caller edits its list in place, the grid only shows the change
 * after notifyDataSetChanged runs, directly or through one of the setters.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;

import java.util.ArrayList;

public class StreamCoverAdapter extends BaseAdapter {
	private final static String TAG = "StreamCoverAdapter";
	
	/**
	 * Set by the constructor when factor is 1, or later by setStandAlong; while true, every cell
	 * is drawn at full cover size with an empty name.
	 */
	private boolean  isStandAlong = false;
	private boolean  isEnable = true;
	/**
	 * Offset added to each adapter position, both to index mGridArray and to compare against
	 * mCameraCount.
	 */
	private int      mStartIndex;
	private int      mDeviceCount = 0;
	private LayoutInflater mInflater;
	private ArrayList<CAMERA> mGridArray = new ArrayList<CAMERA>();
	private int CoverHeight = 0;
	private int CoverWidth = 0;

	private ArrayList<Float> mNetworkIconTimeArray = new ArrayList<Float>();
	private ArrayList<Float> mGridNetworkIconArray = new ArrayList<Float>();
	private int			mCameraCount;
	private float mVideoVlossTimeout = 60.0F;
	private int 		mFactor;
	private ArrayList<Integer> favoriteUidArray = new ArrayList<Integer>();
	private ArrayList<CAMERA> mCameraArray;

	public StreamCoverAdapter(Context c, ArrayList<CAMERA> cameraArray, int cameraCount, int factor, int serverRowId, ArrayList<Float> networkIconTimeArray)
	{
		TheApp.ShowLog("d", TAG, "############ Make StreamCoverAdapter");
		
		// Kept by reference, not copied; notifyDataSetChanged clones it on every refresh, so the
		// caller's later in-place edits appear after the next refresh.
		mCameraArray = cameraArray;
		mCameraCount = cameraCount;
		mFactor      = factor;
		if (factor == 1)
			isStandAlong = true; 

		mNetworkIconTimeArray = networkIconTimeArray;
		mInflater = LayoutInflater.from(c);

		// This is also where mGridArray is first filled, because setFavoriteList ends with
		// notifyDataSetChanged when the query returns a cursor; with a null cursor the grid stays
		// empty until some other refresh.
		setFavoriteList(serverRowId);
	}
	
	
	/*
	 * Activation setting
	 * 
	 * boolean enable
	 */
	public void setEnable(boolean enable) {
		isEnable = enable;
		
		notifyDataSetChanged();
	}
	
	/*
	 * StandAlong setting
	 * 
	 * boolean standAlong
	 */
	public void setStandAlong(boolean standAlong) {
		// No refresh happens here, so the new mode only shows once cells are rebound by a later
		// notifyDataSetChanged.
		isStandAlong = standAlong;
	}
	
	/*
	 * Set CoverInfo
	 * 
	 * int height
	 * int width
	 * int startIndex
	 */
	public void setStreamCoverInfo(int height, int width, int startIndex) {
		//Cover Image Height & Width Setting
		CoverHeight = height;
		CoverWidth = width;

		//GridArray StartIndex Setting
		mStartIndex  = startIndex;


		
		// Cells must be rebound because getView relies on the new sizes and the new index offset.
		notifyDataSetChanged();
	}

	/*
	 * Set NetworkIconTime
	 * 
	 * ArrayList<Float> networkIconTimeArray
	 */
	public void setNetworkIconTime(ArrayList<Float> networkIconTimeArray) {
		// The list kept from the constructor may be the caller's own, which is copied, not cleared.
		if (mNetworkIconTimeArray != null && mNetworkIconTimeArray != networkIconTimeArray)
			mNetworkIconTimeArray.clear();
		mNetworkIconTimeArray = (ArrayList<Float>) networkIconTimeArray.clone();
		
		notifyDataSetChanged();
	}

	public void setFavoriteList(int serverRowId) {
		TheApp.ShowLog("d", TAG, "setFavoriteList()");
		Cursor cursor = DbManager.selectFavoriteList(serverRowId);
		
		if (cursor != null) {
			// The list is cleared only when a cursor comes back; a null cursor keeps the previous
			// favorites and skips the refresh.
			favoriteUidArray.clear();
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					FavoriteData favoriteData = new FavoriteData();
					
					byte[] dataCameraUid = cursor.getBlob(cursor.getColumnIndex("camera_uid"));
					// Each row's camera_uid blob is read back as an int array, and the uids from
					// all rows are merged without repeats, e.g. rows {3,5} and {5,7} give [3,5,7].
					favoriteData.cameraUid = (int[]) Tools.byteArrayToObject(dataCameraUid);
					
					for (int i=0; i< favoriteData.cameraUid.length; i++) {
						if (favoriteUidArray.contains(favoriteData.cameraUid[i])==false) {
							favoriteUidArray.add(favoriteData.cameraUid[i]);
						}					
					}
				}while (cursor.moveToNext());
			}
			cursor.close();
			
			notifyDataSetChanged();
		}
	}
	
	public void setCameraFavorite(int uid, boolean checked) {
	}
	
	@Override
	public void notifyDataSetChanged() {
		TheApp.ShowLog("d", TAG, "############ notifydataSetChanged() isEnable : " + isEnable);
		
		if (isEnable == false) {
			mGridArray.clear();
		}
		else if (isEnable){
			// A clone, so the grid keeps a stable snapshot between refreshes even while the
			// caller's list changes.
			mGridArray = (ArrayList<CAMERA>) mCameraArray.clone();
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mGridArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mGridArray.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getUid(int position){
		return mGridArray.get(position).getUid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TheApp.ShowLog("d", TAG, "############ getView() Make Stream Cover : " + position + ", Camera Count : " + mCameraCount);

		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.streamcover_row, null);

			holder = new ViewHolder();
			holder.relativelayout = (RelativeLayout) convertView.findViewById(R.id.Cover_RelativeLayout);
			
			//Text
			holder.text_linearlayout = (LinearLayout) convertView.findViewById(R.id.Cover_Text_LinearLayout);
			holder.nameText  = (TextView) convertView.findViewById(R.id.Cover_Text);
			holder.fpsText   = (TextView) convertView.findViewById(R.id.Cover_fps);
			holder.debugText = (TextView) convertView.findViewById(R.id.Cover_Debug_Text);

			//NetworkIcon
			holder.image_relativelayout = (RelativeLayout) convertView.findViewById(R.id.Cover_Image_RelativeLayout);	
			holder.favoriteImage = (ImageView) convertView.findViewById(R.id.Cover_Favorite_Image);
			holder.networkImage = (ImageView) convertView.findViewById(R.id.Cover_Network_Image);
			holder.bookmarkImage = (ImageView) convertView.findViewById(R.id.Cover_Bookmark_Image);

			//ConvertView Setting
			convertView.setTag(holder);
		} else {
			// Recycled cells carry their cached child views in the tag, so findViewById is not
			// repeated.
			holder = (ViewHolder) convertView.getTag();
		}
			
		//position + startIndex <= CameraCount
		if ((mStartIndex + position) <= mCameraCount)
		{
			// Covers whose offset position is within mCameraCount show the camera's name and
			// favorite state; the others are blanked in the else branch.
			holder.text_linearlayout.setVisibility(LinearLayout.VISIBLE);

			//Convert Image Height & Width change
			if (mFactor == 1 || isStandAlong == true) {
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams((CoverWidth), (CoverHeight));
				holder.relativelayout.setLayoutParams(params);
				
				holder.nameText.setText("");
			} else {
				// Each cell gets the cover size divided by mFactor using integer division, e.g.
				// 800x600 with factor 2 gives 400x300, and a width of 1000 with factor 3 gives
				// 333.
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams((CoverWidth / mFactor), (CoverHeight / mFactor));
				holder.relativelayout.setLayoutParams(params);
				
				holder.nameText.setText(mGridArray.get(mStartIndex + position).getName());
				holder.nameText.setTextColor(Color.WHITE);
			}
			

			
			holder.image_relativelayout.setVisibility(RelativeLayout.GONE);
			holder.bookmarkImage.setImageDrawable(null);

			//Find FavoriteIconImageRes
			for (int i =0;i < favoriteUidArray.size(); i++) {
				// Linear scan of the favorites; on a match the icon is shown and the method
				// returns early, which skips the hide that follows the loop.
				if (favoriteUidArray.get(i) == mGridArray.get(mStartIndex + position).getUid()) {
		 			holder.favoriteImage.setVisibility(ImageView.VISIBLE);
		 			holder.favoriteImage.setBackgroundResource(R.drawable.live_favorite_icon);
		 			return convertView;
				}		 			
			}
 			holder.favoriteImage.setVisibility(ImageView.GONE);
		}
		else { //CoverPosition > CameraCount
			// Past the camera count, the name and the icon area are cleared, so a recycled cell
			// shows no leftover camera name.
			holder.nameText.setText("");			
			holder.image_relativelayout.setVisibility(RelativeLayout.GONE);
		}

		return convertView;
	}
	
	/**
	 * Holds the child views of one cell, stored as the cell's tag when it is first inflated.
	 */
	private class ViewHolder {
		
		RelativeLayout relativelayout;
		
		//Texts
		LinearLayout text_linearlayout;
		TextView nameText;
		TextView fpsText;
		TextView debugText;

		//Icon
		RelativeLayout image_relativelayout;
		ImageView favoriteImage;
		ImageView networkImage;
		ImageView bookmarkImage;
		
		boolean enable = false;
	}
}
