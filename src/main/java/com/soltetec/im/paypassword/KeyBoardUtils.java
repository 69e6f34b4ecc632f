/*
 * Shows a bottom popup for entering a payment password: a header with avatar, pay name and amount,
 * a SecPasswordBox of dots, and a grid keypad from KeyBoardAdapter. showKeyBoards builds a fresh
 * popup and adapter on each call, dims the host window to half opacity and hides the soft
 * keyboard; onDismiss restores full opacity. Keypad taps are routed by grid position: delete goes
 * to the box's backspace, the blank cell is ignored, and digits go to the optional
 * SecSafeKeyboardListener and then to the box, whose own finish listener receives the complete
 * password. The context is cast to Activity throughout, so it must be one.
 */
package com.soltetec.im.paypassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.L;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.soltetec.im.wallet.ModifyWalletPwdIIIActivity;

public class KeyBoardUtils implements PopupWindow.OnDismissListener {

	private PopupWindow pop;
	private GridView gridView;
	private KeyBoardAdapter adapter;
	private SecPasswordBox secPasswordBox;
	private Context activity;
	String payName = "支付";
	String payMoney = "";
	private View tips_rl;
	/**
	 * Must match the adapter's layout, where index 11 is the delete cell and 9 the blank cell.
	 */
	private int DELETE_BUTTON_POS = 11;
	private static int SPACE_BUTTON_POS = 9;
	SecSafeKeyboardListener keyboardListener;
	private int RootViewId;
	private boolean handlerIsRunning = false;
	// 收到 1000 后每 300ms 再次发送自身
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					handler.sendEmptyMessageDelayed(1000, 300L);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Null before showKeyBoards and after dissmissPop.
	 */
	public PopupWindow getPop() {
		return pop;
	}

	public KeyBoardUtils(Context context) {
		this.activity = context;
	}

	public KeyBoardUtils(Context context, int id) {
		this.activity = context;
		RootViewId = id;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * Null until showKeyBoards inflates the popup, so a finish listener can only be attached after
	 * showing.
	 */
	public SecPasswordBox getSecPasswordBox() {
		return secPasswordBox;
	}


	/**
	 * The popup is shown first, and then the soft keyboard is hidden using the focused view's
	 * window token.
	 */
	public void showKeyBoards() {
		showPopKeyBoard();
		hideSoftInput((Activity) activity);
	}

	/**
	 * Returns without hiding when nothing has focus, because the hide call needs a window token.
	 */
	public static void hideSoftInput(Activity activity) {
		//--------强制隐藏输入键盘--------
		if (((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.isActive()) {
			View focus = activity.getCurrentFocus();
			if (focus == null) {
				return;
			}
			((InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Window alpha ranges from 0.0 to 1.0; 0.5 dims the activity behind the popup, and 1 restores
	 * it.
	 */
	private void setalpha(Context context, float alpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        //0.0-1.0
        lp.alpha = alpha;
        ((Activity) activity).getWindow().setAttributes(lp);
	}

	/**
	 * pop is nulled only if it was showing; the dismiss triggers onDismiss, which restores the
	 * window alpha.
	 */
	public void dissmissPop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
	}

	private void showPopKeyBoard() {
		setalpha(activity, 0.5f);
		adapter = new KeyBoardAdapter(activity);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.key_board_pop_show, null);
		// Full width, with height from the content; it is focusable and touchable outside, with a
		// transparent background, so back or a tap outside closes it.
		pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOnDismissListener(this);

		pop.setAnimationStyle(R.style.PopupAnimation);  //设置动画
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.update();

		gridView = pop.getContentView().findViewById(R.id.keyBoard_gv);
		tips_rl = pop.getContentView().findViewById(R.id.tips_rl);
		ImageView iv_avatar = pop.getContentView().findViewById(R.id.iv_avatar);
		TextView tv_pay_name = pop.getContentView().findViewById(R.id.tv_pay_name);
		TextView tv_pay_money = pop.getContentView().findViewById(R.id.tv_pay_money);

		tv_pay_name.setText(payName);
		tv_pay_money.setText(payMoney);

		DemoCache.showAvatar(iv_avatar);
		pop.getContentView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		pop.getContentView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Clears the entered digits before opening the password-change screen; the popup stays
		// open behind it.
		pop.getContentView().findViewById(R.id.find_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				secPasswordBox.reset();
				Intent intent = new Intent(activity, ModifyWalletPwdIIIActivity.class);
				activity.startActivity(intent);
			}
		});

		secPasswordBox = pop.getContentView().findViewById(R.id.spb);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				L.i("onItemClick", position + "");
				// The position decides the action, not the cell value: 11 deletes, 9 does nothing,
				// and any other position, including 10 for 0, sends the item's text.
				if (position == DELETE_BUTTON_POS) {
					secPasswordBox.onBackpacePressed();
				} //删除键
				else if (position == SPACE_BUTTON_POS) {
					return;
				} else {
					if (keyboardListener != null) {
						keyboardListener.onKeyPressed(gridView.getItemAtPosition(position).toString());
					}
					secPasswordBox.onKeyPressed(gridView.getItemAtPosition(position).toString());
				}
			}
		});
		// Anchored at the bottom of the first child of the activity's content view.
		pop.showAtLocation(getRootView((Activity) activity), Gravity.BOTTOM, 0, 0);
	}

	private View getRootView(Activity context) {
		return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	public void setKeyboardListener(SecSafeKeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	@Override
	public void onDismiss() {
		setalpha(activity, 1f);
	}
}
