/*
 * Callback for digit and backspace presses on the payment keypad.
 */
package com.soltetec.im.paypassword;

public interface SecSafeKeyboardListener {
	//按下
	void onKeyPressed(String key);

	//退格键
	void onBackpacePressed();
}
