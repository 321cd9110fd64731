/*
 * Checks that Util.ToastShow shows a toast with the given text and the short duration, read back
 * through Robolectric's toast shadow.
 */
package com.jaltezo.supershow.util;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void toastShowShowsShortToast() {
		Util.ToastShow(RuntimeEnvironment.getApplication(), "已开启");
		assertEquals("已开启", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
