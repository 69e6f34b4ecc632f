/*
 * Defines the event kind reported under the name "disconnect".
 */
package com.netease.nrtc.reporter.callstate;

import com.netease.nrtc.reporter.core.EventBase;

public class DisconnectEvent extends EventBase {
    @Override
    protected String eventName() {
        return "disconnect";
    }
}
