package com.bravidex.ssm.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabWidget;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.db.DbManager;
import com.bravidex.ssm.util.MyCrypto;
import com.samsung.techwin.ipolis.stream.CNBUtil;
import com.samsung.techwin.ssm.control.ResultData;
import com.samsung.techwin.ssm.control.ServerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** J7 login, J8 auto login at the next start, J9 Home's tabs, J11 keep-alive and forced logout, J35 tester mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginJobsTest.Receivers.class)
public class LoginJobsTest {
	/**
	 * As on a device, the session receiver gets the context ServerController registered it on (an
	 * activity); Robolectric's activities share the application's base context and pass that.
	 */
	@Implements(BroadcastReceiver.class)
	public static class Receivers extends ShadowBroadcastReceiver {
		/**
		 * The receiver instance whose delivery this shadow handles.
		 */
		@RealObject BroadcastReceiver real;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// Only SessionReceiver gets its context swapped; every other receiver gets the context
			// Robolectric passed.
			if (real instanceof SessionReceiver)
				context = ReflectionHelpers.getStaticField(ServerController.class, "mApplicationContext");
			super.onReceive(context, intent, abort);
		}
	}

	@Rule
	public final Device.StandIns servers = new Device.StandIns();

	@Before
	public void up() {
		// CHANGE_APP_MODE is static and j35 changes it, so it is zeroed before and after each test
		// in the shared JVM.
		TheApp.CHANGE_APP_MODE = 0;
	}

	@After
	public void down() throws Exception {
		TheApp.CHANGE_APP_MODE = 0;
	}

	/**
	 * Formats a string resource with arguments, e.g. Login_Try_Again with 5 for the locked
	 * account's message.
	 */
	static String text(int res, Object... args) {
		return RuntimeEnvironment.getApplication().getString(res, args);
	}

	/** Types the ID and password, presses Login and waits until the answer shows. */
	static Activity pressLogin(String id, String password) {
		Device.type(R.id.server_login_id_editText, id);
		Device.type(R.id.server_login_password_editText, password);
		Device.click(R.id.server_login_button);
		// Waits up to 20000 ms for the progress dialog to close, then returns the settled front
		// activity.
		Device.until(() -> Device.dialog() == null, 20000);
		return Device.settle();
	}

	/** Runs the device until an activity of this class is in front (at most 20 s). */
	static Activity until(final Class<?> cls) {
		// Returns whatever is on top even if it is not cls, so callers check the type themselves.
		Device.until(() -> cls.isInstance(Device.settle()), 20000);
		return Device.top();
	}

	/**
	 * One flag per tab in widget order: j7 expects four enabled tabs, and j9's viewer expects the
	 * second and third disabled.
	 */
	private static boolean[] tabsEnabled(HomeActivity home) {
		TabWidget w = home.getTabWidget();
		boolean[] on = new boolean[w.getTabCount()];
		for (int i = 0; i < on.length; i++)
			on[i] = w.getChildTabViewAt(i).isEnabled();
		return on;
	}

	@Test
	public void j7LoginMessagesThenHomeKeepingSaveIdAndAutoLogin() {
		Device.loginScreen();
		// Tries, in order, an empty ID, an unknown ID, a wrong password and a locked account,
		// reading each answer from the latest toast.
		pressLogin("", "");
		assertEquals(text(R.string.Enter_ID), ShadowToast.getTextOfLatestToast());
		pressLogin("nobody", "1");
		assertEquals(text(R.string.No_Match_Id), ShadowToast.getTextOfLatestToast());
		pressLogin("admin", "bad");
		assertEquals(text(R.string.No_Match_Password), ShadowToast.getTextOfLatestToast());
		// A wrong password empties the password field.
		assertEquals("", ((EditText) Device.find(R.id.server_login_password_editText)).getText().toString());
		pressLogin("locked", "0000");
		// The locked answer joins two strings with a space, the second formatted with 5.
		assertEquals(text(R.string.Login_Fail) + " " + text(R.string.Login_Try_Again, 5), ShadowToast.getTextOfLatestToast());

		// Ticking auto login also ticks save ID, which the next line checks.
		Device.click(R.id.server_login_auto_login_checkbox);
		assertTrue(((CheckBox) Device.find(R.id.server_login_save_id_checkbox)).isChecked());
		Activity home = pressLogin("admin", "4321");
		assertTrue(home instanceof HomeActivity);
		assertTrue(LoginInfo.isInit());
		assertTrue(Arrays.equals(new boolean[] { true, true, true, true }, tabsEnabled((HomeActivity) home)));

		// The last-login row stores the ID and password encrypted with TheApp.randomSeed, so they
		// decrypt with the same seed; checked boxes are stored as 1.
		Cursor c = DbManager.getLastLoginServer();
		c.moveToFirst();
		assertEquals("admin", MyCrypto.decrypt(TheApp.randomSeed, c.getString(c.getColumnIndex("id"))));
		assertEquals("4321", MyCrypto.decrypt(TheApp.randomSeed, c.getString(c.getColumnIndex("password"))));
		assertEquals(1, c.getInt(c.getColumnIndex("save_id")));
		assertEquals(1, c.getInt(c.getColumnIndex("auto_login")));
		c.close();
	}

	@Test
	public void j8AutoLoginAtNextStart() {
		Device.loginScreen();
		Device.click(R.id.server_login_auto_login_checkbox);
		assertTrue(pressLogin("admin", "4321") instanceof HomeActivity);

		// The next start is a new process: the seed comes again from the media library's seed file,
		// nothing is logged in, and the app opens the same database file.
		TheApp.randomSeed = new CNBUtil().getTemporaryRandomString();
		// Clears the login state so that the relaunch starts with no session.
		LoginInfo.setInit(false);
		Device.launch(LoginActivity.class);
		assertTrue(until(HomeActivity.class) instanceof HomeActivity);
		// Device.started lists the started activities by name in order; auto login passes through
		// IntroActivity to Home.
		assertEquals(Arrays.asList("LoginActivity", "IntroActivity", "HomeActivity"), Device.started);
		assertTrue(LoginInfo.isInit());
	}

	@Test
	public void j9ViewerGetsSearchAndBookmarkDisabled() {
		HomeActivity home = Device.login("viewer", "1111");
		assertTrue(Arrays.equals(new boolean[] { true, false, false, true }, tabsEnabled(home)));
	}

	@Test
	public void j11KeepAliveEvery20sThenForcedLogoutAfterFiveFailures() throws Exception {
		Device.login("admin", "4321");
		final List<Integer> results = new ArrayList<Integer>();
		// Collects the session error extra of each ssm.session.result broadcast, or -1 when the
		// extra is absent.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra(ResultData.BROADCAST_SESSION_ERROR, -1));
			}
		}, new IntentFilter("ssm.session.result"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// The keep-alive alarm repeats every 20000 ms.
		assertEquals(20000, alarms.peekNextScheduledAlarm().interval);

		for (int i = 0; i < 5; i++)
			keepAlive(alarms, results);
		// Five keep-alives against running servers each report 0.
		assertEquals(Arrays.asList(0, 0, 0, 0, 0), results);
		assertTrue(Device.top() instanceof HomeActivity);

		// With the servers stopped, each keep-alive fails, and after five failures the app opens
		// LogoutActivity.
		servers.stop();
		for (int i = 0; i < 5; i++)
			keepAlive(alarms, results);
		assertTrue(until(LogoutActivity.class) instanceof LogoutActivity);
		assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(
				text(R.string.Disconnect_To_Server) + "\n" + text(R.string.Check_SSM_Network)));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(until(LoginActivity.class) instanceof LoginActivity);
		assertFalse(LoginInfo.isInit());
		// Logging out cancels the keep-alive alarm.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	/** The device fires the keep-alive alarm; waits for the keep-alive's result. */
	private static void keepAlive(ShadowAlarmManager alarms, List<Integer> results) {
		// The result count before firing; the wait ends once a newer result arrives, up to 10000
		// ms.
		int n = results.size();
		ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
		// The next alarm must carry the session request action.
		assertEquals("ssm.session.request", shadowOf(a.operation).getSavedIntent().getAction());
		alarms.fireAlarm(a);
		Device.until(() -> results.size() > n, 10000);
	}

	@Test
	public void j35TesterModeFromLoginScreen() {
		Device.loginScreen();
		assertFalse(Device.texts(Device.top()).contains(text(R.string.About)));
		// The ID mode.tester switches the mode; after the toast, the login screen comes back
		// showing About and Logout.
		pressLogin("mode.tester", "");
		assertEquals("Change Mode : mode.tester", ShadowToast.getTextOfLatestToast());
		until(LoginActivity.class);
		assertTrue(Device.texts(Device.top()).containsAll(Arrays.asList(text(R.string.About), text(R.string.Logout))));

		// The tester's delete-session button reports nothing and opens nothing.
		pressLogin("admin", "bad");
		// The started-activity count before pressing delete-session, to prove that nothing opened.
		int opened = Device.started.size();
		Device.click(R.id.server_logout_button);
		assertTrue(Device.idle(2000) instanceof LoginActivity);
		assertEquals(text(R.string.No_Match_Password), ShadowToast.getTextOfLatestToast());
		assertEquals(opened, Device.started.size());

		// This ID and password pair switches the mode back to Normal, as the toast shows.
		pressLogin("x", "900504");
		assertEquals("Change Mode : Normal", ShadowToast.getTextOfLatestToast());
		until(LoginActivity.class);
		assertFalse(Device.texts(Device.top()).contains(text(R.string.About)));
	}
}
