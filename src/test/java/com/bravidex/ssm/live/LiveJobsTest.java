package com.bravidex.ssm.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.opengl.StreamMesh;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12 sites, devices and cameras to the live player; J13 layouts. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();

	/** The screen shown inside the Live tab. */
	static Activity screen() {
		Activity a = Device.top();
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}

	static List<String> texts() {
		return Device.texts(screen());
	}

	/** The cells of the live player in front, once every known camera of its first page shows frames (at most 10 s). */
	static List<StreamMesh> cells() {
		for (int i = 0; i < 100; i++) {
			if (Device.top() instanceof LivePlayerActivity) {
				List<StreamMesh> cells = ReflectionHelpers.getField(Device.top().findViewById(R.id.LiveGLStreamView), "streamList");
				boolean playing = !cells.isEmpty();
				for (StreamMesh c : cells)
					playing &= LoginInfo.getCamera(c.getCameraUid()) == null || c.isPlaying();
				if (playing)
					return new ArrayList<StreamMesh>(cells);
			}
			Device.idle(100);
		}
		throw new AssertionError("no live view playing: " + Device.started);
	}

	static List<Integer> uids(List<StreamMesh> cells) {
		List<Integer> out = new ArrayList<Integer>();
		for (StreamMesh c : cells)
			out.add(c.getCameraUid());
		return out;
	}

	/**
	 * Whether most of the bottom row has the camera's colour: the stand-in paints its frames in it, but
	 * for a stripe at the top and a moving bar (within 8 a channel: snapshots are RGB 565).
	 */
	static boolean shows(Bitmap b, int camera) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			int p = b.getPixel(x, b.getHeight() - 1);
			if (Math.abs(Color.red(p) - (camera * 67 & 255)) < 8 && Math.abs(Color.green(p) - (camera * 131 & 255)) < 8
					&& Math.abs(Color.blue(p) - (camera * 29 & 255)) < 8)
				n++;
		}
		return n > b.getWidth() / 2;
	}

	static String nameBar() {
		return ((TextView) Device.top().findViewById(R.id.Live_Display_Name)).getText().toString();
	}

	/** Closes the live player with back (it hides its controls first). */
	static void closePlayer() {
		for (int i = 0; i < 3 && Device.top() instanceof LivePlayerActivity; i++) {
			Device.back();
			Device.idle(500);
		}
	}

	/** Presses the button of the list row showing this name (into a site, or to a device's cameras). */
	static void drillInto(String row) {
		Device.click(((View) Device.find(row).getParent()).findViewById(R.id.btn));
		Device.idle(300);
	}

	@Test
	public void sitesDevicesAndCamerasOpenTheirStreams() {
		Device.login("admin", "4321");
		Device.idle(300);
		assertEquals(Arrays.asList("Site List", "Main", "›"), texts());	// no favorites: the site list shows
		drillInto("Main");
		assertEquals(Arrays.asList("Main", "Branch", "›", "NVR-1", "›"), texts());

		Device.click("Branch");	// a site with one camera opens it alone
		List<StreamMesh> cells = cells();
		assertEquals(Arrays.asList(201), uids(cells));
		assertTrue(shows(cells.get(0).getLastBitmap(), 201));
		assertEquals("Branch - Gate", nameBar());
		closePlayer();

		Device.click("NVR-1");	// a device opens its cameras in a split
		cells = cells();
		assertEquals(Arrays.asList(101, 102, 103, 0), uids(cells));
		for (int i = 0; i < 3; i++)
			assertTrue(shows(cells.get(i).getLastBitmap(), 101 + i));
		closePlayer();

		drillInto("NVR-1");
		assertEquals(Arrays.asList("NVR-1", "Lobby", "Parking", "Corridor"), texts());
		Device.click("Parking");
		cells = cells();
		assertEquals(Arrays.asList(102), uids(cells));
		assertTrue(shows(cells.get(0).getLastBitmap(), 102));
		assertEquals("NVR-1 - Parking", nameBar());
		closePlayer();
	}

	@Test
	public void aDeviceIsListedBesideASiteOfTheSameNumber() {
		standIn.restart(LiveJobsTest::branchNumberedAsNvr1);
		Device.login("admin", "4321");
		Device.idle(300);
		drillInto("Main");
		assertEquals(Arrays.asList("Main", "Branch", "›", "NVR-1", "›"), texts());
	}

	/** The stand-in's data with site Branch taking the uid of device NVR-1. */
	public static void branchNumberedAsNvr1(ObjectNode data) {
		((ObjectNode) data.at("/sites/1")).put("uid", 100);
		((ObjectNode) data.at("/devices/1")).put("site", 100);
	}

	@Test
	public void layoutsPlayInTheirPattern() {
		Device.login("admin", "4321");
		Device.idle(300);
		assertTrue(Device.find(R.id.Layout_Tab_Button).isEnabled());
		Device.click(R.id.Layout_Tab_Button);
		Device.idle(300);
		assertEquals(Arrays.asList("Layouts", "Front", "Wall"), texts());

		Device.click("Wall");	// 6 cells (3x3 page): channel 1 in the first cell, channel 4 in the fourth
		List<StreamMesh> cells = cells();
		assertEquals(Arrays.asList(103, 0, 0, 201, 0, 0, 0, 0, 0), uids(cells));
		assertTrue(shows(cells.get(0).getLastBitmap(), 103));
		assertTrue(shows(cells.get(3).getLastBitmap(), 201));
		assertNull(cells.get(1).getLastBitmap());
	}
}
