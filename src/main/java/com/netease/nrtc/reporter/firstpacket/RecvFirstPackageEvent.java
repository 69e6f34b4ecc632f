/*
 * Gives first-packet-received reports their event name, "recvFirstPackage", through eventName.
 */
package com.netease.nrtc.reporter.firstpacket;

import com.netease.nrtc.reporter.core.EventBase;

public class RecvFirstPackageEvent extends EventBase {

    @Override
    protected String eventName() {
        return "recvFirstPackage";
    }
}
