/*
 * Exercises DbManager's server, favorite, bookmark and profile tables under Robolectric, calling
 * it with the arguments its screens pass and reading cursors back by column name. The servers and
 * favorites helpers turn a cursor into plain rows and close it; servers decrypts ID and password
 * with TheApp.randomSeed, so assertions compare against what a screen would show. Server and
 * favorite row ids come from the insert methods' return values. Fixed numbers such as 3, 4, 7 and
 * 8 act as separate servers, to show that one server's rows stay out of another's queries.
 */
package com.bravidex.ssm.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.SparseIntArray;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.bookmark.BookmarkData;
import com.bravidex.ssm.live.MultiProfileData;
import com.bravidex.ssm.util.MyCrypto;
import com.bravidex.ssm.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DbManager with the values its callers pass, read back the way the callers read it (columns by name, decrypt). */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {
	/**
	 * A four-byte blob used as every favorite's thumbnail. favorites() asserts that each row it
	 * reads still holds exactly these bytes, so a row whose thumbnail was replaced must be deleted
	 * before favorites() is called.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

	/** One server row as LoginActivity reads it: {rowid, name, address_type, host, port, ddns_id, id, password, save_id, auto_login}. */
	private static List<String[]> servers(Cursor c) {
		List<String[]> rows = new ArrayList<String[]>();
		// Reads every remaining row and then closes the cursor, so callers pass a fresh query each
		// time. Ints become strings so that one assertArrayEquals covers a whole row.
		while (c.moveToNext())
			rows.add(new String[] { "" + c.getInt(c.getColumnIndex("rowid")), c.getString(c.getColumnIndex("name")),
					"" + c.getInt(c.getColumnIndex("address_type")), c.getString(c.getColumnIndex("host")),
					"" + c.getInt(c.getColumnIndex("port")), c.getString(c.getColumnIndex("ddns_id")),
					MyCrypto.decrypt(TheApp.randomSeed, c.getString(c.getColumnIndex("id"))),
					MyCrypto.decrypt(TheApp.randomSeed, c.getString(c.getColumnIndex("password"))),
					"" + c.getInt(c.getColumnIndex("save_id")), "" + c.getInt(c.getColumnIndex("auto_login")) });
		c.close();
		return rows;
	}

	/** Favorites in list order as LiveFavoriteListActivity reads them: "comment:camera uids". */
	private static List<String> favorites(int server) {
		List<String> rows = new ArrayList<String>();
		Cursor c = DbManager.selectFavoriteList(server);
		while (c.moveToNext()) {
			// camera_uid holds a serialized int[]; only its first uid goes into the "comment:uid"
			// string.
			int[] cams = (int[]) Tools.byteArrayToObject(c.getBlob(c.getColumnIndex("camera_uid")));
			assertArrayEquals(PNG, c.getBlob(c.getColumnIndex("thumbnail")));
			rows.add(c.getString(c.getColumnIndex("comment")) + ":" + cams[0]);
		}
		c.close();
		return rows;
	}

	@Test
	public void serversAddEditDeleteAndLastLogin() {
		// ServerAddActivity: IP with ID and password kept, DDNS with nothing kept
		int home = (int) DbManager.insertServerData("Home", 0, "127.0.0.1", 9999, "", "admin", "4321", true, true);
		// Address type 1 with an empty host and a DDNS id; both keep flags are false, and the ID
		// and password passed are empty.
		int office = (int) DbManager.insertServerData("Office", 1, "", 9999, "myssm", "", "", false, false);
		assertTrue(DbManager.isExistsServerName("Home"));
		// The name check is case-sensitive: "home" does not match "Home".
		assertFalse(DbManager.isExistsServerName("home"));
		// getServerList returns the rows in insertion order here: Home, then Office.
		List<String[]> all = servers(DbManager.getServerList());
		assertArrayEquals(new String[] { "" + home, "Home", "0", "127.0.0.1", "9999", "", "admin", "4321", "1", "1" }, all.get(0));
		assertArrayEquals(new String[] { "" + office, "Office", "1", "", "9999", "myssm", "", "", "0", "0" }, all.get(1));
		// ID and password are not stored as plain text
		Cursor raw = DbManager.getLoginServer(home);
		raw.moveToFirst();
		assertNotEquals("4321", raw.getString(raw.getColumnIndex("password")));
		raw.close();

		// no login yet: the newest server is offered; then the one logged into last
		assertEquals("Office", servers(DbManager.getLastLoginServer()).get(0)[1]);
		DbManager.updateServerLoginTime(home, 1000L);
		assertEquals("Home", servers(DbManager.getLastLoginServer()).get(0)[1]);
		DbManager.updateServerLoginTime(office, 2000L);
		assertEquals("Office", servers(DbManager.getLastLoginServer()).get(0)[1]);

		// LoginActivity after a login without "save ID" and "auto login"
		DbManager.updateServerLoginId(home, "");
		DbManager.updateServerSaveId(home, false);
		DbManager.updateServerLoginPassword(home, "");
		DbManager.updateServerAutoLogin(home, false);
		assertArrayEquals(new String[] { "" + home, "Home", "0", "127.0.0.1", "9999", "", "", "", "0", "0" },
				servers(DbManager.getLoginServer(home)).get(0));

		// ServerAddActivity edit
		assertTrue(DbManager.updateServerData(office, "Office 2", 0, "10.0.0.2", 8080, "", "viewer", "1111", true, false));
		assertArrayEquals(new String[] { "" + office, "Office 2", "0", "10.0.0.2", "8080", "", "viewer", "1111", "1", "0" },
				servers(DbManager.getLoginServer(office)).get(0));

		// ServerDeleteActivity: by name, with the server's favorites and profile choices
		DbManager.insertFavoriteItem(home, PNG, Tools.objectToByteArray(new int[] { 101 }), "Lobby", 1L);
		DbManager.insertFavoriteItem(office, PNG, Tools.objectToByteArray(new int[] { 102 }), "Parking", 1L);
		DbManager.insertMultiProfileItem(home, 101, 1);
		// Deletes by name, not by row id. Home's row, favorites and profile choice go, while
		// Office's favorite survives.
		DbManager.deleteServerData("Home");
		assertEquals(1, servers(DbManager.getServerList()).size());
		assertEquals(0, servers(DbManager.getLoginServer(home)).size());
		assertTrue(favorites(home).isEmpty());
		// -1 is MultiProfileData's answer for a camera with no stored choice.
		assertEquals(-1, new MultiProfileData(RuntimeEnvironment.getApplication(), home).getMultiProfileIndex(101));
		assertEquals(List.of("Parking:102"), favorites(office));
	}

	@Test
	public void favoritesKeepTheirOrder() {
		int server = 3, other = 4;
		int a = (int) DbManager.insertFavoriteItem(server, PNG, Tools.objectToByteArray(new int[] { 101, 102 }), "A", 1L);
		int b = (int) DbManager.insertFavoriteItem(server, PNG, Tools.objectToByteArray(new int[] { 103 }), "B", 2L);
		// A row of server 4 inserted in between must neither appear in server 3's list nor shift
		// its order.
		DbManager.insertFavoriteItem(other, PNG, Tools.objectToByteArray(new int[] { 201 }), "X", 3L);
		int c = (int) DbManager.insertFavoriteItem(server, PNG, Tools.objectToByteArray(new int[] { 201 }), "C", 4L);
		assertEquals(List.of("A:101", "B:103", "C:201"), favorites(server));

		// DSLVFragment after a drag: C to the top; a new favorite goes to the end
		SparseIntArray seq = new SparseIntArray();
		// Keys are favorite row ids and values their new positions: C 0, A 1, B 2. D, inserted
		// afterwards, lands after the last position.
		seq.put(c, 0);
		seq.put(a, 1);
		seq.put(b, 2);
		DbManager.updateFavoriteSequence(seq);
		DbManager.updateFavoriteComment(a, "A2");
		int d = (int) DbManager.insertFavoriteItem(server, PNG, Tools.objectToByteArray(new int[] { 102 }), "D", 5L);
		assertEquals(List.of("C:201", "A2:101", "B:103", "D:102"), favorites(server));

		// ThumbnailActivity reads one item; "update image" replaces its thumbnail
		byte[] newPng = { 1, 2, 3 };
		// Replaces D's thumbnail and time. D is deleted before favorites() runs again, because its
		// blob no longer matches PNG.
		DbManager.updateFavoriteItem(d, newPng, 6L);
		Cursor item = DbManager.selectFavoriteItem(d);
		item.moveToFirst();
		assertArrayEquals(newPng, item.getBlob(item.getColumnIndex("thumbnail")));
		item.close();
		DbManager.deleteFavoriteItem(d);

		// limit dialog: option 0 drops the one shown last, the other option all of this server's
		DbManager.deleteFavoriteLastItem(server);
		assertEquals(List.of("C:201", "A2:101"), favorites(server));
		DbManager.deleteFavoriteAllItem(server);
		assertTrue(favorites(server).isEmpty());
		assertEquals(List.of("X:201"), favorites(other));
	}

	@Test
	public void bookmarksAndProfiles() {
		// Server 7 starts with no bookmarks; the row for server 8 checks that the per-server
		// delete leaves other servers alone.
		int server = 7;
		assertTrue(DbManager.selectBookmarkList(server).isEmpty());
		DbManager.insertBookmarkItem(server, PNG, 100, "NVR-1", 5000L, "", 101, "Lobby", 0, "");
		DbManager.insertBookmarkItem(server, PNG, 200, "NVR-2", 6000L, "gate", 201, "Gate", 1, "Z");
		DbManager.insertBookmarkItem(8, PNG, 100, "NVR-1", 7000L, "x", 102, "Parking", 0, "");
		ArrayList<BookmarkData> list = DbManager.selectBookmarkList(server);
		assertEquals(2, list.size());
		BookmarkData first = list.get(0), second = list.get(1);
		// An empty comment and dst come back as "", not null.
		assertEquals("", first.comment);
		assertEquals("", first.dst);
		assertEquals(101, first.cameraUid);
		assertEquals(5000L, first.time);
		assertArrayEquals(PNG, first.thumbnail);
		assertEquals("Z", second.dst);
		assertEquals(1, second.overlap);
		assertEquals(200, second.deviceUid);
		assertEquals("NVR-2", second.deviceName);
		assertEquals("Gate", second.cameraName);

		DbManager.updateBookmarkComment(first.rowId, "door");
		// Deletes the second bookmark (6000 ms), leaving the first one with its new comment
		// "door".
		DbManager.deleteBookmarkLastItem(server);
		list = DbManager.selectBookmarkList(server);
		assertEquals(1, list.size());
		assertEquals("door", list.get(0).comment);
		DbManager.deleteBookmarkItemByServer(server);
		assertTrue(DbManager.selectBookmarkList(server).isEmpty());
		assertEquals(1, DbManager.selectBookmarkList(8).size());

		// LivePlayerActivity's per-camera profile choice through MultiProfileData
		MultiProfileData profiles = new MultiProfileData(RuntimeEnvironment.getApplication(), server);
		assertEquals(-1, profiles.getMultiProfileIndex(101));
		// Insert adds a choice. Update returns true only for a camera already present, so 103
		// gives false.
		profiles.insertMultiProfileIndex(101, 1);
		profiles.insertMultiProfileIndex(102, 1);
		assertTrue(profiles.updateMultiProfileIndex(101, 2));
		assertFalse(profiles.updateMultiProfileIndex(103, 0));
		// A new MultiProfileData for the same server reads the stored choices back: 101 is now 2,
		// and 102 is still 1.
		MultiProfileData reloaded = new MultiProfileData(RuntimeEnvironment.getApplication(), server);
		assertEquals(2, reloaded.getMultiProfileIndex(101));
		assertEquals(1, reloaded.getMultiProfileIndex(102));
		assertEquals(-1, new MultiProfileData(RuntimeEnvironment.getApplication(), 8).getMultiProfileIndex(101));
	}
}
