/*
 * Plays live camera video full screen. onCreate builds the camera list from intent extras for one
 * of five sources: site, device, single camera, layout or saved favorites. setConfig builds one
 * HTTP config per camera. An OpenGL stream view renders the cameras as a 4, 9 or 16 cell grid or
 * as one channel. A cover view on top turns touches into page swipes, PTZ gestures and mode
 * switches. Buttons and gestures go through onMyClick to the server controller, whose answers
 * return in onHttpResult and are routed by request handle. mbExit is set in onPause, on back press
 * and in shutdownProgress, and after that mHandler and onHttpResult drop their work.
 */
package com.bravidex.ssm.live;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.common.IGestureCallback;
import com.bravidex.ssm.common.MultiTouchControl;
import com.bravidex.ssm.common.MyGestureDetector;
import com.bravidex.ssm.common.NetworkReceiver;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.opengl.AbstractMesh;
import com.bravidex.ssm.opengl.DigitalZoomControl;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.information.PRESET;
import com.samsung.techwin.ssm.information.PRESETLIST;
import com.samsung.techwin.ssm.information.PROFILE;
import com.samsung.techwin.ssm.information.PROFILELIST;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.domain.USERGROUP;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.EXTENTION;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the server query listener, touch listener, click listener and gesture callback. Raw
 * touches, recognized gestures, clicks and HTTP answers all land in this one object and read and
 * write the same fields below.
 */
public class LivePlayerActivity extends Activity implements 
		ServerController.OnQueryListener,View.OnTouchListener,View.OnClickListener, IGestureCallback
{
	private final static String TAG = "LivePlayerActivity";

	/** 화면 방향 */
	private static final int ORIENTATION_PORTRAIT = 11;
	/**
	 * Internal orientation codes, separate from Configuration.ORIENTATION_* values.
	 * changeOrientation maps the configuration value onto these, and showStreamCover and
	 * showDisplayNameandTime compare against them.
	 */
	private static final int ORIENTATION_LANDSCAPE = 12;
	/** 즐겨찾기 최대 개수 */
	private static final int MAX_FAVORITE_COUNT = 100;

	/** 화면 켜짐 유지를 위한 WakeLock */
	private PowerManager.WakeLock mWakeLock = null;
	
	/** Streaming엔진을 사용하는 OpenGL ES View */
	private LiveGLStreamView streamView;
	/** 제어화면을 위한 OpenGL ES View  */
	private LiveGLStreamCover streamCover;
	/**
	 * Every onTouch call overwrites these with the event position. MultiToSingle uses them to
	 * choose the grid cell, so a double tap or long press on the cover opens the cell under the
	 * last touch event.
	 */
	private int miLastX = 0;
	private int miLastY = 0;
	
	/**
	 * Created once in setConfig. Its answers come back through onHttpResult, where requestId is
	 * compared with mProfileListHandle and mPresetListHandle.
	 */
	private ServerController mServerController = null;
	
	/**
	 * The only repeating command timer. Each start* method cancels the previous timer before
	 * making a new one, and onUp and shutdownProgress cancel it, so at most one long press command
	 * repeats at a time.
	 */
	private Timer mLongPressTimer = null;
	
	/**
	 * Created on the first touch in onTouch. MyGestureDetector receives this activity as its
	 * callback and is told a view id before each event; -1000 marks events from the stream cover.
	 */
	private GestureDetector mGestureDetector = null;
	private MyGestureDetector mMyGestureDetector = null;
	/**
	 * Collects down, move and pointer events in single channel view and classifies the finished
	 * touch into an ACT_* action, which onTouchSingleChannel reads at ACTION_UP.
	 */
	MultiTouchControl mMultiTouchControl = new MultiTouchControl();
	/** 터치 이동 시작 지점 및 이동량 */
	private float mfTouchStartX;
	/**
	 * Stored as int, so the float difference is truncated. Example: a start of 100.0 and a current
	 * x of 37.6 give -62.
	 */
	private int mfTouchMoveX;
	/** PTZ가 가능한지 여부를 가지는 변수 */
	private boolean mbPtzEnable = false;
	/** Network Icon */
	private ArrayList<Float> mNetworkIconTimeArray;
	private boolean isNetworkIconTime = false;
	private Thread mNetworkIconTimeThread = null;
	/** 현재의 방향 */
	private int mOrientation = ORIENTATION_PORTRAIT;	//Default는 Portrait
	
	/** 채널명이나 시간을 표시하기 위한 TextView */
	private LinearLayout mDisplay_LinearLayout;
	private TextView mDisplayName_TextView;
	private TextView mDisplayTime_TextView;
	/** 현재시간을 출력하기 위한 쓰레드 사용. */
	private int mDisplayIndex = -1;
	/**
	 * The thread reference also serves as the "clock running" marker. setDisplayNameandTime starts
	 * a thread only when this is null, and each stop path sets isDisplay to false (ending the
	 * thread's loop) and clears this.
	 */
	private Thread mTimeThread = null;
	/**
	 * Written by the clock thread and read on the UI thread in the CHANGE_DISPLAY_TIME case. A
	 * message is sent only when the formatted string changes.
	 */
	private String mCurrentTime = "";
	/** 시간 표시 사용여부 */
	private boolean isDisplay = true;

	/** 메뉴 UI */
	private RelativeLayout mHeader_RelativeLayout;
	private TextView mTitle_TextView;
	private TextView mChannel_TextView;
	private Button mFavorite_Button;
	private Button mCameraInfo_Button;
	private Button mGotoCamera_Button;
	private Button mMultiProfile_Button;

	/** 메뉴 중 PTZ UI */
	private RelativeLayout mPanTilt_RelativeLayout;
	private Button mPanLeft_Button;
	private Button mPanRight_Button;
	private Button mTiltUp_Button;
	private Button mTiltDown_Button;

	/** 카메라 정보 UI */
	private RelativeLayout mCameraInfo_RelativeLayout;
	private TextView mModelName_TextView;
	private TextView mCodecVideo_TextView;
	private TextView mResolution_TextView;
	private TextView mCodecAudio_TextView;
	private TextView mVideoFps_TextView;

	/** 정보 표시 UI */
	private RelativeLayout mInfo_RelativeLayout;

	/** 멀티스트리밍 UI */
	private RelativeLayout mMultiProfile_RelativeLayout;
	private ListView mMultiProfile_ListView;
	private MultiProfileAdapter mMultiProfileAdapter;
	/**
	 * Slot in the profile adapter: 0 holds the camera's video uid, 1 the low video uid and 2 the
	 * mobile profile uid (see setMultiProfile). Grid view forces 2. Single view loads a per-camera
	 * value from MultiProfileData, which defaults to 1 when nothing is stored.
	 */
	private int mMultiProfileIndex = 1;
	
	/** 화면분할 UI */
	private LinearLayout mDivision_LinearLayout;
	private Button mDivision4Button;
	private Button mDivision9Button;
	private Button mDivision16Button;

	/** 하단 메뉴 UI */
	private LinearLayout mBottom_LinearLayout;
	private RelativeLayout mCapture_RelativeLayout;
	private Button mCapture_Button;
	private Button mFlip_Button;

	private RelativeLayout mZoom_RelativeLayout;
	private Button mZoomIn_Button;
	private Button mZoomOut_Button;

	private RelativeLayout mFocus_RelativeLayout;
	private Button mFocusNear_Button;
	private Button mFocusFar_Button;

	/**
	 * Declared as BaseAdapter but always created as GotoCameraAdapter in loadGotoCameraList, which
	 * casts back to that type to replace the names.
	 */
	private BaseAdapter mGotoCameraAdapter;
	private RelativeLayout mGotoCamera_RelativeLayout;
	private ListView mGotoCamera_ListView;
	
	/** 프리셋 UI */
	private RelativeLayout mPresetList_RelativeLayout;
	private ListView mPresetList_ListView;
	private PresetListAdapter mPresetListAdapter;
	private RelativeLayout mPreset_Landscape_RelativeLayout;
	private RelativeLayout mPreset_Portrait_RelativeLayout;
	private Button mPreset_Landscape_Button;
	private Button mPreset_Portrait_Button;
	

	/** Menu 보여지는 여부 */
	private boolean mbShowControl = false;

	/** 디지털 줌 사용여부 */
	private boolean mbUseDigitalZoom = false;
	/**
	 * Shared instance from DigitalZoomControl.getInstance(). It is cleared on channel change and
	 * on back press, and given raw touch events while digital zoom is active.
	 */
	private DigitalZoomControl dZoomControl;
	
	/*다이얼로그*/
	private static final int ALERTID_CAPTURE = 0;
	private static final int ALERTID_CLOSING = 1;
	/**
	 * Ids for showDialog and removeDialog. CAPTURE and CLOSING both return the single
	 * mProgressDialog, with only the message changed.
	 */
	private static final int ALERTID_DISSCONNECTED = 2;
	private static final int ALERTID_FAVORITE = 3;
	private static final int ALERTID_FAVORITE_UPDATE = 4;
	private static final int ALERTID_FAVORITE_MAX = 5;
	/**
	 * Choice made in the "favorites full" dialog. 0 deletes the last favorite; any other choice
	 * deletes them all.
	 */
	private int mFavoriteDeleteCheckedItem = 0;
	
	/** 프로그래스다이얼로그박스 */
	private ProgressDialog mProgressDialog;
	
	/** UI 메시지 처리 Handler */
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			// Once onPause, back press or shutdown has set mbExit, queued clock ticks, capture
			// results and network events are dropped, so no dialog or view is touched during
			// teardown.
			if(mbExit)
				return;
			switch(msg.what)
			{
			// Reapplies the current overlay state without changing mbShowControl.
			case TheApp.SHOW_CONTROL_MSG: //컨트롤 표시 갱신
				showControls(mbShowControl);
				break;
			// The processing dialog from onCapture is always removed first. arg2 0 shows success
			// and 1 shows failure; any other value only closes the dialog.
			case TheApp.CAPTURE_MSG: //캡처 결과
				removeDialog(ALERTID_CAPTURE);
				if(msg.arg2 == 0) showToast(R.string.Capture_Success);
				else if(msg.arg2 == 1) showToast(R.string.Capture_Fail);
				
				break;
			case TheApp.SHOW_TOAST_MSG:
				showToast(msg.arg1);
				break;
			case TheApp.MEGA_PIXEL_CHECK:
				showToast(R.string.MegaPixel_DVR);
				break;
			case TheApp.CLOSE_CHANNEL:
				// Closes one channel; arg1 is passed straight through as the channel argument.
				streamView.close(msg.arg1);
				break;
			case TheApp.NO_LIVE_PERMISSION:
				showToast(R.string.No_Permission_Live);
				break;
			case TheApp.NETWORKRECEIVER_MSG: //네트워크 끊김 상태 전달받기.
				switch(msg.arg1)
				{
				// The dialog cannot be cancelled, and its OK starts the shutdown. The video is
				// marked lost and all streams are closed so nothing keeps waiting on the dead
				// connection.
				case NetworkReceiver.NET_STATE_DISCONNECTED:
					showDialog(ALERTID_DISSCONNECTED);
					streamView.setLossVideo(true);
					streamView.close();
					break;
				}
				break;
			case TheApp.CHANGE_RECOMMAND_PROFILE: //권장 해상도 안내
				// The hint is shown only in single channel view; in the grid (getStandAlong() < 0)
				// it is ignored.
				if(streamView.getStandAlong() >= 0) showToast(R.string.Recommand_Resolution);
				break;
			case TheApp.CHANGE_DISPLAY_TIME: //시간 표시 갱신
				// When the clock was stopped after this tick was queued, the text is set and then
				// cleared right away, so the label ends up blank.
				mDisplayTime_TextView.setText(mCurrentTime);
				if(isDisplay==false)
					mDisplayTime_TextView.setText("");
				break;
			case TheApp.SHOW_DISPLAY_NAME_AND_TIME: //화면 크기 변경
				// arg1 carries the width and arg2 the height. The name label and the cover are
				// laid out with these and shown only while the control overlay is hidden.
				mActivity_Height =msg.arg2;
				mActivity_Width = msg.arg1;
				
				setNetworkIconTimeArray();
				showDisplayNameandTime(!mbShowControl);
				showStreamCover(mbShowControl ? false : true);
				
				break;
			}
		}
		
	};
      
	/** Streaming엔진을 사용하기위한 변수들 */
	private ArrayList<HttpConnectionConfig> mHttpConfigArray = new ArrayList<HttpConnectionConfig>();
	/**
	 * The index into this list is the camera index shared by streamView, mHttpConfigArray and the
	 * GotoCamera list. setConfig appends exactly one config, or null, per entry so these indexes
	 * line up.
	 */
	private ArrayList<CAMERA> mCameraArray = new ArrayList<CAMERA>();	// 화면에서 재생하게될 카메라 정보전체
	/**
	 * Keyed by profile uid; setCameraInfo looks up the uid taken from the adapter slot. Each
	 * profile-list answer that parses replaces the whole array.
	 */
	private SparseArray<PROFILE> mProfileArray = new SparseArray<PROFILE>();	// 선택한채널의 정보
	/**
	 * Filled from preset-list answers and cleared by the preset button just before a new request.
	 */
	private SparseArray<PRESET> mPresetArray = new SparseArray<PRESET>();	// Preset정보 
	/**
	 * Keyed by camera uid: showDigitalZoom and showPtzControls look entries up with
	 * getCameraUidFromIndex. It is loaded from LoginInfo in onResume before the streams open.
	 */
	private SparseArray<SYSTEMINFO> mSystemInfoArray = new SparseArray<SYSTEMINFO>();//화면에서 재생하게될 카메라의 SystemInfo 정보 전체

	private ServerInfo mServerInfo;
	/**
	 * Set in onPause, onBackPressed, shutdownProgress and the disconnect dialog, and cleared in
	 * onResume. mHandler and onHttpResult return early while it is set.
	 */
	private boolean mbExit = false;
	/**
	 * Set once backgroundShutdownProgress begins. It stops a second closing thread, makes back
	 * presses do nothing, and keeps onPause from running shutdownProgress a second time.
	 */
	private boolean mbBackgroundPress = false;
	/**
	 * While true, every pan and tilt request sends the opposite direction (PanLeft sends
	 * ORDER_RIGHT, TiltUp sends ORDER_DOWN). It is reset to false on channel change and on return
	 * to the grid.
	 */
	private boolean mbFlip = false;//플립 버튼의 선택 여부 상태
	/**
	 * Handles returned by the request*ListInfo calls. Only the most recent request of each kind is
	 * recognized; an earlier answer with a different id falls through both branches of
	 * onHttpResult.
	 */
	private int mProfileListHandle = -1;
	private int mPresetListHandle = -1;
	/**
	 * Captured when a PTZ long press starts, so the stop request in onUp goes to the same camera
	 * even if the current camera changes during the hold.
	 */
	private int mLongPressIndex;	//LongPress프로파일
	private int mLongPressChannel;	//LongPress채널

	/**
	 * Maps each media gateway uid to a camera index. When several cameras share a gateway, the
	 * last one in mCameraArray wins.
	 */
	private SparseIntArray mMediaGatewayUidTable = new SparseIntArray();
	
	/** Activity 비율 */
	private int mActivity_Width=0;
	/**
	 * changeOrientation stores the decor view's height in mActivity_Width and its width in
	 * mActivity_Height. The SHOW_DISPLAY_NAME_AND_TIME message then overwrites both with arg1 and
	 * arg2. showStreamCover sizes the cover from these.
	 */
	private int mActivity_Height=0;
	
	/**
	 * Intent uids read in onCreate; each is -1 when its extra is missing.
	 */
	private int mSiteUid = 0;
	private int mDeviceUid = 0;
	private int mCameraUid = 0;
	private int mLayoutUid = 0;
	/**
	 * Read only when mPlayType is 4. Its order becomes the camera order of the view.
	 */
	private int[] mFavoriteCameraUid = null;
	private String mFavoriteComment = "";
	/**
	 * 0 site, 1 device, 2 single camera, 3 layout, 4 favorites. Any other value, including the
	 * default -1, leaves mCameraArray empty, and onCreate then adds one placeholder camera.
	 */
	private int mPlayType = -1;
	/**
	 * Grid size of 4, 9 or 16; setCoverAndDisplay treats 1 as single view. Changing it restarts
	 * the activity with a new streamCount extra (see onMyClick).
	 */
	private int mStreamCount = 4;
	/**
	 * Index of the first camera on the visible grid page. It is refreshed after swipes, channel
	 * changes and in initMenu, and passed to the cover for drawing.
	 */
	private int mStreamStartIndex;
	/**
	 * StreamView에 보여지는 카메라 수
	 */
	private int mPlayCameraCount;
	/**
	 *  Title 
	 */
	private String mTitleText = "";
	
	/** 네트워크 상태 받기 리시버 */
	private NetworkReceiver mNetworkReceiver = null;
	/**
	 * The filter is built once. The receiver is rebuilt in onResume because shutdownProgress
	 * unregisters it and sets it to null.
	 */
	private IntentFilter mFilter = null;
	
	/**
	 * A single toast is reused, so rapid messages replace its text instead of queuing new toasts.
	 */
	private Toast mToast;
	
	/**
	 * setMultiProfile sets this before its all-profile request. Both that request and
	 * showCameraInfo's request store their handle in mProfileListHandle, so onHttpResult reads
	 * this flag to choose the profile list adapter (then clears it) or the camera info labels.
	 */
	private boolean isMultiProfile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String TAG = "LivePlayerActivity";
		TheApp.ShowLog("d", TAG, "############ onCreate()");
		
		// 윈도우 타이틀 제거.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Status바 제거
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// finish() inside onCreate sends the activity straight to destruction without onStart or
		// onResume, so the GL views are never created or used on a device without OpenGL ES 2.0.
		if (hasGLES20() == false)
		{
			TheApp.ShowLog("d", TAG, "onCreate() No support of OpenGL ES 2.0 on this device");
			finish();
		}
		else
		{
			setContentView(R.layout.live_multi_gl_player);

			// Login data is needed for every camera lookup below, so without it the activity
			// closes before any of it is read.
			if (LoginInfo.isInit() == false)
			{
				TheApp.ShowLog("d", TAG, "onCreate() LoginInfo not Init. finish Activity!");
				finish();
			}
			else
			{
				// Thread 우선순위 Set
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				// With no intent, all the defaults stay and the camera list stays empty.
				Intent in = getIntent();
				if (in != null)
				{
					// Missing extras fall back to -1 for type and uids and to 4 for the grid size.
					mPlayType = in.getIntExtra("PlayType", -1);
					mStreamCount = in.getIntExtra("streamCount", 4);
					mSiteUid = in.getIntExtra("SiteUid", -1);
					mDeviceUid = in.getIntExtra("DeviceUid", -1);
					mCameraUid = in.getIntExtra("CameraUid", -1);
					mLayoutUid = in.getIntExtra("LayoutUid", -1);
					mFavoriteCameraUid = in.getIntArrayExtra("FavoriteCameraUid");
					mFavoriteComment = in.getStringExtra("FavoriteComment");
					
					TheApp.ShowLog("d", TAG, "onCreate() siteUid : "+mSiteUid);
					TheApp.ShowLog("d", TAG, "onCreate() deviceUid : "+mDeviceUid);
					TheApp.ShowLog("d", TAG, "onCreate() cameraUid : "+mCameraUid);
					TheApp.ShowLog("d", TAG, "onCreate() layoutUid : "+mLayoutUid);
					TheApp.ShowLog("d", TAG, "onCreate() favoriteComment : "+ mFavoriteComment+" : "+Arrays.toString(mFavoriteCameraUid));
					TheApp.ShowLog("d", TAG, "onCreate() playType : "+mPlayType);
					
					// Each branch fills mCameraArray and mTitleText. Type 2 appends one camera
					// looked up by device and camera uid; setConfig copes with a null entry by
					// adding a null config.
					if(mPlayType==0)	//사이트
					{
						mCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mSiteUid);
						/* Title */
						mTitleText = LoginInfo.getSite(mSiteUid).getName();
					}
					else if(mPlayType==1)	//디바이스
					{
						DEVICE device = LoginInfo.getDevice(mDeviceUid);
						mCameraArray = LoginInfo.getVisibleCameraArrayFromUserGroup(mSiteUid,mDeviceUid);
						/* Title */
						mTitleText = device.getName();
					}
					else if(mPlayType==2)	//카메라
					{
						DEVICE device = LoginInfo.getDevice(mDeviceUid);
						CAMERA camera = LoginInfo.getCamera(mDeviceUid,mCameraUid);
						mCameraArray.add(camera);
						/* Title */
						mTitleText = device.getName();
					}
					else if(mPlayType==3)	//레이아웃&뷰
					{
						LAYOUT layout = LoginInfo.getLayout(mLayoutUid);
						mCameraArray = LoginInfo.getVisibleCameraArrayFromLayout(mLayoutUid);
						/* Title */
						if(layout!=null) mTitleText = layout.getName();
					}
					else if(mPlayType==4)//즐겨찾기
					{
						// A saved uid with no matching camera becomes a placeholder with an empty
						// name and that uid, so the favorite keeps its slot count and order.
						// Example: favorites [5, 9] where 9 is missing give a real camera 5 and a
						// placeholder with uid 9.
						int size = mFavoriteCameraUid.length;
						for(int i=0; i<size; i++)
						{
							CAMERA camera = LoginInfo.getCamera(mFavoriteCameraUid[i]);
							if(camera==null){
								camera = new CAMERA();
								camera.setName("");
								camera.setUid(mFavoriteCameraUid[i]);
							}
							mCameraArray.add(camera);
						}
						
						mTitleText = mFavoriteComment;
						
					}
				}
				
				// mPlayCameraCount keeps the real count before any placeholder is added. With zero
				// cameras it stays 0 while the array gets one empty-name camera, so later lookups
				// at index 0 stay in range.
				if(mCameraArray!=null)
				{
					int playCameraCount = mCameraArray.size();
					mPlayCameraCount = playCameraCount;
					TheApp.ShowLog("d", TAG, "onCreate() playCameraCount : "+playCameraCount);
					//열린카메라가 하나도 없을경우 Default상태 설정
					if(playCameraCount==0)
					{
						CAMERA camera = new CAMERA();
						camera.setName("");
						mCameraArray.add(camera);
					}	
				}
				
				mServerInfo = LoginInfo.getServerInfo();
				
				// Acquired in onResume and released in shutdownProgress only when held.
				mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SSM");
				// settings
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
				// The order is needed. initMenu's setLoadProfileIndex uses mMultiProfileData.
				// setMultiProfile needs the controller and configs from setConfig and the adapter
				// from initMenu. loadGotoCameraList needs the list view that initMenu finds.
				mMultiProfileData = new MultiProfileData(this, mServerInfo.mRowId);
				setConfig();
				initMenu();
				setMultiProfile();
				loadGotoCameraList();
				
				// Must be set before changeOrientation, whose showDigitalZoom can hand the zoom
				// control to the stream view.
				dZoomControl = DigitalZoomControl.getInstance();
				
				// Orientation is read from the system Resources configuration here, as it is in
				// showDigitalZoom and showPtzControls, not from the activity's own resources.
				Resources r = Resources.getSystem();
				Configuration config = r.getConfiguration();
				int currentOrientation = config.orientation;
				changeOrientation(currentOrientation);
				
				AbstractMesh.setHorizontalOffset(0f);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TheApp.ShowLog("d", TAG, "onResume()");
		// The stream view is resumed and started right away. The real connection is opened later
		// in the posted task, after the network check.
		streamView.onResume();
		streamView.startPlay();
		// Clearing these lets handler messages and HTTP answers be processed again after a pause.
		mbExit = false;
		mbBackgroundPress = false;
		// The clock that onPause stopped runs again in single view.
		if(streamView.getStandAlong()>=0) setDisplayNameandTime(true);
		// onPause runs shutdownProgress, which unregisters and nulls the receiver, so each resume
		// builds a new one and registers it again.
		if(mNetworkReceiver==null){
			mNetworkReceiver = new NetworkReceiver();
			mNetworkReceiver.setNetworkReceiver(mHandler, TheApp.NETWORKRECEIVER_MSG);
		}
		if(mFilter==null){
			mFilter = new IntentFilter();
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		
		registerReceiver(mNetworkReceiver, mFilter);
	
		// WakeLock을 획득하여 화면을 켜진 상태로 유지
		if(mWakeLock!=null) mWakeLock.acquire();
		
		
		
		// post queues the connection work on the view's UI thread queue, so it runs after onResume
		// returns rather than inside it.
		streamView.post(new Runnable()
		{
			@Override
			public void run()
			{
				TheApp.ShowLog("d", TAG, "onResume() LiveGLStreamView post");
				// 실제 데이터 연결
				boolean isNetwork = Tools.isNetworkAvailable(LivePlayerActivity.this);
				// Offline, this sends the same message NetworkReceiver would send, so the
				// disconnect dialog and stream close follow one path.
				if (!isNetwork)
				{
					TheApp.ShowLog("d", TAG, "Network Disconnect!!");
					Message msg = mHandler.obtainMessage();
					msg.what = TheApp.NETWORKRECEIVER_MSG;
					msg.arg1 = NetworkReceiver.NET_STATE_DISCONNECTED;
					mHandler.sendMessage(msg);
				}
				else
				//SystemInfo로 디지털줌을 사용할지 판단
				{
					SYSTEMINFOLIST systemInfoList = 
							LoginInfo.getSystemInfoList();
					// When no list is available, the previous array, empty at first, is kept, and
					// PTZ and digital zoom checks find no model info.
					if (systemInfoList != null)
					{
						mSystemInfoArray = systemInfoList.getSystemInfoArray();
					}
					
					// System info must be loaded before showDigitalZoom, which looks up the PTZ
					// capability by camera uid. Favorites and camera info are given to the view
					// before prepare and open.
					showDigitalZoom();
					streamView.updateFavoriteChannel(mServerInfo.mRowId);
					streamView.setCameraInfo(mPlayType,mSystemInfoArray);
					streamView.prepare();
					streamView.open();
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TheApp.ShowLog("d", TAG, "############ onPause()");
		if(streamView != null)
		{
			streamView.onPause();
		}

		// Set before the dialogs are removed, so handler messages already queued are ignored from
		// here on.
		mbExit = true;
		//네트워크 끊김 Dialog제거
		removeDialog(ALERTID_DISSCONNECTED);
		//현재의 Dialog제거
		removeDialog(ALERTID_CAPTURE);
		removeDialog(ALERTID_CLOSING);
		removeDialog(ALERTID_FAVORITE);
		removeDialog(ALERTID_FAVORITE_UPDATE);
		removeDialog(ALERTID_FAVORITE_MAX);
		
		// The overlay is always hidden on pause, so the activity resumes with plain video.
		mbShowControl = false;
		showControls(mbShowControl);
		// The clock's thread stops with the screen; onResume starts it again in single view.
		isDisplay = false;
		// Clearing the reference lets setDisplayNameandTime start a new clock thread when single
		// view is shown again.
		mTimeThread = null;

		// After a back press, the closing thread runs shutdownProgress itself. Skipping it here
		// avoids unregistering the receiver and destroying the view twice.
		if (!mbBackgroundPress)
		{
			shutdownProgress();
		}
	}

	/**
	 * back key의 이벤트 처리. 백그라운드 Progress를 생성하여 Native단의 종료를 우선적으로 처리하고,
	 * 앱의 종료는 Thread로 생성하여 종료하도록 하였다.
	 */

	@Override
	public void onBackPressed()
	{
		TheApp.ShowLog("d", TAG, "onBackPressed()");
		// Ignored once closing has begun, so repeated presses cannot start a second shutdown.
		if (!mbBackgroundPress)
		{
			// The first press only hides the overlay. With the overlay hidden, single view with
			// more than one camera returns to the grid; otherwise the activity closes. Example:
			// single view of 4 cameras goes to the grid, and a press in the grid closes.
			if (mbShowControl)
			{
				mbShowControl = false;
				showControls(mbShowControl);
			}
			else
			{
				// -1000 is the cover's id, which singleToMulti requires before it will act.
				if(!singleToMulti(-1000))
				{
					mbExit = true;
					backgroundShutdownProgress();
				}
				
				//시간 표시 쓰레드 정지
				if(isDisplay) {
					// The clock stops whether the press closed the activity or returned to the
					// grid.
					isDisplay = false;
					mTimeThread = null;
				}
				//WIFI아이콘 사용
				if(isNetworkIconTime) {
					isNetworkIconTime = false;
					mTimeThread = null;
				}
				
				//디지털줌 제거
				dZoomControl.clear();
			}
		}
	}

	/**
	 * 백그라운드 Progresss를 생성하여 백그라운드로 눌렸을시에 사전 처리를 한다.
	 */
	private void backgroundShutdownProgress()
	{
		// A guard so that only the first call starts the closing thread.
		if (!mbBackgroundPress)
		{
			mbBackgroundPress = true;
			isDisplay = false;	// the time thread ends with the screen
			// The closing dialog is shown on the UI thread before the worker starts, so it stays
			// visible while the streams are destroyed.
			showDialog(ALERTID_CLOSING);
			// shutdownProgress runs on a worker thread. finish is posted back with runOnUiThread
			// once it completes.
			Thread closeThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					shutdownProgress();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							finish();
						}
					});
				}
			});
			closeThread.start();
		}
	}

	/**
	 * 앱의 종료시에 Native단과 연결 해제를 우선적으로 처리한후, 데이터를 Linkage 해제를
	 * 한다.
	 */
	private void shutdownProgress()
	{
		// Set first, so handler messages and HTTP answers are ignored from this point.
		mbExit = true;
		// Cancelling the timer stops any repeating PTZ or zoom command before the streams go away.
		if(mLongPressTimer != null) {
			mLongPressTimer.cancel();
			mLongPressTimer = null;
		}
		// Nulled after unregistering, so a second call does not unregister again, which would
		// throw IllegalArgumentException.
		if(mNetworkReceiver!=null){
			unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
		// isHeld is checked because releasing a wake lock that is not held throws.
		if(mWakeLock!=null && mWakeLock.isHeld()) mWakeLock.release();
		streamView.destory(true);
		TheApp.ShowLog("d", TAG, "shutdownPregress() done");
	}
	
	/** 카메라별 HTTP 연결 설정 */
	private void setConfig()
	{
		TheApp.ShowLog("d", TAG, "setConfig()");
		// One controller serves every camera; each request passes the config for its camera.
		mServerController = new ServerController(this, null);
		mServerController.setCGIHttpConfig(null);
		
		// Invariant: mHttpConfigArray.get(i) belongs to mCameraArray.get(i). A null camera or an
		// unknown device adds null. Example: cameras [A with a known device, B without] give
		// [config, null].
		int count = mCameraArray.size();
		for (int i = 0; i < count; i++)
		{
			CAMERA camera = mCameraArray.get(i);
			if (camera == null)
			{
				mHttpConfigArray.add(null);
			}
			else
			{
				int deviceUid = camera.getParentUid();
				DEVICE device = LoginInfo.getDevice(deviceUid);
				if (device == null)
				{
					mHttpConfigArray.add(null);
				}
				else
				{
					// The device's parent is the media gateway. Its address and HTTP port, with
					// the login id and password from mServerInfo, make up the config.
					int mediaGatewayUid = device.getParentUid();
					MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
					String host = mediaGateway.getAddress();
					int port = mediaGateway.getHttpPort();
					mediaGateway.getDdnsActivate();
					mediaGateway.getDdnsId();
					mediaGateway.getWanAddress();
					HttpConnectionConfig httpConfig = new HttpConnectionConfig(mServerInfo.mId, mServerInfo.mPassword,
							host, port);
					mHttpConfigArray.add(httpConfig);	
					// Later cameras behind the same gateway overwrite the entry, so the stored
					// index is the last one.
					mMediaGatewayUidTable.put(mediaGatewayUid, i);
				}
			}
		}	
	}

	/** 메뉴 전체의 UI 구성 함수 */
	private void initMenu()
	{
		TheApp.ShowLog("d", TAG, "initMenu()");
		/* streaming View */
		streamView = (LiveGLStreamView)findViewById(R.id.LiveGLStreamView);
		// The profile index is chosen and handed to the stream view before initialize opens any
		// cells.
		setLoadProfileIndex();
		streamView.initialize(mStreamCount,mServerInfo, mCameraArray, mHandler,mTitleText,0);
		// The start index of the first visible camera is read back as the view reports it after
		// initialize.
		mStreamStartIndex = streamView.getStartIndex();
		streamView.setOnTouchListener(this);
		streamView.setFocusable(true);
		streamView.setFocusableInTouchMode(true);
		/*streamcover*/
		streamCover = (LiveGLStreamCover)findViewById(R.id.LiveGLStreamCover);
		// The cover gets the real camera count, not the list size, which can include a
		// placeholder.
		streamCover.initialize(mCameraArray,mPlayCameraCount,streamView.getStreamCountFactor());
		streamCover.setOnTouchListener(this);

		/* LivePlay Diplay name and time */
		mDisplay_LinearLayout = (LinearLayout)findViewById(R.id.Live_Display_LinearLayout);
		mDisplayName_TextView = (TextView)findViewById(R.id.Live_Display_Name);
		mDisplayTime_TextView = (TextView)findViewById(R.id.Live_Display_Time);
		// Needs the three display views found just above.
		setCoverAndDisplay();

		/*1. Header */
		/* 1.1 Title */
		mHeader_RelativeLayout = (RelativeLayout)findViewById(R.id.Header_RelativeLayout);
		mTitle_TextView = (TextView)findViewById(R.id.Title_TextView);
		mChannel_TextView = (TextView)findViewById(R.id.Channel_TextView);
		
		mFavorite_Button = (Button)findViewById(R.id.Favorite_Button);
		mCameraInfo_Button = (Button)findViewById(R.id.CameraInfo_Button);
		mGotoCamera_Button = (Button)findViewById(R.id.GotoCamera_Button);
		mMultiProfile_Button = (Button)findViewById(R.id.MultiProfile_Button);
		
		mTitle_TextView.setText(mTitleText);

		mFavorite_Button.setOnClickListener(this);
		mCameraInfo_Button.setOnClickListener(this);
		mGotoCamera_Button.setOnClickListener(this);
		mMultiProfile_Button.setOnClickListener(this);
		/* 1.2 PanTilt */
		mPanTilt_RelativeLayout = (RelativeLayout)findViewById(R.id.PanTilt_RelativeLayout);
		mPanLeft_Button = (Button)findViewById(R.id.PanLeft_Button);
		mPanRight_Button = (Button)findViewById(R.id.PanRight_Button);
		mTiltUp_Button = (Button)findViewById(R.id.TiltUp_Button);
		mTiltDown_Button = (Button)findViewById(R.id.TiltDown_Button);
		mPanLeft_Button.setOnTouchListener(this);
		mPanRight_Button.setOnTouchListener(this);
		mTiltUp_Button.setOnTouchListener(this);
		mTiltDown_Button.setOnTouchListener(this);
		/* 1.3 Camera Info */
		mCameraInfo_RelativeLayout = (RelativeLayout)findViewById(R.id.CameraInfo_RelativeLayout);
		mModelName_TextView = (TextView)findViewById(R.id.ModelName_TextView);		
		mCodecVideo_TextView = (TextView)findViewById(R.id.Video_TextView);
		mResolution_TextView = (TextView)findViewById(R.id.Resolution_TextView);
		mCodecAudio_TextView = (TextView)findViewById(R.id.Audio_TextView);
		mVideoFps_TextView = (TextView)findViewById(R.id.Fps_TextView);
		mCameraInfo_RelativeLayout.setOnClickListener(this);
		
		//1.4 Information Text Footer
		mInfo_RelativeLayout = (RelativeLayout)findViewById(R.id.Info_RelativeLayout);
		
		//1.5 Preset List 
		mPresetList_RelativeLayout = (RelativeLayout)findViewById(R.id.PresetList_RelativeLayout);
		mPresetList_ListView = (ListView)findViewById(R.id.PresetList_ListView);
		mPreset_Landscape_RelativeLayout = (RelativeLayout)findViewById(R.id.Preset_Landscape_RelativeLayout);
		mPreset_Portrait_RelativeLayout = (RelativeLayout)findViewById(R.id.Preset_Portrait_RelativeLayout);
		mPreset_Landscape_Button = (Button)findViewById(R.id.Preset_Landscape_Button);
		mPreset_Portrait_Button = (Button)findViewById(R.id.Preset_Portrait_Button);
		mPresetListAdapter = new PresetListAdapter(this);
		mPresetListAdapter.setPresetArray(mPresetArray);
		mPresetList_ListView.setAdapter(mPresetListAdapter);
		
		mPreset_Landscape_Button.setOnClickListener(this);
		mPreset_Portrait_Button.setOnClickListener(this);
		mPresetList_RelativeLayout.setOnClickListener(this);
		// Tapping a preset sends that row's preset number to the current camera through its
		// config. The PTZ buttons are refreshed first.
		mPresetList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TheApp.ShowLog("d", TAG, "onItemClick() PresetList");
				showPtzControls(true);
				int index = streamView.getCurCamIndex();
				int cameraUid = streamView.getCameraUidFromIndex(index);
				int deviceUid = mCameraArray.get(index).getParentUid();
				int number = mPresetListAdapter.getItemKey(position);
				mServerController.requestPreset(mHttpConfigArray.get(index),
						deviceUid,cameraUid,number);
			}
		});
		
		/* 1.6 GotoCamera */
		mGotoCamera_RelativeLayout = (RelativeLayout)findViewById(R.id.GotoCamera_RelativeLayout);
		mGotoCamera_RelativeLayout.setOnClickListener(this);
		mGotoCamera_ListView = (ListView)findViewById(R.id.GotoCamera_ListView);
		// The row position is the camera index, which refreshLivePlay opens after the overlay is
		// hidden.
		mGotoCamera_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mbShowControl=false;
				showControls(mbShowControl);
				refreshLivePlay(position);
			}
		});

		/* 1.7 MultiProfile */
		mMultiProfile_RelativeLayout = (RelativeLayout)findViewById(R.id.MultiProfile_RelativeLayout);
		mMultiProfile_RelativeLayout.setOnClickListener(this);
		mMultiProfile_ListView = (ListView)findViewById(R.id.MultiProfile_ListView);
		mMultiProfileAdapter = new MultiProfileAdapter(this);
		mMultiProfile_ListView.setAdapter(mMultiProfileAdapter);
		mMultiProfile_ListView = (ListView)findViewById(R.id.MultiProfile_ListView);
		// The chosen slot is saved for the camera at mDisplayIndex, then the current channel is
		// reopened with refreshLivePlay so the stream switches to that profile.
		mMultiProfile_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mMultiProfileIndex = position;
				showMultiProfile(false);
				showPtzControls(true);
				mMultiProfileData.updateMultiProfileIndex(mCameraArray.get(mDisplayIndex).getUid(), mMultiProfileIndex);
				
				int cameraIndex = streamView.getCurCamIndex();
				refreshLivePlay(cameraIndex);
			}
			
		});
		
		/* Bottom */
		mBottom_LinearLayout = (LinearLayout)findViewById(R.id.Bottom_RelativeLayout);

		/* 4.1 Capture / Fip */
		mCapture_RelativeLayout = (RelativeLayout) findViewById(R.id.Capture_RelativeLayout);
		mCapture_Button = (Button) findViewById(R.id.Capture_Button);
		mFlip_Button = (Button) findViewById(R.id.Flip_Button);
		
		mZoom_RelativeLayout = (RelativeLayout) findViewById(R.id.Zoom_RelativeLayout);
		mZoomIn_Button = (Button) findViewById(R.id.ZoomIn_Button);
		mZoomOut_Button = (Button) findViewById(R.id.ZoomOut_Button);
		
		mFocus_RelativeLayout = (RelativeLayout) findViewById(R.id.Focus_RelativeLayout);
		mFocusNear_Button = (Button) findViewById(R.id.FocusNear_Button);
		mFocusFar_Button = (Button) findViewById(R.id.FocusFar_Button);

		mCapture_Button.setOnClickListener(this);
		mFlip_Button.setOnClickListener(this);
		mZoomIn_Button.setOnTouchListener(this);
		mZoomOut_Button.setOnTouchListener(this);
		mFocusNear_Button.setOnTouchListener(this);
		mFocusFar_Button.setOnTouchListener(this);

		//화면 분할
		mDivision_LinearLayout = (LinearLayout)findViewById(R.id.division_LinearLayout);
		mDivision4Button = (Button)findViewById(R.id.division_4_Button);
		mDivision9Button = (Button)findViewById(R.id.division_9_Button);
		mDivision16Button = (Button)findViewById(R.id.division_16_Button);
		
		mDivision4Button.setOnClickListener(this);
		mDivision9Button.setOnClickListener(this);
		mDivision16Button.setOnClickListener(this);
		
		//카메라 수에 따라 분할 버튼 비활성화
		int cameraCount = mCameraArray.size();
		
		// Only grid sizes the camera count can fill stay enabled. Example: 6 cameras enable 4 and
		// 9 but disable 16; 4 or fewer enable only 4.
		if(cameraCount<=4){
			mDivision9Button.setEnabled(false);
			mDivision16Button.setEnabled(false);
		}
		else if(cameraCount<=9){
			mDivision16Button.setEnabled(false);
		}
		
		// Highlights the grid size in use; other values leave all three unselected.
		if(mStreamCount==4){
			mDivision4Button.setSelected(true);
		}
		else if(mStreamCount==9){
			mDivision9Button.setSelected(true);
		}
		else if(mStreamCount==16){
			mDivision16Button.setSelected(true);
		}
	}

	/** 회전 함수 */
	private void changeOrientation(int orientation)
	{
		TheApp.ShowLog("d", TAG, "############ changeOrientation()");
		
		/*streamCover */
		showDigitalZoom();
		reLocationFps();
		// Note the cross assignment: the decor height goes into the width field and the decor
		// width into the height field.
		mActivity_Width = getWindow().getDecorView().getHeight();
		mActivity_Height =  getWindow().getDecorView().getWidth();
		
		switch (orientation)
		{
		// In portrait the video area is taken as 3/4 of the screen width. Example: width 1080
		// gives a video height of 810; with getDipToPixel(145) = 435, the side panels start at
		// 375.
		case Configuration.ORIENTATION_PORTRAIT:
		{
			TheApp.ShowLog("d", TAG, "<<<<< SCREEN_ORIENTATION_PORTRAIT >>>>>");
			mOrientation = ORIENTATION_PORTRAIT;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPresetList_RelativeLayout.getLayoutParams();
			// An addRule value of 0 removes the bottom alignment. Landscape passes -1
			// (RelativeLayout.TRUE) to pin the preset list to the bottom.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

			Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int displayWidth = display.getWidth();
			int top = displayWidth*3/4-Tools.getDipToPixel(this,145);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mGotoCamera_RelativeLayout.getLayoutParams();
			params1.setMargins(0, top,Tools.getDipToPixel(this,10) , 0);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mCameraInfo_RelativeLayout.getLayoutParams();
			params2.setMargins(0, top,Tools.getDipToPixel(this,10) , 0);
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)mMultiProfile_RelativeLayout.getLayoutParams();
			params3.setMargins(0, top,Tools.getDipToPixel(this,10) , 0);
			
			// The info footer sits below the video. Example: 810 + getDipToPixel(45) = 135 gives
			// 945.
			top = displayWidth*3/4+Tools.getDipToPixel(this,45);
			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)mInfo_RelativeLayout.getLayoutParams();
			params4.setMargins(0, top,Tools.getDipToPixel(this,5) , 0);
			
			break;
		}
		case Configuration.ORIENTATION_LANDSCAPE:
		{
			mOrientation = ORIENTATION_LANDSCAPE;
			
			TheApp.ShowLog("d", TAG, "<<<<< SCREEN_ORIENTATION_LANDSCAPE >>>>>");
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPresetList_RelativeLayout.getLayoutParams();
			// Pins the preset list to the bottom of the parent in landscape.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)mGotoCamera_RelativeLayout.getLayoutParams();
			params1.setMargins(0, Tools.getDipToPixel(this,40),Tools.getDipToPixel(this,10) , 0);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)mCameraInfo_RelativeLayout.getLayoutParams();
			params2.setMargins(0, Tools.getDipToPixel(this,40),Tools.getDipToPixel(this,10) , 0);
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams)mMultiProfile_RelativeLayout.getLayoutParams();
			params3.setMargins(0, Tools.getDipToPixel(this,40),Tools.getDipToPixel(this,10) , 0);
			
			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams)mInfo_RelativeLayout.getLayoutParams();
			params4.setMargins(0, Tools.getDipToPixel(this,5),Tools.getDipToPixel(this,5) , 0);
			
			break;
		}
		}
		
		// Re-runs the overlay layout with the new margins and the current visibility.
		showControls(mbShowControl);
	}

	/** 채널 연결  */
	private void refreshLivePlay(int index)
	{
		// Tells the stream view that the following channel change also carries a profile change.
		streamView.setChangeProfileIndex(true);
		// The grid always uses slot 2. Single view loads the slot stored for the target camera,
		// and the name label moves to that camera.
		if(streamView.getStandAlong()<0){
			mMultiProfileIndex=2;
		}
		else{
			//저장된 프로파일 인덱스를 불러온다.
			loadProfileIndex(mCameraArray.get(index).getUid());
			mDisplayIndex = index;
			if(!mbShowControl) setDisplayNameandTime(true);
		}
		streamView.setProfieIndex(mMultiProfileIndex);
		// Follow-up work runs only when the switch succeeds: zoom is cleared, flip is reset, the
		// start index and cover are refreshed, and the profile list is requested again.
		boolean ret = streamView.changeViewChannel(index);
		if(ret)
		{
			dZoomControl.clear();
			showDigitalZoom();
			
			mbFlip = false;
			streamView.onFlip(mbFlip);
			mStreamStartIndex = streamView.getStartIndex();
			showStreamCover(mbShowControl ? false : true);
			setMultiProfile();
		}
	}

	/** 컨트롤 시 모든 메뉴 나오게 하는 함수 */
	private void showControls(boolean bShow)
	{
		// The overlay and the in-video labels are shown in turn, never together. bShow true hides
		// the name and time, the cover, and the view's name, fps, favorite and time labels; false
		// reverses this.
		TheApp.ShowLog("d", TAG, "showContols() bShow : " + bShow);
		showIndicator(bShow);
		showMenu(bShow);
		showDisplayNameandTime(bShow ? false : true);
		showStreamCover(bShow ? false : true);
		streamView.showDisplayName(bShow ? false : true);
		streamView.showDisplayFps(bShow ? false : true);
		streamView.showDisplayFavorite(bShow ? false : true);
		streamView.showTime(bShow ? false : true);
	}

	/** 컨트롤 시 인디케이터 바를 나오게하는 함수 */
	private void showIndicator(boolean bShow)
	{
		// The header is shown or hidden by moving its top margin, not by visibility alone.
		final RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) mHeader_RelativeLayout.getLayoutParams();
		if (bShow == true)
		{
			// While the overlay shows, the status bar is forced on. The header is pushed down by
			// the status bar height in a posted task that runs after the flag change; when hidden,
			// the header moves 100 px above the top.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					// 상태바 높이만큼 밀기.
					int iStatusHeight = TheApp.getStatusBarHeight();
					margin.setMargins(0,  iStatusHeight, 0, 0);
					mHeader_RelativeLayout.setLayoutParams(margin);				
					mInfo_RelativeLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			margin.setMargins(0, -100, 0, 0);
			mHeader_RelativeLayout.setLayoutParams(margin);
			mInfo_RelativeLayout.setVisibility(View.INVISIBLE);
		}
	}

	/** 하단 메뉴 나오게 하는 함수 */
	private void showMenu(boolean bShow)
	{
		if (bShow == true)
		{
			mHeader_RelativeLayout.setVisibility(View.VISIBLE);
			mBottom_LinearLayout.setVisibility(View.VISIBLE);
			showGotoCameraButton();
			showDivisionButton();
			showMultiProfileButton();
			// Single view shows "current/total". Example: camera index 2 of 7 gives "3/7".
			if(streamView.getStandAlong()>=0){
				mCameraInfo_Button.setVisibility(View.VISIBLE);
				mCapture_RelativeLayout.setVisibility(View.VISIBLE);
				int currentChannel = streamView.getCurCamIndex()+1;
				int totalChannel = streamView.getCameraCount();
				mChannel_TextView.setText(String.format("%d/%d", currentChannel,totalChannel));
				
				showPtzControls(true);
			}
			else{
				// Grid view shows the page number. Example: 10 cameras in a 4 grid at start index
				// 4 give (5/4)+1 = 2 and (9/4)+1 = 3, so "2/3".
				int currentChannel = (streamView.getStartIndex()+1)/mStreamCount + 1;
				int totalChannel = (streamView.getCameraCount()-1)/mStreamCount + 1;
				mChannel_TextView.setText(String.format("%d/%d", currentChannel,totalChannel));
				
				showPtzControls(false);
			}
		}
		else
		{
			mHeader_RelativeLayout.setVisibility(View.INVISIBLE);
			
			mPanTilt_RelativeLayout.setVisibility(View.INVISIBLE);
			mCameraInfo_RelativeLayout.setVisibility(View.GONE);
			mGotoCamera_RelativeLayout.setVisibility(View.GONE);
			mMultiProfile_RelativeLayout.setVisibility(View.GONE);
			mPresetList_RelativeLayout.setVisibility(View.GONE);
			
			mBottom_LinearLayout.setVisibility(View.INVISIBLE);
			mCameraInfo_Button.setVisibility(View.GONE);
			mCapture_RelativeLayout.setVisibility(View.INVISIBLE);
			mPreset_Landscape_RelativeLayout.setVisibility(View.INVISIBLE);
			mPreset_Portrait_RelativeLayout.setVisibility(View.INVISIBLE);
		}
		
		
		showDigitalZoom();
		/* fps 재배치 */
		reLocationFps();
	}

	private void reLocationFps()
	{
		TheApp.ShowLog("d", TAG, "reLocationFps()");
		
	}
	
	private void showDigitalZoom()
	{
		TheApp.ShowLog("d", TAG, "showDigitalZoom()");
		/* FTZoom */
		if (streamView.getStandAlong() >= 0)
		{
			// Only single view can use digital zoom. Without SYSTEMINFO for this camera uid,
			// nothing changes and mbUseDigitalZoom keeps its previous value.
			int index = streamView.getCurCamIndex();
			int cameraUid = streamView.getCameraUidFromIndex(index);
			
			//현재 모델이 PTZ프로토콜을 사용하는지 판단
			SYSTEMINFO cameraInfo = mSystemInfoArray.get(cameraUid);
			if (cameraInfo != null)
			{
				USERGROUP usergroup = LoginInfo.getUserGroup();
				int permission = usergroup.getPermission();	
				// Bit value 2 of the user group permission is the live PTZ right tested here and
				// in showPtzControls.
				boolean livePtzAuth = ((permission & 2)!=0) ? true : false;
				boolean ptzAuth = cameraInfo.isPtz();
				// Both the camera model and the user allow PTZ, so hardware PTZ is used and the
				// digital zoom indicator is hidden in every cell.
				if (ptzAuth && livePtzAuth)
				{	
					for(int i=0; i<streamView.getCameraCount(); i++)
					{
						streamView.setDigitalZoomLocation(i,false, Tools.getDipToPixel(this, 6), Tools.getDipToPixel(this, 6));
					}
					mbUseDigitalZoom = false;
				}
				else
				{
					// Otherwise pan/tilt is hidden and this camera's cell gets the shared digital
					// zoom control.
					mPanTilt_RelativeLayout.setVisibility(View.INVISIBLE);
					streamView.setDigitalZoomControl(index, dZoomControl);
					
					Resources r = Resources.getSystem();
					Configuration config = r.getConfiguration();
					int currentOrientation = config.orientation;

					/* 디지털 줌 위치 잡기 */
					if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
					{
						// In landscape with the overlay shown, the indicator is moved 53 dp down,
						// clear of the header; all other cases use 6 dp.
						if (mbShowControl)
						{
							streamView.setDigitalZoomLocation(index, true, Tools.getDipToPixel(this, 6), Tools.getDipToPixel(this, 53));
						}
						else
						{
							streamView.setDigitalZoomLocation(index, true, Tools.getDipToPixel(this, 6), Tools.getDipToPixel(this, 6));
						}
					}
					else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
					{
						streamView.setDigitalZoomLocation(index, true, Tools.getDipToPixel(this, 6), Tools.getDipToPixel(this, 6));
					}
					mbUseDigitalZoom = true;
				}
			}
		}
		else
		{
			// In grid view, digital zoom is turned off for every cell.
			for(int i=0; i<streamView.getCameraCount(); i++)
			{
				streamView.setDigitalZoomLocation(i,false, Tools.getDipToPixel(this, 6), Tools.getDipToPixel(this, 6));
			}
			mbUseDigitalZoom = false;
		}
	}

	/** 모든 카메라 정보 확인 및 버튼 show/hide 함수 */
	private void showGotoCamera(boolean bShow)
	{
		// This toggles. Called with true while already visible, it hides the panel. Opening it
		// closes the camera info and profile panels so only one side panel shows at a time.
		if (bShow && mGotoCamera_RelativeLayout.getVisibility() != View.VISIBLE)
		{
			showCameraInfo(false);
			showMultiProfile(false);
			mGotoCamera_RelativeLayout.setVisibility(View.VISIBLE);
			mGotoCameraAdapter.notifyDataSetChanged();
			/* 현재 보여지는 화면 위치로 이동 */
			mGotoCamera_ListView.setSelection(streamView.getCurCamIndex());	
			mGotoCamera_ListView.invalidate();
		}
		else
		{
			mGotoCamera_RelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 카메라 전체 정보 버튼이 선택여부를 판단
	 * 
	 * 1) 4분할 화면 시 카메라 수가 4개 초과이면 카메라 전체정보 버튼을 보여준다. 2) 9분할 화면 시 카메라 수가 9개 초과이면
	 * 카메라 전체정보 버튼을 보여준다. 3) 16분할 화면 시 카메라 수가 16개 초과이면 카메라 전체정보 버튼을 보여준다.
	 */
	private void showGotoCameraButton()
	{
		TheApp.ShowLog("d", TAG, "showGotoCameraButton()");
		int count = mCameraArray.size();
		
		mGotoCamera_Button.setVisibility(View.GONE);
		
		// The button appears only when the cameras are more than one page. Example: a 9 grid with
		// 12 real cameras shows it; with 9 it stays hidden. The count excludes placeholders.
		if (mStreamCount == 4)
		{	
			if(mPlayCameraCount>4)
			{
				mGotoCamera_Button.setVisibility(View.VISIBLE);
			}
		}
		else if (mStreamCount == 9)
		{
			if(mPlayCameraCount>9)
			{
				mGotoCamera_Button.setVisibility(View.VISIBLE);
			}
		}
		else if (mStreamCount == 16)
		{
			if(mPlayCameraCount>16)
			{
				mGotoCamera_Button.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Goto Camera만 분리를 원할 시 List를 작성 */
	private void loadGotoCameraList()
	{
		ArrayList<String> arList = new ArrayList<String>();
		int count = mCameraArray.size();
		
		// Names are listed in camera index order, matching the positions the click handler passes
		// to refreshLivePlay.
		for (int i = 0; i < count; i++)
		{
			CAMERA camera = mCameraArray.get(i);
			arList.add(camera.getName());	
		}
		if (mGotoCameraAdapter == null)
		{
			mGotoCameraAdapter = new GotoCameraAdapter(this, streamView, mStreamCount, arList);
			mGotoCamera_ListView.setAdapter(mGotoCameraAdapter);
		}
		else
		{	
			((GotoCameraAdapter) mGotoCameraAdapter).setCameraName(arList);
			mGotoCameraAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 분할버튼을 보여주기 결정하는 함수
	 * 
	 * 단일 채널 화면일 때는 분할 버튼을 숨기고, 분할 화면일 때는 분할 버튼을 보여준다.
	 */
	private void showDivisionButton()
	{
		TheApp.ShowLog("d", TAG, "showDivisionButton()");

		// The grid size buttons only make sense in the grid, so single view hides them.
		if(streamView.getStandAlong()>=0)
		{
			mDivision_LinearLayout.setVisibility(View.GONE);
		}
		else
		{
			mDivision_LinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showCameraInfo(boolean bShow)
	{
		// Toggles like showGotoCamera. It requests the profile for the uid in the current slot;
		// the answer fills the labels through setCameraInfo only if isMultiProfile is false when
		// it arrives.
		if (bShow && mCameraInfo_RelativeLayout.getVisibility() != View.VISIBLE)
		{
			int index = streamView.getCurCamIndex();
			int cameraUid = streamView.getCameraUidFromIndex(index);
			int deviceUid = mCameraArray.get(index).getParentUid();
			
			CAMERA camera = mCameraArray.get(index);
			int videoUid = mMultiProfileAdapter.getProfileUid(mMultiProfileIndex);
				
			HttpConnectionConfig httpConfig = mHttpConfigArray.get(index);
			// With a null config no request is sent, and the labels keep the "-" set by
			// removeCameraInfo.
			if (httpConfig != null)
			{
				mProfileListHandle = mServerController.requestProfileListInfo(httpConfig,deviceUid,cameraUid,videoUid);
			}
			removeCameraInfo();
			showGotoCamera(false);
			showMultiProfile(false);
			mCameraInfo_RelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mCameraInfo_RelativeLayout.setVisibility(View.GONE);
		}
	}

	/** 이전 정보의 TextView reset */
	private void removeCameraInfo()
	{
		String empty = "-";
		mModelName_TextView.setText(empty);
		mCodecVideo_TextView.setText(empty);
		mResolution_TextView.setText(empty);
		mCodecAudio_TextView.setText(empty);
		mVideoFps_TextView.setText(empty);
		
		String strModelName = "-";
		
		// The model name comes from the current camera's device. A missing camera, a missing
		// device or an empty name shows "-".
		int index = streamView.getCurCamIndex();
		CAMERA camera = mCameraArray.get(index);
		if(camera == null){
			mModelName_TextView.setText(strModelName);
		}
		else{
			int deviceUid = camera.getParentUid();
			DEVICE device = LoginInfo.getDevice(deviceUid);
			
			if(device == null){
				mModelName_TextView.setText(strModelName);
			}
			else{
				String modelName = device.getModelName();
				//Invalidate
				if(modelName == null || modelName.equals("")){ strModelName = "-";}
				else{ strModelName = modelName; }
				mModelName_TextView.setText(strModelName);
			}
		}
	}

	private void setMultiProfile()
	{		
		// Set before the request so onHttpResult sends the answer to the profile adapter rather
		// than the info labels.
		isMultiProfile = true;
		
		//현재 선택된 채널의 화질Uid 얻어오기
		int index = streamView.getCurCamIndex();
		int cameraUid = streamView.getCameraUidFromIndex(index);
		int deviceUid = mCameraArray.get(index).getParentUid();
		
		CAMERA camera = mCameraArray.get(index);
		// The three fixed slots: main video, low video and mobile profile uids of the current
		// camera.
		mMultiProfileAdapter.setMultiProfileUid(0,camera.getVideoUid());
		mMultiProfileAdapter.setMultiProfileUid(1,camera.getVideoUidLow());
		mMultiProfileAdapter.setMultiProfileUid(2,camera.getMobileProfileUid());
		mMultiProfileAdapter.setSelectPosition(mMultiProfileIndex);
		
		HttpConnectionConfig httpConfig = mHttpConfigArray.get(index);
		if (httpConfig != null)
		{
			TheApp.ShowLog("d", TAG, "showMultiProfile() request AllProfile ");
			// -1 as the video uid asks for all profiles of the camera, not one profile.
			mProfileListHandle = mServerController.requestProfileListInfo(httpConfig,deviceUid,cameraUid,-1);
		}
	}
	
	/**
	 * 멀티스트리밍 목록을 보여줄지 결정하는 함수.
	 */
	private void showMultiProfile(boolean bShow)
	{
		// Toggles. Opening refreshes the profile data, marks the current slot and closes the other
		// side panels.
		if (bShow && mMultiProfile_RelativeLayout.getVisibility() != View.VISIBLE)
		{
			setMultiProfile();	
			mMultiProfileAdapter.setSelectPosition(mMultiProfileIndex);
			
			showCameraInfo(false);
			showGotoCamera(false);
			mMultiProfile_RelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mMultiProfile_RelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 멀티스트리밍 버튼을 보여주기 결정하는 함수.
	 * 1) UNIT_CAP 확인 결과 0x400이 있으면 멀티스트리밍이 보여진다.
	 */
	private void showMultiProfileButton()
	{
		if(streamView.getStandAlong()<0)
		{
			mMultiProfile_Button.setVisibility(View.GONE);
		}
		else
		{
			// Reads the camera at mDisplayIndex, the camera named on screen, not getCurCamIndex.
			String unit_cap = mCameraArray.get(mDisplayIndex).getUnitCap();
			TheApp.ShowLog("d", TAG, "showMultiProfileButton() unit_cap : "+unit_cap);
			
			if(unit_cap==null){
				mMultiProfile_Button.setVisibility(View.GONE);
			}
			else{
				// The unit cap string is parsed as a decimal long. Example: "1024" has bit 0x400
				// set and shows the button; "1023" hides it.
				long lunit_cap = Long.parseLong(unit_cap);
				if((lunit_cap&0x400L)>0)
				{
					mMultiProfile_Button.setVisibility(View.VISIBLE);
				}
				else 
				if((lunit_cap&0x400L)==0)
				{
					mMultiProfile_Button.setVisibility(View.GONE);
				}
			}
		}
	}

	
	/**
	 * PTZ 컨트롤관련 
	 * 버튼을 보여주기 결정하는 함수.
	 */
	private void showPtzControls(boolean bShow)
	{
		TheApp.ShowLog("d", TAG, "showPtzControls() Show : "+bShow);
		
		// mbPtzEnable requires all five: model PTZ capability, the camera extension's video-on
		// flag, the stream playing, the user's live PTZ bit, and a model live value of 1. Missing
		// model info makes it false.
		int index = streamView.getCurCamIndex();
		int cameraUid = streamView.getCameraUidFromIndex(index);
		//모델정보를 가지고온다.
		SYSTEMINFO cameraInfo = mSystemInfoArray.get(cameraUid);
		//카메라 정보를 가지고 온다.
		CAMERA camera = mCameraArray.get(index);
		EXTENTION extention = camera.getExtention();
		//비디오 Control을 판단한다.
		boolean videoOn = extention.isVideoOn();	//내부 재생시의 조건과 동일해야 한다.
		boolean liveVideo = false;
		//모델의 Live기능을 판단한다.
		if(cameraInfo != null){
			if(cameraInfo.getLive() == 1) liveVideo = true;
			else liveVideo = false;
		}
		
		//PTZ가 사용가능한지 여부를 판단한다.
		boolean ptzAuth = false;
		if (cameraInfo != null)
		{
			ptzAuth = cameraInfo.isPtz();
		}
		USERGROUP usergroup = LoginInfo.getUserGroup();
		int permission = usergroup.getPermission();	
		//라이브뷰에서의 Ptz권한을 판단한다.
		boolean livePtzAuth = ((permission & 2)!=0) ? true : false;
		boolean bPlay = streamView.isPlaying(cameraUid);
		//PTZ버튼 Control var
		if(ptzAuth==true && videoOn==true && bPlay==true && livePtzAuth==true && liveVideo==true) mbPtzEnable = true;
		else mbPtzEnable = false;
		
		Resources r = Resources.getSystem();
		Configuration config = r.getConfiguration();
		int orientation = config.orientation;
		
		//버튼 Control
		boolean bIsInfoShow = mCameraInfo_RelativeLayout.isShown();	
		boolean bIsProfileShow = mMultiProfile_RelativeLayout.isShown();	
		boolean bIsGotoShow = mGotoCamera_RelativeLayout.isShown();
		boolean bIsPresetShow = mPresetList_RelativeLayout.isShown();
		boolean allSamsungLogo = true;
		
		// When every uid of the current view is 0, the favorite button stays disabled.
		int[] currentCameraUid = getCurrentCameraUid();
		for(int uid : currentCameraUid){
			if(uid != 0) {
				allSamsungLogo = false;
				break;
			}
		}
		
		// Hiding only hides the PTZ, zoom and focus groups and the preset buttons; the goto and
		// favorite buttons are re-enabled by panel state.
		if(bShow==false)
		{
			mPanTilt_RelativeLayout.setVisibility(View.INVISIBLE);
			mZoom_RelativeLayout.setVisibility(View.INVISIBLE);
			mFocus_RelativeLayout.setVisibility(View.INVISIBLE);
		
			mGotoCamera_Button.setEnabled(bIsInfoShow||bIsProfileShow||bIsPresetShow ? false : true);
			
			mFavorite_Button.setEnabled(bIsInfoShow||bIsProfileShow||bIsGotoShow||allSamsungLogo||bIsPresetShow ? false : true);
			
			mPreset_Landscape_RelativeLayout.setVisibility(View.INVISIBLE);
			mPreset_Portrait_RelativeLayout.setVisibility(View.INVISIBLE);
		}
		else
		{	
			// Focus and preset buttons use mbPtzEnable before the digital zoom override below, so
			// they stay disabled without hardware PTZ.
			mFocusNear_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mFocusFar_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				mPreset_Landscape_RelativeLayout.setVisibility(View.GONE);
				mPreset_Portrait_RelativeLayout.setVisibility(View.VISIBLE);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				mPreset_Landscape_RelativeLayout.setVisibility(View.VISIBLE);
				mPreset_Portrait_RelativeLayout.setVisibility(View.GONE);
				break;
			}
			mPreset_Landscape_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow ? false : true): false);
			mPreset_Portrait_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow ? false : true): false);
			
			// With digital zoom, mbPtzEnable is forced true after focus and presets are set. This
			// enables pan, tilt and zoom buttons and lets onTouchSingleChannel accept swipes,
			// while onMyClick ignores pan and tilt in this mode.
			if(mbUseDigitalZoom == true)
			{
				mPanTilt_RelativeLayout.setVisibility(View.INVISIBLE);
				mbPtzEnable = true;
			}
			else{
				mPanTilt_RelativeLayout.setVisibility(View.VISIBLE);
			}
			
			mFlip_Button.setEnabled(	bPlay ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mCapture_Button.setEnabled(	bPlay ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);

			mZoom_RelativeLayout.setVisibility(View.VISIBLE);
			mFocus_RelativeLayout.setVisibility(View.VISIBLE);
			mPanLeft_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mPanRight_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mTiltUp_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mTiltDown_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mZoomIn_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			mZoomOut_Button.setEnabled(mbPtzEnable ? (bIsInfoShow||bIsProfileShow||bIsGotoShow||bIsPresetShow ? false : true): false);
			
			mFavorite_Button.setEnabled(bIsInfoShow||bIsProfileShow||bIsGotoShow||allSamsungLogo||bIsPresetShow	? false : true);
			mCameraInfo_Button.setEnabled(bIsGotoShow||bIsProfileShow||bIsPresetShow ? false : true);
			mMultiProfile_Button.setEnabled(bIsInfoShow||bIsGotoShow||bIsPresetShow ? false : true);
			mGotoCamera_Button.setEnabled(bIsInfoShow||bIsProfileShow||bIsPresetShow ? false : true);
		}
		// When the stream is not playing, every PTZ, zoom, focus and preset button shows its
		// dimmed image, whatever its enabled state.
		if(bPlay==false)
		{
			mPanLeft_Button.setBackgroundResource(R.drawable.pan_left_dim);
			mPanRight_Button.setBackgroundResource(R.drawable.pan_right_dim);	
			mTiltUp_Button.setBackgroundResource(R.drawable.tilt_up_dim);
			mTiltDown_Button.setBackgroundResource(R.drawable.tilt_down_dim);

			mFocusNear_Button.setBackgroundResource(R.drawable.live_focusin_dim);
			mFocusFar_Button.setBackgroundResource(R.drawable.live_focusout_dim);

			mZoomIn_Button.setBackgroundResource(R.drawable.live_zoomin_dim);
			mZoomOut_Button.setBackgroundResource(R.drawable.live_zoomout_dim);
			
			mPreset_Landscape_Button.setBackgroundResource(R.drawable.live_preset_btn_dim);
			mPreset_Portrait_Button.setBackgroundResource(R.drawable.live_preset_btn_dim);
		}
		else
		{
			mPanLeft_Button.setBackgroundResource(R.drawable.pan_left_selector);
			mPanRight_Button.setBackgroundResource(R.drawable.pan_right_selector);	
			mTiltUp_Button.setBackgroundResource(R.drawable.tilt_up_selector);
			mTiltDown_Button.setBackgroundResource(R.drawable.tilt_down_selector);

			mFocusNear_Button.setBackgroundResource(R.drawable.focus_near_selector);
			mFocusFar_Button.setBackgroundResource(R.drawable.focus_far_selector);

			mZoomIn_Button.setBackgroundResource(R.drawable.zoom_in_selector);
			mZoomOut_Button.setBackgroundResource(R.drawable.zoom_out_selector);
			
			mPreset_Landscape_Button.setBackgroundResource(R.drawable.live_preset_btn_selector);
			mPreset_Portrait_Button.setBackgroundResource(R.drawable.live_preset_btn_selector);
		}
	}
	
	private void showPresetList(boolean bShow) 
	{	
		//목록이 숨겨진 경우에만 표시
		if(bShow && mPresetList_RelativeLayout.getVisibility() == View.GONE)
		{
			// Shown only when currently GONE, and then the preset list for the current camera is
			// requested; the answer fills the adapter in onHttpResult.
			mPresetList_RelativeLayout.setVisibility(View.VISIBLE);
			//Preset요청
			int iIndex = streamView.getCurCamIndex();
			int cameraUid = streamView.getCameraUidFromIndex(iIndex);
			mPresetListHandle = mServerController.requestPresetListInfo(mHttpConfigArray.get(iIndex),cameraUid);
		}
		else 
		{
			mPresetList_RelativeLayout.setVisibility(View.GONE);
		}
	}

	private void showToast(int resId)
	{
		// The first call creates the toast; later calls only change its text.
		if(mToast==null) mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		else mToast.setText(resId);
		mToast.show();
	}
	
	/**
	 * Stream이 보여지는 OpenGLES뷰를 위에 덮어 씌울 컨트롤 윈도우를 세팅하는 함수.
	 * 
	 * 1) 컨트롤을 다루는 OpenGLES View의 사이즈를 설정 2) 컨트롤을 다루는 OpenGLES View의 맨위 공백을 설정 3)
	 * 컨트롤을 다루는 OpenGLES View 안에 멀티채널의 또는 풀스크린의 Width, Height 등의 기본정보 값을 세팅.
	 */
	private void showStreamCover(Boolean bShow)
	{
		TheApp.ShowLog("d", TAG, "############ showStreamCover() mOrientation : " + mOrientation);
		/* 고정 컨트롤이 움직이지 않도록 하기 위함 */
		streamCover.setStreamCoverEnable(bShow);

		// top blank value selection
		int topBlankHeight = 0;

		// top blank
		topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this, 70);

		// The cover is disabled while controls show, so swipes do not move the grid under the
		// menu.
		int newPosition = 0;
		int newHeight = 0;
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) streamCover.getLayoutParams();
		// Landscape covers the whole activity. Portrait covers a 4:3 area below the top blank.
		// Example: width 1080 gives height 810, with top margin equal to status bar height plus 70
		// dp.
		if (mOrientation == ORIENTATION_LANDSCAPE)
		{
			newHeight = mActivity_Height;
			newPosition = 0;
			param.topMargin = newPosition;
			param.height = mActivity_Height;
			param.width = mActivity_Width;
		}
		else if (mOrientation == ORIENTATION_PORTRAIT)
		{
			newHeight = mActivity_Width * 3 / 4;
			newPosition = topBlankHeight;
			
			param.topMargin = newPosition;
			param.height = newHeight;
			param.width = mActivity_Width;
		}

		streamCover.setLayoutParams(param);
		streamCover.setFocusable(true);
		streamCover.setFocusableInTouchMode(true);
		streamCover.setStreamCover(newHeight, mActivity_Width, mStreamStartIndex, mServerInfo.mRowId, mNetworkIconTimeArray);
	}

	private void setNetworkIconTimeArray(){
	}
	
	   /**
	    * Display에 시간 및 채널명 출력 함수  
	*/
	private void showDisplayNameandTime(boolean bShow)
	{
		TheApp.ShowLog("d", TAG, "showDisplayNameandTime() mOrientation : " + mOrientation);
		
		//TopHight
		int topBlankHeight = TheApp.getStatusBarHeight() + Tools.getDipToPixel(this, 70);
		
		//선택된 값이 없거나 조건이 달라 Display되지 않아야 하는경우
		if(!bShow)
		{
			mDisplay_LinearLayout.setVisibility(View.INVISIBLE);
		}
		//정상적인 상황일때
		else if(bShow==true){
			// Landscape puts the label at the top.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mDisplay_LinearLayout.getLayoutParams();
			int newPosition = 0;
			if(mOrientation == ORIENTATION_LANDSCAPE)
			{
				newPosition = 0;
				param.topMargin = newPosition;
			}
			else if(mOrientation == ORIENTATION_PORTRAIT){
				newPosition = mActivity_Width * 3 / 4;
				// In portrait the label ends just where the video area begins. Example: a top
				// blank of 270 px and a label height of 60 px give a margin of 210.
				newPosition = topBlankHeight-mDisplay_LinearLayout.getHeight();
				param.topMargin = newPosition;
			}
			
			mDisplay_LinearLayout.setLayoutParams(param);
			mDisplay_LinearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Clicks go through onMyClick, so onTap and the touch gestures can trigger the same
		// actions by id.
		onMyClick(v.getId());
	}
	
	/**
	 * 각 버튼에 대한 Action 함수
	 */
	public void onMyClick(int viewId)
	{
		TheApp.ShowLog("d", TAG, "onClick()");
		// The current camera index and its uid (used as the channel) are read before each action.
		int iIndex = streamView.getCurCamIndex();
		int iChannel = streamView.getCameraUidFromIndex(iIndex);
		
		// In digital zoom mode, zoom buttons drive the local zoom and pan/tilt does nothing; no
		// server request is sent. Other ids continue to the switch below.
		if(mbUseDigitalZoom==true)
		{
			TheApp.ShowLog("d", TAG, "onClick() UseDigitalZoom");
			switch(viewId)
			{
			case R.id.ZoomIn_Button:
				dZoomControl.zoomIn();
				return;
			case R.id.ZoomOut_Button:
				dZoomControl.zoomOut();
				return;
			case R.id.PanLeft_Button:
			case R.id.PanRight_Button:
			case R.id.TiltUp_Button:
			case R.id.TiltDown_Button:
				return;
			}
		}
		
		switch (viewId)
		{
		case R.id.Capture_Button: {
			onCapture();
			break;
		}
		case R.id.Flip_Button: {
			// Flips the picture and reverses later pan and tilt directions.
			mbFlip = (mbFlip ? false : true);
			streamView.onFlip(mbFlip);
			break;
		}
		case R.id.ZoomIn_Button: {
			mServerController.requestCameraZoom(	mHttpConfigArray.get(iIndex),ServerController.ORDER_ZOOM_IN,iChannel);
			break;
		}
		case R.id.ZoomOut_Button: {
			mServerController.requestCameraZoom(	mHttpConfigArray.get(iIndex),ServerController.ORDER_ZOOM_OUT,iChannel);	
			break;
		}
		case R.id.FocusNear_Button: {
			mServerController.requestCameraFocus(mHttpConfigArray.get(iIndex),ServerController.ORDER_FOCUS_NEAR,iChannel);	
			break;
		}
		case R.id.FocusFar_Button: {
			mServerController.requestCameraFocus(	mHttpConfigArray.get(iIndex),ServerController.ORDER_FOCUS_FAR,iChannel);	
			break;
		}
		case R.id.Preset_Landscape_Button:
		case R.id.Preset_Portrait_Button:
		{
			// Old presets are cleared so the list is empty until the new answer arrives.
			mPresetArray.clear();
			showPresetList(true);
			
			if(streamView.getStandAlong()>=0){
				showPtzControls(true);
			}
			else
			{
				showPtzControls(false);
			}
			break;
		}
		case R.id.division_4_Button:
		{
			// A new grid size restarts the activity with the same intent plus the new streamCount.
			// finish sends the activity through onPause, which runs shutdownProgress.
			if(mStreamCount != 4){
				Intent intent_4 = getIntent();
				intent_4.putExtra("streamCount", 4);
				finish();
				startActivity(intent_4);
			}
			break;
		}
		case R.id.division_9_Button:
		{	
			if(mStreamCount != 9){
				Intent intent_9 = getIntent();
				intent_9.putExtra("streamCount", 9);
				finish();
				startActivity(intent_9);
			}
			break;
		}
		case R.id.division_16_Button:
		{	
			if(mStreamCount != 16){
				Intent intent_16 = getIntent();
				intent_16.putExtra("streamCount", 16);
				finish();
				startActivity(intent_16);
			}
			break;
		}
		case R.id.GotoCamera_Button:
		{	
			showGotoCamera(true);
			
			if(streamView.getStandAlong()>=0){
				showPtzControls(true);
			}
			else
			{
				showPtzControls(false);
			}
			break;
		}
		case R.id.Favorite_Button: 
		{
			ArrayList<FavoriteData> mFavoriteChannel = streamView.getFavoriteChannel();
			int[] cameraUid = getCurrentCameraUid();
			for(FavoriteData favoriteData : mFavoriteChannel)
			{
				// A favorite matches only if its uid array equals the current one in both order
				// and length. The match opens the update dialog with its row id and comment;
				// removeDialog first forces the dialog to be rebuilt with these args.
				if(Arrays.equals(favoriteData.cameraUid, cameraUid))
				{
					Bundle b = new Bundle();
					b.putInt("rowId", favoriteData.rowId);
					b.putString("comment", favoriteData.comment);
					removeDialog(ALERTID_FAVORITE_UPDATE);
					showDialog(ALERTID_FAVORITE_UPDATE,b);
					return;
				}
			}
			// Without a match, a new favorite is offered until MAX_FAVORITE_COUNT is reached;
			// after that, the delete dialog opens.
			if(getFavoriteCount()<MAX_FAVORITE_COUNT){
				showDialog(ALERTID_FAVORITE);
			}
			else{
				showDialog(ALERTID_FAVORITE_MAX);
			}
			break;
		}
		case R.id.MultiProfile_Button: {
			showMultiProfile(true);
			
			showPtzControls(true);
			break;
		}
		case R.id.CameraInfo_Button: {
			showCameraInfo(true);
			
			showPtzControls(true);
			break;
		}	
		case R.id.PanLeft_Button: {
		
			// With flip set, each direction is reversed, as in the long press methods.
			if (mbFlip) mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
			else 		mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
			break;
		}
		case R.id.PanRight_Button: {
			
			if (mbFlip) mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
			else 		mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
			break;
		}
		case R.id.TiltUp_Button: {
			
			if (mbFlip) mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
			else 		mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
			break;
		}
		case R.id.TiltDown_Button: {
			
			if (mbFlip) mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
			else 		mServerController.requestCameraMove(	mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
			break;
		}
		// Tapping a panel's background closes it and refreshes the button states.
		case R.id.CameraInfo_RelativeLayout: {
			showCameraInfo(false);
			
			showPtzControls(true);
			break;
		}
		case R.id.MultiProfile_RelativeLayout: {
			showMultiProfile(false);
			
			showPtzControls(true);
			break;
		}
		case R.id.GotoCamera_RelativeLayout:
		{
			showGotoCamera(false);
			
			if(streamView.getStandAlong()>=0){
				showPtzControls(true);
			}
			else
			{
				showPtzControls(false);
			}
			break;
		}
		case R.id.PresetList_RelativeLayout:
		{
			showPresetList(false);
			
			if(streamView.getStandAlong()>=0){
				showPtzControls(true);
			}
			else
			{
				showPtzControls(false);
			}
			break;
		}
		}
	}

	/**
	 * Capture 버튼을 클릭시의 Native단과의 통신 및 Thread생성을 처리하는 함수
	 */
	private void onCapture()
	{
		// The processing dialog shows while the capture runs on a worker thread. The result comes
		// back as CAPTURE_MSG, which removes the dialog.
		showDialog(ALERTID_CAPTURE);
		Thread captureThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				streamView.onCapture();
			}
		});
		captureThread.start();
	}

	/**
	 * 가로/세로 전환시에 발생하는 이벤트에 대해서 처리하는 함수
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		TheApp.ShowLog("d", TAG, "############ onConfigurationChanged()");

		// Lays out for the new orientation before passing the change to the superclass.
		changeOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void addFavorite(int rowId, Bitmap previewBitmap, String comment){
		// The database stores a 120x90 PNG thumbnail, and the full preview goes to a file keyed by
		// server row and favorite row. Any exception is only logged, and the success toast is
		// skipped.
		try {
			Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(previewBitmap, 120, 90, true);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
			byte[] thumbnail = bao.toByteArray();
			
			long time = System.currentTimeMillis();
			int cameraUid[] = getCurrentCameraUid();
			// rowId -1 inserts a new favorite and uses the returned row id, cast to int, to name
			// the preview file. Other values update an existing row.
			if(rowId == -1){ //신규 즐겨찾기
				rowId = (int)DbManager.insertFavoriteItem(mServerInfo.mRowId, thumbnail, Tools.objectToByteArray(cameraUid), comment, time);
			}
			else{ //즐겨찾기 수정
				DbManager.updateFavoriteItem(rowId, thumbnail, time);
			}
			
			//이미지파일 쓰기
			int serverRowId = mServerInfo.mRowId;
			ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
			previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao2);
			byte[] preview = bao2.toByteArray();
			Tools.writeThumbnailFile(LivePlayerActivity.this, serverRowId, rowId, preview);
			
			//즐겨찾기 업데이트
			streamView.updateFavoriteChannel(mServerInfo.mRowId);
			// Both views reload the favorite list so the new entry shows at once.
			streamCover.setFavoriteList(mServerInfo.mRowId);
			
			Toast.makeText(this, R.string.Added_Favorite_List, Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			TheApp.ShowLog("d", TAG, Log.getStackTraceString(e));
		}
	}
	
	private Bitmap favoritePreviewBitmap;
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch(id){
		case ALERTID_FAVORITE:
			// Prepared on each show: a snapshot the width of the screen and 3/4 as tall is taken
			// for the favorite. Example: width 1080 asks for 1080x810.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int msize = metrics.widthPixels;
			int mcsize = msize * 3 / 4;
			
			favoritePreviewBitmap = streamView.getLastBitmap(msize, mcsize);
			
			EditText comment = (EditText)dialog.findViewById(R.id.Memo_EditText);
			if(comment!=null){
				// With no args the memo is blank; otherwise the saved comment is restored and the
				// cursor put at its end.
				if(args==null || args.isEmpty()){
					comment.setText("");
				}
				else{
					comment.setText(args.getString("comment"));
					comment.setSelection(comment.getText().toString().length());
				}
			}
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		
		// One progress dialog is shared by the capture and closing ids; only its message differs.
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
		}
		
		switch(id){
		case ALERTID_CAPTURE: {
			mProgressDialog.setMessage(getString(R.string.Processing));
			return mProgressDialog;
		}
		case ALERTID_CLOSING: {
			mProgressDialog.setMessage(getText(R.string.Closing));
			return mProgressDialog;
		}
		case ALERTID_DISSCONNECTED: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.Network_Disconnected_try_again);
			builder.setCancelable(false);
			// OK here starts the same shutdown as the back key.
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mbExit = true;
					backgroundShutdownProgress();
				}
			});
			return builder.create();
		}
		case ALERTID_FAVORITE:{
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.favorite_add, null);
            final EditText comment = (EditText)textEntryView.findViewById(R.id.Memo_EditText);
            
            builder.setView(textEntryView);

			builder.setTitle(R.string.Add_Favorite_List);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
		    	 
		    	  // An empty memo shows a toast and rebuilds the dialog with the same args, so it
		    	  // reappears.
		    	  if(comment.getText().toString().length()<1){
		    		  Toast.makeText(LivePlayerActivity.this,R.string.Enter_Memo, Toast.LENGTH_SHORT).show();
		    		  removeDialog(ALERTID_FAVORITE);
		    		  showDialog(ALERTID_FAVORITE,args);
		    	  }
		    	  else{
		    		  // Without args this is a new favorite (-1); with args, the row from the
		    		  // update path is edited.
		    		  int rowId = -1;
		    		  if(args!=null && !args.isEmpty()){
		    			  rowId = args.getInt("rowId");
		    		  }
		    		  addFavorite(rowId, favoritePreviewBitmap, comment.getText().toString());
		    	  }
				}
			});
			builder.setNegativeButton(R.string.Cancel,null);
			
			AlertDialog dialog = builder.create();
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			return dialog;
		}
		case ALERTID_FAVORITE_UPDATE: {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int msize = metrics.widthPixels;
			int mcsize = msize * 3 / 4;
			
			// The snapshot is taken when the dialog is created. The removeDialog before each show
			// makes every update use a fresh frame.
			final Bitmap previewBitmap = streamView.getLastBitmap(msize, mcsize);
			final Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(previewBitmap, 120, 90, true);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.Favorite_Image_Change);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					int rowId = -1;
					if(args!=null && !args.isEmpty()){
						rowId = args.getInt("rowId");
					}
					
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
					byte[] thumbnail = bao.toByteArray();
					
					long time = System.currentTimeMillis();
					DbManager.updateFavoriteItem(rowId, thumbnail, time);
					
					//이미지파일 쓰기
					int serverRowId = mServerInfo.mRowId;
					ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
					previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao2);
					byte[] preview = bao2.toByteArray();
					Tools.writeThumbnailFile(LivePlayerActivity.this, serverRowId, rowId, preview);
				}
			});
			builder.setNegativeButton(R.string.Cancel, null);
			return builder.create();
		}
		case ALERTID_FAVORITE_MAX: {
			String[] items = getResources().getStringArray(R.array.Favorite_Delete);
			AlertDialog deleteDialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.No_Add_More_Favorite,MAX_FAVORITE_COUNT))
			.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mFavoriteDeleteCheckedItem = whichButton;
				}
			})
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Choice 0 deletes the last favorite; others delete all for this server. Then
					// lists refresh and the add dialog opens.
					if(mFavoriteDeleteCheckedItem==0) DbManager.deleteFavoriteLastItem(mServerInfo.mRowId);
					else DbManager.deleteFavoriteAllItem(mServerInfo.mRowId);
					
					//즐겨찾기 업데이트
					streamView.updateFavoriteChannel(mServerInfo.mRowId);
					streamCover.setFavoriteList(mServerInfo.mRowId);
					
					showDialog(ALERTID_FAVORITE);
				}
			})
			.setNegativeButton(R.string.Cancel, null).create();
			return deleteDialog;
		}
		}
		// Unknown ids go to the superclass without args.
		return super.onCreateDialog(id);
	}

	/**
	 * OnTouch Event Handler 터치에 대한 이벤트를 처리 OnTouch는 ACTION_DOWN, ACTION_MOVE,
	 * ACTION_UP등 터치에 대한 모든 동작의 이벤트를 처리해준다. 따라서, 그 모든 터치에 대한 이벤트를 처리한다. streamCover
	 * OpenGLES View에 대한 이벤트 처리 및 moveLock 처리 좌표 저장 Event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch on any view records its position, which MultiToSingle later reads.
		miLastX = (int) event.getX();
		miLastY = (int) event.getY();
		if (v == streamCover)
		{
			TheApp.ShowLog("d", TAG, "############ onTouch() streamCover x,y : " + miLastX + "," + miLastY + " / Action : " + event.getAction());
		}
		if (v == streamView)
		{
			TheApp.ShowLog("d", TAG, "############ onTouch() streamView x,y : " + miLastX + "," + miLastY);
		}

		/* Control Enable/Disable 처리 */
		if (v == streamView && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// A down on the stream view only toggles the overlay; returning false ends the
			// handling here.
			mbShowControl = (mbShowControl ? false : true);
			showControls(mbShowControl);
			return false;
		}
		
		// The detectors are created on the first touch that reaches this point.
		if (mGestureDetector == null)
		{
			mMyGestureDetector = new MyGestureDetector(this);
			mGestureDetector = new GestureDetector(this, mMyGestureDetector);
		}

		mMyGestureDetector.setViewId(v.getId());

		if (v.equals(streamCover) == true)
		{
			// On the cover, grid view handles swipes to change page and single view handles PTZ
			// gestures. The detector then sees the event tagged -1000, so onTap, onDoubleTab and
			// onLongPress know it came from the cover.
			if(streamView.getStandAlong()<0) 	onTouchMultiChannel(v, event);
			else 								onTouchSingleChannel(v, event);
			mMyGestureDetector.setViewId(-1000);
			mGestureDetector.onTouchEvent(event);
			if(event.getAction()==MotionEvent.ACTION_UP) mMyGestureDetector.statusClean(); 
			return true;
		}
		else
		{
			// For buttons, the detector gets the event tagged with the button id. ACTION_UP stops
			// any long press through onUp, and returning false leaves the event to the view's own
			// handling.
			mGestureDetector.onTouchEvent(event);
			
			switch (event.getAction())
			{
				//PTZ Hold 경우
				case MotionEvent.ACTION_UP:
					onUp(v.getId());
					mMyGestureDetector.statusClean();
					break;
			}
		}
		return false;
	}

	@Override
	public void onDown(int viewId)
	{
	}
	
	@Override
	public void onDoubleTab(int viewId)
	{
		TheApp.ShowLog("d", TAG, "onDoubleTab() works : "+viewId);
		
		// A double tap on the cover switches single view to the grid, or the grid to the touched
		// cell. In single view with digital zoom, a double tap on a zoom button adds one step.
		if(!singleToMulti(viewId))
		{
			if(streamView.getStandAlong()<0 && viewId == -1000)
			{
				MultiToSingle();
			}
			else if(streamView.getStandAlong()>=0 && mbUseDigitalZoom)
			{
				switch(viewId)
				{
				case R.id.ZoomIn_Button:
					dZoomControl.zoomIn();
					break;
				case R.id.ZoomOut_Button:
					dZoomControl.zoomOut();
					break;
				}
			}
		}
	}

	/**
	 * PTZ 버튼에서 손을 뗄 때 LongPress 반복 동작을 종료한다.
	 */
	@Override
	public void onUp(int id)
	{
		// Ignored in the grid or with the overlay hidden, because long presses start only in
		// single view.
		if(streamView.getStandAlong()<0) return;
		if(mbShowControl==false) return;
		
		switch (id)
		{
		case R.id.ZoomIn_Button:
		case R.id.ZoomOut_Button:
		case R.id.FocusNear_Button:
		case R.id.FocusFar_Button:
		case R.id.PanLeft_Button:
		case R.id.PanRight_Button:
		case R.id.TiltUp_Button:
		case R.id.TiltDown_Button:
			// When CHANGE_APP_MODE is not 900504, the repeating timer is cancelled. In 900504 mode
			// a single ORDER_STOP goes to the camera stored when the press began.
			if(TheApp.CHANGE_APP_MODE!=900504)
			{
				if (mLongPressTimer != null) 
				{
					mLongPressTimer.cancel();
				}
				mLongPressTimer = null;	
			}// if
			else if(TheApp.CHANGE_APP_MODE==900504)
			{
				mServerController.requestLongPress(mHttpConfigArray.get(mLongPressIndex), ServerController.ORDER_STOP, mLongPressChannel);
			}
			break;
		}
	}

	/**
	 * 1. StreamCover 탭 시 컨트롤 표시 , 제거 2. 버튼 탭 시 해당 동작 수행
	 */
	@Override
	public void onTap(int id)
	{
		// A tap on the cover toggles the overlay. Button taps act only in single view with the
		// overlay shown.
		if(id==-1000)
		{
			// Control Enable/Disable 처리
			mbShowControl = (mbShowControl ? false : true);
			showControls(mbShowControl);
		}
		else
		{
			if(mbShowControl==false) return;
			if(streamView.getStandAlong()<0) return;
			onMyClick(id);
		}
	}

	// Long Push
	@Override
	public void onLongPress(int viewId)
	{
		Log.d("LivePlayerActivity", "############ onLongPress() works: "+viewId);
		
		// Long press first tries the same view switches as a double tap, then starts a held
		// command in single view.
		if(!singleToMulti(viewId))
		{
			if(streamView.getStandAlong()<0 && viewId == -1000)
			{
				MultiToSingle();
			}
			else if(streamView.getStandAlong()>=0)
			{
				// Digital zoom repeats every 500 ms. Hardware PTZ records the camera and then
				// repeats every 1000 ms, or sends one long press request in 900504 mode.
				if(mbUseDigitalZoom)
				{
					switch(viewId)
					{
					case R.id.ZoomIn_Button:
						startDigitalZoomIn();
						break;
					case R.id.ZoomOut_Button:
						startDigitalZoomOut();
						break;
					}
				}
				else
				{
					int iIndex = streamView.getCurCamIndex();
					int iChannel = streamView.getCameraUidFromIndex(iIndex);
					mLongPressIndex = iIndex;
					mLongPressChannel = iChannel;
					
					switch(viewId)
					{
						case R.id.ZoomIn_Button:
							startZoomIn(iIndex, iChannel);
							break;
						case R.id.ZoomOut_Button:
							startZoomOut(iIndex, iChannel);
							break;
						case R.id.FocusNear_Button:
							startFocusNear(iIndex, iChannel);
							break;
						case R.id.FocusFar_Button:
							startFocusFar(iIndex, iChannel);
							break;
						case R.id.PanLeft_Button:
							startMoveLeft(iIndex, iChannel);
							break;
						case R.id.PanRight_Button:
							startMoveRight(iIndex, iChannel);
							break;
						case R.id.TiltUp_Button:
							startMoveUp(iIndex, iChannel);
							break;
						case R.id.TiltDown_Button:
							startMoveDown(iIndex, iChannel);
							break;
					}
				}
			}
		}
	}
	
	
	/**
	 * 개별 채널 터치 수행 함수.
	 * @return 수행 여부
	 */
	public boolean onTouchSingleChannel(View v, MotionEvent event)
	{
		TheApp.ShowLog("d", TAG, "############ onTouchSingleChannel()");
		if(!(streamView.getStandAlong()>=0))
			return false;
		
		// While a side panel is open, cover touches are ignored, so PTZ gestures do not fire under
		// it.
		if(mCameraInfo_RelativeLayout.isShown()
				|| mGotoCamera_RelativeLayout.isShown()
				|| mMultiProfile_RelativeLayout.isShown())
		{
			return false;
		}
		
		int iIndex = streamView.getCurCamIndex();
		int iChannel = streamView.getCameraUidFromIndex(iIndex);
		
		// While digital zoom is active and the stream plays, raw events go to the zoom control
		// instead of the gesture classifier.
		if(mbUseDigitalZoom==true && streamView.isPlaying(iChannel)==true)
		{
			dZoomControl.setEvent(event);
		}
		else
		{
			int act = event.getAction();
			switch (act & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// The first finger is recorded before the move area check, so the classifier has a
				// start point even when the move lock is refused.
				mMultiTouchControl.Down((int) event.getX(0), (int) event.getY(0));
				
				//현재 포인트를 가지고 Move가 가능한 영역인지 판단한다.
				if (streamView.isValidMove((int) event.getX(), (int) event.getY()) == false)
				{
					streamView.touchMoveLock(false);
					return false;
				}
				
				/* SINGLETOUCH에 대한 move시작지점을 기억함(멀티터치시에 오동작을 없애기 위함) */
				mfTouchStartX = event.getX();
				// Locks the view for a single-finger move.
				streamView.touchMoveLock(true);
				
				break;
				
			/* 터치가 끝났을 때 수행하는 부분 */
			case MotionEvent.ACTION_UP:
				streamView.touchMoveLock(false);
				
				mMultiTouchControl.Up((int) event.getX(0), (int) event.getY(0));
				
				//PTZ 컨트롤 숨김
				showPtzControls(false);
				//priority 순서에 따라 다른 동작을 수행하도록 함
				showControls(mbShowControl);
				// At release the classified gesture becomes one click. Example: ACT_LEFT sends
				// PanLeft (reversed when flipped). Zoom gestures pass when PTZ is enabled or
				// digital zoom is off.
				switch(mMultiTouchControl.GetAction())
				{
				case MultiTouchControl.ACT_LEFT:
					if(mbPtzEnable ) onMyClick(R.id.PanLeft_Button);
					break;
				case MultiTouchControl.ACT_RIGHT:
					if(mbPtzEnable ) onMyClick(R.id.PanRight_Button);
					break;
				case MultiTouchControl.ACT_UP:
					if(mbPtzEnable ) onMyClick(R.id.TiltUp_Button);
					break;
				case MultiTouchControl.ACT_DOWN:
					if(mbPtzEnable ) onMyClick(R.id.TiltDown_Button);
					break;
				case MultiTouchControl.ACT_ZOOM_IN:
					if(mbPtzEnable || !mbUseDigitalZoom)  onMyClick(R.id.ZoomIn_Button);
					break;
				case MultiTouchControl.ACT_ZOOM_OUT:
					if(mbPtzEnable || !mbUseDigitalZoom) onMyClick(R.id.ZoomOut_Button);
					break;
				}
				break;
				
			/* 터치하고 움직일 때 (oldState, newState로 설정 가능) */
			case MotionEvent.ACTION_MOVE:
				// Two or more pointers are passed as a pinch from the first two; one pointer as a
				// plain move.
				if (event.getPointerCount() > 1)
				{
					mMultiTouchControl.MultiMove((int) event.getX(0), (int) event.getY(0), (int) event.getX(1),	(int) event.getY(1));
				}
				else
				{
					mMultiTouchControl.Move((int) event.getX(0), (int) event.getY(0));
				}
				break;
			/* 두번째 손가락이 닿았을 때 */
			case MotionEvent.ACTION_POINTER_DOWN:
				mMultiTouchControl.MultiDown((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
				break;
			/* 두번째 손가락이 떨어졌을 때 */
			case MotionEvent.ACTION_POINTER_UP:
				mMultiTouchControl.MultiUp((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
			}// switch (arg1.getAction())
		}
		
		return true;
	}// public boolean onTouchSingleChannel(View v, MotionEvent
     // event)

	/**
	 * 멀티 채널 터치 수행 함수.
	 * 
	 * @return 수행 여부
	 */
	public boolean onTouchMultiChannel(View v, MotionEvent event)
	{
		TheApp.ShowLog("d", TAG, "############ onTouchMultiChannel()");
		// The grid does not swipe while the overlay is shown.
		if (mbShowControl)
			return false;

		/* Multi */
		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		final float y = event.getY();
		// Down outside the movable area refuses the move lock, so later moves are skipped until
		// the next down.
		switch (actionCode)
		{
		/* SINGLETOUCH 동작 */
		case MotionEvent.ACTION_DOWN:
			/* 현재 포인트를 가지고 Move가 가능한 영역인지 판단한다. */
			if (streamView.isValidMove((int) x, (int) y) == false)
			{
				streamView.touchMoveLock(false);
				return false;
			}
			/* SINGLETOUCH에 대한 move시작지점을 기억함(멀티터치시에 오동작을 없애기 위함) */
			mfTouchStartX = event.getX();
			streamView.touchMoveLock(true);
			break;
		/* 터치가 끝났을 때 수행하는 부분 */
		case MotionEvent.ACTION_CANCEL:
		// Release or cancel lets the view settle on a page, resets the cover offset, reads the new
		// start index and redraws the cover.
		case MotionEvent.ACTION_UP:
			streamView.swipeScreen();
			streamView.touchMoveLock(false);
			streamCover.setLocation(-1);
			mStreamStartIndex = streamView.getStartIndex();
			showStreamCover(mbShowControl ? false : true);
			break;
		case MotionEvent.ACTION_MOVE:
			/* 터치가 진행중이 아닌경우 수행하지 않는다. */
			if (streamView.isTouchMoveLock() == false)
				break;
			/* SINGLETOUCH의 경우 움직일때마다 최신의 움직임을 더해주기위한 변수(fTouchMoveX) */
			mfTouchMoveX = (int) (x - mfTouchStartX);
			/* streamView의 오동작 및 떨림 현상을 방지하기 위해 streamCover의 이동좌표 값을 넘겨준다. */
			int oldLeftMargin = streamCover.setLocation(mfTouchMoveX);
			// Example: start x 200 and current x 80 give a move of -120. The cover returns its
			// previous left margin m, and the stream view is moved by -120 + m.
			streamView.setLocation(mfTouchMoveX + oldLeftMargin);
			break;
		default:
			return false;
		}
		return true;
	}// public boolean onTouchMultiChannel(View v, MotionEvent
     // event)

	private void startDigitalZoomIn()
	{
		// Outside 900504 mode, a timer zooms at once and then every 500 ms until onUp cancels it;
		// in 900504 mode one step is taken.
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					dZoomControl.zoomIn();
				}
			};
			// Cancelling before replacing keeps only one repeating task alive.
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 500);
		}
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			dZoomControl.zoomIn();
		}
	}
	private void startDigitalZoomOut()
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					dZoomControl.zoomOut();
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 500);
		}
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			dZoomControl.zoomOut();
		}
	}
	
	/**
	 * The timer thread sends a zoom request at once and then every 1000 ms. In 900504 mode one
	 * long press request is sent, and onUp stops it with ORDER_STOP.
	 */
	private void startZoomIn(final int iIndex, final int iChannel)
	{		
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					mServerController.requestCameraZoom(mHttpConfigArray.get(iIndex), ServerController.ORDER_ZOOM_IN, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_ZOOM_IN, iChannel);
		}
	}// private void startZoomIn()
	private void startZoomOut(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					mServerController.requestCameraZoom(mHttpConfigArray.get(iIndex), ServerController.ORDER_ZOOM_OUT, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{	
			mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_ZOOM_OUT, iChannel);
		}
	}// private void startZoomOut()
	private void startMoveLeft(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE != 900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					// mbFlip is read on every tick, so toggling flip during a hold changes the
					// direction of later requests.
					if (mbFlip)
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
					else
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
				}
			};
			if (mLongPressTimer != null)
				mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			if (mbFlip) mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
			else		mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
		}
	}// private void startMoveLeft()
	private void startMoveRight(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					if (mbFlip)
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
					else
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
				}
			};
			if (mLongPressTimer != null)
				mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			if (mbFlip) mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_LEFT, iChannel);
			else		mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_RIGHT, iChannel);
		}
	}// private void startMoveRight()
	private void startMoveUp(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					if (mbFlip)
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
					else
						mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			if (mbFlip) mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
			else		mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
		}
	}// private void startMoveUp()
	private void startMoveDown(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					if (mbFlip)	mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
					else		mServerController.requestCameraMove(mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{
			if (mbFlip) mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_UP, iChannel);
			else		mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_DOWN, iChannel);
		}
	}// private void startMoveDown()
	
	private void startFocusFar(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					mServerController.requestCameraFocus(mHttpConfigArray.get(iIndex), ServerController.ORDER_FOCUS_FAR, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{	
			mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_FOCUS_FAR, iChannel);
		}
	}// private void startFocusFar()
	private void startFocusNear(final int iIndex, final int iChannel)
	{
		if(TheApp.CHANGE_APP_MODE!=900504)
		{
			/* Timer 설정 */
			TimerTask t = new TimerTask()
			{
				@Override
				public void run()
				{
					mServerController.requestCameraFocus(mHttpConfigArray.get(iIndex), ServerController.ORDER_FOCUS_NEAR, iChannel);
				}
			};
			if (mLongPressTimer != null) mLongPressTimer.cancel();
			mLongPressTimer = new java.util.Timer();
			mLongPressTimer.schedule(t, 0, 1000);
		}// if
		else if(TheApp.CHANGE_APP_MODE==900504)
		{	
			mServerController.requestLongPress(mHttpConfigArray.get(iIndex), ServerController.ORDER_FOCUS_NEAR, iChannel);
		}
	}// private void startFocusNear()
	
	private boolean singleToMulti(int viewId)
	{
		// Acts only in single view with more than one camera, for a cover gesture, with the
		// overlay hidden. Example: with one camera it returns false, so the back key closes the
		// activity.
		if(streamView.getStandAlong()<0) return false;
		if(streamView.getCameraCount()<=1) return false;
		if(viewId!=-1000) return false;
		TheApp.ShowLog("d", TAG, "singleToMulti() works: "+viewId);
		if(mbShowControl) return false;
		mbFlip = false;
		streamView.onFlip(mbFlip);
		mbShowControl = false;
		streamCover.setChangeChannel(false);
		showControls(mbShowControl);
		// The grid uses profile slot 2, and standalong -1 marks grid view in every getStandAlong()
		// < 0 check.
		streamView.setProfieIndex(2);
		streamView.setStandalong(-1);
		setDisplayNameandTime(false);
		showDigitalZoom();
		reLocationFps();
		
		return true;
	}
	
	private void MultiToSingle()
	{
		TheApp.ShowLog("d", TAG, "MultiToSingle()");
		if(mbShowControl) return;
		
		// Finds the cell under the last touch; -1 means no cell and nothing changes.
		int index = streamCover.getSelectCameraIndex(miLastX,miLastY);
		if(index==-1) return;
		// Converts the cell to a camera index. Example: page start 8 and cell 3 give camera 11.
		int cameraIndex = index + streamView.getStartIndex();
		
		loadProfileIndex(mCameraArray.get(cameraIndex).getUid());
		
		streamView.setProfieIndex(mMultiProfileIndex);
		// The stream view gets the cell index, while the profile lookup uses the camera index.
		streamView.setStandalong(index);
		setMultiProfile();
		// The name label uses mStreamStartIndex, which tracks the start index after swipes.
		mDisplayIndex = mStreamStartIndex+index;
		setDisplayNameandTime(true);		
		showDigitalZoom();
		reLocationFps();
	}	

	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData response)
	{
		TheApp.ShowLog("d", TAG, "############ onHttpResult()");
		// Answers that arrive after shutdown has begun are dropped.
		if (mbExit)
			return;

		int type = -1;
		if (response != null)
		{
			type = response.getType();
			TheApp.ShowLog("d", TAG, "onHttpResult() requestType : " + type + ", errorCode : " + errorCode);
		}
		else
		{
			TheApp.ShowLog("d", TAG, "onHttpResult() response is Null ");
		}

		TheApp.ShowLog("d", TAG, "onHttpResult() requestId : " + requestId + ", errorCode : "+ errorCode);
		
		/* Profile Information */
		if (requestId == mProfileListHandle)
		{
			// A profile answer that fails to parse keeps the previous mProfileArray.
			PROFILELIST profileList = null;
			if (response != null)
			{
				profileList = (PROFILELIST) (response.getParsingResult());
			}

			if (profileList != null)
			{
				mProfileArray = profileList.getProfileArray();
			}			
			if (mProfileArray != null)
			{
				// The flag set by setMultiProfile sends this answer to the adapter and is cleared;
				// otherwise the answer fills the camera info labels.
				if(!isMultiProfile)
				{
					setCameraInfo();
				}
				else if(isMultiProfile)
				{
					mMultiProfileAdapter.setMultiProfileData(mProfileArray);	
					isMultiProfile = false;	
				}
			}
		}
		else if(requestId == mPresetListHandle)
		{
			PRESETLIST presetList = null;
			if(response!=null)
			{
				presetList = (PRESETLIST)(response.getParsingResult());
			} 
			// The adapter refreshes even when parsing fails, showing whatever mPresetArray holds,
			// usually the list the preset button cleared.
			if (presetList != null) 
				mPresetArray = presetList.getPresetArray();
			mPresetListAdapter.setPresetArray(mPresetArray);
			mPresetListAdapter.notifyDataSetChanged();	
		}
	}

	
	private void setCameraInfo() {
		
		String strResolution = "-";
		String strVideo = "-";
		String strAudio = "-";
		String strFps = "0";
		
		int index = streamView.getCurCamIndex();
		streamView.getCameraUidFromIndex(index);
		CAMERA camera = mCameraArray.get(index);

		// The profile uid comes from the adapter slot at mMultiProfileIndex and is looked up in
		// the latest profile array.
		int videoUid = mMultiProfileAdapter.getProfileUid(mMultiProfileIndex);
		TheApp.ShowLog("d", TAG, "setCameraInfo() profile index : "+mMultiProfileIndex +" videouid : "+videoUid);
		// With no profile for that uid, "-" is shown for text fields and "0" for fps.
		PROFILE profile = mProfileArray.get(videoUid);
		//data가 하나도 없다면 Default 값을 그대로넣어준다.
		
		if (profile == null)
		{
			mResolution_TextView.setText(strResolution);
			mCodecVideo_TextView.setText(strVideo);
			mCodecAudio_TextView.setText(strAudio);
			mVideoFps_TextView.setText(strFps);
		}
		else
		{
			String resolution = profile.getResolution();
			int video = profile.getCodec();
			int audio = profile.getCodecAudio();
			strFps = String.valueOf(profile.getFps());
			
			TheApp.ShowLog("d", TAG, "setCameraInfo() resolution : "+resolution+", video : "+ video  +", audio : "+audio  + ", fps : "+strFps );
			
			// "0x0" shows blank; an empty string keeps "-". Example: "1920x1080", codec 2, audio 0
			// and 30 fps show "1920x1080", "H.264", "" and "30".
			if("0x0".equals(resolution)==true){
				strResolution = "";
			}
			else if(TextUtils.isEmpty(resolution)==false){
				strResolution = resolution;
			}
			
			// Codec numbers 0 to 3 map to names; any other value shows blank.
			switch(video){
			case 0:
				strVideo = "MJPEG";
				break;
			case 1:
				strVideo = "MPEG4";
				break;
			case 2:
				strVideo = "H.264";
				break;
			case 3:
				strVideo = "H.265";
				break;
			default:
				strVideo = "";
				break;
			}// switch
			
			switch(audio){
			case 1:
				strAudio = "G.711";
				break;
			default:
				strAudio = "";
				break;
			}// switch
			
			// An fps of 0 shows blank instead of "0".
			if("0".equals(strFps)){
				strFps = "";
			}
			
			mResolution_TextView.setText(strResolution);
			mCodecVideo_TextView.setText(strVideo);
			mCodecAudio_TextView.setText(strAudio);
			mVideoFps_TextView.setText(strFps);
		}
		
	}

	/**
	 * Stream Cover 및 Display 설정값 초기화 
	 */
	private void setCoverAndDisplay()
	{
		TheApp.ShowLog("d", TAG, "############ setCoverAndDisplay()");
		// Grid size 1 shows camera 0's name and clock at once; grids hide the label. A size of 0
		// or less changes neither.
		if(mStreamCount == 1)
		{
			mDisplayIndex = 0;
			setDisplayNameandTime(true);
		}
		else if(mStreamCount > 1)
		{
			setDisplayNameandTime(false);
		}
		// The cover is always visible, whatever the grid size.
		streamCover.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Display에 시간 및 채널명 출력 함수  
	 */
	private void setDisplayNameandTime(boolean bSet)
	{
		// Hiding clears both texts and stops the clock only when one is running.
		if(!bSet)
		{
			mDisplay_LinearLayout.setVisibility(View.GONE);
			mDisplayName_TextView.setText("");
			mDisplayTime_TextView.setText("");
			//시간 표시 쓰레드 정지
			if(mTimeThread != null)
			{
				isDisplay = false;
				mTimeThread = null;
			}
		}
		else
		{
			// The label is "title - camera name", with the favorite comment as title for
			// favorites. Example: title "Lobby" and camera "Door" give "Lobby - Door".
			String name = "";
			CAMERA camera = mCameraArray.get(mDisplayIndex);
			if(mPlayType==4){
				name = mFavoriteComment+" - "+camera.getName();
			}
			else{
				name = mTitleText+" - "+camera.getName();
			}
			
			// In 900504 mode the camera's unit cap string is appended to the label.
			if(TheApp.CHANGE_APP_MODE==900504){
				name += " unit_cap : "+camera.getUnitCap();
			}
			
			mDisplayName_TextView.setText(name);
			
			// A new clock starts only when none is running.
			if(mTimeThread == null)
			{
				isDisplay = true;
				mTimeThread = new Thread(new Runnable()
				{
						@Override
						public void run()
						{
							// The loop keeps reading the current time until isDisplay is false,
							// and posts a message only when the string changes.
							while(isDisplay)
                        	{
								String Time = Tools.getCurrentDateTime();
								if(!mCurrentTime.equals(Time))
								{
									mCurrentTime = Time;
									Message msg = mHandler.obtainMessage();	
									msg.what = TheApp.CHANGE_DISPLAY_TIME;
									mHandler.sendMessage(msg);									
								}
                        	}	
						}
				});
				mTimeThread.start();	
			}
			mDisplay_LinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setLoadProfileIndex(){
		TheApp.ShowLog("d", TAG, "############ setSaveProfileIndex() Camera Count : "+mPlayCameraCount+", StandAlong : "+streamView.getStandAlong());
		
		// One camera loads its stored slot. Several cameras in single view load the current
		// camera's slot and return early. In grid view slot 2 is used; zero cameras keep the
		// default of 1.
		if(this.mPlayCameraCount == 1)
		{
			loadProfileIndex(mCameraArray.get(0).getUid());
		}
		else if(this.mPlayCameraCount > 1)
		{
			if(streamView.getStandAlong()>=0)
			{
				int index = streamView.getCurCamIndex();
				int cameraUid = streamView.getCameraUidFromIndex(index);
				loadProfileIndex(cameraUid);
				return;
			}
			else mMultiProfileIndex = 2;
		}
		streamView.setProfieIndex(mMultiProfileIndex);
	}
	
	private MultiProfileData mMultiProfileData;
	private void loadProfileIndex(int cameraUid){
		//최초 DB에 저장된 ProfileIndex 가져오기
		TheApp.ShowLog("d", TAG, "loadProfileIndex() cameraUid : "+cameraUid);
		// -1 means nothing is stored for this camera yet; slot 1 is then used and saved.
		mMultiProfileIndex = mMultiProfileData.getMultiProfileIndex(cameraUid);
		if(mMultiProfileIndex==-1){
			mMultiProfileIndex = 1;
			mMultiProfileData.insertMultiProfileIndex(cameraUid, mMultiProfileIndex);
		}
	}
	
	private int getFavoriteCount(){
		Cursor cursor = DbManager.selectFavoriteList(mServerInfo.mRowId);
		// A null cursor counts as no favorites; otherwise the cursor is closed after counting.
		if(cursor==null) return 0;
		else{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	}
	
	private int[] getCurrentCameraUid(){
		int[] cameraUid;
		
		//4,9,16분할시
		if(streamView.getStandAlong()<0){
			// In grid view, up to mStreamCount uids are collected from the current index, stopping
			// at the camera count. Example: 10 cameras, a 4 grid, current 8 give [uid 8, uid 9].
			ArrayList<Integer> uidArray = new ArrayList<Integer>();
			for(int i=0; i<mStreamCount; i++){
				int index = i+streamView.getCurCamIndex();
				if(index>=streamView.getCameraCount()) break;
				int uid = streamView.getCameraUidFromIndex(index);
				uidArray.add(uid);
			}
			
			int length = uidArray.size();
			cameraUid = new int[length];
			for(int i=0; i<length; i++){
				cameraUid[i] = uidArray.get(i);
			}
		}
		else{
			//싱글채널시
			int index = streamView.getCurCamIndex();
			int uid = streamView.getCameraUidFromIndex(index);
			cameraUid = new int[]{uid};
		}
		return cameraUid;
	}
	
	/*****************************************************
	 * Name : hasGLES20
	 * Description : Open GL 버전체크 함수.
	 *****************************************************/
	private boolean hasGLES20()
    {
        ActivityManager am =
            (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0; a null info counts as unsupported.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
