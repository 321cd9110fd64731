/*
 * Slides its text across the screen: each setText rebuilds an animation that moves the view from
 * just off the left edge to X 200, holds it there, then moves it on to X 720. Callers set the
 * text, may attach an exit listener, then call startAnimator; the getters and setters expose the
 * same shared animator fields.
 */
package com.jaltezo.supershow.viewstore;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

public class MoveTextView extends TextView {

	private ObjectAnimator objectAnimatorIn;
	private ObjectAnimator objectAnimatorOut;
	private AnimatorSet animatorSet;

	public MoveTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		Paint p = getPaint();
		// The start X is minus the text width, so the text begins fully off the left edge; for
		// example, text 150 px wide starts at -150.
		float measureLength = p.measureText("" + text);
		PropertyValuesHolder XIn = PropertyValuesHolder.ofFloat("X", 0 - measureLength, 200);
		objectAnimatorIn = ObjectAnimator.ofPropertyValuesHolder(this, XIn);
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
		objectAnimatorIn.setDuration(5000);
		PropertyValuesHolder XOut = PropertyValuesHolder.ofFloat("X", 200, 720);
		objectAnimatorOut = ObjectAnimator.ofPropertyValuesHolder(this, XOut);
		objectAnimatorOut.setDuration(5000);

		animatorSet = new AnimatorSet();
		animatorSet.play(objectAnimatorIn);
		// The exit starts 7000 ms after the set starts (5000 ms entry plus a 2000 ms pause), so
		// the whole run ends at 12000 ms.
		animatorSet.play(objectAnimatorOut).after(objectAnimatorIn.getDuration() + 2000);

		super.setText(text, type);
	}

	/**
	 * Must be called after setText, which creates objectAnimatorOut; a later setText replaces that
	 * animator and drops this listener with it.
	 */
	public void setAnimatorOutListener(Animator.AnimatorListener animatorListener) {
		objectAnimatorOut.addListener(animatorListener);
	}

	public void startAnimator() {
		animatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}

	public void setAnimatorSet(AnimatorSet animatorSet) {
		this.animatorSet = animatorSet;
	}

	public ObjectAnimator getObjectAnimatorIn() {
		return objectAnimatorIn;
	}

	public void setObjectAnimatorIn(ObjectAnimator objectAnimatorIn) {
		this.objectAnimatorIn = objectAnimatorIn;
	}

	public ObjectAnimator getObjectAnimatorOut() {
		return objectAnimatorOut;
	}

	public void setObjectAnimatorOut(ObjectAnimator objectAnimatorOut) {
		this.objectAnimatorOut = objectAnimatorOut;
	}

}
