/*
 * Wraps CountDownTimer so callers pass seconds; each tick rewrites the label, and the finish
 * callback restores the final text and clickability.
 */
package com.soltetec.im.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时（秒）：计时中按钮不可点并显示剩余秒数，结束后显示 finishText 并恢复可点
 */
public class MyCountTimer extends CountDownTimer {
    private final TextView mTextView;
    private final String mFinishText;

    public MyCountTimer(long totalSeconds, long intervalSeconds, TextView textView, String finishText) {
        super(totalSeconds * 1000, intervalSeconds * 1000);
        mTextView = textView;
        mFinishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Rounds up so the label never shows 0 early: 4001 ms left gives (4001 + 999) / 1000 = 5,
        // and 1 ms left gives 1.
        mTextView.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        mTextView.setText(mFinishText);
        mTextView.setEnabled(true);
    }
}
