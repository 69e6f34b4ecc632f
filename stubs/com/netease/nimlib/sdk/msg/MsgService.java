// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    /** sends the signed-in user's message to its session */
    void sendMessage(IMMessage message);

    /** the messages of the signed-in user's session with the account or team, oldest first */
    List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType);
}
