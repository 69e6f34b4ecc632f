package com.netease.nrtc.compat.usb.scan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the USB devices the kernel lists in sysfs (the folder in the Java system property
 * nrtc.usb.devices, /sys/bus/usb/devices by default): one folder per device, with the files
 * idVendor, idProduct, bDeviceClass and bDeviceSubClass. Interface folders, which have no
 * idVendor, are skipped.
 */
public class DeviceScanner {

    public Map<String, DeviceEntry> scan() throws IOException {
        // The property lets the scan point at another folder in place of sysfs.
        File root = new File(System.getProperty("nrtc.usb.devices", "/sys/bus/usb/devices"));
        File[] dirs = root.listFiles();
        // listFiles gives null when root is missing or not a folder. An empty folder gives an
        // empty map instead.
        if (dirs == null) {
            throw new IOException("can't list " + root);
        }
        Map<String, DeviceEntry> devices = new HashMap<>();
        for (File dir : dirs) {
            if (new File(dir, "idVendor").isFile()) {
                // Keyed by folder name, so each device appears once. One unreadable file throws
                // IOException and fails the whole scan.
                devices.put(dir.getName(), new DeviceEntry(read(dir, "idVendor"), read(dir, "idProduct"),
                        read(dir, "bDeviceClass"), read(dir, "bDeviceSubClass")));
            }
        }
        return devices;
    }

    private static String read(File dir, String name) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(dir, name)))) {
            String line = reader.readLine();
            // An empty file gives "", not null.
            return line == null ? "" : line.trim();
        }
    }
}
