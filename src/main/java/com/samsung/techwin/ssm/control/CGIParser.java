/*
 * Turns the line-based text bodies returned by the device's CGI queries into SYSTEMINFOLIST,
 * PROFILELIST, CALENDAR, OVERLAP, TIMELINELIST and PRESETLIST objects. Every parser first cuts the
 * body into lines at CRLF through splitLines, then walks the lines in order. The list parsers keep
 * a current entry: a line that opens a record (a uid, a codec line, a preset number) creates it,
 * and the lines after it fill that same entry, so records must arrive in that order. All methods
 * are static and the class holds only constants, so nothing carries over between calls.
 */
package com.samsung.techwin.ssm.control;

import android.util.Log;

import com.samsung.techwin.ssm.information.CALENDAR;
import com.samsung.techwin.ssm.information.OVERLAP;
import com.samsung.techwin.ssm.information.PRESET;
import com.samsung.techwin.ssm.information.PRESETLIST;
import com.samsung.techwin.ssm.information.PROFILE;
import com.samsung.techwin.ssm.information.PROFILELIST;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINELIST;
import com.samsung.techwin.ssm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CGIParser {

	/**
	 * Passed to String.split as a regular expression; it matches CR followed by LF, so lines
	 * ending in a bare LF are not split apart.
	 */
	private final static String WHITE_SPACE = "\r\n";
	private static final String CODEC_PATTERN = "uid(\\d*)_codec:(\\d*)";
	private static final String CODEC_AUDIO_PATTERN = "uid(\\d*)_codec_audio:(\\d*)";
	private static final String RESOLUTION_PATTERN = "uid(\\d*)_resolution:(\\d*[x]\\d*)";
	private static final String QUALITY_PATTERN = "uid(\\d*)_quality:(\\d*)";
	private static final String FPS_PATTERN = "uid(\\d*)_fps:(\\d*)";
	/**
	 * The five alternatives take capture groups 1-10 in order: codec 1-2, audio codec 3-4,
	 * resolution 5-6, quality 7-8, fps 9-10. Only the groups of the alternative that matched are
	 * non-null, which is how parseProfileInfo tells the line kind apart. "uid3_codec_audio:2"
	 * fails the first alternative because it needs a colon right after "_codec", so it fills
	 * groups 3 and 4.
	 */
	private static final String PROFILE_PATTERN = CODEC_PATTERN + "|" + CODEC_AUDIO_PATTERN + "|" + RESOLUTION_PATTERN + "|" + QUALITY_PATTERN + "|" + FPS_PATTERN;
	private static final String PRESET_NUMBER = "num:(\\d*)";
	private static final String PRESET_NAME = "name:(.*)";
	/**
	 * Group 1 holds the preset number and group 2 the rest of a name line, including any spaces or
	 * colons.
	 */
	private static final String PRESET_PATTERN = PRESET_NUMBER + "|" + PRESET_NAME;
	
	
	private static final String TAG = "CGIParser";

	/**
	 * Device-wide values (deviceuid, model_name, gmt, dst_*) are kept in locals and copied into
	 * each SYSTEMINFO when its "uid" line is read, so they must come before the uid lines they
	 * apply to. Per-camera keys (pb_speed, live, playback, ptz, status) update the most recent
	 * SYSTEMINFO and are dropped when no uid line has been seen yet. Returns null when the body
	 * has no uid line.
	 */
	static SYSTEMINFOLIST parseSystemInfoList(String data) {
		String[] token = splitLines(data);
		SYSTEMINFOLIST sysInfoList = null;
		SYSTEMINFO sysInfo = null;
		int cameraNum = token.length;
		String tmpName = null;
		String tmpValue = null;
		String device_uid = "";
		String model_name = "";
		String gmt = "";
		String dst_enable = "";
		String dst_start = "";
		String dst_end = "";


		for (int j=0;j < cameraNum; j++){
			if(token[j].contains(":"))
			{
				// Limit 2 keeps colons inside the value, so "a:b:c" gives name "a" and value
				// "b:c".
				String[] Information = token[j].split(":",2);
				tmpName = Information[0];
				tmpValue = Information[1];

				if ("uid".equals(tmpName)) {
					if(sysInfoList == null)
						sysInfoList = new SYSTEMINFOLIST();
					sysInfo = new SYSTEMINFO();

					// A deviceuid that is missing or not a number is handed to Utils.parseInt with
					// -1 as the fallback.
					sysInfo.setDeviceUid(Utils.parseInt(device_uid, -1));
					sysInfo.setModelName(model_name);
					sysInfo.setGmt(gmt);
					// DST is enabled only for the exact value "1"; with no dst_enable line it
					// stays false.
					sysInfo.setDstEnable(dst_enable.equals("1"));
					sysInfo.setDstStart(dst_start);
					sysInfo.setDstEnd(dst_end);
					sysInfo.setCameraUid(Utils.parseInt(tmpValue, -1));

					sysInfoList.addSystemInfo(sysInfo);
				} else if ("deviceuid".equals(tmpName)){
					device_uid = tmpValue;
				} else if ("model_name".equals(tmpName)){
					model_name =  tmpValue;
				} else if ("gmt".equals(tmpName)){
					gmt =  tmpValue;
				} else if ("dst_enable".equals(tmpName)){
					dst_enable =  tmpValue;
				} else if ("dst_start".equals(tmpName)){
					dst_start =  tmpValue;
				} else if ("dst_end".equals(tmpName)){
					dst_end =  tmpValue;
				} else if ("pb_speed".equals(tmpName)){				
					// A comma list such as "1,2,4" becomes {1, 2, 4}; each element is parsed with
					// 1 as the fallback.
					String[] str_playback_speed = tmpValue.split(",");
					int speedLength = str_playback_speed.length; 
					int[] playbackSpeedInt = new int[speedLength];
	
					for (int k = 0; k < speedLength; k++)
					{
						playbackSpeedInt[k] = Utils.parseInt(str_playback_speed[k], 1);
					}
					if(sysInfo != null)
						sysInfo.setPlaybackSpeed(playbackSpeedInt);
					if(sysInfoList != null)
						sysInfoList.addSystemInfo(sysInfo);					
				} else if ("live".equals(tmpName)){
					if(sysInfo != null)
						sysInfo.setLive(Utils.parseInt(tmpValue, -1));
					if(sysInfoList != null)
						sysInfoList.addSystemInfo(sysInfo);
				} else if ("playback".equals(tmpName)){
					if(sysInfo != null)
						sysInfo.setPlayback(Utils.parseInt(tmpValue, -1));
					if(sysInfoList != null)
						sysInfoList.addSystemInfo(sysInfo);
				} else if ("audio".equals(tmpName)){
				} else if ("ptz".equals(tmpName)){
					if(sysInfo != null)
						sysInfo.setPtz(tmpValue.equals("1"));
					if(sysInfoList != null)
						sysInfoList.addSystemInfo(sysInfo);
				} else if ("status".equals(tmpName)){
					if(sysInfo != null)
						sysInfo.setStatus(Utils.parseInt(tmpValue, -1));
					if(sysInfoList != null)
						sysInfoList.addSystemInfo(sysInfo);
				}
			}
		}
		return sysInfoList;	
	}

	static PROFILELIST parseProfileInfo(String data) {
		String[] token = splitLines(data);
		PROFILELIST Profile =  new PROFILELIST();
		String codecUid = null;
		String codec = null;
		String codecAudioUid = null;
		String codecAudio = null;
		String resolutionUid = null;
		String resolution = null;
		String qualityUid = null;
		String quality = null;
		String fpsUid = null;
		String fps = null;
		PROFILE pInfo = null;

		Pattern pattern = Pattern.compile(PROFILE_PATTERN);
		for (int i = 0; i < token.length; i++)
		{
			Matcher matcher = pattern.matcher(token[i]);
			if(matcher.find()) {
				codecUid = matcher.group(1);
				codec = matcher.group(2);
				codecAudioUid = matcher.group(3);
				codecAudio = matcher.group(4);
				resolutionUid = matcher.group(5);
				resolution = matcher.group(6);
				qualityUid = matcher.group(7);
				quality = matcher.group(8);
				fpsUid = matcher.group(9);
				fps = matcher.group(10);
				if (codecUid != null){
					pInfo =new PROFILE();
					pInfo.setVideoUid(Utils.parseInt(codecUid, -1));
					pInfo.setCodec(Utils.parseInt(codec, -1));

					Profile.addProfile(pInfo);

				}else if (codecAudioUid != null){
					if(pInfo != null && Profile != null){
						pInfo.setCodecAudio(Utils.parseInt(codecAudio, -1));
						Profile.addProfile(pInfo);
					}
				}else if (resolutionUid != null){
					if(pInfo != null && Profile != null){
						pInfo.setResolution(resolution);
						Profile.addProfile(pInfo);
					}
				}else if (qualityUid != null){
					if(pInfo != null && Profile != null){
						pInfo.setQuality(Utils.parseInt(quality, -1));
						Profile.addProfile(pInfo);
					}
				}else if (fpsUid != null){
					if(pInfo != null && Profile != null){
						pInfo.setFps(Utils.parseInt(fps, -1));
						Profile.addProfile(pInfo);
					}
				}
			}
		}		
		return Profile;
	}

	/**
	 * Only the "calendar=" line is used: each character maps to one boolean, true only for '1', so
	 * "0110" yields {false, true, true, false}. Other lines are ignored, and without a calendar
	 * line the CALENDAR is returned as created.
	 */
	static CALENDAR parseCalendarInfo(String data) {
		String[] token = splitLines(data);
		int tokenLength;
		CALENDAR cal = new CALENDAR();
		String tmpName = null;
		String tmpValue = null;
		for (int i = 0; i < token.length; i++){
			if(token[i].contains("="))
			{
				String[] Information = token[i].split("=",2);
				tmpName = Information[0];
				tmpValue = Information[1];
				if ("calendar".equals(tmpName)){
					tokenLength = tmpValue.length();
					boolean[] videoExist = new boolean[tokenLength];
					for (int j = 0; j < videoExist.length; j++){
						videoExist[j] = (tmpValue.charAt(j) == '1');
					}

					cal.setVideoExistList(videoExist);
				}
			}
		}
		return cal;
	}

	/**
	 * Lines before a "num=" line are skipped; after it, the text of every other line up to any '='
	 * is read as a comma list cut to num entries. With num=3 the line "1,2,5,7" becomes {1, 2, 5},
	 * and a later such line replaces the index set by an earlier one.
	 */
	static OVERLAP parseOverlapInfo(String data) {
		String[] token = splitLines(data);
		int[] overlapindex = null;
		OVERLAP overlap = new OVERLAP();
		int num = 0;
		boolean numFound = false;

		for(int i = 0; i < token.length; i++)
		{
			String[] information = token[i].split("=",2);
			String tmpName = information[0];
			if("num".equals(tmpName))
			{
				String tmpValue = information[1];
				// A negative or unparsable count becomes 0, which gives an empty index array.
				num = Math.max(Utils.parseInt(tmpValue, 0), 0);
				numFound = true;
			}
			else 
			{
				if(numFound && overlap != null)
				{
					String[] tmpValue = tmpName.split(",");
					int count = Math.min(num, tmpValue.length);
					overlapindex = new int[count];
					for(int j = 0; j < count; j++)
						overlapindex[j] = Utils.parseInt(tmpValue[j], 0);
					overlap.setOverlapIndex(overlapindex);
				}
			}
		}
		return overlap;
	}


	/**
	 * Each line carries six comma-separated fields: camera uid, event type code, start time, start
	 * time type code, end time and end time type code. Times use yyyyMMddHHmmss and are read in
	 * the default time zone. The returned array has one slot per line, in line order.
	 */
	static TIMELINELIST parseTimeLineListInfo(String data) {
		String[] token = splitLines(data);
		TIMELINELIST timeLineList = new TIMELINELIST();
		TIMELINE[] tl = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		int tokenLength = token.length;

		tl = new TIMELINE[tokenLength];
		for (int i = 0; i < tokenLength;i ++){
			// The fields are read before the try block, so each line must hold at least five
			// commas; the limit of 6 leaves any further commas in the last field.
			String[] Information = token[i].split(",",6);
			String cameraUid = Information[0];
			String eventType = Information[1];
			String startTime = Information[2];
			String startTimeType = Information[3];
			String endTime = Information[4];
			String endTimeType = Information[5];

			// The TIMELINE is stored in the array before parsing starts, so when a time fails to
			// parse the entry keeps the fields set so far instead of staying null.
			try {
				tl[i] = new TIMELINE();
				tl[i].setCameraUid(Utils.parseInt(cameraUid, -1));
				tl[i].setEventType(TIMELINE.getEventType(Utils.parseInt(eventType, -1)));

				GregorianCalendar localTime = new GregorianCalendar();
				localTime.setTime(format.parse(startTime));		
				tl[i].setStartTime(localTime);
				tl[i].setStartTimeType(TIMELINE.getTimeType(Utils.parseInt(startTimeType, -1)));

				localTime = new GregorianCalendar();
				localTime.setTime(format.parse(endTime));
				tl[i].setEndTime(localTime);
				tl[i].setEndTimeType(TIMELINE.getTimeType(Utils.parseInt(endTimeType, -1)));
			} catch (Exception e) {
				android.util.Log.e(TAG,"[parseTimeLineListInfo] Exception : "+e);		
			}
		}
		timeLineList.setTimeLineList(tl);
		return timeLineList;
	}

	/**
	 * Same layout as parseTimeLineListInfo without the event-type field: camera uid, start time,
	 * start type, end time, end type. Every entry is marked as EventType.Normal.
	 */
	static TIMELINELIST parseTimeLineListInfo2(String data) {
		String[] token = splitLines(data);
		TIMELINELIST timeLineList = new TIMELINELIST();
		TIMELINE[] tl = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		int tokenLength = token.length;

		tl = new TIMELINE[tokenLength];
		for (int i = 0; i < tokenLength;i ++){
			String[] Information = token[i].split(",",5);
			String cameraUid = Information[0];
			String startTime = Information[1];
			String startTimeType = Information[2];
			String endTime = Information[3];
			String endTimeType = Information[4];

			try {
				tl[i] = new TIMELINE();
				tl[i].setCameraUid(Utils.parseInt(cameraUid, -1));
				tl[i].setEventType(TIMELINE.EventType.Normal);

				GregorianCalendar localTime = new GregorianCalendar();
				localTime.setTime(format.parse(startTime));		
				tl[i].setStartTime(localTime);
				tl[i].setStartTimeType(TIMELINE.getTimeType(Utils.parseInt(startTimeType, -1)));

				localTime = new GregorianCalendar();
				localTime.setTime(format.parse(endTime));
				tl[i].setEndTime(localTime);
				tl[i].setEndTimeType(TIMELINE.getTimeType(Utils.parseInt(endTimeType, -1)));
			} catch (Exception e) {
				android.util.Log.e(TAG,"[parseTimeLineListInfo2] Exception : "+e);			
			}
		}
		timeLineList.setTimeLineList(tl);
		return timeLineList;
	}

	/**
	 * A "num:" line opens a new PRESET and a later "name:" line sets its name; a name line before
	 * any number line is ignored. "num:4" followed by "name:Gate" gives a preset numbered 4 named
	 * Gate. Because find() is used, the key may appear anywhere in the line.
	 */
	static PRESETLIST parsePresetListInfo(String data) {
		String[] token = splitLines(data);
		PRESET pInfo = null;
		PRESETLIST preSetList =  new PRESETLIST();
		String presetNumber = null;
		String presetName = null;

		Pattern pattern = Pattern.compile(PRESET_PATTERN);
		for (int i = 0; i < token.length; i++)
		{
			Matcher matcher = pattern.matcher(token[i]);
			if(matcher.find()) {
				presetNumber = matcher.group(1);
				presetName = matcher.group(2);

				if (presetNumber != null){
					pInfo =new PRESET();
					pInfo.setNumber(Utils.parseInt(presetNumber, -1));
					preSetList.addPreset(pInfo);
				} else if (presetName != null) {
					if(pInfo != null && preSetList != null){
						pInfo.setName(presetName);
						preSetList.addPreset(pInfo);
					}
				}
			}
		}
		return preSetList;
	}


    /**
     * Returns null when split throws, which is the case for a null body.
     */
    private static String[] splitLines(String result) {
    	String[] res = null;
        
    	try{
     		res = result.split(WHITE_SPACE);
    	} catch(Exception e) {
    		android.util.Log.e(TAG,"[splitLines] Exception : "+e);    		
    	}
        return res;
    }
}
