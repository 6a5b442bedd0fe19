/*
 * Wraps a BtService for a Bluetooth printer and turns its callbacks into toasts, local broadcasts
 * and shared static state. startService must run first: it builds two handlers and passes them to
 * a new BtService stored in the static pl. The state handler forwards connection codes as
 * "bluetooth-state" broadcasts and reads status bytes into PrintService.isFUll and
 * PrintService.imageWidth. The scan handler adds found devices to BluetoothDeviceList.deviceList,
 * skipping addresses already present. The static print then writes through whichever pl was
 * created last.
 */
package com.weltanor.onepay.BluetoothPrinter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.weltanor.onepay.BluetoothDeviceList;
import com.weltanor.onepay.R;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrinter {

    /**
     * Static so that the static print can reach it; it stays null until startService runs, so
     * print must not be called before then.
     */
    public static BtService pl = null;

    public static boolean checkState = true;
    private Button btn_connect;
    private Button btn_disconnect;
    private Button btn_other_device;
    private Handler mhandler = null;//状态
    private Handler handler = null;//扫描
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;

    private Context context;
    /**
     * The context is used for toasts, string resources and the LocalBroadcastManager instance.
     */
    public BluetoothPrinter(Context context){
        this.context = context;
    }

    /**
     * Each call replaces both handlers and pl with a new BtService, so print always writes through
     * the most recent one.
     */
    public void startService(){
        //状态
        mhandler = new Handler() {

            public void handleMessage(android.os.Message msg) {

                switch (msg.what) {
                    case MESSAGE_STATE_CHANGE:
                        // arg1 carries the service's state code. Codes 2 to 6 are each rebroadcast
                        // through bluetoothState, and any other code is ignored.
                        switch (msg.arg1) {
                            case 2:
                                bluetoothState(2);
                                Toast.makeText(context, context.getResources().getString(R.string.str_state_connecting),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                bluetoothState(3);
                                break;
                            case 4:
                                bluetoothState(4);
                                // Besides the broadcast, codes 4 and 5 also set the shared
                                // BluetoothStateObservable.BT_STATE, to 0 and 3 respectively.
                                BluetoothStateObservable.BT_STATE = 0;
                                Toast.makeText(context, context.getResources().getString(R.string.str_lose_connect),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                bluetoothState(5);
                                BluetoothStateObservable.BT_STATE = 3;
                                Toast.makeText(context, context.getResources().getString(R.string.str_fail_connect),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                bluetoothState(6);
                                // Right after the connection succeeds, and before the toast, a
                                // fixed two-byte command is sent to the printer.
                                pl.write(new byte[]{0x1b, 0X2b});
                                Toast.makeText(context, context.getResources().getString(R.string.str_success_connect),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            default:

                                break;
                        }
                        break;
                    case MESSAGE_READ:
                        byte[] readBuf = (byte[]) msg.obj;
                        // Only the first byte decides which status branch runs, so a reply of
                        // several bytes that starts with a status byte never reaches the text
                        // check below.
                        Log.i("TAG", "readBuf:" + readBuf[0]);
                        if (readBuf[0] == 0x13) {
                            PrintService.isFUll = true;
                            ShowMsg(context.getResources().getString(R.string.str_printer_state) + ":" +
                                    context.getResources().getString(R.string.str_printer_bufferfull));
                        } else if (readBuf[0] == 0x11) {
                            PrintService.isFUll = false;
                            ShowMsg(context.getResources().getString(R.string.str_printer_state) + ":" +
                                    context.getResources().getString(R.string.str_printer_buffernull));
                        } else if (readBuf[0] == 0x08) {
                            bluetoothState(9);
                            Toast.makeText(context, context.getResources().getString(R.string.str_printer_nopaper),
                                    Toast.LENGTH_SHORT).show();
                        } else if (readBuf[0] == 0x01)
                        {
                            // This status is only broadcast, with no toast.
                            bluetoothState(10123);
                        } else if (readBuf[0] == 0x04) {
                            ShowMsg(context.getResources().getString(R.string.str_printer_state) + ":" +
                                    context.getResources().getString(R.string.str_printer_hightemperature));
                        } else if (readBuf[0] == 0x02) {
                            ShowMsg(context.getResources().getString(R.string.str_printer_state) + ":" +
                                    context.getResources().getString(R.string.str_printer_lowpower));
                        } else {
                            // msg.arg1 is taken as the count of valid bytes. For example, a reply
                            // containing "580" sets imageWidth to 48 and shows "58mm". A reply
                            // containing neither "800" nor "580" leaves the width unchanged.
                            String readMessage = new String(readBuf, 0, msg.arg1);
                            if (readMessage.contains("800")) {
                                PrintService.imageWidth = 72;
                                Toast.makeText(context, "80mm",
                                        Toast.LENGTH_SHORT).show();
                            } else if (readMessage.contains("580")) {
                                PrintService.imageWidth = 48;
                                Toast.makeText(context, "58mm",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        //扫描
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // A message with what 1 carries a Device. Null devices are skipped, and
                        // the shared list is created on first use.
                        Device device = (Device) msg.obj;
                        if (device != null) {
                            if (BluetoothDeviceList.deviceList == null) {

                                BluetoothDeviceList.deviceList = new ArrayList<Device>();
                            }
                            // Duplicates are matched by deviceAddress, so repeated scan results
                            // for one printer add only one entry.
                            boolean isrepeat = checkData(BluetoothDeviceList.deviceList, device);
                            if (!isrepeat) {
                                BluetoothDeviceList.deviceList.add(device);
                            }
                        }
                        break;
                }
            }
        };

        pl = new BtService(context, mhandler, handler);
    }

    // Sends the text to the connected printer; false when no printer is connected (state 3).
    public static boolean print(String text) {
        if (pl.getState() != 3) {
            return false;
        }
        // Three newlines are appended, for example "Total" is sent as "Total\n\n\n". getBytes with
        // no argument uses the platform default charset.
        pl.write((text + "\n\n\n").getBytes());
        return true;
    }

    // true if a device with the same address is already in the list
    private boolean checkData(List<Device> mList, Device entity) {
        // Linear scan that stops at the first address match. An empty list gives false.
        boolean isRepeat = false;
        for (Device item : mList) {
            if (item.deviceAddress.equals(entity.deviceAddress)) {
                isRepeat = true;
                break;
            }
        }
        return isRepeat;
    }

    private void ShowMsg(String sMsg) {
        Toast.makeText(context, sMsg, Toast.LENGTH_SHORT).show();
    }

    //蓝牙状态广播
    private void bluetoothState(int state) {
        Log.e("BluetoothState", "Broadcasting message");
        Intent intent = new Intent("bluetooth-state");
        intent.putExtra("state", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
