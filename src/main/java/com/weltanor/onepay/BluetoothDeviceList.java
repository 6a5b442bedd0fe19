package com.weltanor.onepay;

import com.weltanor.onepay.BluetoothPrinter.Device;

import java.util.List;

/**
 * The printers found by the last Bluetooth scan. BluetoothPrinter creates the list on the first
 * result, so it is null until then.
 */
public class BluetoothDeviceList {
    public static List<Device> deviceList;
}
