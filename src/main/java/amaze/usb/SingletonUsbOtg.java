/*
 * A single shared instance checks the system USB service for a mass storage device. It returns
 * false when there is no service, no device, or no matching interface.
 */
package amaze.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import ir.drararia.SmartMafatih.G;

public class SingletonUsbOtg {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final SingletonUsbOtg instance = new SingletonUsbOtg();

    public static SingletonUsbOtg getInstance() {
        return instance;
    }

    /**
     * True when a USB device with a mass storage interface is attached.
     */
    public boolean isDeviceConnected() {
        // getSystemService may return null, so a missing service counts as "not connected" and is
        // not an error.
        UsbManager manager = (UsbManager) G.context.getSystemService(Context.USB_SERVICE);
        if (manager == null)
            return false;
        // Checks every interface of every attached device and stops at the first mass storage
        // match.
        for (UsbDevice device : manager.getDeviceList().values())
            for (int i = 0; i < device.getInterfaceCount(); i++)
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE)
                    return true;
        return false;
    }
}
