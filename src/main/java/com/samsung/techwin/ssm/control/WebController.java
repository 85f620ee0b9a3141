/*
 * Runs the client side of a REST session with a remote server: each public request method starts a
 * worker thread that calls the synchronized requestInfo, and the outcome comes back as a Message
 * on the Handler set through setHandler. setHttpConfig and setHandler must be called first, and
 * requestAddSession must run next, because it creates the shared HttpClient and logs in. On a
 * successful login requestInfo stores the session ID used to sign later requests, then starts a
 * repeating alarm that broadcasts a session action. Deleting the session cancels that alarm and
 * discards the client, so most request methods then return early until the next login. All state
 * is held in static fields that every worker thread shares.
 */
package com.samsung.techwin.ssm.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;
import com.samsung.techwin.ssm.util.MyCrypto;
import com.samsung.techwin.ssm.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The private constructor blocks instances. Because requestInfo is synchronized on the class,
 * requests run one at a time even though each one is started on its own thread.
 */
final class WebController {
	/** Log tag */
	private static final String TAG = "WebController";
	/** Constant that represents time(in millisecond) that is used to waiting server response */
	private static final int TIME_OUT = 15 * 1000;
	/** Constant that represents version information of application or service */
	private static final String CLIENT_VERSION_MOBILE = "MV/1.30";
	/** Constants that represent the service type sent at login */
	private static final String SERVICE_TYPE_MOBILE_V13 = "8";
	/**
	 * Login sends the first service type when mCurrentVerrion13 is true and the second otherwise.
	 * The same flag decides whether the Authorization header carries the session ID or the login
	 * ID.
	 */
	private static final String SERVICE_TYPE_MOBILE_V12 = "5";
	
	/**
	 * Repeat interval, in milliseconds, of the session alarm started after login: 20000 gives one
	 * broadcast every 20 seconds.
	 */
	public static final int SESSION_TIME = 20000;
	
	/**
	 * Every request is sent with an XML Content-Type. requestInfo adds a JSON Accept header for a
	 * few command types, and for the ordering list it also changes Content-Type to JSON.
	 */
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_ACCEPT_TYPE = "Accept";
	private static final String CONTENT_TYPE_XML = "application/xml";
	private static final String CONTENT_TYPE_JSON = "application/json";
	
	private static final String NULL_STRING = "null";
	
	/**
	 * Guards the lazy creation of mHttpClient in requestAddSession, so two logins started together
	 * cannot each create a client.
	 */
	private static final Object HTTP_CLIENT_INIT_LOCK = new Object();
	
	/** HTTP Client */
	private static HttpClient mHttpClient;
	/** Session ID */
	private static String mSessionId;
	/** HTTP Info */
	private static HttpConnectionConfig mHttpConfig;
	/** Handler */
	private static Handler sHandler;
	/**
	 * False means the DDNS redirection lookup still has to run before the next request.
	 * requestInfo sets it to true only after a successful lookup, so a failed lookup is tried
	 * again on the next request.
	 */
	private static boolean mCheckDdns = false;
	private static boolean mCurrentVerrion13 = true;
	/**
	 * Saved by requestAddSession. setAlarmManager uses it to build the PendingIntent and to get
	 * the AlarmManager, so a login must happen before any alarm is set or cancelled.
	 */
	private static Context mServiceContext = null;
	public static boolean isRunning = false;
	
	public static enum RequestMethod {
		GET,
		POST,
		PUT,
		DELETE
	}
	
	/**
	 * Constructor
	 */
	private WebController() {
		
	}
	
	/**
	 * Must be called before any request, because requestAddSession and requestInfo read
	 * mHttpConfig without a null check.
	 */
	public static void setHttpConfig(final HttpConnectionConfig httpConfig) {
		mHttpConfig = httpConfig;	
		// address type 1: DDNS id, so the first request looks up host and port (0: plain host and port)
		if(mHttpConfig.getAddressType() == 1) {
			mCheckDdns = false;
		} else {
			mCheckDdns = true;
		}
	}
	
	/**
	 * Set Handler
	 * @param handler
	 */
	public static void setHandler(final Handler handler) {
		// Receives every result Message. While it is null, sendMessage drops results without any
		// notice.
		sHandler = handler;
	}
	/**
	 * Send message to handler for informing that the request from application is finished
	 * @param type kind of UI event
	 * @param requestId request ID
	 * @param errorCode error code
	 * @param message parsed data or error data
	 */
	private static void sendMessage(final int type, final int requestId, final int errorCode, final Object message) {
		if (sHandler != null) {
			// what is the event type, arg1 is the caller's request ID so the caller can match the
			// reply, arg2 is the error code (0 for HTTP 200), and obj is the ResultData.
			Message msg = sHandler.obtainMessage();
			msg.what = type;
			msg.arg1 = requestId;
			msg.arg2 = errorCode;
			msg.obj = message;
			sHandler.sendMessage(msg);
		}
	}

	/**
	 * Create ResultData
	 * @param cmdType
	 * @param result
	 * @param xmlData
	 * @return ResultData
	 */
	private static ResultData makeResultData(final int cmdType, final Object result, String xmlData) {
		ResultData resultData = new ResultData();
		// "Parsable" only means a parser returned non-null. Raw text is kept only for XML
		// responses; the JSON paths pass null.
		boolean isParsable = (result != null) ? true : false;
		resultData.setParsable(isParsable);
		resultData.setType(cmdType);
		resultData.setParsingResult(result);
		resultData.setRawData(xmlData);
		return resultData;
	}
	
	/**
	 * Creates the shared client on the first login only; later logins reuse it. The login request
	 * itself is sent from a new thread, so this call returns at once.
	 */
	public static void requestAddSession(final Context context, final int requestId) {
		mServiceContext = context;
		synchronized(HTTP_CLIENT_INIT_LOCK) {
			if (mHttpClient == null) {
				mHttpClient = new DefaultHttpClient();
				HttpParams httpParameters = mHttpClient.getParams();
				// Connect and read timeouts are both 15 seconds. When either runs out, requestInfo
				// reports error code 408.
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
				HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
			}
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Hashtable rejects null values, so the id, the encrypted password and the ip must
				// all be non-null. A null throws NullPointerException on this thread, and then no
				// result Message is sent.
				Hashtable<String, String> dataTable = new Hashtable<String, String>();
				String id = mHttpConfig.getId();
				String passwd = mHttpConfig.getPassword();
				// The password is sent encrypted by MyCrypto.encrypt under a constant key string,
				// never in its plain form.
				String encodePasswd = MyCrypto.encrypt("SEED_KEY_PLACEHOLDER", passwd);
				// The device's local address from Utils.getLocalIp goes through
				// MyCrypto.convertStringToDec before it is placed in the IP field.
				String ip = MyCrypto.convertStringToDec(Utils.getLocalIp(context));
				
				dataTable.put("ID", id);
				dataTable.put("Password", encodePasswd);
				dataTable.put("IP", ip);
				final String version = (mCurrentVerrion13 ? SERVICE_TYPE_MOBILE_V13 : SERVICE_TYPE_MOBILE_V12);
				dataTable.put("Service", version);
				dataTable.put("ClientVersion", CLIENT_VERSION_MOBILE);
				// The table entries become the children of a LOGINREQUEST XML element, which is
				// the POST body.
				String data = WebParser.createXMLData("LOGINREQUEST", dataTable);
				final String addLoginURI = "/V1/Session";
				Log.d(TAG, "[requestAddSession] URL : /V1/Session");
				HttpEntity httpEntity = null;
				try {
					// If this encoding fails, the entity stays null and requestInfo sends the POST
					// with no body.
					httpEntity = new StringEntity(data, "UTF-8");
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Goes through the same serialized requestInfo as every other request; on success
				// that method stores the session ID and starts the session alarm.
				requestInfo(requestId, RequestMethod.POST, addLoginURI, RequestCmdType.REQ_CMD_INSERT_SESSION, httpEntity);
			}
		});
			
		t.start();
	}
	
	/**
	 * Sends nothing itself. It only restarts the repeating alarm that broadcasts the session
	 * action every SESSION_TIME milliseconds.
	 */
	public static void requestPutSession() {
		if (mHttpClient == null) {
			return;
		}
		setAlarmManager(SESSION_TIME);
	}

	/**
	 * Unlike the other request methods, this one answers even when there is no client: it posts
	 * -1000000 with an empty delete-session result, so a logout request always gets a reply.
	 */
	public static void requestDeleteSession(final int requestId) {
		if (mHttpClient == null) {
			sendMessage(ServerController.HANDLER_HTTP_RESULT, requestId, -1000000, makeResultData(RequestCmdType.REQ_CMD_DELETE_SESSION, null, null));
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// DELETE on the same path that the login POST uses.
				final String deleteLoginURI = "/V1/Session";
				Log.d(TAG, "[requestDeleteSession] URL : " + deleteLoginURI);
				requestInfo(requestId, RequestMethod.DELETE, deleteLoginURI, RequestCmdType.REQ_CMD_DELETE_SESSION, null);
			}
		});
		t.start();
	}
	
	/**
	 * The request methods from here on share one pattern: return with no Message if there is no
	 * client; otherwise start a thread that builds the path and sends a GET through the
	 * three-argument requestInfo.
	 */
	public static void requestSiteList(final int requestId) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final String SITE_LIST_URL = "/V1/Domain/Site";
				Log.d(TAG, "[requestSiteList] URL : " + SITE_LIST_URL);
				requestInfo(requestId, SITE_LIST_URL, RequestCmdType.REQ_CMD_NEW_SITE_LIST);
			}
		});
		t.start();
	}
	
	/**
	 * The uid is appended as text; for example, 7 gives "/V1/Domain/UserGroup/7".
	 */
	public static void requestUserGroup(final int requestId, final int userGroupUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /V1/Domain/UserGroup/{user_group_uid}
				final String USER_GROUP_URL = "/V1/Domain/UserGroup/"+userGroupUid;
				Log.d(TAG, "[requestUserGroup] URL : " + USER_GROUP_URL);
				requestInfo(requestId, USER_GROUP_URL, RequestCmdType.REQ_CMD_NEW_USER_GROUP);
			}
		});
		t.start();
	}
	
	/**
	 * This command type is sent with a JSON Accept header and read from the response stream by
	 * getJsonParsed, not as text.
	 */
	public static void requestChannelsInUserGroup(final int requestId, final int userGroupUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /V1/Domain/UserGroup/{user_group_uid}/Permission
				final String CHANNELS_IN_USER_GROUP_URL = "/V1/Domain/UserGroup/"+userGroupUid+"/Permission";
				Log.d(TAG, "[requestChannelsInUserGroup] URL : " + CHANNELS_IN_USER_GROUP_URL);
				requestInfo(requestId, CHANNELS_IN_USER_GROUP_URL, RequestCmdType.REQ_CMD_CHANNELS_IN_USER_GROUP);
			}
		});
		t.start();
	}
	
	/**
	 * It asks for JSON, but requestInfo still reads this response as text and passes it to
	 * parseMediaGatewayList through getParsingData.
	 */
	public static void requestMediaGatewayList(final int requestId) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final String MEDIA_GATEWAY_LIST_URL = "/v2/components?component_type=mediagateway";
				Log.d(TAG, "[requestMediaGatewayList] URL : " + MEDIA_GATEWAY_LIST_URL);
				requestInfo(requestId, MEDIA_GATEWAY_LIST_URL, RequestCmdType.REQ_CMD_MEDIA_GATEWAY_LIST);
			}
		});
		t.start();
	}
	
	public static void requestLayoutsInUserGroup(final int requestId, final int userGroupUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /V1/Domain/UserGroup/{user_group_uid}/Layouts
				final String LAYOUTS_IN_USER_GROUP_URL = "/V1/Domain/UserGroup/"+userGroupUid+"/Layouts";
				Log.d(TAG, "[requestLayoutsInUserGroup] URL : " + LAYOUTS_IN_USER_GROUP_URL);
				requestInfo(requestId, LAYOUTS_IN_USER_GROUP_URL, RequestCmdType.REQ_CMD_LAYOUTS_IN_USER_GROUP);
			}
		});
		t.start();
	}
	
	public static void requestUserGroupLayoutList(final int requestId, final int userGroupUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /V1/Management/Preference/Layout/UserGroup/{user_group_uid}
				final String USER_GROUP_LAYOUT_LIST_URL = "/V1/Management/Preference/Layout/UserGroup/"+userGroupUid;
				Log.d(TAG, "[requestUserGroupLayoutList] URL : " + USER_GROUP_LAYOUT_LIST_URL);
				requestInfo(requestId, USER_GROUP_LAYOUT_LIST_URL, RequestCmdType.REQ_CMD_USER_GROUP_LAYOUT_LIST);
			}
		});
		t.start();
	}
	
	/**
	 * For example, userGroupUid 3 puts usergroup=3 in the query. The response is parsed from the
	 * stream by parseJsonDeviceList.
	 */
	public static void requestDeviceList(final int requestId, final int userGroupUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final String DEVICE_LIST_URL = "/v2/devices?device_type=samsung&usergroup=" + userGroupUid+"&depth=deep";
				Log.d(TAG, "[requestDeviceList] URL : " + DEVICE_LIST_URL);
				requestInfo(requestId, DEVICE_LIST_URL, RequestCmdType.REQ_CMD_DEVICE_LIST);
			}
		});
		t.start();
	}
	
	/**
	 * deviceId and cameraUid fill the device and channel segments; for example, 12 and 2 give
	 * "/v2/devices/12/channels/2/preset".
	 */
	public static void requestPresetList(final int requestId, final int deviceId, final int cameraUid) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /v2/devices/{device_idx}/channels/{channel_idx}/preset
				final String PRESET_LIST_URL = "/v2/devices/"+deviceId+"/channels/"+cameraUid+"/preset";
				Log.d(TAG, "[requestDeviceList] URL : " + PRESET_LIST_URL);
				requestInfo(requestId, PRESET_LIST_URL, RequestCmdType.REQ_CMD_PRESET_LIST);
			}
		});
		t.start();
	}
	
	/**
	 * The path includes the site uid. This is the one request whose Content-Type and Accept are
	 * both set to JSON.
	 */
	public static void requestOrderingList(final int requestId, final int siteId) {
		if (mHttpClient == null) {
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// /V1/Domain/Site/{site_uid}/ordering
				final String ORDERING_LIST_URL = "/V1/Domain/Site/"+siteId+"/ordering";
				Log.d(TAG, "[requestOrderingList] URL : " + ORDERING_LIST_URL);
				requestInfo(requestId, ORDERING_LIST_URL, RequestCmdType.REQ_CMD_ORDERING_LIST);
			}
		});
		t.start();
	}
	/**
	 * Parse the JSON data of the input stream.
	 * @param requestCmdType request type
	 * @param inputStream data
	 * @return parsed data
	 * @throws Exception
	 */	
	private static Object getJsonParsed(final int requestCmdType, final InputStream inputStream)
			throws Exception {
		Object parsedData = null;

		// Only three command types have a JSON parser here; any other type returns null. Parser
		// exceptions are logged and swallowed, so the caller gets a null result instead of an
		// exception.
		switch (requestCmdType) {
		case RequestCmdType.REQ_CMD_DEVICE_LIST:
		{
			try {
				parsedData = WebParser.parseJsonDeviceList(inputStream);
			} catch (Exception e) {
				Log.e(TAG, "[getJsonParsed] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_CHANNELS_IN_USER_GROUP:
		{
			try {
				parsedData = WebParser.parseJsonChannelsInUserGroup(inputStream);
			} catch (Exception e) {
				Log.e(TAG, "[getJsonParsed] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_ORDERING_LIST:
		{
			try {
				parsedData = WebParser.parseJsonOrderingList(inputStream);
			} catch (Exception e) {
				Log.e(TAG, "[getJsonParsed] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;	
		}
		
		return parsedData;
	}
	
	/**
	 * Parse the XML response body.
	 * @param requestCmdType request type
	 * @param responseBody response body
	 * @return parsed data
	 * @throws XmlPullParserException
	 * @throws IOException
	 */	
	private static Object getParsingData(final int requestCmdType, final String responseBody)
			throws XmlPullParserException, IOException {
		Object parsedData = null;

		// Command types not listed, such as session delete and update, return null, and their
		// outcome then rests only on the error code. Parser exceptions are logged and turned into
		// a null result.
		switch (requestCmdType) {
		case RequestCmdType.REQ_CMD_INSERT_SESSION:
		{
			try {
				parsedData = WebParser.parseSessionData(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_NEW_SITE_LIST:
		{
			try {
				parsedData = WebParser.parseSiteList(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_NEW_USER_GROUP:
		{
			try {
				parsedData = WebParser.parseUserGroup(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_DEVICE_LIST:
		{
			try {
				parsedData = WebParser.parseDeviceList(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
			break;
		case RequestCmdType.REQ_CMD_CHANNELS_IN_USER_GROUP:
		{
			try {
				parsedData = WebParser.parseChannelsInUserGroup(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_MEDIA_GATEWAY_LIST:
		{
			try {
				parsedData = WebParser.parseMediaGatewayList(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_LAYOUTS_IN_USER_GROUP:
		{
			try {
				parsedData = WebParser.parseLayoutsInUserGroup(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_USER_GROUP_LAYOUT_LIST:
		{
			try {
				parsedData = WebParser.parseUserGroupLayoutList(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		case RequestCmdType.REQ_CMD_PRESET_LIST:
		{
			try {
				parsedData = WebParser.parsePresetList(responseBody);
			} catch (Exception e) {
				Log.e(TAG, "[getParsingData] Exception");
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		break;
		
		}
		
		return parsedData;
	}

	/**
	 * Send a GET request to the server
	 * @param requestId request ID
	 * @param requestURI request path
	 * @param requestCmdType request type
	 */
	private static void requestInfo(final int requestId, final String requestURI, final int requestCmdType) {
		requestInfo(requestId, RequestMethod.GET, requestURI, requestCmdType, null);
	}
	
	/**
	 * Line breaks are dropped, so the lines are joined with no separator. The default charset is
	 * used, and the stream is left open for the caller to manage.
	 */
	public static String fromStream(InputStream in) throws IOException
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder out = new StringBuilder();
	    String line;
	    while ((line = reader.readLine()) != null) { 
	        out.append(line);
	    }
	    return out.toString();
	}
	
	/**
	 * The whole call holds the class lock, so mSessionId, mCheckDdns and mHttpClient are only
	 * changed one request at a time. A slow request, up to the 15-second timeouts, holds up every
	 * other queued request.
	 */
	public synchronized static void requestInfo(final int requestId, final RequestMethod requestMethod, final String requestURI, final int requestCmdType, HttpEntity httpEntity) {
		// Session-refresh results go to HANDLER_SESSION_BROADCAST_RESULT instead, both when the
		// DDNS lookup fails and for a PUT.
		int controlType = ServerController.HANDLER_HTTP_RESULT;
		
		if(mCheckDdns == false) {
			// If the lookup fails, its own return code is reported as the error code and no HTTP
			// request is sent. A delete-session request still stops the alarm, unregisters the
			// receiver and discards the client, so logout finishes even when the server cannot be
			// reached.
			int redirectionRet = getRedirectionUrl(mHttpConfig.getDdnsId());
			if(redirectionRet != Redirection.ON) {
				if(requestCmdType == RequestCmdType.REQ_CMD_UPDATE_SESSION) {
					controlType = ServerController.HANDLER_SESSION_BROADCAST_RESULT;					
				}
				sendMessage(controlType, requestId, redirectionRet, makeResultData(requestCmdType, null, null));
				if(requestCmdType == RequestCmdType.REQ_CMD_DELETE_SESSION) {
					setAlarmManager(0);	
					sHandler.sendEmptyMessage(ServerController.UNREGISTER_SESSION_BROADCAST_RECEIVER);
					mHttpClient.getConnectionManager().shutdown();
					mHttpClient = null;
				}
				return;
			}
			mCheckDdns = true;
		}
		// Joins the configured host and port, which a redirection may just have replaced, with the
		// path.
		final String url = mHttpConfig.getUrl(requestURI);
				
		HttpRequestBase httpRequest = null;
		switch(requestMethod) {		
			case GET:
				httpRequest = new HttpGet(url);
				break;
				
			case POST:
			{
				httpRequest = new HttpPost(url);
				if(httpEntity != null) {
					((HttpPost) httpRequest).setEntity(httpEntity);
				}
				break;
			}
			
			case PUT:
			{
				httpRequest = new HttpPut(url);
				if(httpEntity != null) {
					((HttpPut) httpRequest).setEntity(httpEntity);				
				}
				if(requestCmdType == RequestCmdType.REQ_CMD_UPDATE_SESSION) {
					controlType = ServerController.HANDLER_SESSION_BROADCAST_RESULT;					
				}				
				break;
			}
			
			case DELETE:
				httpRequest = new HttpDelete(url);
				break;
		
		}		
		
		// One timestamp feeds both the x-ssm-date header and the HMAC input, so the server can
		// rebuild the same signed string.
		final long currentTime = System.currentTimeMillis(); 
		
		if(httpRequest != null) {			
			httpRequest.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_XML);
			
			if(requestCmdType == RequestCmdType.REQ_CMD_MEDIA_GATEWAY_LIST || requestCmdType == RequestCmdType.REQ_CMD_DEVICE_LIST
					|| requestCmdType == RequestCmdType.REQ_CMD_CHANNELS_IN_USER_GROUP ) {
				httpRequest.setHeader(HEADER_ACCEPT_TYPE, CONTENT_TYPE_JSON);
			}
			
			if(requestCmdType == RequestCmdType.REQ_CMD_ORDERING_LIST ) {
				httpRequest.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
				httpRequest.setHeader(HEADER_ACCEPT_TYPE, CONTENT_TYPE_JSON);
			}
			
			httpRequest.setHeader("x-ssm-date", String.valueOf(currentTime));
			
			// The HMAC key is the configured password. A constant fallback is used when the
			// password is null or empty.
			String key = mHttpConfig.getPassword();
			if(TextUtils.isEmpty(key)) {
				key = "DEFAULT_KEY_PLACEHOLDER";
			}
			
			// Authorization: "TSM " + base64("<session or user id>:" + HmacSHA256("<uri>:<time>", key))
			try {
				// Only the path (with any query) and the time are signed, not the host. For
				// example, "/V1/Domain/Site" at time 1000 signs "/V1/Domain/Site:1000". Before a
				// login succeeds, mSessionId is null, and string concatenation writes it as
				// "null".
				if(mCurrentVerrion13) {
					String hashStr = requestURI;
					hashStr += ":" + currentTime;
					String encryptedKey= MyCrypto.encryptByHmacSHA256(hashStr, key);
					encryptedKey = mSessionId + ":" + encryptedKey; 
					encryptedKey = Base64.encodeToString(encryptedKey.getBytes("UTF-8"), Base64.NO_WRAP);
					httpRequest.setHeader("Authorization", "TSM " + encryptedKey);
				}else {
					String hashStr = requestURI;
					hashStr += ":" + currentTime;
					String encryptedKey= MyCrypto.encryptByHmacSHA256(hashStr, key);
					encryptedKey = mHttpConfig.getId() + ":" + encryptedKey; 
					encryptedKey = Base64.encodeToString(encryptedKey.getBytes("UTF-8"), Base64.NO_WRAP);
					httpRequest.setHeader("Authorization", "TSM " + encryptedKey);	
				}
			}catch(Exception e) {
				e.printStackTrace();
			}			
			
			int errorCode = 0;
			// Starts with an empty result, so every catch branch below has a ResultData to send.
			ResultData result = makeResultData(requestCmdType, null, null);
			
			try {
				// Execute HTTP Request
				HttpResponse response = mHttpClient.execute(httpRequest);				
				
				HttpEntity resEntity = response.getEntity();
				String xmlData = null;
				// These three types are parsed straight from the stream; xmlData stays null, so no
				// raw text is kept for them.
				if(requestCmdType == RequestCmdType.REQ_CMD_DEVICE_LIST) {
					InputStream is = resEntity.getContent();
					// If the entity has no content stream, the empty starting result is kept.
					if (is != null) {
						Object data = getJsonParsed(requestCmdType, is);
						result = makeResultData(requestCmdType, data, xmlData);
					}
				} else if(requestCmdType == RequestCmdType.REQ_CMD_CHANNELS_IN_USER_GROUP) {
					InputStream is = resEntity.getContent();
					if (is != null) {
						Object data = getJsonParsed(requestCmdType, is);
						result = makeResultData(requestCmdType, data, xmlData);
					}
				} else if(requestCmdType == RequestCmdType.REQ_CMD_ORDERING_LIST) {
					InputStream is = resEntity.getContent();
					if (is != null) {
						Object data = getJsonParsed(requestCmdType, is);
						result = makeResultData(requestCmdType, data, xmlData);
					}
				} 
				else {
					// UTF-8 is used only when the response does not state a charset.
					xmlData = EntityUtils.toString(resEntity, "UTF-8");
					
					Object data = getParsingData(requestCmdType, xmlData);
					result = makeResultData(requestCmdType, data, xmlData);
				}
				// The body is parsed before the status is checked, so an error body goes through
				// the parser too. The error code is the HTTP status, except that 200 becomes 0.
				errorCode = getErrorCode(response);
				// If login parsing returned null, getSessionId throws NullPointerException; the
				// generic catch below then reports it as -1000000.
				if(errorCode == 0 && requestCmdType == RequestCmdType.REQ_CMD_INSERT_SESSION) {
					LOGINRESPONSE loginResponse = (LOGINRESPONSE) result.getParsingResult();					
					mSessionId = loginResponse.getSessionId();
					// Posts the request to register the session receiver, then starts the
					// repeating session alarm.
					sHandler.sendEmptyMessage(ServerController.REGISTER_SESSION_BROADCAST_RECEIVER);
					requestPutSession();
				}else if((errorCode == 704 || errorCode == 705) && (requestCmdType == RequestCmdType.REQ_CMD_INSERT_SESSION)) {
					try {
						String lockTimeStr = response.getHeaders("LockTime")[0].getValue();
						LOGINRESPONSE loginResponse = new LOGINRESPONSE();
						loginResponse.setLockTime(Utils.parseInt(lockTimeStr, 0));
						result = makeResultData(requestCmdType, loginResponse, xmlData);
					}catch(Exception e) {
						Log.e(TAG, "[requestInfo] LockTime Parsing Exception");
						Log.e(TAG, Log.getStackTraceString(e));
					}
				}
				sendMessage(controlType, requestId, errorCode, result);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				errorCode = 408;
				sendMessage(controlType, requestId, errorCode, result);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				errorCode = 408;
				sendMessage(controlType, requestId, errorCode, result);
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = -1000000;
				sendMessage(controlType, requestId, errorCode, result);
			} finally {
				// Runs for a delete-session request whatever the outcome: it cancels the alarm
				// (interval 0), unregisters the receiver, and drops the client so that later
				// request methods return early until the next login.
				if(requestCmdType == RequestCmdType.REQ_CMD_DELETE_SESSION) {
					setAlarmManager(0);
					sHandler.sendEmptyMessage(ServerController.UNREGISTER_SESSION_BROADCAST_RECEIVER);
					if(mHttpClient != null) {
						mHttpClient.getConnectionManager().shutdown();
						mHttpClient = null;
					}	
				}	
			}	
		}			
	}
	
	private static void setAlarmManager(int intervalMillis) {
		Log.i(TAG, "[setAlarmManager] intervalMillis : " + intervalMillis);
		Intent intent = new Intent("ssm.session.request");
		// The same action and request code 0 give back the same PendingIntent, so cancel removes
		// any earlier alarm before a new one is set. An interval of 0 or less only cancels.
		PendingIntent sender = PendingIntent.getBroadcast(mServiceContext, 0, intent, 0);

		AlarmManager am = (AlarmManager) mServiceContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		if(intervalMillis > 0) {
			// On the elapsed-realtime clock, with device wake-up. For example, 20000 fires 20
			// seconds from now and then every 20 seconds after that.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+intervalMillis, intervalMillis, sender);
		}
	}
	
	/**
	 * Get redirection information
	 * @param ddnsId string of id to get Redirection
	 * @return errorCode
	 */
	private static int getRedirectionUrl(final String ddnsId) {
		// SERVER_ERROR is returned if building the Redirection or running setRedirection throws.
		// Only ON updates the host, the port and the config's own DDNS flag.
		int errorCode = Redirection.SERVER_ERROR;
		
		try {
			Redirection redirection = new Redirection(ddnsId);
			errorCode = redirection.setRedirection();
			if(errorCode == Redirection.ON) {
				Log.i(TAG, "[getRedirectionUrl] Redirection.ON");
				mHttpConfig.setHost(redirection.getRedirectionHost());
				mHttpConfig.setPort(redirection.getRedirectionWebPort());
				mHttpConfig.setCheckDdns(true);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
	
	/**
	 * Only 200 becomes 0, the code callers treat as success. Any other status, such as 201 or 204,
	 * passes through unchanged as an error code.
	 */
	private static int getErrorCode(HttpResponse httpResponse) throws Exception {
		int errorCode = httpResponse.getStatusLine().getStatusCode();
		if(errorCode == HttpStatus.SC_OK) {
			errorCode = 0;
		}
		return errorCode;
	}
}
