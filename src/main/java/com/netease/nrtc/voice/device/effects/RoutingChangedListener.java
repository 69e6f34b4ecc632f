/*
 * Logs the device that an AudioRouting object is routed to each time its route changes, under the
 * tag supplied by its owner.
 */
package com.netease.nrtc.voice.device.effects;

import android.annotation.TargetApi;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.voice.device.AudioDeviceUtil;

@TargetApi(24)
public class RoutingChangedListener implements AudioRouting.OnRoutingChangedListener {

    private final String tag;

    public RoutingChangedListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onRoutingChanged(AudioRouting router) {
        String routerMessage = "onRoutingChanged: error";
        if (router == null) {
            Trace.info(tag, routerMessage);
        } else {
            AudioDeviceInfo routedDevice = router.getRoutedDevice();
            if (routedDevice == null) {
                routerMessage = "onRoutingChanged:null";
                Trace.info(tag, routerMessage);
            } else {
                routerMessage = "onRoutingChanged:" + AudioDeviceUtil.deviceInfoToString(routedDevice);
                Trace.info(tag, routerMessage);
            }
        }
    }
}
