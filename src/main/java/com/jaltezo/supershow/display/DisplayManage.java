/*
 * Reads the default display's metrics once in the constructor and serves width, height and density
 * from that snapshot; getX and getY return fixed zeros.
 */
package com.jaltezo.supershow.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayManage {
	private Context context;
	/**
	 * Filled once, so a later rotation is not picked up.
	 */
	private DisplayMetrics displayMetrics=new DisplayMetrics();
	public DisplayManage(Context context,WindowManager wm) {
		this.context=context;
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}
	public int getX(){
		return 0;
	}
	public int getY(){
		return 0;
	}
	public int getDisplayWidth(){
		return displayMetrics.widthPixels;
	}
	public int getdisplayHeight(){
		return displayMetrics.heightPixels;
	}
	public float getDisplayDensity(){
		return displayMetrics.density;
	}
}
