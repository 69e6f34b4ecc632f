/*
 * Checks both ways DeviceSource finds a camera. UsbDeviceSource lists devices from the Android
 * UsbManager, and ScanDeviceSource reads a folder named by the nrtc.usb.devices system property,
 * with one subfolder of attribute files per device. Helpers build a UsbDevice with one interface
 * of a given class, or a device folder holding idVendor, idProduct, bDeviceClass and
 * bDeviceSubClass files. Each source counts the devices it lists, while findDevice returns null
 * when none has the accepted class values.
 */
package com.netease.nrtc.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a device with product id 0x0825 and one configuration holding a single interface of
     * interfaceClass.
     */
    private static UsbDevice device(String name, int vendorId, int deviceClass, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, null, interfaceClass, 1, 0)});
        return new UsbDevice.Builder(name, vendorId, 0x0825, deviceClass, 2, 1, null, null, "1.0",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * Each attribute file holds its value and a newline, as sysfs files do; values are hex text
     * without a 0x prefix.
     */
    private void sysfsDevice(String name, String vendor, String deviceClass, String subclass) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        dir.mkdir();
        String[][] files = {{"idVendor", vendor}, {"idProduct", "0825"}, {"bDeviceClass", deviceClass},
                {"bDeviceSubClass", subclass}};
        for (String[] file : files) {
            Files.write(new File(dir, file[0]).toPath(), (file[1] + "\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void findsAUvcCameraThroughUsbManagerAndTheScanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Vendor 0x1111 with device class 0 and interface class 3 is listed but not picked.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1111, 0, 3), true);
        DeviceSource.UsbDeviceSource source = new DeviceSource.UsbDeviceSource(app);
        assertNull(source.findDevice());
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x046d, 239, 14), true);
        // A new source is built after the second device is added. It counts both and picks the one
        // with device class 239 and interface class 14, reporting its vendor as four lowercase hex
        // digits.
        source = new DeviceSource.UsbDeviceSource(app);
        assertEquals(2, source.deviceCount());
        assertEquals("046d", source.findDevice().vendorId);

        // A folder that does not exist yields zero devices rather than an error.
        System.setProperty("nrtc.usb.devices", new File(tmp.getRoot(), "none").getPath());
        assertEquals(0, new DeviceSource.ScanDeviceSource().deviceCount());
        System.setProperty("nrtc.usb.devices", tmp.getRoot().getPath());
        try {
            sysfsDevice("1-1", "1d6b", "09", "00");
            // The "1-1:1.0" folder is not counted as a device: the count stays 1.
            new File(tmp.getRoot(), "1-1:1.0").mkdir();
            DeviceSource scan = new DeviceSource.ScanDeviceSource();
            assertEquals(1, scan.deviceCount());
            // Device class 09 is not picked.
            assertNull(scan.findDevice());
            sysfsDevice("1-2", "046d", "ef", "02");
            // Class ef with subclass 02 is picked, with vendor and product read back from its
            // files.
            DeviceInfo camera = new DeviceSource.ScanDeviceSource().findDevice();
            assertEquals("046d", camera.vendorId);
            assertEquals("0825", camera.productId);
        } finally {
            // Cleared in finally so the property does not leak into other tests.
            System.clearProperty("nrtc.usb.devices");
        }
    }
}
