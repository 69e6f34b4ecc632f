/*
 * Chat input action that lets the user recommend a person card in the current session. A click
 * opens PCardPacketActivity for a team chat, passing the member count, or for a one-to-one chat
 * only when the peer is a friend; other session types do nothing. When that screen returns
 * RESULT_OK, sendPcardMessage turns its pCardId, pCardName and pCardImgHead extras into a custom
 * card message sent to the same session.
 */
package com.soltetec.im.session.action;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.util.L;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.soltetec.im.R;
import com.soltetec.im.pcardpackage.PCardPacketActivity;
import com.soltetec.im.session.extension.PersonCardPacketAttachment;

public class PersonCardPacketAction extends BaseAction
{
	/**
	 * Request code base passed through makeRequestCode when starting the picker; it differs from
	 * RedPacketAction's 51.
	 */
	public static final int CREATE_PCARD_PACKET = 52;

	public PersonCardPacketAction() {
		super(R.drawable.message_plus_pcard_selector, R.string.str_personcard);
	}

	@Override
	public void onClick() {

		if (getContainer().sessionType == SessionTypeEnum.Team)
		{
			Intent intent = new Intent(getActivity(), PCardPacketActivity.class);
			Team team = NimUIKit.getTeamProvider().getTeamById(getAccount());
			// An unknown team still opens the picker, with "0" as the member count.
			intent.putExtra("member", ""+(team != null ? team.getMemberCount() : 0));
			getActivity().startActivityForResult(intent, makeRequestCode(CREATE_PCARD_PACKET));
		}else if (getContainer().sessionType == SessionTypeEnum.P2P)
		{
			// Non-friends get a toast and no picker.
			if (NIMClient.getService(FriendService.class).isMyFriend(getContainer().account))
			{
				Intent intent = new Intent(getActivity(), PCardPacketActivity.class);
				getActivity().startActivityForResult(intent, makeRequestCode(CREATE_PCARD_PACKET));
			}else {
				Toast.makeText(getActivity(), "只有好友才能推荐名片!", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i("onActivityResult"+resultCode);
		// Cancelled or failed picks send nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			sendPcardMessage(data);
		}
	}

	private void sendPcardMessage(Intent data)
	{
		// A missing result intent sends nothing.
		if (data != null)
		{
			String pCardId = data.getStringExtra("pCardId");
			String pCardName = data.getStringExtra("pCardName");
			String pCardImgHead = data.getStringExtra("pCardImgHead");
			PersonCardPacketAttachment attachment = new PersonCardPacketAttachment();
			attachment.setPersonCardId(pCardId);
			// The card name is stored as the content, and the title is fixed.
			attachment.setPersonCardContent(pCardName);
			attachment.setPersonCardTitle("名片");
			attachment.setPersonCardImgHead(pCardImgHead);
			// 构造消息，发送给对方
			String content = getActivity().getString(R.string.str_send_personcard);
			CustomMessageConfig config = new CustomMessageConfig();
			// History is turned off in the SDK config for this message, as for red packet
			// messages.
			config.enableHistory = false;
			IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
			sendMessage(message);
		}
	}
}
