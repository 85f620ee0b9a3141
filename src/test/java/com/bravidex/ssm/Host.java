package com.bravidex.ssm;

import android.app.Activity;
import android.app.Dialog;

import com.bravidex.ssm.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.File;

/**
 * Host runner: starts the stand-ins on loopback, then starts the app's launcher activity under
 * Robolectric the way a device would, lets it run for about 10 s and prints the activities it
 * opened, the one it reached and the texts it shows. Run from the project directory.
 */
public class Host {
	public static void main(String[] args) throws Exception {
		if (System.getProperty("jdk.net.hosts.file") == null)	// the JVM must start with it (exec:exec does)
			throw new IllegalStateException("run with: mvn -q test-compile exec:exec@host");
		Result result;
		try (Closeable servers = standin.StandIn.start(new File("stubs/server-data.json"))) {
			result = new JUnitCore().run(Launch.class);
		}
		for (Failure f : result.getFailures())
			System.out.println("FAILED: " + f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() {
			System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
			Device.launch(LoginActivity.class);
			Activity top = Device.idle(10000);
			System.out.println("opened: " + Device.started);
			System.out.println("reached: " + (top == null ? "nothing (the app finished)" : top.getClass().getName()));
			if (top != null)
				System.out.println("texts: " + Device.texts(top));
			Dialog d = Device.dialog();
			if (d != null)
				System.out.println("dialog: " + Device.texts(d.getWindow().getDecorView()));
		}
	}
}
