/*
 * Checks the first launch through the Device helper. Launching the login screen must land on the
 * intro, whose notice shows the optimized-OS text. Pressing its positive button must then open the
 * add-server screen with the Login extra.
 */
package com.bravidex.ssm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bravidex.ssm.common.IntroActivity;
import com.bravidex.ssm.login.LoginActivity;
import com.bravidex.ssm.server.ServerAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** J1: the app starts; on first launch the intro shows the one-time notice, then, with no saved server, the add-server screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void firstLaunchShowsNoticeThenAddServer() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TheApp);
		// launch empties the back stack and the started list, so the order asserted below counts
		// only this launch.
		Device.launch(LoginActivity.class);
		// Two seconds of device time let the login screen hand over to the intro before the notice
		// is read.
		assertTrue(Device.idle(2000) instanceof IntroActivity);

		Dialog notice = Device.dialog();
		assertNotNull("one-time notice", notice);
		String text = RuntimeEnvironment.getApplication().getString(R.string.Optimized_Android_OS);
		assertTrue(Device.texts(notice.getWindow().getDecorView()).contains(text));
		Device.press(DialogInterface.BUTTON_POSITIVE);

		Activity add = Device.idle(1000);
		// The exact list also proves that no other activity opened in between.
		assertEquals(Arrays.asList("LoginActivity", "IntroActivity", "ServerAddActivity"), Device.started);
		assertTrue(add instanceof ServerAddActivity);
		assertTrue(add.getIntent().getBooleanExtra("Login", false));
		assertTrue(Device.texts(add).size() > 0);
	}
}
