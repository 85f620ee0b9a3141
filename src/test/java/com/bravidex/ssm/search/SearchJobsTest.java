package com.bravidex.ssm.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.live.LiveJobsTest;
import com.bravidex.ssm.util.Tools;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** J24-J27: the Search tab from the site list to the playback of a recording, as admin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchJobsTest.Surface.class)
public class SearchJobsTest {
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();
	private TimeZone zone;

	@Before
	public void start() {
		newProcess();
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));	// a phone clock without DST of its own
	}

	@After
	public void stop() throws Exception {
		TimeZone.setDefault(zone);
	}

	/** The search tab's history is static: a new process starts without one. */
	public static void newProcess() {
		ReflectionHelpers.setStaticField(SearchActivityGroup.class, "history", null);
	}

	@Test
	public void j24CalendarMarksTheDaysWithRecordings() {
		calendar("Main", "NVR-1", "Parking");
		month(2026, 12);
		assertEquals("December 2026", text(R.id.Date_TextView));
		assertEquals("1 10", marked());
		ShadowToast.reset();
		Device.click(R.id.LastMonth_Button);
		monthLoaded();
		Dialog spinner = ShadowDialog.getLatestDialog();	// shown while the month loaded
		assertTrue(spinner instanceof ProgressDialog && !spinner.isShowing());
		assertEquals("November 2026", text(R.id.Date_TextView));
		assertEquals("", marked());
		assertEquals(string(R.string.No_Record), ShadowToast.getTextOfLatestToast());
		Device.click(R.id.NextMonth_Button);
		monthLoaded();
		assertEquals("1 10", marked());
		ShadowToast.reset();
		Device.click(day(2));
		Device.idle(300);
		assertEquals(string(R.string.No_Record), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.top() instanceof ActivityGroup);
		Activity t = openDay(10);
		assertEquals("20261210", t.getIntent().getStringExtra("Date"));
		assertEquals("NVR-1 - Parking", text(R.id.left_text));
	}

	@Test
	public void j24ADeviceIsListedBesideASiteOfTheSameNumber() {
		standIn.restart(LiveJobsTest::branchNumberedAsNvr1);
		Device.login("admin", "4321");
		Device.click("Search");
		Device.idle(300);
		Device.click("Main");
		Device.idle(300);
		assertEquals(Arrays.asList("Main", "Branch", "›", "NVR-1", "›"), Device.texts(inner()));
	}

	@Test
	public void j25DayTimeline() {
		calendar("Main", "NVR-1", "Lobby");
		GregorianCalendar day = new GregorianCalendar();
		day.set(GregorianCalendar.DAY_OF_MONTH, 15);
		String date = String.format("%tY%<tm%<td", day);
		Activity t = openDay(15);
		assertEquals("0 12 18", arcs(t, VIVID));
		assertEquals("", arcs(t, DARK));
		assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(day.getTime()), text(R.id.Date_TextView));
		assertEquals("12:00 AM|1:00 AM", times());
		assertFalse(t.findViewById(R.id.Overlap_Button).isEnabled());
		startTime(10, 0);
		assertEquals("12:00 PM|12:15 PM", times());
		startTime(12, 5);
		assertEquals("12:05 PM|12:15 PM", times());
		Device.click(R.id.NextDay_Button);
		loaded();
		assertEquals("12:00 AM|1:00 AM", times());
		Device.click(R.id.LastDay_Button);
		loaded();
		Activity p = play();
		assertEquals(date + "T000000", p.getIntent().getStringExtra("StartTime"));
		assertEquals(date + "T010000", p.getIntent().getStringExtra("EndTime"));
	}

	/**
	 * The gateway's DST rule 3/2/0/2-11/2/0/2: 2026-03-08 loses 02:00-03:00, 2026-11-08 repeats 01:00-02:00.
	 * There overlap 0 holds 00:00 to 01:20 of the second pass and 02:00-03:00, overlap 1 only 01:30-01:45
	 * of the second pass.
	 */
	@Test
	@Config(qualifiers = "hdpi")
	public void j25TheDialSizesRoundPixelsToTheNearestDip() {
		assertEquals(20, Tools.getDipFromPixel(RuntimeEnvironment.getApplication(), 30));	// 30 px at density 1.5
	}

	@Test
	public void j25DstDays() {
		calendar("Main", "Branch", "NVR-2", "Gate");
		month(2026, 3);
		assertEquals("8", marked());
		Activity t = openDay(8);
		assertEquals("0", arcs(t, VIVID));
		assertEquals("20260308T000000", play().getIntent().getStringExtra("StartTime"));
		back();
		Device.click(R.id.Event_Button);	// the 8th of March is not the DST end day: 00:00-23:59 stays whole
		Device.click(string(R.string.Motion_Detection));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		startTime(23, 30);
		Device.click(R.id.Play_Button);
		assertEquals(1, ((ListActivity) await(SearchEventListActivity.class)).getListView().getCount());
		back();
		back();
		month(2026, 11);
		t = openDay(8);
		assertEquals("0 2", arcs(t, VIVID));
		assertEquals("1 1", arcs(t, DARK));
		startTime(1, 30);
		Device.click(string(R.string.DST_First));
		assertEquals("20261108T013000Z", play().getIntent().getStringExtra("StartTime"));
		plays("01:30");	// the first pass (the second has a gap there)
		back();
		Device.click(R.id.Overlap_Button);
		Device.click("Overlap 1");
		loaded();
		assertEquals("Overlap 1", text(R.id.Overlap_Button));
		assertEquals("|2", arcs(t, VIVID) + "|" + arcs(t, DARK));
		startTime(1, 30);
		Device.click(string(R.string.DST_Second));
		Activity p = play();
		assertEquals("20261108T013000", p.getIntent().getStringExtra("StartTime"));
		assertEquals(1, p.getIntent().getIntExtra("Overlap", 0));
		plays("01:30");	// overlap 1's recording
	}

	/** Waits (10 s at most) for the player to play on from hh:mm. */
	static void plays(String hhmm) {
		Device.until(() -> text(R.id.PlayTime_TextView).startsWith(hhmm) && !text(R.id.PlayTime_TextView).equals(hhmm + ":00"), 10000);
	}

	@Test
	public void j26EventListOpensPlaybackAtTheEvent() {
		calendar("Main", "NVR-1", "Lobby");
		Activity t = openDay(15);
		Device.click(R.id.Event_Button);
		Device.click(string(R.string.Motion_Detection));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.idle(500);
		assertEquals("12:00 PM|1:00 PM", times());
		assertEquals(string(R.string.Search), text(R.id.Play_Button));
		assertEquals("12", arcs(t, VIVID));
		Device.click(R.id.EndTime_Button);
		((TimePickerDialog) Device.dialog()).updateTime(12, 10);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("12:00 PM|12:10 PM", times());
		Device.click(R.id.Play_Button);
		Activity list = await(SearchEventListActivity.class);
		assertTrue(Device.texts(list).contains("12:00 PM ~ 12:10 PM"));
		assertEquals(1, ((ListActivity) list).getListView().getCount());
		assertTrue(Device.texts(list).contains(string(R.string.Motion_Detection)));
		Device.click(((ListActivity) list).getListView().getChildAt(0));
		Activity p = await(SearchSinglePlayerActivity.class);
		assertTrue(p.getIntent().getStringExtra("StartTime").endsWith("T120000"));
		assertTrue(p.getIntent().getStringExtra("EndTime").endsWith("T121500"));
		back();
		assertTrue(Device.top() instanceof SearchEventListActivity);
	}

	@Test
	public void j26AnEventFilterSearchesAnHourFromItsStart() {
		standIn.restart(d -> ((ArrayNode) d.at("/devices/0/cameras/1/recordings")).addObject()
				.put("start", "20261202000000").put("end", "20261202003000").put("event", 5));
		calendar("Main", "NVR-1", "Parking");
		month(2026, 12);
		openDay(2);
		assertEquals("12:00 AM|12:30 AM", times());
		Device.click(R.id.Event_Button);
		Device.click(string(R.string.Motion_Detection));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.idle(300);
		assertEquals("12:00 AM|1:00 AM", times());
	}

	@Test
	public void j27PlaybackControls() {
		calendar("Main", "NVR-1", "Lobby");
		openDay(15);
		startTime(12, 14);
		Activity p = play();
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		SearchGLStreamView view = (SearchGLStreamView) p.findViewById(R.id.SearchGLStreamView);
		Device.until(() -> !"12:14:00".equals(text(R.id.PlayTime_TextView)), 10000);
		tap(p);
		assertTrue(p.findViewById(R.id.Pause_Button).isShown());
		Device.click(R.id.Pause_Button);
		Device.idle(1000);
		String paused = text(R.id.PlayTime_TextView);
		Device.idle(1000);
		assertEquals(paused, text(R.id.PlayTime_TextView));
		assertFalse(p.findViewById(R.id.Flip_Button).isEnabled());
		Device.click(R.id.Play_Button);
		Device.idle(1000);
		assertNotEquals(paused, text(R.id.PlayTime_TextView));
		Bitmap frame = view.getLastBitmap(0);
		Device.click(R.id.Flip_Button);
		Bitmap flipped = view.getLastBitmap(0);
		int stripeBelow = 0;	// the profile stripe along the top of a frame is at the bottom once flipped
		for (int x = 0; x < frame.getWidth(); x++)
			stripeBelow += frame.getPixel(x, 0) == flipped.getPixel(x, flipped.getHeight() - 1) ? 1 : 0;
		assertTrue(stripeBelow > frame.getWidth() / 2);
		SeekBar seek = (SeekBar) p.findViewById(R.id.Time_SeekBar);
		drag(seek, 30f / 3600);	// a pixel of the bar is about 12 s
		int to = seek.getProgress();
		assertTrue(to > 20 && to < 40);
		assertEquals(String.format("12:14:%02d", to), text(R.id.PlayTime_TextView));
		Device.click(R.id.Play_Button);
		Device.idle(1000);
		assertTrue(seek.getProgress() >= to);
		Device.click(R.id.FF_Button);
		Device.click("X 8");
		Device.idle(1000);
		assertEquals("x8", text(R.id.Speed_TextView));
		Device.until(() -> string(R.string.End_Playback).equals(ShadowToast.getTextOfLatestToast()), 10000);
		Device.idle(500);
		assertTrue(p.findViewById(R.id.Play_Button).isEnabled());
		assertFalse(p.findViewById(R.id.Bookmark_Button).isEnabled());
		Device.click(R.id.Play_Button);
		Device.idle(2000);
		assertTrue(seek.getProgress() > 0 && seek.getProgress() < to);
		drag(seek, 0.5f);
		assertEquals(string(R.string.No_Record_Period), ShadowToast.getTextOfLatestToast());
		assertFalse(p.findViewById(R.id.Play_Button).isEnabled());
		drag(seek, 0f);
		Device.click(R.id.Transcode_Button);
		Device.click("High");
		for (int i = 0; i < 100 && Device.top() == p; i++)
			Device.idle(100);
		Activity high = Device.top();
		assertTrue(high instanceof SearchSinglePlayerActivity);
		assertEquals(1, high.getIntent().getIntExtra("TranscodeIndex", 0));
		SearchGLStreamView highView = (SearchGLStreamView) high.findViewById(R.id.SearchGLStreamView);
		Device.until(() -> highView.getLastBitmap(0) != null, 10000);
		assertEquals(48, highView.getLastBitmap(0).getWidth());
		assertFalse(screenOn.isHeld());	// the first player let the screen go, though Play restarted it after the end
	}

	/** A finger tap on the screen (it shows or hides the player's controls). */
	static void tap(Activity a) {
		Device.touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, 100);
		Device.touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, 100, 100);
	}

	// ---- the user's moves, shared with the bookmark tests

	/** Logs in as admin and walks the Search tab to the calendar of the camera at the end of path. */
	public static void calendar(String... path) {
		Device.login("admin", "4321");
		Device.click("Search");
		for (String s : path) {
			Device.idle(300);
			ShadowToast.reset();
			Device.click(s);
		}
		await(com.bravidex.ssm.common.HomeActivity.class);
		monthLoaded();
	}

	/** Picks the month in the date picker. */
	public static void month(int year, int month) {
		Device.click(R.id.Date_TextView);
		((DatePickerDialog) Device.dialog()).updateDate(year, month - 1, 1);
		ShadowToast.reset();
		Device.press(DialogInterface.BUTTON_POSITIVE);
		monthLoaded();
	}

	/** Waits (10 s at most) for the month's days with recordings, or for the toast that there are none. */
	static void monthLoaded() {
		Device.until(() -> ShadowToast.getTextOfLatestToast() != null || !marked().isEmpty(), 10000);
		Device.idle(300);
	}

	/** Waits (10 s at most) for the connecting spinner to go. */
	static void loaded() {
		for (int i = 0; i < 100 && Device.dialog() != null; i++)
			Device.idle(100);
	}

	/** The cell of day d of the shown month. */
	public static TextView day(int d) {
		GridView g = (GridView) inner().findViewById(R.id.Calendar_GridView);
		int first = 0;
		while (!Device.texts(g.getChildAt(first)).contains("1"))
			first++;
		return (TextView) g.getChildAt(first + d - 1).findViewById(R.id.Day_TextView);
	}

	/** Taps day d and waits for its timeline. */
	public static Activity openDay(int d) {
		Device.click(day(d));
		Activity t = await(SearchTimeLineActivity.class);
		loaded();
		return t;
	}

	/** Waits (10 s at most) until the screen in front is a c. */
	public static Activity await(Class<? extends Activity> c) {
		for (int i = 0; i < 100 && !c.isInstance(Device.top()); i++)
			Device.idle(100);
		assertTrue(Device.started.toString(), c.isInstance(Device.top()));
		return Device.top();
	}

	/** Sets the start time in the picker. */
	public static void startTime(int hour, int minute) {
		Device.click(R.id.StartTime_Button);
		((TimePickerDialog) Device.dialog()).updateTime(hour, minute);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.idle(300);
	}

	/** Presses Play on the timeline and waits for the first frames. */
	public static Activity play() {
		Device.click(R.id.Play_Button);
		Activity p = await(SearchSinglePlayerActivity.class);
		Device.idle(1000);
		return p;
	}

	/** Back, then time for the screen behind to come back (the player closes on a thread). */
	public static void back() {
		Activity before = Device.top();
		Device.back();
		for (int i = 0; i < 100 && Device.top() == before; i++)
			Device.idle(100);
		Device.idle(300);
	}

	/** The innermost screen shown (inside the tab and its activity group). */
	public static Activity inner() {
		Activity a = Device.top();
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}

	public static String text(int id) {
		return ((TextView) inner().findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** The days of the shown month drawn as having recordings. */
	static String marked() {
		List<String> days = new ArrayList<String>();
		GridView g = (GridView) inner().findViewById(R.id.Calendar_GridView);
		if (g == null || g.getChildCount() < 35)
			return "";
		for (int d = 1; d <= 28; d++)
			if (shadowOf(day(d).getBackground()).getCreatedFromResId() == R.drawable.gridview_recode_selector)
				days.add("" + d);
		return String.join(" ", days);
	}

	static String times() {
		return text(R.id.StartTime_Button) + "|" + text(R.id.EndTime_Button);
	}

	static final int VIVID = Color.rgb(0, 134, 249), DARK = Color.rgb(0, 88, 162);

	/** The start hours of the recordings the clock view shows last, in this colour. */
	static String arcs(Activity timeline, int color) {
		Canvas c = ((Surface) Shadow.extract(timeline.findViewById(R.id.view01))).posted;
		ShadowCanvas sc = shadowOf(c);
		List<String> hours = new ArrayList<String>();
		for (int i = 0; i < sc.getArcPaintHistoryCount(); i++)
			if (sc.getDrawnArc(i).paint.getColor() == color)
				hours.add("" + Math.round((sc.getDrawnArc(i).startAngle + 90) / 360 * 24));
		return String.join(" ", hours);
	}

	/** A finger drag of the seek bar's thumb to fraction f of the bar, held a moment on the way. */
	static void drag(SeekBar seek, float f) {
		float from = seek.getPaddingLeft(), width = seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight(), y = seek.getHeight() / 2f;
		Device.touch(seek, MotionEvent.ACTION_DOWN, from + width * seek.getProgress() / seek.getMax(), y);
		Device.touch(seek, MotionEvent.ACTION_MOVE, from + width / 4, y);
		Device.idle(1000);
		Device.touch(seek, MotionEvent.ACTION_MOVE, from + width * f, y);
		Device.touch(seek, MotionEvent.ACTION_UP, from + width * f, y);
		Device.idle(300);
	}

	/**
	 * The display's side of a plain SurfaceView: between surfaceCreated and surfaceDestroyed (which
	 * Device.showSurfaces reports) lockCanvas gives a canvas of the view's size, and the canvas last
	 * posted is what the screen shows.
	 */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		public Canvas posted;
		private Bitmap surface;

		public Surface() {
			ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", new FakeSurfaceHolder() {
				@Override
				public Set<SurfaceHolder.Callback> getCallbacks() {
					Set<SurfaceHolder.Callback> out = new LinkedHashSet<SurfaceHolder.Callback>();
					for (final SurfaceHolder.Callback c : super.getCallbacks())
						out.add(new SurfaceHolder.Callback() {
							public void surfaceCreated(SurfaceHolder h) {
								surface = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), Bitmap.Config.ARGB_8888);
								c.surfaceCreated(h);
							}

							public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
								c.surfaceChanged(h, format, width, height);
							}

							public void surfaceDestroyed(SurfaceHolder h) {
								c.surfaceDestroyed(h);
								surface = null;
							}
						});
					return out;
				}

				@Override
				public Canvas lockCanvas() {
					return surface == null ? null : new Canvas(surface);
				}

				@Override
				public void unlockCanvasAndPost(Canvas canvas) {
					posted = canvas;
				}
			});
		}
	}
}
