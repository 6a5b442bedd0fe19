/*
 * Stand-in for the Bluetooth printer SDK's service (the SDK can't be had). Scans report the
 * devices paired in Android's BluetoothAdapter to the scan handler; connecting posts the state
 * changes (2 connecting, 3 connected, 5 failed) to the state handler as BluetoothPrinter reads
 * them; written bytes are kept and logged instead of going to a printer.
 */
package com.weltanor.onepay.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BtService {
    static final int STATE_NONE = 0, STATE_CONNECTING = 2, STATE_CONNECTED = 3, STATE_FAILED = 5;

    final Handler stateHandler;
    final Handler scanHandler;
    private final List<Device> found = new ArrayList<>();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private boolean open;
    private int state = STATE_NONE;

    public BtService(Context context, Handler stateHandler, Handler scanHandler) {
        this.stateHandler = stateHandler;
        this.scanHandler = scanHandler;
    }

    public boolean IsOpen() {
        return open;
    }

    public void open(Context context) {
        open = true;
    }

    public void scan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        for (BluetoothDevice paired : adapter.getBondedDevices()) {
            Device device = new Device(paired.getName(), paired.getAddress());
            found.add(device);
            scanHandler.obtainMessage(1, device).sendToTarget();
        }
    }

    public void stopScan() {
    }

    public List<Device> getDeviceList() {
        return found;
    }

    public void connect(String address) {
        setState(STATE_CONNECTING);
        boolean known = false;
        for (Device device : found) {
            known |= device.deviceAddress.equals(address);
        }
        setState(open && known ? STATE_CONNECTED : STATE_FAILED);
    }

    public int getState() {
        return state;
    }

    public void write(byte[] data) {
        written.write(data, 0, data.length);
        Log.i("BtService", new String(data));
    }

    private void setState(int newState) {
        state = newState;
        stateHandler.obtainMessage(BluetoothPrinter.MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }
}
