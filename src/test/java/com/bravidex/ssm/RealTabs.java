package com.bravidex.ssm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Shadows named in robolectric.properties so the host behaves like a device: the real TabHost,
 * TabSpec and TabActivity code runs (Robolectric's own shadows never start a tab's activity), the
 * SDK-sandbox flag that makes LocalActivityManager.startActivity fail is off, and an activity
 * embedded by a LocalActivityManager sees its real parent in getParent() (ShadowActivity answers
 * null) while an ActivityGroup answers its real getCurrentActivity(), managed dialogs are real,
 * and GL threads stay idle.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(Activity.class)
	public static class Parent extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** As on a device, an embedded activity's finish() goes to its parent's finishFromChild. */
		@Implementation
		protected void finish() {
			if (getParent() != null)
				getParent().finishFromChild(realActivity);
			else
				super.finish();
		}

		/**
		 * Managed dialogs run the real Activity code as on a device (ShadowActivity calls only
		 * onCreateDialog(int), never onCreateDialog(int, Bundle), and its removeDialog does not dismiss).
		 */
		@Implementation
		protected boolean showDialog(int id, android.os.Bundle args) {
			return reflector(RealDialogs.class, realActivity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(RealDialogs.class, realActivity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(RealDialogs.class, realActivity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface RealDialogs {
		@Direct
		boolean showDialog(int id, android.os.Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Parent {
	}

	@Implements(TabActivity.class)
	public static class Act extends Group {
	}

	/**
	 * The host draws GL views itself (Device.showSurfaces), so a GLSurfaceView's GL thread ends at
	 * once instead of failing on the missing native EGL.
	 */
	@Implements(className = "android.opengl.GLSurfaceView$GLThread", isInAndroidSdk = false)
	public static class GlThread {
		@RealObject
		private Thread real;

		@Implementation
		protected void run() {
			ReflectionHelpers.setField(real, "mExited", true);
		}
	}

	@Implements(value = com.android.sdksandbox.flags.Flags.class, isInAndroidSdk = false)
	public static class Flags {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
