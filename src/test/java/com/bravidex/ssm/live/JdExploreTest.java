package com.bravidex.ssm.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.login.LoginActivity;
import com.bravidex.ssm.opengl.StreamMesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = Device.ManagedDialogs.class)
public class JdExploreTest {
	private Closeable standIn;

	@Before
	public void start() {
		standIn = standin.StandIn.start(new File("stubs/server-data.json"));
	}

	@After
	public void stop() throws Exception {
		standIn.close();
	}

	static void p(String s) { System.out.println("JD " + s); }

	static Activity inner() {
		Activity a = Device.top();
		while (a instanceof android.app.ActivityGroup)
			a = ((android.app.ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		return a;
	}

	@Test
	public void explore() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
		Device.login("admin", "4321");
		Activity a;
		a = Device.idle(500);
		p("top " + a + " inner " + inner() + " started " + Device.started);
		p("texts " + Device.texts(inner()));
		android.app.Dialog d = Device.dialog();
		p("dialog " + d + " owner " + (d == null ? null : d.getOwnerActivity()) + " t=" + System.currentTimeMillis());
		if (d != null) d.dismiss();
		p("layout btn enabled " + Device.find(R.id.Layout_Tab_Button).isEnabled());
		Device.click(R.id.Layout_Tab_Button);
		Device.idle(300);
		p("layout texts " + Device.texts(inner()));
		Device.click("Front");
		a = Device.idle(2000);
		dump(a);
		Device.back();
		a = Device.idle(1500);
		p("after back top " + a + " inner " + inner() + " texts " + Device.texts(inner()));
		Device.click(R.id.Site_Tab_Button);
		Device.idle(300);
		Device.click("›");
		a = Device.idle(300);
		p("site texts " + Device.texts(inner()));
		Device.click("Branch");
		a = Device.idle(2000);
		dump(a);
		android.view.View cover = a.findViewById(R.id.LiveGLStreamCover);
		touch(cover, android.view.MotionEvent.ACTION_DOWN, 100, 300);
		touch(cover, android.view.MotionEvent.ACTION_UP, 100, 300);
		a = Device.idle(500);
		p("fav button enabled " + a.findViewById(R.id.Favorite_Button).isEnabled() + " shown " + a.findViewById(R.id.Favorite_Button).isShown());
		org.robolectric.shadows.ShadowLog.clear();
		Device.click(R.id.Favorite_Button);
		for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs())
			if (li.tag.startsWith("Live") || li.throwable != null) p("LOG " + li.tag + ": " + li.msg + " " + li.throwable);
		p("latest alert " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() + " latest " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		p("dialog " + Device.dialog() + " " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.press(DialogInterface.BUTTON_POSITIVE);
		p("toast " + ShadowToast.getTextOfLatestToast() + " dialog " + Device.dialog());
		Device.type(R.id.Memo_EditText, "Gate view");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		p("toast " + ShadowToast.getTextOfLatestToast() + " dialog " + Device.dialog());
		Device.back();
		Device.back();
		a = Device.idle(1500);
		Device.click(R.id.Favorite_Tab_Button);
		a = Device.idle(300);
		p("fav texts " + Device.texts(inner()));
		Device.click("Gate view");
		a = Device.idle(2000);
		dump(a);
		Device.back();
		a = Device.idle(1500);
		Device.click(R.id.ThumnailImage);
		a = Device.idle(500);
		p("thumb top " + a + " img " + ((android.widget.ImageView) a.findViewById(R.id.thumbnail)).getDrawable());
		Device.click(R.id.thumbnail);
		a = Device.idle(500);
		p("after thumb top " + a + " inner " + inner());
		Device.menu("Edit");
		a = Device.idle(500);
		p("edit inner " + inner() + " texts " + Device.texts(inner()));
		Device.click("Gate view");
		p("dialog " + Device.dialog() + " " + (Device.dialog() == null ? "" : Device.texts(Device.dialog().getWindow().getDecorView())));
		Device.type(R.id.Memo_EditText, "Gate cam");
		Device.press(DialogInterface.BUTTON_POSITIVE);
		p("edit texts " + Device.texts(inner()));
		Device.back();
		a = Device.idle(500);
		p("back inner " + inner() + " texts " + Device.texts(inner()));
		Device.menu("Delete");
		a = Device.idle(500);
		p("del inner " + inner() + " texts " + Device.texts(inner()));
		Device.click(R.id.Delete_Button);
		Device.press(DialogInterface.BUTTON_POSITIVE);
		a = Device.idle(1500);
		p("after del inner " + inner() + " texts " + Device.texts(inner()));
	}

	static void touch(android.view.View v, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void dump(Activity a) {
		p("top " + a + " started " + Device.started + " extras " + a.getIntent().getExtras());
		LiveGLStreamView sv = (LiveGLStreamView) a.findViewById(R.id.LiveGLStreamView);
		ArrayList<StreamMesh> list = ReflectionHelpers.getField(sv, "streamList");
		for (StreamMesh m : list) p("mesh " + m.getCameraUid() + " handle " + m.getStreamHandle() + " playing " + m.isPlaying() + " bmp " + m.getLastBitmap());
		p("texts " + Device.texts(a) + " toast " + ShadowToast.getTextOfLatestToast() + " standalone " + sv.getStandAlong());
	}
}
