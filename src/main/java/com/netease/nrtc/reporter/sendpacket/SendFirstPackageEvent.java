/*
 * Gives first-packet-sent reports their event name, "sendFirstPackage", through eventName.
 */
package com.netease.nrtc.reporter.sendpacket;

import com.netease.nrtc.reporter.core.EventBase;

public class SendFirstPackageEvent extends EventBase {

    @Override
    protected String eventName() {
        return "sendFirstPackage";
    }
}
