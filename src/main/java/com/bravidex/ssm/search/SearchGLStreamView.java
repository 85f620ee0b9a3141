/*
 * Plays back a single camera stream on top of AbstractGLStreamView. surfaceCreated creates one
 * StreamMesh for the camera at mCameraIndex, or reuses the existing one. setConfig builds one RTSP
 * connection config per camera. play and pause forward to mediaStream by stream handle.
 * onDeliverVideo rebases frame timestamps, reports playback position, and stops at mMaxTime.
 * lastTimeStamp is shared by play, pause, setEndPlayback and onDeliverVideo, and once
 * setEndPlayback(true) is called, surfaceCreated, play and pause do nothing further.
 */
package com.bravidex.ssm.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.opengl.AbstractGLStreamView;
import com.bravidex.ssm.opengl.StreamMesh;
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

import java.util.GregorianCalendar;

public class SearchGLStreamView extends AbstractGLStreamView{
	private static final String TAG = "SearchGLStreamView";
	
	/**
	 * adjustTimeStamp is fixed by the first delivered frame (isFirst) and is subtracted from every
	 * later stamp.
	 */
	double adjustTimeStamp = 0.0;
	boolean isFirst = true;
	private double currentTimeStamp = 0.0;
	private double lastTimeStamp = 0.0;
	/**
	 * Upper bound for adjusted timestamps, 3600 by default, in the same units as VideoInfo
	 * timestamps.
	 */
	private int mMaxTime = 60 * 60;
	private boolean mbEndPlayback = false;
	private int mCameraIndex;
	
	public SearchGLStreamView(Context context, AttributeSet attr) {
		super(context, attr);
        TheApp.ShowLog("d",TAG,"############ SearchGLStreamView()");
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        TheApp.ShowLog("d",TAG,"############ surfaceCreate()");
        isExit = false;
        
        // After playback has ended, a recreated surface gets no stream and the base setup is
        // skipped.
        if(mbEndPlayback) {
            TheApp.ShowLog("d",TAG,"surfaceCreated() mbEndPlayback : "+mbEndPlayback);
        } else {
        	super.surfaceCreated(holder);
        	
        	// A recreated surface reuses the stream created earlier; only the first creation
        	// builds a StreamMesh, and it labels it with the first camera's name.
        	if(streamList.size() > 0)
        		streamList.get(0).setConnecting(false);
        	else {
		        streamCountFactor = 1;
		    	standalone = 0;
		        
		        StreamMesh stream = new StreamMesh(getContext(), 0, 0, streamCountFactor, handler,
	    				mCameraIndex, titleText, cameraList.get(0).getName());
		        stream.setVideoLossTimeout(true, 60);
				stream.showDisplayFps(false);
		        stream.setConnecting(false);
				stream.setSecurityMode(isSecuriytMode);
				
				streamList.add(stream);
				sendMessage(TheApp.SHOW_DISPLAY_NAME_AND_TIME, 0, 0, null);
			}
        }
	}
	
	public void play(int index, double timeStamp, int speed) {
		TheApp.ShowLog("d",TAG,"############ play()");
    	
		if(mbEndPlayback) {
			
		} else {
			// Seeding lastTimeStamp with the play position means frames stamped before it do not
			// move the reported position.
			lastTimeStamp = timeStamp;
			streamList.get(index).setPause(false);
			int handle = streamList.get(index).getStreamHandle();
			
			mediaStream.play(handle, timeStamp, speed);
			
			TheApp.ShowLog("d",TAG,"play() Stream Playing, Index: "+index+", Speed: "+speed
					+", Handle: "+handle);
		}
	}
	
	public void pause(int index) {
		if(mbEndPlayback || mediaStream == null) {
			
		} else {
			lastTimeStamp = 0;
			streamList.get(index).setPause(true);
			int handle = streamList.get(index).getStreamHandle();
			
			mediaStream.pause(handle);
			
			TheApp.ShowLog("d",TAG,"pause() Stream Pausing : "+index+", Handle : "+handle);
		}
	}
	
	@Override
	protected void setConfig() {
		TheApp.ShowLog("d",TAG,"setConfig()");
		
		// One RtspConnectionConfig per camera, in cameraList order, using the address and RTSP
		// port of the media gateway found through the camera's parent device.
		int count = cameraList.size();
		for(int i = 0; i < count; i++) {
			RtspConnectionConfig mRtspConfig = null;
			
			CAMERA camera = cameraList.get(i);
			DEVICE device = LoginInfo.getDevice(camera.getParentUid());
			int mediaGatewayUid = device.getParentUid();
			MEDIAGATEWAY mg = LoginInfo.getMediaGateway(mediaGatewayUid);
			
			String address = mg.getAddress();
			int port = mg.getRtspPort();
			mg.getDdnsId();
			mg.getWanAddress();
			mg.getDdnsActivate();
			int uid = camera.getUid();
			
			setProfileUidFromIndex(i, multiprofileIndex);
				
			boolean isWifi = Tools.isWiFi(getContext());

			mRtspConfig = new RtspConnectionConfig(serverInfo.mId, serverInfo.mPassword, address, 
					port, uid, multiprofileUid, !isWifi, -1, true, TRANSCODE_URI[transcodeIndex]);
			rtspConfList.add(mRtspConfig);
		}

		// setPlaybackMode writes into the StreamConfig assigned here.
		streamConf = new StreamConfig(false, true);
	}
    
	public void setCameraIndex(int cameraIndex) {
		mCameraIndex = cameraIndex;
	}
	
	public void setCameraInfo(SparseArray<SYSTEMINFO> sysArray) {
		if(sysArray == null)
			return;

		// Each stream is checked on its own: a missing camera or SYSTEMINFO, a playback flag other
		// than 1, video off, or covert on without the permission bit all set video status 0.
		// Example: video on and covert on with the bit clear gives status 0, while covert off
		// keeps the stream as it is.
		boolean isSupport = false;
		
		int size = streamList.size();
		for(int i = 0; i < size; i++) {
			int uid = streamList.get(i).getCameraUid();
			SYSTEMINFO sys = sysArray.get(uid);
			CAMERA camera = LoginInfo.getCamera(uid);

			if(camera == null)
				isSupport = false;
			else if(sys == null)
				isSupport = false;
			else if(sys != null) {
				EXTENTION ext = camera.getExtention();
				boolean isVideo = ext.isVideoOn();
				boolean isCovert = ext.isCovertOn();
				
				USERGROUP group = LoginInfo.getUserGroup();
				int permission = group.getPermission();
				
				boolean isCovertAuth = false;
				if((permission & 0x00200000) != 0)
					isCovertAuth = true;
				
				if(sys.getPlayback() != 1)
					isSupport = false;
				else if(isVideo == true && isCovert == true && isCovertAuth == true)
					isSupport = true;
				else if(isVideo == true && isCovert == false)
					isSupport = true;
				else
					isSupport = false;
			}
			
			if(isSupport == false)
				streamList.get(i).setVideoStatus(0);
		}
	}
	
	/**
	 * Like onFlip, getLastBitmap and setEndPlayback, this assumes a stream already exists, which
	 * surfaceCreated provides.
	 */
	public void setLossTimeout(boolean bCheck, float timeout) {
		streamList.get(0).setVideoLossTimeout(bCheck, timeout);
	}
	
	public void setStartTime(long time) {
	}
	
	public void setMaxTime(int maxTime){
		mMaxTime = maxTime;
	}
	
	public void setEndPlayback(boolean bEnd) {
		streamList.get(0).setPause(bEnd);
		mbEndPlayback = bEnd;
		// A replay starts again from 0, so the last stamp of the ended clip must not hold its frames back.
		lastTimeStamp = 0;
	}
	
	public void setPlaybackMode(GregorianCalendar startTime, GregorianCalendar curTime,
			GregorianCalendar endTime, boolean isOverlap, int dst_overlap_index, int speed) {
		streamConf.setPlaybackMode(startTime, curTime, endTime, isOverlap, dst_overlap_index, speed);
	}
	
	public void setTranscodeMode(int index) {
		
	}
	
	@Override
	public void onDeliverVideo(VideoInfo info) {
        TheApp.ShowLog("d",TAG,"############ onDeliverVideo()");
        
        if(info != null) {
			double timeStamp = info.getTimeStamp();
			TheApp.ShowLog("d",TAG,"onDraw() timeStamp : "+timeStamp);
			// Only a negative first stamp sets the offset. Example: a first stamp of -5.0 gives
			// adjustTimeStamp -5.0, so a later stamp of 10.0 is reported as 15.0; a positive first
			// stamp leaves the offset at 0.
			if(isFirst) {
				if(timeStamp < 0)
					adjustTimeStamp = info.getTimeStamp();
				isFirst = false;
			}
			
			double adjustedTimeStamp = timeStamp - adjustTimeStamp;
			
			TheApp.ShowLog("d",TAG,"onDraw() timeStamp : "+timeStamp
					+", adjustedTimeStamp : "+adjustedTimeStamp);
			// A frame behind the last stamp still reaches the stream below, but the reported
			// position stays where it was.
			if(adjustedTimeStamp < lastTimeStamp) {

			} else if(adjustedTimeStamp >= mMaxTime) {
				TheApp.ShowLog("d",TAG,"onDraw() VideoInfo timestamp out of range.");
				TheApp.ShowLog("d",TAG,"onDraw() Initiating closing playback.");
				TheApp.ShowLog("d",TAG,"onDraw() timeStamp: "+timeStamp+
						" / adjustedTimeStamp: "+adjustedTimeStamp+ " / last timestamp: "+
						lastTimeStamp+" / mMaxTime: "+mMaxTime);

				// A null frame is what the stream receives below, and the reported position
				// becomes mMaxTime minus the offset; with offset -5.0 and the default limit that
				// is 3605.0.
				info = null;
				lastTimeStamp = 0;
				currentTimeStamp = mMaxTime - adjustTimeStamp;
			} else {
				lastTimeStamp = adjustedTimeStamp;
				currentTimeStamp = adjustedTimeStamp;
			}
        	
        	sendMessage(TheApp.UPDATE_TIMESTAMP_MSG, 0, 0, currentTimeStamp);
        }
        
		// The stream gets the frame even when info was null on entry, without a timestamp message.
		streamList.get(0).onReceiveVideo(info);
	}
	
	public void onFlip(boolean isVertical) {
    	streamList.get(0).setFlip(isVertical);
	}
	
	public Bitmap getLastBitmap(int streamIndex) {
		return streamList.get(streamIndex).getLastBitmap();
	}
}
