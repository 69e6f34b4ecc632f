/*
 * Draws a row of equal-width slots, one per password digit, and shows a black dot in each filled
 * slot. onKeyPressed appends a digit and reveals the next dot, onBackpacePressed removes the last
 * one, and reset clears all. keyList and dotViewList stay index-aligned, so dot i is visible
 * exactly when digit i is stored. When the count reaches maxLength, the digits are joined and
 * passed to the finish listener.
 */
package com.soltetec.im.paypassword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.nim.uikit.common.util.L;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;

import java.util.ArrayList;

/**
 * 密码输入框
 */

public class SecPasswordBox extends LinearLayout {
	private ArrayList<String> keyList = new ArrayList<String>();
	private ArrayList<View> dotViewList = new ArrayList<View>();
	/**
	 * The number of dots is fixed at construction from this value; later values index into
	 * dotViewList, so they must stay within that count.
	 */
	private int maxLength = 6;

	PasswordFinishListener listener;

	public interface PasswordFinishListener {
		void finish(String pwd);
	}

	public void setPasswordFinishListener(PasswordFinishListener listener) {
		this.listener = listener;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void reset() {
		for (int t=0;t<maxLength;t++){
			 dotViewList.get(t).setVisibility(View.GONE);

		}
		keyList.clear();
	}

	public SecPasswordBox(Context context) {
		super(context);
		initView(context);
	}

	public SecPasswordBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public void onKeyPressed(String key) {
		if (keyList.size() < maxLength) {
			dotViewList.get(keyList.size()).setVisibility(View.VISIBLE);
			keyList.add(key);
			invalidate();
		}
		// This check runs after every press, so once the box is full, each further press resends
		// the same password, such as "123456", unless FunUtils.isFastDoubleClick returns true.
		if (keyList.size() == maxLength) {
			if (FunUtils.isFastDoubleClick()) {
				L.i("暴力点击", "");
			} else {
				String s = "";

				for (String temp : keyList) {
					s += temp;
				}
				if (listener != null)
					listener.finish(s);
			}
		}
	}


	public void onBackpacePressed() {
		// Backspace on an empty box is ignored.
		if (keyList.size() > 0) {
			dotViewList.get(keyList.size() - 1).setVisibility(View.GONE);
			keyList.remove(keyList.size() - 1);
			invalidate();
		}
	}


	private void initView(Context context) {
		setBackgroundResource(R.drawable.sec_password_box_bg);
		setOrientation(HORIZONTAL);
		this.setPadding(FunUtils.dip2px(context, 1), 0, 0, 0);

		for (int t = 0; t < maxLength; t++) {
			RelativeLayout rly = new RelativeLayout(context);
			// Zero width with weight 1 splits the row evenly among the slots.
			LayoutParams paramsRly = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			paramsRly.weight = 1;

			rly.setLayoutParams(paramsRly);
			addView(rly);
			View dot = new View(context);
			RelativeLayout.LayoutParams paramsDot = new RelativeLayout.LayoutParams(FunUtils.dip2px(context, 10), FunUtils.dip2px(context, 10));
			dot.setBackgroundDrawable(DrawableUtils.createCircleDrawable(context.getResources().getColor(R
					.color.black)));
			paramsDot.addRule(RelativeLayout.CENTER_IN_PARENT);
			dot.setLayoutParams(paramsDot);
			dot.setVisibility(View.GONE);

			dotViewList.add(dot);

			rly.addView(dot);
		}
	}
}
