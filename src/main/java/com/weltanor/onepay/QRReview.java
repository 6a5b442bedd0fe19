/*
 * Shows a wallet QR payment for confirmation, then carries it through sale, commit and receipt.
 * onCreate copies the payment's product, amount, account, card and currency fields from the Intent
 * into fields and fills the screen. pay, the button handler, signs a sale request, stores it in
 * reqParams and sends it with VolleyClient. The reply comes back on requestStarted,
 * requestCompleted or requestEndedWithError. An empty ErrMsg passes reqParams and the returned
 * TxnID to DoSaleCommit, and its OnSuccess callback opens TransactionSuccess and finishes this
 * screen, while a session error ends in OnLogout, whose result reaches logoutListener.
 */
package com.weltanor.onepay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.HexUtil;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.DoSaleCommit;
import com.weltanor.onepay.mVas.DoSaleCommitListener;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Review of a wallet QR payment. Pay sends DoSale with the scanned card data in Misc1, then
 * commits the sale through DoSaleCommit and opens the receipt.
 */
public class QRReview extends AppCompatActivity implements VolleyListener, DoSaleCommitListener {

    /**
     * Each is set once in onCreate from an Intent extra and is null when that extra is absent; pay
     * then throws NullPointerException on a null cardpan, authCryptogram or merchantCharge.
     */
    private String prodCode, prodSubCode, prodAmt, CSFAmt, totalAmt, merchantCharge, accNo, actType,
            paramsCatType, prodDesc, authCryptogram, cardpan, productCurrency, paymentType;
    /**
     * The last request pay built; requestCompleted commits it and OnSuccess forwards it to the
     * receipt, so both depend on pay having run first.
     */
    private JSONObject reqParams = new JSONObject();
    /**
     * Created by requestStarted and null before the first request, which is why both reply
     * callbacks test it before dismissing.
     */
    private ProgressDialog loading;

    private LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void logoutSuccess() {
            Intent intent = new Intent(QRReview.this, Login.class);
            // Clearing the task leaves Login as its only activity, so no screen of the ended
            // session stays reachable.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void logoutEndedWithError(String errorMsg) {
            // false keeps this screen open after OK.
            new AlertError().prompt(QRReview.this, getResources().getString(R.string.logout_failed), errorMsg, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrreview);
        setUpToolbar();

        prodCode = getIntent().getStringExtra("prodCode");
        prodSubCode = getIntent().getStringExtra("prodSubCode");
        prodAmt = getIntent().getStringExtra("prodAmt");
        CSFAmt = getIntent().getStringExtra(StaticValue.CSF_AMT);
        totalAmt = getIntent().getStringExtra(StaticValue.TOTAL_AMT);
        merchantCharge = getIntent().getStringExtra(StaticValue.MERCHANT_CHARGE);
        accNo = getIntent().getStringExtra("accNo");
        actType = getIntent().getStringExtra("actType");
        paramsCatType = getIntent().getStringExtra("paramsCatType");
        prodDesc = getIntent().getStringExtra("prodDesc");
        authCryptogram = getIntent().getStringExtra("authCryptogram");
        cardpan = getIntent().getStringExtra("cardpan");
        productCurrency = getIntent().getStringExtra(StaticValue.PRODUCT_CURRENCY);
        paymentType = getIntent().getStringExtra("paymentType");

        // prodAmt is shown as received, while the service charge and total are formatted to two
        // decimals.
        PriceFormat pf = new PriceFormat();
        ((TextView) findViewById(R.id.prodBiller)).setText(prodDesc);
        ((TextView) findViewById(R.id.beneficiary)).setText(accNo);
        ((TextView) findViewById(R.id.amt)).setText(prodAmt);
        ((TextView) findViewById(R.id.srvcAmt)).setText(pf.priceTwoDecimalPlaces(CSFAmt));
        ((TextView) findViewById(R.id.totalAmt)).setText(pf.priceTwoDecimalPlaces(totalAmt));
        ((TextView) findViewById(R.id.product_currency)).setText(productCurrency);
    }

    public void pay(View view) {
        SharedPreferencesUtils sp = new SharedPreferencesUtils();
        // Missing keys read as "", so the request is still built and sent with empty values.
        String sessionId = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String mid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String tid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String authKey = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String channel = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);

        RequestBuilder req = new RequestBuilder();
        String refID = req.generateRefID();
        // refID is new on each pay, so every request gets a different hash; the parts are joined
        // as sessionId, authKey, mid, refID with no separator, and changing that order changes the
        // hash.
        String hash = new SHA512().hash(sessionId + authKey + mid + refID);

        // Card PAN (5A) and cryptogram (89) as BER-TLV, each value the ASCII bytes of its text.
        byte[] tlv = new BerTlvBuilder()
                .addHex(new BerTag(RequestBuilder.CardPAN), HexUtil.toHexString(cardpan.getBytes()))
                .addHex(new BerTag(RequestBuilder.AuthCryptogram), HexUtil.toHexString(authCryptogram.getBytes()))
                .buildArray();
        // For a cardpan of "12" the value bytes are 0x31 0x32, hex 3132; cardData is the hex of
        // the whole TLV.
        String cardData = HexUtil.toHexString(tlv);

        // The amount is the merchant charge in minor units, e.g. "12.50" -> "1250".
        double amt = Double.parseDouble(merchantCharge) * 100;
        // Multiplying a double can land just off the whole number, e.g. 0.29 * 100 is
        // 28.999999999999996, which "0.#" rounds to "29". A charge with more than two decimals
        // keeps one fraction digit, e.g. "12.345" gives "1234.5", and a non-numeric charge throws
        // NumberFormatException.
        String amtCents = new DecimalFormat("0.#").format(amt);

        // accNo fills two positions and "" two others, in the order RequestBuilder.sale takes
        // them; the result replaces reqParams.
        reqParams = req.sale(sessionId, hash, channel, mid, tid, "", accNo, refID, accNo, prodCode, prodSubCode, amtCents, actType, paymentType, "", cardData);
        // This activity is both context and listener, so the outcome arrives on the VolleyListener
        // methods below.
        new VolleyClient(this, this).request(RequestBuilder.opName_sale, reqParams);
    }

    @Override
    public void requestStarted() {
        loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        // Not cancelable, so the screen stays blocked until a reply callback dismisses it.
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            if (loading != null) {
                loading.dismiss();
            }

            Log.v("TAG", "-----SALE SUCCESS-----");
            Log.v("TAG", response.toString());

            // A reply without ErrMsg, or a success without TxnID, throws JSONException, which the
            // catch only prints.
            String ErrMsg = response.getString("ErrMsg");
            if (ErrMsg.isEmpty()) {
                // The same reqParams that was sent is committed, together with the server's TxnID.
                new DoSaleCommit(this, this, this).doSaleCommit(reqParams, response.getString("TxnID"));
            } else if (Logout.checkSession(ErrMsg)) {
                LayoutInflater inflater = LayoutInflater.from(this);
                final View promptView = inflater.inflate(R.layout.activity_prompt, null);
                ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.title_session_exp));
                ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.session_exp));

                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptView);
                // The prompt cannot be cancelled, so OK, which logs out, is the only way past it.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        OnLogout();
                                    }
                                });
                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                // Any other message shows an alert and leaves the screen open, so Pay can be
                // pressed again.
                onError(getResources().getString(R.string.title_sale_failed), ErrMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG", "VOLLEY ERROR");
        if (loading != null) {
            loading.dismiss();
        }

        NetworkResponse response = error.networkResponse;
        Log.v("TAG", "network response: " + response);

        // A null networkResponse means no HTTP reply arrived, so only the message is shown;
        // otherwise the status is prefixed, e.g. "Status Code: 500: ...".
        if (error.networkResponse == null) {
            onError(getResources().getString(R.string.title_sale_failed), error.getMessage());
        } else {
            onError(getResources().getString(R.string.title_sale_failed), "Status Code: " + response.statusCode + ": " + error.getMessage());
        }
    }

    @Override
    public void OnSuccess(JSONObject object) {
        // Called with the commit result, which goes to the receipt as JSON text along with the
        // original amounts and the sent request.
        Intent intent = new Intent(this, TransactionSuccess.class);
        intent.putExtra(StaticValue.CATEGORY_TYPE, paramsCatType);
        intent.putExtra(StaticValue.PRODUCT_DETAIL, object.toString());
        intent.putExtra(StaticValue.PRODUCT_DESC, prodDesc);
        intent.putExtra(StaticValue.PHONE_ACC_TXN, accNo);
        intent.putExtra(StaticValue.TXN_AMT, prodAmt);
        intent.putExtra(StaticValue.CSF_AMT, CSFAmt);
        intent.putExtra(StaticValue.TOTAL_AMT, totalAmt);
        intent.putExtra(StaticValue.MERCHANT_CHARGE, merchantCharge);
        intent.putExtra(StaticValue.PRODUCT_CURRENCY, productCurrency);
        intent.putExtra("prodCode", prodCode);
        intent.putExtra("prodSubCode", prodSubCode);
        intent.putExtra("requestParams", reqParams.toString());
        startActivity(intent);
        // Finishing removes the review from the back stack, so Back from the receipt does not
        // return to a paid form.
        finish();
    }

    @Override
    public void OnLogout() {
        // The logout outcome is delivered to logoutListener.
        new Logout(this, logoutListener).doLogout("");
    }

    private void onError(String title, String msg) {
        new AlertError().prompt(this, title, msg, false);
    }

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
        // The up arrow acts like Back, returning to the previous screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
