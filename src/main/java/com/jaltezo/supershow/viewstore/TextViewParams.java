/*
 * Wraps an inflated view and measures the pixel width of the text in its textView1 child, using
 * that text view's paint.
 */
package com.jaltezo.supershow.viewstore;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.jaltezo.supershow.R;

public class TextViewParams {
	private View mView;
	private TextView mTextView;

	public TextViewParams(View view) {
		mView = view;
		// The given view must contain a TextView with id textView1; all measuring goes through it.
		mTextView = (TextView) mView.findViewById(R.id.textView1);
	}

	// 获取字符串长度
	public float measureTextLength(View view) {
		Paint p = mTextView.getPaint();// 拿到画笔
		float desiredWidth = p.measureText("" + mTextView.getText());
		return desiredWidth;
	}

	public int measureTextHeight() {

		return 0;
	}

	public int measureTextLine() {

		return 0;
	}
}
