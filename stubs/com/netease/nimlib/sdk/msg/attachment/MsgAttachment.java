// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.msg.attachment;

/** what a message carries beside its text: a file, or an app-defined custom attachment */
public interface MsgAttachment {
}
