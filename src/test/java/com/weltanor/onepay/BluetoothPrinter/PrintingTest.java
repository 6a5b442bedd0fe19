/*
 * Tests choosing, connecting and printing on a Bluetooth printer, with Robolectric's Bluetooth
 * shadows providing one bonded device named PT-210. Before each test the adapter is enabled and
 * that device bonded. signInWithPrinter saves the printer's address before signing in and checks
 * that BluetoothPrinter.pl then reports state 3. Printed output is read back, in order, from log
 * entries tagged BtService. Printer replies are fed straight into the printer's state handler as
 * MESSAGE_READ messages.
 */
package com.weltanor.onepay.BluetoothPrinter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.weltanor.onepay.AppRun;
import com.weltanor.onepay.BluetoothDeviceList;
import com.weltanor.onepay.Dashboard;
import com.weltanor.onepay.ListSalesReport;
import com.weltanor.onepay.ProductDetail;
import com.weltanor.onepay.R;
import com.weltanor.onepay.SpinpoolReportDetail;
import com.weltanor.onepay.TransactionSuccess;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing, connecting and printing on the Bluetooth printer (the SDK's stand-in). */
public class PrintingTest extends AppRun {
    /**
     * Address of the bonded device, also the value saved under the device-address preference.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private final SharedPreferencesUtils prefs = new SharedPreferencesUtils();

    @Before
    public void pairPrinter() {
        // BLUETOOTH_CONNECT is granted so the app may list bonded devices and connect to them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    private static List<String> printed() {
        List<String> out = new ArrayList<>();
        // Each BtService log message counts as one print job, so the list order is the print
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BtService")) {
            out.add(item.msg);
        }
        return out;
    }

    /** Signs in with the printer saved, so Login connects it. */
    private Intent signInWithPrinter() {
        prefs.setSharedPreferences(app, SharedPreferencesUtils.MY_PREFS_BLUETOOTH, SharedPreferencesUtils.PREFS_DEVICE_ADDRESS, PRINTER);
        Intent home = signIn("merchant1", "pass1");
        // This is the same state printerIsChosenInSetupAndSaved reaches after a device is picked.
        assertEquals(3, BluetoothPrinter.pl.getState());
        return home;
    }

    @Test
    public void printerIsChosenInSetupAndSaved() {
        Dashboard dashboard = open(Dashboard.class, signIn("merchant1", "pass1"));
        // Before a device is chosen the state must differ from 3; printer(null) opens the setup
        // panel, and its scan button appears only after the looper runs.
        assertFalse(BluetoothPrinter.pl.getState() == 3);
        dashboard.printer(null);
        idleUntil(() -> dashboard.findViewById(R.id.btnScan) != null);
        dashboard.findViewById(R.id.btnScan).performClick();
        ListView devices = dashboard.findViewById(R.id.deviceList);
        idleUntil(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 1);
        // Each list entry is the device name and its address, on two lines.
        assertEquals("PT-210\n" + PRINTER, devices.getAdapter().getItem(0));
        // Picking the entry both saves the address and connects, without another sign-in.
        shadowOf(devices).performItemClick(0);
        assertEquals(PRINTER, prefs.getStringSharedPreferences(app, SharedPreferencesUtils.MY_PREFS_BLUETOOTH,
                SharedPreferencesUtils.PREFS_DEVICE_ADDRESS));
        assertEquals(3, BluetoothPrinter.pl.getState());
    }

    @Test
    public void receiptPrintsOnOpenAndReprintAfterPaperOut() throws Exception {
        // home() stores the catalogue first; the second sign-in, with the printer saved, then
        // connects while the catalogue stays in the database.
        home();
        signInWithPrinter();
        ProductDetail detail = product("ENT", "PlayZone PIN");
        chooseDeno(detail, 0);
        submitAndConfirm(detail);
        Intent receipt = nextStarted(TransactionSuccess.class);
        JSONObject sale = new JSONObject(receipt.getStringExtra(StaticValue.PRODUCT_DETAIL));
        String message = sale.getString("Message");
        // The receipt text ends with a PIN line carrying the PinInfo the sale returned.
        assertTrue(message.endsWith("\nPIN     : " + sale.getString("PinInfo")));

        TransactionSuccess success = open(TransactionSuccess.class, receipt);
        // Opening the receipt prints once by itself, and the printed text is the sale's Message
        // followed by three line feeds.
        assertEquals(Collections.singletonList(message + "\n\n\n"), printed());
        // The setup panel stays hidden because a printer is connected;
        // withoutPrinterScreensOpenSetupOrSaySo shows the report screen's panel when none is.
        assertEquals(View.GONE, success.findViewById(R.id.content_fragment).getVisibility());

        Button reprint = success.findViewById(R.id.btnReprint);
        // The button is disabled by hand, and the state-9 broadcast must enable it again;
        // printerRepliesSetBufferStatePaperAndWidth sees the same state broadcast after the 0x08
        // reply.
        reprint.setEnabled(false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetooth-state").putExtra("state", 9));
        idleUntil(reprint::isEnabled);
        success.reprint(null);
        // Reprinting adds a second job to the log.
        assertEquals(2, printed().size());
    }

    @Test
    public void reportAndSpinpoolDetailPrintWhenConnected() {
        signInWithPrinter();
        // The wide date range covers every sale date; printing waits until the list adapter is
        // set.
        ListSalesReport report = open(ListSalesReport.class, new Intent()
                .putExtra(StaticValue.REPORT_ID, StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT)
                .putExtra(StaticValue.START_DATE, "2001-01-01").putExtra(StaticValue.END_DATE, "2099-12-31"));
        ListView list = report.findViewById(R.id.list_report);
        idleUntil(() -> list.getAdapter() != null);
        report.printReport(null);
        assertTrue(printed().get(0).contains("SALES SUMMARY REPORT"));

        // The detail screen prints from its JSON extra, and its Txn ID line carries NSTxnID; the
        // report's job is index 0, so this receipt is index 1.
        SpinpoolReportDetail detail = open(SpinpoolReportDetail.class, new Intent().putExtra(StaticValue.REPORT_DETAIL,
                "{\"DateCreated\":\"2026-12-01\",\"StatName\":\"Pending\",\"Amt\":\"60.00\",\"NSTxnID\":\"AO0002\","
                        + "\"BankCode\":\"B1\",\"BankAcctNo\":\"5123\",\"TxnInfo\":\"Rent\",\"Notes\":\"\","
                        + "\"UpdateNotes\":\"\",\"OutletName\":\"Shop\",\"TxnTypeName\":\"Fund Transfer\"}"));
        detail.printReceipt(null);
        assertTrue(printed().get(1).contains("Txn ID      : AO0002"));
    }

    @Test
    public void withoutPrinterScreensOpenSetupOrSaySo() {
        // No address is saved, so signing in leaves the printer unconnected.
        signIn("merchant1", "pass1");
        ListSalesReport report = open(ListSalesReport.class, new Intent()
                .putExtra(StaticValue.REPORT_ID, StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT)
                .putExtra(StaticValue.START_DATE, "2001-01-01").putExtra(StaticValue.END_DATE, "2099-12-31"));
        idleUntil(() -> ((ListView) report.findViewById(R.id.list_report)).getAdapter() != null);
        report.printReport(null);
        // Instead of printing, the report screen swaps its main content for the setup panel.
        assertEquals(View.VISIBLE, report.findViewById(R.id.content_fragment).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.content_main).getVisibility());

        // An empty JSON object is enough here, as the screen only warns with a toast and the log
        // stays empty.
        SpinpoolReportDetail detail = open(SpinpoolReportDetail.class, new Intent().putExtra(StaticValue.REPORT_DETAIL, "{}"));
        detail.printReceipt(null);
        assertEquals(app.getString(R.string.printer_not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(printed().isEmpty());
    }

    @Test
    public void repeatedScansListADeviceOnce() {
        signIn("merchant1", "pass1");
        // Two scans in a row must not list the one bonded device twice; the wait relies on AppRun
        // nulling deviceList before each test.
        BluetoothPrinter.pl.scan();
        BluetoothPrinter.pl.scan();
        idleUntil(() -> BluetoothDeviceList.deviceList != null);
        assertEquals(1, BluetoothDeviceList.deviceList.size());
    }

    @Test
    public void printerRepliesSetBufferStatePaperAndWidth() {
        signIn("merchant1", "pass1");
        // Replies go straight to handleMessage, so the flag and width checks need no looper run:
        // 0x13 sets isFUll and 0x11 clears it, "W800" gives imageWidth 72 and "W580" gives 48.
        reply(new byte[]{0x13});
        assertTrue(PrintService.isFUll);
        reply(new byte[]{0x11});
        assertFalse(PrintService.isFUll);
        reply("W800".getBytes());
        assertEquals(72, PrintService.imageWidth);
        reply("W580".getBytes());
        assertEquals(48, PrintService.imageWidth);

        List<Integer> states = new ArrayList<>();
        // The receiver is registered before the 0x08 reply so that its broadcast is caught, and
        // the idle wait lets the delivery run.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                states.add(intent.getIntExtra("state", 0));
            }
        }, new android.content.IntentFilter("bluetooth-state"));
        reply(new byte[]{0x08});
        idleUntil(() -> !states.isEmpty());
        assertEquals(Collections.singletonList(9), states);
        assertEquals(app.getString(R.string.str_printer_nopaper), ShadowToast.getTextOfLatestToast());
    }

    private static void reply(byte[] bytes) {
        // obtainMessage puts the byte count in arg1 and the bytes in obj; the message is handled
        // directly instead of being posted.
        Message message = BluetoothPrinter.pl.stateHandler.obtainMessage(BluetoothPrinter.MESSAGE_READ, bytes.length, -1, bytes);
        BluetoothPrinter.pl.stateHandler.handleMessage(message);
    }
}
