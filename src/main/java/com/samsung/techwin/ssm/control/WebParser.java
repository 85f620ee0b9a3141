/*
 * Converts server responses into domain objects and builds small outgoing XML documents; every
 * method is static and nothing is kept between calls. XML responses go through an XmlPullParser
 * event loop. A start tag creates the object it names, text is routed by the current tag name and
 * an integer target level, and an end tag attaches the finished object to its parent. JSON text is
 * read as org.json trees, while JSON streams go through Jackson's streaming parser, which turns
 * single elements into trees where convenient. The key constants are shared by the JSON readers,
 * and JSONVALUE_CAMERATYPE decides which channels and mapping entries are kept as cameras.
 */
package com.samsung.techwin.ssm.control;

import android.util.Log;
import android.util.Xml;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samsung.techwin.ssm.information.domain.ORDERINGDEVICE;
import com.samsung.techwin.ssm.information.domain.ORDERINGLIST;
import com.samsung.techwin.ssm.information.domain.SITE;
import com.samsung.techwin.ssm.information.domain.SITELIST;
import com.samsung.techwin.ssm.information.domain.SITEUSERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUP;
import com.samsung.techwin.ssm.information.domain.USERGROUPLIST;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPING;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGLIST;
import com.samsung.techwin.ssm.information.domain.USERGROUPMAPPINGUIDLIST;
import com.samsung.techwin.ssm.information.management.LAYOUT;
import com.samsung.techwin.ssm.information.management.LAYOUTCAM;
import com.samsung.techwin.ssm.information.management.LAYOUTINFO;
import com.samsung.techwin.ssm.information.management.LAYOUTLIST;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;
import com.samsung.techwin.ssm.information.mediagateway.DEVICE;
import com.samsung.techwin.ssm.information.mediagateway.DEVICEINFO;
import com.samsung.techwin.ssm.information.mediagateway.DEVICEINFOLIST;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAY;
import com.samsung.techwin.ssm.information.mediagateway.MEDIAGATEWAYLIST;
import com.samsung.techwin.ssm.information.mediagateway.PRESET;
import com.samsung.techwin.ssm.information.mediagateway.PRESETLIST;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;
import com.samsung.techwin.ssm.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/*
 * this class parse xml data to class
 */
final class WebParser {
	
	/**
	 * Log tag used by the Jackson-based readers when a stream does not start with a JSON object.
	 */
	static final String TAG = "WebParser";
	
    /**
     * In the JSON readers and in parseChannelsInUserGroup, only channels or UID-list entries whose
     * Type equals this value are turned into CAMERA objects or kept; entries with any other Type
     * are dropped.
     */
    static final int JSONVALUE_CAMERATYPE = 8;
    
	/**
	 * Key names as they appear in server JSON. Lookups in org.json and Jackson are case-sensitive,
	 * so "UID" and "uid" are different keys; top-level objects use capitalized names while
	 * AdditionalInfo entries use lower-case keys such as model_name.
	 */
	static final String JSONKEY_UID = "UID";
	static final String JSONKEY_TYPE = "Type";
	static final String JSONKEY_PARENTUID = "ParentUID";
	static final String JSONKEY_CHANNELLIST = "ChannelList";
	static final String JSONKEY_CHANNEL = "Channel";
    /**
     * AdditionalInfo is an array of objects with a Key and a Value; readers scan it for the keys
     * below and ignore any other key.
     */
    static final String JSONKEY_ADDITIONALINFO = "AdditionalInfo";
    static final String JSONKEY_KEY = "Key";
    static final String JSONKEY_VALUE = "Value";
	static final String JSONKEY_NAME = "Name";
	static final String JSONKEY_OID = "OID";
    static final String JSONKEY_MODELNAME = "model_name";
	static final String JSONKEY_NAME2 = "name2";
	static final String JSONKEY_VIDEOON = "video_on";
	static final String JSONKEY_AUDIOON = "audio_on";
	static final String JSONKEY_COVERTON = "covert_on";
	static final String JSONKEY_SUBTYPE = "SubType";
	static final String JSONKEY_VIDEOUID = "video_uid";
	static final String JSONKEY_VIDEOUIDL = "video_uidl";
	static final String JSONKEY_DEVICE = "Device";
	static final String JSONKEY_UNIT_CAP = "unit_cap";
	static final String JSONKEY_USERGROUPMAPPINGUIDLIST = "UserGroupMappingUIDList";
	static final String JSONKEY_SITEUSERGROUPMAPPING = "SiteUserGroupMapping";
	static final String JSONKEY_SITEUID = "SiteUID";
	static final String JSONKEY_USERGROUPMAPPING = "UserGroupMapping";
	/**
	 * Keys of each object in the ordering array read by parseJsonOrderingList.
	 */
	static final String JSONKEY_ORDERING = "ordering";
	static final String JSONKEY_ORDERING_SITEID = "site_id";
	static final String JSONKEY_ORDERING_DEVICEID = "device_id";
	static final String JSONKEY_ORDERING_ORDERINGNUM = "ordering_num";

	
	/**
	 * Builds a document with one root element and one child element per hash entry, whose tag is
	 * the key and whose text is the value, and returns it as a string. On any exception the stack
	 * trace is printed and the empty string is returned. Example: root "Req" with {"Id"="7"} gives
	 * an XML declaration followed by <Req><Id>7</Id></Req>.
	 */
	static final String createXMLData(String pRootName, Hashtable<String, String> pValueHash) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String rtnXmlData = "";
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", pRootName);
			// Hashtable enumeration order is not insertion order, so the children can come out in
			// any order; receivers must not depend on element order.
			Enumeration<String> enumerationKey = pValueHash.keys();
			while(enumerationKey.hasMoreElements()) {
				String key = enumerationKey.nextElement();
				serializer.startTag("", key);
				// text() escapes characters such as < and &, so values may hold markup characters
				// without breaking the document.
				serializer.text(pValueHash.get(key));
				serializer.endTag("", key);
			}
			serializer.endTag("", pRootName);
			serializer.endDocument();
			// The result is taken only after endDocument, so a failure at any earlier step leaves
			// the empty string instead of a half-written document.
			rtnXmlData = writer.toString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return rtnXmlData;
	}
	
	//Session Data 처리
	static final LOGINRESPONSE parseSessionData(String rxml) throws XmlPullParserException, IOException {
		// Reads a login response by watching for four tag names anywhere in the document and
		// storing the text of each into a LOGINRESPONSE. Example:
		// <R><UID>12</UID><SessionId>abc</SessionId></R> gives uid 12 and session id "abc", with
		// UserGroupUID and LockTime not set. Tag names match case-sensitively, and malformed XML
		// throws XmlPullParserException to the caller.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));

		LOGINRESPONSE loginResponse = null;

		// The index in this array is the case number in the TEXT branch below: 0 UID, 1
		// UserGroupUID, 2 LockTime, 3 SessionId. Keep both in step when adding a field.
		String[] targetArray = {"UID", "UserGroupUID", "LockTime", "SessionId"};
		int curTarget = -1;
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
			    break;
			case XmlPullParser.START_TAG:
				int arraysize = targetArray.length;
				// The break inside only leaves this for loop. A tag not in the array leaves
				// curTarget as it was, which is -1 after any earlier end tag.
				for (int i=0; i<arraysize; i++) {
					if (parser.getName().equals(targetArray[i])) {
						curTarget = i;
						// The response is created lazily on the first known tag, so a document
						// with none of the four tags returns null.
						if (loginResponse == null) {
							loginResponse = new LOGINRESPONSE();
						}
						break;
					}
				}
			    break;
			    
			case XmlPullParser.END_TAG:
				// Resetting here stops whitespace between elements from being stored into the last
				// field; without it, the newline after </UID> would be parsed again as the uid.
				curTarget = -1;
			    break;
			    
			case XmlPullParser.TEXT: {
				{
					// Text that comes before the first known tag, such as indentation under the
					// root, is skipped.
					if (loginResponse == null) {
						break;
					}
					switch (curTarget) {
					case 0:
						loginResponse.setUid(Utils.parseInt(parser.getText(), -1));
						break;
					case 1:
						loginResponse.setUserGroupUid(Utils.parseInt(parser.getText(), -1));
						break;
					case 2:
						loginResponse.setLockTime(Utils.parseInt(parser.getText(), -1));
						break;
					case 3:
						loginResponse.setSessionId(parser.getText());
						break;
					}
				}
			    break;
			}
			}
			// next() reports text as a single TEXT event, so each field value arrives in one
			// piece.
			eventType = parser.next(); 
			
		}
		
		return loginResponse;
	}

	/**
	 * function proceeds Media Gateway list
	 * @param jsonStr
	 * @return
	 * @throws JSONException 
	 */
	static final MEDIAGATEWAYLIST parseMediaGatewayList(String jsonStr) throws JSONException {
		// Reads a JSON object whose "Component" array lists gateways and builds one MEDIAGATEWAY
		// per element, in array order. A missing "Component" key or invalid JSON throws
		// JSONException, so no partial list is returned.
		MEDIAGATEWAYLIST mediagatewayList = null;
		JSONObject componentListJson = new JSONObject(jsonStr);
		if (componentListJson != null) {
			mediagatewayList = new MEDIAGATEWAYLIST();
			JSONArray componentJsonArray = componentListJson.getJSONArray("Component");
			for (int i=0; i<componentJsonArray.length(); i++) {
				JSONObject componentObj = componentJsonArray.getJSONObject(i);
				MEDIAGATEWAY mediagateway = new MEDIAGATEWAY();
				mediagateway.setUid(-1);
				mediagateway.setHttpPort(-1);
				mediagateway.setRtspPort(-1);
				// 400 stays as the status when no ddns_status key is present, and -1 marks a port
				// whose key is missing.
				mediagateway.setDdnsStatus(400);	//DdnsStatus
				// UID and Address are required: getInt and getString throw JSONException when
				// either is absent, which aborts the whole list.
				mediagateway.setUid(componentObj.getInt("UID"));	//UID
				mediagateway.setLanAddress(componentObj.getString("Address"));	//Address
				//AdditionalInfo
				if (componentObj.has("AdditionalInfo")) {
					JSONArray additionalInfoArray = componentObj.getJSONArray("AdditionalInfo");
					for (int j=0; j<additionalInfoArray.length(); j++) {
						JSONObject keyValueObj = additionalInfoArray.getJSONObject(j);
						String key = keyValueObj.getString("Key");
						// Keys are checked with separate ifs, so a repeated key is applied again
						// and its last occurrence wins. getInt also accepts numeric strings, so
						// "8080" and 8080 both give 8080.
						if (key.equals("http_port")) {
							int value = keyValueObj.getInt("Value");
							mediagateway.setHttpPort(value);
						}
						if (key.equals("rtsp_port")) {
							int value = keyValueObj.getInt("Value");
							mediagateway.setRtspPort(value);
						}
						if (key.equals("wan_address")) {
							String value = keyValueObj.getString("Value");
							mediagateway.setWanAddress(value);
						}
						if (key.equals("ddns_enable")) {
							int value = keyValueObj.getInt("Value");
							// Only the value 1 turns DDNS on; 0 or any other number leaves it off.
							mediagateway.setDdnsActivate(value == 1);
						}
						if (key.equals("ddns_id")) {
							String value = keyValueObj.getString("Value");
							mediagateway.setDdnsId(value);
						}
						if (key.equals("ddns_status")) {
							int value = keyValueObj.getInt("Value");
							mediagateway.setDdnsStatus(value);
						}
					}
				}
				// Every component becomes a gateway; there is no filtering by type here.
				mediagatewayList.addMediaGateway(mediagateway);
			}
		}
		return mediagatewayList;
	}
	
	/**
	 * function proceeds the User Group List of a given User
	 * @param rxml - Server Response
	 * @return USERGROUPLIST object
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final USERGROUPLIST parseUserGroup(String rxml) throws XmlPullParserException, IOException {
		// Builds a USERGROUPLIST from USERGROUPLIST and USERGROUP elements, reading UID and
		// Permission of each group. Returns null when no USERGROUPLIST tag appears. Example:
		// <USERGROUPLIST><USERGROUP><UID>3</UID><Permission>15</Permission></USERGROUP></USERGROUPLIST>
		// gives one group with uid 3 and permission 15.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		USERGROUPLIST userGroupList = null;
		USERGROUP userGroup = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					// curTagName holds the innermost open tag, so the TEXT branch knows which
					// field the text belongs to.
					curTagName = parser.getName();
					if("USERGROUPLIST".equals(curTagName)) {
						userGroupList = new USERGROUPLIST();
						curTarget = 0;	//Target is USERGROUPLIST;
					} else if("USERGROUP".equals(curTagName)) {
						userGroup = new USERGROUP();
						curTarget = 1;	//Target is USERGROUP;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("USERGROUP".equals(curTagName)) {
						// A USERGROUP is attached only when it closes, and only if a USERGROUPLIST
						// tag was seen before it; groups outside a list are dropped.
						if (userGroupList != null) {
							userGroupList.addUserGroup(userGroup);
						}
						curTarget = -1;
					} else if("USERGROUPLIST".equals(curTagName)) {
						curTarget = -1;
					}
					// curTarget stays 1 after </UID>, so clearing the name is what stops the
					// whitespace after a closing tag from being parsed as a UID.
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						if(curTarget == 1 && userGroup != null) {
							if("UID".equals(curTagName)) {
								userGroup.setUid(Utils.parseInt(parser.getText(),-1));
							} else if("Permission".equals(curTagName)) {
								userGroup.setPermission(Utils.parseInt(parser.getText(),-1));
							}
						}
					}
					break;
				}
				
			}
			eventType = parser.next(); 
		}
		return userGroupList;
	}

	/**
	 * function proceeds using SSM the Channels that are mapped to a given UserGroup belonging to a Specific User
	 * @param rxml - XML response from the Server
	 * @return USERGROUPMAPPINGLIST object
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final USERGROUPMAPPINGLIST parseChannelsInUserGroup(String rxml) throws XmlPullParserException, IOException {
		// Builds a USERGROUPMAPPINGLIST for camera channels from four nested levels:
		// UserGroupMappingList, UserGroupMapping, SiteUserGroupMapping and
		// UserGroupMappingUIDList. Each start tag replaces the current object at its level, and
		// each end tag attaches that object to the current object one level up. Returns null when
		// no UserGroupMappingList tag appears.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		USERGROUPMAPPINGLIST userGroupMappingList = null;
		USERGROUPMAPPING userGroupMapping = null;
		SITEUSERGROUPMAPPING siteUserGroupMapping = null;
		USERGROUPMAPPINGUIDLIST userGroupMappingUidList = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					curTagName = parser.getName();
					if("UserGroupMappingList".equals(curTagName)) {
						userGroupMappingList = new USERGROUPMAPPINGLIST();
						curTarget = 0;							
					} else if("UserGroupMapping".equals(curTagName)) {
						userGroupMapping = new USERGROUPMAPPING();
						curTarget = 1;
					} else if("SiteUserGroupMapping".equals(curTagName)) {
						siteUserGroupMapping = new SITEUSERGROUPMAPPING();
						curTarget = 2;
					} else if("UserGroupMappingUIDList".equals(curTagName)) {
						userGroupMappingUidList = new USERGROUPMAPPINGUIDLIST();
						curTarget = 3;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("SiteUserGroupMapping".equals(curTagName)) {
						if (userGroupMapping != null) {
							// A closing SiteUserGroupMapping is attached to the UserGroupMapping
							// open at that time, even if that mapping is not closed yet.
							userGroupMapping.addStieUserGroupMapping(siteUserGroupMapping);
						}
						// After any of these end tags curTarget is -1, and SiteUID or ParentUID
						// start tags do not set it. So in a SiteUserGroupMapping those fields are
						// read only when they come before its first UID list.
						curTarget = -1;
					} else if("UserGroupMappingUIDList".equals(curTagName)) {
						// Type is checked at the closing tag, so it may come before or after UID
						// and ParentUID. Entries of another Type are discarded; a site mapping
						// that held only such entries is still attached.
						if (siteUserGroupMapping != null && userGroupMappingUidList != null && userGroupMappingUidList.getType() == JSONVALUE_CAMERATYPE) {
							siteUserGroupMapping.addUserGroupMappingUidList(userGroupMappingUidList);
						}
						curTarget = -1;
					} else if("UserGroupMapping".equals(curTagName)) {
						if (userGroupMappingList != null) {
							// Called for each closing UserGroupMapping with the object that was
							// just built.
							userGroupMappingList.setUserGroupMapping(userGroupMapping);
						}
						curTarget = -1;
					} else if("UserGroupMappingList".equals(curTagName)) { 
						curTarget = -1;
					}
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						// The list and mapping levels carry no text fields read here.
						if(curTarget == 0 || curTarget == 1) {
							// Do nothing
						} else if(curTarget == 2) {
							if (siteUserGroupMapping != null) {
								if("SiteUID".equals(curTagName)) {
									siteUserGroupMapping.setSiteUid(Utils.parseInt(parser.getText(),-1));
								} else if("ParentUID".equals(curTagName)) {
									siteUserGroupMapping.setParentUid(Utils.parseInt(parser.getText(),-1));
								}
							}
						} else if(curTarget == 3) {
							if (userGroupMappingUidList != null) {
								if("ParentUID".equals(curTagName)) {
									userGroupMappingUidList.setParentUid(Utils.parseInt(parser.getText(),-1));
								} else if("Type".equals(curTagName)) {
									userGroupMappingUidList.setType(Utils.parseInt(parser.getText(),-1));
								} else if("UID".equals(curTagName)) {
									userGroupMappingUidList.setUid(Utils.parseInt(parser.getText(),-1));
								}
							}
						}
					}
					break;
				}
			}
			eventType = parser.next(); 
		}
		return userGroupMappingList;
	}
	
	/**
	 * Streams content of Json file to a String
	 * @param InputStream in - Input is stream;
	 * @return Returns the whole content of the Json file as String;
	 * @throws IOException
	 */
	public static String fromStream(InputStream in) throws IOException
	{
	    // Reads the whole stream into one string by lines, using the platform default charset
	    // because no charset is given. The caller keeps ownership of the stream, which is not
	    // closed here.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	    StringBuilder out = new StringBuilder();
	    String newLine = null;
	    // readLine drops each line terminator and nothing is appended in its place, so "a\nb"
	    // comes back as "ab".
	    while ((newLine = reader.readLine()) != null) {
	        out.append(newLine);
	    }
	    return out.toString();
	}
	
	/**
	 * function proceeds using Json the Channels that are mapped to a given UserGroup belonging to a Specific User using Jackson Library
	 * @param InptuStream content - InputStream of the Json file;
	 * @return USERGROUPMAPPINGLIST object
	 * @throws Exception
	 */
	static final USERGROUPMAPPINGLIST parseJsonChannelsInUserGroup(InputStream content) throws Exception {
		
	    // Streams the same channel mapping data as parseChannelsInUserGroup, but from JSON through
	    // Jackson tokens. Each level may be a single object or an array of objects, and only
	    // UID-list entries of camera type are kept. Example:
	    // {"UserGroupMapping":{"SiteUserGroupMapping":[{"SiteUID":3,"ParentUID":1,"UserGroupMappingUIDList":[{"Type":8,"ParentUID":3,"UID":20}]}]}}
	    // gives one mapping holding one site mapping (site 3, parent 1) with one entry of uid 20.
	    JsonFactory factory = null;
	    JsonParser parser = null;
	    USERGROUPMAPPINGLIST userGroupMappingList = null;
	    
	    try {
	    	factory = new MappingJsonFactory(new ObjectMapper());  
	    	parser = factory.createParser(content);
	        
			// An empty stream makes nextToken return null, which also fails this test and gives
			// null; the finally block still closes the parser.
			if (parser.nextToken() != JsonToken.START_OBJECT)
			{
				Log.e(TAG, "[parseJsonChannelsInUserGroup] not start object");
				return null;
			} else {
				userGroupMappingList = new USERGROUPMAPPINGLIST();
				String fieldName = null;
				JsonToken jsonToken = null;
				
				// Each pass starts on a FIELD_NAME of the root object, and the next call steps to
				// its value; getCurrentName still reports the field name there.
				while (parser.nextToken() != JsonToken.END_OBJECT) {
                    
                    fieldName = parser.getCurrentName();
                    jsonToken = parser.nextToken();
                    
                    if (fieldName.equals(JSONKEY_USERGROUPMAPPING)) {
                    	// The flag records whether the value was an array, so the do-while below
                    	// repeats per element for an array and stops after one pass for a single
                    	// object.
                    	boolean _userGroupMappingisArray = false;
                    	if(jsonToken == JsonToken.START_ARRAY)
                    	{
                    		_userGroupMappingisArray = true;
                        	// Steps from START_ARRAY onto the first element's START_OBJECT, so
                        	// both shapes enter the loop with the parser on an object start.
                        	parser.nextToken();
                    	} 
                    	
                    	do {

                        	USERGROUPMAPPING _userGroupMapping = new USERGROUPMAPPING();
			                
                        	while (parser.nextToken() != JsonToken.END_OBJECT) {
                                
                                fieldName = parser.getCurrentName();
                                jsonToken = parser.nextToken();
                                
                                if (fieldName.equals(JSONKEY_SITEUSERGROUPMAPPING)) {
                                	boolean _siteUserGroupMappingisArray = false;
                                	// Same single-object-or-array handling as for
                                	// UserGroupMapping, one level deeper.
                                	if(jsonToken == JsonToken.START_ARRAY)
                                	{
                                		_siteUserGroupMappingisArray = true;
                                    	parser.nextToken();
                                	}
                                	
                                	do {
                                    	
                                		// An empty array holds no site mapping.
                                		if (parser.getCurrentToken() == JsonToken.END_ARRAY) {
                                			break;
                                		}
                                		SITEUSERGROUPMAPPING _siteUserGroupMapping = new SITEUSERGROUPMAPPING();
                                	    // -1 remains when SiteUID or ParentUID is missing from the
                                	    // object.
                                	    _siteUserGroupMapping.setSiteUid(-1);
                                	    _siteUserGroupMapping.setParentUid(-1);
                                		
                                    	while (parser.nextToken() != JsonToken.END_OBJECT) {
                                            
                                            fieldName = parser.getCurrentName();
                                            jsonToken = parser.nextToken();

                                            if (fieldName.equals(JSONKEY_SITEUID)) {
                                            	// getValueAsInt also converts numeric text and gives
                                            	// 0 for values it cannot convert.
                                            	_siteUserGroupMapping.setSiteUid(parser.getValueAsInt());
                                            } else if (fieldName.equals(JSONKEY_PARENTUID)) {
                                            	_siteUserGroupMapping.setParentUid(parser.getValueAsInt());
                                            } else if (fieldName.equals(JSONKEY_USERGROUPMAPPINGUIDLIST)) {
                                                
                                            	// A UserGroupMappingUIDList of one entry may come as
                                            	// that object instead of an array; it is read as the
                                            	// only element.
                                            	boolean _userGroupMappingUidListisArray = (jsonToken == JsonToken.START_ARRAY);
                                            	if(_userGroupMappingUidListisArray || jsonToken == JsonToken.START_OBJECT)
                                            	{
                                                    
                                            		// For a single object the condition short-circuits
                                            		// before nextToken, so the tree is read from the
                                            		// current START_OBJECT and the break below ends the
                                            		// loop after one pass. For an array, nextToken moves
                                            		// to each element in turn until END_ARRAY.
                                            		while (!_userGroupMappingUidListisArray || parser.nextToken() != JsonToken.END_ARRAY) {
                                                        
                                                        // readValueAsTree consumes the whole current object
                                                        // and leaves the parser on its END_OBJECT, which
                                                        // keeps the enclosing field loop in step.
                                                        JsonNode node = parser.readValueAsTree();
	                                                    if (node != null) {
	                                                    	
			                                                // asInt turns numeric text such as "8" into 8.
			                                                // Non-numeric text gives 0, which is not the camera
			                                                // type, so that entry is skipped.
			                                                int _type = node.get(JSONKEY_TYPE).asInt();  
			                                                if(_type == JSONVALUE_CAMERATYPE)
			                                                {
			                                                	// Example: {"Type":8,"ParentUID":3,"UID":20} gives
			                                                	// an entry with parentUid 3, uid 20 and type 8,
			                                                	// while an entry with Type 2 adds nothing.
			                                                	USERGROUPMAPPINGUIDLIST _userGroupMappingUidList = new USERGROUPMAPPINGUIDLIST();
			                                                	_userGroupMappingUidList.setParentUid(-1);
			                                                	_userGroupMappingUidList.setType(-1);
			                                                	_userGroupMappingUidList.setUid(-1);
			                                                	
				                                                int _parentUid = node.get(JSONKEY_PARENTUID).asInt();
				                                                int _uid = node.get(JSONKEY_UID).asInt();
				                                                
				                                                _userGroupMappingUidList.setParentUid(_parentUid);
				                                                _userGroupMappingUidList.setUid(_uid);
				                                                _userGroupMappingUidList.setType(_type);
				                                                
				                                                _siteUserGroupMapping.addUserGroupMappingUidList(_userGroupMappingUidList);
			                                                } 
		                                                }
                                                        if (_userGroupMappingUidListisArray == false) {
                                                        	break;
                                                        }
                                                    }
  
                                            	}
                                            }
                                    	}
                                	
                                		// The site mapping is added even when none of its UID
                                		// entries had the camera type.
                                		_userGroupMapping.addStieUserGroupMapping(_siteUserGroupMapping);
                                	} while (_siteUserGroupMappingisArray == true && (parser.nextToken() != JsonToken.END_ARRAY));
                                }
                        	}
                        	
                        	// Each mapping object is passed to the list as soon as its END_OBJECT
                        	// is reached.
                        	userGroupMappingList.setUserGroupMapping(_userGroupMapping);
                        	if (_userGroupMappingisArray == false) {
                        		break;
                        	}
                    	} while(parser.nextToken() != JsonToken.END_ARRAY);
                    }
				}
			}
	    } catch (IOException e) {
	    	// JsonParseException is a subclass of IOException, so malformed JSON ends here and the
	    	// method returns null. Other exception types propagate to the caller after the finally
	    	// block runs.
	    	userGroupMappingList = null;
	    } finally {
	    	if (parser != null) {
	    		try{
	    			// Under Jackson's default AUTO_CLOSE_SOURCE setting this also closes the input
	    			// stream. A failure while closing is ignored, so it cannot replace the result.
	    			parser.close();
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    }
	    
		return userGroupMappingList;
	}
	
	/**
	 * function proceeds the Sitelist
	 * @param rxml - XML from the Server
	 * @return SITELIST with the list of all the Cameras, Sites or Site Groups belonging to a given ParentUID
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final SITELIST parseSiteList(String rxml) throws XmlPullParserException, IOException {
		// Builds a SITELIST from SITELIST and SITE elements, reading UID, ParentUID and Name of
		// each site. Returns null when no SITELIST tag appears, and sites outside a list are
		// dropped when they close.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		SITELIST siteList = null;
		SITE site = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					curTagName = parser.getName();
					// Separate ifs instead of else-if are harmless here because the two tag names
					// differ.
					if("SITELIST".equals(curTagName)) {
						siteList = new SITELIST();
						curTarget = 0;	//Target is SITELIST;
					}
					if("SITE".equals(curTagName)) {
						site = new SITE();
						curTarget = 1;	//Target is SITE;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("SITE".equals(curTagName)) {
						if (siteList != null) {
							// Sites are added in document order as each closes.
							siteList.addSite(site);
						}
						curTarget = -1;
					} else if("SITELIST".equals(curTagName)) {
						curTarget = -1;
					}
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						if(curTarget == 0) {
						} else if(curTarget == 1) {
							if (site != null) {
								if("UID".equals(curTagName)) {
									// Example:
									// <SITELIST><SITE><UID>5</UID><ParentUID>1</ParentUID><Name>Lobby</Name></SITE></SITELIST>
									// gives one SITE with uid 5, parent 1 and name Lobby. An empty
									// <Name/> produces no TEXT event, so the name stays unset.
									site.setUid(Utils.parseInt(parser.getText(),-1));
								} else if("ParentUID".equals(curTagName)) {
									site.setParrentUid(Utils.parseInt(parser.getText(),-1));
								} else if("Name".equals(curTagName)) {
									site.setName(parser.getText());
								}
							}
						}
					}
					break;
				}
			}
			eventType = parser.next(); 
		}
		return siteList;
	}
	
	/**
	 * function proceeds camera list
	 * @param jsonStr - JSON response from the Server
	 * @return DEVICEINFOLIST with Cameras, Devices with UIDs and all Additional Information like name of the device, etc
	 * @throws JSONException
	 */
	static final DEVICEINFOLIST parseDeviceList(String jsonStr) throws JSONException {
		// Reads a JSON object whose Device array lists recorders. Each one becomes a DEVICEINFO
		// holding a DEVICE and a CAMERA for every channel of camera type. Invalid JSON or a
		// missing required key throws JSONException, so no partial list is returned.
		DEVICEINFOLIST deviceInfoList = null;
		JSONObject deviceListJson = new JSONObject(jsonStr);
		if (deviceListJson != null) {
			deviceInfoList = new DEVICEINFOLIST();
			// Device is required; a response without it throws instead of giving an empty list.
			JSONArray deviceJsonArray = deviceListJson.getJSONArray(JSONKEY_DEVICE);
			for (int i=0; i<deviceJsonArray.length(); i++) {
				JSONObject deviceObj = deviceJsonArray.getJSONObject(i);
				DEVICEINFO deviceInfo = new DEVICEINFO();
				DEVICE device = new DEVICE();
				device.setUid(-1);
				device.setParentUid(-1);
				// UID, ParentUID and Name are required for every device.
				device.setUid(deviceObj.getInt(JSONKEY_UID));	//UID
				device.setParentUid(deviceObj.getInt(JSONKEY_PARENTUID));	//ParentUID
				device.setName(deviceObj.getString(JSONKEY_NAME));	//Name
				if (deviceObj.has(JSONKEY_ADDITIONALINFO)) {
					JSONArray additionalInfoArray = deviceObj.getJSONArray(JSONKEY_ADDITIONALINFO);
					for (int j=0; j<additionalInfoArray.length(); j++) {
						JSONObject keyValueObj = additionalInfoArray.getJSONObject(j);
						String key = keyValueObj.getString(JSONKEY_KEY);
						// Separate ifs, so a repeated key is applied again and the last one wins;
						// other keys are ignored.
						if (key.equals(JSONKEY_NAME2)) {
							String value = keyValueObj.getString(JSONKEY_VALUE);
							device.setName2(value);
						}
						if (key.equals(JSONKEY_MODELNAME)) {
							String value = keyValueObj.getString(JSONKEY_VALUE);
							device.setModelName(value);
						}
					}
				}
				
				deviceInfo.setDevice(device);
				
				//ChannelList
				if (deviceObj.has(JSONKEY_CHANNELLIST)) {
					// ChannelList is an object wrapping the Channel array, not the array itself.
					JSONArray channelListArray = deviceObj.getJSONObject(JSONKEY_CHANNELLIST).getJSONArray(JSONKEY_CHANNEL);
					for (int j=0; j<channelListArray.length(); j++) {
						JSONObject channelObj = channelListArray.getJSONObject(j);
						// Type is read with getInt, so every channel needs it, and each kept
						// channel also needs UID, ParentUID, Name and SubType.
						if (channelObj.getInt(JSONKEY_TYPE) == JSONVALUE_CAMERATYPE) {
							CAMERA camera = new CAMERA();
							camera.setUid(-1);
							// The video uid and the low video uid stay -1 when their keys are
							// absent from AdditionalInfo.
							camera.setVideoUid(-1);
							camera.setVideoUidLow(-1);
							camera.setParentUid(-1);
							camera.setSubType(-1);
							camera.setUid(channelObj.getInt(JSONKEY_UID));	//Channel Uid
							camera.setParentUid(channelObj.getInt(JSONKEY_PARENTUID));	//Channel ParentUid
							camera.setName(channelObj.getString(JSONKEY_NAME));	//Name
							camera.setSubType(channelObj.getInt(JSONKEY_SUBTYPE));
							if (channelObj.has(JSONKEY_ADDITIONALINFO)) {
								JSONArray additionalInfoArray = channelObj.getJSONArray(JSONKEY_ADDITIONALINFO);
								for (int k=0; k<additionalInfoArray.length(); k++) {
									JSONObject keyValueObj = additionalInfoArray.getJSONObject(k);
									String key = keyValueObj.getString(JSONKEY_KEY);
									if (key.equals(JSONKEY_NAME2)) {
										String value = keyValueObj.getString(JSONKEY_VALUE);
										camera.setName2(value);
									}
									if (key.equals(JSONKEY_VIDEOUID)) {
										int value = keyValueObj.getInt(JSONKEY_VALUE);
										camera.setVideoUid(value);
									}
									if (key.equals(JSONKEY_VIDEOUIDL)) {
										int value = keyValueObj.getInt(JSONKEY_VALUE);
										camera.setVideoUidLow(value);
									}
									if (key.equals(JSONKEY_AUDIOON)) {
										int value = keyValueObj.getInt(JSONKEY_VALUE);
										// getExtention returns an object whose flags are set in
										// place; only the value 1 sets a flag true.
										camera.getExtention().setAudioOn(value == 1);
									}
									if (key.equals(JSONKEY_VIDEOON)) {
										int value = keyValueObj.getInt(JSONKEY_VALUE);
										camera.getExtention().setVideoOn(value == 1);
									}
									if (key.equals(JSONKEY_COVERTON)) {
										int value = keyValueObj.getInt(JSONKEY_VALUE);
										camera.getExtention().setCovertOn(value == 1); 
									}
								}
							}
							// A DEVICEINFO is added for every device, even when none of its
							// channels is a camera.
							deviceInfo.addCamera(camera);
						}
					}
				}
				
				deviceInfoList.addDeviceInfo(deviceInfo);
			}
		}
		return deviceInfoList;
	}
	
	/**
	 * function proceeds camera list
	 * @param InputStream content - InputStream with JSON response from the Server
	 * @return DEVICEINFOLIST with Cameras, Devices with UIDs and all Additional Information like name of the device, etc
	 * @throws Exception
	 */
	static final DEVICEINFOLIST parseJsonDeviceList(InputStream content) throws Exception {
		
	    // Streams the same device list as parseDeviceList from JSON through Jackson. Each device
	    // is read whole as a tree, and it also takes OID, mobile_profile_uid and unit_cap. Returns
	    // null when the root is not an object or the JSON is malformed.
	    JsonFactory factory = null;
	    JsonParser parser = null;
	    DEVICEINFOLIST deviceInfoList = null;
	    
	    try {
	    	
	    	factory = new MappingJsonFactory(new ObjectMapper());  
	    	parser = factory.createParser(content);
	        
			if (parser.nextToken() != JsonToken.START_OBJECT)
			{
				Log.e(TAG, "[parseJsonDeviceList] not start object");
				return null;
			} else {
				deviceInfoList = new DEVICEINFOLIST();
				String fieldName = null;
				JsonToken jsonToken = null;
				
				while (parser.nextToken() != JsonToken.END_OBJECT) {
                    
                    fieldName = parser.getCurrentName();
                    jsonToken = parser.nextToken();
                    
                    // Only the Device field is processed, and only when its value is an array.
                    if (fieldName.equals(JSONKEY_DEVICE) && jsonToken == JsonToken.START_ARRAY) {
                    	while (parser.nextToken() != JsonToken.END_ARRAY) {
                            
                            // Reading the tree leaves the parser on the device's END_OBJECT, so
                            // the next nextToken lands on the following element or END_ARRAY.
                            JsonNode node = parser.readValueAsTree();

                			DEVICEINFO deviceInfo = new DEVICEINFO();
                			DEVICE device = new DEVICE();
                			
                			device.setUid(-1);
                			device.setParentUid(-1);
                            // When the tree is null, the DEVICEINFO is still added below with no
                            // device set.
                            if (node != null) {
	                			device.setUid(node.get(JSONKEY_UID).asInt());	//UID
	                			device.setParentUid(node.get(JSONKEY_PARENTUID).asInt());	//ParentUID
	                			device.setName(node.get(JSONKEY_NAME).asText());  //Name
	                			// OID is read only by this stream reader, not by parseDeviceList.
	                			device.setOID(node.get(JSONKEY_OID).asText());	//OID
	                			
	                			if (node.has(JSONKEY_ADDITIONALINFO)) {
	                    			Iterator<JsonNode> addInfoIter = node.get(JSONKEY_ADDITIONALINFO).elements();
	                    			if (addInfoIter != null) {
	                	    			while(addInfoIter.hasNext()) {
	                	    				JsonNode keyValueObj = addInfoIter.next();
	                	    				// The else-if chain applies at most one setter per
	                	    				// entry; for a repeated key the last entry wins.
	                	    				String key = keyValueObj.get(JSONKEY_KEY).asText();
	                	    				if (key.equals(JSONKEY_NAME2)) {
	                	    					device.setName2(keyValueObj.get(JSONKEY_VALUE).asText());
	                	    				} else if (key.equals(JSONKEY_MODELNAME)) {
	                	    					device.setModelName(keyValueObj.get(JSONKEY_VALUE).asText());
	                	    				}
	                	    			}
	                    			}
	                			}
	                			
	                			deviceInfo.setDevice(device);
	                			
	                			if (node.has(JSONKEY_CHANNELLIST)) {
	                				
	                    			Iterator<JsonNode> channelIter = node.get(JSONKEY_CHANNELLIST).get(JSONKEY_CHANNEL).elements();
	                    			if (channelIter != null) {
	                    	    		while(channelIter.hasNext()) {
	                    	    			JsonNode channelObj = channelIter.next();
	                    	    			if (channelObj.get(JSONKEY_TYPE).asInt() == JSONVALUE_CAMERATYPE) {
	                    	    				CAMERA camera = new CAMERA();
	                    	    				
	                	    					camera.setUid(-1);
	                	    					camera.setVideoUid(-1);
	                	    					camera.setVideoUidLow(-1);
	                	    					camera.setMobileProfileUid(-1);
	                	    					camera.setParentUid(-1);
	                	    					camera.setSubType(-1);
	                	    					// unit_cap defaults to the empty string, and the
	                	    					// mobile profile uid to -1, when their keys are
	                	    					// absent.
	                	    					camera.setUnitCap("");
	                    	    				camera.setUid(channelObj.get(JSONKEY_UID).asInt());
	                    	    				camera.setParentUid(channelObj.get(JSONKEY_PARENTUID).asInt());
	                    	    				camera.setName(channelObj.get(JSONKEY_NAME).asText());
	                    	    				camera.setSubType(channelObj.get(JSONKEY_SUBTYPE).asInt());
	                    	    				
	                    	    				if (channelObj.has(JSONKEY_ADDITIONALINFO)) {
	                    	    	    			Iterator<JsonNode> channelAddInfoIter = channelObj.get(JSONKEY_ADDITIONALINFO).elements();
	                    	    	    			if (channelAddInfoIter != null) {
	                    	    	    	    		while(channelAddInfoIter.hasNext()) {
	                    	    	    	    			JsonNode keyValueObj = channelAddInfoIter.next();
	                    	    	    	    			String key = keyValueObj.get(JSONKEY_KEY).asText();
	                    	                				if (key.equals(JSONKEY_NAME2)) {
	                    	                					camera.setName2(keyValueObj.get(JSONKEY_VALUE).asText());
	                    	                				} else if (key.equals(JSONKEY_VIDEOUID)) {
	                    	                					// Values are read as text and parsed with
	                    	                					// Integer.parseInt, so both 12 and "12" work.
	                    	                					// Non-numeric text throws NumberFormatException,
	                    	                					// which is not caught here; it leaves the method
	                    	                					// after the parser is closed.
	                    	                					camera.setVideoUid(Integer.parseInt(keyValueObj.get(JSONKEY_VALUE).asText()));
	                    	                				} else if (key.equals(JSONKEY_VIDEOUIDL)) {
	                    	                					camera.setVideoUidLow(Integer.parseInt(keyValueObj.get(JSONKEY_VALUE).asText()));
	                    	                				} else if (key.equals("mobile_profile_uid")) {
	                    	                					camera.setMobileProfileUid(Integer.parseInt(keyValueObj.get(JSONKEY_VALUE).asText()));
	                    	                				} else if (key.equals(JSONKEY_AUDIOON)) {
	                    	                					// Flags compare the text with "1": a numeric 1 or
	                    	                					// the string "1" gives true, while true or "yes"
	                    	                					// leave the flag false.
	                    	                					camera.getExtention().setAudioOn(keyValueObj.get(JSONKEY_VALUE).asText().equals("1"));
	                    	                				} else if (key.equals(JSONKEY_VIDEOON)) {
	                    	                					camera.getExtention().setVideoOn(keyValueObj.get(JSONKEY_VALUE).asText().equals("1"));
	                    	                				} else if (key.equals(JSONKEY_COVERTON)) {
	                    	                					camera.getExtention().setCovertOn(keyValueObj.get(JSONKEY_VALUE).asText().equals("1"));
	                    	                				} else if (key.equals(JSONKEY_UNIT_CAP)) {
	                    	                					camera.setUnitCap(keyValueObj.get(JSONKEY_VALUE).asText());
	                    	                				}
	                    	                			}
	                    	    	    			}
	                    	    				}
 
	                    	    				deviceInfo.addCamera(camera);
	                    	    			}
	                    	    		}
	                    			}
	                			}
                            }

                			// One DEVICEINFO is added per array element, in array order.
                			deviceInfoList.addDeviceInfo(deviceInfo);
                    	}
                    }
				}
			}
	    } catch (IOException e) {
	    	// Malformed JSON, reported as an IOException subclass, gives null instead of a partial
	    	// list.
	    	deviceInfoList = null;
	    } finally {
	    	if (parser != null) {
	    		try{
	    			parser.close();
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    }
	    
		return deviceInfoList;
	}
	
	/**
	 * function proceeds the Layout List defined for a given User
	 * @param rxml - Server Response in XML format
	 * @return LAYOUTLIST
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final LAYOUTLIST parseUserGroupLayoutList(String rxml) throws XmlPullParserException, IOException {
		// Builds a LAYOUTLIST from four nested levels: LAYOUTLIST, LAYOUTINFO, LAYOUT and
		// LAYOUTCAM. Each end tag attaches the finished object to the one above it. Returns null
		// when no LAYOUTLIST tag appears.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		LAYOUTLIST layoutList = null;
		LAYOUTINFO layoutInfo = null;
		LAYOUT layout = null;
		LAYOUTCAM layoutCam = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					curTagName = parser.getName();
					// Each start tag replaces the current object at its level; the separate ifs
					// are harmless because the four names differ.
					if("LAYOUTLIST".equals(curTagName)) {
						layoutList = new LAYOUTLIST();
						curTarget = 0;	//Target is LAYOUTLIST;
					}
					if("LAYOUTINFO".equals(curTagName)){
						layoutInfo = new LAYOUTINFO();
						curTarget = 1;	//Target is LAYOUTINFO;
					}
					if("LAYOUT".equals(curTagName)){
						layout = new LAYOUT();
						curTarget = 2;	//Target is LAYOUT;
					}
					if("LAYOUTCAM".equals(curTagName)){
						layoutCam = new LAYOUTCAM();
						curTarget = 3;	//Target is LAYOUTCAM;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("LAYOUTCAM".equals(curTagName)) {
						if (layout != null) {
							// Each LAYOUTCAM goes to the LAYOUT open at that time, and on
							// </LAYOUT> setLayout stores that layout in its LAYOUTINFO.
							layout.addLayoutCam(layoutCam);
						}
						// curTarget becomes -1 after </LAYOUTCAM>, so LAYOUT fields that come
						// after its cams are not read; UID, Name, PatternID and ScreenMode must
						// come before them.
						curTarget = -1;
					} else if("LAYOUT".equals(curTagName)) {
						if (layoutInfo != null) {
							layoutInfo.setLayout(layout);
						}
						curTarget = -1;
					} else if("LAYOUTINFO".equals(curTagName)) {
						if (layoutList != null) {
							layoutList.addLayoutInfo(layoutInfo);
						}
						curTarget = -1;
					} else if("LAYOUTLIST".equals(curTagName)) {
						curTarget = -1;
					}
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						// LAYOUTLIST and LAYOUTINFO carry no text fields read here.
						if(curTarget == 0 || curTarget == 1) {
						} else if(curTarget == 2) {
							if (layout != null) {
								if("UID".equals(curTagName)) {
									layout.setUid(Utils.parseInt(parser.getText(),-1));
								} else if("Name".equals(curTagName)) {
									layout.setName(parser.getText());
								} else if("PatternID".equals(curTagName)) {
									layout.setPatternId(Utils.parseInt(parser.getText(),-1));
								} else if("ScreenMode".equals(curTagName)) {
									layout.setScreenMode(Utils.parseInt(parser.getText(),-1));
								} 
							}
						} else if(curTarget == 3) {
							if (layoutCam != null) {
								if ("Channel".equals(curTagName)) {
									// Example:
									// <LAYOUTCAM><Channel>2</Channel><CamUID>41</CamUID></LAYOUTCAM>
									// gives channel 2 and camUid 41.
									layoutCam.setChannel(Utils.parseInt(parser.getText(),-1));
								} else if ("CamUID".equals(curTagName)) {
									layoutCam.setCamUid(Utils.parseInt(parser.getText(),-1));
								}
							}
						}
					}
					break;
				}
			}
			eventType = parser.next(); 
		}
		return layoutList;
	}
	
	/**
	 * function proceeds using SSM the Layouts that are mapped to a given UserGroup belonging to a Specific User
 	 * @param rxml - XML Response from the Server
 	 * @return USERGROUPMAPPINGLIST object
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final USERGROUPMAPPINGLIST parseLayoutsInUserGroup(String rxml) throws XmlPullParserException, IOException {
		// Reads the same nested UserGroupMapping structure as parseChannelsInUserGroup, for
		// layouts. Only the ParentUID and UID of each UID list are read. Returns null when no
		// UserGroupMappingList tag appears.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		USERGROUPMAPPINGLIST userGroupMappingList = null;
		USERGROUPMAPPING userGroupMapping = null;
		SITEUSERGROUPMAPPING siteUserGroupMapping = null;
		USERGROUPMAPPINGUIDLIST userGroupMappingUidList = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					curTagName = parser.getName();
					if("UserGroupMappingList".equals(curTagName)) {
						userGroupMappingList = new USERGROUPMAPPINGLIST();
						curTarget = 0;							
					} else if("UserGroupMapping".equals(curTagName)) {
						userGroupMapping = new USERGROUPMAPPING();
						curTarget = 1;
					} else if("SiteUserGroupMapping".equals(curTagName)) {
						siteUserGroupMapping = new SITEUSERGROUPMAPPING();
						curTarget = 2;
					} else if("UserGroupMappingUIDList".equals(curTagName)) {
						userGroupMappingUidList = new USERGROUPMAPPINGUIDLIST();
						curTarget = 3;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("SiteUserGroupMapping".equals(curTagName)) {
						if (userGroupMapping != null) {
							userGroupMapping.addStieUserGroupMapping(siteUserGroupMapping);
						}
						curTarget = -1;
					} else if("UserGroupMappingUIDList".equals(curTagName)) {
						// Unlike parseChannelsInUserGroup, every UID list is kept; Type is neither
						// read nor checked.
						if (siteUserGroupMapping != null && userGroupMappingUidList != null) {
							siteUserGroupMapping.addUserGroupMappingUidList(userGroupMappingUidList);
						}
						curTarget = -1;
					} else if("UserGroupMapping".equals(curTagName)) {
						if (userGroupMappingList != null) {
							userGroupMappingList.setUserGroupMapping(userGroupMapping);
						}
						curTarget = -1;
					} else if("UserGroupMappingList".equals(curTagName)) { 
						curTarget = -1;
					}
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						// SiteUID and ParentUID of a SiteUserGroupMapping are not set by this
						// parser.
						if(curTarget == 0 || curTarget == 1 || curTarget == 2) {
						} else if(curTarget == 3) {
							if (userGroupMappingUidList != null) {
								if("ParentUID".equals(curTagName)) {
									userGroupMappingUidList.setParentUid(Utils.parseInt(parser.getText(),-1));
								} else if("UID".equals(curTagName)) {
									userGroupMappingUidList.setUid(Utils.parseInt(parser.getText(),-1));
								}
							}
						}
					}
					break;
				}
			}
			eventType = parser.next(); 
		}
		return userGroupMappingList;
	}
	
	/**
	 * function proceeds the Preset List defined for a given Camera
	 * @param rxml - Server Response in XML format
	 * @return PRESETLIST
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static final PRESETLIST parsePresetList(String rxml) throws XmlPullParserException, IOException {
		// Builds a PRESETLIST from PRESETLIST and PRESET elements, reading CameraUID, Index and
		// Name of each preset. Returns null when no PRESETLIST tag appears, and presets outside a
		// list are dropped when they close.
		XmlPullParserFactory parserF = XmlPullParserFactory.newInstance();
		XmlPullParser parser = parserF.newPullParser();
		
		parser.setInput(new StringReader(rxml));
		
		PRESETLIST presetlist = null;
		PRESET preset = null;
		
		int curTarget= -1;
		
		int eventType = parser.getEventType();
		String curTagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
				    break;
				case XmlPullParser.START_TAG:
					curTagName = parser.getName();
					if("PRESETLIST".equals(curTagName)) {
						presetlist = new PRESETLIST();
						curTarget = 0;	//Target is PRESETLIST;(currently not used)
					}
					if("PRESET".equals(curTagName)){
						preset = new PRESET();
						curTarget = 1;	//Target is PRESET;
					}
				    break;
				case XmlPullParser.END_TAG:
					curTagName = parser.getName();
					if("PRESET".equals(curTagName)) {
						if (presetlist != null) {
							// Presets are added in document order as each closes.
							presetlist.addPreset(preset);
						}
						curTarget = -1;
					} else if("PRESETLIST".equals(curTagName)) {
						curTarget = -1;
					}
					curTagName = "";
				    break;
				case XmlPullParser.TEXT: {
					{
						if(curTarget == 0) {
						} else if(curTarget == 1) {
							if (preset != null) {
								if("CameraUID".equals(curTagName)) {
									// Example:
									// <PRESET><CameraUID>9</CameraUID><Index>1</Index><Name>Gate</Name></PRESET>
									// gives camera uid 9, index 1 and name Gate.
									preset.setCameraUid(Utils.parseInt(parser.getText(),-1));
								} else if("Index".equals(curTagName)) {
									preset.setIndex(Utils.parseInt(parser.getText(),-1));
								} else if("Name".equals(curTagName)) {
									preset.setName(parser.getText());
								} 
							}
						}
					}
					break;
				}
			}
			eventType = parser.next(); 
		}
		return presetlist;
	}
	
	/**
	 * function proceeds the camera order list
	 * @param InputStream content - InputStream
	 * @return ORDERINGLIST with the list of all the Cameras that are order for a given Site
	 * @throws Exception
	 */
	static final ORDERINGLIST parseJsonOrderingList(InputStream content) throws Exception {
		
	    // Streams a JSON object whose ordering array lists site, device and order number triples
	    // into an ORDERINGLIST. Example:
	    // {"ordering":[{"site_id":1,"device_id":7,"ordering_num":2}]} gives one ORDERINGDEVICE
	    // with site 1, device 7 and ordering 2. Returns null when the root is not an object or the
	    // JSON is malformed.
	    JsonFactory factory = null;
	    JsonParser parser = null;
	    ORDERINGDEVICE orderingDevice = null;
	    ORDERINGLIST orderingList= null;
	    
	    try {
	    	factory = new MappingJsonFactory(new ObjectMapper());  
	    	parser = factory.createParser(content);
	        
			if (parser.nextToken() != JsonToken.START_OBJECT)
			{
				Log.e(TAG, "[parseJsonOrderingList] not start object");
				return null;
			} else {
				
				// Only the first field of the root object is examined; if it is not an ordering
				// array, the method returns an empty ORDERINGLIST instead of null.
				parser.nextToken();
				orderingList = new ORDERINGLIST();
				
				String fieldName = parser.getCurrentName();
				JsonToken token = parser.nextToken();
             
      		  	if (fieldName.equals(JSONKEY_ORDERING) && token == JsonToken.START_ARRAY) {
                    	
      		  		while (parser.nextToken() != JsonToken.END_ARRAY) {

                    	token = parser.getCurrentToken();
                        
                		// Array elements that are not objects are passed over.
                		if (token == JsonToken.START_OBJECT) {
                			
                			while (parser.nextToken() != JsonToken.END_OBJECT) {
                                
                                fieldName = parser.getCurrentName();
                                token = parser.nextToken();
                                
		                        // site_id starts a new ORDERINGDEVICE, device_id fills it, and
		                        // ordering_num sets the number and adds it to the list, so site_id
		                        // must come before the other two in each object.
		                        if(fieldName.equals(JSONKEY_ORDERING_SITEID)) {
		                        	orderingDevice = new ORDERINGDEVICE();
		                        	orderingDevice.setSiteUid(parser.getValueAsInt());
		                        } else if(fieldName.equals(JSONKEY_ORDERING_DEVICEID)) {
		                        	// A device_id or ordering_num that comes before any site_id is
		                        	// ignored.
		                        	if (orderingDevice != null) {
		                        		orderingDevice.setDeviceUid(parser.getValueAsInt());
		                        	}
		                        } else if(fieldName.equals(JSONKEY_ORDERING_ORDERINGNUM)) {
		                        	if (orderingDevice != null) {
			                        	orderingDevice.setOrderingNum(parser.getValueAsInt());
			                        	orderingList.addDevice(orderingDevice);
		                        	}
		                        } 
							}
                		}

                	}
      		  	}
			}
	    } catch (IOException e) {
	    	// Malformed JSON, reported as an IOException subclass, gives null instead of a partly
	    	// filled list.
	    	orderingList = null;
	    } finally {
	    	if (parser != null) {
	    		try{
	    			parser.close();
	    		} catch (Exception e) {
	    			
	    		}
	    	}
	    }
	    
		return orderingList;
	}
	
}
