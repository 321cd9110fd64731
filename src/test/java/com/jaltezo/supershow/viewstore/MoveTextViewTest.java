/*
 * Checks MoveTextView's slide with Choreographer frames driven by the test's clock, using an out
 * listener that records when the slide ends.
 */
package com.jaltezo.supershow.viewstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoveTextViewTest {
	@Test
	public void textSlidesInRestsThenMovesOut() {
		ShadowChoreographer.setPaused(true); // frames follow the clock that the test moves
		MoveTextView view = new MoveTextView(RuntimeEnvironment.getApplication());
		view.setText("新消息 ticker");
		final boolean[] ended = { false };
		view.setAnimatorOutListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ended[0] = true;
			}
		});
		view.startAnimator();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// At 20 ms the view sits one text width left of zero, within 5 px, so it starts fully off
		// the left edge.
		assertEquals(-view.getPaint().measureText("新消息 ticker"), view.getX(), 5);

		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(200, view.getX(), 0.01);
		// By 5.02 s it rests at x 200 and is still there at 6.92 s, and the out animation has not
		// yet ended.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertEquals(200, view.getX(), 0.01);
		assertFalse(ended[0]);

		ShadowLooper.idleMainLooper(5200, TimeUnit.MILLISECONDS);
		// At 12.12 s it has reached x 720 and the out listener has fired.
		assertEquals(720, view.getX(), 0.01);
		assertTrue(ended[0]);
	}
}
