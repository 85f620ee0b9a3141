package com.bravidex.ssm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.opengl.DigitalZoomControl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** J19-J23 and J34: what a user does in the live player, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerJobsTest {
	private static final Object[] LOBBY = { "PlayType", 2, "DeviceUid", 100, "CameraUid", 101, "streamCount", 1 };
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();

	@Before
	public void startServers() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);	// the device has storage for snapshots
	}

	/** Opens the player with the extras the live lists put. */
	static void start(Object... extras) {
		Intent in = new Intent(Device.top(), LivePlayerActivity.class);
		for (int i = 0; i < extras.length; i += 2)
			in.putExtra((String) extras[i], (Integer) extras[i + 1]);
		Device.top().startActivity(in);
	}

	/** Opens the player and waits until camera uid shows frames. */
	static void play(int uid, Object... extras) {
		start(extras);
		until(() -> Device.top() instanceof LivePlayerActivity && view().isPlaying(uid));
	}

	/** Lets device time pass until c holds (at most about 10 s). */
	static void until(BooleanSupplier c) {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++)
			Device.idle(100);
		assertTrue(c.getAsBoolean());
	}

	static LiveGLStreamView view() {
		return (LiveGLStreamView) v(R.id.LiveGLStreamView);
	}

	static View v(int id) {
		return Device.top().findViewById(id);
	}

	static String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** A finger tap at (x, y) of view, confirmed once the double-tap time has passed. */
	static void tap(View view, float x, float y) {
		Device.touch(view, MotionEvent.ACTION_DOWN, x, y);
		Device.touch(view, MotionEvent.ACTION_UP, x, y);
		Device.idle(400);
	}

	static void tap(int id) {
		tap(v(id), 10, 10);
	}

	static void doubleTap(View view, float x, float y) {
		Device.touch(view, MotionEvent.ACTION_DOWN, x, y);
		Device.touch(view, MotionEvent.ACTION_UP, x, y);
		Device.idle(100);
		tap(view, x, y);
	}

	/** A click on a button the user can press (shown and enabled). */
	static void push(int id) {
		assertTrue(v(id).isShown() && v(id).isEnabled());
		Device.click(v(id));
	}

	/** A tap on the video shows or hides the controls. */
	static void toggleControls() {
		tap(v(R.id.LiveGLStreamCover), 100, 200);
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		Device.touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		Device.touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		Device.touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	/** The CGI requests (path and query) the app has sent that contain part. */
	static List<String> sent(String part) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("HttpController"))
			if (l.msg.contains(part))
				out.add(l.msg.substring(l.msg.indexOf("/cgi/")));
		return out;
	}

	/** PTZ and preset replies that reached the player with HTTP success. */
	static int ptzReplies() {
		int n = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("LivePlayerActivity"))
			if (l.msg.contains("requestType : 5011, errorCode : 0"))
				n++;
		return n;
	}

	/** The most frequent colour of row y. */
	static int row(Bitmap b, int y) {
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		int best = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			int c = b.getPixel(x, y), n = count.merge(c, 1, Integer::sum);
			if (n > count.getOrDefault(best, 0))
				best = c;
		}
		return best;
	}

	/** The pixels of a PNG file, read with the JDK's decoder. */
	static Bitmap png(File f) throws IOException {
		BufferedImage i = ImageIO.read(f);
		int w = i.getWidth(), h = i.getHeight();
		return Bitmap.createBitmap(i.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
	}

	/** The stand-in paints a camera's frames in its colour, with a stripe at the top in its profile's grey. */
	static int cameraColour(int uid) {
		return Color.rgb(uid * 67 & 255, uid * 131 & 255, uid * 29 & 255);
	}

	static int profileGrey(int uid) {
		return uid * 40 & 255;
	}

	/** The grey of the stripe in the picture the player shows (its snapshot is RGB 565: within 8). */
	static int stripe() {
		return Color.red(row(view().getLastBitmap(160, 120), 2));
	}

	/** Leaves the player with back (the first back hides the controls, in single view the next returns to the split). */
	static void closePlayer() {
		for (int i = 0; i < 4 && Device.top() instanceof LivePlayerActivity; i++) {
			Device.back();
			Device.idle(500);
		}
		until(() -> Device.top() instanceof HomeActivity);
	}

	@Test
	public void j19SplitsPagesGotoAndSingleViewWithNameAndClock() {
		Device.login("admin", "4321");
		// layout "Wall" as the layout list opens it: 6 cells (Corridor 1st, Gate 4th) on a 9 split
		play(201, "PlayType", 3, "LayoutUid", 8, "streamCount", 9);
		toggleControls();
		assertTrue(v(R.id.division_9_Button).isSelected());
		assertTrue(v(R.id.division_4_Button).isEnabled());
		assertFalse(v(R.id.division_16_Button).isEnabled());	// 16 needs more than 9 cells
		Activity nine = Device.top();
		push(R.id.division_4_Button);
		until(() -> Device.top() != nine && view().isPlaying(201));
		assertEquals(4, Device.top().getIntent().getIntExtra("streamCount", 0));

		View cover = v(R.id.LiveGLStreamCover);
		drag(cover, 250, 200, 150, 200);	// swipe left: the 2nd page (cells 5 to 8) opens, the 1st closes
		until(() -> view().getStartIndex() == 4 && !view().isPlaying(201) && !view().isPlaying(103));
		toggleControls();
		assertEquals("2/2", text(R.id.Channel_TextView));
		assertTrue(v(R.id.division_4_Button).isSelected());

		push(R.id.GotoCamera_Button);
		Device.click("Gate");	// back to the page that has it
		until(() -> view().getStartIndex() == 0 && view().isPlaying(201) && view().isPlaying(103));

		doubleTap(cover, 240, 180);	// on Gate's cell (4th of the page): Gate alone
		until(() -> view().getStandAlong() == 3 && view().isPlaying(201));
		assertFalse(view().isPlaying(103));
		assertEquals("Wall - Gate", text(R.id.Live_Display_Name));
		String time = text(R.id.Live_Display_Time);
		assertFalse(time.isEmpty());
		until(() -> !text(R.id.Live_Display_Time).equals(time));	// a running clock
		Activity player = Device.top();
		player.startActivity(new Intent(player, Activity.class));	// another screen in front (home): the clock stops
		Device.idle(300);
		until(() -> playerThreads() == 0);
		Device.back();	// back: it runs again
		until(() -> Device.top() == player && view().isPlaying(201));
		String again = text(R.id.Live_Display_Time);
		until(() -> !text(R.id.Live_Display_Time).isEmpty() && !text(R.id.Live_Display_Time).equals(again));

		Device.back();	// back returns to the split first
		until(() -> view().getStandAlong() < 0 && view().isPlaying(103) && view().isPlaying(201));
		assertFalse(v(R.id.Live_Display_LinearLayout).isShown());
		closePlayer();
	}

	/** A slow device: logging takes 20 ms where the view checks its waiting cells and opens one. */
	@Implements(Log.class)
	public static class SlowLog extends ShadowLog {
		@Implementation
		protected static int d(String tag, String msg) {
			if (msg.endsWith("checkOpenWait()") || msg.contains("# open("))
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			return ShadowLog.d(tag, msg);
		}
	}

	@Test
	@Config(shadows = SlowLog.class)	// stream events that overlapped would open a cell twice
	public void j19EveryCellPlaysAfterPageSwipesIn16() throws IOException {
		ObjectMapper m = new ObjectMapper();	// NVR-2 with 31 more cameras (copies of Gate): 2 full pages of a 16 split
		ObjectNode d = (ObjectNode) m.readTree(new File("stubs/server-data.json"));
		ArrayNode cams = (ArrayNode) d.at("/devices/1/cameras");
		for (int uid = 202; uid <= 232; uid++) {
			cams.add(((ObjectNode) cams.get(0)).deepCopy().put("uid", uid).put("channel", uid - 200).put("name", "Gate " + uid));
			((ArrayNode) d.at("/userGroups/0/cameras")).add(uid);
		}
		File data = new File("target/more-cameras.json");
		m.writeValue(data, d);
		standIn.stop();
		try (Closeable more = standin.StandIn.start(data)) {
			Device.login("admin", "4321");
			play(201, "PlayType", 1, "SiteUid", 5, "DeviceUid", 200, "streamCount", 16);
			View cover = v(R.id.LiveGLStreamCover);
			for (int i = 0; i < 2; i++) {	// 16 streams close together, then 16 open
				drag(cover, 250, 200, 150, 200);
				until(() -> view().getStartIndex() == 16 && plays(217, 232) && !view().isPlaying(201));
				drag(cover, 150, 200, 250, 200);
				until(() -> view().getStartIndex() == 0 && plays(201, 216) && !view().isPlaying(217));
			}
			closePlayer();
		}
	}

	static boolean plays(int from, int to) {
		for (int uid = from; uid <= to; uid++)
			if (!view().isPlaying(uid))
				return false;
		return true;
	}

	@Test
	public void j20PtzMovesAndPresetsGoToTheGatewayCgi() {
		Device.login("admin", "4321");
		play(101, LOBBY);
		toggleControls();
		for (int id : new int[] { R.id.PanLeft_Button, R.id.PanRight_Button, R.id.TiltUp_Button, R.id.TiltDown_Button,
				R.id.ZoomIn_Button, R.id.ZoomOut_Button, R.id.FocusNear_Button, R.id.FocusFar_Button })
			tap(id);
		until(() -> ptzReplies() == 8);
		List<String> expected = new ArrayList<String>();
		for (String a : new String[] { "left", "right", "up", "down", "zoomin", "zoomout", "near", "far" })
			expected.add("/cgi/ptz?camera=101&action=" + a + "&once=1");
		assertEquals(expected, sent("/cgi/ptz"));

		push(R.id.Preset_Portrait_Button);
		until(() -> ((ListView) v(R.id.PresetList_ListView)).getChildCount() == 2);
		assertEquals(Arrays.asList(" 01 Door", " 02 Gate"), Device.texts(v(R.id.PresetList_ListView)));
		Device.click(" 02 Gate");
		until(() -> ptzReplies() == 9);
		assertEquals(Arrays.asList("/cgi/preset?camera=101&number=2"), sent("/cgi/preset?"));
		Device.click(v(R.id.PresetList_RelativeLayout));	// closes the list

		View right = v(R.id.PanRight_Button);	// held down, the move repeats every second until let go
		Device.touch(right, MotionEvent.ACTION_DOWN, 10, 10);
		until(() -> sent("action=right").size() >= 3);
		Device.touch(right, MotionEvent.ACTION_UP, 10, 10);
		Device.idle(400);
		int held = sent("action=right").size();
		Device.idle(3000);
		assertEquals(held, sent("action=right").size());
		closePlayer();
	}

	@Test
	public void j21DigitalZoomWhenThePtzRightIsMissing() {
		Device.login("viewer", "1111");	// no PTZ bit: the PTZ camera is zoomed digitally, nothing is sent to it
		play(101, LOBBY);
		toggleControls();
		assertFalse(v(R.id.PanLeft_Button).isShown());
		assertFalse(v(R.id.FocusNear_Button).isEnabled());
		assertFalse(v(R.id.Preset_Portrait_Button).isEnabled());
		DigitalZoomControl zoom = DigitalZoomControl.getInstance();
		float[] shown = new float[12];	// texture coordinates of the part drawn: u0, v0, u0, v1, u1, v0, ...
		tap(R.id.ZoomIn_Button);
		tap(R.id.ZoomIn_Button);
		zoom.getTexCoordBuffer().get(shown);
		assertEquals(2f, zoom.getZoomValue(), 0f);
		assertEquals(0.25f, shown[0], 0.01f);	// the middle half
		assertEquals(0.75f, shown[4], 0.01f);
		tap(R.id.ZoomOut_Button);
		assertEquals(1.5f, zoom.getZoomValue(), 0f);

		View cover = v(R.id.LiveGLStreamCover);
		zoom.getTexCoordBuffer().get(shown);
		float left = shown[0];
		drag(cover, 100, 100, 150, 100);	// the picture follows the finger
		zoom.getTexCoordBuffer().get(shown);
		assertTrue(shown[0] < left);
		Device.touch(cover, MotionEvent.ACTION_DOWN, 100, 100);	// two fingers apart zoom in
		Device.touch(cover, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		Device.touch(cover, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		Device.touch(cover, MotionEvent.ACTION_MOVE, 90, 100, 210, 100);
		Device.touch(cover, MotionEvent.ACTION_POINTER_UP, 90, 100, 210, 100);
		Device.touch(cover, MotionEvent.ACTION_UP, 90, 100);
		assertTrue(zoom.getZoomValue() > 1.5f && zoom.getZoomValue() <= 16f);
		assertTrue(sent("/cgi/ptz").isEmpty());
		closePlayer();
		assertEquals(1f, zoom.getZoomValue(), 0f);
	}

	@Test
	public void j22SnapshotWritesThePictureAndFlipTurnsIt() throws Exception {
		Device.login("admin", "4321");
		play(101, LOBBY);
		toggleControls();
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		push(R.id.Capture_Button);
		until(() -> "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
		String[] shots = dir.list();
		assertEquals(1, shots.length);
		assertTrue(shots[0], shots[0].matches("Main-NVR-1-Lobby-\\d{8}-\\d{6}\\.\\d{3}\\.png"));
		Bitmap shot = png(new File(dir, shots[0]));
		assertEquals(160, shot.getWidth());	// the Low profile, 160x120, stripe on top
		assertEquals(120, shot.getHeight());
		assertEquals(Color.rgb(profileGrey(12), profileGrey(12), profileGrey(12)), row(shot, 2));
		assertEquals(cameraColour(101), row(shot, 117));

		push(R.id.Flip_Button);
		tap(R.id.PanLeft_Button);	// flipped, left moves the camera right
		until(() -> sent("/cgi/ptz").size() == 1);
		assertEquals("/cgi/ptz?camera=101&action=right&once=1", sent("/cgi/ptz").get(0));
		int toasts = ShadowToast.shownToastCount();
		push(R.id.Capture_Button);	// written on a thread of its own: done when it says so
		until(() -> ShadowToast.shownToastCount() > toasts && "Image saved.".equals(ShadowToast.getTextOfLatestToast()));
		shots = dir.list();
		assertEquals(2, shots.length);
		Arrays.sort(shots);
		shot = png(new File(dir, shots[1]));
		assertEquals(cameraColour(101), row(shot, 2));	// turned over: the stripe is at the bottom
		assertEquals(Color.rgb(profileGrey(12), profileGrey(12), profileGrey(12)), row(shot, 117));
		closePlayer();
	}

	@Test
	public void j23CameraInfoAndProfileKeptPerCamera() {
		Device.login("admin", "4321");
		play(101, LOBBY);
		assertEquals(profileGrey(12), stripe(), 8);	// a camera starts on its Low profile
		toggleControls();
		push(R.id.CameraInfo_Button);
		until(() -> text(R.id.Video_TextView).equals("H.264"));
		assertEquals(Arrays.asList("XRN-1610", "H.264", "160x120", "", "10"), info());
		Device.click(v(R.id.CameraInfo_RelativeLayout));	// closes the panel

		push(R.id.MultiProfile_Button);
		ListView profiles = (ListView) v(R.id.MultiProfile_ListView);
		until(() -> profiles.getChildCount() == 3);
		assertEquals(Arrays.asList("High", "(320x240", "15 fps)", "Low", "(160x120", "10 fps)", "Mobile", "(64x48", "5 fps)"),
				Device.texts(profiles));
		// High has sound. A device's blocking write waits for room while its track is stopped, so a
		// track must play before it is given more than its buffer (the stand-in's chunks do not divide it).
		Map<AudioTrack, Integer> given = new IdentityHashMap<AudioTrack, Integer>();
		List<Integer> stuck = new CopyOnWriteArrayList<Integer>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (given) {
				int n = given.merge(track, data.length, Integer::sum);
				if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && n > track.getBufferSizeInFrames() * format.getFrameSizeInBytes())
					stuck.add(n);
			}
		});
		Device.click("High");
		until(() -> Math.abs(stripe() - profileGrey(11)) < 8);	// reconnected on High
		until(() -> { synchronized (given) { return given.values().stream().anyMatch(n -> n > 8000); } });
		assertEquals(Arrays.asList(), stuck);
		// the chooser's own profile request is answered first (a camera-info reply would go to it)
		until(() -> !(Boolean) ReflectionHelpers.getField(Device.top(), "isMultiProfile"));
		push(R.id.CameraInfo_Button);
		until(() -> text(R.id.Resolution_TextView).equals("320x240"));
		assertEquals(Arrays.asList("XRN-1610", "H.264", "320x240", "G.711", "15"), info());
		closePlayer();

		play(102, "PlayType", 2, "DeviceUid", 100, "CameraUid", 102, "streamCount", 1);
		assertEquals(profileGrey(22), stripe(), 8);	// another camera keeps its own (Low)
		closePlayer();
		play(101, LOBBY);
		assertEquals(profileGrey(11), stripe(), 8);	// the choice is kept
		closePlayer();
	}

	@Test
	public void j23GotoInSingleViewTakesTheCamerasNameAndProfile() {
		Device.login("admin", "4321");
		FavoriteJobsTest.favorite("Five", 102, 103, 201, 999, 101);	// opens on a 9 split; on a 4 split go-to is offered
		FavoriteJobsTest.favoritesTab();
		Device.click("Five");
		until(() -> Device.top() instanceof LivePlayerActivity && view().isPlaying(102));
		Activity nine = Device.top();
		toggleControls();
		push(R.id.division_4_Button);
		until(() -> Device.top() != nine && view().isPlaying(102));
		doubleTap(v(R.id.LiveGLStreamCover), 80, 60);	// Parking alone
		until(() -> view().getStandAlong() == 0 && view().isPlaying(102));
		toggleControls();
		push(R.id.GotoCamera_Button);
		Device.click("Lobby");
		until(() -> view().isPlaying(101));
		assertEquals("Five - Lobby", text(R.id.Live_Display_Name));
		toggleControls();
		push(R.id.MultiProfile_Button);
		until(() -> ((ListView) v(R.id.MultiProfile_ListView)).getChildCount() == 3);
		Device.click("Mobile");	// chosen for Lobby, which reconnects on it
		until(() -> Math.abs(stripe() - profileGrey(13)) < 8);
		closePlayer();
	}

	/** Threads that run code of a live player (its clock, its closing). */
	static long playerThreads() {
		return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains("LivePlayerActivity$")).count();
	}

	static List<String> info() {
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.ModelName_TextView, R.id.Video_TextView, R.id.Resolution_TextView, R.id.Audio_TextView, R.id.Fps_TextView })
			out.add(text(id));
		return out;
	}

	@Test
	public void j34NetworkLossShowsItsDialogAndClosesTheStreams() {
		Device.login("admin", "4321");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		play(101, LOBBY);
		Context app = RuntimeEnvironment.getApplication();	// the device loses its network and says so
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		until(() -> Device.dialog() != null);
		assertEquals(Arrays.asList("The network was disconnected. Try again.", "OK"), Device.texts(Device.dialog().getWindow().getDecorView()));
		assertFalse(view().isPlaying(101));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		until(() -> Device.top() instanceof HomeActivity);
		Device.idle(500);
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())	// nothing of it keeps running
			assertFalse(Arrays.toString(t.getValue()), !before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("LivePlayerActivity"));

		start(LOBBY);	// opened while offline: the dialog at once, no stream
		until(() -> Device.top() instanceof LivePlayerActivity && Device.dialog() != null);
		Device.idle(1000);
		assertFalse(view().isPlaying(101));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		until(() -> Device.top() instanceof HomeActivity);
	}
}
