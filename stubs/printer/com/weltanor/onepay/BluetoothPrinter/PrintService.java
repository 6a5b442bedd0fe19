/*
 * Stand-in for the Bluetooth printer SDK's print settings (the SDK can't be had): the printer's
 * buffer state and paper width that BluetoothPrinter sets from the printer's replies.
 */
package com.weltanor.onepay.BluetoothPrinter;

public class PrintService {
    public static boolean isFUll = false;
    public static int imageWidth = 48;
}
