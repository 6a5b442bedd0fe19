/*
 * Stand-in for the Bluetooth printer SDK's device entry (the SDK can't be had): one paired device
 * as a scan reports it.
 */
package com.weltanor.onepay.BluetoothPrinter;

public class Device {
    public String deviceName;
    public String deviceAddress;

    public Device(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
