/*
 * Holds one USB device's vendor id, product id, class and subclass exactly as the hex text read
 * from the device listing, with no parsing. Comparisons on these values are therefore string
 * comparisons.
 */
package com.netease.nrtc.compat.usb.scan;

/**
 * One USB device as the system lists it; every value is hex text.
 */
public class DeviceEntry {
    private final String vendorId;
    private final String productId;
    /**
     * DeviceScanner fills these from the device folder's bDeviceClass and bDeviceSubClass files.
     */
    private final String deviceClass;
    private final String deviceSubclass;

    public DeviceEntry(String vendorId, String productId, String deviceClass, String deviceSubclass) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
    }

    public String vendorId() {
        return vendorId;
    }

    public String productId() {
        return productId;
    }

    public String deviceClass() {
        return deviceClass;
    }

    public String deviceSubclass() {
        return deviceSubclass;
    }
}
