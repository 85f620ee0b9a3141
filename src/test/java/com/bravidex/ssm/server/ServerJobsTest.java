/*
 * Drives the server screens end to end under Robolectric through the Device helper. Every test
 * starts the app with launch(), fills form fields by view id, clicks by id or by visible label,
 * and waits with waitFor until the expected activity is in front. Each result is checked on screen
 * (list row names, toasts, dialogs) and in the database, where server() reads one row by name.
 * Tests that seed rows with DbManager.insertServerData before launching start on the login screen
 * instead of the add form.
 */
package com.bravidex.ssm.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.common.IntroActivity;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.login.LoginActivity;
import com.bravidex.ssm.util.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** J2-J6: adding, searching for, picking, editing and deleting servers through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public final Device.StandIns standIn = new Device.StandIns();
	/**
	 * Robolectric's application, used here for string resources, system services and the private
	 * thumbnail directory.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Resolves a string resource, so toasts are compared against the same text the screens use,
	 * and buttons can be clicked by their label.
	 */
	private String s(int id) {
		return app.getString(id);
	}

	/** Starts the app (no auto login saved) and closes the one-time notice if it shows. */
	private Activity launch() {
		Device.launch(LoginActivity.class);
		Device.idle(300);
		// The positive button is pressed only when a dialog is showing, so a start without the
		// notice goes straight on.
		if (Device.dialog() != null)
			Device.press(DialogInterface.BUTTON_POSITIVE);
		// Polls in 100 ms steps, at most 30 times (about 3 s), while the intro screen is in front.
		// The caller gets whatever screen follows: the add form when no server is stored, the
		// login screen otherwise, as the tests below show.
		for (int i = 0; i < 30 && Device.top() instanceof IntroActivity; i++)
			Device.idle(100);
		return Device.top();
	}

	/** Lets time pass until the front screen is of class c (at most 10 s). */
	private Activity waitFor(Class<?> c) {
		// Polls up to 100 times at 100 ms each. If c never comes up, the assertion fails and shows
		// the actual front screen in its message.
		for (int i = 0; i < 100 && !c.isInstance(Device.top()); i++)
			Device.idle(100);
		assertTrue("front: " + Device.top(), c.isInstance(Device.top()));
		return Device.top();
	}

	/**
	 * Scans the whole server list and returns the first row whose name matches, as {address_type,
	 * host, port, ddns_id} strings, or null if no row matches. The cursor is closed in finally on
	 * every path, including the early return.
	 */
	private static String[] server(String name) {
		Cursor c = DbManager.getServerList();
		try {
			while (c.moveToNext())
				if (name.equals(c.getString(c.getColumnIndex("name"))))
					return new String[] { c.getString(c.getColumnIndex("address_type")), c.getString(c.getColumnIndex("host")),
							c.getString(c.getColumnIndex("port")), c.getString(c.getColumnIndex("ddns_id")) };
			return null;
		} finally {
			c.close();
		}
	}

	/** The row names of a list screen (without the rows' edit arrows). */
	private static List<String> names(Activity a) {
		// Casts to ListActivity, so this must only be called while a list screen is in front.
		List<String> t = Device.texts(((android.app.ListActivity) a).getListView());
		// Drops every text equal to the arrow character, leaving the names in display order; for
		// example [Main, arrow, Remote, arrow] becomes [Main, Remote].
		t.removeIf("\u203a"::equals);
		return t;
	}

	/**
	 * Sets the spinner position directly instead of opening its dropdown, then lets 100 ms pass
	 * before the caller goes on.
	 */
	private static void select(int spinnerId, int position) {
		((Spinner) Device.find(spinnerId)).setSelection(position);
		Device.idle(100);
	}

	@Test
	public void j2FirstRunAddsByHostAndLogsIn_thenListAddsByDdns() {
		// With no server stored, launch() ends on the add form rather than the login screen.
		assertTrue(launch() instanceof ServerAddActivity);
		Device.type(R.id.server_data_host_editText, "127.0.0.1");
		Device.type(R.id.server_data_id_editText, "admin");
		Device.type(R.id.server_data_password_editText, "4321");
		// The add form's login button is found by its label text, not by id.
		Device.click(s(R.string.Login));
		waitFor(HomeActivity.class);
		// The empty name became the server's main site name.
		assertEquals(Arrays.asList("0", "127.0.0.1", "9999", ""), Arrays.asList(server("Main")));

		// Next start: the login screen shows the saved server; a second one is added by DDNS id from the list.
		assertTrue(launch() instanceof LoginActivity);
		assertTrue(Device.texts(Device.top()).contains("Main"));
		Device.click(R.id.connect_other_server_button);
		Device.idle(200);
		Device.menu(s(R.string.Add));
		Device.idle(200);
		// Position 1 of the address-type spinner is the DDNS choice, matching address_type "1"
		// stored for Remote below. Position 0 is host, as the "0" stored for Main shows.
		select(R.id.server_data_address_type_spinner, 1);
		Device.type(R.id.server_data_name_editText, "Remote");
		Device.type(R.id.server_data_ddns_id_editText, "nossm");
		Device.type(R.id.server_data_id_editText, "admin");
		Device.type(R.id.server_data_password_editText, "4321");
		Device.click(R.id.server_data_save_button);
		// An unknown DDNS id is reported; the entry is kept and the form stays open for a fix.
		Device.idle(1000);
		// The one-second wait above gives the DDNS lookup time to answer before the latest toast
		// is read.
		assertEquals(s(R.string.Not_Exist_DDNS), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.top() instanceof ServerAddActivity);
		assertNull(Device.dialog());
		// Only the DDNS id is retyped. The other fields keep their earlier values, so this second
		// save goes through.
		Device.type(R.id.server_data_ddns_id_editText, "myssm");
		Device.click(R.id.server_data_save_button);
		// A successful save from the list's add form returns to the server list rather than
		// logging in, unlike the first-run add above.
		Activity list = waitFor(ServerListActivity.class);
		assertEquals(Arrays.asList("Main", "Remote"), names(list));
		// A DDNS server is stored with an empty host, and with port 9999 although no port was
		// typed.
		assertEquals(Arrays.asList("1", "", "9999", "myssm"), Arrays.asList(server("Remote")));
	}

	@Test
	public void j2FormChecksShowTheirMessages() {
		// Seeding one server makes launch() open the login screen, and gives the duplicate-name
		// case a name to clash with.
		DbManager.insertServerData("Main", 0, "127.0.0.1", 9999, "", "admin", "", true, false);
		launch();
		Device.click(R.id.connect_other_server_button);
		Device.idle(200);
		Device.menu(s(R.string.Add));
		Device.idle(200);
		Device.type(R.id.server_data_id_editText, "admin");
		// Each case is {name, host, expected toast}: empty host, a bare word as host, and the
		// seeded row's name. The same form is reused, so each case overwrites the previous
		// entries.
		String[][] cases = { { "", "", s(R.string.Enter_Host_Name) }, { "", "nohost", s(R.string.Invalid_Host) },
				{ "Main", "127.0.0.1", s(R.string.Already_Exists_Server_Name) } };
		for (String[] c : cases) {
			Device.type(R.id.server_data_name_editText, c[0]);
			Device.type(R.id.server_data_host_editText, c[1]);
			Device.click(R.id.server_data_save_button);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// With a new name and a valid host, clearing the ID reaches the ID check.
		Device.type(R.id.server_data_name_editText, "Other");
		Device.type(R.id.server_data_id_editText, "");
		Device.click(R.id.server_data_save_button);
		assertEquals(s(R.string.Enter_ID), ShadowToast.getTextOfLatestToast());
		// Switching to DDNS while no DDNS id was ever typed trips the DDNS id check instead.
		select(R.id.server_data_address_type_spinner, 1);
		Device.type(R.id.server_data_id_editText, "admin");
		Device.click(R.id.server_data_save_button);
		assertEquals(s(R.string.Enter_Ddns_Id), ShadowToast.getTextOfLatestToast());
		// Nothing was sent or saved: the form stays open without a progress dialog.
		assertTrue(Device.idle(300) instanceof ServerAddActivity);
		assertNull(Device.dialog());
		// No row named Other exists after all the rejected saves.
		assertNull(server("Other"));
	}

	@Test
	public void j3SearchOnWifiFillsHostAndPort() {
		// With no server stored, the search starts from the first-run add form.
		assertTrue(launch() instanceof ServerAddActivity);
		// On mobile data only, the search is refused.
		Device.click(s(R.string.Auto_Add));
		assertEquals(s(R.string.No_Detected_Device_Different_Network), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.idle(200) instanceof ServerAddActivity);

		// Rewrites the shadowed network state so Wi-Fi is connected and active and mobile is
		// disconnected, the condition the refused first click lacked.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Port 80 and the DDNS type are set first, so the assertions below prove the picked result
		// overwrites both.
		Device.type(R.id.server_data_port_editText, "80");
		select(R.id.server_data_address_type_spinner, 1);
		Device.click(s(R.string.Auto_Add));
		Activity search = waitFor(IPInstallerActivity.class);
		// The result list fills asynchronously, so this polls up to 30 times at 100 ms until a row
		// shows.
		for (int i = 0; i < 30 && names(search).isEmpty(); i++)
			Device.idle(100);
		assertEquals(Arrays.asList("127.0.0.1:9999"), names(search));
		Device.click("127.0.0.1:9999");
		Activity add = waitFor(ServerAddActivity.class);
		// Picking the found device sets the form back to host type (position 0) and splits the
		// row's host:port text into the two fields.
		assertEquals(0, ((Spinner) add.findViewById(R.id.server_data_address_type_spinner)).getSelectedItemPosition());
		assertEquals("127.0.0.1", ((EditText) Device.find(R.id.server_data_host_editText)).getText().toString());
		assertEquals("9999", ((EditText) Device.find(R.id.server_data_port_editText)).getText().toString());
	}

	@Test
	public void j4PickAnotherServerAndLogIn() {
		DbManager.insertServerData("Remote", 1, "", 9999, "myssm", "admin", "", true, false);
		DbManager.insertServerData("Dead", 0, "127.0.0.1", 1, "", "viewer", "", true, false);
		launch();
		// The login screen starts on Dead with its user viewer, not on Remote, so logging into
		// Remote needs the pick from the list.
		assertTrue(Device.texts(Device.top()).containsAll(Arrays.asList("Dead", "viewer")));
		Device.click(R.id.connect_other_server_button);
		Device.idle(200);
		// A plain row tap, with no menu mode chosen, returns to the login screen filled with that
		// server.
		Device.click("Remote");
		Activity login = waitFor(LoginActivity.class);
		assertTrue(Device.texts(login).containsAll(Arrays.asList("Remote", "admin")));
		Device.type(R.id.server_login_password_editText, "4321");
		Device.click(R.id.server_login_button);
		waitFor(HomeActivity.class);
		// The last-login record names Remote, which shows the pick was saved. The cursor is moved
		// to its first row before reading.
		Cursor last = DbManager.getLastLoginServer();
		last.moveToFirst();
		assertEquals("Remote", last.getString(last.getColumnIndex("name")));
		last.close();
	}

	@Test
	public void j5EditServer() {
		DbManager.insertServerData("Main", 0, "127.0.0.1", 9999, "", "admin", "", true, false);
		DbManager.insertServerData("Second", 0, "127.0.0.1", 1, "", "admin", "", true, false);
		launch();
		Device.click(R.id.connect_other_server_button);
		Device.idle(200);
		// Choosing Edit from the menu only asks for a row, through a toast. The next row click
		// opens that server in the add form in edit mode.
		Device.menu(s(R.string.Edit));
		assertEquals(s(R.string.Select_Edit_Server), ShadowToast.getTextOfLatestToast());
		Device.click("Second");
		Activity edit = waitFor(ServerAddActivity.class);
		assertTrue(Device.texts(edit).containsAll(Arrays.asList(s(R.string.Edit_Server), "Second", "127.0.0.1", "1", "admin")));
		// The search button is hidden while editing.
		assertFalse(edit.findViewById(R.id.server_data_auto_add_button).isShown());
		Device.type(R.id.server_data_name_editText, "Branch");
		Device.type(R.id.server_data_port_editText, "9999");
		Device.type(R.id.server_data_password_editText, "4321");
		Device.click(R.id.server_data_save_button);
		Activity list = waitFor(ServerListActivity.class);
		assertEquals(Arrays.asList("Main", "Branch"), names(list));
		// The row keeps its address type and host, and only name and port change. The password is
		// not among the columns server() reads.
		assertEquals(Arrays.asList("0", "127.0.0.1", "9999", ""), Arrays.asList(server("Branch")));
		// Back on the login screen, the current (edited) server shows its new name.
		Device.back();
		assertTrue(Device.texts(waitFor(LoginActivity.class)).contains("Branch"));
	}

	@Test
	public void j6DeleteServerWithItsBookmarksAndThumbnails() {
		// The insert returns the new row id. It is cast to int because bookmarks and thumbnail
		// files are keyed by it.
		int main = (int) DbManager.insertServerData("Main", 0, "127.0.0.1", 9999, "", "admin", "", true, false);
		int other = (int) DbManager.insertServerData("Other", 0, "127.0.0.1", 9999, "", "viewer", "", true, false);
		// Each server gets one bookmark and one thumbnail, so the test can show that deletion
		// removes only the chosen server's.
		for (int row : new int[] { main, other }) {
			DbManager.insertBookmarkItem(row, new byte[] { 1 }, 100, "NVR-1", 1000L, "mark", 101, "Lobby", 0, "");
			Tools.writeThumbnailFile(app, row, 1, new byte[] { 1 });
		}
		// Thumbnails are expected in an entry named after the server row id under the app's
		// private favorite directory; the exists checks below rely on that layout.
		File thumbs = app.getDir("favorite", Context.MODE_PRIVATE);
		launch();
		assertTrue(Device.texts(Device.top()).contains("Other"));
		Device.click(R.id.connect_other_server_button);
		Device.idle(200);
		Device.menu(s(R.string.Delete));
		Activity del = waitFor(ServerDeleteActivity.class);
		// Delete stays disabled until a row is checked.
		assertFalse(del.findViewById(R.id.Delete_Button).isEnabled());
		Device.click("Other");
		Device.click(R.id.Delete_Button);
		// Because the chosen server has bookmarks, a confirmation mentioning them appears before
		// anything is removed.
		assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(s(R.string.Check_Bookmark)));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		Activity list = waitFor(ServerListActivity.class);
		assertEquals(Arrays.asList("Main"), names(list));
		// Other's bookmark and thumbnail entry are gone, while Main's remain.
		assertEquals(0, DbManager.selectBookmarkList(other).size());
		assertEquals(1, DbManager.selectBookmarkList(main).size());
		assertFalse(new File(thumbs, String.valueOf(other)).exists());
		assertTrue(new File(thumbs, String.valueOf(main)).exists());
		// The login screen's server is gone: it falls back to the one left.
		Device.back();
		assertTrue(Device.texts(waitFor(LoginActivity.class)).contains("Main"));
	}
}
