/*
 * Keeps in memory the per-camera profile index rows stored in the database for one server row id.
 * Every write goes through DbManager and then reloads the whole list, so lookups match what is
 * stored. An update only changes a camera that already has a row, so a camera without one needs
 * insertMultiProfileIndex; getMultiProfileIndex returns -1 for such a camera.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.database.Cursor;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;

import java.util.ArrayList;

public class MultiProfileData {
	private static final String TAG = "MultiProfileData";
	private ArrayList<Data> mMultiProfileList = new ArrayList<Data>();
	private Context context;
	/**
	 * Fixed at construction; insert and update both reload with it.
	 */
	private int mServerRowId;
	private int mProfileUid;
	private String mProfileResolution;
	private int mFramerate;
	private int mCameraUid;
	private int mProfileIndex;

	public MultiProfileData(Context context, int serverRowId) {
		TheApp.ShowLog("d", TAG, "MultiProfileData()");

		this.context = context;
		this.mServerRowId = serverRowId;

		loadMultiProfileData(mServerRowId);
	}

	public void loadMultiProfileData(int serverRowId) {
		TheApp.ShowLog("d", TAG, "loadMultiProfileData() serverUid : " + serverRowId);

		// The list is cleared first so a reload replaces rows rather than adding to them; a null
		// cursor leaves it empty.
		mMultiProfileList.clear();

		Cursor cursor = DbManager.selectMultiProfileList(serverRowId);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				TheApp.ShowLog("d", TAG, "loadMultiProfileData() Profile Count : " + cursor.getCount());
				// The do-while reads the row before advancing, so the move to the first row must
				// come first; the count check guarantees that row exists.
				cursor.moveToFirst();
				do {
					Data item = new Data();
					item.mRowId = cursor.getInt(cursor.getColumnIndex("rowid"));
					item.mCameraUid = cursor.getInt(cursor.getColumnIndex("camera_uid"));
					item.mProfileIndex = cursor.getInt(cursor.getColumnIndex("profile_index"));

					mMultiProfileList.add(item);
					TheApp.ShowLog("d", TAG, "Add Profile CameraUid : " + item.mCameraUid + " ProfileIndex : " + item.mProfileIndex);
				} while (cursor.moveToNext());
				
			}
			cursor.close();
		}
	}

	public int getMultiProfileIndex(int CameraUid) {
		int profileIndex = -1;

		if (mMultiProfileList != null) {
			for (int i=0; i<mMultiProfileList.size(); i++) {
				// The first entry for the camera wins, in cursor order.
				if (mMultiProfileList.get(i).mCameraUid == CameraUid) {
					profileIndex = mMultiProfileList.get(i).mProfileIndex;
					return profileIndex;
				}
			}
		}
		return profileIndex;
	}

	public int insertMultiProfileIndex(int CameraUid, int profileIndex) {
		// The row id from DbManager is cast to int, and the list is reloaded so the new entry is
		// visible to lookups.
		int rowId = (int) DbManager.insertMultiProfileItem(mServerRowId, CameraUid, profileIndex);
		loadMultiProfileData(mServerRowId);

		return rowId;
	}

	public boolean updateMultiProfileIndex(int CameraUid, int profileIndex) {
		boolean ret = false;

		if (mMultiProfileList != null) {
			TheApp.ShowLog("d", TAG, "updateMultiProfileIndex() cameraUid : " + CameraUid + ", profileIndex : " + profileIndex);			
			for (int i=0; i<mMultiProfileList.size(); i++) {
				if (mMultiProfileList.get(i).mCameraUid == CameraUid) {

					// The update targets the stored row id. When no entry exists for the camera,
					// nothing is written and false is returned.
					ret = DbManager.updateMultiProfileItem(mMultiProfileList.get(i).mRowId, profileIndex);
					loadMultiProfileData(mServerRowId);

					break;
				}
			}
		}

		return ret;
	}

	/**
	 * One stored row: its database row id, the camera uid and the chosen profile index.
	 */
	class Data {
		private int mRowId;
		private int mCameraUid;
		private int mProfileIndex;
	}
}
