/*
 * Builds CGI query paths for PTZ moves, presets, and system, profile, calendar, overlap, timeline
 * and preset-list lookups. Every request goes through send(), which queues it on one static
 * executor shared by all instances. On the worker, the request is queried through HttpController,
 * the status becomes the error code, and a successful body is parsed according to the result type.
 * The handler and HttpController are captured when a request is queued, so setHandler and
 * setHttpControl must come first, and later changes affect only later requests.
 */
package com.samsung.techwin.ssm.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.techwin.ssm.config.HttpConnectionConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CGI requests to a media gateway. Each request runs on one shared worker thread (so the
 * HttpController is used by one request at a time) and its outcome always reaches the handler as
 * HANDLER_HTTP_RESULT with arg1 = requestId, arg2 = error code and a typed ResultData.
 */
final class CGIController {
	private static final String TAG = "CGIController";
	/**
	 * Being static, this one thread serves every instance, and requests run in the order they were
	 * submitted.
	 */
	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

	private Handler mHandler;
	private HttpController mHttpControl;

	void setHandler(Handler handler) {
		mHandler = handler;
	}

	void setHttpControl(HttpController httpControl) {
		mHttpControl = httpControl;
	}

	/**
	 * The *AndStop methods pass once=1. The plain move, zoom and focus methods pass once=0 and
	 * keep going until moveStop.
	 */
	void moveLeftAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "left", 1);
	}

	void moveRightAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "right", 1);
	}

	void moveUpAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "up", 1);
	}

	void moveDownAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "down", 1);
	}

	void zoomInAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "zoomin", 1);
	}

	void zoomOutAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "zoomout", 1);
	}

	void focusNearAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "near", 1);
	}

	void focusFarAndStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "far", 1);
	}

	void moveLeft(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "left", 0);
	}

	void moveRight(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "right", 0);
	}

	void moveUp(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "up", 0);
	}

	void moveDown(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "down", 0);
	}

	void zoomIn(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "zoomin", 0);
	}

	void zoomOut(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "zoomout", 0);
	}

	void focusNear(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "near", 0);
	}

	void focusFar(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "far", 0);
	}

	/** Stops pan, tilt, zoom and focus. */
	void moveStop(HttpConnectionConfig config, int requestId, int cameraUid) {
		ptz(config, requestId, cameraUid, "stop", 0);
	}

	void requestOverlapInfo(HttpConnectionConfig config, int requestId, int deviceUid, String date) {
		send(config, requestId, ResultData.TYPE_OVERLAP_INFO, "/cgi/overlap?device=" + deviceUid + "&date=" + date);
	}

	/** month is 1-12. */
	void requestCalendarInfo(HttpConnectionConfig config, int requestId, int deviceUid, int cameraUid, int year,
			int month) {
		send(config, requestId, ResultData.TYPE_CALENDAR_INFO, "/cgi/calendar?device=" + deviceUid + "&camera="
				+ cameraUid + "&year=" + year + "&month=" + month);
	}

	/** nType 9008 (ORDER_TIMELINE_1) asks for format 1 (with event types), 9009 for format 2. */
	void requestTimeLineInfo(HttpConnectionConfig config, int nType, int requestId, int deviceUid, int cameraUid,
			String date, String startTime, String endTime, int overlapIndex) {
		int format = (nType == ServerController.ORDER_TIMELINE_2) ? 2 : 1;
		// The date and time strings are concatenated as given, so callers must pass them already
		// in the gateway's form.
		send(config, requestId, ResultData.TYPE_TIME_LINE_INFO, "/cgi/timeline?format=" + format + "&device="
				+ deviceUid + "&camera=" + cameraUid + "&date=" + date + "&start=" + startTime + "&end=" + endTime
				+ "&overlap=" + overlapIndex);
	}

	/** deviceUid and cameraUid -1 ask for every camera of the gateway. */
	void requestSystemListInfo(HttpConnectionConfig config, int requestId, int deviceUid, int cameraUid) {
		send(config, requestId, ResultData.TYPE_SYSTEM_INFO, "/cgi/system?device=" + deviceUid + "&camera=" + cameraUid);
	}

	/** videoUid -1 asks for every profile of the camera. */
	void requestProfileInfo(HttpConnectionConfig config, int requestId, int deviceUid, int cameraUid, int videoUid) {
		send(config, requestId, ResultData.TYPE_PROFILE_INFO, "/cgi/profile?device=" + deviceUid + "&camera="
				+ cameraUid + "&profile=" + videoUid);
	}

	void requestPresetListInfo(HttpConnectionConfig config, int requestId, int cameraUid) {
		send(config, requestId, ResultData.TYPE_PRESET_LIST_INFO, "/cgi/presetlist?camera=" + cameraUid);
	}

	void requestPreset(HttpConnectionConfig config, int requestId, int cameraUid, int presetNumber) {
		send(config, requestId, ResultData.TYPE_PTZ_INFO, "/cgi/preset?camera=" + cameraUid + "&number=" + presetNumber);
	}

	/** once = 1: a short move that stops by itself; 0: continuous until "stop". */
	private void ptz(HttpConnectionConfig config, int requestId, int cameraUid, String action, int once) {
		send(config, requestId, ResultData.TYPE_PTZ_INFO, "/cgi/ptz?camera=" + cameraUid + "&action=" + action
				+ "&once=" + once);
	}

	private void send(final HttpConnectionConfig config, final int requestId, final int type, final String path) {
		// The values are copied into locals at queue time. A request already queued still uses the
		// handler and controller that were set when it was sent.
		final Handler handler = mHandler;
		final HttpController httpControl = mHttpControl;
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				// This value stays if query throws. A null response gives -10000, and otherwise
				// the response status is used, for example 0 on success.
				int errorCode = -1000000;
				ResultData result = new ResultData();
				result.setType(type);
				try {
					ResponseData res = httpControl.query(config, path);
					// no entity counts as an empty body
					errorCode = (res == null) ? -10000 : res.getStatusCode();
					// Only code 0 parses the body. For other codes the ResultData carries just its
					// type.
					if (errorCode == 0) {
						result.setRawData(res.getResult());
						// If parse returns null, for example for PTZ results, parsable is false
						// even though the error code is 0.
						result.setParsingResult(parse(type, path, res.getResult()));
						result.setParsable(result.getParsingResult() != null);
					}
				} catch (Exception e) {
					// a failed parse keeps the error code and leaves no parsed result
					Log.e(TAG, "[" + path + "] " + Log.getStackTraceString(e));
				}
				// Without a handler the result is dropped.
				if (handler != null) {
					Message msg = handler.obtainMessage(ServerController.HANDLER_HTTP_RESULT, requestId, errorCode, result);
					handler.sendMessage(msg);
				}
			}
		});
	}

	private static Object parse(int type, String path, String body) {
		switch (type) {
			case ResultData.TYPE_SYSTEM_INFO:
				return CGIParser.parseSystemInfoList(body);
			case ResultData.TYPE_PROFILE_INFO:
				return CGIParser.parseProfileInfo(body);
			case ResultData.TYPE_CALENDAR_INFO:
				return CGIParser.parseCalendarInfo(body);
			case ResultData.TYPE_OVERLAP_INFO:
				return CGIParser.parseOverlapInfo(body);
			case ResultData.TYPE_TIME_LINE_INFO:
				// The parser is chosen by the path's format prefix, so it matches the format
				// chosen in requestTimeLineInfo.
				return path.startsWith("/cgi/timeline?format=2") ? CGIParser.parseTimeLineListInfo2(body)
						: CGIParser.parseTimeLineListInfo(body);
			case ResultData.TYPE_PRESET_LIST_INFO:
				return CGIParser.parsePresetListInfo(body);
			// TYPE_PTZ_INFO and any other unlisted type produce no parsed result.
			default:
				return null;
		}
	}
}
