/*
 * Plays several camera streams at once inside one OpenGL view. It moves each slot through a small
 * open/close state machine kept in statusArray. open() marks slots as waiting, checkOpenWait()
 * starts them through MediaStream once no slot is busy, and the MediaStream callback onEvent
 * advances each slot to open or closed and retries waiting ones. A frame thread started by
 * startPlay() ticks about every 66 ms, and subclasses draw frames by overriding onDeliverVideo and
 * setConfig. Callers run initialize, prepare and startPlay before open, and release everything
 * with destory.
 */
package com.bravidex.ssm.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ipolis.stream.AudioInfo;
import com.samsung.techwin.ipolis.stream.EventInfo;
import com.samsung.techwin.ipolis.stream.MediaStream;
import com.samsung.techwin.ipolis.stream.VideoInfo;
import com.samsung.techwin.ssm.config.RtspConnectionConfig;
import com.samsung.techwin.ssm.config.StreamConfig;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;

import java.util.ArrayList;

public class AbstractGLStreamView extends GLSurfaceView implements
		MediaStream.OnMediaListener {
	private static final String TAG = "AbstractGLStreamView";
	/**
	 * Slot states kept in statusArray. Normal flow is NONE, OPEN_WAIT, OPENING, OPEN, CLOSING,
	 * CLOSE; CLOSE_OPEN marks a slot asked to reopen while its close is still pending, and
	 * closed() turns it back into OPEN_WAIT.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_OPEN_WAIT = 1;
	private static final int STATE_OPENING = 2;
	private static final int STATE_OPEN = 3;
	private static final int STATE_CLOSING = 4;
	private static final int STATE_CLOSE = 5;
	private static final int STATE_CLOSE_OPEN = 6;

	protected static final String[] TRANSCODE_URI = { "", "/H", "/M", "/L" };

	protected ArrayList<StreamMesh> streamList = new ArrayList<StreamMesh>();
	/**
	 * Grid side length, set in initialize to the square root of streamCount; open(int) divides the
	 * view size by it for each tile.
	 */
	protected int streamCount = 1;
	protected int streamCountFactor = 1;
	protected ArrayList<RtspConnectionConfig> rtspConfList = new ArrayList<RtspConnectionConfig>();

	protected Renderer streamRenderer = null;

	protected int topPixPosition = 140;
	protected int pixelOriginY;
	protected int viewWidth;
	protected int viewHeight;
	protected int playedIndex = 0;
	protected int startIndex = 0;
	/**
	 * Below zero means every visible slot is opened together; zero or more selects one slot at
	 * offset standalone from playedIndex.
	 */
	protected int standalone = -1;
	protected int multiprofileIndex = 0;
	protected int multiprofileUid = 0;
	protected int transcodeIndex = 0;
	protected boolean isExit = false;
	protected boolean isStandaloneLocked = false;
	protected boolean isSecuriytMode = false;
	protected MediaStream mediaStream;
	protected ServerInfo serverInfo;
	protected StreamConfig streamConf;
	protected ArrayList<CAMERA> cameraList = new ArrayList<CAMERA>();
	protected Handler handler;
	protected Context context;
	protected String titleText;

	private Thread videoThread = null;

	private boolean isSurfaceChanged = false;
	private boolean isPrepared = false;
	private boolean isRunning = false;
	/**
	 * Starts true so audio callbacks are dropped until open(int) enables audio for a stream.
	 */
	private boolean isAudioLocked = true;
	private boolean isConnectionFailed = false;
	private boolean isUnauthorized = false;

	ArrayList<Float> NetworkIconTimeArray;
	
	/**
	 * One state per padded camera, indexed the same as streamList and rtspConfList.
	 */
	private int[] statusArray;

	public AbstractGLStreamView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TheApp.ShowLog("d", TAG, "AbstractGLStreamView()");
		this.context = context;

		// Top margin in pixels is the status bar height plus 70 dp.
		topPixPosition = TheApp.getStatusBarHeight()
				+ Tools.getDipToPixel(getContext(), 70);
		// GLSurfaceView needs the client version set before setRenderer, so this call must stay
		// above checkAndSetRenderer.
		setEGLContextClientVersion(2);

		checkAndSetRenderer();
	}

	public void initialize(int streamCount, ServerInfo serverInfo,
			ArrayList<CAMERA> cameraArray, Handler handler, String title,
			int transcodeIndex) {
		this.streamCount = streamCount;
		this.serverInfo = serverInfo;
		this.cameraList = cameraArray;
		this.handler = handler;
		this.titleText = title;
		this.transcodeIndex = transcodeIndex;

		// For example, streamCount 4 gives factor 2, a 2 by 2 grid; a single stream keeps factor
		// 1.
		if (streamCount > 1)
			streamCountFactor = (int) Math.sqrt(streamCount);

		// Pads the camera list with unnamed cameras to a whole number of pages; with streamCount 4
		// and 6 cameras, pageRest is 2, so 2 blanks are added, giving 8. The caller's list is
		// changed in place.
		int cameraSize = cameraArray.size();
		int pageRest = cameraSize % streamCount;
		int displayCount = streamCount - pageRest;
		if (displayCount > 0 && pageRest > 0) {
			for (int i = 0; i < displayCount; i++) {
				CAMERA logoCamera = new CAMERA();
				logoCamera.setName("");
				cameraArray.add(logoCamera);
			}
		}
		cameraSize = cameraArray.size();

		// Every slot starts in STATE_NONE, one per padded camera.
		statusArray = new int[cameraSize];
		for (int i = 0; i < cameraSize; i++) {
			statusArray[i] = STATE_NONE;
		}

		// Hook for subclasses to build streamConf, rtspConfList and streamList; the base version
		// only logs.
		setConfig();
	}

	protected void setConfig() {
		TheApp.ShowLog("d", TAG, "AbstractGLStreamView setConfig()");
	}

	public void checkAndSetRenderer() {
		TheApp.ShowLog("d", TAG, "checkAndSetRenderer()");
		// GLSurfaceView accepts setRenderer only once, so calling this method again on the same
		// view throws.
		streamRenderer = new StreamRenderer(context, this, streamList);

		setRenderer(streamRenderer);
	}

	/**
	 * Starts waiting slots only when no slot is busy. Callers are open() and the open and close
	 * events, so a finished open or close lets queued slots proceed.
	 */
	private void checkOpenWait() {
		TheApp.ShowLog("d", TAG, "checkOpenWait()");

		// Count available stream slots
		int availableCount = getAvailableCount();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < streamList.size(); i++){
			sb.append(statusArray[i]);
			sb.append(", ");
		}
		
		TheApp.ShowLog("d", TAG, "checkOpenWait() Status : " + sb.toString());
		TheApp.ShowLog("d", TAG, "checkOpenWait() AvailableCount : " + availableCount);

		// Waiting slots are opened only when every slot is free, so a page change waits until all
		// earlier opens and closes have finished.
		if (streamCount == availableCount) {
			for (int i = 0; i < streamList.size(); i++) {
				if (statusArray[i] == STATE_OPEN_WAIT) {
					try {
						open(i);
						// Spaces out successive open requests by 50 ms.
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Counts streamCount minus each slot that is open or still in transition; with streamCount 4,
	 * two OPEN slots and one CLOSING give 1.
	 */
	private int getAvailableCount() {
		int result = streamCount;
		for (int i = 0; i < streamList.size(); i++) {
			if (statusArray[i] == STATE_OPEN
					|| statusArray[i] == STATE_OPENING
					|| statusArray[i] == STATE_CLOSING
					|| statusArray[i] == STATE_CLOSE_OPEN) {
				result--;
			}
		}
		return result;
	}

	public int getCameraUidFromIndex(int iIndex) {

		// Returns -1 for an index outside streamList.
		if (iIndex >= 0 && iIndex < streamList.size()) {
			return streamList.get(iIndex).getCameraUid();
		}
		return -1;
	}
	
	public ArrayList<Float> getNetworkIconTimeArray() {
		
		// Reuses a single list and clears it on each call, so a list returned earlier changes when
		// this is called again.
		if (NetworkIconTimeArray == null) {
			NetworkIconTimeArray = new ArrayList<Float>();
		} else {
			NetworkIconTimeArray.clear();
		}
		TheApp.ShowLog("d", TAG, "getNetworkIconTimeArray() Size : " + streamList.size());
		for (int iIndex = 0; iIndex < streamList.size(); iIndex++) {
			Float NetworkTime = new Float(streamList.get(iIndex).getmNetworkIconTime());
			NetworkIconTimeArray.add(NetworkTime);
		}
	
		return NetworkIconTimeArray;
	}
	
	public int getProfileUid(){
		return multiprofileUid;
	}

	public void startPlay() {
		TheApp.ShowLog("d", TAG, "startPlay()");
		isExit = false;

		// 66ms per frame, about 15fps
		  videoThread = new Thread(new Runnable() {
		  public void run() {
			  isRunning = true; 
			  while(!isExit){
				  try{
					  if(videoThread == null) { 
					 	  break; 
					  } 
					  long lSt = System.currentTimeMillis(); 
					  onReceiveVideo(null);
					  // Keeps a steady 66 ms period; if a tick takes 20 ms the thread sleeps 46,
					  // and a tick over 66 ms gives no sleep.
					  long lDelay = 66 - (System.currentTimeMillis() - lSt);
					  if(lDelay<0){ 
						  lDelay = 0; 
					  } 
					  Thread.sleep(lDelay);
				  }catch (Exception e) {
					  TheApp.ShowLog("d", TAG,"startPlay() Exception : " + Log.getStackTraceString(e)); 
				  } 
			  } 
			  isRunning = false; 
		    } 
		  }); 
		videoThread.start();

		TheApp.ShowLog("d", TAG, "startPlay() VideoThread start");
	}

	/**
	 * Matches on camera uid, not on slot index; returns false when no slot has that uid.
	 */
	public boolean isPlaying(int channelIndex) {
		for (StreamMesh stream : streamList) {
			if (channelIndex == stream.getCameraUid()) {
				return stream.isPlaying();
			}
		}
		return false;
	}

	public boolean isPause(int channel) {
		if (!streamList.isEmpty()) {
			return streamList.get(0).isPause();
		}
		return false;
	}

	/**
	 * Must run before open(), which returns early while isPrepared is false; destory clears the
	 * flag again.
	 */
	public void prepare() {
		TheApp.ShowLog("d", TAG, "prepare() streamCount : " + streamCount);
		isPrepared = true;

		mediaStream = new MediaStream(this);

		mediaStream.initialize(streamCount);
	}

	public void open() {
		TheApp.ShowLog("d", TAG, "open()");
		// A failed connection or rejected login shows loss on every slot and a toast, but the open
		// requests below still go ahead.
		if (isConnectionFailed) {
			TheApp.ShowLog("d", TAG, "open() Connect Fail");
			setLossVideo(true);
			sendMessage(TheApp.SHOW_TOAST_MSG,
					R.string.Cannot_Connect_To_Server, 0, null);
		}
		if (isUnauthorized) {
			TheApp.ShowLog("d", TAG, "open() Unauthorized");
			setLossVideo(true);
			sendMessage(TheApp.SHOW_TOAST_MSG,
					R.string.Device_Incorrect_ID_Password, 0, null);
		}

		if (isPrepared == false) {
			TheApp.ShowLog("d", TAG, "open() Not Prepared");
			return;
		}

		if (standalone >= 0 || streamList.size() <= 1) { // 채널을 Standalone
															// 형태로 열음
			// A single-stream view that has not yet set standalone (still -1) opens its only slot.
			int index = playedIndex + Math.max(standalone, 0);
			// A slot still closing is flagged CLOSE_OPEN so the close event puts it back in the
			// queue instead of opening over it.
			if (statusArray[index] == STATE_CLOSING) {
				statusArray[index] = STATE_CLOSE_OPEN;
			} else {
				// Slots already opening or open are left as they are, so calling open() twice does
				// not queue a slot twice.
				if (statusArray[index] != STATE_OPENING
						&& statusArray[index] != STATE_OPEN) {
					statusArray[index] = STATE_OPEN_WAIT;
				}
			}
		} else { // 모든 채널을 동시에 열음(Multi)
			// Queues up to streamCount slots from playedIndex, stopping at the end of streamList.
			for (int i = 0; i < streamCount; i++) {
				int index = playedIndex + i;
				if (index >= streamList.size())
					break;

				if (statusArray[index] == STATE_CLOSING) {
					statusArray[index] = STATE_CLOSE_OPEN;
				} else {
					if (statusArray[index] != STATE_OPENING
							&& statusArray[index] != STATE_OPEN) {
						statusArray[index] = STATE_OPEN_WAIT;
					}
				}
			}
			TheApp.ShowLog("d", TAG, "open() Multi Channel Open");
			multiprofileIndex = 2; // 멀티 화면 들어갈시 프로파일 강제 변경
		}
		checkOpenWait();

	}

	/**
	 * Issues the real MediaStream open for one slot. On success the slot stays OPENING until event
	 * 20 arrives in onEvent, which calls opened().
	 */
	public void open(int index) {
		TheApp.ShowLog("d", TAG, "############ open(" + index + ")");
		if (isExit) {
			TheApp.ShowLog("d", TAG, "open() isExit = " + isExit + ", Open Skip");
			return;
		}

		StreamMesh stream = streamList.get(index);

		boolean liveAuth = streamList.get(index).getAuth();
		// A slot without live rights is reset and shown as lost without a message; only a
		// single-slot view also posts NO_LIVE_PERMISSION.
		if (liveAuth == false) {
			statusArray[index] = STATE_NONE;
			TheApp.ShowLog("d", TAG, "open() Stream Opening : " + index
					+ ", Auth : " + liveAuth);

			if (standalone > -1 || streamList.size() == 1) {
				stream.setLossVideo(false);
				sendMessage(TheApp.NO_LIVE_PERMISSION, 0, 0,
						null);
			} else {
				stream.setLossVideo(false);
			}

			return;
		}

		int videoStatus = stream.getVideoStatus();
		if (videoStatus == AbstractMesh.VIDEO_OFF
				|| videoStatus == AbstractMesh.VIDEO_NONE) {
			statusArray[index] = STATE_NONE;
			Log.e(TAG, String.format(
					"[open] Stream Opening : %d, Video Status : %d", index,
					videoStatus));
			stream.setConnecting(false);
			return;
		}

		// Returns with the slot still OPEN_WAIT, so a later checkOpenWait can try it again.
		if (getAvailableCount() == 0) {
			TheApp.ShowLog("d", TAG, "open() No count available");
			return;
		}

		statusArray[index] = STATE_OPENING;
		// A single slot gets audio when the stream allows it and the I-frame flag off; in a grid
		// audio is disabled and the I-frame flag is set for each slot.
		if (standalone >= 0 || streamList.size() <= 1) {
			TheApp.ShowLog("d", TAG,
					"open() audioAuth : " + stream.getAudioAuth());
			streamConf.setAudioEnable(stream.getAudioAuth());
			rtspConfList.get(index).setIFrame(false);
		} else {
			streamConf.setAudioEnable(false);
			rtspConfList.get(index).setIFrame(true);
		}

		if (streamConf.isAudioEnable()) {
			isAudioLocked = false;
		}

		int channel = stream.getCameraUid();
		// Picks the profile uid from multiprofileIndex for this camera and applies it to the
		// slot's RTSP settings before opening.
		setProfileUidFromIndex(index, multiprofileIndex);
		rtspConfList.get(index).setVideoUid(multiprofileUid); 
		// StreamInfo carries the slot index and camera uid back to onEvent as the user context.
		int streamHandle = mediaStream.open(channel,
				rtspConfList.get(index), new StreamInfo(index, channel),
				streamConf);
		stream.setMediaStreamHandle(streamHandle);

		if (standalone < 0 && streamList.size() > 1) {
			int iViewWidth = getWidth();
			int iViewHeight = getHeight();

			// Grid tiles take a share of the view; in portrait the height follows 4:3, so a 1080
			// by 1920 view with factor 2 gives 540 by 405.
			int displayWidth = iViewWidth / streamCountFactor;
			int displayHeight = iViewHeight / streamCountFactor;
			if (iViewWidth < iViewHeight) {
				displayHeight = displayWidth * 3 / 4;
			}
			mediaStream.setDisplaySize(streamHandle, displayWidth,
					displayHeight);
			TheApp.ShowLog("d", TAG, "open() setDisplaySize width : "
					+ displayWidth + ", height : " + displayHeight);
		}

		if (streamList.get(index).isPause() == false) {
			stream.setConnecting(true);
			stream.setPause(false);
		}

		TheApp.ShowLog("d", TAG, "open() Stream Opening : " + index
				+ ", Handle : " + streamHandle);

	}

	/**
	 * Reached from event 20. Success marks the slot OPEN and lifts isStandaloneLocked. On failure
	 * the slot drops to NONE unless a close or reopen is already pending, so those requests are
	 * not lost.
	 */
	private void opened(int index, int errorCode) {

		if (index >= 0 && index < statusArray.length) {
			if (errorCode == 0) {
				isStandaloneLocked = false;
				statusArray[index] = STATE_OPEN;
			} else {
				if (statusArray[index] != STATE_CLOSING
						&& statusArray[index] != STATE_CLOSE_OPEN) {
					statusArray[index] = STATE_NONE;
				}
			}
		}

	}

	/**
	 * Closes every slot that is opening or open, using each slot's camera uid.
	 */
	public void close() {
		TheApp.ShowLog("d", TAG, "close()");
		for (int i = 0; i < streamList.size(); i++) {
			if (statusArray[i] == STATE_OPENING || statusArray[i] == STATE_OPEN) {
				close(streamList.get(i).getCameraUid());
			}
		}
	}

	public void close(int channelIndex) {
		TheApp.ShowLog("d", TAG, "close(" + channelIndex + ")");
		for (int i = 0; i < streamList.size(); i++) {
			StreamMesh stream = streamList.get(i); 
			if (channelIndex == stream.getCameraUid()) {
				// Only opening or open slots are closed; the first slot matching the uid ends the
				// search either way.
				if (statusArray[i] == STATE_OPENING
						|| statusArray[i] == STATE_OPEN) {
					// Locks audio before closing so no audio reaches a stream that is going away.
					isAudioLocked = true;
					stream.stopAudio();
					statusArray[i] = STATE_CLOSING;
					int streamHandle =  streamList.get(i).getStreamHandle();
					mediaStream.close(streamHandle);
					TheApp.ShowLog("d", TAG, "close() Stream Closing : " + streamHandle);
				}

				break;
			}
		}
	}

	/**
	 * Reached from event 21; finds the slot by stream handle, so a handle no slot holds changes
	 * nothing.
	 */
	private void closed(int streamHandle) {

		for (int i = 0; i < streamList.size(); i++) {
			if (streamHandle == streamList.get(i).getStreamHandle()) {
				// A reopen request sends the slot back to the queue, a waiting slot stays waiting,
				// and any other state becomes CLOSE.
				if (statusArray[i] == STATE_CLOSE_OPEN) {
					statusArray[i] = STATE_OPEN_WAIT;
				} else if(statusArray[i] == STATE_OPEN_WAIT){
					statusArray[i] = STATE_OPEN_WAIT;
				}else {
					statusArray[i] = STATE_CLOSE;
				}
				// Clears the handle so later events and audio can no longer match this slot.
				streamList.get(i).setMediaStreamHandle(-1);

				break;
			}
		}
	}

	/**
	 * Sorts error codes by range: below zero is a decoder error, under 1000 an RTSP reply, under
	 * 100000 a stream library error, larger an internal error. Only 401 and 701 reach the UI; the
	 * rest are logged.
	 */
	private void errorProcess(int errorCode, int index, int handle) {
		if (errorCode < 0) {
			TheApp.ShowLog("d", TAG,
					"errorProcess() FFmpeg Error : Handle = " + handle
							+ ", Value = " + errorCode);
		} else {
			if (errorCode < 1000) {
				if (errorCode == 401) {
					sendMessage(
							TheApp.SHOW_TOAST_MSG,
							R.string.User_Authentication_Failed, 0,
							null);
				} else if (errorCode == 701) {
					sendMessage(TheApp.NO_AVAILABLE_SESSION, 0, 0, null);
				}

				TheApp.ShowLog("d", TAG,
						"errorProcess() RTSP Command Error : Handle = "
								+ handle + ", Value = " + errorCode);
			} else if (errorCode < 100000) {
				TheApp.ShowLog("d", TAG,
						"errorProcess() libstream Error : Handle = " + handle
								+ ", Value = " + errorCode);
			} else if (errorCode >= 100000) {
				TheApp.ShowLog("d", TAG,
						"errorProcess() internal Error : Handle = " + handle
								+ ", Value = " + errorCode);
			} else {
				TheApp.ShowLog("d", TAG,
						"errorProcess() Global Error : Handle = " + handle
								+ ", Value = " + errorCode);
			}
		}
	}

	/**
	 * With true, stops the frame thread and drops all later callbacks; with false the thread keeps
	 * running and the view can be prepared again.
	 */
	public void destory(boolean bExit) {
		TheApp.ShowLog("d", TAG, "destory() ");
		isExit = bExit;
		isUnauthorized = false;
		isConnectionFailed = false;

		if (videoThread != null && isExit) {
			videoThread = null;
		}

		stopAudio();

		for (int i = 0; i < streamList.size(); i++) {
			if (statusArray[i] == STATE_OPENING || statusArray[i] == STATE_OPEN) {
				close(streamList.get(i).getCameraUid());
			} else {
				// Queued slots are dropped and pending reopens become plain closes, so no slot
				// reopens during teardown.
				if (statusArray[i] == STATE_OPEN_WAIT) {
					statusArray[i] = STATE_CLOSE;
				} else if (statusArray[i] == STATE_CLOSE_OPEN) {
					statusArray[i] = STATE_CLOSING;
				}
			}
		}

		try {
			// Gives the close requests issued above 100 ms before the media stream is destroyed.
			Thread.sleep(100);
		} catch (Exception e) {
			TheApp.ShowLog("d", TAG, Log.getStackTraceString(e));
		}

		if (mediaStream != null) {
			mediaStream.destroy();
			mediaStream = null;
		}

		isPrepared = false;
		// All slots return to NONE whatever close events arrive later, ready for the next prepare
		// and open.
		for (int i = 0; i < statusArray.length; i++) {
			statusArray[i] = STATE_NONE;
		}
	}

	protected void stopAudio() {
		isAudioLocked = true;
		for (int i = 0; i < streamList.size(); i++) {
			streamList.get(i).stopAudio();
		}
	}

	@Override
	public void onVideo(VideoInfo videoInfo, Object userCtx) {
		TheApp.ShowLog("d", TAG, "onVideo()");
		// Frames are dropped until the frame thread is running, after exit, and while a standalone
		// switch holds the lock.
		if (isExit || !isRunning || isStandaloneLocked) {
			return;
		}
		onDeliverVideo(videoInfo);

	}

	@Override
	public void onAudio(AudioInfo audioInfo, Object userCtx) {
		if (isExit || !isRunning || isStandaloneLocked)
			return;
		onReceiveAudio(audioInfo);
	}

	@Override
	public void onEvent(EventInfo evtInfo, Object userCtx) {
		// Events are not gated by isStandaloneLocked, so open and close events still arrive and
		// clear the lock.
		if (isExit || !isRunning)
			return;
		if (evtInfo == null) {
			return;
		}
		int errCode = evtInfo.getEventInfo();
		int streamHandle = evtInfo.getStreamHandle();
		int index = -1;
		int channel = -1;
		if (userCtx != null) {
			index = ((StreamInfo) userCtx).index;
			channel = ((StreamInfo) userCtx).channel;
		}
		int eventType = evtInfo.getEventType();
		switch (eventType) {
		case 2:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Play_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);

			if (errCode != 0) {
				errorProcess(errCode, index, streamHandle);
			}
			sendMessage(TheApp.STREAM_EVENT, eventType, errCode,
					null);

			break;
		case 1:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Pause_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);

			if (errCode == 0) {
				sendMessage(TheApp.STREAM_EVENT, eventType, 0,
						null);
			} else {
				errorProcess(errCode, index, streamHandle);
			}
			
			break;
		case 3: {
			
			TheApp.ShowLog("d", TAG, "onEvent() Stream First Packet_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);
			// Above 30 fps the handler is asked to suggest another profile.
			int fps = mediaStream.getVideoFrameRate(streamHandle);
			TheApp.ShowLog("d", TAG, "onEvent() getVideoFrameRate["+streamHandle+"] : "+fps);
			
			if(fps > 30){
				sendMessage(TheApp.CHANGE_RECOMMAND_PROFILE, 0, 0, null);
			}
			
		} break;
		
		case 5:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Receive Size_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);
			
			break;
		case 6:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Queue Reset_ Code = "
					+ errCode + ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);
			break;

		case 7:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Change Codec_ Code = "
					+ errCode + ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);

			break;
		case 20:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Open_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);
			// Update the slot state before checkOpenWait so the finished open is counted in the
			// free slots.
			opened(index, errCode);
			
			if (errCode == 0) {
				sendMessage(TheApp.SHOW_TRANSCODE_MSG,
						mediaStream.getTranscodeMsgCode(), 0,
						mediaStream.getTranscodeMsg());
			} else {
				errorProcess(errCode, index, streamHandle);
				// A failed slot shows loss unless a reopen is already pending for it.
				if (index > -1 && statusArray[index] != STATE_CLOSE_OPEN) {
					setLossVideo(index, true);
				}
			}

			checkOpenWait();

			sendMessage(TheApp.STREAM_EVENT, eventType, errCode,
					null);

			break;

		case 21:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Close_ Code = " + errCode
					+ ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);
			// Update the slot state before checkOpenWait, so a CLOSE_OPEN slot is back in
			// OPEN_WAIT when the queue is scanned.
			closed(streamHandle);

			checkOpenWait();

			if (errCode != 0) {
				errorProcess(errCode, index, streamHandle);
				setLossVideo(index, true);
			}

			break;
		case 99:
			TheApp.ShowLog("d", TAG, "onEvent() Stream Error_ Code = "
					+ errCode + ", Index = " + index + ", Channel = " + channel
					+ ", Handle = " + streamHandle);

			setLossVideo(index, true);
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the frame thread with null. The first call only sets isSurfaceChanged and skips
	 * delivery; each later tick calls onDeliverVideo(null).
	 */
	private void onReceiveVideo(VideoInfo videoInfo) {
		if (isSurfaceChanged == false) {
			isSurfaceChanged = true;
			return;
		}

		onDeliverVideo(videoInfo);
	}

	private void onReceiveAudio(AudioInfo audioInfo) {
		TheApp.ShowLog("d", TAG, "onReceiveAudio() audioInfo : "+audioInfo);
		// Audio flows only after open(int) enabled it and until close, stopAudio or destory lock
		// it again.
		if (isAudioLocked)
			return;

		for (int i = 0; i < streamList.size(); i++) {
			// Starts at the shown page and wraps round, so every slot is tried once.
			int index = (i + playedIndex) % streamList.size();
			// With four slots and playedIndex 2 the search order is 2, 3, 0, 1; the first slot
			// whose handle matches gets the packet.
			int streamHandle = streamList.get(index).getStreamHandle();
			if (audioInfo != null && streamHandle == audioInfo.getStreamHandle()) {
				streamList.get(index).onReceiveAudio(audioInfo);
				break;
			}
		}
	}

	/**
	 * Receives real frames from onVideo and null ticks from the frame thread; subclasses override
	 * it to draw.
	 */
	protected void onDeliverVideo(VideoInfo videoInfo) {
		TheApp.ShowLog("d", TAG, "AbstractGLStreamView onDeliverVideo()");
	}

	public void setLossVideo(boolean bMsg) {
		for (int i = 0; i < streamList.size(); i++) {
			streamList.get(i).setLossVideo(bMsg);
		}
	}

	public void setConnecting(boolean bUseTimeout) {
		for (int i = 0; i < streamList.size(); i++) {
			// Slots without live rights show loss without a message instead of a connecting state.
			if (streamList.get(i).getAuth() == false) {
				streamList.get(i).setLossVideo(false);
			} else {
				streamList.get(i).setConnecting(bUseTimeout);
			}
		}
	}

	public void setConnecting(int index, boolean bUseTimeOut) {
		// Unlike the all-slots version, a failed connection or rejected login also shows loss
		// here. The index is not range-checked.
		if (streamList.get(index).getAuth() == false || isConnectionFailed || isUnauthorized) {
			streamList.get(index).setLossVideo(false);
		} else {
			streamList.get(index).setConnecting(bUseTimeOut);
		}
	}

	/**
	 * Out-of-range indexes, such as -1 when an event has no user context, are ignored.
	 */
	private void setLossVideo(int index, boolean bMsg) {
		if (index >= 0 && index < streamList.size()) {
			streamList.get(index).setLossVideo(bMsg);
		}
	}

	public void setDigitalZoomControl(int index,
			DigitalZoomControl dZoomControl) {
		if (index >= 0 && index < streamList.size()) {
			streamList.get(index).setDigitalZoom(dZoomControl);
		}
	}

	public void setDigitalZoomLocation(int index, boolean bShow, int left,
			int bottom) {
		if (index >= 0 && index < streamList.size()) {
			streamList.get(index).setDigitalZoomLocation(bShow, left, bottom);
		}
	}

	public void setProfieIndex(int profileIndex) {
		multiprofileIndex = profileIndex;
	}

	/**
	 * The camera is looked up by slot index. The choice follows the field multiprofileIndex (0
	 * main, 1 low, 2 mobile), and the profileIndex argument is only logged.
	 */
	public void setProfileUidFromIndex(int cameraIndex, int profileIndex) {
		CAMERA camera = cameraList.get(cameraIndex);

		if (multiprofileIndex == 0) {
			multiprofileUid = camera.getVideoUid();
		} else if (multiprofileIndex == 1) {
			multiprofileUid = camera.getVideoUidLow();
		} else if (multiprofileIndex == 2) {
			multiprofileUid = camera.getMobileProfileUid();
		}
		// Falls back to the low profile when the chosen uid is 0 or the index is outside 0 to 2,
		// leaving it unset.
		if (multiprofileUid == 0) {
			multiprofileUid = camera.getVideoUidLow();
		}

		TheApp.ShowLog("d", TAG, "setProfileUidFromIndex() cameraIndes : "
				+ cameraIndex + " profileIndex : " + profileIndex
				+ " multiprofileuid : " + multiprofileUid);
	}

	public void showDisplayName(boolean bShow) {
		for (int i = 0; i < streamList.size(); i++) {
			streamList.get(i).showDisplayName(bShow);
		}
	}

	public void showDisplayFps(boolean bShow) {
		for (int i = 0; i < streamList.size(); i++) {
			streamList.get(i).showDisplayFps(bShow);
		}
	}

	public void showDisplayFavorite(boolean bShow) {
		for (int i = 0; i < streamList.size(); i++) {
			streamList.get(i).showDisplayFavorite(bShow);
		}
	}

	public void showTime(boolean bShow) {
		for (int i = 0; i < streamList.size(); i++) {
			// The clock is shown only in single-slot view; in a grid it is always hidden.
			if (standalone >= 0) {
				streamList.get(i).showTime(bShow);
			} else {
				streamList.get(i).showTime(false);
			}
		}
	}

	/**
	 * Does nothing when no handler was given to initialize.
	 */
	protected void sendMessage(int iWhat, int iArg1, int iArg2, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = iWhat;
			msg.arg1 = iArg1;
			msg.arg2 = iArg2;
			msg.obj = obj;

			handler.sendMessage(msg);
		}
	}
}
