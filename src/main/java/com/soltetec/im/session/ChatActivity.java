/*
 * Builds the screen for one conversation: a message list filled from stored history, a row of
 * action buttons that NimUIKit creates for the session type, a strip of favourite stickers and a
 * text input. Every outgoing message goes through sendMessage, which sends it via MsgService and
 * appends it to the list adapter. Each action gets a Container bound to this activity and its list
 * index, and results of the activities it starts come back through onActivityResult, routed by
 * request code. The sticker strip is rebuilt on resume and whenever the static NimUIKitImpl hook
 * installed here is called.
 */
package com.soltetec.im.session;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.util.LikePicBean;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.soltetec.im.R;
import com.soltetec.im.common.LikeUtil;
import com.soltetec.im.session.extension.PersonCardPacketAttachment;
import com.soltetec.im.session.extension.RedPacketAttachment;
import com.soltetec.im.session.extension.StickerAttachment;

import java.util.List;

/**
 * 聊天界面：会话的消息、收藏的表情、“+”动作、文字输入与发送。extra account 是对方账号或群号，type 是会话类型
 */
public class ChatActivity extends UI implements Container.ModuleProxy {

    private String account;
    private SessionTypeEnum sessionType;
    private List<BaseAction> actions;
    private ArrayAdapter<IMMessage> adapter;
    /**
     * Kept as a single instance so onDestroy can compare it by identity with the static hook and
     * clear only its own.
     */
    private final NimUIKitImpl.AddPicToLikeFinishListener likesChanged = this::showLikes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        account = getIntent().getStringExtra("account");
        // Only the exact string Team opens a group chat; any other or missing type gives P2P.
        sessionType = SessionTypeEnum.Team.name().equals(getIntent().getStringExtra("type")) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        ToolBarOptions options = new NimToolBarOptions();
        // When the provider finds no team, the title falls back to the user name looked up for the
        // same id.
        Team team = sessionType == SessionTypeEnum.Team ? NimUIKit.getTeamProvider().getTeamById(account) : null;
        options.titleString = team != null ? team.getName() : UserInfoHelper.getUserName(account);
        setToolBar(R.id.toolbar, options);

        Container container = new Container(this, account, sessionType, this);
        actions = NimUIKit.createActions(sessionType);
        LinearLayout bar = findView(R.id.chat_actions);
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // onActivityResult later recovers this index from the request code, so the order of
            // actions must not change after this loop.
            action.setContainer(container, i);
            TextView button = (TextView) LayoutInflater.from(this).inflate(R.layout.chat_action_item, bar, false);
            button.setText(action.getTitleId());
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            button.setOnClickListener(v -> action.onClick());
            bar.addView(button);
        }

        adapter = new ArrayAdapter<IMMessage>(this, R.layout.chat_message_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.chat_message_item, parent, false);
                bindMessage(view, getItem(position));
                return view;
            }
        };
        ((ListView) findView(R.id.chat_message_list)).setAdapter(adapter);
        final EditText input = findView(R.id.et_chat_input);
        findView(R.id.btn_chat_send).setOnClickListener(v -> {
            // Whitespace is trimmed, and an empty message is not sent and leaves the input as it
            // is.
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                sendMessage(MessageBuilder.createTextMessage(account, sessionType, text));
                input.setText("");
            }
        });
        // Fills the list once from stored history; after that the list grows only through
        // sendMessage.
        showMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed again on each resume so the chat in front receives the sticker callbacks; the
        // strip is rebuilt in case favourites changed while the screen was away.
        NimUIKitImpl.addpictolikefinish = likesChanged;
        showLikes();
    }

    /** 文字；图片与贴图显示图片，长按可加入收藏；红包与名片显示标题和内容 */
    private void bindMessage(View view, final IMMessage message) {
        TextView text = view.findViewById(R.id.tv_message);
        ImageView image = view.findViewById(R.id.iv_message);
        String picture = null;
        // Images come from a file attachment's path and stickers from their chartlet; a file
        // attachment with a null path falls back to text.
        if (message.getAttachment() instanceof FileAttachment) {
            picture = ((FileAttachment) message.getAttachment()).getPath();
        } else if (message.getAttachment() instanceof StickerAttachment) {
            picture = ((StickerAttachment) message.getAttachment()).getChartlet();
        }
        // Red packet and name card messages show the title and content joined by a full-width
        // colon.
        if (message.getAttachment() instanceof RedPacketAttachment) {
            RedPacketAttachment rp = (RedPacketAttachment) message.getAttachment();
            text.setText(rp.getRpTitle() + "：" + rp.getRpContent());
        } else if (message.getAttachment() instanceof PersonCardPacketAttachment) {
            PersonCardPacketAttachment card = (PersonCardPacketAttachment) message.getAttachment();
            text.setText(card.getPersonCardTitle() + "：" + card.getPersonCardContent());
        } else {
            text.setText(message.getContent());
        }
        // Exactly one of the text view and the image view is visible.
        text.setVisibility(picture == null ? View.VISIBLE : View.GONE);
        image.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        if (picture != null) {
            Glide.with(this).load(picture).into(image);
            view.setOnLongClickListener(v -> {
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.addItem(getString(R.string.add_to_like), () -> new LikeUtil().addPicToLike(message, this));
                dialog.show();
                return true;
            });
        } else {
            // Rows are recycled, so a text row must not keep a previous image row's
            // add-to-favourites action.
            view.setOnLongClickListener(null);
        }
    }

    private void showMessages() {
        adapter.clear();
        adapter.addAll(NIMClient.getService(MsgService.class).queryMessageList(account, sessionType));
    }

    /** 收藏的表情：点一个发出贴图，长按删除 */
    private void showLikes() {
        LinearLayout likes = findView(R.id.chat_likes);
        // The strip is rebuilt from scratch, so repeated calls never duplicate stickers; with no
        // saved data it stays empty.
        likes.removeAllViews();
        LikePicBean bean = new LikeUtil().getLikeLocal();
        if (bean.data == null) {
            return;
        }
        for (final LikePicBean.DataBean like : bean.data) {
            ImageView view = (ImageView) LayoutInflater.from(this).inflate(R.layout.chat_like_item, likes, false);
            Glide.with(this).load(like.imgCompPath).into(view);
            // The strip shows the compressed image, but the sticker message carries imgpath.
            view.setOnClickListener(v -> sendMessage(MessageBuilder.createCustomMessage(account, sessionType, "贴图消息",
                    new StickerAttachment(like.imgpath), new CustomMessageConfig())));
            view.setOnLongClickListener(v -> {
                // LikeUtil does the deleting; this strip changes only when showLikes runs again.
                new LikeUtil().onDeleteLike(this, like.id);
                return true;
            });
            likes.addView(view);
        }
    }

    @Override
    public void sendMessage(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message);
        // The message is added to the list right after the send call, without waiting for the send
        // result.
        adapter.add(message);
    }

    /** 动作发起的请求按请求码交回那个动作 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BaseAction decodes the action index from the request code, and the low eight bits go to
        // the action, so 0x0203 passes 0x03. An index outside the action list is ignored.
        int index = BaseAction.actionIndex(requestCode);
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // A chat resumed later may have replaced the hook, so it is cleared only if it still
        // points at this activity.
        if (NimUIKitImpl.addpictolikefinish == likesChanged) {
            NimUIKitImpl.addpictolikefinish = null;
        }
        super.onDestroy();
    }
}
