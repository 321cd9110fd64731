/*
 * Checks how posted tickers reach the screen. With the switch on, each ticker shows as an overlay
 * that closes before the next one opens. A switched-off app, an empty ticker or a repeated ticker
 * shows none. Tickers are posted with Launch.post and overlays followed with Launch.watchOverlays.
 */
package com.jaltezo.supershow.listener;

import static com.jaltezo.supershow.Launch.post;
import static com.jaltezo.supershow.Launch.watchOverlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;

import com.jaltezo.supershow.R;
import com.jaltezo.supershow.main.MainActivity;
import com.jaltezo.supershow.main.MainActivityTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {
	private Application app;
	private NotificationServices service;
	private WindowManager wm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the cached FunctionConfig instance so no switch state carries over from an
		// earlier test.
		MainActivityTest.resetFunctionConfig();
		service = Robolectric.setupService(NotificationServices.class);
		wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
	}

	/** Each display thread ends once its tickers have slid out. */
	@After
	public void displayThreadsEnd() throws Exception {
		// Each looper other than the main one belongs to a display thread; its thread gets up to 5
		// s to end and must be dead afterwards.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.getThread().join(5000);
				assertFalse(looper.getThread().isAlive());
			}
		}
	}

	/** The user grants access and turns the switch on in the app. */
	private void switchOn() {
		MainActivityTest.grantNotificationAccess(app);
		// With access granted the activity shows the switch button, and one click turns the stored
		// switch on.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.buton).performClick();
	}

	@Test
	public void tickersPostedTogetherSlideInTurn() throws Exception {
		switchOn();
		post(service, "one");
		post(service, "two");
		post(service, "three");
		assertEquals(Arrays.asList("overlay added: one", "overlay removed: one", "overlay added: two",
				"overlay removed: two", "overlay added: three", "overlay removed: three"), watchOverlays(wm));
	}

	@Test
	public void switchOffEmptyAndRepeatedTickersShowNothing() throws Exception {
		post(service, "off");
		assertEquals(Collections.emptyList(), watchOverlays(wm));

		switchOn();
		post(service, "same");
		assertEquals(Arrays.asList("overlay added: same", "overlay removed: same"), watchOverlays(wm));
		// Neither the empty ticker nor a second "same", even with the empty one between them,
		// opens an overlay.
		post(service, "");
		post(service, "same");
		assertEquals(Collections.emptyList(), watchOverlays(wm));
	}
}
