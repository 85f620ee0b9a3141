/*
 * Drives the bookmark screens under Robolectric, logged in as admin, and checks both what they
 * show and what DbManager stores for the logged-in server. The private helpers insert and read
 * bookmark rows directly, so a test can set up state without going through the UI. j28 saves
 * bookmarks from a running playback and reaches the 100-entry limit. j29 lists bookmarks and opens
 * them, j30 edits a comment and j31 deletes a selection.
 */
package com.bravidex.ssm.bookmark;

import static com.bravidex.ssm.search.SearchJobsTest.inner;
import static com.bravidex.ssm.search.SearchJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.search.SearchJobsTest;
import com.bravidex.ssm.search.SearchSinglePlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** J28-J31: bookmarks of playback times, as admin. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();

	@Before
	public void start() {
		// Runs before each test, so every test begins from the starting point shared with
		// SearchJobsTest instead of the screen the previous test left.
		SearchJobsTest.newProcess();
	}

	@Test
	public void j28AddBookmarkDuringPlayback() {
		SearchJobsTest.calendar("Main", "NVR-1", "Lobby");
		SearchJobsTest.openDay(15);
		SearchJobsTest.startTime(12, 5);
		Activity p = SearchJobsTest.play();
		// Waits up to 10 s for the shown play time to move off the 12:05:00 start, so playback has
		// produced frames before the bookmark is taken.
		Device.until(() -> !"12:05:00".equals(text(R.id.PlayTime_TextView)), 10000);
		// A down and an up at the same point, (100, 100) on the window, make one tap on the player
		// before its Bookmark button is clicked.
		Device.touch(p.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, 100);
		Device.touch(p.getWindow().getDecorView(), MotionEvent.ACTION_UP, 100, 100);
		Device.click(R.id.Bookmark_Button);
		assertTrue(p.findViewById(R.id.Play_Button).isShown());	// paused for the bookmark
		Device.type(R.id.Memo_EditText, "front door");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.Added_Bookmark_List), ShadowToast.getTextOfLatestToast());
		List<BookmarkData> list = bookmarks();
		assertEquals(1, list.size());
		BookmarkData b = list.get(0);
		// The player's "Time" extra is its start in milliseconds. The bookmark must fall after it,
		// within 60 s, on a whole second: a start of 12:05:00.000 allows, for example,
		// 12:05:03.000 (remainder 0 mod 1000).
		long start = p.getIntent().getLongExtra("Time", 0);
		assertTrue(b.time > start && b.time < start + 60000 && b.time % 1000 == 0);
		// Joining the fields with "|" checks them in one assertion: comment, device uid 100,
		// camera uid 101, camera name, overlap 0 and an empty dst, which leaves the trailing "|".
		assertEquals("front door|100|101|Lobby|0|", b.comment + "|" + b.deviceUid + "|" + b.cameraUid + "|" + b.cameraName + "|" + b.overlap + "|" + b.dst);
		assertTrue(b.thumbnail.length > 0);	// the last frame, scaled

		// Adds 99 rows to the one just saved, so the server holds exactly 100 bookmarks and the
		// next Bookmark press shows the limit message formatted with 100.
		for (int i = 1; i < 100; i++)
			insert(start, "old " + i, 101);
		Device.click(R.id.Play_Button);
		Device.idle(1000);
		Device.click(R.id.Bookmark_Button);
		assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(
				RuntimeEnvironment.getApplication().getString(R.string.No_Add_More_Bookmark, 100)));
		// Choosing delete-last and confirming drops "old 99", then "gate" is saved. The count
		// stays 100, with "front door" at index 0, "old 98" at index 98 and the new entry at index
		// 99.
		Device.click(string(R.string.Bookmark_Delete_Last));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.type(R.id.Memo_EditText, "gate");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		list = bookmarks();
		assertEquals(100, list.size());
		assertEquals("old 98", list.get(98).comment);
		assertEquals("gate", list.get(99).comment);
		assertFalse(Arrays.equals(list.get(0).thumbnail, list.get(99).thumbnail));	// each the frame of its moment
	}

	/** The bookmark's camera must still exist, and its day's timeline must hold the time. */
	@Test
	public void j29ListAndPlay() {
		Device.login("admin", "4321");
		// Today at 12:05:00.000 local time, the moment the player is expected to open at.
		GregorianCalendar day = new GregorianCalendar();
		day.set(GregorianCalendar.HOUR_OF_DAY, 12);
		day.set(GregorianCalendar.MINUTE, 5);
		day.set(GregorianCalendar.SECOND, 0);
		day.set(GregorianCalendar.MILLISECOND, 0);
		insert(day.getTimeInMillis(), "in", 101);
		// 7500000 ms is 125 minutes, counted back from 12:05.
		insert(day.getTimeInMillis() - 7500000, "gap", 101);	// 10:00, nothing recorded
		// Camera 999 is one the server does not have, so the list greys that entry and refuses to
		// play it.
		insert(day.getTimeInMillis(), "gone", 999);
		Device.click("Bookmark");
		Device.idle(1000);
		assertTrue(Device.texts(inner()).containsAll(java.util.Arrays.asList("NVR-1", "Lobby", "in", "gap", "gone")));
		assertEquals(Color.GRAY, ((TextView) Device.find("gone")).getCurrentTextColor());
		Device.click("gone");
		assertEquals(string(R.string.Not_Exist_Device), ShadowToast.getTextOfLatestToast());
		// The latest dialog is kept before the click, so the check below can tell a newly created
		// progress dialog from an older one.
		Dialog before = ShadowDialog.getLatestDialog();
		Device.click("gap");
		Device.until(() -> string(R.string.No_Record).equals(ShadowToast.getTextOfLatestToast()), 10000);
		Device.idle(300);
		Dialog spinner = ShadowDialog.getLatestDialog();	// shown while the day's recordings loaded
		// The new ProgressDialog must exist but already be dismissed once No_Record appears, and
		// the player must not have opened.
		assertTrue(spinner != before && spinner instanceof ProgressDialog && !spinner.isShowing());
		assertFalse(Device.top() instanceof SearchSinglePlayerActivity);
		Device.click("in");
		Activity p = SearchJobsTest.await(SearchSinglePlayerActivity.class);
		// yyyyMMdd of the bookmark's day, built from %tY, %tm and %td, with %< reusing the same
		// argument.
		String date = String.format("%tY%<tm%<td", day);
		assertEquals(date + "T120500", p.getIntent().getStringExtra("StartTime"));
		assertEquals(date + "T121500", p.getIntent().getStringExtra("EndTime"));	// the recording ends there
		Device.until(() -> !"12:05:00".equals(text(R.id.PlayTime_TextView)), 10000);
	}

	@Test
	public void j30EditComment() {
		Device.login("admin", "4321");
		insert(System.currentTimeMillis(), "first", 101);
		insert(System.currentTimeMillis(), "second", 102);
		Device.click("Bookmark");
		Device.idle(1000);
		// In edit mode the header switches to Edit_Bookmark, and a click on an entry opens the
		// memo dialog prefilled with its comment instead of playing it.
		Device.menu(string(R.string.Edit));
		assertEquals(string(R.string.Edit_Bookmark), text(R.id.left_text));
		Device.click("second");
		assertEquals("second", ((TextView) Device.find(R.id.Memo_EditText)).getText().toString());
		Device.type(R.id.Memo_EditText, "gate at night");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Device.texts(inner()).contains("gate at night"));
		// Index 1 is "second", the second row inserted for this server.
		assertEquals("gate at night", bookmarks().get(1).comment);
		Device.back();
		assertEquals(string(R.string.Bookmark_List), text(R.id.left_text));
	}

	@Test
	public void j31DeleteBookmarks() {
		Device.login("admin", "4321");
		for (String c : new String[] { "a", "b", "c" })
			insert(System.currentTimeMillis(), c, 101);
		Device.click("Bookmark");
		Device.idle(1000);
		Device.menu(string(R.string.Delete));
		Device.idle(300);
		// The Delete menu swaps the inner screen for BookmarkDeleteActivity, whose Delete button
		// is disabled until an entry is selected.
		assertTrue(inner() instanceof BookmarkDeleteActivity);
		assertFalse(inner().findViewById(R.id.Delete_Button).isEnabled());
		Device.click("a");
		((android.app.ListActivity) inner()).getListView().smoothScrollToPosition(2);	// the user scrolls down
		Device.idle(1000);
		Device.click("c");
		Device.click(R.id.Delete_Button);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.idle(1000);
		// After the confirmed delete, the inner screen returns to BookmarkListActivity, and only
		// "b" remains, both in the database and on screen.
		assertTrue(inner() instanceof BookmarkListActivity);
		List<String> left = new ArrayList<String>();
		for (BookmarkData b : bookmarks())
			left.add(b.comment);
		assertEquals("[b]", left.toString());
		assertFalse(Device.texts(inner()).contains("a"));
		assertTrue(Device.texts(inner()).contains("b"));
	}

	private static List<BookmarkData> bookmarks() {
		// Reads the bookmarks of whichever server is logged in, keyed by its row id, so it only
		// works after a login.
		return DbManager.selectBookmarkList(LoginInfo.getServerInfo().mRowId);
	}

	/** A bookmark saved earlier, as the player saves it. */
	private static void insert(long time, String comment, int camera) {
		// Every row gets device uid 100 named "NVR-1", a one-byte thumbnail, overlap 0 and an
		// empty dst. Camera 101 is named "Lobby" and any other camera n is named "Cam n", so 999
		// becomes "Cam 999".
		DbManager.insertBookmarkItem(LoginInfo.getServerInfo().mRowId, new byte[1], 100, "NVR-1", time, comment, camera,
				camera == 101 ? "Lobby" : "Cam " + camera, 0, "");
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
