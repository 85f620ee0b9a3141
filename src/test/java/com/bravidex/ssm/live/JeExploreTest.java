package com.bravidex.ssm.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bravidex.ssm.Device;
import com.bravidex.ssm.R;
import com.bravidex.ssm.opengl.StreamMesh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JeExploreTest {
	private Closeable standIn;

	@Before
	public void start() {
		standIn = standin.StandIn.start(new File("stubs/server-data.json"));
	}

	@After
	public void stop() throws Exception {
		standIn.close();
	}

	static void p(String s) { System.out.println("JE " + s); }

	static void wait(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	static void tap(View v, float x, float y) {
		Device.touch(v, MotionEvent.ACTION_DOWN, x, y);
		Device.touch(v, MotionEvent.ACTION_UP, x, y);
		wait(350);
	}

	static void doubleTap(View v, float x, float y) {
		Device.touch(v, MotionEvent.ACTION_DOWN, x, y);
		Device.touch(v, MotionEvent.ACTION_UP, x, y);
		wait(100);
		Device.touch(v, MotionEvent.ACTION_DOWN, x, y);
		Device.touch(v, MotionEvent.ACTION_UP, x, y);
		wait(350);
	}

	static void state(Activity a, String what) {
		LiveGLStreamView sv = (LiveGLStreamView) a.findViewById(R.id.LiveGLStreamView);
		ArrayList<StreamMesh> list = ReflectionHelpers.getField(sv, "streamList");
		StringBuilder sb = new StringBuilder();
		for (StreamMesh m : list) sb.append(m.getCameraUid()).append(m.isPlaying() ? "P " : "- ");
		p(what + ": standalone " + sv.getStandAlong() + " start " + sv.getStartIndex() + " cur " + sv.getCurCamIndex() + " meshes " + sb + " texts " + Device.texts(a));
	}

	static void cgi(String what) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem li : ShadowLog.getLogs())
			if (li.msg.contains("/cgi/") && !li.msg.contains("system") ) sb.append(li.msg.substring(li.msg.indexOf("/cgi/"))).append(" ; ");
		if (!what.equals("again")) ShadowLog.clear();
		p(what + " CGI: " + sb);
	}

	static View v(int id) { return Device.top().findViewById(id); }
	static void tapC(int id) { View b = v(id); tap(b, b.getWidth() / 2f, b.getHeight() / 2f); Device.idle(300); }

	@Test
	public void explore() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Device.login("admin", "4321");
		for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("LoginActivity")) if (li.msg.contains("onHttpResult")) p("LA " + li.msg);
		p("dialog " + Device.dialog() + " owner " + (Device.dialog() == null ? null : Device.dialog().getOwnerActivity()));
		Intent in = new Intent(a, LivePlayerActivity.class);
		in.putExtra("PlayType", 2);
		in.putExtra("DeviceUid", 100);
		in.putExtra("CameraUid", 101);
		in.putExtra("streamCount", 1);
		a.startActivity(in);
		a = Device.idle(2000);
		state(a, "101");
		cgi("open");
		View cover = a.findViewById(R.id.LiveGLStreamCover);
		tap(cover, 100, 200);
		a = Device.idle(300);
		state(a, "controls");
		for (int id : new int[] { R.id.PanLeft_Button, R.id.PanRight_Button, R.id.TiltUp_Button, R.id.TiltDown_Button, R.id.ZoomIn_Button, R.id.ZoomOut_Button, R.id.FocusNear_Button, R.id.FocusFar_Button })
			tapC(id);
		Device.idle(500);
		cgi("ptz");
		Device.click(v(R.id.Preset_Portrait_Button));
		a = Device.idle(1000);
		ListView lv = (ListView) v(R.id.PresetList_ListView);
		p("presets shown " + lv.isShown() + " count " + lv.getCount());
		for (int i = 0; i < lv.getChildCount(); i++) p("row " + Device.texts(lv.getChildAt(i)));
		Device.click(lv.getChildAt(1));
		a = Device.idle(500);
		cgi("preset");
		state(a, "after preset");
		p("preset list shown " + v(R.id.PresetList_RelativeLayout).isShown());
		Device.click(v(R.id.PresetList_RelativeLayout));
		p("preset list shown " + v(R.id.PresetList_RelativeLayout).isShown() + " left enabled " + v(R.id.PanLeft_Button).isEnabled());
		// long press
		View left = v(R.id.PanLeft_Button);
		Device.touch(left, MotionEvent.ACTION_DOWN, 5, 5);
		Device.idle(2500);
		Device.touch(left, MotionEvent.ACTION_UP, 5, 5);
		Device.idle(1500);
		cgi("long press");
		// flip then left
		Device.click(v(R.id.Flip_Button));
		tapC(R.id.PanLeft_Button);
		Device.idle(500);
		cgi("flipped left");
		Device.click(v(R.id.Capture_Button));
		a = Device.idle(1500);
		p("capture toast " + ShadowToast.getTextOfLatestToast() + " dialog " + Device.dialog());
		File pics = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		p("pics " + java.util.Arrays.toString(pics.list()));
		Device.click(v(R.id.CameraInfo_Button));
		a = Device.idle(1000);
		state(a, "info");
		cgi("info");
		Device.click(v(R.id.CameraInfo_RelativeLayout));
		Device.click(v(R.id.MultiProfile_Button));
		a = Device.idle(1000);
		ListView pl = (ListView) v(R.id.MultiProfile_ListView);
		for (int i = 0; i < pl.getChildCount(); i++) p("prow " + Device.texts(pl.getChildAt(i)));
		Device.click(pl.getChildAt(0));
		a = Device.idle(2000);
		state(a, "high");
		{ LiveGLStreamView sv = (LiveGLStreamView) a.findViewById(R.id.LiveGLStreamView); ArrayList<StreamMesh> l = ReflectionHelpers.getField(sv, "streamList"); android.graphics.Bitmap bm = l.get(0).getLastBitmap(); p("frame " + bm.getWidth() + "x" + bm.getHeight()); }
		cgi("high");
		Device.back();
		Device.back();
		a = Device.idle(2000);
		p("top " + a + " started " + Device.started);
		a.startActivity(in);
		a = Device.idle(2000);
		state(a, "101 again");
		{ LiveGLStreamView sv = (LiveGLStreamView) a.findViewById(R.id.LiveGLStreamView); ArrayList<StreamMesh> l = ReflectionHelpers.getField(sv, "streamList"); android.graphics.Bitmap bm = l.get(0).getLastBitmap(); p("frame " + bm.getWidth() + "x" + bm.getHeight()); }
		cgi("again");
		// network loss
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		p("active " + cm.getActiveNetworkInfo() + " wifi " + cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI) + " mobile " + cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE));
		ctx.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		a = Device.idle(500);
		for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("NetworkReceiver")) p("NR " + li.msg);
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) p("shown " + d + " showing " + d.isShowing() + " ctx " + d.getContext() + " top " + Device.top());
		p("latest " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " started " + Device.started);
		for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("LivePlayerActivity")) if (!li.msg.contains("onTouch") && !li.msg.contains("onHttp")) p("LP " + li.msg);
		{ LiveGLStreamView sv = (LiveGLStreamView) a.findViewById(R.id.LiveGLStreamView); ArrayList<StreamMesh> l = ReflectionHelpers.getField(sv, "streamList"); p("status " + ReflectionHelpers.getField(l.get(0), "status") + " mbExit " + ReflectionHelpers.getField(a, "mbExit") + " a " + a + " recv " + ReflectionHelpers.getField(a, "mNetworkReceiver")); }
		{ android.util.SparseArray<?> md = ReflectionHelpers.getField(a, "mManagedDialogs"); p("managed " + md); if (md != null) for (int i = 0; i < md.size(); i++) { android.app.Dialog d = ReflectionHelpers.getField(md.valueAt(i), "mDialog"); p("md " + md.keyAt(i) + " " + d + " showing " + d.isShowing()); } }
		for (Object w : shadowOf((android.app.Application) ctx).getRegisteredReceivers()) p("rr " + ReflectionHelpers.getField(w, "broadcastReceiver") + " ctx " + ReflectionHelpers.getField(w, "context"));
		p("receivers " + shadowOf((android.app.Application) ctx).getRegisteredReceivers().size());
		p("dialog " + (Device.dialog() == null ? null : Device.texts(Device.dialog().getWindow().getDecorView())));
		state(a, "net loss");
		Device.press(android.content.DialogInterface.BUTTON_POSITIVE);
		a = Device.idle(1500);
		p("top " + a + " started " + Device.started);
	}

	@Test
	public void viewer() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
		Activity a = Device.login("viewer", "1111");
		Intent in = new Intent(a, LivePlayerActivity.class);
		in.putExtra("PlayType", 2);
		in.putExtra("DeviceUid", 100);
		in.putExtra("CameraUid", 101);
		in.putExtra("streamCount", 1);
		a.startActivity(in);
		a = Device.idle(2000);
		ShadowLog.clear();
		View cover = a.findViewById(R.id.LiveGLStreamCover);
		tap(cover, 100, 200);
		a = Device.idle(300);
		state(a, "viewer controls");
		for (int id : new int[] { R.id.PanLeft_Button, R.id.ZoomIn_Button, R.id.FocusNear_Button, R.id.Preset_Portrait_Button })
			p(a.getResources().getResourceEntryName(id) + " shown " + v(id).isShown() + " en " + v(id).isEnabled());
		com.bravidex.ssm.opengl.DigitalZoomControl z = com.bravidex.ssm.opengl.DigitalZoomControl.getInstance();
		p("zoom " + z.getZoomValue());
		tapC(R.id.ZoomIn_Button);
		tapC(R.id.ZoomIn_Button);
		float[] tc = new float[12]; z.getTexCoordBuffer().get(tc);
		p("zoom " + z.getZoomValue() + " tc " + java.util.Arrays.toString(tc));
		tapC(R.id.FocusNear_Button);
		cgi("viewer");
		View zi = v(R.id.ZoomIn_Button);
		Device.touch(zi, MotionEvent.ACTION_DOWN, 5, 5);
		Device.idle(1600);
		Device.touch(zi, MotionEvent.ACTION_UP, 5, 5);
		Device.idle(1000);
		p("zoom after long " + z.getZoomValue());
		tap(cover, 100, 200);
		a = Device.idle(300);
		Device.touch(cover, MotionEvent.ACTION_DOWN, 100, 100);
		Device.touch(cover, MotionEvent.ACTION_MOVE, 150, 120);
		Device.touch(cover, MotionEvent.ACTION_UP, 150, 120);
		z.getTexCoordBuffer().get(tc);
		p("zoom after drag " + z.getZoomValue() + " tc " + java.util.Arrays.toString(tc));
		Device.touch(cover, MotionEvent.ACTION_DOWN, 100, 100);
		Device.touch(cover, MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		Device.touch(cover, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		Device.touch(cover, MotionEvent.ACTION_MOVE, 60, 100, 260, 100);
		Device.touch(cover, MotionEvent.ACTION_POINTER_UP, 60, 100, 260, 100);
		Device.touch(cover, MotionEvent.ACTION_UP, 60, 100);
		p("zoom after pinch " + z.getZoomValue());
		cgi("viewer2");
		Device.back();
		a = Device.idle(1500);
		p("zoom after back " + z.getZoomValue() + " top " + a);
	}
}
