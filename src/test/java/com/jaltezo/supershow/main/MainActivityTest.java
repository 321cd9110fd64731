/*
 * Checks MainActivity's two screens: a config screen with the notification-access and overlay
 * checkboxes while access is missing, and a switch button once access is granted. Notification
 * access is faked through the secure setting and overlay refusal through app-op modes. A vendor
 * version goes through the property file at DEVICE_PROPS, which is deleted before and after each
 * test. The stored switch is read through FunctionConfig, whose singleton is cleared first.
 */
package com.jaltezo.supershow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.jaltezo.supershow.R;
import com.jaltezo.supershow.configdata.FunctionConfig;
import com.jaltezo.supershow.listener.NotificationServices;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** The device properties that stubs/getprop reads. */
	private final File deviceProps = new File(System.getenv("DEVICE_PROPS"));
	private Application app;

	/** Answers the hidden checkOp from ShadowAppOpsManager's modes, so a test can refuse the overlay. */
	@Implements(AppOpsManager.class)
	public static class ShadowOverlayOps extends ShadowAppOpsManager {
		@Implementation
		protected int checkOp(int op, int uid, String packageName) {
			return checkOpNoThrow(op, uid, packageName);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resetFunctionConfig();
		deviceProps.delete();
	}

	@After
	public void tearDown() {
		deviceProps.delete();
	}

	/**
	 * Sets the private static functionConfig field to null by reflection, so the next getInstanse
	 * call builds a new instance.
	 */
	public static void resetFunctionConfig() throws Exception {
		Field instance = FunctionConfig.class.getDeclaredField("functionConfig");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** What the user does in the settings screen: another listener first, then this app's. */
	public static void grantNotificationAccess(Application app) {
		// The entries are colon-separated, so the app must find its own component after the first
		// one.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				"com.other/com.other.Listener:" + new ComponentName(app, NotificationServices.class).flattenToString());
	}

	private void miui(String version) throws Exception {
		// Writes one line, e.g. ro.miui.ui.version.name=V6, replacing any earlier content.
		Files.write(deviceProps.toPath(), ("ro.miui.ui.version.name=" + version + "\n").getBytes());
	}

	private CheckBox box(ActivityController<MainActivity> screen, int id) {
		return (CheckBox) screen.get().findViewById(id);
	}

	@Test
	public void configScreenShowsGrantsAndResyncsOnStart() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Without access the config screen is shown, so there is no switch button. With no version
		// file the overlay box is checked but invisible.
		assertNull(screen.get().findViewById(R.id.buton));
		assertFalse(box(screen, R.id.NotificationCheckBox).isChecked());
		assertEquals("通知栏权限", box(screen, R.id.NotificationCheckBox).getText().toString());
		assertTrue(box(screen, R.id.SuspendCheckBox).isChecked());
		assertEquals(View.INVISIBLE, box(screen, R.id.SuspendCheckBox).getVisibility());

		// Stopping, granting and restarting shows that the checkbox is re-read when the activity
		// starts again, not only at creation.
		screen.pause().stop();
		grantNotificationAccess(app);
		screen.restart().start().resume();
		assertTrue(box(screen, R.id.NotificationCheckBox).isChecked());
	}

	@Test
	public void notificationBoxOpensListenerSettings() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		box(screen, R.id.NotificationCheckBox).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(screen.get()).getNextStartedActivity().getAction());
	}

	@Test
	@Config(shadows = ShadowOverlayOps.class)
	public void refusedOverlayKeepsConfigScreen() {
		grantNotificationAccess(app);
		AppOpsManager ops = app.getSystemService(AppOpsManager.class);
		// Refuses op 24 for this app; ShadowOverlayOps lets the app's checkOp see that mode.
		shadowOf(ops).setMode(24, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(box(screen, R.id.NotificationCheckBox).isChecked());
		assertFalse(box(screen, R.id.SuspendCheckBox).isChecked());
		// Leaving a config screen whose overlay box is unchecked keeps the switch off, even with
		// access granted.
		screen.pause().stop();
		assertFalse(FunctionConfig.getInstanse(app).getConfigState());
	}

	@Test
	public void miuiV6OverlayBoxOpensPermissionEditor() throws Exception {
		miui("V6");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		CheckBox overlay = box(screen, R.id.SuspendCheckBox);
		// With a version written, the overlay box becomes visible and opens the vendor's
		// permission editor. V6 passes the package name, and V5 below passes the uid.
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"),
				editor.getComponent());
		assertEquals("com.jaltezo.supershow", editor.getStringExtra("extra_pkgname"));
	}

	@Test
	public void miuiV5OverlayBoxOpensEditorWithOwnUid() throws Exception {
		miui("V5");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		box(screen, R.id.SuspendCheckBox).performClick();
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor"),
				editor.getComponent());
		assertEquals(app.getApplicationInfo().uid, editor.getIntExtra("extra_package_uid", -1));
	}

	@Test
	public void missingPermissionEditorShowsToast() throws Exception {
		miui("V7");
		// checkActivities makes starting an unresolvable activity throw ActivityNotFoundException,
		// so the click for V7 takes the error path and shows a toast.
		shadowOf(app).checkActivities(true);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		box(screen, R.id.SuspendCheckBox).performClick();
		assertEquals("权限打开控制异常！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchScreenFlipsStoredSwitch() {
		grantNotificationAccess(app);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Button button = screen.get().findViewById(R.id.buton);
		// Once access is granted the switch screen replaces the checkboxes, and the label and
		// background follow the stored state.
		assertNull(screen.get().findViewById(R.id.NotificationCheckBox));
		assertEquals("已关闭", button.getText().toString());
		assertEquals(R.drawable.off_button, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		assertEquals("已开启", button.getText().toString());
		assertEquals(R.drawable.on_button, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(FunctionConfig.getInstanse(app).getConfigState());

		// A fresh activity reads the stored on state, and its click turns the switch off again.
		Button again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.buton);
		assertEquals("已开启", again.getText().toString());
		again.performClick();
		assertFalse(FunctionConfig.getInstanse(app).getConfigState());
	}

	@Test
	public void leavingConfigScreenTurnsSwitchOnOnceGranted() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Stopping without access leaves the switch off; after access is granted, the next stop
		// turns it on.
		screen.pause().stop();
		assertFalse(FunctionConfig.getInstanse(app).getConfigState());

		grantNotificationAccess(app);
		screen.restart().start().resume().pause().stop();
		assertTrue(FunctionConfig.getInstanse(app).getConfigState());
	}
}
