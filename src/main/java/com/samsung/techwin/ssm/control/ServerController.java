/*
 * Front end through which callers issue camera-control, playback-query and web-service requests:
 * each request method takes a fresh request ID, hands the work to a CGIController or to
 * WebController's static methods, and returns the ID at once. The handler given to those
 * controllers unpacks messages as request ID in arg1, type or order in arg2 and a ResultData in
 * obj, and passes them to the query or PTZ listener from the constructor. The same handler sends
 * the session-result broadcast and registers or unregisters the session receiver, using a context
 * and receiver stored statically by setSessionReceiver.
 */
package com.samsung.techwin.ssm.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.samsung.techwin.ssm.config.HttpConnectionConfig;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public final class ServerController
{
	/**
	 * Per-instance counter behind getRequestId, so two ServerController objects can hand out the
	 * same IDs.
	 */
	private int mHandle = BASE_HANDLE_VALUE;
	private static final int BASE_HANDLE_VALUE = 1000000000;

	/*************************************************
	 * Request Handler to be communicated with callee
	 ************************************************/
	static final int HANDLER_RESULT = 3000;
	/**
	 * Message codes mHandler acts on: HTTP and PTZ results go to the listeners, the other three
	 * drive the session broadcast and receiver registration.
	 */
	static final int HANDLER_HTTP_RESULT = 3001;
	static final int HANDLER_PTZ_RESULT = 3002;
	static final int HANDLER_SESSION_BROADCAST_RESULT = 3010;
	static final int REGISTER_SESSION_BROADCAST_RECEIVER = 3011;
	static final int UNREGISTER_SESSION_BROADCAST_RECEIVER = 3012;

	/**************************************************************
	 * interface to be notified when data requested is fully loaded
	 *************************************************************/
	public interface OnQueryListener
	{
		void onHttpResult(int requestId, int resultType, ResultData result);
	}

	public interface OnPTZListener
	{
		void onPTZResult(int requestId, int ptzOrder, ResultData result);
	}

	/**
	 * @interface onRedirectLocationListener
	 * @brief interface to be notified of a redirect location
	 */
	public interface onRedirectLocationListener
	{
		public void onRedirectLocation(URL location);
	}

	/*************************************************
	 * HTTP Process Definition
	 ************************************************/
	private HttpController mHttpControl = null;
	private CGIController mCGIController = null;

	// listener
	private OnQueryListener mQueryListener = null;
	private OnPTZListener mPTZListener = null;

	/**
	 * Static, so shared by every instance and replaced by each setSessionReceiver call.
	 * isRegisterReceiver records whether sReceiver is currently registered, so it is unregistered
	 * at most once per registration.
	 */
	private static Context mApplicationContext = null;
	private static BroadcastReceiver sReceiver = null;
	private static boolean isRegisterReceiver = false;

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread constructing the
	 * ServerController, and listener callbacks run on that thread; that thread must have a Looper.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int _requestId = msg.arg1;
			int _resultType = msg.arg2;
			// The cast runs for every message before the switch, so obj must be a ResultData or
			// null even for the session and receiver codes.
			ResultData _result = (ResultData) msg.obj;

			switch (msg.what)
			{
				case ServerController.HANDLER_HTTP_RESULT:
					if (mQueryListener != null)
						mQueryListener.onHttpResult(_requestId, _resultType, _result);
					break;

				case ServerController.HANDLER_PTZ_RESULT:
					// For PTZ results arg2 becomes the listener's ptzOrder argument.
					if (mPTZListener != null)
						mPTZListener.onPTZResult(_requestId, _resultType, _result);
					break;

				case ServerController.HANDLER_SESSION_BROADCAST_RESULT:
					// Needs a context from setSessionReceiver. The intent carries TYPE_PUT_SESSION
					// under the session key and arg2 as the error value.
					Intent i = new Intent();
					i.setAction("ssm.session.result");
					i.putExtra(ResultData.BROADCAST_SESSION_TYPE, ResultData.TYPE_PUT_SESSION);
					i.putExtra(ResultData.BROADCAST_SESSION_ERROR, _resultType);
					mApplicationContext.sendBroadcast(i);
					break;

				case ServerController.REGISTER_SESSION_BROADCAST_RECEIVER:
					try
					{
						// With no stored receiver nothing is registered and the flag stays false;
						// a failed registration is printed and swallowed, also leaving the flag
						// unchanged.
						if (sReceiver != null)
						{
							IntentFilter filter = new IntentFilter();
							filter.addAction("ssm.session.request");
							filter.addAction("ssm.session.result");
							mApplicationContext.registerReceiver(sReceiver, filter);
							isRegisterReceiver = true;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				case ServerController.UNREGISTER_SESSION_BROADCAST_RECEIVER:
					// Runs on the handler's thread; the same static method can also be called
					// directly.
					ServerController.unregisterReceiver();
					break;

				default :
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**************************************************************
	 * Default Constructor
	 *************************************************************/
	public ServerController(OnQueryListener queryListener, OnPTZListener ptzListener)
	{
		mHttpControl = new HttpController();
		mCGIController = new CGIController();

		mQueryListener = queryListener;
		mPTZListener = ptzListener;
	}

	/**
	 * Only stores the two values; registration waits until the handler receives
	 * REGISTER_SESSION_BROADCAST_RECEIVER.
	 */
	public static void setSessionReceiver(Context context, AbstractSessionReceiver receiver)
	{
		mApplicationContext = context;
		sReceiver = receiver;
	}

	/**
	 * WebController is set up through class-level calls, and it is given this instance's handler.
	 */
	public void setWebHttpConfig(HttpConnectionConfig config)
	{
		WebController.setHttpConfig(config);
		WebController.setHandler(mHandler);
	}

	/**
	 * Configures this instance's HttpController, then passes it and this instance's handler to the
	 * CGI controller.
	 */
	public void setCGIHttpConfig(HttpConnectionConfig config)
	{
		mHttpControl.setConnectionConfig(config);

		mCGIController.setHandler(mHandler);
		mCGIController.setHttpControl(mHttpControl);
	}

	/**
	 * Order codes 9000 to 9010, passed as nType to the request methods below.
	 */
	private static final int ORDER_BASE = 9000;
	public static final int ORDER_LEFT = ORDER_BASE;
	public static final int ORDER_RIGHT = ORDER_BASE + 1;
	public static final int ORDER_UP = ORDER_BASE + 2;
	public static final int ORDER_DOWN = ORDER_BASE + 3;

	public static final int ORDER_ZOOM_IN = ORDER_BASE + 4;
	public static final int ORDER_ZOOM_OUT = ORDER_BASE + 5;
	public static final int ORDER_FOCUS_NEAR = ORDER_BASE + 6;
	public static final int ORDER_FOCUS_FAR = ORDER_BASE + 7;

	public static final int ORDER_TIMELINE_1 = ORDER_BASE + 8;
	public static final int ORDER_TIMELINE_2 = ORDER_BASE + 9;

	public static final int ORDER_STOP = ORDER_BASE + 10;

	// General Function
	public int requestCameraMove(HttpConnectionConfig config, int nType, int cameraId)
	{
		// Single-step move: only the four direction codes send an ...AndStop call. Any other nType
		// still uses up an ID and returns it, but sends nothing.
		int requestId = getRequestId();

		switch (nType)
		{
			case ORDER_LEFT:
				mCGIController.moveLeftAndStop(config, requestId, cameraId);
				break;

			case ORDER_RIGHT:
				mCGIController.moveRightAndStop(config, requestId, cameraId);
				break;

			case ORDER_UP:
				mCGIController.moveUpAndStop(config, requestId, cameraId);
				break;

			case ORDER_DOWN:
				mCGIController.moveDownAndStop(config, requestId, cameraId);
				break;
		}

		return requestId;
	}

	public int requestLongPress(HttpConnectionConfig config, int nType, int cameraId)
	{
		// Calls without "AndStop" for direction, zoom and focus; ORDER_STOP sends moveStop.
		// Timeline codes and unknown values send nothing but still return an ID.
		int requestId = getRequestId();

		switch (nType)
		{
			case ORDER_LEFT:
				mCGIController.moveLeft(config, requestId, cameraId);
				break;

			case ORDER_RIGHT:
				mCGIController.moveRight(config, requestId, cameraId);
				break;

			case ORDER_UP:
				mCGIController.moveUp(config, requestId, cameraId);
				break;

			case ORDER_DOWN:
				mCGIController.moveDown(config, requestId, cameraId);
				break;

			case ORDER_ZOOM_IN:
				mCGIController.zoomIn(config, requestId, cameraId);
				break;

			case ORDER_ZOOM_OUT:
				mCGIController.zoomOut(config, requestId, cameraId);
				break;

			case ORDER_FOCUS_NEAR:
				mCGIController.focusNear(config, requestId, cameraId);
				break;

			case ORDER_FOCUS_FAR:
				mCGIController.focusFar(config, requestId, cameraId);
				break;

			case ORDER_STOP:
				mCGIController.moveStop(config, requestId, cameraId);
				break;
		}

		return requestId;
	}

	public int requestCameraZoom(HttpConnectionConfig config, int nType, int cameraId)
	{
		// Only the two zoom codes send a request; e.g. ORDER_LEFT returns an ID with nothing sent.
		int requestId = getRequestId();

		switch (nType)
		{
			case ORDER_ZOOM_IN:
				mCGIController.zoomInAndStop(config, requestId, cameraId);
				break;

			case ORDER_ZOOM_OUT:
				mCGIController.zoomOutAndStop(config, requestId, cameraId);
				break;
		}

		return requestId;
	}

	public int requestCameraFocus(HttpConnectionConfig config, int nType, int cameraId)
	{
		// Only the two focus codes send a request.
		int requestId = getRequestId();

		switch (nType)
		{
			case ORDER_FOCUS_NEAR:
				mCGIController.focusNearAndStop(config, requestId, cameraId);
				break;

			case ORDER_FOCUS_FAR:
				mCGIController.focusFarAndStop(config, requestId, cameraId);
				break;
		}

		return requestId;
	}

	public int requestOverlapCount(HttpConnectionConfig config, int deviceuid, GregorianCalendar day)
	{
		int requestID = getRequestId();

		// Eight digits, year then month then day, computed in the default time zone rather than
		// the calendar's own zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(day.getTime());

		mCGIController.requestOverlapInfo(config, requestID, deviceuid, date);
		return requestID;
	}

	public int requestCalendarInfo(HttpConnectionConfig config, int deviceuid, int cameraId, int year, int month)
	{
		int requestID = getRequestId();
		mCGIController.requestCalendarInfo(config, requestID, deviceuid, cameraId, year, month);
		return requestID;
	}

	public int requestTimeLineInfo(HttpConnectionConfig config, int nType, int deviceuid, int cameraId, String from,
		String sTime, String eTime, int position)
	{
		int requestID = getRequestId();

		// Both timeline codes make the same call and forward nType unchanged; other values send
		// nothing.
		switch (nType)
		{
			case ORDER_TIMELINE_1:
				mCGIController.requestTimeLineInfo(config, nType, requestID, deviceuid, cameraId, from, sTime, eTime,
					position);
				break;

			case ORDER_TIMELINE_2:
				mCGIController.requestTimeLineInfo(config, nType, requestID, deviceuid, cameraId, from, sTime, eTime,
					position);
				break;
		}

		return requestID;
	}

	public int requestSystemListInfo(HttpConnectionConfig config, int deviceuid, int cameraId)
	{
		int requestId = getRequestId();
		mCGIController.requestSystemListInfo(config, requestId, deviceuid, cameraId);
		return requestId;
	}

	public int requestProfileListInfo(HttpConnectionConfig config, int deviceUid, int cameraId, int videoType)
	{
		int requestId = getRequestId();
		mCGIController.requestProfileInfo(config, requestId, deviceUid, cameraId, videoType);
		return requestId;
	}

	public int requestPresetListInfo(HttpConnectionConfig config, int cameraId)
	{
		int requestId = getRequestId();
		mCGIController.requestPresetListInfo(config, requestId, cameraId);
		return requestId;
	}

	public int requestPreset(HttpConnectionConfig config, int deviceUid, int cameraId, int presetNum)
	{
		int requestId = getRequestId();
		mCGIController.requestPreset(config, requestId, cameraId, presetNum);
		return requestId;
	}

	// Web Service
	public int requestAddSession(Context context)
	{
		int requestId = getRequestId();
		WebController.requestAddSession(context, requestId);
		return requestId;
	}

	public int requestDeleteSession()
	{
		int requestId = getRequestId();
		WebController.requestDeleteSession(requestId);
		return requestId;
	}

	public int requestUserGroup(int userGroupUid)
	{
		int requestId = getRequestId();
		WebController.requestUserGroup(requestId, userGroupUid);
		return requestId;
	}

	public int requestChannelsInUserGroup(int userGroupUid)
	{
		int requestId = getRequestId();
		WebController.requestChannelsInUserGroup(requestId, userGroupUid);
		return requestId;
	}

	public int requestSiteList()
	{
		int requestId = getRequestId();
		WebController.requestSiteList(requestId);
		return requestId;
	}

	public int requestMediaGatewayList()
	{
		int requestId = getRequestId();
		WebController.requestMediaGatewayList(requestId);
		return requestId;
	}

	public int requestDeviceList(int userGroupUid)
	{
		int requestId = getRequestId();
		WebController.requestDeviceList(requestId, userGroupUid);
		return requestId;
	}

	public int requestOrderingList(int siteUid)
	{
		int requestId = getRequestId();
		WebController.requestOrderingList(requestId, siteUid);
		return requestId;
	}

	public int requestUserGroupLayoutList(int userGroupUid)
	{
		int requestId = getRequestId();
		WebController.requestUserGroupLayoutList(requestId, userGroupUid);
		return requestId;
	}

	public int requestLayoutsInUserGroup(int userGroupUid)
	{
		int requestId = getRequestId();
		WebController.requestLayoutsInUserGroup(requestId, userGroupUid);
		return requestId;
	}

	public int requestPresetList(int cameraUid, int deviceId)
	{
		int requestId = getRequestId();
		WebController.requestPresetList(requestId, deviceId, cameraUid);
		return requestId;
	}

	/**
	 * @fn synchronized int getRequestId()
	 * @brief make newHandleID
	 * @param none
	 * @return int newID
	 */
	private synchronized int getRequestId()
	{
		// Stays within int range: when mHandle is 2000000000 the call returns 2000000001; the next
		// call finds it above the limit, resets to 1000000000 and returns 1000000001. The first ID
		// is 1000000001.
		if (mHandle > 2000000000)
			mHandle = BASE_HANDLE_VALUE;

		return ++mHandle;
	}

	/**
	 * Static so it needs no instance. Unregisters only when a receiver is stored and marked
	 * registered, then clears the flag; a failure is printed and leaves the flag set.
	 */
	public static void unregisterReceiver()
	{
		try
		{
			if (sReceiver != null && isRegisterReceiver)
			{
				mApplicationContext.unregisterReceiver(sReceiver);
				isRegisterReceiver = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
