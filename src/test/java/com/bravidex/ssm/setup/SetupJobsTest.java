/*
 * Exercises the setup screen reached from home after Device.login: logging out, opening help and
 * about, and the debugging screen after switching to tester mode. TheApp.CHANGE_APP_MODE is a
 * static shared by all tests. It is reset to 0 before and after each test, so a mode change made
 * by one test cannot carry into another.
 */
package com.bravidex.ssm.setup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.TheApp;
import com.bravidex.ssm.common.HomeActivity;
import com.bravidex.ssm.login.LoginActivity;
import com.bravidex.ssm.login.LoginInfo;
import com.bravidex.ssm.login.LogoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** J10 log out, J32 help and about, J33 the debugging screen (tester mode). */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {
	@Rule
	public final Device.StandIns servers = new Device.StandIns();

	@Before
	public void up() {
		TheApp.CHANGE_APP_MODE = 0;
	}

	@After
	public void down() throws Exception {
		TheApp.CHANGE_APP_MODE = 0;
	}

	private static String text(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	@Test
	public void j10LogoutFromSetup() {
		Device.login("admin", "4321");
		Device.click(text(R.string.Setup));
		// The setup screen shows the logged-in ID in exactly this form.
		assertTrue(Device.texts(Device.top()).contains("ID : admin"));
		Device.click(text(R.string.Logout));
		assertTrue(Device.settle() instanceof LogoutActivity);
		// Logout first asks for confirmation in a dialog; nothing is cleared until the positive
		// button is pressed.
		assertTrue(Device.texts(Device.dialog().getWindow().getDecorView()).contains(text(R.string.Check_Logout)));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		// Waits up to 20 s for the login screen to come to the front.
		Device.until(() -> Device.settle() instanceof LoginActivity, 20000);
		assertFalse(LoginInfo.isInit());
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// After logout the login state is cleared and no alarm remains scheduled, which the
		// message names as the keep-alive.
		assertNull("keep-alive stopped", shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void j32HelpAndAbout() {
		HomeActivity home = Device.login("admin", "4321");
		Device.click(text(R.string.Setup));
		Device.click(text(R.string.Help));
		Device.settle();
		// Help opens no activity of the app. The VIEW intent it sends out is read as the first
		// entry in Device.others.
		Intent help = Device.others.get(0);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://help.example/mobile/SSM_mobile_Android_Help.html", help.getDataString());

		Device.click(text(R.string.About));
		Activity about = Device.settle();
		assertTrue(about instanceof AboutActivity);
		assertTrue(Device.texts(about).containsAll(Arrays.asList("Version : 1.0.0", "Build date : Jan 1, 2024")));
		// A single touch-down anywhere on the about screen closes it and returns to the same home
		// instance, not a new one.
		Device.touch(about.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 10, 10);
		assertSame(home, Device.settle());
	}

	@Test
	public void j33DebuggingScreenInTesterMode() {
		Device.loginScreen();
		// Logging in with this ID switches the mode. The normal login follows.
		Device.type(R.id.server_login_id_editText, "mode.tester");
		Device.click(R.id.server_login_button);
		Device.login("admin", "4321");
		Device.click(text(R.string.Setup));
		Device.click(text(R.string.Debug));
		Activity debug = Device.settle();
		assertTrue(debug instanceof DebugingActivity);

		Device.click(R.id.debuggingServerButton);
		// Each button fills the debug layout with text lines. Server lines end in a newline,
		// gateway lines do not.
		assertTrue(Device.texts(debug).containsAll(Arrays.asList("Server ID : Main\n", "Server Host : 127.0.0.1\n", "Server Login ID : admin\n")));
		Device.click(R.id.debuggingMediagatewayButton);
		assertTrue(Device.texts(debug).containsAll(Arrays.asList("MG Uid : 10", "MG Address : 127.0.0.1", "MG Port : 18080")));
		Device.click(R.id.debuggingButton);
		// The third button empties the layout.
		assertEquals(0, ((android.view.ViewGroup) debug.findViewById(R.id.debuggingLayout)).getChildCount());
	}
}
