/*
 * Covers the report picker on Dashboard and each report that ListSalesReport shows, opened with a
 * report ID and a date range, against the gateway's data for yesterday and today. sell places
 * extra cash sales on the gateway with the signed-in session read from shared preferences, so that
 * the settlement figures include them. report opens a report and waits for its rows, and rows
 * reads the adapter. The items are cast to the model class each report uses, so that single fields
 * can be checked.
 */
package com.weltanor.onepay;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltanor.onepay.Model.AddOnReportClass;
import com.weltanor.onepay.Model.DailyReportClass;
import com.weltanor.onepay.Utils.DateTime;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report choice and the nine reports, each filled from the gateway stand-in's data. */
public class ReportsTest extends AppRun {
    /**
     * LocalDate.toString gives yyyy-MM-dd, the same format the report choice passes as START_DATE
     * and END_DATE. Both constants are fixed when the class loads.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();
    /**
     * Reads the session, channel, MID and TID that signIn stored.
     */
    private final SharedPreferencesUtils prefs = new SharedPreferencesUtils();

    private String pref(String file, String key) {
        return prefs.getStringSharedPreferences(app, file, key);
    }

    /** A cash sale sent to the gateway with the signed-in session, as ProductDetail builds it. */
    private void sell(String prodCode, String prodSubCode, String cents) throws Exception {
        String info = SharedPreferencesUtils.MY_PREFS_INFO;
        // Builds the sale with the same RequestBuilder that the app uses, with account and phone
        // both "0123", a new reference ID, AUTO mode and cash payment. The amount is passed in
        // cents.
        JSONObject request = new RequestBuilder().sale(pref(info, SharedPreferencesUtils.PREFS_SESSIONID), "",
                pref(info, SharedPreferencesUtils.PREFS_CHANNEL), pref(info, SharedPreferencesUtils.PREFS_MID),
                pref(info, SharedPreferencesUtils.PREFS_TID), "", "0123", new RequestBuilder().generateRefID(), "0123",
                prodCode, prodSubCode, cents, StaticValue.AUTO, RequestBuilder.payment_type_CS, "", "");
        // The sale is posted straight to the gateway's URL over HTTP, outside any activity, so no
        // screen is opened for it.
        HttpURLConnection connection = (HttpURLConnection) new URL(gateway.url()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes Scanner return the whole response body as a single token.
        String reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // An empty ErrMsg means the gateway accepted the sale. Any other message fails the test
        // before the report is read.
        assertEquals("", new JSONObject(reply).getString("ErrMsg"));
    }

    private ListSalesReport report(String reportId, String from, String to) {
        ListSalesReport report = open(ListSalesReport.class, new Intent().putExtra(StaticValue.REPORT_ID, reportId)
                .putExtra(StaticValue.START_DATE, from).putExtra(StaticValue.END_DATE, to));
        ListView list = report.findViewById(R.id.list_report);
        // Report data arrives asynchronously, and the adapter is only set once it has loaded.
        idleUntil(() -> list.getAdapter() != null);
        // Lays out the child views so that item clicks made later by the tests reach real rows.
        shadowOf(list).populateItems();
        return report;
    }

    private static ListAdapter rows(ListSalesReport report) {
        return ((ListView) report.findViewById(R.id.list_report)).getAdapter();
    }

    @Test
    public void reportChoiceOpensTheChosenReportForToday() {
        Dashboard dashboard = open(Dashboard.class, signIn("merchant1", "pass1"));
        Dialog before = ShadowDialog.getLatestDialog();
        dashboard.reports(null);
        Dialog choice = nextDialog(before);
        Spinner reports = choice.findViewById(R.id.reportType);
        // Picks an entry by its index in this list of seven IDs, so the list must match the
        // spinner's order.
        reports.setSelection(Arrays.asList(StaticValue.REPORT_ID_SALES_REPORT, StaticValue.REPORT_ID_PROD_SALES_REPORT,
                StaticValue.REPORT_ID_COMMISSION_REPORT, StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY,
                StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL, StaticValue.REPORT_ID_DETAIL_TXN_REPORT,
                StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT).indexOf(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT));
        press(choice, "OK");
        Intent report = nextStarted(ListSalesReport.class);
        assertEquals(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT, report.getStringExtra(StaticValue.REPORT_ID));
        // The choice dialog opens the report for today only, with both dates formatted by DateTime
        // as yyyy-MM-dd.
        assertEquals(new DateTime().getDate("yyyy-MM-dd"), report.getStringExtra(StaticValue.START_DATE));
        assertEquals(new DateTime().getDate("yyyy-MM-dd"), report.getStringExtra(StaticValue.END_DATE));
    }

    @Test
    public void dailyReportsCountAllSalesAndSettlementOnlyClosedOnes() {
        signIn("merchant1", "pass1");
        ListAdapter all = rows(report(StaticValue.REPORT_ID_SALES_REPORT, YESTERDAY, TODAY));
        assertEquals(2, all.getCount());
        // The range covers two days and gives two rows, and the second row shows a sales count of
        // 2.
        assertEquals("2", ((DailyReportClass) all.getItem(1)).getTotalSales());

        // The settlement report covers the same two days but lists only yesterday, with 10.00.
        ListAdapter settled = rows(report(StaticValue.REPORT_ID_DAILY_SETTLEMENT_REPORT, YESTERDAY, TODAY));
        assertEquals(1, settled.getCount());
        assertEquals(YESTERDAY, ((DailyReportClass) settled.getItem(0)).getDate());
        assertEquals("10.00", ((DailyReportClass) settled.getItem(0)).getTotalAmountSales());
    }

    @Test
    public void productSettlementGroupsTheReceiptByDate() throws Exception {
        signIn("merchant1", "pass1");
        sell("ENT01", "ENT0110", "1000");
        sell("ENT01", "ENT0120", "2000");
        sell("PRE01", "PRE0150", "5000");
        ListSalesReport report = report(StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT, YESTERDAY, TODAY);
        // After the three sales, the report lists three rows, and the receipt text is grouped
        // under the two dates.
        assertEquals(3, rows(report).getCount());

        // receiptValue is read through reflection, so renaming that field breaks this test.
        Field receipt = ListSalesReport.class.getDeclaredField("receiptValue");
        receipt.setAccessible(true);
        String text = (String) receipt.get(report);
        assertTrue(text.contains("Report From: " + YESTERDAY + "\nThru       : " + TODAY));
        assertTrue(text.contains("Date Time: " + YESTERDAY + "\nCount    : 1\nSales    : RM 10.00\nHelloTel Prepaid (1)"));
        // Today's total is the three sales made here: 10.00 + 20.00 + 50.00 = 80.00. The two ENT01
        // sales add up to the (2) of one product line, and the PRE01 sale gives the (1).
        assertTrue(text.contains("Date Time: " + TODAY + "\nCount    : 3\nSales    : RM 80.00\nPlayZone PIN (2)\nHelloTel Prepaid (1)"));
    }

    @Test
    public void rmsSettlementFiltersByStatusAndOpensTheDetail() {
        signIn("merchant1", "pass1");
        ListSalesReport report = report(StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT, TODAY, TODAY);
        assertEquals(2, rows(report).getCount());
        Spinner status = report.findViewById(R.id.statusDropdown);
        // Position 3 in the status dropdown leaves only the failed transaction. The test waits
        // because the filter runs asynchronously.
        status.setSelection(3);
        idleUntil(() -> rows(report).getCount() == 1);
        RMSTxnReport failed = (RMSTxnReport) rows(report).getItem(0);
        assertEquals(StaticValue.STATUS_FAILED, failed.getTxnStatus());

        ListView list = report.findViewById(R.id.list_report);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        RMSTxnDetail detail = open(RMSTxnDetail.class, nextStarted(RMSTxnDetail.class));
        assertEquals(failed.getTxnID(), ((TextView) detail.findViewById(R.id.txn_id)).getText().toString());
        assertEquals(StaticValue.STATUS_FAILED, ((TextView) detail.findViewById(R.id.txn_status)).getText().toString());
        assertEquals("RM30.00", ((TextView) detail.findViewById(R.id.amt_deno)).getText().toString());

        ListAdapter detailReport = rows(report(StaticValue.REPORT_ID_DETAIL_TXN_REPORT, YESTERDAY, TODAY));
        // The detailed transaction report over both days has three rows.
        assertEquals(3, detailReport.getCount());
    }

    @Test
    public void spinpoolReportsSummariseAndOpenTheDetail() {
        signIn("merchant1", "pass1");
        ListAdapter summary = rows(report(StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY, YESTERDAY, TODAY));
        assertEquals(4, summary.getCount());
        // The summary has four rows, and the first row's amount is 150.00.
        assertEquals("150.00", ((AddOnReportClass) summary.getItem(0)).getAmt());

        ListSalesReport detail = report(StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL, TODAY, TODAY);
        assertEquals(3, rows(detail).getCount());
        ListView list = detail.findViewById(R.id.list_report);
        // The second row opens the detail for transaction AO0002. An empty update note is shown as
        // "-".
        shadowOf(list).performItemClick(1);
        SpinpoolReportDetail row = open(SpinpoolReportDetail.class, nextStarted(SpinpoolReportDetail.class));
        assertEquals("AO0002", ((TextView) row.findViewById(R.id.txn_id)).getText().toString());
        assertEquals("RM60.00", ((TextView) row.findViewById(R.id.amt)).getText().toString());
        assertEquals("-", ((TextView) row.findViewById(R.id.update_notes)).getText().toString());
    }

    @Test
    public void commissionReportListsRatesPerProduct() {
        signIn("merchant1", "pass1");
        // A one-day range on yesterday gives one commission row for HelloTel Prepaid, at a rate of
        // 0.20.
        ListAdapter commission = rows(report(StaticValue.REPORT_ID_COMMISSION_REPORT, YESTERDAY, YESTERDAY));
        assertEquals(1, commission.getCount());
        AddOnReportClass row = (AddOnReportClass) commission.getItem(0);
        assertEquals("HelloTel Prepaid", row.getTxnTypeName());
        assertEquals("0.20", row.getComm());
    }

    @Test
    public void emptyRangeSaysNoReportAndExpiredSessionLogsOut() {
        signIn("merchant1", "pass1");
        Dialog before = ShadowDialog.getLatestDialog();
        ListSalesReport empty = open(ListSalesReport.class, new Intent().putExtra(StaticValue.REPORT_ID, StaticValue.REPORT_ID_SALES_REPORT)
                .putExtra(StaticValue.START_DATE, "2001-01-01").putExtra(StaticValue.END_DATE, "2001-01-31"));
        Dialog none = nextDialog(before);
        assertTrue(dialogText(none).contains(app.getString(R.string.no_report)));
        press(none, "OK");
        assertTrue(empty.isFinishing());

        // An unknown session ID makes the gateway treat the session as expired, and pressing OK on
        // the alert sends the user to Login.
        prefs.setSharedPreferences(app, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID, "S-gone");
        before = ShadowDialog.getLatestDialog();
        open(ListSalesReport.class, new Intent().putExtra(StaticValue.REPORT_ID, StaticValue.REPORT_ID_COMMISSION_REPORT)
                .putExtra(StaticValue.START_DATE, TODAY).putExtra(StaticValue.END_DATE, TODAY));
        Dialog expired = nextDialog(before);
        assertTrue(dialogText(expired).contains(app.getString(R.string.session_exp)));
        press(expired, "OK");
        nextStarted(Login.class);
    }
}
