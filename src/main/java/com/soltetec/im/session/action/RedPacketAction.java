/*
 * Chat input action that starts sending a red packet. In a team chat it opens
 * SendGroupRedPacketActivity with the team's member count and id, but only when the team is known.
 * In a one-to-one chat it opens SendRedPacketActivity with the peer account as recv_id. A
 * RESULT_OK return makes sendRpMessage send a custom red packet message, built from the redid and
 * words extras, into the same session.
 */
package com.soltetec.im.session.action;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.util.L;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.soltetec.im.R;
import com.soltetec.im.redpacket.SendGroupRedPacketActivity;
import com.soltetec.im.redpacket.SendRedPacketActivity;
import com.soltetec.im.session.extension.RedPacketAttachment;

public class RedPacketAction extends BaseAction {

	/**
	 * Request code base wrapped by makeRequestCode on both launch paths.
	 */
	public static final int CREATE_RED_PACKET = 51;

	public RedPacketAction() {
		super(R.drawable.message_plus_rp_selector, R.string.red_packet);
	}

	@Override
	public void onClick() {

		if (getContainer().sessionType == SessionTypeEnum.Team)
		{
			Intent intent = new Intent(getActivity(), SendGroupRedPacketActivity.class);
			Team team = NimUIKit.getTeamProvider().getTeamById(getAccount());
			// If the team provider has no team for this account, nothing is launched.
			if (team != null)
			{
				intent.putExtra("member", ""+team.getMemberCount());
				intent.putExtra("recv_id", team.getId());
				getActivity().startActivityForResult(intent, makeRequestCode(CREATE_RED_PACKET));
			}
		}else if (getContainer().sessionType == SessionTypeEnum.P2P)
		{
			Intent intent = new Intent(getActivity(), SendRedPacketActivity.class);
			intent.putExtra("recv_id", getAccount());
			getActivity().startActivityForResult(intent, makeRequestCode(CREATE_RED_PACKET));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i("onActivityResult"+resultCode);
		// Only a confirmed send posts a chat message; cancelling the packet screen sends nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			sendRpMessage(data);
		}
	}

	private void sendRpMessage(Intent data)
	{
		if (data != null)
		{
			// Both extras are read as strings, matching the string redid that
			// SendRedPacketActivity puts in its result.
			String redid = data.getStringExtra("redid");
			String words = data.getStringExtra("words");
			L.i(redid + "redid");
			L.i(words + "words");
			// 构造自定义的 MsgAttachment，在选择了发红包后，发送该条消息
			RedPacketAttachment rpAttachment = new RedPacketAttachment();
			rpAttachment.setRpId(redid);
			rpAttachment.setRpContent(words);
			rpAttachment.setRpTitle("红包");
			// 构造消息，发送给对方
			String content = getActivity().getString(R.string.rp_push_content);
			CustomMessageConfig config = new CustomMessageConfig();
			// History is turned off in the SDK config for this message.
			config.enableHistory = false;
			IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, rpAttachment, config);
			sendMessage(message);
		}
	}
}
