/*
 * Gives first-frame-received reports their event name, "recvFirstFrame", through eventName.
 */
package com.netease.nrtc.reporter.firstframe;

import com.netease.nrtc.reporter.core.EventBase;

public class RecvFirstFrameEvent extends EventBase {

    @Override
    protected String eventName() {
        return "recvFirstFrame";
    }
}
