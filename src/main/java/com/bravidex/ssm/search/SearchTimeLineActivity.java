/*
 * Shows one day of recordings for a single camera on a timeline, lets the user choose a start time
 * (and, with an event filter, an end time), then opens the player or an event list. onCreate reads
 * the yyyyMMdd date extra and starts a chain of HTTP requests that onHttpResult carries on: system
 * info gives the DST bounds, then the overlap count is fetched, then the day's timeline. The
 * timeline result is sorted into the static mOriginalTimeLineDataList, copied, adjusted by
 * TimeLineDstCalc into mTimeLineDataList and handed to the view. mStartCalendar, mEndCalendar,
 * mCurrentEventType, mLastPlayType and the DST bounds are shared by every handler. Those handlers
 * are timeline-view messages, the time pickers, the DST choice dialog, the event filter dialog and
 * the day buttons. Each response is matched to its request by comparing its id with the stored
 * request handles.
 */
package com.bravidex.ssm.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.util.Tools;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.control.TimeLineDstCalc;
import com.samsung.techwin.ssm.information.OVERLAP;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINE.EventType;
import com.samsung.techwin.ssm.information.TIMELINE.TimeType;
import com.samsung.techwin.ssm.information.TIMELINELIST;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.GregorianCalendar;

/**
 * Receives button clicks through onClick and server responses through onHttpResult, because it is
 * registered as the ServerController listener in onCreate.
 */
public class SearchTimeLineActivity extends Activity implements View.OnClickListener, ServerController.OnQueryListener {

	/** Debugging */
	private static final String TAG = "SearchTimeLineActivity";
	/** Finale Value */
	private static final int CONNECTING_ALERT_ID = 0;
	/**
	 * Dialog ids, together with CONNECTING_ALERT_ID, are the keys passed to showDialog and
	 * switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int OVERLAP_ALERT_ID = 1;
	private static final int DST_ALERT_ID = 2;
	private static final int START_TIME_PICKER_ID = 3;
	private static final int END_TIME_PICKER_ID = 4;
	private static final int EVENT_ALERT_ID = 5;
	private static final int EVENT_TIMELINE_TYPE = 1;
	/** DeviceUid */
	private int mDeviceUid;
	/** CameraUid */
	private int mCameraUid;
	/** Title Text */
	private TextView mTitle_TextView;
	/** Search Date */
	private String mDate;
	private TextView mDate_TextView;
	/** Check Button */
	private Button mLastDay_Button;
	private Button mNextDay_Button;
	/** Time Line View */
	private SearchTimeLineView mTimeView;
	/** Helper Button */
	private Button mOverlapHelp_Button;
	/** Calendar */
	private GregorianCalendar mStartCalendar;
	private GregorianCalendar mEndCalendar;

	private Button mStartTime_Button;
	private Button mEndTime_Button;
	/** Overlap Button */
	private Button mOverlap_Button;
	/** Play Button */
	private Button mPlay_Button;
	/** Event Button */
	private Button mEvent_Button;
	/** Time Line Information */
	public TIMELINE[] mTimeLineDataList;
	/**
	 * Server timeline for the day, sorted by timelineComparator but without the DST adjustment. It
	 * is static, so it is shared by all instances. onActivityResult indexes it with the "index"
	 * extra returned by the event list.
	 */
	public static TIMELINE[] mOriginalTimeLineDataList;
	/** DST Information */
	private GregorianCalendar mDstStartCalendar;
	/**
	 * Null when DST is off or could not be parsed. The hour before this value is the fall-back
	 * overlap, where clock times occur twice.
	 */
	private GregorianCalendar mDstEndCalendar;
	/** Search Options */
	private int mSearchType = EVENT_TIMELINE_TYPE;
	/**
	 * Index into both mOverlapIndexList and mOverlapNameList. parsingOverlapInfo resets it to 0
	 * whenever a new overlap count arrives.
	 */
	private int mSelOverlapIndex = 0;
	/** Configuration change, Screen orientation change */
	private int mLastOrientation = -1;
	private OrientationEventListener mOrientationEventListener;
	/** Overlap Name */
	private String[] mOverlapNameList;
	/** Overlap Index */
	private int[] mOverlapIndexList;
	/** Event Search */
	private boolean[] mEventCheckedItems;
	/**
	 * Row 0 of the event list is the "all" row. Rows 1 to 5 map to event types through
	 * getEventType, and mEventCheckedItems holds the check state of each row.
	 */
	private String[] mEventItems;
	/** Http Response Handler */
	private HttpConnectionConfig mHttpConfig = null;
	private ServerController mController = null;
	/**
	 * Ids of the request currently in flight for each stage. They stay -1 until the first request,
	 * and onHttpResult compares the incoming requestId with them to decide which stage answered.
	 */
	private int mSystemHandle = -1;
	private int mTimeLineHandle = -1;
	private int mOverlapHandle = -1;
	/** Progress Dialog */
	private ProgressDialog mProgressDialog;
	/** Server Information */
	private ServerInfo mServerInfo;
	/** Toast */
	private Toast mToast;
	/** Current Event Type */
	private EnumSet<EventType> mCurrentEventType = EnumSet.allOf(EventType.class);
	/** Last Play TimeType */
	private TimeType mLastPlayType = TimeType.Normal;

	/**
	 * Finishes at once if the login data is not initialised. Otherwise it binds views and
	 * listeners, sets both calendars to midnight of the requested day, shows the spinner and sends
	 * the first request of the chain.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TheApp.ShowLog("d", TAG, "############ onCreate()");

		if( LoginInfo.isInit() == false) {
			TheApp.ShowLog("d", TAG, "onCreate() LoginInfo not Init. finish Activity!");
			finish();
		} else
		{
			setContentView(R.layout.search_time);
			TheApp.setRequestedOrientation(this);

			/** Retrieve a DeviceUid, CameraUid, Search Date */
			mServerInfo = LoginInfo.getServerInfo();
			Intent in = getIntent();
			if (in != null) {
				// A missing extra gives -1, which is then passed straight to LoginInfo.getDevice
				// and getCamera.
				mDeviceUid = in.getIntExtra("deviceUid", -1);
				mCameraUid = in.getIntExtra("cameraUid", -1);
				mDate = in.getStringExtra("Date");
			}

			/** Find Layout */
			mTitle_TextView = (TextView) findViewById(R.id.left_text);
			mDate_TextView = (TextView) findViewById(R.id.Date_TextView);
			mLastDay_Button = (Button) findViewById(R.id.LastDay_Button);
			mNextDay_Button = (Button) findViewById(R.id.NextDay_Button);
			mTimeView = (SearchTimeLineView) findViewById(R.id.view01);
			mStartTime_Button = (Button) findViewById(R.id.StartTime_Button);
			mEndTime_Button = (Button) findViewById(R.id.EndTime_Button);
			mOverlap_Button = (Button) findViewById(R.id.Overlap_Button);
			mEvent_Button = (Button) findViewById(R.id.Event_Button);
			ArrowView arrowView = (ArrowView) findViewById(R.id.view02);
			mTimeView.setArrowView(arrowView);
			mEvent_Button.setOnClickListener(this);
			mOverlap_Button.setOnClickListener(this);

			mOverlapHelp_Button = (Button) findViewById(R.id.OverlapHelp_Button);

			// The end time picker and the overlap button stay disabled until a filtered timeline
			// and more than one overlap have arrived.
			mEndTime_Button.setEnabled(false);
			mOverlap_Button.setEnabled(false);
			mPlay_Button = (Button) findViewById(R.id.Play_Button);
			
			String deviceName = LoginInfo.getDevice(mDeviceUid).getName();
			String cameraName = LoginInfo.getCamera(mDeviceUid, mCameraUid).getName();
			mTitle_TextView.setText(deviceName +" - "+cameraName);

			/** Attach Listener */
			mTimeView.setHandler(mHandler);
			mLastDay_Button.setOnClickListener(this);
			mNextDay_Button.setOnClickListener(this);

			mOverlapHelp_Button.setOnClickListener(this);
			mStartTime_Button.setOnClickListener(this);
			mEndTime_Button.setOnClickListener(this);
			mPlay_Button.setOnClickListener(this);

			/**
			 * Initialize the Calendar Notify String Field (Year, Month, Day) will
			 * take up approximately 0 month. Because in the case of the month. ((int)
			 * 0-11)
			 */

			int year = Integer.valueOf(mDate.substring(0, 4));
			// mDate must be at least eight characters in yyyyMMdd form. Calendar months run from
			// 0, so month digits "03" become 2.
			int month = Integer.valueOf(mDate.substring(4, 6)) - 1;
			int day = Integer.valueOf(mDate.substring(6, 8));

			mStartCalendar = new GregorianCalendar();
			mStartCalendar.set(year, month, day, 0, 0, 0);
			// Milliseconds are cleared so that compareTo against the timeline records is not
			// thrown off by the current time's milliseconds.
			mStartCalendar.set(Calendar.MILLISECOND, 0);

			mEndCalendar = new GregorianCalendar();
			mEndCalendar.set(year, month, day, 0, 0, 0);
			mEndCalendar.set(Calendar.MILLISECOND, 0);
			// Fills the date, start and end labels before any timeline exists. With the default
			// "all" filter the end therefore equals the start.
			setCalendar();

			/** The current configuration change, Screen orientation (horizontal or
			 * vertical) have? */
			Resources r = Resources.getSystem();
			Configuration config = r.getConfiguration();
			mLastOrientation = config.orientation;

			mOrientationEventListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					changeContentView();
				}
			};

			mEventItems = getResources().getStringArray(R.array.Event_List);
			mEventCheckedItems = new boolean[mEventItems.length];
			// Every checkbox starts unchecked, while mCurrentEventType starts as all types. This
			// matches the "no filter" state.
			Arrays.fill(mEventCheckedItems, false);

			/** Add Http Response Handler */
			showDialog(CONNECTING_ALERT_ID);
			// The spinner is shown before the first request. It is removed in onHttpResult either
			// when the timeline arrives or when any request fails.
			mHttpConfig = new HttpConnectionConfig();
			mController = new ServerController(this, null);

			DEVICE device = LoginInfo.getDevice(mDeviceUid);
			int mediaGatewayUid = device.getParentUid();
			MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
			String host = mediaGateway.getAddress();
			int port = mediaGateway.getHttpPort();
			mediaGateway.getDdnsActivate();
			mediaGateway.getDdnsId();
			mediaGateway.getWanAddress();
			// The login credentials are paired with the media gateway address and HTTP port of the
			// camera's parent device.
			mHttpConfig.setConfig(mServerInfo.mId, mServerInfo.mPassword, host, port);
			mController.setCGIHttpConfig(mHttpConfig);
			
			// First step of the chain. The response is routed by mSystemHandle in onHttpResult.
			mSystemHandle = mController.requestSystemListInfo(mHttpConfig, mDeviceUid, mCameraUid);
			
		}
	}

	/**
	 * Reapplies the current media gateway address and port to the shared HTTP config. Requests
	 * made after a resume therefore use whatever LoginInfo holds at that moment.
	 */
	@Override
	protected void onResume() {
		TheApp.ShowLog("d", TAG, "############ onResume()");
		DEVICE device = LoginInfo.getDevice(mDeviceUid);
		int mediaGatewayUid = device.getParentUid();
		MEDIAGATEWAY mediaGateway = LoginInfo.getMediaGateway(mediaGatewayUid);
		String host = mediaGateway.getAddress();
		int port = mediaGateway.getHttpPort();
		mediaGateway.getDdnsActivate();
		mediaGateway.getDdnsId();
		mHttpConfig.setConfig(mServerInfo.mId, mServerInfo.mPassword, host, port);
		mController.setCGIHttpConfig(mHttpConfig);
		
		super.onResume();
	}

	
	/** Screen orientation (horizontal or vertical) is changed */
	private void changeContentView() {
	
	}
	/**
	 * Orders records by start time, but first adds one hour to any start typed DST2 or Normal,
	 * working on clones so the records themselves stay unchanged. For example, a DST2 record
	 * starting at 01:30 is compared as 02:30, so it sorts after a DST1 record starting at 01:50.
	 */
	private static final Comparator<TIMELINE> timelineComparator = 
			new Comparator<TIMELINE>() {
		@Override
		public int compare(TIMELINE object1, TIMELINE object2) {
			GregorianCalendar time1 = (GregorianCalendar) object1.getStartTime().clone();
			GregorianCalendar time2 = (GregorianCalendar) object2.getStartTime().clone();

			if (object1.getStartTimeType() == TimeType.DST2 || 
					object1.getStartTimeType() == TimeType.Normal) {
				time1.add(Calendar.HOUR_OF_DAY, 1);
			}

			if (object2.getStartTimeType() == TimeType.DST2 || 
					object2.getStartTimeType() == TimeType.Normal) {
				time2.add(Calendar.HOUR_OF_DAY, 1);
			}
			return time1.compareTo(time2);
		}
	};

	/** Handler message receiver */
	Handler mHandler = new Handler() {
		// TIME_UPDATE carries the selected time as seconds since midnight in arg1. For example,
		// 3725 splits into hour 1, minute 2 and second 5. The optional Boolean in obj tells
		// whether the user caused the move.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SearchTimeLineView.TIME_UPDATE:
				int hourOfDay = msg.arg1 / 3600;
				int minute = (msg.arg1 - (hourOfDay * 3600)) / 60;
				int second = msg.arg1 - (hourOfDay * 3600) - (minute * 60);

				boolean fromUser = false;
				if (msg.obj != null && msg.obj instanceof Boolean) {
					fromUser = (Boolean) msg.obj;
				}

				TheApp.ShowLog("d", TAG, "Handler fromUser " + fromUser);
				changeTime(hourOfDay, minute, second, fromUser);
				break;
			}
		}
	};

	/** Update the location on the timeline */
	private void changeTime(int hourOfDay, int minute, int second, boolean fromUser) {
		// Moves the start to the given time of the current day, updates mLastPlayType from the
		// records, and either asks which DST pass is meant or refreshes the labels and redraws the
		// view.
		TheApp.ShowLog("d", TAG, "changeTime()");

		// A copy taken before the change, so the code can tell whether the time actually moved.
		GregorianCalendar previousStart = (GregorianCalendar) mStartCalendar.clone();

		mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mStartCalendar.set(Calendar.MINUTE, minute);
		mStartCalendar.set(Calendar.SECOND, second);

		/** The seconds or less is no change in the time */
		if (fromUser == false && previousStart.compareTo(mStartCalendar) == 0) {
			// A view update that lands on the same second only refreshes the labels, with no type
			// lookup and no redraw.
			setStartTimeText();
			setDisplayEndTime(null);
			setEndTimeText();

		} else {
			if (fromUser == false) {
				// For view-driven moves, only a record starting exactly at the new time sets the
				// play type. In the user branch below, the last record containing the time wins,
				// because the loop does not break.
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					if (mTimeLineDataList[i].getStartTime().compareTo(mStartCalendar) == 0) {
						mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					}
				}
			} else {
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					if ((mTimeLineDataList[i].getStartTime().compareTo(mStartCalendar) <= 0 &&
							mTimeLineDataList[i].getEndTime().compareTo(mStartCalendar) >= 0 )) {
						mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					}
				}
			}

			/** DST overlap times */
			if (mDstEndCalendar != null) {
				// The overlap window is the hour ending at mDstEndCalendar. With an end of 02:00,
				// it runs from 01:00 up to, but not including, 02:00.
				GregorianCalendar dstOverlap = new GregorianCalendar();
				dstOverlap.setTime(mDstEndCalendar.getTime());
				dstOverlap.add(Calendar.HOUR_OF_DAY, -1);

				// A time the user picks inside that window exists twice, so the DST dialog asks
				// which pass is meant instead of drawing.
				if (fromUser &&
						mStartCalendar.compareTo(dstOverlap) >= 0 &&
						mStartCalendar.compareTo(mDstEndCalendar) < 0) {
					/** Overlap times */
					showDialog(DST_ALERT_ID);

				} else {
					setStartTimeText();
					setDisplayEndTime(null);
					setEndTimeText();
					mTimeView.setTimeAndDraw(mStartCalendar);
				}
			} else {
				setStartTimeText();
				setDisplayEndTime(null);
				setEndTimeText();
				mTimeView.setTimeAndDraw(mStartCalendar);
			}
		}
	}
	/**
	 * Initialize the Notify String Field (Date, Time).<br>
	 * Guard Date setting for an End Time.
	 */
	private void setCalendar() {
		// The order matters: the start label is set first, then the end is derived from the start,
		// then the end label shows that result.
		setDateText();
		setStartTimeText();
		setDisplayEndTime(null);
		setEndTimeText();
	}

	/** Notify the text label for the day */
	private void setDateText() {
		// Uses the locale's medium date style for the day shown.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		mDate_TextView.setText(df.format(mStartCalendar.getTime()));
		TheApp.ShowLog("d", TAG, "setDateText() Date : " + mDate_TextView.getText().toString());
	}

	/** Start Time text observation label */
	private void setStartTimeText() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		mStartTime_Button.setText(df.format(mStartCalendar.getTime()));
		TheApp.ShowLog("d", TAG, "setStartTimeText() StartTime : " + mStartTime_Button.getText().toString());
	}

	/** End Time text observation label */
	private void setEndTimeText() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		mEndTime_Button.setText(df.format(mEndCalendar.getTime()));
		TheApp.ShowLog("d", TAG, "setStartTimeText() EndTime : " + mEndTime_Button.getText().toString());
	}

	/** End Time setup to display the calendar */
	private void setDisplayEndTime(GregorianCalendar endCalendar) {
		// With the "all" filter the argument is ignored and the end comes from searchEndTime.
		// Otherwise the end is the given calendar, or the start plus one hour when none is given.
		TheApp.ShowLog("d", TAG, "setDisplayEndTime() Event Search : " + !mCurrentEventType.contains(EventType.All));

		if (mCurrentEventType.contains(EventType.All)) {
			/** For all events */
			mEndCalendar = searchEndTime();
		} else {
			/** An event occurs once in a record */
			if (!mCurrentEventType.contains(EventType.All)) {
				if (endCalendar == null) {
					endCalendar = new GregorianCalendar();
					endCalendar.setTime(mStartCalendar.getTime());
					endCalendar.add(Calendar.HOUR_OF_DAY, 1);
				}

				// An end that spills into the next day is pulled back to 23:59:59 of the start's
				// day. For example, a start of 23:30 plus one hour moves to the next day and
				// becomes 23:59:59.
				if (endCalendar.get(Calendar.DAY_OF_YEAR) > mStartCalendar.get(Calendar.DAY_OF_YEAR)) {
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endCalendar.set(Calendar.HOUR_OF_DAY, 23);
					endCalendar.set(Calendar.MINUTE, 59);
					endCalendar.set(Calendar.SECOND, 59);
				}
				mEndCalendar = endCalendar;
			}
		}
	}

	/** Update the TimeLine Contents */
	private static void setTimeline(TIMELINE[] timeline) {
        // Sorts the array in place with timelineComparator, then stores it in the static field. A
        // null array is stored as it is.
        if(timeline != null) {
        	Arrays.sort(timeline, timelineComparator );
        }

		mOriginalTimeLineDataList = timeline;
    }

	/** End Time search for an event according to the appropriate starting time. */
	private GregorianCalendar searchEndTime() {
		/** Max values for one hour */
		GregorianCalendar defaultEndTime = new GregorianCalendar();
		// The end is capped at one hour after the start, and clamped to 23:59:59 when that crosses
		// midnight.
		defaultEndTime.setTime(mStartCalendar.getTime());
		defaultEndTime.add(Calendar.HOUR_OF_DAY, 1);

		/** The next day, if adjusted to 00:00:00 */
		if (defaultEndTime.get(Calendar.DAY_OF_YEAR) > mStartCalendar.get(Calendar.DAY_OF_YEAR)) {
			defaultEndTime.add(Calendar.DAY_OF_MONTH, -1);
			defaultEndTime.set(Calendar.HOUR_OF_DAY, 23);
			defaultEndTime.set(Calendar.MINUTE, 59);
			defaultEndTime.set(Calendar.SECOND, 59);
		}
		/** Save Time */
		GregorianCalendar endTime = new GregorianCalendar();
		endTime.setTime(mStartCalendar.getTime());

		// Walks the normalised records in order and keeps the latest end among records that finish
		// before the cap. At the first record ending at or after the cap, it takes the cap if the
		// cap lies inside that record, then stops. For example, with a start of 10:00 and records
		// 09:30–10:20 and 10:40–11:30, the first gives 10:20 and the second contains 11:00, so the
		// result is 11:00. With no records the result stays equal to the start.
		ArrayList<TIMELINE> normalrizeTimeline = getNormalrizeTimeline();
		/** Get timeline */
		if (normalrizeTimeline != null) {
			for (int i = 0; i < normalrizeTimeline.size(); i++) {				
				
				if (defaultEndTime.compareTo(normalrizeTimeline.get(i).getEndTime()) > 0) {
					/** Save the maximum value */
					if (endTime.compareTo(normalrizeTimeline.get(i).getEndTime()) <= 0) {
						endTime = (GregorianCalendar) normalrizeTimeline.get(i).getEndTime().clone();
					}
				} else {
					if (defaultEndTime.compareTo(normalrizeTimeline.get(i).getEndTime()) <= 0
							&& defaultEndTime.compareTo(normalrizeTimeline.get(i).getStartTime()) >= 0) {
						endTime = (GregorianCalendar) defaultEndTime.clone();
					}
					break;
				}
			}
		}

		return endTime;
	}

	/** Set the Normalrize TimeLine (배열 처리 방식) */
	private ArrayList<TIMELINE> getNormalrizeTimeline() {
		/** Normalrize TimeLine */
		ArrayList<TIMELINE> NormalrizeTimeline = new ArrayList<TIMELINE>();

		// Outside the DST end day, or without DST, every record is copied in its existing order.
		// On that day, which records are kept depends on where the start lies relative to the
		// overlap hour and on mLastPlayType. The result is then re-sorted. An empty or null
		// timeline gives an empty list, never null.
		if (mTimeLineDataList != null && mTimeLineDataList.length != 0) {
			/** DST Day */
			if (mDstEndCalendar == null
					|| mStartCalendar.get(Calendar.DAY_OF_YEAR) != mDstEndCalendar.get(Calendar.DAY_OF_YEAR)) {
				/** Not DST Day */
				for (int i = 0; i < mTimeLineDataList.length; i++) {
					NormalrizeTimeline.add(mTimeLineDataList[i]);
				}
			} else {
				/** DST Day */
				GregorianCalendar dstOverlapStart = new GregorianCalendar();
				// The overlap starts one hour before the DST end, the same window that changeTime
				// uses.
				dstOverlapStart.setTime(mDstEndCalendar.getTime());
				dstOverlapStart.add(Calendar.HOUR_OF_DAY, -1);

				for (int i = 0; i < mTimeLineDataList.length; i++) {
					// The branch depends only on mStartCalendar and mLastPlayType, so every record
					// goes through the same case. Before the overlap, DST and DST1 records are
					// kept. Inside it, the records of the chosen pass are kept. After it, only
					// Normal records are kept.
					if (mStartCalendar.compareTo(dstOverlapStart) < 0) {
						/** Dst Overlap to the previous FIXXX */
						if (mTimeLineDataList[i].getStartTimeType() == TimeType.DST ||
								mTimeLineDataList[i].getStartTimeType() == TimeType.DST1) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						}
					} else if (mStartCalendar.compareTo(dstOverlapStart) >= 0
							&& mStartCalendar.compareTo(mDstEndCalendar) < 0
							&& (mLastPlayType == TimeType.DST1 || mLastPlayType == TimeType.DST)) {
						/**
						 * Dst Overlap times
						 * 
						 * 1. DST ~ FIXXX only 
						 * 2. Dst Overlap 1 fire when a DST is the start
						 */ 
						if (mTimeLineDataList[i].getStartTimeType() == TimeType.DST1) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						} else if (mTimeLineDataList[i].getStartTimeType() == TimeType.DST2) {
							// When the first pass is playing, DST2 records are added as new
							// TIMELINE objects shifted forward one hour. mTimeLineDataList itself
							// keeps its original times.
							GregorianCalendar startTime = new GregorianCalendar();
							GregorianCalendar endTime = new GregorianCalendar();

							TIMELINE tempData = new TIMELINE();
							tempData.setCameraUid(mTimeLineDataList[i].getCameraUid());
							tempData.setEventType(mTimeLineDataList[i].getEventType());

							startTime.setTime(mTimeLineDataList[i].getStartTime().getTime());
							startTime.add(Calendar.HOUR_OF_DAY, 1);
							tempData.setStartTime(startTime);
							tempData.setStartTimeType(mTimeLineDataList[i].getStartTimeType());
							endTime.setTime(mTimeLineDataList[i].getEndTime().getTime());
							endTime.add(Calendar.HOUR_OF_DAY, 1);
							tempData.setEndTime(endTime);
							tempData.setEndTimeType(mTimeLineDataList[i].getEndTimeType());
							NormalrizeTimeline.add(tempData);
						}
					} else if (mStartCalendar.compareTo(dstOverlapStart) >= 0
							&& mStartCalendar.compareTo(mDstEndCalendar) < 0 
							&& mLastPlayType == TimeType.DST2) {
						
						/** Dst Overlap times
						 * 2. When the start of the Dst Overlap 2
						 */ 
						if (mTimeLineDataList[i].getStartTimeType() == TimeType.DST2
								|| mTimeLineDataList[i].getStartTimeType() == TimeType.Normal) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						}
					} else {
						/** DST Time */
						if (mTimeLineDataList[i].getStartTimeType() == TimeType.Normal) {
							NormalrizeTimeline.add(mTimeLineDataList[i]);
						}
					}
				}
				// Re-sorting is needed because the shifted copies can land out of order among the
				// DST1 records.
				Collections.sort(NormalrizeTimeline, timelineComparator);
			}
		}
		return NormalrizeTimeline;
	}

	/** DST Time whether the search */
	private boolean isDstTime(GregorianCalendar time) {
		// Returns false when either DST bound is missing or the two bounds are equal. When the
		// start is before the end, time must lie strictly between them. When the start is after
		// the end, so the period spans the year end, time counts when it is after the start or
		// before the end.
		boolean isBetweenDst = false;
		boolean isOutOfRange = false;

		if (mDstStartCalendar == null || mDstEndCalendar == null) {
			return false;
		} else {
			int compareDstTime = mDstStartCalendar.compareTo(mDstEndCalendar);
			int compareStartDstTime = mDstStartCalendar.compareTo(time);
			int compareEndDstTime = mDstEndCalendar.compareTo(time);

			/** Time/Time the DST(0:00) range distinction */
			if (compareDstTime < 0) {
				if (compareStartDstTime < 0 && compareEndDstTime > 0) {
					isBetweenDst = true;
				}
			} else if (compareDstTime > 0) {
				if (compareStartDstTime < 0 || compareEndDstTime > 0) {
					isOutOfRange = true;
				}
			}

			if (isBetweenDst || isOutOfRange) {
				return true;
			}
			return false;
		}
	}

	/** Whether checking the start time contents in the TimeLine (dst, event type) */
	private int isRecord( boolean dst ) {
		// The dst flag is true when the first row of the DST dialog was chosen. The loop skips
		// DST2 and Normal records for that choice, DST1 records for the other, and records outside
		// the event filter. It returns -1 when the start lies inside a kept record, otherwise the
		// index of the first kept record starting later. Either way it stores that record's type
		// in mLastPlayType.
		int searchIndex = 0;

		for (int i = 0; i < mTimeLineDataList.length; i++) {
			if ((dst && 
					(mTimeLineDataList[i].getStartTimeType() == TimeType.DST2
					|| mTimeLineDataList[i].getStartTimeType() == TimeType.Normal)) 
					|| (!dst && mTimeLineDataList[i].getStartTimeType() == TimeType.DST1)) {

			} else if (!mCurrentEventType.contains(EventType.All)
					&& !mCurrentEventType.contains(mTimeLineDataList[i].getEventType())) {

			} else {
				if (mStartCalendar.compareTo(mTimeLineDataList[i].getEndTime()) <= 0 
						&& mStartCalendar.compareTo(mTimeLineDataList[i].getStartTime()) >= 0) {
					searchIndex = -1;
					mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					return searchIndex;
				} else if (mStartCalendar.compareTo(mTimeLineDataList[i].getStartTime()) < 0) {
					mLastPlayType = mTimeLineDataList[i].getStartTimeType();
					searchIndex = i;
					return searchIndex;
				}
			}
		}

		/** This information is DST */
		if( dst ) {
			// When nothing matched and dst is set, it falls back to the first DST2 or Normal
			// record allowed by the filter. When nothing is found at all, 0 is returned, which the
			// caller treats as record 0.
			if (searchIndex == 0) {
				for (int i = 0; i < mTimeLineDataList.length; i++) {			
					if ((mCurrentEventType.contains(EventType.All) 
									|| mCurrentEventType.contains(mTimeLineDataList[i].getEventType()))
										&& (mTimeLineDataList[i].getStartTimeType() == TimeType.DST2
												|| mTimeLineDataList[i].getStartTimeType() == TimeType.Normal)) {
						mLastPlayType = mTimeLineDataList[i].getStartTimeType();
						searchIndex = i;
						break;
					}
				}
			}

		}
		return searchIndex;
	}

	/** Check for the entered End Time */
	private boolean isValidEndTime(GregorianCalendar endCalendar) {
		// Valid ends lie strictly after the start and no later than the cap of start plus one hour
		// (clamped to 23:59:59). For example, with a start of 10:15, an end of 11:15 passes, while
		// 11:16 and 10:15 fail.
		boolean isValidTime = false;

		/** Max values for one hour */
		GregorianCalendar defaultEndTime = new GregorianCalendar();
		defaultEndTime.setTime(mStartCalendar.getTime());
		defaultEndTime.add(Calendar.HOUR_OF_DAY, 1);

		/** The next day, if adjusted to 00:00:00 */
		if (defaultEndTime.get(Calendar.DAY_OF_YEAR) > mStartCalendar.get(Calendar.DAY_OF_YEAR)) {
			defaultEndTime.add(Calendar.DAY_OF_MONTH, -1);
			defaultEndTime.set(Calendar.HOUR_OF_DAY, 23);
			defaultEndTime.set(Calendar.MINUTE, 59);
			defaultEndTime.set(Calendar.SECOND, 59);
		}

		if (defaultEndTime.compareTo(endCalendar) >= 0 && mStartCalendar.compareTo(endCalendar) < 0) {
			isValidTime = true;
		}
		return isValidTime;
	}

	/** Request Time Line Information */
	private void requestTimeLineInfo(int type, int overlap) {
		// Always asks for the whole day of the start date, 00:00:00 to 23:59:59, with the date
		// sent as yyyyMMdd. Each time is sent as HHmmss with "z" appended when isDstTime puts that
		// bound inside DST, for example "235959z".
		GregorianCalendar startTime = new GregorianCalendar();
		startTime.setTime(mStartCalendar.getTime());
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		GregorianCalendar endTime = new GregorianCalendar();
		endTime.setTime(mStartCalendar.getTime());
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
		String date = simpleDateFormat.format(startTime.getTime());

		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		boolean isStartDst = isDstTime(startTime);
		boolean isEndDst = isDstTime(endTime);

		String start = sdf.format(startTime.getTime());
		String end = sdf.format(endTime.getTime());
		if (isStartDst) {
			start = start + "z";
		}
		if (isEndDst) {
			end = end + "z";
		}
		// The handle is kept so that onHttpResult can recognise this response as the timeline.
		mTimeLineHandle = mController.requestTimeLineInfo(mHttpConfig, ServerController.ORDER_TIMELINE_1, mDeviceUid, 
				mCameraUid, date, start, end, overlap);
	}

	/** Reset the TimeLine Contents (Request Fail) */
	private void requestFail() {
		// Clears both the working list and the static original, so a later onActivityResult has
		// nothing left to index. With no records, the end computed below falls back to the start.
		mOriginalTimeLineDataList = mTimeLineDataList = null;
		mTimeView.setTimeLineInfo(null);

		mStartTime_Button.setEnabled(false);
		mEndTime_Button.setEnabled(false);
		mPlay_Button.setEnabled(false);
		mEvent_Button.setEnabled(false);

		setDisplayEndTime(null);
		setEndTimeText();
	}

	/** Checking the DST information */
	private void parsingDstInfo(SYSTEMINFO systemInfo) {
		/** Reset DST Information */
		mDstStartCalendar = null;
		// Both bounds are cleared first, so a disabled DST setting or a failed parse leaves them
		// null, and every DST check elsewhere is then skipped.
		mDstEndCalendar = null;

		if (systemInfo != null) {
			try {
				if (systemInfo.isDstEnable()) {
					// The bounds are taken for the year of the displayed day.
					mDstStartCalendar = systemInfo.getDstStart(mStartCalendar.get(Calendar.YEAR));
					mDstEndCalendar = systemInfo.getDstEnd(mStartCalendar.get(Calendar.YEAR));

					// An end at midnight is moved back one second, for example 00:00:00 becomes
					// 23:59:59 of the previous day. The DAY_OF_YEAR comparisons in
					// getNormalrizeTimeline and openEventList then match that earlier day.
					if (mDstEndCalendar != null && mDstEndCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
						mDstEndCalendar.add(Calendar.SECOND, -1);
					}
				}
			} catch (Exception e) {
				// If getDstEnd throws after getDstStart has succeeded, the start stays set while
				// the end stays null. isDstTime then returns false.
				TheApp.ShowLog("d", TAG, "parsingDstInfo() Exception : " + e);
			}
		}
	}

	/** Overlap Information */
	private void parsingOverlapInfo(OVERLAP overlap) {
		/** Reset Overlap Information */
		mOverlapIndexList = null;
		// The old names and selection are dropped before the new count is applied.
		mOverlapNameList = null;
		mSelOverlapIndex = 0;

		if (overlap != null)
			mOverlapIndexList = overlap.getOverlapIndex();

		// A missing or empty overlap list becomes a single overlap with value 0, so index 0 is
		// always valid.
		if ((mOverlapIndexList == null) || (mOverlapIndexList.length == 0)) {
			mOverlapIndexList = new int[1];
			mOverlapIndexList[0] = 0;
		}

		int overlapCount = mOverlapIndexList.length;

		/** Check the Overlap Button */
		if (overlapCount <= 1) {
			// With a single overlap there is nothing to choose, so the button is disabled.
			mOverlap_Button.setEnabled(false);
		} else {
			mOverlap_Button.setEnabled(true);
		}

		/** Overlap names */
		mOverlapNameList = new String[overlapCount];
		// Each name is the localised "Overlap" label followed by its position, giving "… 0", "… 1"
		// and so on. The button shows the first name.
		for (int i = 0; i < overlapCount; i++) {
			mOverlapNameList[i] = String.format(getString(R.string.Overlap) + " %d", i);
		}
		mOverlap_Button.setText(mOverlapNameList[0]);
	}

	/** Setting the TimeLine Information */
	private void parsingTimeLine() {
		// Called only after a timeline response. The buttons follow whether any record exists.
		if (mTimeLineDataList == null || mTimeLineDataList.length == 0) {
			Toast.makeText(this, R.string.No_Record, Toast.LENGTH_SHORT).show();
			mTimeView.setTimeLineInfo(null);

			mStartTime_Button.setEnabled(false);
			mEndTime_Button.setEnabled(false);
			mPlay_Button.setEnabled(false);
			mEvent_Button.setEnabled(false);

			setDisplayEndTime(null);
			setEndTimeText();

		} else {
			mStartTime_Button.setEnabled(true);
			// Without a filter, Play opens the player straight away. With a filter, the button
			// reads Search and opens the event list, and the end time becomes editable.
			if (mCurrentEventType.contains(EventType.All)) {
				mEndTime_Button.setEnabled(false);
				mPlay_Button.setText(R.string.Play);
			} else {
				mEndTime_Button.setEnabled(true);
				mPlay_Button.setText(R.string.Search);
			}
			mPlay_Button.setEnabled(true);
			mEvent_Button.setEnabled(true);
			setStartTimeText();
			setDisplayEndTime(null);
			setEndTimeText();

			mTimeView.setTimeLineInfo(mTimeLineDataList);
		}
	}

	/** Click Listener */
	@Override
	public void onClick(View v) {
		// Routes each button to its action. The day buttons restart the whole request chain,
		// because the DST bounds, overlap count and timeline all depend on the date.
		switch (v.getId()) {
		case R.id.Play_Button:
			/** Play to open the screen */
			if (!mCurrentEventType.contains(EventType.All)) {
				openEventList();

			} else {
				openPlayer(true);
			}
			break;
		// changeDate also resets the event filter to all before the requests go out.
		case R.id.LastDay_Button:
			/** Last day */
			changeDate(-1);
			showDialog(CONNECTING_ALERT_ID);
			mSystemHandle = mController.requestSystemListInfo(mHttpConfig, mDeviceUid, mCameraUid);
			break;
		case R.id.NextDay_Button:
			/** Next day */
			changeDate(+1);
			showDialog(CONNECTING_ALERT_ID);
			mSystemHandle = mController.requestSystemListInfo(mHttpConfig, mDeviceUid, mCameraUid);
			break;
		case R.id.Overlap_Button:
			/** Overlap */
			showDialog(OVERLAP_ALERT_ID);
			break;
		case R.id.OverlapHelp_Button:
			/** Overlap When you click the help button pop-up message */
			showToast(R.string.Help_Overlap, Toast.LENGTH_LONG, Gravity.CENTER);
			break;
		case R.id.Event_Button:
			/** Event */
			showDialog(EVENT_ALERT_ID);
			break;
		case R.id.StartTime_Button:
			/** Start Time */
			showDialog(START_TIME_PICKER_ID);
			break;
		case R.id.EndTime_Button:
			/** End Time */
			showDialog(END_TIME_PICKER_ID);
			break;
		}
	}

	/** Prepare Dialog */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialogs created by onCreateDialog are cached. Removing the overlap and event dialogs
		// here makes each later showDialog build them again with the current names and check
		// states.
		switch (id) {
		case CONNECTING_ALERT_ID:
			break;
		case OVERLAP_ALERT_ID:
			removeDialog(id);
			break;
		case DST_ALERT_ID:
			break;
		case START_TIME_PICKER_ID: {
			// The cached start picker is reset to the current start hour and minute each time it
			// opens.
			int hourOfDay = mStartCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mStartCalendar.get(Calendar.MINUTE);

			((TimePickerDialog) dialog).updateTime(hourOfDay, minute);
			((TimePickerDialog) dialog).show();
		}
			break;
		case END_TIME_PICKER_ID: {
			// The end picker is likewise reset to the current end each time.
			int hourOfDay = mEndCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mEndCalendar.get(Calendar.MINUTE);

			((TimePickerDialog) dialog).updateTime(hourOfDay, minute);
			((TimePickerDialog) dialog).show();
		}
			break;
		case EVENT_ALERT_ID:
			removeDialog(id);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * A picked start gets zero seconds and is marked as coming from the user. This can trigger the
	 * DST overlap prompt in changeTime.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			changeTime(hourOfDay, minute, 0, true);
		}
	};

	/**
	 * Copies the current end, moves it onto the start's day and applies the picked time. It keeps
	 * the result only if isValidEndTime accepts it; otherwise it shows a toast and leaves the old
	 * end.
	 */
	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			int second = 0;
			/** 59 to 23:59:59 seconds of the end time data request to be corrected */
			if (hourOfDay == 23 && minute == 59) {
				second = 59;
			}

			GregorianCalendar endCalendar = (GregorianCalendar) mEndCalendar.clone();
			endCalendar.set(Calendar.DATE, mStartCalendar.get(Calendar.DATE));
			endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			endCalendar.set(Calendar.MINUTE, minute);
			endCalendar.set(Calendar.SECOND, second);

			boolean isValidTime = isValidEndTime(endCalendar);
			if (!isValidTime) {
				Toast.makeText(SearchTimeLineActivity.this, R.string.Invalid_End_Time, Toast.LENGTH_SHORT).show();
			} else {
				setDisplayEndTime(endCalendar);
				setEndTimeText();
			}
		}
	};

	/** Creation Dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
		// A single non-cancelable spinner, kept in the mProgressDialog field, is reused for every
		// request.
		Dialog dialog = null;
		switch (id) {
		case CONNECTING_ALERT_ID:
			if (this.mProgressDialog == null) {
				this.mProgressDialog = new ProgressDialog(this);
				this.mProgressDialog.setMessage(getString(R.string.Accessing));
				this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.mProgressDialog.setCancelable(false);
			}
			dialog = this.mProgressDialog;
			break;
		case OVERLAP_ALERT_ID:
			// Choosing an overlap resets to midnight of the same day and clears the event filter
			// through changeDate(0). It then requests only the timeline, keeping the DST and
			// overlap data already loaded.
			dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(mOverlapNameList, mSelOverlapIndex, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mSelOverlapIndex = whichButton;
							mOverlap_Button.setText(mOverlapNameList[mSelOverlapIndex]);
							changeDate(0);

							showDialog(CONNECTING_ALERT_ID);
							requestTimeLineInfo(mSearchType, mOverlapIndexList[mSelOverlapIndex]);
							dialog.dismiss();
						}
					}).create();
			break;
		case DST_ALERT_ID:
			// The dialog cannot be cancelled, so a pick inside the overlap hour always resolves to
			// one pass.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.Duplicate_Overlap)
					.setCancelable(false).setItems(R.array.DST_Overlap, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Row 0 means the first pass (dst true). Any other row means the
							// second.
							boolean dst = (which == 0) ? true : false;
							int searhIndex = isRecord(dst);
							TheApp.ShowLog("d", TAG, "isRecord() dst : " + dst + ", searchIndex : " + searhIndex);

							if( searhIndex == -1 ) {
								setStartTimeText();
								setDisplayEndTime(null);
								setEndTimeText();
								mTimeView.setTimeAndDraw(mStartCalendar);
								
							} else {
								// Jumps the start to the found record's start time. An index of 0
								// also occurs when no later record qualified.
								mStartCalendar.setTime(mTimeLineDataList[searhIndex].getStartTime().getTime());
								setStartTimeText();
								setDisplayEndTime(null);
								setEndTimeText();
								mTimeView.setTimeAndDraw(mStartCalendar);
							}
						}
					}).create();
			break;
		case START_TIME_PICKER_ID: {
			int hourOfDay = mStartCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mStartCalendar.get(Calendar.MINUTE);

			dialog = new TimePickerDialog(this, mTimeSetListener, hourOfDay, minute, false);
		}
			break;
		case END_TIME_PICKER_ID: {
			int hourOfDay = mEndCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mEndCalendar.get(Calendar.MINUTE);

			dialog = new TimePickerDialog(this, mEndTimeSetListener, hourOfDay, minute, false);
		}
			break;
		case EVENT_ALERT_ID: {
			// A copy of the check state before editing. The cancel paths put it back.
			final boolean[] originalEventCheckedItem = mEventCheckedItems.clone();
			dialog = new AlertDialog.Builder(this).setTitle(R.string.Event)
					.setMultiChoiceItems(mEventItems, mEventCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Toggling row 0 sets every row to the same state. Toggling any other
							// row counts the consecutive checked rows from row 1, stopping at the
							// first unchecked one. Row 0 ends up checked only if all of rows 1 to
							// n are checked; for example, with six items, five checked rows give a
							// count of 5, which equals length minus one.
							if (which == 0) {
								for (int i = 0; i < mEventCheckedItems.length; i++) {
									((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
									mEventCheckedItems[i] = isChecked;
								}
							} else {
								int count = 0;
								for (int i = 1; i < mEventCheckedItems.length; i++) {
									if (mEventCheckedItems[i]) {
										count++;
									} else {
										break;
									}
								}

								if (mEventCheckedItems.length - 1 == count) {
									((AlertDialog) dialog).getListView().setItemChecked(0, true);
									mEventCheckedItems[0] = true;
								} else if (mEventCheckedItems.length - 1 > count) {
									((AlertDialog) dialog).getListView().setItemChecked(0, false);
									mEventCheckedItems[0] = false;
								}
							}
						}
					}).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Applying a filter moves the start back to midnight, so the search
							// begins at the start of the day.
							mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
							mStartCalendar.set(Calendar.MINUTE, 0);
							mStartCalendar.set(Calendar.SECOND, 0);
							setStartTimeText();

							EnumSet<EventType> eventType = EnumSet.noneOf(EventType.class);
							// Row 0 is left out. Only the individual types checked in rows 1 to 5
							// go into the set.
							for (int i = 1; i < mEventCheckedItems.length; i++) {
								if (mEventCheckedItems[i]) {
									eventType.add(getEventType(i));
								}
							}

							// An empty selection means no filter, which puts the buttons in Play
							// mode.
							if (eventType.size() == 0) {
								mEndTime_Button.setEnabled(false);
								mPlay_Button.setText(R.string.Play);
							} else {
								mEndTime_Button.setEnabled(true);
								mPlay_Button.setText(R.string.Search);
							}

							mCurrentEventType = eventType.clone();
							boolean isDrawn = mTimeView.setEventTypeAndDraw(mCurrentEventType);
							// The end follows the new filter (an empty one has just become all).
							setDisplayEndTime(null);
							setEndTimeText();
							// The start button, end button and Play follow whether the view drew
							// any record under the new filter. The end button also needs a
							// non-empty selection.
							mStartTime_Button.setEnabled(isDrawn);
							mEndTime_Button.setEnabled((eventType.size() == 0 || isDrawn == false) ? false : true);
							mPlay_Button.setEnabled(isDrawn);

							if (!isDrawn) {
								Toast.makeText(SearchTimeLineActivity.this, R.string.No_Record, Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel restores both the saved array and the visible checks. The
							// edits made in the dialog are discarded.
							mEventCheckedItems = originalEventCheckedItem;
							for (int i = 0; i < mEventCheckedItems.length; i++) {
								((AlertDialog) dialog).getListView().setItemChecked(i, mEventCheckedItems[i]);
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing with Back restores the state the same way Cancel does.
							mEventCheckedItems = originalEventCheckedItem;
							for (int i = 0; i < mEventCheckedItems.length; i++) {
								((AlertDialog) dialog).getListView().setItemChecked(i, mEventCheckedItems[i]);
							}
						}
					}).create();
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** Back Listener */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with data reopens the event list and then plays the chosen record. The player
		// therefore starts on top of the list.
		TheApp.ShowLog("d", TAG, "############ onActivityResult() ");
		if (data != null) {
			openEventList();
			int position = data.getIntExtra("position", 0);
			int index = data.getIntExtra("index", 0);

			GregorianCalendar startTime;
			// The chosen record comes from the sorted, unadjusted static list, so index must lie
			// within it. When position is 0, the current start is used instead of the record's
			// start.
			startTime = (GregorianCalendar) mOriginalTimeLineDataList[index].getStartTime().clone();
			
			GregorianCalendar tempTime = (GregorianCalendar) mStartCalendar.clone();
			if (position == 0) {
				startTime.setTime(mStartCalendar.getTime());
			}

			mStartCalendar = startTime;
			TimeType tempType = mLastPlayType;
			// The start and play type are swapped in only for openPlayer. They are restored
			// afterwards, so the timeline screen keeps its own selection. The returned DstEnable
			// extra is read as a TimeType.
			mLastPlayType = (TimeType) data.getSerializableExtra("DstEnable");

			openPlayer(false);

			mStartCalendar = (GregorianCalendar) tempTime.clone();
			mLastPlayType = tempType;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Length by the end event type index */
	private EventType getEventType(int index) {
		// Maps a row of the event list to a type. Row 0 and any row past 5 give Normal.
		EventType type = EventType.Normal;
		switch (index) {
		case 1:
			type = EventType.Sensor;
			break;
		case 2:
			type = EventType.VideoLoss;
			break;
		case 3:
			type = EventType.MotionDetection;
			break;
		case 4:
			type = EventType.VideoAnalysis;
			break;
		case 5:
			type = EventType.AudioDetection;
			break;
		}
		return type;
	}

	/** Setting date */
	private void changeDate(int dayOfMonth) {
		// Shifts the start by whole days (0 keeps the same day) and moves it to midnight. It then
		// refreshes the labels and resets both the checkboxes and the filter to all.
		mStartCalendar.add(Calendar.DAY_OF_MONTH, dayOfMonth);
		mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mStartCalendar.set(Calendar.MINUTE, 0);
		mStartCalendar.set(Calendar.SECOND, 0);
		setCalendar();

		/** Check the Event */
		Arrays.fill(mEventCheckedItems, false);
		mCurrentEventType.clear();
		mCurrentEventType.add(EventType.All);
		mTimeView.setEventTypeOnly(mCurrentEventType);
	}

	/** Open the Event List */
	private void openEventList() {
		TheApp.ShowLog("d", TAG, "openEventList()");

		/** Events Activity Display */
		Intent intent = new Intent(SearchTimeLineActivity.this, SearchEventListActivity.class);
		// Passes the current filter, start, end and play type to the event list.
		intent.putExtra("ClassName", getClass().getName());
		intent.putExtra("EventType", mCurrentEventType);
		intent.putExtra("StartTime", mStartCalendar);
		intent.putExtra("EndTime", mEndCalendar);
		intent.putExtra("TimeType", mLastPlayType);

		/** Whether the start date is the DST end day */
		if (mDstEndCalendar != null) {
			// DstEnable is added only when DST bounds exist. It is true when the start date has
			// the same year and day of year as the DST end.
			boolean dstEndDay = (mStartCalendar.get(Calendar.YEAR) == mDstEndCalendar.get(Calendar.YEAR)
					&& mStartCalendar.get(Calendar.DAY_OF_YEAR) == mDstEndCalendar.get(Calendar.DAY_OF_YEAR)) ? true : false;
			intent.putExtra("DstEnable", dstEndDay);
		}

		// Request code 0. The list's answer comes back through onActivityResult.
		startActivityForResult(intent, 0);
	}

	/** Open the Player */
	private void openPlayer(boolean dst) {
		TheApp.ShowLog("d", TAG, "############ openPlayer()");
		/** StartTime set the Player */
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		// Start is formatted as yyyyMMdd'T'HHmmss, for example "…T013000".
		String startTime = day.format(mStartCalendar.getTime());
		
		mStartCalendar.add(Calendar.HOUR_OF_DAY, +1);
		day.format(mStartCalendar.getTime());
		
		mStartCalendar.add(Calendar.HOUR_OF_DAY, -1);
		// The end comes from searchEndTime. If no record lies ahead, the end equals the start.
		GregorianCalendar endCalendar = searchEndTime();
		String endTime = day.format(endCalendar.getTime());

		mStartCalendar.set(Calendar.MILLISECOND, 0);

		// A "Z" suffix marks that the start belongs to the first DST pass (DST or DST1).
		if ((mLastPlayType == TimeType.DST || mLastPlayType == TimeType.DST1)) {
			startTime = startTime.concat("Z");
		}

		Intent intent = new Intent();
		intent.setClass(this, SearchSinglePlayerActivity.class);
		intent.putExtra("deviceUid", mDeviceUid);
		intent.putExtra("cameraUid", mCameraUid);
		intent.putExtra("Time", mStartCalendar.getTimeInMillis());

		intent.putExtra("StartTime", startTime);
		intent.putExtra("EndTime", endTime);
		// Sends the overlap value selected in the overlap dialog, not its list position.
		intent.putExtra("Overlap", mOverlapIndexList[mSelOverlapIndex]);
		intent.putExtra("TranscodeIndex", 0);
		startActivity(intent);
	}

	/** Http Response */
	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData response) {
		// Any non-zero error code stops the chain. It shows a toast (-10000 means no record, 401
		// means no permission, anything else means no response), clears the timeline and removes
		// the spinner. Successful responses are routed by comparing requestId with the stored
		// handles.
		TheApp.ShowLog("d", TAG, "############ onHttpResult()");
		
		if( response != null ) {
			int type = response.getType();
	
			TheApp.ShowLog("d", TAG, "onHttpResult() requestType : " + type + ", errorCode : " + errorCode );
			Tools.longInfo(TAG,response.getRawData());
		} else {
			TheApp.ShowLog("d", TAG, "onHttpResult() response is Null" );
		}
		
		if( errorCode != 0 ) {	
			if( errorCode == -10000 ) {
				Toast.makeText(SearchTimeLineActivity.this, R.string.No_Record, Toast.LENGTH_SHORT).show();
			} else if( errorCode == 401 ) {
				Toast.makeText(SearchTimeLineActivity.this, R.string.No_Permission, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchTimeLineActivity.this, R.string.No_Response_From_Device, Toast.LENGTH_SHORT).show();
			}
			requestFail();	
			removeDialog(CONNECTING_ALERT_ID);
			
		} else if( requestId == mSystemHandle)
		{
			TheApp.ShowLog("d", TAG, "onHttpResult() SystemInfo" );
			SYSTEMINFO systemInfo = null;

			if( response != null ) {
				// Uses the first system info entry of the parsed list.
				SYSTEMINFOLIST systemInfoList =  (SYSTEMINFOLIST)response.getParsingResult();
				systemInfo = systemInfoList.getSystemInfoArray().valueAt(0);	
			}

			// The DST bounds must be parsed before the timeline is requested, because
			// requestTimeLineInfo and TimeLineDstCalc both read them.
			parsingDstInfo( systemInfo );
			// The overlap count is requested for the day of mStartCalendar.
			mOverlapHandle =  mController.requestOverlapCount(mHttpConfig, mDeviceUid, mStartCalendar);
			
		} else if(requestId == mOverlapHandle )
		{
			TheApp.ShowLog("d", TAG, "onHttpResult() OverLap" );
			OVERLAP overlap = null;

			if( response != null ) {
				overlap = (OVERLAP)response.getParsingResult();
			}
			
			parsingOverlapInfo( overlap );
			// The first overlap is requested automatically, matching the selection index that
			// parsingOverlapInfo has just reset to 0.
			requestTimeLineInfo(mSearchType, mOverlapIndexList[0]);
			
		} else if( requestId == mTimeLineHandle) {
			
			TheApp.ShowLog("d", TAG, "onHttpResult() TimelineList" );
			TIMELINELIST timeLineList = null;

			if( response != null ) {
				timeLineList = (TIMELINELIST)response.getParsingResult();
			}
			
			if( timeLineList != null ) {
				// The static original list is sorted and stored before it is copied below.
				setTimeline(timeLineList.getTimeLineList());

				GregorianCalendar startTime = new GregorianCalendar();
				startTime.setTime(mStartCalendar.getTime());
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				startTime.set(Calendar.SECOND, 0);

				GregorianCalendar endTime = new GregorianCalendar();
				endTime.setTime(mStartCalendar.getTime());
				endTime.set(Calendar.HOUR_OF_DAY, 23);
				endTime.set(Calendar.MINUTE, 59);
				endTime.set(Calendar.SECOND, 59);
				
				// The copy uses cloned calendars, so the list handed to TimeLineDstCalc shares no
				// calendar objects with mOriginalTimeLineDataList.
				mTimeLineDataList = new TIMELINE[mOriginalTimeLineDataList.length];
				for (int i = 0; i < mOriginalTimeLineDataList.length; i++) {
					mTimeLineDataList[i] = new TIMELINE();
					mTimeLineDataList[i].setCameraUid(mOriginalTimeLineDataList[i].getCameraUid());
					mTimeLineDataList[i].setEventType(mOriginalTimeLineDataList[i].getEventType());
					mTimeLineDataList[i].setStartTime((GregorianCalendar) mOriginalTimeLineDataList[i].getStartTime()
							.clone());
					mTimeLineDataList[i].setStartTimeType(mOriginalTimeLineDataList[i].getStartTimeType());
					mTimeLineDataList[i].setEndTime((GregorianCalendar) mOriginalTimeLineDataList[i].getEndTime()
							.clone());
					mTimeLineDataList[i].setEndTimeType(mOriginalTimeLineDataList[i].getEndTimeType());
				}
				
				// The adjustment uses the day's bounds and the DST start and end, either of which
				// may be null.
				mTimeLineDataList = TimeLineDstCalc.getDstTimeLine( mTimeLineDataList, startTime, endTime, mDstStartCalendar, mDstEndCalendar );
			} else {
				setTimeline(null);
				mTimeLineDataList = null;
			}

			mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
			mStartCalendar.set(Calendar.MINUTE, 0);
			mStartCalendar.set(Calendar.SECOND, 0);
			/** An empty timeline is reported as no record by parsingTimeLine() */
			if (mTimeLineDataList != null && mTimeLineDataList.length > 0) {
				// The initial play type is taken from the first adjusted record.
				mLastPlayType = mTimeLineDataList[0].getStartTimeType();
			}

			parsingTimeLine();
			// The spinner closes only once the timeline has been applied, or earlier in the error
			// branch.
			removeDialog(CONNECTING_ALERT_ID);
		}
	}
	
	/**
	 * A single toast is reused, so repeated taps replace the message shown instead of queueing new
	 * ones.
	 */
	private void showToast(int resId, int duration, int gravity) {
		if (mToast == null) {
			mToast = Toast.makeText(this, resId, duration);
		} else {
			mToast.setText(resId);
			mToast.setDuration(duration);
		}
		mToast.setGravity(gravity, 0, 0);
		mToast.show();
	}
}
