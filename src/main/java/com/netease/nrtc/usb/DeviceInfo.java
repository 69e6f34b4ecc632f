package com.netease.nrtc.usb;

import android.hardware.usb.UsbDevice;

import java.util.Locale;

/**
 * A USB video device: its vendor and product ids as four hex digits, and the system's device when
 * it was found through UsbManager.
 */
public class DeviceInfo {
    public final String vendorId;
    public final String productId;
    public final UsbDevice device;

    public DeviceInfo(UsbDevice device) {
        // %04x pads to four lowercase hex digits, so 0x2a gives "002a".
        this.vendorId = String.format(Locale.US, "%04x", device.getVendorId());
        this.productId = String.format(Locale.US, "%04x", device.getProductId());
        this.device = device;
    }

    public DeviceInfo(String vendorId, String productId) {
        // Stored as given. To match ids from the other constructor they must already be lowercase
        // and four digits.
        this.vendorId = vendorId;
        this.productId = productId;
        this.device = null;
    }
}
