package com.bravidex.ssm;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows named in robolectric.properties so the host behaves like a device: the real TabHost,
 * TabSpec and TabActivity code runs (Robolectric's own shadows never start a tab's activity), and
 * the SDK-sandbox flag that makes LocalActivityManager.startActivity fail is off.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Act extends ShadowActivityGroup {
	}

	@Implements(value = com.android.sdksandbox.flags.Flags.class, isInAndroidSdk = false)
	public static class Flags {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
