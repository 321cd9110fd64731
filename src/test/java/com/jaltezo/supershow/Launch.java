/*
 * Drives the app under Robolectric as a phone and its user would, printing each screen's visible
 * text controls and saving it as a PNG under target. start launches MainActivity from the
 * package's launcher intent. If the tickers property is set, it grants notification access while
 * the screen is stopped, resumes and leaves the app, posts each ticker to the listener service,
 * follows the overlays until they close, then opens the app again. watchOverlays and post are
 * public static so the listener tests reuse them.
 */
package com.jaltezo.supershow;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltezo.supershow.listener.NotificationServices;
import com.jaltezo.supershow.main.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start under Robolectric, the Android host here: plays the phone and its user. Not a
 * test (plain mvn test skips it): mvn -q test -Dtest=Launch [-Dtickers='first|second'].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start, resume and visible, so the decor view is laid out before show
		// draws it.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		show(screen.get(), "launched");
		String tickers = System.getProperty("tickers", "");
		// Without the property only the launched screen is shown: no access is granted and nothing
		// is posted.
		if (tickers.isEmpty()) {
			return;
		}
		// The user opens the system settings, grants notification access, and comes back.
		screen.pause().stop();
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationServices.class).flattenToString());
		System.out.println("notification access granted in the system settings");
		screen.restart().start().resume();
		show(screen.get(), "back");
		// Stopping again leaves the app in the background, so the tickers arrive while no activity
		// is in front.
		screen.pause().stop();
		System.out.println("left the app");

		NotificationServices service = Robolectric.setupService(NotificationServices.class);
		// split takes a regex, so the bar is escaped; 'first|second' posts first, then second.
		// Empty pieces between bars are posted as empty tickers, and trailing ones are dropped.
		for (String ticker : tickers.split("\\|")) {
			post(service, ticker);
			System.out.println("posted: " + ticker);
		}
		// Blocks until no overlay has been open for 2 s, so the reopened screen is shown after all
		// tickers are gone.
		watchOverlays((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		show(Robolectric.buildActivity(MainActivity.class, launcher).setup().get(), "reopened");
	}

	/**
	 * Follows the overlay windows (the ones that hold textView1) in real time until none has been
	 * open for 2 s, and prints and returns each one's text as it is added and removed.
	 */
	public static List<String> watchOverlays(WindowManager wm) throws InterruptedException {
		List<String> events = new ArrayList<String>();
		List<View> open = new ArrayList<View>();
		long quietSince = System.currentTimeMillis();
		// Each pass lists the windows holding textView1 and reports removals before additions.
		// quietSince moves forward while any overlay is open, so the loop ends 2 s after the last
		// one closes, or 2 s after the start if none appears. If one is replaced by two between
		// passes, the events read "removed one", then "added two".
		while (System.currentTimeMillis() - quietSince < 2000) {
			List<View> now = new ArrayList<View>();
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				if (v.findViewById(R.id.textView1) != null) {
					now.add(v);
				}
			}
			for (View v : open) {
				if (!now.contains(v)) {
					event(events, "overlay removed: ", v);
				}
			}
			for (View v : now) {
				if (!open.contains(v)) {
					event(events, "overlay added: ", v);
				}
			}
			open = now;
			if (!open.isEmpty()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		return events;
	}

	private static void event(List<String> events, String what, View window) {
		events.add(what + ((TextView) window.findViewById(R.id.textView1)).getText());
		System.out.println(events.get(events.size() - 1));
	}

	/** Posts a notification with this ticker text to the listener, as the system does. */
	public static void post(NotificationServices service, String ticker) {
		Notification notification = new Notification();
		notification.tickerText = ticker;
		String pkg = service.getPackageName();
		// The notification is dated now and carries the service's own package, id 0 and no tag. It
		// is handed straight to onNotificationPosted rather than through the notification manager.
		service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 0, null, Process.myUid(), 0, notification,
				Process.myUserHandle(), null, System.currentTimeMillis()));
	}

	/** Prints the screen's visible controls and saves it as target/NAME.png. */
	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.jumpDrawablesToCurrentState(); // ends the checkboxes' tick animations
		System.out.println("screen (" + name + "):");
		print(root);
		// createBitmap rejects a zero width or height, so the root must already be laid out; the
		// target directory must exist for the file to open.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved target/" + name + ".png");
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
			System.out.println("  " + view.getClass().getSimpleName() + checked + " " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
