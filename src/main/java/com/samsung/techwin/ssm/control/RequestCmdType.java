package com.samsung.techwin.ssm.control;

/** Web request kinds; each value equals the ResultData.TYPE_ code of its result. */
final class RequestCmdType {
	static final int REQ_CMD_INSERT_SESSION = 5013;
	static final int REQ_CMD_DELETE_SESSION = 5014;
	static final int REQ_CMD_DEVICE_LIST = 5016;
	/** PUT /V1/Session keep-alive; its result goes to the handler as 3010. */
	static final int REQ_CMD_UPDATE_SESSION = 5017;
	static final int REQ_CMD_NEW_USER_GROUP = 5018;
	static final int REQ_CMD_CHANNELS_IN_USER_GROUP = 5019;
	static final int REQ_CMD_MEDIA_GATEWAY_LIST = 5020;
	static final int REQ_CMD_NEW_SITE_LIST = 5021;
	static final int REQ_CMD_LAYOUTS_IN_USER_GROUP = 5022;
	static final int REQ_CMD_USER_GROUP_LAYOUT_LIST = 5023;
	static final int REQ_CMD_PRESET_LIST = 5024;
	static final int REQ_CMD_ORDERING_LIST = 5025;

	private RequestCmdType() {
	}
}
