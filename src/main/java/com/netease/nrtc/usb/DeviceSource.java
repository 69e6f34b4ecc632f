/*
 * Finds the first USB video device through one of two sources: UsbDeviceSource reads Android's
 * UsbManager device list, and ScanDeviceSource uses a DeviceScanner whose entries carry class
 * codes as hex strings. Each source enumerates once in its constructor and keeps the result. A
 * failed enumeration is stored as null, which deviceCount reports as zero and findDevice answers
 * with null. findDevice returns the first match in the map's iteration order.
 */
package com.netease.nrtc.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.netease.nrtc.compat.usb.scan.DeviceEntry;
import com.netease.nrtc.compat.usb.scan.DeviceScanner;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceSource {
    abstract int deviceCount();

    abstract DeviceInfo findDevice();

    public static class UsbDeviceSource extends DeviceSource {
        private final HashMap<String, UsbDevice> devices;

        public UsbDeviceSource(Context context) {
            // The device list is fetched once here, so devices attached later are not seen by this
            // instance.
            HashMap<String, UsbDevice> _devices = null;
            // Without the USB system service the source reports zero devices.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                try {
                    _devices = usbManager.getDeviceList();
                } catch (Exception e) {
                    _devices = null;
                    e.printStackTrace();
                }
            } else {
                _devices = null;
            }
            this.devices = _devices;
        }

        @Override
        int deviceCount() {
            HashMap<String, UsbDevice> map = this.devices;
            if (map != null) {
                return map.size();
            }
            return 0;
        }

        @Override
        DeviceInfo findDevice() {
            // The count check also covers a null map, so the loop below only runs over a list that
            // was actually fetched.
            if (deviceCount() == 0) {
                return null;
            }
            for (UsbDevice usbDevice : this.devices.values()) {
                if (isVideoDevice(usbDevice)) {
                    return new DeviceInfo(usbDevice);
                }
            }
            return null;
        }

        // Video class (14) or misc class (239) device that exposes a video interface
        private boolean isVideoDevice(UsbDevice device) {
            int deviceClass = device.getDeviceClass();
            // The class check alone is not enough: a device that passes it must also expose at
            // least one interface whose class is video.
            if (!(deviceClass == UsbConstants.USB_CLASS_MISC || deviceClass == UsbConstants.USB_CLASS_VIDEO)) {
                return false;
            }
            int interfaceCount = device.getInterfaceCount();
            for (int i = 0; i < interfaceCount; i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ScanDeviceSource extends DeviceSource {
        private final Map<String, DeviceEntry> entries;

        public ScanDeviceSource() {
            Map<String, DeviceEntry> _entries = null;
            // Scanning happens once in the constructor; any exception leaves entries null, which
            // deviceCount turns into zero.
            DeviceScanner scanner = new DeviceScanner();
            try {
                _entries = scanner.scan();
            } catch (Exception e) {
                _entries = null;
                e.printStackTrace();
            }
            this.entries = _entries;
        }

        @Override
        int deviceCount() {
            Map<String, DeviceEntry> map = this.entries;
            if (map != null) {
                return map.size();
            }
            return 0;
        }

        @Override
        DeviceInfo findDevice() {
            if (deviceCount() == 0) {
                return null;
            }
            for (DeviceEntry entry : this.entries.values()) {
                if (isVideoDevice(entry)) {
                    return new DeviceInfo(entry.vendorId(), entry.productId());
                }
            }
            return null;
        }

        // Class and subclass are hex strings
        private boolean isVideoDevice(DeviceEntry deviceEntry) {
            String classHex = deviceEntry.deviceClass();
            String subclassHex = deviceEntry.deviceSubclass();
            try {
                // Both strings are parsed in base 16, so "0e" gives 14 (video) and "ef" gives 239
                // (misc); a null or non-hex string throws, and the entry counts as not video.
                int deviceClass = Integer.parseInt(classHex, 16);
                int deviceSubclass = Integer.parseInt(subclassHex, 16);
                if (deviceClass != UsbConstants.USB_CLASS_MISC && deviceClass != UsbConstants.USB_CLASS_VIDEO) {
                    return false;
                }
                // Unlike the UsbManager path, which inspects interface classes, this path accepts
                // a misc or video class device only when its subclass value is 2.
                if (deviceSubclass == 2) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
