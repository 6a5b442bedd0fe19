/*
 * Shows one report record, received as a JSON string in the report-detail intent extra, and can
 * print it as a plain-text receipt. onCreate reads the MID and TID from shared preferences and
 * parses eleven values from the JSON. It replaces each empty value with a dash and writes the
 * values to TextViews, showing the amount as RM with two decimals. The print button handler builds
 * the receipt from the same fields, so it prints whatever onCreate stored in them.
 */
package com.weltanor.onepay;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.onepay.BluetoothPrinter.BluetoothPrinter;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinpoolReportDetail extends AppCompatActivity {

    /**
     * Read from shared preferences in onCreate and used here only as the first two receipt lines.
     */
    String MID, TID;

    /**
     * These fields are filled in onCreate and read again by print, so the receipt matches the
     * screen apart from the amount formatting.
     */
    String date="";
    String statName="";
    String amt="";
    String nstTxnId="";
    String bankCode="";
    String bankAccNo="";
    String txnInfo="";
    String notes="";
    String updateNotes="";
    String outletName="";
    String txnTypeName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spinpool_report_detail);
        setUpToolbar();

        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra(StaticValue.REPORT_DETAIL));

            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            MID = sharedPreferencesUtils.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_MID);
            TID = sharedPreferencesUtils.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_TID);

            date = data.getString("DateCreated");
            statName = data.getString("StatName");
            amt = data.getString("Amt");
            nstTxnId = data.getString("NSTxnID");
            bankCode = data.getString("BankCode");
            bankAccNo = data.getString("BankAcctNo");
            txnInfo = data.getString("TxnInfo");
            notes = data.getString("Notes");
            updateNotes = data.getString("UpdateNotes");

            outletName = data.getString("OutletName");
            txnTypeName = data.getString("TxnTypeName");

            // A key that is present with an empty value passes getString and is caught here, so
            // neither the screen nor the receipt shows a blank for it.
            if (date.isEmpty()) {
                date = "-";
            }

            if (statName.isEmpty()) {
                statName = "-";
            }

            if (amt.isEmpty()) {
                amt = "-";
            }

            if (nstTxnId.isEmpty()) {
                nstTxnId = "-";
            }

            if (bankCode.isEmpty()) {
                bankCode = "-";
            }

            if (bankAccNo.isEmpty()) {
                bankAccNo = "-";
            }

            if (txnInfo.isEmpty()) {
                txnInfo = "-";
            }

            if (notes.isEmpty()) {
                notes = "-";
            }

            if (updateNotes.isEmpty()) {
                updateNotes = "-";
            }

            if (outletName.isEmpty()) {
                outletName = "-";
            }

            if (txnTypeName.isEmpty()) {
                txnTypeName = "-";
            }

            ((TextView) findViewById(R.id.txn_id)).setText(nstTxnId);
            ((TextView) findViewById(R.id.txn_type)).setText(txnTypeName);
            ((TextView) findViewById(R.id.bank_acc_no)).setText(bankAccNo);

            // Only the amount is formatted for display; the field itself keeps the raw value,
            // which the receipt uses.
            PriceFormat priceFormat = new PriceFormat();
            ((TextView) findViewById(R.id.amt)).setText("RM"+priceFormat.priceTwoDecimalPlaces(amt));

            ((TextView) findViewById(R.id.bank_code)).setText(bankCode);

            ((TextView) findViewById(R.id.txn_info)).setText(txnInfo);

            ((TextView) findViewById(R.id.notes)).setText(notes);

            ((TextView) findViewById(R.id.update_notes)).setText(updateNotes);
            ((TextView) findViewById(R.id.outlet_name)).setText(outletName);
            ((TextView) findViewById(R.id.date_created)).setText(date);
            ((TextView) findViewById(R.id.status)).setText(statName);

        } catch (JSONException e) {
            // The error is only logged. The dash substitution comes after all the reads, so after
            // a missing key the values read before it stay raw (even if empty) and the later ones
            // stay empty strings; the receipt then prints those blanks as well.
            e.printStackTrace();
        }

    }

    /**
     * Uses the click-handler signature; the view argument is ignored, and the receipt is printed
     * from the fields set in onCreate.
     */
    public void printReceipt(View view) {
        print();
    }

    private void print() {
        // Labels are padded to a fixed width so the colons line up on the printout, and lines are
        // joined with \n. The amount is the raw amt after RM, not the two-decimal text shown on
        // screen.
        String receipt = "MID         : " + MID + "\nTID         : " + TID + "\nDate        : " + date
                + "\nTxn Type    : " + txnTypeName + "\nTxn ID      : " + nstTxnId + "\nAmount      : RM" + amt
                + "\nBank Code   : " + bankCode + "\nBank Acc No : " + bankAccNo + "\nTxn Info    : " + txnInfo
                + "\nNotes       : " + notes + "\nUpdate Notes: " + updateNotes + "\nOutlet      : " + outletName
                + "\nStatus      : " + statName;
        // A false result from BluetoothPrinter.print produces a short printer-not-connected toast;
        // the print is not retried.
        if (!BluetoothPrinter.print(receipt)) {
            Toast.makeText(this, getResources().getString(R.string.printer_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the layout toolbar as the action bar, hides its title and shows a white up arrow; this
     * runs only when the action bar is non-null.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
