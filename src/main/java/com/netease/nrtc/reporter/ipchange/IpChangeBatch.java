/*
 * Collector that groups queued IpChangeData samples under the "ipChange" key of an upload.
 */
package com.netease.nrtc.reporter.ipchange;

import com.netease.nrtc.reporter.core.EventBase;

public class IpChangeBatch extends EventBase {

    @Override
    protected String eventName() {
        return "ipChange";
    }
}
