/*
 * Shows a short Android toast with the given text in the given context.
 */
package com.jaltezo.supershow.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

	public static void ToastShow(Context mContext, String info) {
		Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
	}

}
