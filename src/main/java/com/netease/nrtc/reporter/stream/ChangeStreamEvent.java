/*
 * Gives stream-change reports the event name "changeStream" through eventName.
 */
package com.netease.nrtc.reporter.stream;

import com.netease.nrtc.reporter.core.EventBase;

public class ChangeStreamEvent extends EventBase {

    @Override
    public String eventName() {
        return "changeStream";
    }
}
