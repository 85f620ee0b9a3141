/*
 * Stores and reads the app's records in one SQLite file through static synchronized methods that
 * share a single connection. initialize must run before any other call, or sDb is still null.
 * Every query selects the implicit rowid under the plain name rowid, and all row-level writes
 * match on it through the private update helpers. Changes that touch several tables or rows run
 * inside one transaction. Methods returning a Cursor leave closing it to the caller, while
 * selectBookmarkList reads its own cursor into a list and closes it.
 */
package com.bravidex.ssm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseIntArray;

import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.bookmark.BookmarkData;
import com.bravidex.ssm.util.MyCrypto;

import java.util.ArrayList;

/**
 * The app's one database: saved servers, favorites, bookmarks and the per-camera profile choice.
 * Rows of the other tables belong to a server through server_row_id (the server's rowid). The
 * login ID and password are stored encrypted with MyCrypto and TheApp.randomSeed; callers pass
 * plain text.
 */
public class DbManager {
	private static final String SERVER = "servers";
	private static final String FAVORITE = "favorites";
	private static final String BOOKMARK = "bookmarks";
	private static final String PROFILE = "multi_profile";

	/**
	 * Shared by every method and null until initialize runs; static synchronized methods all lock
	 * DbManager.class, so calls from different threads run one at a time.
	 */
	private static SQLiteDatabase sDb;

	/**
	 * getWritableDatabase creates ssm.db and runs onCreate only when the file does not yet exist;
	 * an existing version-1 file is opened as is.
	 */
	public static synchronized void initialize(Context appContext) {
		sDb = new SQLiteOpenHelper(appContext, "ssm.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// No table declares a primary key, so rows are addressed by SQLite's implicit
				// rowid, which every rowid=? query and server_row_id link depends on.
				db.execSQL("CREATE TABLE " + SERVER + " (name TEXT, address_type INTEGER, host TEXT, port INTEGER, ddns_id TEXT,"
						+ " id TEXT, password TEXT, save_id INTEGER, auto_login INTEGER, login_time INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE " + FAVORITE + " (server_row_id INTEGER, thumbnail BLOB, camera_uid BLOB, comment TEXT,"
						+ " time INTEGER, sequence INTEGER)");
				db.execSQL("CREATE TABLE " + BOOKMARK + " (server_row_id INTEGER, thumbnail BLOB, device_uid INTEGER, device_name TEXT,"
						+ " time INTEGER, comment TEXT, camera_uid INTEGER, camera_name TEXT, overlap INTEGER, dst TEXT)");
				db.execSQL("CREATE TABLE " + PROFILE + " (server_row_id INTEGER, camera_uid INTEGER, profile_index INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Turns each value into selection-argument text with String.valueOf, so args(5) gives {"5"}; a
	 * null value becomes the text "null", not SQL NULL.
	 */
	private static String[] args(Object... values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++)
			strings[i] = String.valueOf(values[i]);
		return strings;
	}

	/**
	 * True only when at least one row with that rowid changed; a rowid that does not exist gives
	 * false, not an exception.
	 */
	private static boolean update(String table, ContentValues cv, int rowId) {
		return sDb.update(table, cv, "rowid=?", args(rowId)) > 0;
	}

	private static boolean update(String table, int rowId, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		return update(table, cv, rowId);
	}

	/**
	 * Also serves the int and boolean columns (stored as 1 or 0), because an int argument widens
	 * to long and picks this overload.
	 */
	private static boolean update(String table, int rowId, String column, long value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		return update(table, cv, rowId);
	}

	// ------------------------------------------------------------------------
	// servers
	// ------------------------------------------------------------------------
	public static synchronized Cursor getServerList() {
		// Aliasing rowid gives it the exact column name rowid, which getColumnIndex("rowid")
		// needs; "*" alone does not include it.
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + SERVER + " ORDER BY rowid", null);
	}

	/**
	 * The server with the latest login time; a server that never logged in (time 0) still counts,
	 * the newest such one first.
	 */
	public static synchronized Cursor getLastLoginServer() {
		// Example: login times 0, 500, 500 on rowids 1, 2, 3 pick rowid 3; if every time is 0, the
		// highest rowid wins.
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + SERVER + " ORDER BY login_time DESC, rowid DESC LIMIT 1", null);
	}

	public static synchronized Cursor getLoginServer(int rowId) {
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + SERVER + " WHERE rowid=?", args(rowId));
	}

	/**
	 * An exact, case-sensitive match on name, counted through a COUNT query.
	 */
	public static synchronized boolean isExistsServerName(String name) {
		return DatabaseUtils.queryNumEntries(sDb, SERVER, "name=?", args(name)) > 0;
	}

	/**
	 * Shared by insert and update so both store the credentials in the same encrypted form;
	 * login_time is left out, so an insert gets the default 0 and an update keeps the stored time.
	 */
	private static ContentValues serverValues(String name, int addressType, String host, int port, String ddnsId,
			String id, String password, boolean saveId, boolean autoLogin) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("address_type", addressType);
		cv.put("host", host);
		cv.put("port", port);
		cv.put("ddns_id", ddnsId);
		cv.put("id", MyCrypto.encrypt(TheApp.randomSeed, id));
		cv.put("password", MyCrypto.encrypt(TheApp.randomSeed, password));
		cv.put("save_id", saveId ? 1 : 0);
		cv.put("auto_login", autoLogin ? 1 : 0);
		return cv;
	}

	public static synchronized long insertServerData(String name, int addressType, String host, int port, String ddnsId,
			String id, String password, boolean saveId, boolean autoLogin) {
		// Returns the new rowid, or -1 when SQLite refuses the insert.
		return sDb.insert(SERVER, null, serverValues(name, addressType, host, port, ddnsId, id, password, saveId, autoLogin));
	}

	public static synchronized boolean updateServerData(int rowId, String name, int addressType, String host, int port,
			String ddnsId, String id, String password, boolean saveId, boolean autoLogin) {
		return update(SERVER, serverValues(name, addressType, host, port, ddnsId, id, password, saveId, autoLogin), rowId);
	}

	/**
	 * Deletes the named server with its favorites and profile choices (the caller removes its
	 * bookmarks and thumbnail files), so a later server that gets the same rowid starts empty.
	 */
	public static synchronized int deleteServerData(String name) {
		// Favorites and profiles are deleted first because this subquery finds the owners through
		// the server rows, which would already be gone if the server row were deleted first;
		// servers sharing the name all go, with their rows.
		String owned = "server_row_id IN (SELECT rowid FROM " + SERVER + " WHERE name=?)";
		sDb.beginTransaction();
		try {
			sDb.delete(FAVORITE, owned, args(name));
			sDb.delete(PROFILE, owned, args(name));
			int count = sDb.delete(SERVER, "name=?", args(name));
			// Without this mark endTransaction rolls back, so an exception in any of the three
			// deletes leaves all tables unchanged.
			sDb.setTransactionSuccessful();
			// The number of server rows removed; 0 when no server has that name.
			return count;
		} finally {
			sDb.endTransaction();
		}
	}

	public static synchronized boolean updateServerLoginTime(int rowId, long time) {
		return update(SERVER, rowId, "login_time", time);
	}

	public static synchronized boolean updateServerLoginId(int rowId, String id) {
		return update(SERVER, rowId, "id", MyCrypto.encrypt(TheApp.randomSeed, id));
	}

	public static synchronized boolean updateServerSaveId(int rowId, boolean saveId) {
		return update(SERVER, rowId, "save_id", saveId ? 1 : 0);
	}

	public static synchronized boolean updateServerLoginPassword(int rowId, String password) {
		return update(SERVER, rowId, "password", MyCrypto.encrypt(TheApp.randomSeed, password));
	}

	public static synchronized boolean updateServerAutoLogin(int rowId, boolean autoLogin) {
		return update(SERVER, rowId, "auto_login", autoLogin ? 1 : 0);
	}

	// ------------------------------------------------------------------------
	// favorites
	// ------------------------------------------------------------------------
	/**
	 * In display order: sequence, then rowid.
	 */
	public static synchronized Cursor selectFavoriteList(int serverRowId) {
		// Favorites with the same sequence keep insertion order through rowid.
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + FAVORITE + " WHERE server_row_id=? ORDER BY sequence, rowid",
				args(serverRowId));
	}

	public static synchronized Cursor selectFavoriteItem(int rowId) {
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + FAVORITE + " WHERE rowid=?", args(rowId));
	}

	/**
	 * The new favorite goes to the end of the server's list.
	 */
	public static synchronized long insertFavoriteItem(int serverRowId, byte[] thumbnail, byte[] cameraUid, String comment, long time) {
		ContentValues cv = new ContentValues();
		cv.put("server_row_id", serverRowId);
		cv.put("thumbnail", thumbnail);
		cv.put("camera_uid", cameraUid);
		cv.put("comment", comment);
		cv.put("time", time);
		// Next position is the server's highest sequence plus one; with no favorites IFNULL turns
		// the NULL maximum into -1, giving 0. Example: sequences 0, 1, 4 give 5.
		cv.put("sequence", DatabaseUtils.longForQuery(sDb,
				"SELECT IFNULL(MAX(sequence), -1) + 1 FROM " + FAVORITE + " WHERE server_row_id=?", args(serverRowId)));
		return sDb.insert(FAVORITE, null, cv);
	}

	public static synchronized boolean updateFavoriteItem(int rowId, byte[] thumbnail, long time) {
		ContentValues cv = new ContentValues();
		cv.put("thumbnail", thumbnail);
		cv.put("time", time);
		return update(FAVORITE, cv, rowId);
	}

	public static synchronized boolean updateFavoriteComment(int rowId, String comment) {
		return update(FAVORITE, rowId, "comment", comment);
	}

	/**
	 * Key = favorite rowid, value = its new position.
	 */
	public static synchronized void updateFavoriteSequence(SparseIntArray seq) {
		sDb.beginTransaction();
		try {
			// Favorites missing from seq keep their old sequence; the update result is ignored, so
			// a rowid that no longer exists is skipped without an error.
			for (int i = 0; i < seq.size(); i++)
				update(FAVORITE, seq.keyAt(i), "sequence", seq.valueAt(i));
			sDb.setTransactionSuccessful();
		} finally {
			sDb.endTransaction();
		}
	}

	public static synchronized int deleteFavoriteItem(int rowId) {
		return sDb.delete(FAVORITE, "rowid=?", args(rowId));
	}

	/**
	 * Deletes the favorite shown last in the list.
	 */
	public static synchronized int deleteFavoriteLastItem(int serverRowId) {
		// Picks the same row that selectFavoriteList returns last; with no favorites the subquery
		// is NULL, nothing matches and 0 is returned.
		return sDb.delete(FAVORITE, "rowid=(SELECT rowid FROM " + FAVORITE
				+ " WHERE server_row_id=? ORDER BY sequence DESC, rowid DESC LIMIT 1)", args(serverRowId));
	}

	public static synchronized int deleteFavoriteAllItem(int serverRowId) {
		return sDb.delete(FAVORITE, "server_row_id=?", args(serverRowId));
	}

	// ------------------------------------------------------------------------
	// bookmarks
	// ------------------------------------------------------------------------
	public static synchronized long insertBookmarkItem(int serverRowId, byte[] thumbnail, int deviceUid, String deviceName, long time,
			String comment, int cameraUid, String cameraName, int overlap, String dst) {
		ContentValues cv = new ContentValues();
		cv.put("server_row_id", serverRowId);
		cv.put("thumbnail", thumbnail);
		cv.put("device_uid", deviceUid);
		cv.put("device_name", deviceName);
		cv.put("time", time);
		cv.put("comment", comment);
		cv.put("camera_uid", cameraUid);
		cv.put("camera_name", cameraName);
		cv.put("overlap", overlap);
		cv.put("dst", dst);
		return sDb.insert(BOOKMARK, null, cv);
	}

	/**
	 * The server's bookmarks, oldest first; never null.
	 */
	public static synchronized ArrayList<BookmarkData> selectBookmarkList(int serverRowId) {
		ArrayList<BookmarkData> list = new ArrayList<BookmarkData>();
		// Since rows are only ever appended, ordering by rowid is insertion order.
		Cursor c = sDb.rawQuery("SELECT rowid AS rowid, * FROM " + BOOKMARK + " WHERE server_row_id=? ORDER BY rowid",
				args(serverRowId));
		try {
			while (c.moveToNext()) {
				BookmarkData data = new BookmarkData();
				// Found by name only because the query aliases rowid.
				data.rowId = c.getInt(c.getColumnIndex("rowid"));
				data.thumbnail = c.getBlob(c.getColumnIndex("thumbnail"));
				data.deviceUid = c.getInt(c.getColumnIndex("device_uid"));
				data.deviceName = c.getString(c.getColumnIndex("device_name"));
				data.time = c.getLong(c.getColumnIndex("time"));
				data.comment = c.getString(c.getColumnIndex("comment"));
				data.cameraUid = c.getInt(c.getColumnIndex("camera_uid"));
				data.cameraName = c.getString(c.getColumnIndex("camera_name"));
				data.overlap = c.getInt(c.getColumnIndex("overlap"));
				String dst = c.getString(c.getColumnIndex("dst"));
				// A NULL dst is read as an empty string, so callers can use it without a null
				// check.
				data.dst = (dst == null) ? "" : dst;
				list.add(data);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized boolean updateBookmarkComment(int rowId, String comment) {
		return update(BOOKMARK, rowId, "comment", comment);
	}

	public static synchronized int deleteBookmarkItem(int rowId) {
		return sDb.delete(BOOKMARK, "rowid=?", args(rowId));
	}

	/**
	 * Deletes the newest bookmark, the one shown last.
	 */
	public static synchronized int deleteBookmarkLastItem(int serverRowId) {
		// The server's largest rowid is its newest bookmark; with none, MAX gives NULL, rowid=NULL
		// matches nothing and 0 is returned.
		return sDb.delete(BOOKMARK, "rowid=(SELECT MAX(rowid) FROM " + BOOKMARK + " WHERE server_row_id=?)", args(serverRowId));
	}

	public static synchronized int deleteBookmarkAllItem(int serverRowId) {
		return sDb.delete(BOOKMARK, "server_row_id=?", args(serverRowId));
	}

	/**
	 * Same effect as deleteBookmarkAllItem, under a name that states the server scope.
	 */
	public static synchronized int deleteBookmarkItemByServer(int serverRowId) {
		return deleteBookmarkAllItem(serverRowId);
	}

	// ------------------------------------------------------------------------
	// multi_profile
	// ------------------------------------------------------------------------
	public static synchronized Cursor selectMultiProfileList(int serverRowId) {
		// Nothing makes camera_uid unique per server, so a camera inserted twice appears in two
		// rows, in insertion order.
		return sDb.rawQuery("SELECT rowid AS rowid, * FROM " + PROFILE + " WHERE server_row_id=? ORDER BY rowid", args(serverRowId));
	}

	/**
	 * Inserts without checking for an existing row for the camera; choosing between this and
	 * updateMultiProfileItem is up to the caller.
	 */
	public static synchronized long insertMultiProfileItem(int serverRowId, int cameraUid, int profileIndex) {
		ContentValues cv = new ContentValues();
		cv.put("server_row_id", serverRowId);
		cv.put("camera_uid", cameraUid);
		cv.put("profile_index", profileIndex);
		return sDb.insert(PROFILE, null, cv);
	}

	public static synchronized boolean updateMultiProfileItem(int rowId, int profileIndex) {
		return update(PROFILE, rowId, "profile_index", profileIndex);
	}
}
