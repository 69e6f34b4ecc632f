/*
 * Lets the user send one red packet to the account given in the "recv_id" extra. Each edit of the
 * amount field is cut to two decimals and parsed into money. The amount is shown formatted, and
 * the commit button is enabled only for amounts above 0 and up to 200. Commit opens the
 * pay-password keyboard, and a finished password calls commitData, which posts a signed form to
 * the wallet API. On success the packet id, words and money go back to the caller as RESULT_OK and
 * the screen closes.
 */
package com.soltetec.im.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.L;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.SendRedPacket;
import com.soltetec.im.R;
import com.soltetec.im.paypassword.KeyBoardUtils;
import com.soltetec.im.paypassword.SecPasswordBox;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SendRedPacketActivity extends UI implements View.OnClickListener
{
	private EditText mEtMoney, mEtMessage;
	private TextView mTvMoney;
	private Button mBtCommit;
	private KeyBoardUtils keyBoardUtils;
	/**
	 * Amount parsed on the last edit, 0 for empty or unparsable text; commitData posts and returns
	 * this value, not the raw field text.
	 */
	double money = 0.0;
	String recvId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_red_packet);
		ToolBarOptions toolBarOptions = new NimToolBarOptions();
		toolBarOptions.titleString = "发红包";
		setToolBar(R.id.toolbar, toolBarOptions);

		// Receiver of the packet; commitData posts it as recv_id.
		recvId = getIntent().getStringExtra("recv_id");
		initView();
		keyBoardUtils = new KeyBoardUtils(this, R.id.root_rl);
	}

	private void initView()
	{
		mEtMoney = findViewById(R.id.et_money);
		mEtMessage = findViewById(R.id.et_message);
		mTvMoney = findViewById(R.id.tv_money);
		mBtCommit = findViewById(R.id.bt_commit);
		mBtCommit.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep
		// commit disabled until a valid amount is typed.
		mBtCommit.setClickable(false);
		mEtMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				L.i(s +"beforeTextChanged");

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				L.i(s +"onTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String text = s.toString();
				L.i(text +"afterTextChanged");

				// keep at most two decimal places
				int pos = text.indexOf(".");
				// pos > 0 skips a leading point. With "1.234", pos is 1 and three digits follow,
				// so delete(4, 5) leaves "1.23"; the edit runs this watcher again, which removes
				// any further extra digit one at a time.
				if (pos > 0)
				{
					if (text.length() - pos - 1 > 2)
					{
						s.delete(pos + 3, pos + 4);
					}
				}
				// An empty field, or text such as "." that Double.parseDouble rejects, counts as 0
				// and keeps the button disabled.
				if (s.toString().equals(""))
				{
					money = 0;
				}else {
					try {
						money = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						money = 0;
						e.printStackTrace();
					}
				}
				// "#0.00" always prints two decimals and a leading zero, e.g. 0.5 becomes ¥0.50.
				DecimalFormat decimalFormat = new DecimalFormat("#0.00");
				mTvMoney.setText("¥" + decimalFormat.format(money));
				if (money > 0)
				{
					// Over 200 disables commit and shows the toast on every edit until the amount
					// drops.
					if (money > 200) {
						mBtCommit.setBackgroundColor(getResources().getColor(R.color.red_dack));
						mBtCommit.setTextColor(getResources().getColor(R.color.white_dack));
						mBtCommit.setClickable(false);
						toast("单个红包金额不可超过200");
					} else {
						mBtCommit.setBackgroundColor(getResources().getColor(R.color.red));
						mBtCommit.setTextColor(getResources().getColor(R.color.white));
						mBtCommit.setClickable(true);
					}
				}else {
					mBtCommit.setBackgroundColor(getResources().getColor(R.color.red_dack));
					mBtCommit.setTextColor(getResources().getColor(R.color.white_dack));
					mBtCommit.setClickable(false);
				}
			}
		});
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bt_commit:
				// The keyboard shows the raw field text, while commitData posts the parsed money.
				keyBoardUtils.setPayMoney("¥"+mEtMoney.getText().toString());
				keyBoardUtils.setPayName("红包");
				keyBoardUtils.showKeyBoards();
				// The listener is set again on each press and replaces the previous one; the
				// finished password goes straight to commitData.
				keyBoardUtils.getSecPasswordBox().setPasswordFinishListener(new SecPasswordBox.PasswordFinishListener() {
					@Override
					public void finish(String password)
					{
						commitData(password);
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open password popup first and leaves the screen only when none is
		// showing.
		if (keyBoardUtils.getPop() != null && keyBoardUtils.getPop().isShowing())
		{
			keyBoardUtils.getPop().dismiss();
		}else {
			super.onBackPressed();
		}
	}

	/** 群红包在这里换上自己的类型与个数 */
	protected void onCommitParams(Map<String, String> params)
	{
	}

	private void commitData(String password)
	{
		String message;
		// An empty message falls back to the field's hint text.
		if (TextUtils.isEmpty(mEtMessage.getText().toString())){
			message = (String) mEtMessage.getHint();
		}else {
			message = mEtMessage.getText().toString();
		}
		showProgressDialog();
		Map<String, String> params = new HashMap<>();
		// Defaults for a single packet are type 0, count 1 and rand 0; amount is the Double string
		// of money, so 5 is sent as "5.0".
		params.put("type", "0");
		params.put("recv_id", recvId);
		params.put("password", password);
		params.put("count", "1");
		params.put("amount", "" + money);
		params.put("words", message);
		params.put("rand", "0");
		// The hook runs after the defaults and before SignUtil.genParams, so changed values are
		// processed with the rest of the form.
		onCommitParams(params);
		SignUtil.genParams(params);
		OkHttpUtils.post()
				.url(SignUtil.host() + "/api/wallet/givered")
				.params(params)
				.build()
				.execute(new JsonCallback<SendRedPacket>()
				{
					@Override
					public void onError(Call call, Exception e, int id) {
						// On a network error the popup closes, so the user must press commit
						// again.
						keyBoardUtils.dissmissPop();
						hideProgressDialog();
						toast("发红包失败,请重试");
					}
					@Override
					public void onResponse(SendRedPacket response)
					{
						hideProgressDialog();
						// Code 0 means success; the result carries redid as a string, the server's
						// words and money as a double for the starting activity.
						if (response.getCode() == 0)
						{
							keyBoardUtils.dissmissPop();
							Intent intent = new Intent();
							intent.putExtra("redid", "" + response.getData().getRedid());
							intent.putExtra("words", response.getData().getWords());
							intent.putExtra("money", money);
							setResult(RESULT_OK, intent);
							L.i(response.getData().getRedid()+"getRedid");
							L.i(response.getData().getWords()+"getWords");
							finish();
						} else {
							toast(response.getMsg());
							keyBoardUtils.getSecPasswordBox().reset();
						}
					}
				});
	}
}
