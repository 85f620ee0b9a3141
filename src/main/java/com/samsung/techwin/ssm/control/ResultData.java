/*
 * Carries one request's response: a type code from the constants below, the raw response text, a
 * parsed object and a flag saying whether parsing applies. Every field is written through a plain
 * setter and read back as stored; nothing checks that the type matches the parsed object.
 */
package com.samsung.techwin.ssm.control;

public final class ResultData
{
	/**
	 * type stays 0 and isParsable false until their setters run.
	 */
	private int type;
	private Object parsingResult;
	private String rawDataResult;
	private boolean isParsable;

	/**
	 * TYPE_INFO and TYPE_SYSTEM_INFO share the value 5000, so a type of 5000 cannot tell them
	 * apart.
	 */
	private static final int TYPE_INFO = 5000;
	public static final int TYPE_OVERLAP_INFO = 5004;
	public static final int TYPE_TIME_LINE_INFO = 5005;
	public static final int TYPE_CALENDAR_INFO = 5006;
	public static final int TYPE_PROFILE_INFO = 5007;
	public static final int TYPE_PRESET_LIST_INFO = 5008;
	public static final int TYPE_PTZ_INFO = 5011;
	public static final int TYPE_SYSTEM_INFO = 5000;
	public static final int TYPE_CUSTOM_INFO = 5099;

	//Web info	
	public static final int TYPE_ADD_SESSION = 5013;
	public static final int TYPE_DELETE_SESSION = 5014;
	public static final int TYPE_DOMAIN_INFO = 5015;
	public static final int TYPE_DEVICE_LIST = 5016;
	public static final int TYPE_PUT_SESSION = 5017;
	public static final int TYPE_USER_GROUP = 5018;
	public static final int TYPE_CHANNELS_IN_USER_GROUP = 5019;
	public static final int TYPE_MEDIA_GATEWAY_LIST = 5020;
	public static final int TYPE_SITE_LIST = 5021;
	public static final int TYPE_LAYOUTS_IN_USER_GROUP = 5022;
	public static final int TYPE_USER_GROUP_LAYOUT_LIST = 5023;
	public static final int TYPE_PRESET_LIST = 5024;
	public static final int TYPE_ORDERING_LIST = 5025;

	/**
	 * Extra keys in the session-result broadcast sent by ServerController: the first maps to the
	 * session type code, the second to the error value from the message.
	 */
	public static final String BROADCAST_SESSION_TYPE = "session";
	public static final String BROADCAST_SESSION_ERROR = "session_error";

	public Object getParsingResult()
	{
		return parsingResult;
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isParsable()
	{
		return isParsable;
	}
	
	public String getRawData()
	{
		return rawDataResult;
	}
	
	public void setParsingResult(Object parsableData)
	{
		this.parsingResult = parsableData;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setParsable(boolean isParsable)
	{
		this.isParsable = isParsable;
	}
	
	public void setRawData(String rerawData)
	{
		this.rawDataResult = rerawData;
	}	
}
