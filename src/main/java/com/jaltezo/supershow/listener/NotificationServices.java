/*
 * Listens for posted notifications and, while the stored switch is on, shows each new ticker text
 * as an overlay window whose text slides in from the right, pauses, and slides out to the left.
 * onNotificationPosted queues a view for each accepted ticker and, when no worker is draining,
 * starts one looper thread that runs showView. showView starts a separate looper thread per view,
 * whose slideview animation adds and later removes the window, and blocks on its own thread object
 * until the out-animation notifies it. The last ticker queued is kept in FunctionConfig so an
 * immediate repeat is skipped.
 */
package com.jaltezo.supershow.listener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltezo.supershow.R;
import com.jaltezo.supershow.configdata.FunctionConfig;
import com.jaltezo.supershow.display.DisplayManage;
import com.jaltezo.supershow.viewstore.ViewManage;

public class NotificationServices extends NotificationListenerService {
	private Context context;
	private ViewManage viewManage = null;
	private WindowManager wm = null;
	private DisplayManage displayManage = null;
	private FunctionConfig mFunctionConfig;
	private Boolean finish = true;
	private static final String TAG = "NotificationServices";
	private Thread currentThread = null;
	/**
	 * True while a worker thread drains the view queue; set before the worker starts and cleared
	 * by showView once the queue is empty.
	 */
	private Boolean progressing = false;
	private String oldValue=new String();

	public NotificationServices() {
		super();
	}

	public Boolean getProgressing() {
		return progressing;
	}

	public synchronized void setProgressing(Boolean progressing) {
		this.progressing = progressing;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Context, config, window manager and display metrics are fetched again for every post;
		// only viewManage is kept once created.
		context = getApplicationContext();
		mFunctionConfig = FunctionConfig.getInstanse(context);
		if (mFunctionConfig.getConfigState()) {
			if (viewManage == null) {
				viewManage = new ViewManage(context);
			}
			wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
			displayManage = new DisplayManage(context, wm);
			CharSequence tickerText = sbn.getNotification().tickerText;
			Log.i(TAG, "oldValue:"+mFunctionConfig.getOldValue());
			// Skips null or empty tickers and a ticker equal to the last one queued, so the same
			// message posted twice in a row shows once; the stored value lives in preferences and
			// so outlasts the service.
			if (tickerText != null&&!mFunctionConfig.getOldValue().equals(tickerText.toString())&&!tickerText.toString().equals("")) {
				viewManage.addView(tickerText.toString());
				mFunctionConfig.setOldValue(tickerText.toString());
				Log.i(TAG, "tickerText:" + tickerText);
				// Only a post that arrives while no worker is draining starts one; later posts
				// just add to the queue, which the running worker reaches through showView's loop.
				if (!getProgressing()) {
					setProgressing(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare is needed because Looper.loop below runs until
							// showView quits this looper once the queue has been drained.
							Looper.prepare();
							// showView clears progressing before it returns, so this loop normally
							// runs once.
							while (getProgressing()) {
								viewPrepare(tickerText);
							}
							Looper.loop();
						}
					}).start();
				}
			}
		}
	}

	private void viewPrepare(CharSequence tickerText) {
		showView();
	}
	/**
	 * Shows each queued view in turn. Each view gets its own looper thread, which ends after its
	 * out-animation, and this thread waits on itself until slideview's out-animation notifies it.
	 */
	private void showView(){
		while (viewManage.getView() != null) {
			// The waiting thread's own object is the monitor; it is passed to slideview so the
			// out-animation callback can notify it.
			final Thread t = Thread.currentThread();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The looper lets the animators run on this thread and keeps the thread alive
					// until slideview's out-animation quits it.
					Looper.prepare();
					View v = viewManage.getView();
					slideview(v, t);
					// The window's x offset is the negative measured text width; the y argument
					// given here is 0.
					wm.addView(v, buildParams(0-viewManage.measureText(v), 0));
					// Taken out of viewManage once attached, so the worker's next getView check
					// sees only what remains.
					viewManage.removeView(v);
					Looper.loop();
				}
			}).start();
			// wait until the slide-out animation of this view has finished
			synchronized (t) {
				try {
					t.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		setProgressing(false);
		// Quit this thread's looper after the queue empties, so the thread ends. Progressing is
		// cleared first so the next notification can start a new thread.
		Looper.myLooper().quit();
	}

	private ViewGroup.LayoutParams buildParams(float x, float y) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A system overlay spanning the display width, 700 pixels tall and 10 pixels below the
		// top.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		params.width = displayManage.getDisplayWidth();
		params.height = 700;
		params.x = Math.round(x);
		params.y = 10;
		return params;
	}

	public void slideview(View view, Thread t) {
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setWidth(displayManage.getDisplayWidth());
		textView.setHeight(700);
		float measureLength = viewManage.measureText(view);
		float endPosition = 0 - measureLength;
		float startPosition = displayManage.getDisplayWidth();
		float middlePosition = 0;
		// Text narrower than the screen pauses centred, wider text pauses at the left edge; for
		// width 1080 and text 480 the middle is (1080 - 480) / 2 = 300, so the text moves 1080 to
		// 300 and then 300 to -480.
		if (measureLength >= startPosition) {
			middlePosition = 0;
		} else {
			middlePosition = (startPosition - measureLength) / 2;
		}
		PropertyValuesHolder XIn = PropertyValuesHolder.ofFloat("X", startPosition, middlePosition);
		final ObjectAnimator objectAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(textView, XIn);
		objectAnimatorIn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				objectAnimatorIn.cancel();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

		});
		objectAnimatorIn.setDuration(1000);

		PropertyValuesHolder XOut = PropertyValuesHolder.ofFloat("X", middlePosition, endPosition);
		final ObjectAnimator objectAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(textView, XOut);
		objectAnimatorOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				objectAnimatorOut.cancel();
				textView.clearAnimation();
				// This callback runs on the per-view looper thread that started the set, so
				// removal, quitSafely and the notify all happen there; the notify wakes showView's
				// wait so it can check for the next view.
				wm.removeView(view);
				// This view's looper thread ends once the frame and the window's removal are done.
				Looper.myLooper().quitSafely();
				synchronized (t) {
					t.notify();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		objectAnimatorOut.setDuration(1200);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(objectAnimatorIn);
		// The out-animation starts 1000 + 1300 = 2300 ms after the set starts, so the text rests
		// 1300 ms in the middle and is off screen after 3500 ms.
		animatorSet.play(objectAnimatorOut).after(objectAnimatorIn.getDuration()+1300);
		animatorSet.start();
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Looks up the internal status_bar_height dimension id by reflection and converts it to
	 * pixels; any failure is printed and 0 is returned.
	 */
	private int getStatusBarHeight() {
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			sbar = getApplicationContext().getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}
}
