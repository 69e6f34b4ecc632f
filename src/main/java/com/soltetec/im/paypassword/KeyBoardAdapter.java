/*
 * Supplies the twelve cells of a numeric password keypad as Integer items: digits 1–9 in positions
 * 0–8, 0 at position 10, and the marker -1000 in positions 9 and 11. KeyBoardUtils binds it to a
 * GridView and maps taps by position, treating 9 as blank and 11 as delete, so those positions
 * must stay in step with this layout.
 */
package com.soltetec.im.paypassword;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetec.im.R;

import java.util.Random;

/**
 * 密码键盘
 */

class KeyBoardAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Key values by grid position; -1000 marks a cell with no digit.
	 */
	private int[] nums = new int[12];
	private Random random;
	private View.OnTouchListener onTouchListener;

	public KeyBoardAdapter(Context context) {
		this.context = context;
		initFixedData();
	}

	public void initData() {
		nums[9] = nums[11] = -1000;
		random = new Random();
		int pos = random.nextInt(10);
		for (int i = 1; i <= 9; i++) {
			while (nums[pos] - 1 != -1) {
				pos = random.nextInt(12);
			}
			nums[pos] = i;
		}
	}


	/**
	 * The constructor uses this fixed order, so the keypad looks the same on every display.
	 */
	public void initFixedData() {
		for (int i = 0; i <= 8; i++)
			nums[i] = i + 1;
		nums[9] = nums[11] = -1000;
		nums[10] = 0;
	}


	public void setItemOntouchListener(View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	@Override
	public int getCount() {
		// Always 12, the array length, regardless of content.
		return nums.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed int; KeyBoardUtils uses its toString as the key text, such as "7".
		return nums[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			//小按钮
			convertView = new TextView(context); //创建文本视图

			// Each cell is half of a third of the screen width tall; for example, a 1080 px wide
			// screen gives 180 px rows.
			DisplayMetrics metric = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;     // 屏幕宽度（像素）
			int height = metric.heightPixels;   // 屏幕高度（像素）
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / 3 / 2);
			convertView.setLayoutParams(params);
			holder.textView = (TextView) convertView;
			holder.textView.setGravity(Gravity.CENTER);
			holder.textView.setTextSize(30);
			holder.textView.setTextColor(context.getResources().getColor(R.color.password));
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, width / 3 / 2));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imageView = imageView;
			convertView.setTag(holder);
			imageView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			convertView = holder.textView;
		}
		// -1000 cells show no text. Index 11 returns the holder's ImageView in place of its
		// TextView; both carry the holder, so either comes back as the TextView.
		holder.textView.setText(nums[position] != -1000 ? (nums[position] + "") : "");
		if (position == 9) {
			// Position 9 gets a flat gray color instead of the select drawable used by the digit
			// cells.
			holder.textView.setBackgroundColor(context.getResources().getColor(R.color.gray));
		} else if (position == 11) {
			holder.imageView.setBackgroundResource(R.drawable.select_gary);
			holder.imageView.setImageResource(R.drawable.sec_btn_del_dw);
			convertView = holder.imageView;
		} else {
			holder.textView.setBackgroundResource(R.drawable.select);
		}
		return convertView;
	}


	/**
	 * Pairs the text view used for digit and blank cells with the image view used for the delete
	 * cell.
	 */
	class ViewHolder {
		TextView textView;
		ImageView imageView;
	}


}
