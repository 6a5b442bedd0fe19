/*
 * Shows the receipt for a completed sale and prints it over Bluetooth. onCreate reads the amounts
 * and product details passed in the starting Intent, saves the returned balance, fills the receipt
 * views and then calls print(). If printing fails, the receipt is swapped for the
 * FragmentConfigure screen and the reprint button is hidden until back is pressed or a
 * "bluetooth-state" broadcast with state 9 arrives. Back and the toolbar up arrow both return from
 * that screen to the receipt, while back on the receipt asks for exit confirmation. Logout results
 * come back through the LogoutListener callbacks, which open Login or show an error dialog.
 */
package com.weltanor.onepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.onepay.BluetoothPrinter.BluetoothPrinter;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.BackButtonAction;
import com.weltanor.onepay.Utils.GlobalValue;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.StaticValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSuccess extends AppCompatActivity implements LogoutListener, FragmentConfigure.OnTouchStopIdle {

    /**
     * Set once in onCreate from the Intent extras and the product detail JSON; printValue is the
     * exact text sent to the printer, both on the first print and on every reprint.
     */
    private String catType, productName, phoneAccTxn, txnAmt, srvcCharge, totalAmt, merchantCharge, prodcurrency, prodCode, prodSubCode, refID, txnID, pinInfo, printValue;
    private LogoutListener logoutListener;
    private View content_main, content_fragment;
    private Button btn_reprint;
    private String[] seperatedDataIntoArray = new String[0];
    private List<String> sku = new ArrayList<>();
    private List<String> dc = new ArrayList<>();
    private List<Bitmap> barcodeList = new ArrayList<Bitmap>();
    private Handler hl_timeout = new Handler();
    private JSONObject reqParams = new JSONObject();
    private int saleCommitCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_success);
        // Kept in a field so the anonymous Runnable in doLogout can hand this activity to Logout
        // as the listener for its result.
        logoutListener = this;

        btn_reprint = (Button) findViewById(R.id.btnReprint);
        content_main = findViewById(R.id.content_main);
        content_fragment = findViewById(R.id.content_fragment);
        // The container starts hidden, and its visibility is what onBackPressed checks to decide
        // between leaving the setup screen and asking to exit.
        content_fragment.setVisibility(View.GONE);
        // Listens on the app-local broadcast channel, so only "bluetooth-state" intents sent
        // through LocalBroadcastManager reach mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("bluetooth-state"));

        try {
            catType = getIntent().getStringExtra(StaticValue.CATEGORY_TYPE);
            productName = getIntent().getStringExtra(StaticValue.PRODUCT_DESC);
            phoneAccTxn = getIntent().getStringExtra(StaticValue.PHONE_ACC_TXN);
            txnAmt = getIntent().getStringExtra(StaticValue.TXN_AMT);
            srvcCharge = getIntent().getStringExtra(StaticValue.CSF_AMT);
            totalAmt = getIntent().getStringExtra(StaticValue.TOTAL_AMT);
            merchantCharge = getIntent().getStringExtra(StaticValue.MERCHANT_CHARGE);  // from local currency totalPayable
            prodcurrency = getIntent().getStringExtra(StaticValue.PRODUCT_CURRENCY);
            prodCode = getIntent().getStringExtra("prodCode");
            prodSubCode = getIntent().getStringExtra("prodSubCode");
            // A JSONException from either parse jumps to the catch below, which skips the rest of
            // the view setup and the first print.
            reqParams = new JSONObject(getIntent().getStringExtra("requestParams"));


            // getString throws if any of RefID, TxnID, csBalance, PinInfo or Message is absent, so
            // all five keys must be present.
            JSONObject detailProducts = new JSONObject(getIntent().getStringExtra(StaticValue.PRODUCT_DETAIL));
            refID = detailProducts.getString("RefID");
            txnID = detailProducts.getString("TxnID");
            String csBalance = detailProducts.getString("csBalance");
            pinInfo = detailProducts.getString("PinInfo");
            printValue = detailProducts.getString("Message");

            PriceFormat nf = new PriceFormat();
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            // Overwrites the stored account balance with the value from this sale, so screens that
            // read PREFS_ACC_BAL afterwards see the new balance.
            sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_ACC_BAL, csBalance);
            String currencyType = GlobalValue.getInstance().getCurrencyType();

            final LinearLayout layoutTotalPayable = (LinearLayout) findViewById(R.id.layoutTotalPayable);
            final TextView merchantCurrency = (TextView) findViewById(R.id.merchant_currency);
            final TextView totalPayable = (TextView) findViewById(R.id.totalPayable);

            // When the merchant's currency matches the product currency, the extra row is hidden.
            // When they differ, it shows merchantCharge formatted to two decimals, labelled with
            // the merchant's currency.
            if (currencyType.equals(prodcurrency)){
                layoutTotalPayable.setVisibility(View.GONE);
            }else {
                layoutTotalPayable.setVisibility(View.VISIBLE);
                totalPayable.setText(nf.priceTwoDecimalPlaces(merchantCharge));
                merchantCurrency.setText(currencyType);
            }


            final TextView tvTxnID = (TextView) findViewById(R.id.txnID);
            final TextView tvProduct = (TextView) findViewById(R.id.prodBiller);
            final TextView tvPhoneAcc = (TextView) findViewById(R.id.beneficiary);
            final View layoutPhoneAcc = findViewById(R.id.layoutAccPhone);

            tvTxnID.setText(txnID);
            tvProduct.setText(productName.toUpperCase());

            // An empty phone or account number hides its row instead of showing a blank value.
            if (phoneAccTxn.isEmpty()) {
                layoutPhoneAcc.setVisibility(View.GONE);
            } else {
                layoutPhoneAcc.setVisibility(View.VISIBLE);
                tvPhoneAcc.setText(phoneAccTxn);
            }

            final TextView tvCurrency = (TextView) findViewById(R.id.product_currency);
            final TextView tvTxnAmt = (TextView) findViewById(R.id.amt);

            tvCurrency.setText(prodcurrency);
            tvTxnAmt.setText(nf.priceTwoDecimalPlaces(txnAmt)); // format amount 000.00

            final TextView tvCsfAmt = (TextView) findViewById(R.id.srvcAmt);
            final TextView tvCsfCurrency = (TextView) findViewById(R.id.product_currency2);

            tvCsfAmt.setText(nf.priceTwoDecimalPlaces(srvcCharge));
            tvCsfCurrency.setText(prodcurrency);

            final TextView tvTotalAmt = (TextView) findViewById(R.id.totalAmt);
            final TextView tvTotalCurrency = (TextView) findViewById(R.id.product_currency3);

            tvTotalAmt.setText(nf.priceTwoDecimalPlaces(totalAmt));
            tvTotalCurrency.setText(prodcurrency);
            // Printing runs only after every view is filled, so if it fails and the setup screen
            // replaces the receipt, back returns to a complete receipt.
            print();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the work to the UI thread, so Logout is created and started there whichever thread
     * calls doLogout.
     */
    public void doLogout() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Logout(TransactionSuccess.this, logoutListener).doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent i = new Intent(TransactionSuccess.this, Login.class);
        // CLEAR_TOP removes the activities above an existing Login in the task, so back from Login
        // does not return to this receipt.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void logoutEndedWithError(String error) {
        onError(getResources().getString(R.string.logout_failed), error);
    }

    private void onError(String title, String body) {
        new AlertError().prompt(this, title, body, false);
    }

    @Override
    public void isStopIdle(boolean isStopIdle) {

    }

    @Override
    public void onBackPressed() {
        Log.v("TAG",""+content_fragment.isShown());

        // isShown is true only while the container and all its ancestors are visible, meaning the
        // printer setup screen is currently on screen.
        if(content_fragment.isShown()){
            showFragment(true);
            btn_reprint.setVisibility(View.VISIBLE);
            setUpToolbar(false);
        }else {
            new BackButtonAction(this, this).exitConfirmation();
        }
    }

    /**
     * Passing true brings back the receipt. Passing false shows the setup screen, commits a new
     * FragmentConfigure that replaces whatever the container held, and turns on the toolbar back
     * arrow.
     */
    private void showFragment(boolean isShown) {
        if (isShown) {
            content_fragment.setVisibility(View.GONE);
            content_main.setVisibility(View.VISIBLE);

        } else {
            content_fragment.setVisibility(View.VISIBLE);
            content_main.setVisibility(View.GONE);
            FragmentConfigure fragmentConfigure = new FragmentConfigure();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_fragment,fragmentConfigure);
            fragmentTransaction.commit();
            setUpToolbar(true);
        }
    }

    /**
     * Has the public void(View) shape that android:onClick handlers in a layout need.
     */
    public void ok(View v){
        gotoDashboard();
    }

    public void reprint(View v){
        print();
    }

    // With no printer connected, the printer setup opens in place of the receipt.
    private void print() {
        // BluetoothPrinter.print reports failure with false; the reprint button is then hidden
        // while the setup screen is shown.
        if (!BluetoothPrinter.print(printValue)) {
            btn_reprint.setVisibility(View.GONE);
            showFragment(false);
        }
    }

    private void gotoDashboard() {
        // Finishing first removes this receipt from the back stack, so back from Dashboard does
        // not return to it.
        finish();
        Intent dashboard = new Intent(this, Dashboard.class);
        startActivity(dashboard);
    }

    /**
     * Called with true while the setup screen shows and with false on return to the receipt, so
     * the back arrow appears only on the setup screen.
     */
    private void setUpToolbar(boolean isShowBackBtn) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            if (isShowBackBtn){
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // The navigation icon is tinted after home-as-up is enabled, because that call is
                // what places the icon on the toolbar.
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow is routed through onBackPressed, so it follows the same
        // receipt-or-exit rule as the hardware back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "state" extra reads as 0 and leaves the button unchanged.
            int state = intent.getIntExtra("state", 0);
            Log.e("Bluetooth State", "Got message: Bluetooth State: " + state);
            // state 9 makes the reprint button usable again
            if (state == 9) {
                btn_reprint.setVisibility(View.VISIBLE);
                btn_reprint.setEnabled(true);
            }
        }
    };
}
