/*
 * Runs the login sequence as a chain of server requests driven by its own result callback: each
 * successful response is parsed, stored in LoginInfo, and triggers the next request. The order is
 * session creation, site list, user group, channel and layout mappings, media gateways, devices,
 * per-site ordering lists, and finally system info for each gateway. A single shared instance owns
 * one ServerController that reports back to onHttpResult, so setServerInfo must come before login,
 * and progress is kept in instance counters rather than in the requests. A failure after session
 * creation requests session deletion, and the delete result carries the last saved error code to
 * the caller's listener. Completion sets LoginInfo's init flag and reports error code 0.
 */
package com.bravidex.ssm.login;

import android.content.Context;
import android.util.SparseArray;

import com.bravidex.ssm.TheApp;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;
import com.samsung.techwin.ssm.control.ServerController.OnQueryListener;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.domain.ORDERINGLIST;
import com.samsung.techwin.ssm.information.domain.ORDERINGSITELIST;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITELIST;
import com.samsung.techwin.ssm.information.domain.USERGROUP;
import com.samsung.techwin.ssm.information.domain.USERGROUPLIST;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGLIST;
import com.samsung.techwin.ssm.information.management.LAYOUTLIST;
import com.samsung.techwin.ssm.information.mediagateway.DEVICEINFOLIST;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAYLIST;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;

/**********************************************************************************************************************/
/** NAME      : LoginManager.java
/** =====================================================
/** Purpose : 로그인 과정 관련된 HttpRequest를 관리한다
/**********************************************************************************************************************/
public class LoginManager implements OnQueryListener {

	private static final String TAG = "LoginManager";

	/**
	 * Created eagerly when the class loads; getInstance returns this one object, so the fields
	 * below are shared by every caller of login and logout.
	 */
	private static final LoginManager singleton = new LoginManager();

	private ServerController serverController;
	/**
	 * Caller's listener, set by login; it receives the final outcome: completion, an AddSession
	 * failure, or the delete-session result that ends a failed chain.
	 */
	private OnQueryListener listener;

	/**
	 * Kept from login; media gateway addresses are processed only when this is non-null.
	 */
	private Context context = null;

	/**
	 * Set by setServerInfo; its id and password are reused as credentials for every media gateway
	 * query, and it is copied into LoginInfo at the device list step, so it has to be set before
	 * login.
	 */
	private ServerInfo serverInfo;

	/** AutoLogout 필드 */
	private boolean mAutoLogout = false;

	private int requestId;// 가장 마지막에 호출된 Request ID를 기억
	/**
	 * Written by saveResult after every handled step except the delete-session result; the saved
	 * errorCode can be the substituted -1000000 rather than the code the server returned.
	 */
	private int errorCode;// 가장 마지막에 호출된 errorCode를 기억
	private ResultData response;  // 가장 마지막에 호출된 response를 기억

	/** Media Gateway Index */
	private int mMGqueryIndex = 0;
	/** Media Gateway Count */
	private int mMGCount = 0;
	/** Media Gateway Array 필드 */
	private SparseArray<MEDIAGATEWAY> mMediaGatewayArray;

	/** SiteSize 필드 */
	private int mSiteSize;
	/** SiteUid[] 필드 */
	private int mSiteUid[];
	/** SiteCount 필드 */
	private int mSiteCount;


	/**********************************************************************************************************************/
	/** Constructor name : LoginManager
	/** InParam : null
	/** Description : singleton Pattern.
	/**********************************************************************************************************************/
	private LoginManager() {
		// Passing this as the listener routes every result for a request sent through this
		// controller into onHttpResult.
		serverController = new ServerController(this,null);
	}

	public static LoginManager getInstance() {
		return singleton;
	}

	/**********************************************************************************************************************/
	/** Method name : setServerInfo
	/** InParam : ServerInfo
	/** Return Value : null
	/** Description : serverController 객체의 setWebHttpConfig()을 호출하여 현재 수행중인 session이 실행한 중인 server configuration를 수정하도록 한다.
	/**********************************************************************************************************************/
	public void setServerInfo(ServerInfo serverInfo) {
		// Stored as well as applied, because the later gateway queries and the device list step
		// read the same object.
		this.serverInfo = serverInfo;

		HttpConnectionConfig config = getHttpConnectionConfig(serverInfo);
		serverController.setWebHttpConfig(config);
	}

	/**********************************************************************************************************************/
	/** Method name : getHttpConnectionConfig
	/** InParam : ServerInfo
	/** Return Value : HttpConnectionConfig
	/** Description : ServerInfo로 부터 용도에 맞는 HttpconnectionConfig 개체를 생성한다
	/**********************************************************************************************************************/
	private HttpConnectionConfig getHttpConnectionConfig(ServerInfo serverInfo) {
		HttpConnectionConfig httpConfig = new HttpConnectionConfig();

		int addressType = serverInfo.mAddressType;

		String host = serverInfo.mHost;
		int port = serverInfo.mPort;

		String ddnsId = serverInfo.mDdnsId;

		String id = serverInfo.mId;
		String password = serverInfo.mPassword;

		// Only the two known address types produce a configured object; any other type returns a
		// config on which setConfig was never called.
		if (addressType == ServerInfo.TYPE_IP) { // IP mode
			httpConfig.setConfig(id, password, host, port);
		} else if (addressType == ServerInfo.TYPE_DDNS) { // DDNS mode
			httpConfig.setConfig(id, password, ddnsId);
		}

		return httpConfig;
	}

	/**********************************************************************************************************************/
	/** Method name : getHttpConnectionConfig
	/** InParam : ServerInfo, MEDIAGATEWAY
	/** Return Value : HttpConnectionConfig
	/** Description : 특정 MEDIAGATEWAY에 대해 ServerInfo로 부터 용도에 맞는 HttpconnectionConfig 개체를 생성한다
	/**********************************************************************************************************************/
	private HttpConnectionConfig getHttpConnectionConfig(ServerInfo serverInfo, MEDIAGATEWAY mediagateway) {
		HttpConnectionConfig httpConfig = new HttpConnectionConfig();

		String id = serverInfo.mId;
		String password = serverInfo.mPassword;

		// Host and port come from the gateway's current address, which the system info retry may
		// have switched between LAN and WAN, while the credentials stay those of the server login.
		String host = mediagateway.getAddress();
		int port = mediagateway.getHttpPort();

		mediagateway.getDdnsId();

		mediagateway.getWanAddress();
		mediagateway.getDdnsActivate();

		httpConfig.setConfig(id, password, host, port);

		return httpConfig;
	}
	/**********************************************************************************************************************/
	/** Method name : login
	/** InParam : Context, OnQueryListener
	/** Return Value : null
	/** Description : Session 요청을 시작한다
	/**********************************************************************************************************************/
	public void login(Context context, OnQueryListener listener) {

		TheApp.ShowLog("d", TAG, "############ login()");
		// Stored because onHttpResult forwards the final outcome to this listener and uses the
		// context for gateway address processing.
		this.listener = listener;
		this.context = context;

		// Cleared first so LoginInfo does not report a completed login while the new chain runs;
		// only the end of the system info phase sets it back to true.
		LoginInfo.setInit(false);

		serverController.requestAddSession(context);
	}

	/**********************************************************************************************************************/
	/** Method name : logout
	/** InParam : boolean, OnQueryListener
	/** Return Value : null
	/** Description : autoLogout On/Off Flag를 갱신하고 serverController 객체의 requestDeleteSession()을 호출하여 Session 삭제를
	/**               요청한다
	/**********************************************************************************************************************/
	public void logout(boolean autoLogout, OnQueryListener listener) {
		TheApp.ShowLog("d", TAG, "############ logout()");
		// Read when the delete-session result arrives: true suppresses the listener callback for
		// that result.
		mAutoLogout = autoLogout;
		serverController.requestDeleteSession();
	}

	/**********************************************************************************************************************/
	/** Method name : getRequestId
	/** InParam : null
	/** Return Value : int
	/** Description : 제일 최근 실행된 Session Request에 대한 Request ID를 반환한다
	/**********************************************************************************************************************/
	public int getRequestId(){
		return requestId;
	}

	/**********************************************************************************************************************/
	/** Method name : getErrorCode
	/** InParam : null
	/** Return Value : int
	/** Description : 제일 최근 실행된 Session Request에 대한 ErrorCode를 반환한다
	/**********************************************************************************************************************/
	public int getErrorCode(){
		return errorCode;
	}

	/**********************************************************************************************************************/
	/** Method name : getResponse
	/** InParam : null
	/** Return Value : ResultData
	/** Description : 제일 최근 실행된 Session Request에 대한 response를 반환한다, null을 리턴할수도 있다
	/**********************************************************************************************************************/
	public ResultData getResponse(){
		return response;
	}

	/**********************************************************************************************************************/
	/** Method name : onHttpResult
	/** InParam : int requestID, int errorCode, ResultData response
	/** Return Value : null
	/** Description : ServerController로 부터 Http Result를 수신하면 ErrorCode를 체크해 Error가 발생하면 DeleteSession을 그렇지 않으면
	/**               다음 Proccess로 전이한다
	/**********************************************************************************************************************/
	@Override
	public void onHttpResult(int requestId, int errorCode, ResultData response) {
		// Stays -1 when response is null, which sends the result to the default case.
		int requestType = -1;
		if(response != null) {
			requestType = response.getType();
			TheApp.ShowLog("d", TAG, "############ onHttpResult() requestType : "+requestType+", errorCode : "+errorCode);
		}else {
			TheApp.ShowLog("d", TAG, "############ onHttpResult() response is Null");
		}

		switch (requestType) {
			//AddSession
			case ResultData.TYPE_ADD_SESSION: {
				// AddSession failures go straight to the listener instead of requesting session
				// deletion as the later steps do.
				if (errorCode == 0) {
					if(response != null) {
						LOGINRESPONSE parsingResult = (LOGINRESPONSE) response.getParsingResult();
						if(parsingResult != null) {
							LoginInfo.setLoginResponse(parsingResult);
							serverController.requestSiteList();
						}else {
							// The same code -1000000 replaces the server's code whenever a
							// response or its parsed result is missing, here and in every later
							// step.
							errorCode = -1000000;
							listener.onHttpResult(requestId, errorCode, response);
						}
					}else {
						errorCode = -1000000;
						listener.onHttpResult(requestId, errorCode, response);
					}
				} else {
					// Server 접속 에러 일때
					listener.onHttpResult(requestId, errorCode, response);
				}
				// Saved after the branch, so getErrorCode reflects any substituted code.
				saveResult(requestId, errorCode, response);
				break;
			}

			//DeleteSession
			case ResultData.TYPE_DELETE_SESSION: {
				//Auto Logout이 아닐경우 넘어간다.
				if (!mAutoLogout) {
					// Runs both for a user logout and for a delete triggered by a failed login
					// step; it reports this.errorCode, the code saved for the previous step, not
					// the delete call's own code, so a failed chain reaches the listener with the
					// failing step's code.
					LoginInfo.setInit(false);
					listener.onHttpResult(requestId, this.errorCode, response);
				}
				// Reset after every delete result, so the suppression applies to one logout only.
				mAutoLogout = false;
				break;
			}
			//SiteList
			case ResultData.TYPE_SITE_LIST:
				if (errorCode == 0) {
					if(response != null) {
						SITELIST parsingResult = (SITELIST) response.getParsingResult();
						if(parsingResult != null) {
							LoginInfo.setSiteList(parsingResult);

							LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
							// The user group uid from the stored login response keys this and
							// every later per-group request.
							int userGroupUid = loginRes.getUserGroupUid();

							serverController.requestUserGroup(userGroupUid);
						}else {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					}else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				}else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;

			//UserGroup
			case ResultData.TYPE_USER_GROUP:
				if (errorCode == 0) {
					if(response != null) {
						USERGROUPLIST parsingResult = (USERGROUPLIST) response.getParsingResult();
						if(parsingResult != null) {

							SparseArray<USERGROUP> userGroupArray = parsingResult.getUserGroupArray();
							// Only the first entry of the returned group list is stored as the
							// user's group.
							USERGROUP userGroup = userGroupArray.valueAt(0);
							LoginInfo.setUserGroup(userGroup);

							LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
							int userGroupUid = loginRes.getUserGroupUid();

							serverController.requestChannelsInUserGroup(userGroupUid);
						}else {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					}else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				}else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;

			//ChannelsInUserGroup
			case ResultData.TYPE_CHANNELS_IN_USER_GROUP:
				if (errorCode == 0) {
					if(response != null) {
						USERGROUPMAPPINGLIST parsingResult = (USERGROUPMAPPINGLIST)response.getParsingResult();
						if(parsingResult != null) {

							LoginInfo.setChannelsInUserGroup(parsingResult);

							LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
							int userGroupUid = loginRes.getUserGroupUid();
							serverController.requestUserGroupLayoutList(userGroupUid);

						}else {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					}else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				}else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;

			//DeviceList
			case ResultData.TYPE_DEVICE_LIST: {
				if (errorCode == 0) {
					if (response != null) {
						DEVICEINFOLIST parsingResult = (DEVICEINFOLIST) response.getParsingResult();
						// Stored here, so LoginInfo holds the server info once the device list has
						// arrived; the logout screen reads it back from there to delete the
						// session.
						LoginInfo.setServerInfo(serverInfo);
						LoginInfo.setDeviceInfoList(parsingResult);
						// This starts the per-site ordering list requests, and the chain continues
						// in case 5025. A site list without sites ends the login as a missing
						// result.
						if (!setOrderingList()) {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					} else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				} else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;
			}

			//MediaGatewayList
			case ResultData.TYPE_MEDIA_GATEWAY_LIST: {
				if (errorCode == 0) {
					if (response != null) {
						MEDIAGATEWAYLIST parsingResult = (MEDIAGATEWAYLIST) response.getParsingResult();

						if(parsingResult != null) {
							LoginInfo.setMediaGatewayList(parsingResult);

							//Update Address
							mMediaGatewayArray = parsingResult.getMediaGatewayArray();
							if (mMediaGatewayArray != null) {
								// This count bounds requestSystemInfo, so a null gateway array
								// leaves it at 0 and the system info phase ends at once.
								mMGCount = mMediaGatewayArray.size();
								// Context is set only by login, so address processing is skipped
								// if this result arrives without a prior login call.
								if(context != null){
									LoginInfo.processMediaGatewayAddresses(context);
								}
							}else {
								mMGCount = 0;
							}

							LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
							int userGroupUid = loginRes.getUserGroupUid();

							// Devices are requested only after gateways, and the device step then
							// starts the ordering lists.
							serverController.requestDeviceList(userGroupUid);
						}else
						{
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					} else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				} else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;
			}

			//LayoutList
			case ResultData.TYPE_USER_GROUP_LAYOUT_LIST:
				if(errorCode == 0) {
						if(response != null) {
						LAYOUTLIST parsingResult = (LAYOUTLIST)response.getParsingResult();
						if(parsingResult != null) {
							LoginInfo.setLayoutList(parsingResult);

							LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
							int userGroupUid = loginRes.getUserGroupUid();

							serverController.requestLayoutsInUserGroup(userGroupUid);
						}else {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					}else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				}else if(errorCode == 404) {
					LOGINRESPONSE loginRes = LoginInfo.getLoginResponse();
					int userGroupUid = loginRes.getUserGroupUid();

					serverController.requestLayoutsInUserGroup(userGroupUid);
				}else {
					serverController.requestDeleteSession();
				}

				saveResult(requestId, errorCode, response);
				break;

			//LayoutsInUserGroupList
			case ResultData.TYPE_LAYOUTS_IN_USER_GROUP:
				if(errorCode == 0) {
					if (response != null) {
						USERGROUPMAPPINGLIST parsingResult = (USERGROUPMAPPINGLIST) response.getParsingResult();
						if (parsingResult != null) {
							LoginInfo.setLayoutsInUserGroup(parsingResult);

							// Media gateways are requested after layouts; the remaining order is
							// gateways, devices, ordering lists, system info.
							serverController.requestMediaGatewayList();
						} else {
							errorCode = -1000000;
							serverController.requestDeleteSession();
						}
					} else {
						errorCode = -1000000;
						serverController.requestDeleteSession();
					}
				}else {
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;

			//SystemInfo Response
			case ResultData.TYPE_SYSTEM_INFO: {
				if (response!=null) {
					SYSTEMINFOLIST parsingResult = (SYSTEMINFOLIST) response.getParsingResult();
					// requestSystemInfo increments mMGqueryIndex after sending, so the gateway
					// this response belongs to sits at index minus one. Example: after the first
					// gateway is sent the index is 1, so this reads entry 0.
					int index = mMGqueryIndex-1;
					MEDIAGATEWAY mediagatway = mMediaGatewayArray.valueAt(index);
					int mediaGatewayUid = mediagatway.getUid();
					// Stored even when errorCode is nonzero, keyed by the gateway uid.
					LoginInfo.addSystemInfoList(mediaGatewayUid, parsingResult);

					// On failure the gateway's address is switched to its other known address and
					// the index rewound, so the next requestSystemInfo call resends the same
					// gateway. Example: DDNS active, address equal to WAN, LAN non-empty: the
					// address becomes LAN and the index goes from 1 back to 0. When the two
					// addresses differ, a retry from the switched address matches neither test, so
					// a second failure moves on to the next gateway.
					if (errorCode != 0) {
						boolean ddnsActivate = mediagatway.getDdnsActivate();
						// 접속 실패 시 다른 주소(WAN <-> LAN)로 바꿔 같은 Media Gateway를 다시 요청한다
						if (ddnsActivate && mediagatway.getAddress().equals(mediagatway.getWanAddress()) && mediagatway.getLanAddress().length() > 0) {
							mediagatway.setAddress(mediagatway.getLanAddress());
							mMGqueryIndex = index;
						}
						else if(!ddnsActivate && mediagatway.getAddress().equals(mediagatway.getLanAddress()) && mediagatway.getWanAddress().length() > 0){
							mediagatway.setAddress(mediagatway.getWanAddress());
							mMGqueryIndex = index;
						}
					}

					// Sends the next gateway's query, or returns false when the index has reached
					// the gateway count or the next entry is null.
					boolean bRet = requestSystemInfo();
					if (!bRet) {
						mMGqueryIndex = 0;
						// Completion path: resets the gateway index and SessionReceiver's count,
						// marks LoginInfo initialized, then reports success with code 0 whatever
						// the individual gateway results were.
						SessionReceiver.resetCount();
						LoginInfo.setInit(true);
						listener.onHttpResult(requestId, 0, response);
					}
				}
				else
				{
					errorCode = -1000000;
					serverController.requestDeleteSession();
				}
				saveResult(requestId, errorCode, response);
				break;
			}

			//GetOrderingList
			case ResultData.TYPE_ORDERING_LIST: {
				if(errorCode == 0) {
					if(response != null) {
						ORDERINGLIST parsingResult = (ORDERINGLIST)response.getParsingResult();
						// mSiteCount still holds the position of the site this response answers,
						// because requests go out one at a time in array order and the counter
						// advances only here. Example with three sites: responses are stored under
						// the uids at 0, 1 and 2, and when the counter reaches 3 the gateway
						// queries start.
						LoginInfo.setOrderingList(mSiteUid[mSiteCount], parsingResult);

						mSiteCount++;

						if(mSiteCount < mSiteSize) {
							serverController.requestOrderingList(mSiteUid[mSiteCount]);
						}else {
							// The system info phase always starts from the first gateway.
							mMGqueryIndex = 0;
							boolean bRet = requestSystemInfo();
							if (!bRet) {
								mMGqueryIndex = 0;
								SessionReceiver.resetCount();
								LoginInfo.setInit(true);
								listener.onHttpResult(requestId, 0, response);
							}
						}
					}
				}else {
					/** 이 앱 모드에서는 Permission을 -1로 두고 로그인을 계속 진행한다 */
					if(TheApp.CHANGE_APP_MODE == 900504) {
						LoginInfo.getUserGroup().setPermission(-1);
						// The remaining sites' ordering lists are not requested on this path.
						mMGqueryIndex = 0;
						boolean bRet = requestSystemInfo();
						if (!bRet) {
							mMGqueryIndex = 0;
							SessionReceiver.resetCount();
							LoginInfo.setInit(true);
							listener.onHttpResult(requestId, 0, response);
						}
					} else {
						serverController.requestDeleteSession();
					}
				}
				saveResult(requestId, errorCode, response);
				break;
			}

			default:
				// Any other type, including -1 from a null response, ends the chain: LoginInfo is
				// marked uninitialized and the raw error code is forwarded.
				saveResult(requestId, errorCode, response);

				LoginInfo.setInit(false);
				listener.onHttpResult(requestId, errorCode, response);
				break;
		}
	}

	/**********************************************************************************************************************/
	/** Method name : saveResult
	/** InParam : int requestID, int errorCode, ResultData response
	/** Return Value : null
	/** Description : 각각의 Request Process에 대한 결과값을 저장한다
	/**********************************************************************************************************************/
	private void saveResult(int requestId, int errorCode, ResultData response){
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.response = response;
	}

	/**********************************************************************************************************************/
	/** Method name : requestSystemInfo
	/** InParam : null
	/** Return Value : boolean
	/** Description : Mediagateway의 SystemInfo를 요청한다
	/**********************************************************************************************************************/
	private boolean requestSystemInfo() {
		boolean requested = false;
		// Returns false without sending once the index reaches mMGCount, for example immediately
		// when no gateways were listed.
		if(mMGqueryIndex < mMGCount) {
			MEDIAGATEWAY mediagateway = mMediaGatewayArray.valueAt(mMGqueryIndex);
			if(mediagateway != null) {

				HttpConnectionConfig httpConfig = getHttpConnectionConfig(serverInfo, mediagateway);
				// The gateway config is set on the controller as well as passed with the request.
				serverController.setCGIHttpConfig(httpConfig);
				serverController.requestSystemListInfo(httpConfig, -1, -1);

				mMGqueryIndex++;
				requested = true;
			}
		}
		return requested;
	}

	/**********************************************************************************************************************/
	/** Method name : setOrderingList
	/** InParam : null
	/** Return Value : boolean
	/** Description : 사이트별 Ordering List를 서버로 부터 요청한다
	/**********************************************************************************************************************/
	private boolean setOrderingList() {
		boolean requested = false;
		SITELIST siteList = LoginInfo.getSiteList();
		SparseArray<SITE> siteSparseArray = siteList.getSiteArray();

		if(siteSparseArray.size() > 0){
			TheApp.ShowLog("d", TAG, "setOrderingList() Site size : "+siteSparseArray.size());
			mSiteSize = siteSparseArray.size();
			// Sized one past the site count; only the first mSiteSize entries are filled, with
			// site uids in the SparseArray's index order.
			mSiteUid = new int[mSiteSize + 1];
			for(int count = 0; count < mSiteSize; count++) {
				SITE site = siteSparseArray.valueAt(count);
				mSiteUid[count] = site.getUid();
			}
			mSiteCount = 0;
			ORDERINGSITELIST orderingsitelist = new ORDERINGSITELIST();
			// A fresh ordering site list is placed in LoginInfo before the first request, so each
			// login starts from an empty one.
			LoginInfo.setOrderingSiteList(orderingsitelist);
			// Only the first site is requested here; the ordering-list result handler requests
			// each next site.
			serverController.requestOrderingList(mSiteUid[mSiteCount]);
			requested = true;
		}
		return requested;
	}
}
