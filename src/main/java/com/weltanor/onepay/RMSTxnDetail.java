/*
 * Shows the details of one transaction record, which arrives as a JSON string in the report-detail
 * intent extra. onCreate sets up the toolbar and parses the JSON. It hides the phone row when the
 * phone value is empty, copies each value into the string fields and writes them to the matching
 * TextViews. The four money values are shown with an "RM" prefix after two-decimal formatting.
 * Because getString throws on an absent key, the first missing key stops the filling there, and
 * later views keep whatever the layout gave them.
 */
package com.weltanor.onepay;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.StaticValue;

import org.json.JSONException;
import org.json.JSONObject;

public class RMSTxnDetail extends AppCompatActivity {

    String MID, TID;
    /**
     * Each field starts as an empty string, so it is never null even when parsing stops before
     * reaching it.
     */
    String txnID="";
    String prodBiller="";
    String accNo="";
    String amtDeno="";
    String comm="";
    String gstCharge="";
    String serviceCharge="";
    String dateCreated="";
    String dateClose="";
    String originator="";
    String txnStatus="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rmstxn_detail);
        setUpToolbar();

        try {
            // The extra must hold a JSON object string; text that is not a valid JSON object
            // throws JSONException, and nothing below runs.
            JSONObject data = new JSONObject(getIntent().getStringExtra(StaticValue.REPORT_DETAIL));

            // show/hide phone
            View phoneView = findViewById(R.id.linearLayout10);
            // Visibility is set in both branches, so the row is shown for a non-empty number and
            // collapses, taking no space, when the value is the empty string.
            String phone = data.getString("PhoneNo");
            if (phone.isEmpty()) {
                phoneView.setVisibility(View.GONE);
            } else {
                phoneView.setVisibility(View.VISIBLE);
            }

            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            MID = sharedPreferencesUtils.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_MID);
            TID = sharedPreferencesUtils.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_TID);

            txnID = data.getString("NSTxnID"); // nstTxnID
            prodBiller = data.getString("ProdName"); // ProdName (Product Name)
            // PhoneNo is read a second time here for the text; the earlier read only decided the
            // row's visibility.
            accNo = data.getString("PhoneNo"); // Phone No
            amtDeno = data.getString("Amt");
            comm = data.getString("Commission");
            gstCharge = data.getString("GSTCharge");
            serviceCharge = data.getString("SvcCharge");
            dateCreated = data.getString("DateCreated");
            dateClose = data.getString("DateClosed");
            originator = data.getString("Originator");
            txnStatus = data.getString("Status");

            ((TextView) findViewById(R.id.txn_id)).setText(txnID);
            ((TextView) findViewById(R.id.prod_biller)).setText(prodBiller);
            ((TextView) findViewById(R.id.acc_phone)).setText(accNo);
            // Amount, commission, GST and service charge pass through priceTwoDecimalPlaces before
            // the literal RM is prefixed; dates, IDs and status are shown as received.
            PriceFormat priceFormat = new PriceFormat();
            ((TextView) findViewById(R.id.amt_deno)).setText("RM"+priceFormat.priceTwoDecimalPlaces(amtDeno));
            ((TextView) findViewById(R.id.commission)).setText("RM"+priceFormat.priceTwoDecimalPlaces(comm));
            ((TextView) findViewById(R.id.gst)).setText("RM"+priceFormat.priceTwoDecimalPlaces(gstCharge));
            ((TextView) findViewById(R.id.service_charge)).setText("RM"+priceFormat.priceTwoDecimalPlaces(serviceCharge));
            ((TextView) findViewById(R.id.date_created)).setText(dateCreated);
            ((TextView) findViewById(R.id.date_close)).setText(dateClose);
            ((TextView) findViewById(R.id.originator)).setText(originator);
            ((TextView) findViewById(R.id.txn_status)).setText(txnStatus);



        } catch (JSONException e) {
            // The error is only logged, and the screen stays open with whatever was filled before
            // the failing key.
            e.printStackTrace();
        }

    }

    /**
     * Installs the layout's toolbar as the action bar, hides its title and turns on the up arrow;
     * all of this runs only if the action bar is non-null after setSupportActionBar.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // SRC_ATOP keeps the icon's shape but paints it white; this relies on the toolbar
            // already having a navigation icon from the up setting above.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like the back button, closing this screen and returning to the one that
        // opened it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
