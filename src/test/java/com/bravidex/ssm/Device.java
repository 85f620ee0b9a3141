package com.bravidex.ssm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Plays the device around the app under Robolectric: a back stack of activities (started
 * activities open on top, finished ones close and hand their result to the caller), a display
 * that creates the surfaces of shown SurfaceViews and draws GL frames, and a user who reads texts,
 * clicks, types, presses dialog buttons, menu items and back.
 */
public final class Device {
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final Intent request;	// set when started for a result
		Activity requester;	// the embedded activity of the caller's ActivityGroup that asked for it
		final List<Runnable> results = new ArrayList<Runnable>();
		boolean resumed, shown;

		Screen(ActivityController<? extends Activity> controller, Screen caller, Intent request) {
			this.controller = controller;
			this.caller = caller;
			this.request = request;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private static final List<Screen> stack = new ArrayList<Screen>();
	private static final Map<SurfaceView, int[]> surfaces = new IdentityHashMap<SurfaceView, int[]>();
	private static ShadowActivity queue;	// any activity's shadow reads the app-wide started-activity queue
	private static final List<ShadowActivity.IntentForResult> pending = new ArrayList<ShadowActivity.IntentForResult>();
	/** Intents without a component of this app (ACTION_VIEW of a URL, ...), handed to other apps since launch. */
	public static final List<Intent> others = new ArrayList<Intent>();
	/** Simple names of the activities opened since launch, in order. */
	public static final List<String> started = new ArrayList<String>();

	private Device() {
	}

	/**
	 * Opens cls as the launcher would, on an empty back stack, in a fresh process as far as
	 * activities go: the static fields of the manifest's activity classes that hold an activity of
	 * an earlier launch (tests share one class loader) are cleared.
	 */
	public static <T extends Activity> T launch(Class<T> cls) {
		stack.clear();
		surfaces.clear();
		started.clear();
		others.clear();
		pending.clear();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		try {
			for (android.content.pm.ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(),
					android.content.pm.PackageManager.GET_ACTIVITIES).activities)
				for (java.lang.reflect.Field f : Class.forName(ai.name).getDeclaredFields())
					if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
							&& Activity.class.isAssignableFrom(f.getType())) {
						f.setAccessible(true);
						f.set(null, null);
					}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;	// the device has OpenGL ES 2.0
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		return cls.cast(open(new Intent(app, cls), null, false));
	}

	/** The activity in front (a TabActivity or ActivityGroup shows its embedded screens itself). */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	private static Activity open(Intent intent, Screen caller, boolean forResult) {
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).activity().getClass() != cls)
					continue;
				while (stack.size() > i + 1)
					close(stack.remove(stack.size() - 1));
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					stack.get(i).controller.newIntent(intent);
					return stack.get(i).activity();
				}
				close(stack.remove(i));
				break;
			}
		}
		if (!stack.isEmpty() && stack.get(stack.size() - 1).resumed) {
			stack.get(stack.size() - 1).controller.pause();
			stack.get(stack.size() - 1).resumed = false;
		}
		Screen s = new Screen(Robolectric.buildActivity(cls, intent), caller, forResult ? intent : null);
		// An embedded activity asks through its group (startActivityFromChild); the result goes back to it.
		if (forResult && caller != null && caller.activity() instanceof ActivityGroup)
			s.requester = ((ActivityGroup) caller.activity()).getLocalActivityManager().getCurrentActivity();
		stack.add(s);
		started.add(cls.getSimpleName());
		queue = shadowOf(s.activity());
		// finish() in onCreate goes straight to onDestroy (startNext closes it).
		s.controller.create();
		if (s.activity().isFinishing())
			return s.activity();
		s.controller.start().postCreate(null).resume();
		// A device creates the surfaces of the first frame's SurfaceViews while it draws that frame,
		// before the runnables the activity posted in onResume run.
		final Activity shown = s.activity();
		shown.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (top() == shown)
					showSurfaces(shown);
				return true;
			}
		});
		s.controller.visible().topActivityResumed(true);
		s.resumed = s.shown = true;
		return s.activity();
	}

	private static void close(Screen s) {
		if (s.resumed)
			s.controller.pause();
		if (s.shown)
			s.controller.stop();
		s.resumed = s.shown = false;
		s.controller.destroy();
	}

	/**
	 * One move of the device: closes finished activities (a result goes to its caller), else
	 * opens the next started activity, else brings the top activity back to the front (pending
	 * results first, then onResume). Returns the opened activity, the top one after another
	 * move, or null when nothing was left to do.
	 */
	public static Activity startNext() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			final Screen s = stack.get(i);
			if (!s.activity().isFinishing())
				continue;
			stack.remove(i);
			close(s);
			closed = true;
			if (s.request != null && s.caller != null) {
				final int code = shadowOf(s.activity()).getResultCode();
				final Intent data = shadowOf(s.activity()).getResultIntent();
				s.caller.results.add(new Runnable() {
					public void run() {
						shadowOf(s.requester != null ? s.requester : s.caller.activity()).receiveResult(s.request, code, data);
					}
				});
			}
		}
		// The queue hands out the latest start first; the device opens them in the order they were started.
		for (ShadowActivity.IntentForResult n; queue != null && (n = queue.getNextStartedActivityForResult()) != null;) {
			queue.getNextStartedActivity();
			pending.add(0, n);
		}
		ShadowActivity.IntentForResult next = pending.isEmpty() ? null : pending.remove(0);
		if (next != null && next.intent.getComponent() == null) {
			others.add(next.intent);	// another app (a browser, ...) handles it
			return top();
		}
		if (next != null) {
			Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			return open(next.intent, caller, next.requestCode >= 0);
		}
		Screen t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (t != null && !t.resumed) {
			while (!t.results.isEmpty())
				t.results.remove(0).run();
			t.controller.resume();
			t.resumed = true;
			return t.activity();
		}
		return closed ? top() : null;
	}

	/** Runs the device until it has nothing left to open, close or resume. */
	public static Activity settle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (startNext() != null)
			shadowOf(Looper.getMainLooper()).idle();
		return top();
	}

	/**
	 * Lets ms of device time pass in 100 ms steps, each also 100 ms of real time for background
	 * threads (network, streams): the main looper runs what falls due, activities open and close,
	 * and the display shows the surfaces of the front activity.
	 */
	public static Activity idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle();
			if (top() != null)
				showSurfaces(top());
		}
		return top();
	}

	/**
	 * Waits for something background threads bring about: the main looper runs and the device
	 * clock moves on with real time (frame callbacks fall due) until done holds; fails after ms.
	 */
	public static void until(java.util.function.BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not reached within " + ms + " ms");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * What the display does for the SurfaceViews shown by a (and by the screens embedded in it):
	 * creates a new surface (holder callbacks, for a GLSurfaceView also the renderer's
	 * onSurfaceCreated/onSurfaceChanged), reports a size change, destroys the surface of a view no
	 * longer shown, and draws one frame of every GL view.
	 */
	public static void showSurfaces(Activity a) {
		Collection<View> views = new LinkedHashSet<View>();
		for (Activity e = a; e != null; e = e instanceof ActivityGroup
				? ((ActivityGroup) e).getLocalActivityManager().getCurrentActivity() : null) {
			if (e.getWindow() != null)
				collect(e.getWindow().getDecorView(), views);
		}
		for (SurfaceView v : new ArrayList<SurfaceView>(surfaces.keySet())) {
			if (!views.contains(v) || !v.isShown()) {
				ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
					c.surfaceDestroyed(h);
				surfaces.remove(v);
			}
		}
		for (View view : views) {
			if (!(view instanceof SurfaceView) || !view.isShown())
				continue;
			SurfaceView v = (SurfaceView) view;
			ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(v).getFakeSurfaceHolder();
			GLSurfaceView.Renderer r = v instanceof GLSurfaceView
					? (GLSurfaceView.Renderer) ReflectionHelpers.getField(v, "mRenderer") : null;
			int w = v.getWidth() > 0 ? v.getWidth() : a.getResources().getDisplayMetrics().widthPixels;
			int ht = v.getHeight() > 0 ? v.getHeight() : a.getResources().getDisplayMetrics().heightPixels;
			int[] size = surfaces.get(v);
			if (size == null) {
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
					c.surfaceCreated(h);
				if (r != null)
					r.onSurfaceCreated(null, null);
			}
			if (size == null || size[0] != w || size[1] != ht) {
				surfaces.put(v, new int[] { w, ht });
				for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
					c.surfaceChanged(h, PixelFormat.RGBA_8888, w, ht);
				if (r != null)
					r.onSurfaceChanged(null, w, ht);
			}
			if (r != null)
				r.onDrawFrame(null);
		}
	}

	private static void collect(View v, Collection<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * The dialog on screen: the latest shown one that still shows and whose activity is alive (a
	 * device drops the windows an activity leaks when it is destroyed) and in front, or null.
	 */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity))
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && !(c instanceof Activity && (((Activity) c).isDestroyed() || ((Activity) c).isFinishing()
					|| !inFront((Activity) c))))
				return d;
		}
		return null;
	}

	/** A shows in front: it is the top activity or a screen embedded in it (a dialog of an activity behind it is hidden). */
	private static boolean inFront(Activity a) {
		for (; a != null; a = a.getParent())
			if (a == top())
				return true;
		return false;
	}

	/** The texts of every shown TextView (labels, buttons, fields) of a's window, in view order. */
	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<View> views = new ArrayList<View>();
		collect(root, views);
		List<String> out = new ArrayList<String>();
		for (View v : views)
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				out.add(((TextView) v).getText().toString());
		return out;
	}

	private static View root() {
		return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** The shown view with this id, in the dialog on screen or else in the front activity. */
	public static View find(int id) {
		List<View> views = new ArrayList<View>();
		collect(root(), views);
		for (View v : views)
			if (v.getId() == id && v.isShown())
				return v;
		throw new AssertionError("no shown view with id " + id + " in " + texts(root()));
	}

	/** The shown TextView (or Button) showing exactly this text. */
	public static View find(String text) {
		List<View> views = new ArrayList<View>();
		collect(root(), views);
		for (View v : views)
			if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
				return v;
		throw new AssertionError("no shown text '" + text + "' in " + texts(root()));
	}

	public static void click(int id) {
		click(find(id));
	}

	public static void click(String text) {
		click(find(text));
	}

	/**
	 * A tap: the view, or the nearest ancestor that handles clicks, is clicked; a tap inside a list
	 * row (ListView, preference list) clicks that row.
	 */
	public static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners() || c instanceof CompoundButton) {
				c.performClick();
				break;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.getParent() == null || !(c.getParent() instanceof View))
				v.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long downTime;

	/**
	 * A finger event on v at the device's current time, at view-local points: (x, y) for one
	 * finger, (x0, y0, x1, y1) for two (ACTION_POINTER_DOWN/UP act on the second).
	 */
	public static void touch(View v, int action, float... xy) {
		MotionEvent e = motion(action, xy);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The finger event that touch dispatches, at the device's current time. */
	public static MotionEvent motion(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = android.os.SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		int a = action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
				? action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : action;
		return MotionEvent.obtain(downTime, now, a, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Replaces the text of the EditText with this id, as typing would. */
	public static void type(int id, String text) {
		EditText e = (EditText) find(id);
		e.requestFocus();
		e.setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The login screen of a launched app with a saved server: a server row for the web stand-in
	 * (127.0.0.1:9999, which the test starts) is saved as the add screen saves it, the app is
	 * launched, the one-time notice accepted and the intro left to finish.
	 */
	public static com.bravidex.ssm.login.LoginActivity loginScreen() {
		com.bravidex.ssm.db.DbManager.insertServerData("Main", 0, "127.0.0.1", 9999, "", "", "", false, false);
		launch(com.bravidex.ssm.login.LoginActivity.class);
		idle(500);
		if (dialog() != null)
			press(android.content.DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 30 && !(top() instanceof com.bravidex.ssm.login.LoginActivity); i++)
			idle(100);
		return (com.bravidex.ssm.login.LoginActivity) top();
	}

	/**
	 * Shared fixture: on loginScreen() the user types id/password and presses Login; returns Home,
	 * with its tabs running, once the login chain has ended.
	 */
	public static com.bravidex.ssm.common.HomeActivity login(String id, String password) {
		loginScreen();
		type(R.id.server_login_id_editText, id);
		type(R.id.server_login_password_editText, password);
		click(R.id.server_login_button);
		for (int i = 0; i < 200 && !(top() instanceof com.bravidex.ssm.common.HomeActivity); i++)
			idle(100);
		if (!(top() instanceof com.bravidex.ssm.common.HomeActivity))
			throw new AssertionError("login as " + id + " did not reach Home: " + started);
		return (com.bravidex.ssm.common.HomeActivity) top();
	}

	/** Presses a button of the alert dialog on screen (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void press(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the options menu of the front screen (the menu key reaches the screen shown inside a
	 * TabActivity or ActivityGroup) and picks the item with this title.
	 */
	public static void menu(String title) {
		Activity a = top();
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null)
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		Menu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (item.isVisible() && title.contentEquals(item.getTitle())) {
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item '" + title + "'");
	}

	/**
	 * The stand-ins from stubs/ on loopback for each test, as a JUnit rule:
	 * {@code @Rule public final Device.StandIns standIns = new Device.StandIns();} stop() ends them early.
	 */
	public static class StandIns extends org.junit.rules.ExternalResource {
		private Closeable running;

		@Override
		protected void before() {
			running = standin.StandIn.start(new File("stubs/server-data.json"));
		}

		@Override
		protected void after() {
			stop();
		}

		/** Starts them again for this test on a copy of the data, as change leaves it. */
		public void restart(Consumer<ObjectNode> change) {
			try {
				ObjectMapper m = new ObjectMapper();
				ObjectNode d = (ObjectNode) m.readTree(new File("stubs/server-data.json"));
				change.accept(d);
				File data = new File("target/changed-server-data.json");
				m.writeValue(data, d);
				stop();
				running = standin.StandIn.start(data);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		public void stop() {
			try {
				if (running != null)
					running.close();
				running = null;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The back key: to the dialog on screen, else to the front activity's window. */
	public static void back() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		Dialog d = dialog();
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else {
			top().dispatchKeyEvent(down);
			top().dispatchKeyEvent(up);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
