package com.bravidex.ssm.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.live.LiveGLStreamView;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.ServerInfo;
import com.bravidex.ssm.search.SearchGLStreamView;
import com.samsung.techwin.ssm.information.mediagateway.CAMERA;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Live and playback streams through the real stream views, driven the way LivePlayerActivity and
 * SearchSinglePlayerActivity drive them, against the gateway stand-in; frames are checked against
 * the stand-in's picture rule (GatewayStreamServer.frame).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamViewTest {
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Before
	public void start() {
		Device.login("admin", "4321");
	}

	/** The stand-in's picture: camera colour below a stripe (top eighth) in the profile's grey. */
	private static void assertPicture(Bitmap frame, int cameraUid, int profileUid) {
		int grey = profileUid * 40 & 255;
		assertEquals(Color.rgb(grey, grey, grey), rowColour(frame, 0, frame.getWidth(), 0));
		assertEquals(colour(cameraUid), rowColour(frame, 0, frame.getWidth(), frame.getHeight() * 3 / 4));
	}

	private static int colour(int cameraUid) {
		return Color.rgb(cameraUid * 67 & 255, cameraUid * 131 & 255, cameraUid * 29 & 255);
	}

	/** The colour of most of the row from x0 to x1 (a moving white bar covers a sixteenth of a frame). */
	private static int rowColour(Bitmap b, int x0, int x1, int y) {
		Map<Integer, Integer> count = new HashMap<Integer, Integer>();
		int best = 0;
		for (int x = x0; x < x1; x++) {
			int c = b.getPixel(x, y), n = count.merge(c, 1, Integer::sum);
			if (n > count.getOrDefault(best, 0))
				best = c;
		}
		return best;
	}

	private static ArrayList<CAMERA> cameras(int... uids) {
		ArrayList<CAMERA> list = new ArrayList<CAMERA>();
		for (int uid : uids)
			list.add(LoginInfo.getCamera(uid));
		return list;
	}

	private boolean got(int what, int arg1, int arg2) {
		for (Message m : messages)
			if (m.what == what && m.arg1 == arg1 && m.arg2 == arg2)
				return true;
		return false;
	}

	/** The view on a screen whose display creates its surface and draws its first frame. */
	private static Activity show(AbstractGLStreamView view) {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		screen.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle(); // layout
		Device.showSurfaces(screen);
		return screen;
	}

	@Test
	public void liveGridFramesReachEachCamerasMeshAndABadPasswordGives401() {
		final LiveGLStreamView view = new LiveGLStreamView(Device.top(), null);
		// LivePlayerActivity: initMenu, then onResume, then its posted runnable
		view.setProfieIndex(2);
		view.initialize(4, LoginInfo.getServerInfo(), cameras(101, 102, 103, 201), handler, "Main", 0);
		view.startPlay();
		Activity screen = show(view);
		view.updateFavoriteChannel(LoginInfo.getServerInfo().mRowId);
		view.setCameraInfo(0, LoginInfo.getSystemInfoList().getSystemInfoArray());
		view.prepare();
		view.open();
		assertTrue(view.getWidth() > 0);
		// every cell plays, decoded at the size of one grid cell
		Device.until(() -> {
			for (StreamMesh m : view.streamList)
				if (!m.isPlaying() || m.getLastBitmap() == null || m.getLastBitmap().getWidth() != view.getWidth() / 2)
					return false;
			return got(222, 20, 0); // the open result reached the activity's handler
		}, 20000);
		Device.showSurfaces(screen);
		int[] uids = { 101, 102, 103, 201 }, mobileProfile = { 13, 22, 31, 41 };
		for (int i = 0; i < 4; i++) {
			StreamMesh mesh = view.streamList.get(i);
			Bitmap frame = mesh.getLastBitmap();
			assertEquals(uids[i], mesh.getCameraUid());
			assertPicture(frame, uids[i], mobileProfile[i]);
		}
		// the picture LivePlayerActivity takes for a favorite: the page's frames in their grid cells
		Bitmap page = view.getLastBitmap(320, 240);
		for (int i = 0; i < 4; i++)
			assertEquals(colour(uids[i]), rowColour(page, i % 2 * 160, i % 2 * 160 + 160, i / 2 * 120 + 90));
		view.destory(true);

		// the same camera with a wrong password: the open fails with 401 and the user is told
		ServerInfo bad = new ServerInfo();
		bad.mId = "admin";
		bad.mPassword = "bad";
		final LiveGLStreamView refused = new LiveGLStreamView(Device.top(), null);
		refused.setProfieIndex(1);
		refused.initialize(1, bad, cameras(101), handler, "Main", 0);
		refused.startPlay();
		show(refused);
		refused.prepare();
		refused.open();
		Device.until(() -> got(222, 20, 401), 20000);
		assertTrue(got(11, R.string.User_Authentication_Failed, 0));
		assertFalse(refused.streamList.get(0).isPlaying());
		assertNull(refused.streamList.get(0).getLastBitmap());
		refused.destory(true);
	}

	@Test
	public void singleViewOpenedBeforeItsSurfaceExistsPlaysWhenOpenedAgain() {
		final LiveGLStreamView view = new LiveGLStreamView(Device.top(), null);
		view.setProfieIndex(1);
		view.initialize(1, LoginInfo.getServerInfo(), cameras(101), handler, "Main", 0);
		view.startPlay();
		// the activity's posted open runs before the display has created the surface (no streams yet)
		view.prepare();
		view.open();
		show(view);
		view.open(); // the next resume
		Device.until(() -> view.isPlaying(101), 20000);
		assertPicture(view.streamList.get(0).getLastBitmap(), 101, 12);
		view.destory(true);
	}

	@Test
	public void playbackFromTheRecordingSeeksAndPauses() {
		final SearchGLStreamView view = new SearchGLStreamView(Device.top(), null);
		GregorianCalendar start = new GregorianCalendar();
		start.set(2026, 2, 10, 0, 0, 0);
		GregorianCalendar end = (GregorianCalendar) start.clone();
		end.set(GregorianCalendar.HOUR_OF_DAY, 1);
		end.set(GregorianCalendar.MINUTE, 59);
		end.set(GregorianCalendar.SECOND, 59);
		// SearchSinglePlayerActivity: initMenu, setPlayTime, onResume, then its posted runnable
		view.setProfieIndex(2);
		view.initialize(1, LoginInfo.getServerInfo(), cameras(101), handler, "Lobby", 0);
		view.setCameraIndex(101);
		view.setStartTime(start.getTimeInMillis());
		view.setMaxTime(7199);
		view.setPlaybackMode(start, start, end, false, 0, 1);
		view.startPlay();
		show(view);
		view.setCameraInfo(LoginInfo.getSystemInfoList().getSystemInfoArray());
		view.prepare();
		view.open();
		Device.until(() -> view.getLastBitmap(0) != null && position() >= 0, 20000);
		assertPicture(view.getLastBitmap(0), 101, 13);
		assertTrue(position() < 10);

		view.play(0, 3600, 2);
		Device.until(() -> got(222, 2, 0) && position() >= 3600, 20000);
		view.pause(0);
		Device.until(() -> got(222, 1, 0), 20000);
		assertTrue(view.isPause(101));
		view.destory(true);
	}

	/** The playback position the view last reported (message 111), in seconds from the start. */
	private double position() {
		double p = -1;
		for (Message m : messages)
			if (m.what == 111)
				p = (Double) m.obj;
		return p;
	}
}
