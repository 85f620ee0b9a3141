/*
 * Drives the live favorites under Robolectric, logged in as admin. The tests play a favorite's
 * cameras, add favorites from the live player at the 100-item limit and below it, edit and
 * reorder, delete together with the preview files, and open the full thumbnail. favorite() writes
 * rows straight through DbManager for the logged-in server, and saved() and comments() read them
 * back in list order, so each test checks the screens against the stored rows. Player steps come
 * from LiveJobsTest and LivePlayerJobsTest.
 */
package com.bravidex.ssm.live;

import static com.bravidex.ssm.live.LiveJobsTest.cells;
import static com.bravidex.ssm.live.LiveJobsTest.closePlayer;
import static com.bravidex.ssm.live.LiveJobsTest.screen;
import static com.bravidex.ssm.live.LiveJobsTest.shows;
import static com.bravidex.ssm.live.LiveJobsTest.texts;
import static com.bravidex.ssm.live.LiveJobsTest.uids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.opengl.StreamMesh;
import com.bravidex.ssm.util.Tools;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J14 play a favorite, J15 add one from the live view, J16 edit and reorder, J17 delete, J18 its full thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();

	/**
	 * A width×height bitmap filled with one colour and compressed to PNG. PNG is lossless, so the
	 * quality argument has no effect and decoding gives back the same size and colour.
	 */
	private static byte[] png(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static int server() {
		return LoginInfo.getServerInfo().mRowId;
	}

	/** A favorite of the logged-in server as the player stores one, with a one-colour thumbnail; returns its row id. */
	static int favorite(String comment, int... cameras) {
		// Cameras are stored as a serialized int[], the thumbnail is a 120×90 red PNG and the time
		// is 0. The returned row id names the DB row and the preview file.
		return (int) DbManager.insertFavoriteItem(server(), png(120, 90, Color.RED), Tools.objectToByteArray(cameras), comment, 0);
	}

	/** The stored favorites in list order: comment, cameras, thumbnail. */
	private static List<Object[]> saved() {
		// Rows of the logged-in server in list order, as {comment, int[] cameras, thumbnail
		// bytes}; the cursor is closed after reading.
		List<Object[]> out = new ArrayList<Object[]>();
		Cursor c = DbManager.selectFavoriteList(server());
		while (c.moveToNext())
			out.add(new Object[] { c.getString(c.getColumnIndex("comment")), Tools.byteArrayToObject(c.getBlob(c.getColumnIndex("camera_uid"))),
					c.getBlob(c.getColumnIndex("thumbnail")) });
		c.close();
		return out;
	}

	private static List<String> comments() {
		List<String> out = new ArrayList<String>();
		for (Object[] f : saved())
			out.add((String) f[0]);
		return out;
	}

	private File preview(int rowId) {
		// The path where the test expects a favorite's full-size preview: the app's "favorite"
		// dir, then the server row id, then the favorite row id.
		return new File(app.getDir("favorite", Context.MODE_PRIVATE), server() + File.separator + rowId);
	}

	static void favoritesTab() {
		Device.click(R.id.Favorite_Tab_Button);
		Device.idle(300);
	}

	/** Shows the player's controls (a tap on the picture) if hidden, then presses its favorite button. */
	private static void pressFavorite() {
		// The controls may be hidden, so a tap at (100, 300) on the picture cover brings them up
		// before the button is checked for being enabled.
		View cover = Device.top().findViewById(R.id.LiveGLStreamCover);
		if (!Device.top().findViewById(R.id.Favorite_Button).isShown()) {
			Device.touch(cover, MotionEvent.ACTION_DOWN, 100, 300);
			Device.touch(cover, MotionEvent.ACTION_UP, 100, 300);
			Device.idle(300);
		}
		assertTrue(Device.find(R.id.Favorite_Button).isEnabled());
		Device.click(R.id.Favorite_Button);
	}

	private static String dialogText() {
		return Device.texts(Device.dialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void favoritePlaysItsCameras() {
		Device.login("admin", "4321");
		favorite("Pair", 102, 999);	// 999: a camera the server no longer has
		favoritesTab();
		assertEquals(Arrays.asList("Favorites", "Pair"), texts());
		Device.click("Pair");
		List<StreamMesh> cells = cells();
		// The player fills a four-cell page and pads it with 0, giving [102, 999, 0, 0]. The
		// missing camera's cell gets no stream and no frame.
		assertEquals(Arrays.asList(102, 999, 0, 0), uids(cells));
		assertTrue(shows(cells.get(0).getLastBitmap(), 102));
		assertFalse(cells.get(1).isPlaying());
		assertNull(cells.get(1).getLastBitmap());
	}

	@Test
	public void addFavoriteFromLiveView() {
		Device.login("admin", "4321");
		// 100 favorites, f0 to f99, put the server at the limit, so the first press offers to
		// delete the last one.
		for (int i = 0; i < 100; i++)
			favorite("f" + i, 101);
		LiveJobsTest.drillInto("Main");

		Device.click("NVR-1");	// at the limit: delete the last one, then add
		cells();
		pressFavorite();
		assertTrue(dialogText(), dialogText().contains("Delete the last favorite"));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.type(R.id.Memo_EditText, "Nvr");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		List<String> comments = comments();
		// After f99 is deleted and "Nvr" is added, the count stays 100 with the new favorite last.
		assertEquals(100, comments.size());
		assertFalse(comments.contains("f99"));
		assertEquals("Nvr", comments.get(99));
		assertArrayEquals(new int[] { 101, 102, 103, 0 }, (int[]) saved().get(99)[1]);	// the page's cells
		closePlayer();

		Device.click("Branch");	// at the limit again: delete all, then add; the memo is required
		List<StreamMesh> cells = cells();
		pressFavorite();
		Device.click("Delete all favorites");
		// The first positive press confirms "delete all". The second submits the still-empty memo,
		// which is refused with Enter_Memo.
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.Enter_Memo), ShadowToast.getTextOfLatestToast());
		Device.type(R.id.Memo_EditText, "Gate view");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.Added_Favorite_List), ShadowToast.getTextOfLatestToast());
		List<Object[]> saved = saved();
		assertEquals(1, saved.size());
		assertEquals("Gate view", saved.get(0)[0]);
		assertArrayEquals(new int[] { 201 }, (int[]) saved.get(0)[1]);
		byte[] png = (byte[]) saved.get(0)[2];
		Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The stored thumbnail is 120×90 and shows camera 201's picture.
		assertEquals(120, thumbnail.getWidth());
		assertEquals(90, thumbnail.getHeight());
		assertTrue(shows(thumbnail, 201));	// made from the last frame

		pressFavorite();	// the same view again: only its image is replaced
		assertTrue(dialogText(), dialogText().contains(app.getString(R.string.Favorite_Image_Change)));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the image change keeps a single favorite instead of adding a second one.
		assertEquals(1, saved().size());
	}

	@Test
	public void replacedImageGoesToTheFavoriteShown() {
		Device.login("admin", "4321");
		// "Split" covers the page's four cells and "Lobby" covers camera 101 alone. The player
		// first shows the split, so the first press matches Split.
		favorite("Split", 101, 102, 103, 0);
		favorite("Lobby", 101);
		LiveJobsTest.drillInto("Main");
		Device.click("NVR-1");
		cells();
		pressFavorite();	// the split's image, then in the same player Lobby's alone
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Device.back();	// hides the controls
		// A double tap at (80, 60) enlarges the first cell. Waiting until only camera 101 plays
		// makes the view match "Lobby", so the second press replaces the image at saved index 1.
		LivePlayerJobsTest.doubleTap(Device.top().findViewById(R.id.LiveGLStreamCover), 80, 60);
		LivePlayerJobsTest.until(() -> LivePlayerJobsTest.view().getStandAlong() == 0 && LivePlayerJobsTest.view().isPlaying(101));
		pressFavorite();
		Device.press(DialogInterface.BUTTON_POSITIVE);
		byte[] png = (byte[]) saved().get(1)[2];
		assertTrue(shows(BitmapFactory.decodeByteArray(png, 0, png.length), 101));
	}

	@Test
	public void editCommentsAndReorder() {
		Device.login("admin", "4321");
		favorite("A", 101);
		favorite("B", 102);
		favorite("C", 103);
		favoritesTab();
		Device.menu(app.getString(R.string.Edit));
		assertTrue(screen() instanceof LiveFavoriteEditActivity);
		Device.click("B");
		assertTrue(dialogText(), dialogText().contains("B"));
		Device.type(R.id.Memo_EditText, "");
		Device.press(DialogInterface.BUTTON_POSITIVE);	// a memo is required
		assertEquals(app.getString(R.string.Enter_Memo), ShadowToast.getTextOfLatestToast());
		Device.type(R.id.Memo_EditText, "Bee");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("A", "Bee", "C"), comments());

		DragSortListView list = (DragSortListView) screen().findViewById(android.R.id.list);
		// Calls the list's drop listener directly with from 0 and to 2, as a finished drag would,
		// so A moves from the top to below C and the new order is saved.
		ReflectionHelpers.<DragSortListView.DropListener>getField(list, "mDropListener").drop(0, 2);	// drag A below C
		Device.idle(300);
		assertEquals(Arrays.asList("Bee", "C", "A"), comments());
		assertEquals(Arrays.asList("Edit Favorites", "Bee", "C", "A"), texts());
		Device.back();
		Device.idle(300);
		assertEquals(Arrays.asList("Favorites", "Bee", "C", "A"), texts());

		// the edit screen turned with the device (recreated from its saved state), then chosen again
		ActivityController<LiveFavoriteEditActivity> edit = Robolectric.buildActivity(LiveFavoriteEditActivity.class).setup().recreate();
		edit.newIntent(new Intent(app, LiveFavoriteEditActivity.class));
		assertEquals(Arrays.asList("Edit Favorites", "Bee", "C", "A"), Device.texts(edit.get()));
	}

	@Test
	public void deleteFavorites() {
		Device.login("admin", "4321");
		int[] rows = { favorite("A", 101), favorite("B", 102), favorite("C", 103) };
		for (int row : rows)
			Tools.writeThumbnailFile(app, server(), row, png(40, 30, Color.BLUE));
		favoritesTab();
		Device.menu(app.getString(R.string.Delete));
		// Delete is disabled until something is selected. A and C are then selected, leaving B.
		assertFalse(Device.find(R.id.Delete_Button).isEnabled());
		Device.click("A");
		Device.click("C");
		assertTrue(Device.find(R.id.Delete_Button).isEnabled());
		Device.click(R.id.Delete_Button);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		// Waits 1.5 s for the delete to finish before reading the screen, the database and the
		// files.
		Device.idle(1500);
		assertEquals(Arrays.asList("Favorites", "B"), texts());
		assertEquals(Arrays.asList("B"), comments());
		assertFalse(preview(rows[0]).exists());
		assertTrue(preview(rows[1]).exists());
		assertFalse(preview(rows[2]).exists());
	}

	@Test
	public void thumbnailOpensFull() {
		ShadowBitmapFactory.setAllowInvalidImageData(false);	// as on a device, a missing file decodes to null
		Device.login("admin", "4321");
		int row = favorite("A", 101);
		Tools.writeThumbnailFile(app, server(), row, png(320, 240, Color.BLUE));
		favoritesTab();
		Device.click(R.id.ThumnailImage);
		Activity a = Device.idle(300);
		assertTrue(a instanceof ThumbnailActivity);
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
		// With the preview file present, the screen shows it unscaled: 320×240 and blue.
		assertEquals(Arrays.asList(320, 240, Color.BLUE), Arrays.asList(shown.getWidth(), shown.getHeight(), shown.getPixel(0, 0)));
		Device.click(R.id.thumbnail);	// any tap closes it
		Device.idle(300);

		Tools.deleteThumbnailFile(app, server(), row);	// without the file: the stored thumbnail, enlarged
		Device.click(R.id.ThumnailImage);
		a = Device.idle(300);
		shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
		// Without the file, the 120×90 red stored thumbnail is scaled to 800×600, the same 4:3
		// shape, 20/3 times each way.
		assertEquals(Arrays.asList(800, 600, Color.RED), Arrays.asList(shown.getWidth(), shown.getHeight(), shown.getPixel(0, 0)));
		Device.click(R.id.close);
		// The close button also ends ThumbnailActivity.
		assertFalse(Device.idle(300) instanceof ThumbnailActivity);
	}
}
