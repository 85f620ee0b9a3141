/*
 * A GridView laid over the live stream grid with mFactor columns. It maps touch points to camera
 * indexes and slides itself sideways through its layout margins. initialize must run first,
 * because setStreamCover builds the StreamCoverAdapter from the camera array, count and factor
 * stored there. The adapter is created only once a non-zero size arrives. setChangeChannel,
 * setFavoriteList and getSelectCameraIndex use the adapter without a null check, so they need
 * setStreamCover to have already run with a real size.
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;

import java.util.ArrayList;

public class LiveGLStreamCover extends GridView {
	private static final String TAG = "LiveGLStreamCover";

	private int CoverHeight = 0;
	private int CoverWidth = 0;
	private int mFactor;
	private int mStartIndex;
	private int mCameraCount;
	private int mServerRowId;
	private boolean mLongPress = false;
	private Context context;
	private StreamCoverAdapter mStreamCoverAdapter = null;
	private ArrayList<CAMERA> mCameraArray;
	private ArrayList<Float> mNetworkIconTimeArray;
	private int mLeftMargin = 0;
	private String mDebug;
	private String mFPS;
	
	public LiveGLStreamCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		TheApp.ShowLog("d", TAG, "############ LiveGLStreamCover()");
		this.context = context;

	}

	public void initialize(ArrayList<CAMERA> mCameraArray, int mCameraCount, int mFactor) {
		TheApp.ShowLog("d", TAG, "############ initialize()");
		this.mCameraArray = mCameraArray;
		// Stores the last valid index (count minus one), which is why getSelectCameraIndex rejects
		// only indexes greater than it.
		this.mCameraCount = mCameraCount - 1;
		this.mFactor = mFactor;
		setNumColumns(this.mFactor);
	}

	public void setStreamCover(int height, int width, int startIndex, int serverRowId,
			ArrayList<Float> NetworkIconTimeArray) {
		TheApp.ShowLog("d", TAG, "############ setStreamCover() width : " + width
				+ ", height : " + height + ", index : " + startIndex);

		this.CoverHeight = height;
		this.CoverWidth = width;
		this.mStartIndex = startIndex;
		this.mServerRowId = serverRowId;
		this.mNetworkIconTimeArray = NetworkIconTimeArray;

		if (height != 0 && width != 0) {

			// The adapter is built once. Later calls update only its size and start index, so the
			// server row id and icon times passed at creation stay in the adapter unless changed
			// through the other setters.
			if (mStreamCoverAdapter == null) {
				mStreamCoverAdapter = new StreamCoverAdapter(this.context, mCameraArray, mCameraCount, mFactor, mServerRowId, mNetworkIconTimeArray);
				setAdapter(mStreamCoverAdapter);
			}
			mStreamCoverAdapter.setStreamCoverInfo(height, width, startIndex);
		}
	}

	public void setStreamCoverEnable(boolean Enable) {
		TheApp.ShowLog("d", TAG, "setStreamCoverEnable() Enable : " + Enable);
		if (mStreamCoverAdapter != null) {
			mStreamCoverAdapter.setEnable(Enable);
		}
	}

	public void setNetworkIconTime(ArrayList<Float> NetworkIconTimeArray) {
		TheApp.ShowLog("d", TAG, "setNetworkIconTime() ");
		if (mStreamCoverAdapter != null) {
			mNetworkIconTimeArray = NetworkIconTimeArray;
			mStreamCoverAdapter.setNetworkIconTime(mNetworkIconTimeArray);
		}		
	}
	
	/**
	 * A move of -1 snaps both margins back to 0. Any other value shifts the grid by move pixels
	 * and mirrors it on the right margin so the width is kept. The return value is always the old
	 * left margin plus move.
	 */
	public int setLocation(int move) {

		TheApp.ShowLog("d", TAG, "setLocation() Touch move : " + move);
		RelativeLayout.LayoutParams lLP = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		
		mLeftMargin = lLP.leftMargin;
		if(move == -1) {
			lLP.leftMargin = 0;
			lLP.rightMargin = 0;
		} else {
			lLP.leftMargin = mLeftMargin + move;
			lLP.rightMargin = -(mLeftMargin + move);
		}
		
		setLayoutParams(lLP);

		return mLeftMargin + move;
	}

	public int getSelectCameraIndex(int x, int y) {

		// Counts the column and row boundaries the touch passed. Example: factor 2, a 400x400
		// cover, start index 4 and a touch at (300,100). x passes 200, giving 5, but y does not.
		// If 5 is within range, the result is 5 % 4 = 1, the cell on the current page.
		int mSelectPoint = mStartIndex;
		for (int i = 1; i < mFactor; i++) {
			if (x > ((CoverWidth / mFactor) * i)) {
				mSelectPoint++;
			}
			if (y > ((CoverHeight / mFactor) * i)) {
				mSelectPoint = mSelectPoint + mFactor;
			}
		}
		setChangeChannel(true);
		// Out-of-range touches give -1, and -1 % n stays -1 in Java, so callers see -1.
		if (mSelectPoint > mCameraCount) {
			mSelectPoint = -1;
			setChangeChannel(false);
		}
		setStreamCoverEnable(true);
		TheApp.ShowLog("d", TAG, "getSelectCameraIndex() Index : "
				+ mSelectPoint);
		
		return mSelectPoint % (mFactor * mFactor);
	}

	public void setChangeChannel(boolean Enable) {
		setLocation(-1);
		mStreamCoverAdapter.setStandAlong(Enable);
	}
	
	public void setFavoriteList(int ServerRowId) {
		mStreamCoverAdapter.setFavoriteList(ServerRowId);
	}
}
