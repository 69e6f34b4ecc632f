package com.netease.nrtc.reporter.stream;

import com.netease.nrtc.reporter.event.EventBase;

/**
 * Report event named "changeStream".
 */
public class ChangeStreamEvent extends EventBase {

    @Override
    public String eventName() {
        return "changeStream";
    }
}
