/*
 * Keeps a queue of inflated float_window views, each with a styled text view: addView appends,
 * getView peeks at the oldest, and removeView drops one. Text size, height and color are applied
 * only when a view is added, so the setters affect later views, not existing ones.
 */
package com.jaltezo.supershow.viewstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaltezo.supershow.R;

import java.util.Vector;

public class ViewManage {
	private Vector<View> list = null;
	private int textHeight = 100;
	private int TextSize = 25;
	private int textColor = Color.GRAY;
	private Context context;

	public ViewManage(Context context) {
		this.context = context;
		list = new Vector<View>();
	}

	public void addView(String text) {
		View viewText = LayoutInflater.from(context).inflate(
				R.layout.float_window, null, false);
		TextView textView = (TextView) viewText.findViewById(R.id.textView1);
		textView.setTextSize(TextSize);
		textView.setHeight(textHeight);
		textView.setText(text);
		textView.setTextColor(textColor);
		list.add(viewText);
	}

	/**
	 * Returns the oldest view without removing it, or null when the queue is empty; callers remove
	 * it with removeView.
	 */
	public View getView() {
		if (list.size() < 1) {
			return null;
		} else {
			return list.get(0);
		}
	}

	public int size() {
		return list.size();
	}

	public void setTextHeight(int height) {
		this.textHeight = height;
	}

	public void setTextSize(int size) {
		this.TextSize = size;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * Matches by object identity, not equals.
	 */
	public void removeView(View view) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == view) {
				list.remove(i);
			}
		}
	}

	/**
	 * Width in pixels of the view's current text, using that text view's paint and size.
	 */
	public float measureText(View view) {
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		Paint p = textView.getPaint();// 画笔
		float desiredWidth = p.measureText(""+textView.getText());
		return desiredWidth;
	}
}
