/*
 * Calls the server layer the way the app does and checks the parsed results, over real HTTP, TCP
 * and UDP to servers at 127.0.0.1. Request methods return an integer id. The shared listener
 * stores each answer as {error code, ResultData} under that id, and result() polls until the id
 * appears, so a test can issue a request and read it later. login() goes through LoginManager
 * instead and captures only the error code. parsed() adds the success and type checks before
 * handing back the parsed object.
 */
package com.samsung.techwin.ssm.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.LoginManager;
import com.bravidex.ssm.login.ServerInfo;
import com.samsung.techwin.ssm.config.HttpConnectionConfig;
import com.samsung.techwin.ssm.information.CALENDAR;
import com.samsung.techwin.ssm.information.OVERLAP;
import com.samsung.techwin.ssm.information.PRESETLIST;
import com.samsung.techwin.ssm.information.PROFILE;
import com.samsung.techwin.ssm.information.PROFILELIST;
import com.samsung.techwin.ssm.information.SYSTEMINFO;
import com.samsung.techwin.ssm.information.SYSTEMINFOLIST;
import com.samsung.techwin.ssm.information.TIMELINE;
import com.samsung.techwin.ssm.information.TIMELINELIST;
import com.samsung.techwin.ssm.information.session.LOGINRESPONSE;
import com.samsung.techwin.ssm.ipinstaller.IPInstaller;
import com.samsung.techwin.ssm.ipinstaller.IPInstallerData;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


/** The server layer as the app calls it (ServerController, its listener), over real HTTP/TCP/UDP to the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {
	@ClassRule
	public static final Device.StandIns standIn = new Device.StandIns();
	/** requestId -> {errorCode, ResultData} as the listener got them. */
	private final Map<Integer, Object[]> results = new HashMap<Integer, Object[]>();
	/**
	 * Answers are keyed by request id, so answers arriving in any order stay apart. A repeated id
	 * replaces the earlier entry.
	 */
	private final ServerController.OnQueryListener listener = (id, code, data) -> results.put(id, new Object[] { code, data });

	/** The login chain through LoginManager, as LoginActivity starts it; returns the error code its listener gets. */
	static int login(int addressType, String hostOrDdnsId, String id, String password) {
		// The same string goes into both mHost and mDdnsId, so one helper serves both IP and DDNS
		// logins.
		ServerInfo server = new ServerInfo();
		server.mName = "Test";
		server.mAddressType = addressType;
		server.mHost = hostOrDdnsId;
		server.mPort = 9999;
		server.mDdnsId = hostOrDdnsId;
		server.mId = id;
		server.mPassword = password;
		// Integer.MIN_VALUE marks "no answer yet", so any real code, 0 or an error, ends the wait
		// below, which lasts at most 20 s.
		final int[] code = { Integer.MIN_VALUE };
		LoginManager.getInstance().setServerInfo(server);
		LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), (r, e, d) -> code[0] = e);
		Device.until(() -> code[0] != Integer.MIN_VALUE, 20000);
		return code[0];
	}

	private Object[] result(int requestId) {
		// Waits up to 20 s, then returns whatever is stored for the id.
		Device.until(() -> results.containsKey(requestId), 20000);
		return results.get(requestId);
	}

	/** Asserts error code 0 and the ResultData type; returns the parsed object. */
	private Object parsed(int requestId, int type) {
		Object[] r = result(requestId);
		assertEquals(0, r[0]);
		assertEquals(type, ((ResultData) r[1]).getType());
		return ((ResultData) r[1]).getParsingResult();
	}

	@Test
	public void loginChainOverDdnsParsesEveryWebAnswer() {
		// A full DDNS login with code 0 leaves LoginInfo filled with sites, groups, layouts,
		// gateways, devices, cameras and system info, which the lines below read back.
		assertEquals(0, login(ServerInfo.TYPE_DDNS, "myssm", "admin", "4321"));
		assertTrue(LoginInfo.isInit());
		assertEquals(1, LoginInfo.getLoginResponse().getUserGroupUid());
		assertEquals("Branch", LoginInfo.getSite(5).getName());
		assertEquals(2, LoginInfo.getSite(5).getParrentUid());
		assertEquals(3146018, LoginInfo.getUserGroup().getPermission());
		assertEquals(2, LoginInfo.getChannelsInUserGroup().getUserGroupMapping().getSiteUserGroupMappingArray().size());
		// site 5 maps one camera, which the server sends as an object instead of a list
		assertEquals(200, LoginInfo.getChannelsInUserGroup().getUserGroupMapping().getSiteUserGroupMappingArray().get(5)
				.getUserGroupMappingUidList().get(201).getParentUid());
		assertEquals("Wall", LoginInfo.getLayout(8).getName());
		assertEquals(4, LoginInfo.getLayout(8).getLayoutCam(201).getChannel());
		assertEquals(18554, LoginInfo.getMediaGateway(10).getRtspPort());
		assertEquals(18080, LoginInfo.getMediaGateway(10).getHttpPort());
		assertEquals("NVR-2", LoginInfo.getDevice(200).getName());
		assertEquals("Parking", LoginInfo.getCamera(102).getName());
		assertEquals(13, LoginInfo.getCamera(101).getMobileProfileUid());
		assertEquals(1, LoginInfo.getOrderingList(2).getDeviceList().size());
		// the per-gateway CGI step ran: system info of every camera
		assertArrayEquals(new int[] { 1, 2, 4, 8 }, LoginInfo.getSystemInfo(101).getPlaybackSpeed());
		assertEquals("-05:00", LoginInfo.getSystemInfo(201).getGmt());
	}

	@Test
	public void loginErrors() {
		// The codes are those the login chain reports: 701 for admin with a wrong password, 700
		// for user nobody, 704 for user locked.
		assertEquals(701, login(ServerInfo.TYPE_IP, "127.0.0.1", "admin", "wrong"));
		assertEquals(700, login(ServerInfo.TYPE_IP, "127.0.0.1", "nobody", "x"));
		assertEquals(Redirection.NOT_EXIST, login(ServerInfo.TYPE_DDNS, "unknown-id", "admin", "4321"));
		assertEquals(704, login(ServerInfo.TYPE_IP, "127.0.0.1", "locked", "0000"));
		// After the locked case, the last response kept by LoginManager carries a lock time of 5.
		assertEquals(5, ((LOGINRESPONSE) LoginManager.getInstance().getResponse().getParsingResult()).getLockTime());
		// After the failed logins, LoginInfo is not initialised.
		assertTrue(!LoginInfo.isInit());
	}

	@Test
	public void keepAliveEvery20sThenDelete() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> keepAlive = new ArrayList<Integer>();
		// The receiver records the error code of each keep-alive answer. It is registered before
		// the session is added.
		ServerController.setSessionReceiver(app, new AbstractSessionReceiver() {
			@Override
			public void onSessionResult(Context context, int errorCode) {
				keepAlive.add(errorCode);
			}
		});
		ShadowAlarmManager.setAutoSchedule(true); // alarms fire as the clock passes them
		ServerController sc = new ServerController(listener, null);
		sc.setWebHttpConfig(new HttpConnectionConfig("viewer", "1111", "127.0.0.1", 9999));
		// Adding the session schedules a repeating alarm whose interval is
		// WebController.SESSION_TIME, as checked below.
		assertNotNull(parsed(sc.requestAddSession(app), ResultData.TYPE_ADD_SESSION));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(WebController.SESSION_TIME, alarms.peekNextScheduledAlarm().getIntervalMs());
		// Advances the main looper by one interval at a time and waits for one more keep-alive
		// result: at least 1 after the first pass, at least 2 after the second.
		for (int i = 1; i <= 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebController.SESSION_TIME));
			final int n = i;
			Device.until(() -> keepAlive.size() >= n, 20000);
		}
		// Every recorded code must be 0, however many there are.
		assertEquals(Collections.nCopies(keepAlive.size(), 0), keepAlive);

		// Deleting the session parses to null, and removes both the alarm and every registered
		// receiver.
		assertNull(parsed(sc.requestDeleteSession(), ResultData.TYPE_DELETE_SESSION));
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void everyCgiRequestParsed() {
		ServerController sc = new ServerController(listener, null);
		HttpConnectionConfig gw = new HttpConnectionConfig("viewer", "1111", "127.0.0.1", 18080);
		sc.setCGIHttpConfig(gw);

		// With -1 for both ids, the answer holds four entries.
		SYSTEMINFOLIST system = (SYSTEMINFOLIST) parsed(sc.requestSystemListInfo(gw, -1, -1), ResultData.TYPE_SYSTEM_INFO);
		assertEquals(4, system.getSystemInfoArray().size());
		SYSTEMINFO s201 = system.getSystemInfo(201);
		assertEquals(200, s201.getDeviceUid());
		// The DST start computed for the given year falls at hour 2 for the device with DST.
		assertEquals(2, s201.getDstStart(2026).get(GregorianCalendar.HOUR_OF_DAY));

		PROFILELIST profiles = (PROFILELIST) parsed(sc.requestProfileListInfo(gw, 100, 101, -1), ResultData.TYPE_PROFILE_INFO);
		assertEquals(3, profiles.getProfileArray().size());
		PROFILE p11 = profiles.getProfileArray().get(11);
		assertEquals(PROFILE.CODEC_H264, p11.getCodec());
		assertEquals(PROFILE.CODEC_AUDIO_G711, p11.getCodecAudio());
		assertEquals("320x240", p11.getResolution());
		assertEquals(15, p11.getFps());

		boolean[] days = ((CALENDAR) parsed(sc.requestCalendarInfo(gw, 100, 102, 2026, 12), ResultData.TYPE_CALENDAR_INFO)).getVideoExistList();
		// Indexes 0 and 9 are set and 1 and 30 are not, so the array covers at least 31 entries.
		assertTrue(days[0] && days[9] && !days[1] && !days[30]);

		// GregorianCalendar months count from 0, so this is the same day as the date strings
		// passed to the timeline requests below.
		GregorianCalendar day = new GregorianCalendar(2026, 2, 8);
		assertArrayEquals(new int[] { 0 }, ((OVERLAP) parsed(sc.requestOverlapCount(gw, 100, day), ResultData.TYPE_OVERLAP_INFO)).getOverlapIndex());

		TIMELINE[] events = ((TIMELINELIST) parsed(sc.requestTimeLineInfo(gw, ServerController.ORDER_TIMELINE_1, 100, 101,
				"20260308", "000000", "235959", 0), ResultData.TYPE_TIME_LINE_INFO)).getTimeLineList();
		// Format 1 gives three events for camera 101, with types taken from the event field.
		assertEquals(3, events.length);
		assertEquals(TIMELINE.EventType.MotionDetection, events[1].getEventType());
		assertEquals(12, events[1].getStartTime().get(GregorianCalendar.HOUR_OF_DAY));
		assertEquals(TIMELINE.EventType.Sensor, events[2].getEventType());
		// format 2 (no event field) on the device with DST: the day DST starts at 02:00
		TIMELINE[] dst = ((TIMELINELIST) parsed(sc.requestTimeLineInfo(gw, ServerController.ORDER_TIMELINE_2, 200, 201,
				"20260308", "000000", "235959z", 0), ResultData.TYPE_TIME_LINE_INFO)).getTimeLineList();
		assertEquals(1, dst.length);
		assertEquals(201, dst[0].getCameraUid());
		assertEquals(TIMELINE.TimeType.Normal, dst[0].getStartTimeType());
		// The event crosses the DST change, so its start is in normal time and its end in DST.
		assertEquals(TIMELINE.TimeType.DST, dst[0].getEndTimeType());

		PRESETLIST presets = (PRESETLIST) parsed(sc.requestPresetListInfo(gw, 101), ResultData.TYPE_PRESET_LIST_INFO);
		assertEquals("Gate", presets.getPresetArray().get(2).getName());
		// Control requests are checked only for error code 0; no parsed object is read.
		assertEquals(0, result(sc.requestPreset(gw, 100, 101, 2))[0]);
		assertEquals(0, result(sc.requestCameraMove(gw, ServerController.ORDER_LEFT, 101))[0]);
		assertEquals(0, result(sc.requestLongPress(gw, ServerController.ORDER_STOP, 101))[0]);
		// camera without PTZ: the gateway answers NG
		assertEquals(-10000, result(sc.requestCameraZoom(gw, ServerController.ORDER_ZOOM_IN, 102))[0]);
		// wrong password: the Basic challenge fails, and the listener still gets a typed result
		HttpConnectionConfig bad = new HttpConnectionConfig("viewer", "bad", "127.0.0.1", 18080);
		Object[] refused = result(sc.requestSystemListInfo(bad, -1, -1));
		// The HTTP 401 arrives as the error code, while ResultData still carries the requested
		// type, so callers can tell which request failed.
		assertEquals(401, refused[0]);
		assertEquals(ResultData.TYPE_SYSTEM_INFO, ((ResultData) refused[1]).getType());
	}

	@Test
	public void cgiRedirectedToAnotherHostAuthenticatesThere() throws Exception {
		// the gateway's address answers with a redirect to the gateway under another host name
		HttpServer redirect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port. Every request is answered with a 302 to the
		// same path and query on port 18080 of the loopback host.
		redirect.createContext("/", ex -> {
			ex.getResponseHeaders().add("Location", "http://127.0.0.1:18080" + ex.getRequestURI());
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		redirect.start();
		try {
			ServerController sc = new ServerController(listener, null);
			// The config names localhost on the redirect port, so a preset list arriving proves
			// the request followed the redirect and authenticated at the new host.
			HttpConnectionConfig gw = new HttpConnectionConfig("viewer", "1111", "localhost", redirect.getAddress().getPort());
			sc.setCGIHttpConfig(gw);
			PRESETLIST presets = (PRESETLIST) parsed(sc.requestPresetListInfo(gw, 101), ResultData.TYPE_PRESET_LIST_INFO);
			assertEquals("Gate", presets.getPresetArray().get(2).getName());
		} finally {
			// Stopped in finally, so the port is released even when an assertion fails.
			redirect.stop(0);
		}
	}

	@Test
	public void ipInstallerFindsTheStandInDevice() {
		final List<IPInstallerData> found = new ArrayList<IPInstallerData>();
		IPInstaller installer = new IPInstaller();
		// Each answer found is appended. close() runs in finally, even when the 20 s wait ends
		// without a result.
		installer.setOnIPInstallerResponse(found::add);
		installer.search();
		try {
			Device.until(() -> !found.isEmpty(), 20000);
		} finally {
			installer.close();
		}
		// The first device found must report the host, port 9999, MAC and OID checked below.
		IPInstallerData d = found.get(0);
		assertEquals("127.0.0.1", d.getIPAddress());
		assertEquals(9999, d.getPort());
		assertEquals("00:16:6C:12:34:56", d.getMacAddress());
		assertEquals("0001", d.getOID());
	}
}
