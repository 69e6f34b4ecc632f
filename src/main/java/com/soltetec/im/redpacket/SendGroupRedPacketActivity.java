/*
 * Extends the single red packet screen with a packet count limited by the group size, and checks
 * the count before the parent handles the commit click. onCommitParams adds the group packet type
 * and the count to the commit parameters.
 */
package com.soltetec.im.redpacket;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetec.im.R;

import java.util.Map;

/**
 * 发群红包：与个人红包同样的金额规则和支付密码，另填红包个数（不超过群人数）。extra member 是群人数，recv_id 是群号
 */
public class SendGroupRedPacketActivity extends SendRedPacketActivity
{
	private EditText mEtCount;
	private int member;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		toolbar.setTitle("发群红包");
		// The member extra must be a decimal string; parseInt throws if it is missing or not a
		// number.
		member = Integer.parseInt(getIntent().getStringExtra("member"));
		findViewById(R.id.layout_count).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_member)).setText("本群共" + member + "人");
		mEtCount = findViewById(R.id.et_count);
	}

	@Override
	public void onClick(View v)
	{
		// An empty field counts as 0 and so fails the check below.
		int count = mEtCount.getText().length() == 0 ? 0 : Integer.parseInt(mEtCount.getText().toString());
		// Only the commit button is checked. With 5 members, 0 or 6 is refused and 1 to 5 goes on
		// to the parent.
		if (v.getId() == R.id.bt_commit && (count < 1 || count > member))
		{
			toast("红包个数须在1到" + member + "之间");
			return;
		}
		super.onClick(v);
	}

	@Override
	protected void onCommitParams(Map<String, String> params)
	{
		// Group packets send type 1 and the count exactly as typed.
		params.put("type", "1");
		params.put("count", mEtCount.getText().toString());
	}
}
