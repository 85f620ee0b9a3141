/*
 * Shows live camera video as OpenGL tiles, one StreamMesh per camera, grouped into pages of
 * streamCount tiles, and builds an RTSP connection config for each camera. Paging state lives in
 * three fields: startIndex is the first camera of the page shown or swiped to, playedIndex is the
 * first camera of the page actually streaming, and standalone is the column of the one enlarged
 * tile, or negative in grid mode. Drags move the pages through miReloc and a slide thread, and
 * onDeliverVideo later notices a settled swipe and restarts streaming for the new page. On their
 * changing paths, changeViewChannel and setStandalong rebuild the tile layout and end with close()
 * then open().
 */
package com.bravidex.ssm.live;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.opengl.AbstractGLStreamView;
import com.bravidex.ssm.opengl.AbstractMesh;
import com.bravidex.ssm.opengl.IconMesh;
import com.bravidex.ssm.opengl.StreamMesh;
import com.bravidex.ssm.opengl.TextMesh;
import com.bravidex.ssm.util.TimeDelta;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.domain.USERGROUP;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.EXTENTION;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveGLStreamView extends AbstractGLStreamView
{
	private static final String TAG = "LiveGLStreamView";
	/**
	 * Set through setChangeProfileIndex; lets changeViewChannel go ahead when the same standalone
	 * camera is picked again, and is cleared on the next call that gets past its early checks.
	 */
	private boolean isChangeProfileIndex = false;
	private long mlCurTime = 0;
	/**
	 * While true, onDeliverVideo drops frames; it is held around
	 * AbstractMesh.adjustHorizontalOffset calls and while setStandalong resets the offset.
	 */
	private boolean	mbRelocationLock = false;
	private boolean mbTouchMove = false;
	/**
	 * Reset when a swipe commits or a channel changes; onDeliverVideo waits for it to pass 0.5
	 * before restarting streams.
	 */
	private TimeDelta mSwipeTimeDelta = new TimeDelta();
	/**
	 * Guards swipeScreen so a new swipe is ignored until the slide thread has finished.
	 */
	private boolean isSwipeHandled = false;
	/**
	 * True from a committed page change in swipeScreen until onDeliverVideo restarts the streams;
	 * setLocation ignores drags while it is set.
	 */
	private boolean isSwiping = false;
	/**
	 * Horizontal page offset in pixels; negative means dragged left, toward the next page.
	 */
	private int miReloc = 0;
	/**
	 * When false, each stream restart also posts NO_LIVE_PERMISSION to the handler.
	 */
	private boolean mbLiveAuth = true;
	
	/**
	 * Filled by updateFavoriteChannel; getFavoriteChannel hands out this same list.
	 */
	protected ArrayList<FavoriteData> mFavroiteChannel = new ArrayList<FavoriteData>();
	
	/**
	 * Frames delivered to a matching tile in grid mode since startingTime, read by
	 * getFpsOfWholeFrames.
	 */
	private int wholeFrameCount = 0;
	/**
	 * A value of 0 means the FPS window has not started; the next delivered frame starts it.
	 */
	private long startingTime = 0;
	private long currentTime = 0;
	/**
	 * One FPS slot per tile of a page, sized in setConfig.
	 */
	private double[] fpsEachFrame = null;

	public LiveGLStreamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TheApp.ShowLog("d", TAG, "############ LiveGLStreamView()");
	}

	@Override
	protected void setConfig() {
		TheApp.ShowLog("d", TAG, "setConfig()");
		int count = cameraList.size();
		int i;
		for (i = 0; i < count; i++) {
			CAMERA camera = cameraList.get(i);
			if (camera == null) {
				rtspConfList.add(null);
				continue;
			}
			int deviceUid = camera.getParentUid();
			DEVICE device = LoginInfo.getDevice(deviceUid);
			if (device == null) {
				rtspConfList.add(null);
				continue;
			}
			int mediaGatewayUid = device.getParentUid();
			MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
			
			String host = mediaGateway.getAddress();
			int port = mediaGateway.getRtspPort();
			mediaGateway.getDdnsId();
			mediaGateway.getWanAddress();
			mediaGateway.getDdnsActivate();

			int cameraUid = camera.getUid();

			// The profile for camera i is applied here, before multiprofileUid is read by the
			// config below.
			setProfileUidFromIndex(i, multiprofileIndex);

			RtspConnectionConfig mRtspConfig = new RtspConnectionConfig(
				this.serverInfo.mId,
				this.serverInfo.mPassword, 
				host, 
				port, 
				cameraUid, 
				multiprofileUid,
				true,
				-1, 
				false, 
				""
				);
			
			rtspConfList.add(mRtspConfig);
		}
		// One StreamConfig, set to live mode, serves all streams.
		streamConf = new StreamConfig(false, true);
		streamConf.setLiveMode();
		
		fpsEachFrame = null;
		// Reallocated on each call because streamCount can change, for example to 1 for a single
		// camera in surfaceCreated.
		fpsEachFrame = new double[streamCount];
		for ( i = 0; i < fpsEachFrame.length; i++)
		{
			fpsEachFrame[i] = 0;
		}
	}

	@Override
	protected void onDeliverVideo(VideoInfo videoInfo) {
		// Each call hands one decoded frame to the tile whose stream handle matches it and null to
		// the other tiles it covers; the branch is chosen by grid versus standalone mode.
		if (mbRelocationLock) return;

		if (this.standalone < 0 && this.streamList.size() > 1) {
			if (isSwiping) {
				// After a committed swipe, once the timer passes 0.5 the offset snaps to 0; if the
				// page changed, every tile is blanked so old frames vanish, and streaming restarts
				// from startIndex.
				if (mSwipeTimeDelta.getTimeDelta() > 0.5f) {
					isSwiping = false;
					miReloc = 0;
					StreamMesh.setHorizontalMove(this.miReloc, this.viewWidth);
					if (this.playedIndex != this.startIndex) {
						TheApp.ShowLog("d", TAG, "onDeliverVideo() Swipe = " + this.startIndex);
						if (!mbLiveAuth) {
							sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
						}
						this.playedIndex = this.startIndex;
						close();
						for (int index = 0; index < this.streamList.size(); index++) {
							this.streamList.get(index).setBlankVideo();
						}
						open();
					}
				}
			}

			// Deliver to the previous, current and next page
			int iStart = Math.max(this.startIndex - streamCount, 0);
			// Example: streamCount 4, startIndex 8, 20 cameras gives iStart 4 and iEnd 16,
			// covering the pages that start at 4, 8 and 12; on the first page the range is 0 to
			// 12.
			int iEnd = Math.min(iStart + streamCount * 3, streamList.size());

			if (startingTime == 0)
				startingTime = System.currentTimeMillis();
			for (int index = iStart; index < iEnd; index++) {
				// While a standalone switch is locked, every tile is sent null instead of the
				// frame.
				if (isStandaloneLocked) {
					videoInfo = null;
				}
				StreamMesh stream = streamList.get(index);
				synchronized (streamList) {
					// The lock on streamList is shared with getLastBitmap, so a tile's frame is
					// not swapped while it is being captured.
					if (videoInfo != null && videoInfo.getStreamHandle() == streamList.get(index).getStreamHandle()) {
						stream.onReceiveVideo(videoInfo);
						currentTime = System.currentTimeMillis();
						wholeFrameCount++;
					} else {
						stream.onReceiveVideo(null);
					}
				}
			}
		
			// Logs FPS every 5 seconds; currentTime only advances when a frame matched a tile.
			if ((currentTime-startingTime) >= 5000){
				TheApp.ShowLog("d", TAG, "onDeliverVideo() FPS of whole: " + String.format("%2.2f,", getFpsOfWholeFrames()));
				
				String fpsArray = "[";
				for ( int index = iStart; index < fpsEachFrame.length+iStart && index < streamList.size(); index++)
				{
					// Maps a stream index to its FPS slot; with streamCount 4 and iStart 4,
					// streams 4 to 7 fill slots 0 to 3, and the closing bracket is added only when
					// the last slot is written.
					int fpsIndex = index % streamCount;
					StreamMesh channel = streamList.get(index);
					fpsEachFrame[fpsIndex] = channel.getFpsOfFrame(startingTime, currentTime);
					if ( fpsIndex != fpsEachFrame.length-1)
						fpsArray = fpsArray.concat(String.format("%2.2f,", fpsEachFrame[fpsIndex]));
					else
						fpsArray = fpsArray.concat(String.format("%2.2f]", fpsEachFrame[fpsIndex]));
					
					// Restarts the tile's own frame count so the next window measures only new
					// frames.
					channel.resetCounting();
				}
				TheApp.ShowLog("d", TAG, "onDeliverVideo() FPS of each : " + fpsArray);
				
				// In grid mode the next window starts at once, while the standalone branch resets
				// startingTime to 0 so the next frame starts it.
				startingTime = System.currentTimeMillis();
				currentTime = 0;
				wholeFrameCount = 0;
			}		
		}
		
		else
		{
			if (startingTime == 0)
				startingTime = System.currentTimeMillis();
			// The enlarged tile is the played page start plus its column; a single camera has
			// standalone 0, so this is index 0.
			int iCurrIndex = this.playedIndex + this.standalone;
			if (isStandaloneLocked) {
				videoInfo = null;
			}
			
			synchronized (streamList) {	
				if (videoInfo != null && videoInfo.getStreamHandle() == streamList.get(iCurrIndex).getStreamHandle()) {
					TheApp.ShowLog("d", TAG, "onDeliverVideo() width : " + videoInfo.getWidth() + ", height : " + videoInfo.getHeight());
					streamList.get(iCurrIndex).onReceiveVideo(videoInfo);
				} else {
					streamList.get(iCurrIndex).onReceiveVideo(null);
				}
			}
			
			TheApp.ShowLog("d", TAG, "onDeliverVideo() currentTime : " + currentTime + ", startingTime : " + startingTime);
			currentTime = System.currentTimeMillis();
			// Standalone FPS is logged after each window of at least one second.
			if ((currentTime-startingTime) >= 1000){
				String fpsArray = "";
				StreamMesh channel = streamList.get(iCurrIndex);
				double mfps = channel.getFpsOfFrame(startingTime, currentTime);
				fpsArray = fpsArray.concat(String.format("%2.2f", mfps));
				
				channel.resetCounting();
				TheApp.ShowLog("d", TAG, "onDeliverVideo() FPS of One Channel : " + fpsArray);
				
				startingTime = 0;
				currentTime = 0;
				wholeFrameCount = 0;
			}
		}
	}

	/**
	 * Saves the current camera's frame as a PNG named server-device-camera-timestamp, with the
	 * timestamp in yyyyMMdd-HHmmss.SSS form; the camera comes from getCurCamIndex, so it follows
	 * startIndex plus the standalone column.
	 */
	public void onCapture() {
		int index = getCurCamIndex();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS");
		String date = sdf.format(new Date());
		CAMERA camera = cameraList.get(index);
		DEVICE device = LoginInfo.getDevice(camera.getParentUid());
		String fileName = String.format("%s-%s-%s-%s.%s", serverInfo.mName, device.getName(), camera.getName(), date, "png");
		streamList.get(index).onCapture(fileName);
	}

	/**
	 * Applies to every tile, off-page ones included, so a later page shows the same orientation.
	 */
	public void onFlip(boolean mbFlip) {
		for (int iStream = 0; iStream < streamList.size(); iStream++) {
			streamList.get(iStream).setFlip(mbFlip);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If tiles already exist, as when the surface is re-created, tiles on the startIndex page
		// keep a playing stream or are blanked, and all other tiles are blanked; otherwise one
		// tile is built per camera and the handler is told the view size.
		super.surfaceCreated(holder);
		TheApp.ShowLog("d", TAG, "############ surfaceCreated()");
		isExit = false;
		
		if (streamList.size() > 0) {
			int max = Math.min(streamList.size(), startIndex + streamCount);
			for (int index = 0; index < streamList.size(); index++) {
				StreamMesh stream = streamList.get(index);
				if (startIndex <= index && index < max) {
					if (stream.isPlaying()) {
						stream.setConnecting(false);
					} else {
						stream.setBlankVideo();
					}
				} else {
					stream.setBlankVideo();
				}
			}
		} else {
			int cameraCount = cameraList.size();
			// A single camera forces a 1x1 layout with standalone 0, so onDeliverVideo takes its
			// single-tile branch.
			if (cameraCount == 1) {
				this.streamCount = 1;
				this.streamCountFactor = 1;
				this.standalone = 0;
				StreamMesh.setDisplayNameConf(true, true, 0xFF0000FF);
				StreamMesh.setDateTimeConf(true, 0, 0xFFFFFFFF);
			} else {
				StreamMesh.setDisplayNameConf(false, true, 0xFFFFFFFF);
				StreamMesh.setDateTimeConf(false, 0, 0xFFFFFFFF);
			}
			for (int index = 0; index < cameraCount; index++) {
				CAMERA camera = cameraList.get(index);
				int cameraUid = camera.getUid();
				// Row is the page number and col the slot in it; with streamCount 4, camera 6 gets
				// row 1, col 2.
				int row = index / this.streamCount;
				int col = index % this.streamCount;
				StreamMesh stream = new StreamMesh(getContext(), row, col, this.streamCountFactor, this.handler, cameraUid, this.titleText, camera.getName());
				stream.setVideoLossTimeout(true, 60);
				stream.showDisplayFps(true);
				// Only the first page's tiles start out connecting; the rest stay blank until
				// paged to.
				if (index < this.streamCount) {
					stream.setConnecting(false);
				} else {
					stream.setBlankVideo();
				}
				stream.setSecurityMode(this.isSecuriytMode);
				streamList.add(stream);
			}
			
			int width = getWidth();
			int height = getHeight();
			
			TheApp.ShowLog("d", TAG, "############ LiveGLStreamView Width : " + width + ", Height : " + height);
		
			sendMessage(TheApp.SHOW_DISPLAY_NAME_AND_TIME, width, height, null);
		}
	}

	/**
	 * @param index
	 * @return true : if the index is a new or different else false.
	 */
	public boolean changeViewChannel(int index) {
		TheApp.ShowLog("d", TAG, "############ changeViewChannel() index : " + index);
		// Row is the target page and col its slot; iSub counts pages from the target to the played
		// page. Example: streamCount 4, playedIndex 8, index 1 gives row 0, col 1, iSub 2, so the
		// meshes shift by two view widths.
		int row = index / this.streamCount;
		int col = index % this.streamCount;

		int iCurPage = this.playedIndex / this.streamCount;
		int iSub = iCurPage - row;

		// In grid mode, choosing a camera on the page already played is no change.
		if (this.standalone < 0 && iSub == 0) {
			return false;
		}
		boolean isSameCamera = this.standalone >= 0 && (this.playedIndex + this.standalone) == index;
		// In standalone mode, picking the shown camera again is refused unless a profile change
		// was requested; index 0 is never refused here.
		if (index != 0 && isSameCamera && !isChangeProfileIndex) {
			TheApp.ShowLog("d", TAG, "changeViewChannel() fail_ index : " + index + ", isSameCamera : " + isSameCamera + ", isChaneProfileIndex : " + isChangeProfileIndex);
			return false;
		}
		isChangeProfileIndex = false;
		
		this.mbRelocationLock = true;
		
		int iNewPosition = this.viewWidth * iSub;
		AbstractMesh.adjustHorizontalOffset(iNewPosition, this.viewWidth);
		this.mbRelocationLock = false;
		
		// The old enlarged tile returns to grid text and icon sizes before standalone moves to the
		// new column.
		if (this.standalone >= 0) {
			int oldPosition = this.standalone + this.playedIndex;
			
			StreamMesh oldChannel = streamList.get(oldPosition);
			oldChannel.setMultiChannel();
			TextMesh.updateOnSurfaceChanged(LiveGLStreamView.this.context, LiveGLStreamView.this.viewWidth, LiveGLStreamView.this.viewHeight, LiveGLStreamView.this.streamCountFactor);
			IconMesh.updateIconSizePixels(false);
			IconMesh.updateIconVariables(LiveGLStreamView.this.viewWidth, LiveGLStreamView.this.viewHeight);
			oldChannel.updateIconPositions();
			this.standalone = col;
		}

		// The target page becomes both the played and the start page, so onDeliverVideo sees no
		// pending swipe.
		this.playedIndex = this.streamCount * row;
		this.startIndex = this.playedIndex;
		
		mSwipeTimeDelta.reset();
		for (int streamIndex = 0; streamIndex < this.streamList.size(); streamIndex++) {
			StreamMesh stream = streamList.get(streamIndex);
			stream.setBlankVideo();
		}
		
		if (this.standalone >= 0) {
			int newChannel = this.standalone + this.playedIndex;
			StreamMesh channel = streamList.get(newChannel);
			channel.setSingleChannel();
			// An enlarged tile scales text by 1.0 rather than by streamCountFactor.
			TextMesh.updateOnSurfaceChanged(LiveGLStreamView.this.context, LiveGLStreamView.this.viewWidth, LiveGLStreamView.this.viewHeight, 1.0f);
			
			IconMesh.updateIconSizePixels(true);
			IconMesh.updateIconVariables(this.viewWidth, this.viewHeight);
			channel.updateIconPositions();
			setConnecting(newChannel, false);
		} else {
			for (int streamIndex = this.playedIndex; streamIndex < this.playedIndex + this.streamCount; streamIndex++) {
				if (streamIndex >= this.streamList.size()) {
					break;
				}
				setConnecting(streamIndex, false);
			}
		}
		
		if (!mbLiveAuth) {
			sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
		}
		// Streams are restarted so the new page or camera is fetched.
		close();
		open();
		
		return true;
		
	}
	
	public void updateFavoriteChannel(int serverId) {
		// A null cursor leaves the favorites and tile marks as they were.
		Cursor cursor = DbManager.selectFavoriteList(serverId);
		if(cursor != null) {
			mFavroiteChannel.clear();
			// Camera uids of all favorites, without duplicates
			ArrayList<Integer> uidArray = new ArrayList<Integer>();
			
			if(cursor.getCount()>0) {
				cursor.moveToFirst();
	
				do {
					FavoriteData newData = new FavoriteData();
					newData.rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
					newData.thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
					byte[] cameraData = cursor.getBlob(cursor.getColumnIndex("camera_uid"));
					// Each row's camera_uid blob holds a serialized int array of the cameras in
					// that favorite.
					newData.cameraUid = (int[]) Tools.byteArrayToObject(cameraData);
					newData.comment = cursor.getString(cursor.getColumnIndex("comment"));
					newData.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
					mFavroiteChannel.add(newData);
					
					int size = newData.cameraUid.length;
					for (int idx = 0; idx < size; idx++) {
						if (!uidArray.contains(newData.cameraUid[idx])) {
							uidArray.add(Integer.valueOf(newData.cameraUid[idx]));
						}
					}
				} while(cursor.moveToNext());
			}
			cursor.close();
			
			// Each tile is first cleared, then marked if its nonzero camera uid belongs to any
			// favorite, so removed favorites lose their mark.
			for (int i = 0; i < streamList.size(); i++) {
				setFavoriteChannel(i, false);
				
				int cameraUid =  streamList.get(i).getCameraUid();
				int size = uidArray.size();
				for (int index = 0; index < size; index++) {
					if (cameraUid == uidArray.get(index).intValue() && cameraUid != 0) {
						setFavoriteChannel(i, true);
					}
				}
			}
		}
	}

	public void setFavoriteChannel(int channelIndex, boolean enabled) {
		// Indexes outside the tile list are ignored.
		if (0 <= channelIndex && channelIndex < streamList.size()) {
			streamList.get(channelIndex).setFavoriteChannel(enabled);
		}
	}
	
	public void setCameraInfo(int videoType, SparseArray<SYSTEMINFO> systemInfoArray) {
		// Sets each tile's video status: -1 if the camera is unknown, 0 if it has no system info
		// or live is not allowed, 1 if video is on and either covert is off or the user has the
		// covert bit, else 2. Example: video on, covert on, bit missing gives 2.
		if (systemInfoArray == null)
			return;

		int streamLength = streamList.size();
		
		for (int i = 0; i < streamLength; i++) {
			int cameraUid = streamList.get(i).getCameraUid();
			SYSTEMINFO systemInfo = systemInfoArray.get(cameraUid);
			
			int camAuth = -1;
			CAMERA camera = LoginInfo.getCamera(cameraUid);
			boolean hasAudio = false;
			
			if (camera == null) {
				camAuth = -1;
			} else if (systemInfo == null) {
				camAuth = 0;
			} else if (systemInfo != null) {
				EXTENTION extention = camera.getExtention();
				boolean isVideoOn = extention.isVideoOn();
				boolean isAudioOn = extention.isAudioOn();
				boolean isCovertOn = extention.isCovertOn();
				
				USERGROUP userGroup = LoginInfo.getUserGroup();
				int userLevel = userGroup.getPermission();
				
				boolean isUserCovert = false;
				
				if ((userLevel & 0x100000) != 0) // covert permission
					isUserCovert = true;
				else
					isUserCovert = false;
				
				if (systemInfo.getLive() != 1) {  // if not authorized for live 
					camAuth = 0;
				} else if ((isVideoOn && isCovertOn && isUserCovert) || (isVideoOn && !isCovertOn )){
					camAuth = 1;
				}
					
				else{
					camAuth = 2;
				}
			
				// Audio follows the camera's audio flag only when system info exists; otherwise it
				// stays false.
				hasAudio = isAudioOn;
			}
			streamList.get(i).setVideoStatus(camAuth);
			streamList.get(i).setAudioAuth(hasAudio);
		
		}
	}

	public void setVideoInfo(boolean isLogin, int startIndex) {
		if (standalone >= 0 || standalone >= 0){
			
		}			
	}
	
	public void setChangeProfileIndex(boolean isChange){
		this.isChangeProfileIndex = isChange;
	}

	public void setStandalong(int standAlong) {
		// The argument is a column within the page, or negative for grid mode. With one stream,
		// only the indexes are reset to 0 and nothing restarts.
		TheApp.ShowLog("d", TAG, "setStandAlong() Change the Channel index : " + standAlong);
		if (streamList.size() == 1) {
			this.startIndex = 0;
			this.playedIndex = 0;
			this.standalone = 0;
		} else {
			// Set before the layout change so onDeliverVideo sends null instead of frames from the
			// old streams.
			this.isStandaloneLocked = true;

			stopAudio();
			
			this.mbRelocationLock = true;
			
			// A pending swipe is dropped so onDeliverVideo won't restart the streams a second
			// time.
			if (this.standalone != this.playedIndex && isSwiping)
			{
				isSwiping = false;
			
			}
			
			this.standalone = standAlong;
			// A page swiped to but not yet restarted becomes the played page.
			this.playedIndex = this.startIndex;
			this.miReloc = 0;
			StreamMesh.setHorizontalMove(this.miReloc, getWidth());
			this.mbRelocationLock = false;
	
			// Only the enlarged tile of the page connects and the others are blanked; in grid mode
			// every tile of the page connects at grid sizes.
			if (this.standalone >= 0) {
				int standaloneIndex = this.standalone + this.playedIndex;
				for (int index = this.playedIndex; index < this.playedIndex + this.streamCount; index++) {
					if (index >= streamList.size()) {
						break;
					}
					StreamMesh stream = streamList.get(index);
					if (index == standaloneIndex) {
						stream.setSingleChannel();
						TextMesh.updateOnSurfaceChanged(LiveGLStreamView.this.context, LiveGLStreamView.this.viewWidth, LiveGLStreamView.this.viewHeight, 1.0f);
						IconMesh.updateIconSizePixels(true);
						IconMesh.updateIconVariables(this.viewWidth, this.viewHeight);
						stream.updateIconPositions();
						setConnecting(standaloneIndex, false);
					} else {
						stream.setBlankVideo();
					}
				}
			} else {
				for (int index = this.playedIndex; index < this.playedIndex + this.streamCount; index++) {
					
					if (index >= streamList.size()) {
						break;
					}
					
					StreamMesh stream = streamList.get(index);
					stream.setMultiChannel();
					IconMesh.updateIconSizePixels(false);
					IconMesh.updateIconVariables(this.viewWidth, this.viewHeight);
					stream.updateIconPositions();
					setConnecting(index, false);
				}
			}
			if (!mbLiveAuth) {
				sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0, null);
			}
			close();
			open();
		}
	}

	public boolean setStandAlong(int x, int y) {
		// Hit-tests tiles in list order and turns the first hit into a column within the page;
		// fails if nothing is hit or startIndex plus that column has no camera.
		int standaloneIndex = -1;
		for (int index = 0; index < streamList.size(); index++) {
			if (hasStreamCoordinate(index, x, y)) {
				standaloneIndex = index % this.streamCount;
				break;
			}
		}
		TheApp.ShowLog("d", TAG, "setStandAlong() meshIndex : " + standaloneIndex);
		if (standaloneIndex == -1 || !isVaildIndex(standaloneIndex)) {
			return false;
		}
		setStandalong(standaloneIndex);
		return true;
	}

	public void setLocation(int move) {
		// Drag offset in pixels; ignored while a committed swipe waits for onDeliverVideo.
		if (!isSwiping) {
			miReloc = move;
			StreamMesh.setHorizontalMove(this.miReloc, this.viewWidth);
		}
	}

	public boolean hasStreamCoordinate(int positionIndex, int x, int y) {
		StreamMesh stream = streamList.get(positionIndex);
		return stream.hasCoordinate(x, y, this.viewWidth, this.viewHeight, this.pixelOriginY);
	}

	private boolean isVaildIndex(int standaloneIndex) {
		// The column is valid only if startIndex plus it is within the tile list.
		return this.startIndex + standaloneIndex < streamList.size();
	}

	public boolean isValidMove(int x, int y) {
		TheApp.ShowLog("d", TAG, "isValidMove()");
		// Example in portrait: width 1080, height 1920, topPixPosition 200 gives valid y from 200
		// to 1010.
		int startH = 0;
		int width = getWidth();
		int endH = getHeight();

		// Portrait: only the 4:3 video area below topPixPosition is valid
		if (width < endH) {
			startH = topPixPosition;
			endH = startH + width * 3 / 4;
		}
		return startH <= y && y <= endH;
	}

	public int getCurCamIndex() {
		// Uses startIndex, not playedIndex, so during a pending swipe it refers to the page swiped
		// to.
		int curCamIndex = this.startIndex;
		if (this.standalone >= 0) {
			curCamIndex += this.standalone;
		}
		return curCamIndex;
	}
	
	public int getStandAlong()	{
		return this.standalone;
	}
	
	public int getCameraCount() {
		return streamList.size();
	}

	public int getStartIndex() {
		return this.startIndex;
	}

	public int getStreamCountFactor() {
		return this.streamCountFactor;
	}

	@Override
	public int getCameraUidFromIndex(int index) {
		if (index < 0 || index >= streamList.size()) {
			return -1;
		}
		return streamList.get(index).getCameraUid();
	}
	
	// Average frames per second per stream since startingTime
    private double getFpsOfWholeFrames() {
    	// Example: 600 frames over 5 seconds across 4 tiles gives 600 / 5 / 4 = 30.
    	if ( startingTime == 0 )  return 0;
    	double tookTime = (((double)currentTime - (double)startingTime)/1000.0);
    	return ((double)wholeFrameCount / tookTime)/(double)streamCount;
    }
	
	public Bitmap getLastBitmap(int requestW, int requestH) {
		TheApp.ShowLog("d", TAG, "getLastBitmap()");
		// In grid mode each tile of the played page is drawn into its cell at 1/streamCountFactor
		// size; otherwise the enlarged tile fills the bitmap. Example: factor 2, width 800, tile 3
		// sits at row 1, col 1, x 400.
		Bitmap captureBitmap = Bitmap.createBitmap(requestW, requestH, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(captureBitmap);
		if (this.standalone < 0 && streamList.size() > 1) {
			for (int i = 0; i < this.streamCount; i++) {
				Bitmap bitmap = null;
				synchronized (streamList) {
					int index = i + this.playedIndex;
					if (index >= streamList.size()) {
						break;
					}
					bitmap = streamList.get(index).getLastBitmap(requestW / this.streamCountFactor, requestH / this.streamCountFactor);
				}
				if (bitmap != null) {
					int row = i / this.streamCountFactor;
					int col = i % this.streamCountFactor;
					int x = (col * requestW) / this.streamCountFactor;
					int y = (row * requestH) / this.streamCountFactor;
					c.drawBitmap(bitmap, x, y, null);
				}
			}
		} else {
			synchronized (streamList) {
				int iCurrIndex = this.playedIndex + this.standalone;
				Bitmap bitmap = streamList.get(iCurrIndex).getLastBitmap(requestW, requestH);
				if (bitmap != null) {
					c.drawBitmap(bitmap, 0, 0, null);
				}
			}
		}
		return captureBitmap;
	}

	public ArrayList<FavoriteData> getFavoriteChannel()	{
		// The field itself is returned, so changes by the caller show in this view.
		return mFavroiteChannel;
	}
	
	public void touchMoveLock(boolean bMove)	{
		mbTouchMove = bMove;
	}
	
	public boolean isTouchMoveLock()	{
		return mbTouchMove;
	}
	
	public void swipeScreen() {
		// Called when a drag ends. An offset of at least half a view width commits the next or
		// previous page if one exists, then the slide thread eases the offset to 0.
		TheApp.ShowLog("d", TAG, "############ swipeScreen() startIndex : " + startIndex + ", streamCount : " + streamCount);
		if (this.miReloc != 0 && !isSwipeHandled ) {
			if (!isSwipeHandled) {
				isSwipeHandled = true; 
				final float fViewWidth = this.viewWidth;
				if (Math.abs(this.miReloc) >= fViewWidth * 0.5f) {
					if (this.miReloc < 0) {
						if (this.startIndex + this.streamCount < streamList.size()) {
							this.mbRelocationLock = true;
							AbstractMesh.adjustHorizontalOffset(-this.viewWidth, this.viewWidth);
							this.mbRelocationLock = false;
							// Example: viewWidth 1000, miReloc -600 advances startIndex by
							// streamCount and makes miReloc 400, relative to the new page.
							this.startIndex += this.streamCount;
							this.miReloc += this.viewWidth;
							isSwiping = true;
							mSwipeTimeDelta.reset();
						}
					} else {
						if (this.startIndex - this.streamCount >= 0) {
							this.mbRelocationLock = true;
							AbstractMesh.adjustHorizontalOffset(this.viewWidth, this.viewWidth);
							this.mbRelocationLock = false;
							this.startIndex -= this.streamCount;
							this.miReloc -= this.viewWidth;
							isSwiping = true;
							mSwipeTimeDelta.reset();
						}
					}
				}
				// Slide the pages back to rest on a sine curve
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Ratio is elapsed ms divided by 5 read as degrees, so at 450 ms it
						// reaches 90 degrees, sin is 1 and the offset reaches 0; offsets under 1%
						// of the view width snap to 0.
						final double duration = 0.45; // seconds
						final float iniitLoc = miReloc;
						final int epsilon = viewWidth / 100;
						long slideStartTime = System.currentTimeMillis();
						long timeElapsed = System.currentTimeMillis() - slideStartTime;
						while (timeElapsed < duration * 1000) {
							double ratio = timeElapsed / 5.;
							float half = 1.0f - (float) (Math.sin(Math.toRadians(ratio)));
							miReloc = Math.round(iniitLoc * half);
							if (Math.abs(miReloc) < epsilon) {
								miReloc = 0;
							}
							StreamMesh.setHorizontalMove(miReloc, viewWidth);
							timeElapsed = System.currentTimeMillis() - slideStartTime;
						}
						// Releases the guard so the next swipeScreen call can run.
						isSwipeHandled = false;
					}
				}).start();
			}
		}
	}
}
