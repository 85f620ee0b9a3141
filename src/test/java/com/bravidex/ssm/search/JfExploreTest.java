package com.bravidex.ssm.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = JfExploreTest.Surface.class)
public class JfExploreTest {
	/** The display's surface: lockCanvas gives a canvas of the view's size between surfaceCreated and surfaceDestroyed. */
	@org.robolectric.annotation.Implements(android.view.SurfaceView.class)
	public static class Surface extends org.robolectric.shadows.ShadowSurfaceView {
		public Surface() {
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.shadows.ShadowSurfaceView.class, this, "fakeSurfaceHolder", new FakeSurfaceHolder() {
				android.graphics.Bitmap surface;

				@Override
				public java.util.Set<android.view.SurfaceHolder.Callback> getCallbacks() {
					java.util.Set<android.view.SurfaceHolder.Callback> out = new java.util.LinkedHashSet<android.view.SurfaceHolder.Callback>();
					for (final android.view.SurfaceHolder.Callback c : super.getCallbacks())
						out.add(new android.view.SurfaceHolder.Callback() {
							public void surfaceCreated(android.view.SurfaceHolder h) {
								surface = android.graphics.Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
								c.surfaceCreated(h);
							}
							public void surfaceChanged(android.view.SurfaceHolder h, int f, int w, int ht) {
								c.surfaceChanged(h, f, w, ht);
							}
							public void surfaceDestroyed(android.view.SurfaceHolder h) {
								c.surfaceDestroyed(h);
								surface = null;
							}
						});
					return out;
				}

				@Override
				public android.graphics.Canvas lockCanvas() {
					return surface == null ? null : new android.graphics.Canvas(surface);
				}
			});
		}
	}

	private Closeable standIn;

	@Before
	public void start() {
		standIn = standin.StandIn.start(new File("stubs/server-data.json"));
	}

	@After
	public void stop() throws Exception {
		standIn.close();
	}

	static void p(String s) { System.out.println("JF " + s); }

	static void login() {
		Device.login("admin", "4321");
	}

	static void calendar(String... path) {
		Device.click("Search");
		Device.idle(300);
		for (String s : path) { Device.click(s); Device.idle(300); }
		Device.idle(1000);
	}

	static void month(int y, int m) {
		Device.click(R.id.Date_TextView);
		((android.app.DatePickerDialog) Device.dialog()).updateDate(y, m - 1, 1);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.idle(1000);
	}

	static android.widget.TextView day(int d) {
		android.widget.GridView g = (android.widget.GridView) inner().findViewById(R.id.Calendar_GridView);
		int first = -1;
		for (int i = 0; i < g.getChildCount(); i++)
			if (first < 0 && Device.texts(g.getChildAt(i)).contains("1")) first = i;
		return (android.widget.TextView) g.getChildAt(first + d - 1).findViewById(R.id.Day_TextView);
	}

	static String marks() {
		StringBuilder sb = new StringBuilder();
		for (int d = 1; d <= 28; d++)
			if (org.robolectric.Shadows.shadowOf(day(d).getBackground()).getCreatedFromResId() == R.drawable.gridview_recode_selector) sb.append(d).append(' ');
		return sb.toString();
	}

	static void dump(SearchTimeLineActivity t) {
		for (com.samsung.techwin.ssm.information.TIMELINE e : t.mTimeLineDataList) p("tl " + e.getEventType() + " " + e.getStartTime().getTime() + " " + e.getStartTimeType() + " " + e.getEndTime().getTime() + " " + e.getEndTimeType());
	}

	@Test
	public void explorePlayer() {
		login();
		calendar("Main", "NVR-1", "Lobby");
		Device.click(day(15)); Activity a = Device.idle(2000);
		Device.click(R.id.StartTime_Button);
		((android.app.TimePickerDialog) Device.dialog()).updateTime(12, 14);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		p("tl " + Device.texts(a));
		Device.click(R.id.Play_Button); a = Device.idle(2000);
		p("play " + a.getIntent().getExtras() + " texts " + Device.texts(a));
		tap(a); Device.idle(500);
		p("controls " + Device.texts(a) + " " + states(a));
		Device.click(R.id.Pause_Button); a = Device.idle(1000);
		p("paused " + Device.texts(a) + " " + states(a));
		Device.click(R.id.Play_Button); a = Device.idle(1000);
		p("played " + Device.texts(a) + " " + states(a));
		Device.click(R.id.FF_Button); a = Device.idle(300);
		p("ff " + Device.texts(a));
		Device.click("X 8"); a = Device.idle(1000);
		p("x8 " + Device.texts(a) + " " + states(a));
		for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) Device.idle(500);
		p("end " + Device.texts(a) + " " + states(a) + " toast " + ShadowToast.getTextOfLatestToast());
		Device.click(R.id.Play_Button); a = Device.idle(2000);
		p("restart " + Device.texts(a) + " " + states(a));
		android.graphics.Bitmap b = ((SearchGLStreamView) a.findViewById(R.id.SearchGLStreamView)).getLastBitmap(0);
		p("bitmap " + (b == null ? null : b.getWidth() + "x" + b.getHeight() + " top " + Integer.toHexString(b.getPixel(0, 0)) + " bottom " + Integer.toHexString(b.getPixel(0, b.getHeight() - 1))));
		a = Device.idle(2000);
		p("restart2 " + Device.texts(a) + " " + states(a));
		android.widget.SeekBar sk = (android.widget.SeekBar) a.findViewById(R.id.Time_SeekBar);
		p("seek w " + sk.getWidth() + " x " + sk.getLeft() + " pad " + sk.getPaddingLeft() + " " + sk.getPaddingRight());
		drag(sk, 0.01f);
		a = Device.idle(500);
		p("seeked " + Device.texts(a) + " " + states(a) + " toast " + ShadowToast.getTextOfLatestToast());
		Device.click(R.id.Play_Button); a = Device.idle(2000);
		p("seekplay " + Device.texts(a) + " " + states(a));
		drag(sk, 0.5f);
		a = Device.idle(500);
		p("seeked far " + Device.texts(a) + " " + states(a) + " toast " + ShadowToast.getTextOfLatestToast());
		Device.back(); a = Device.idle(2000);
		p("back " + a + " " + Device.dialog());
		a = Device.idle(2000);
		p("back " + a);
		Device.back(); a = Device.idle(1000);
		p("back " + a);
		Device.back(); a = Device.idle(1000);
		Device.click("Bookmark"); a = Device.idle(1000);
		p("bm list " + inner() + " " + Device.texts(inner()));
		android.widget.ListView lv = ((android.app.ListActivity) inner()).getListView();
		p("lv count " + lv.getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " shown " + lv.isShown() + " w " + lv.getWidth());
		Device.idle(1000);
		p("lv count " + lv.getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " shown " + lv.isShown() + " " + Device.texts(inner()));
		Device.click("front door"); a = Device.idle(3000);
		p("bm play " + a + " " + (a == null ? "" : a.getIntent().getExtras() + " " + Device.texts(a)) + " toast " + ShadowToast.getTextOfLatestToast());
		Device.back(); Device.idle(300); 
		p("after back " + Device.top() + " " + Device.dialog());
		Device.idle(1000);
		if (Device.top() instanceof SearchSinglePlayerActivity) { Device.back(); Device.idle(2000); }
		p("after back " + Device.top() + " inner " + inner());
		Device.menu("Edit"); Device.idle(300);
		p("edit dialog " + Device.dialog() + " " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.type(R.id.Memo_EditText, "back door");
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(300);
		p("edited " + Device.texts(inner()));
		Device.menu("Delete"); Device.idle(300);
		p("delete " + inner() + " " + Device.texts(inner()));
		Device.click(R.id.Delete_Button); Device.idle(300);
		p("del dialog " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(1000);
		p("deleted " + inner() + " " + Device.texts(inner()) + " db " + com.bravidex.ssm.db.DbManager.selectBookmarkList(com.bravidex.ssm.login.LoginInfo.getServerInfo().mRowId).size());
	}

	static void drag(android.widget.SeekBar sk, float f) {
		int[] loc = new int[2];
		float x = sk.getPaddingLeft() + f * (sk.getWidth() - sk.getPaddingLeft() - sk.getPaddingRight()), y = sk.getHeight() / 2f;
		sk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		Device.idle(1000);
		Device.idle(300);
		sk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		sk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void exploreBookmarks() {
		login();
		calendar("Main", "NVR-1", "Lobby");
		Device.click(day(15)); Activity a = Device.idle(2000);
		Device.click(R.id.StartTime_Button);
		((android.app.TimePickerDialog) Device.dialog()).updateTime(12, 5);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.click(R.id.Play_Button); a = Device.idle(3000);
		tap(a); Device.idle(500);
		Device.click(R.id.Bookmark_Button); a = Device.idle(500);
		p("bm dialog " + Device.dialog() + " " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())) + " " + states(a));
		Device.type(R.id.Memo_EditText, "front door");
		Device.press(DialogInterface.BUTTON_POSITIVE); a = Device.idle(500);
		p("bm toast " + ShadowToast.getTextOfLatestToast() + " db " + com.bravidex.ssm.db.DbManager.selectBookmarkList(com.bravidex.ssm.login.LoginInfo.getServerInfo().mRowId).size());
		for (com.bravidex.ssm.bookmark.BookmarkData d : com.bravidex.ssm.db.DbManager.selectBookmarkList(com.bravidex.ssm.login.LoginInfo.getServerInfo().mRowId))
			p("bm " + d.rowId + " " + new java.util.Date(d.time) + " " + d.comment + " " + d.deviceName + " " + d.cameraName + " dst '" + d.dst + "' thumb " + d.thumbnail.length);
		Device.back(); Device.idle(300);
		Device.back(); Device.idle(2000);
		p("after player " + Device.top());
		Device.back(); Device.idle(1000);
		Device.click("Bookmark"); a = Device.idle(1000);
		p("bm list " + inner() + " " + Device.texts(inner()));
		Device.click("front door"); a = Device.idle(3000);
		p("bm play " + a + " " + (a == null ? "" : a.getIntent().getExtras() + " " + Device.texts(a)) + " toast " + ShadowToast.getTextOfLatestToast());
		Device.back(); Device.idle(300);
		p("after back " + Device.top() + " " + Device.dialog());
		Device.idle(1000);
		if (Device.top() instanceof SearchSinglePlayerActivity) { Device.back(); Device.idle(2000); }
		p("after back " + Device.top() + " inner " + inner());
		Device.menu("Edit"); Device.idle(300);
		p("edit dialog " + Device.dialog() + " " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.type(R.id.Memo_EditText, "back door");
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(300);
		p("edited " + Device.texts(inner()));
		Device.menu("Delete"); Device.idle(300);
		p("delete " + inner() + " " + Device.texts(inner()));
		Device.click(R.id.Delete_Button); Device.idle(300);
		p("del dialog " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(1000);
		p("deleted " + inner() + " " + Device.texts(inner()) + " db " + com.bravidex.ssm.db.DbManager.selectBookmarkList(com.bravidex.ssm.login.LoginInfo.getServerInfo().mRowId).size());
	}

	@Test
	public void exploreEvents() {
		login();
		calendar("Main");
		Activity a;
		Device.click("Branch"); Device.idle(300);
		Device.click("NVR-2"); Device.idle(300);
		Device.click("Gate"); Device.idle(1000);
		month(2026, 11);
		Device.click(day(1)); a = Device.idle(2000);
		dump((SearchTimeLineActivity) a);
		p("nov1 " + Device.texts(a));
		Device.click(R.id.StartTime_Button);
		((android.app.TimePickerDialog) Device.dialog()).updateTime(1, 30);
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(300);
		p("dst dialog " + (Device.dialog() == null ? null : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.click(Device.find("First (daylight saving time)")); Device.idle(300);
		p("after dst " + Device.texts(a));
		Device.click(R.id.Play_Button); a = Device.idle(2000);
		p("player " + a.getIntent().getExtras() + " " + Device.texts(a));
		Device.back(); Device.idle(2000);
		a = Device.top();
		Device.click(R.id.StartTime_Button);
		((android.app.TimePickerDialog) Device.dialog()).updateTime(1, 30);
		Device.press(DialogInterface.BUTTON_POSITIVE); Device.idle(300);
		Device.click(Device.find("Second (standard time)")); Device.idle(300);
		p("after std " + Device.texts(a));
		Device.click(R.id.Play_Button); a = Device.idle(2000);
		p("player " + a.getIntent().getExtras() + " " + Device.texts(a));
		Device.back(); Device.idle(2000);
		a = Device.top();
		Device.click(R.id.Event_Button); Device.idle(300);
		Device.click(Device.find("Audio Detection")); Device.idle(300);
		Device.press(DialogInterface.BUTTON_POSITIVE); a = Device.idle(1000);
		p("filtered " + Device.texts(a) + " toast " + ShadowToast.getTextOfLatestToast() + " " + enabled(a));
		Device.click(R.id.Play_Button); a = Device.idle(1000);
		p("list " + a + " " + Device.texts(a) + " dst " + a.getIntent().getExtras());
		Device.click(((android.app.ListActivity) a).getListView().getChildAt(0)); a = Device.idle(3000);
		p("player " + a.getIntent().getExtras() + " " + Device.texts(a));
	}

	static android.view.View findMotion() {
		return Device.find("Motion Detection");
	}

	static String enabled(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.StartTime_Button, R.id.EndTime_Button, R.id.Overlap_Button, R.id.Event_Button, R.id.Play_Button })
			sb.append(a.getResources().getResourceEntryName(id)).append(a.findViewById(id).isEnabled() ? "+ " : "- ");
		return sb.toString();
	}

	static void tap(Activity a) {
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static String states(Activity a) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.Play_Button, R.id.Pause_Button, R.id.FF_Button, R.id.Transcode_Button, R.id.Flip_Button, R.id.Bookmark_Button, R.id.Time_SeekBar }) {
			android.view.View v = a.findViewById(id);
			sb.append(a.getResources().getResourceEntryName(id)).append(v.isShown() ? "" : "(hidden)").append(v.isEnabled() ? "+ " : "- ");
		}
		android.widget.SeekBar sk = (android.widget.SeekBar) a.findViewById(R.id.Time_SeekBar);
		return sb + " seek " + sk.getProgress() + "/" + sk.getMax();
	}

	static Activity inner() {
		Activity a = Device.top();
		while (a instanceof android.app.ActivityGroup)
			a = ((android.app.ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}
}
