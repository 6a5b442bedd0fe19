/*
 * Reads payment details from the intent, opens a QR scanner at once, and handles the scan result
 * in onActivityResult. The scanned text is Base64-decoded and parsed as BER-TLV. Tags are checked
 * up to three levels deep, and the card PAN and authorisation cryptogram are collected. If all
 * checks pass, it closes itself and starts QRReview with the original extras plus these two
 * values. A failed check or any parse exception shows an error alert instead.
 */
package com.weltanor.onepay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltanor.onepay.Utils.AlertError;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.HexUtil;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentTypeScanQR extends AppCompatActivity{

    /**
     * These extras are copied from the incoming intent and passed on unchanged to QRReview in
     * openReview.
     */
    String accNo, phoneNo, actType, paramsCatType, prodDesc, productCurrency;
    String prodCode, prodSubCode, amt, merchantCharge;
    String CSFAmt;
    String totalAmt, prodAmt;

    private long scanTimeout = 45000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_q_r);

        prodCode = getIntent().getStringExtra("prodCode");
        prodSubCode = getIntent().getStringExtra("prodSubCode");
        CSFAmt = getIntent().getStringExtra("CSFAmt");
        totalAmt = getIntent().getStringExtra("totalAmt");
        amt = getIntent().getStringExtra("prodAmt");
        merchantCharge = getIntent().getStringExtra(StaticValue.MERCHANT_CHARGE);
        accNo = getIntent().getStringExtra("accNo");
        phoneNo = getIntent().getStringExtra("phoneNo");
        actType = getIntent().getStringExtra("actType");
        paramsCatType = getIntent().getStringExtra("paramsCatType");
        prodDesc = getIntent().getStringExtra("prodDesc");
        productCurrency = getIntent().getStringExtra(StaticValue.PRODUCT_CURRENCY);

        // prodAmt must be a numeric string, because parseDouble throws otherwise. For "12.50", the
        // value times 100 is 1250.0, and the "0.#" pattern formats it as "1250". A value with one
        // leftover fraction digit, such as 1234.5, keeps that digit.
        double tempAmt = Double.parseDouble(amt) * 100;
        DecimalFormat df=new DecimalFormat("0.#");
        prodAmt = df.format(tempAmt);

        scanQR();

    }

    private void scanQR(){

        // The scan uses ScannerActivity as its capture screen, and the result is returned to
        // onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(PaymentTypeScanQR.this);
        // Scan related configs
        integrator.setCaptureActivity(ScannerActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not belong to the scanner, and
        // those are passed on to super.
        IntentResult Result= IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(Result!=null) {
            //Check for cancel scan
            if (Result.getContents() == null) {

                // Null contents means the user left the scanner without a code, so this screen
                // closes as well.
                Toast.makeText(PaymentTypeScanQR.this, "Scan Cancelled", Toast.LENGTH_LONG).show();
                kill_activity();

            }else{
                decodeData(Result.getContents());

            }

        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void decodeData (String data){
        try{
            // Text that is not valid Base64 throws here, and the catch at the end shows the
            // invalid-code alert.
            byte[] input = Base64.decode(data, Base64.DEFAULT);
            BerTlvParser parser = new BerTlvParser();
            List<BerTlv> list = parser.parse(input, 0, input.length).getList();

            // These default to empty strings, so if the code lacks either tag, QRReview still
            // opens with empty values.
            String cardpan = "";
            String cryptogram = "";

            // The walk is three levels deep. Top-level primitive tags are checked for the QR type,
            // children of constructed tags for the ADF name, PAN and holder name, and
            // grandchildren for the cryptogram. Deeper levels are only logged.
            for (BerTlv tlv : list) {
                if (!tlv.isConstructed()) {
                    Log.v("TAG",HexUtil.toHexString(tlv.getTag().bytes));

                    // Tags are compared as hex text without case, e.g. Integer.toHexString(ADFName)
                    // is "4f" and matches "4F".
                    if (HexUtil.toHexString(tlv.getTag().bytes).equalsIgnoreCase(Integer.toHexString(RequestBuilder.QRTypeC))) {
                        // tag 85 must carry "CPV01"
                            if (!RequestBuilder.hexToAscii(tlv.getHexValue()).equals(RequestBuilder.QRTypeValue)) {
                                // A wrong value stops decoding before openReview, so the review
                                // screen is never opened for this code.
                                new AlertError().prompt(PaymentTypeScanQR.this, getResources().getString(R.string.invalid_code), true);
                                return;
                            }

                    }
                } else {
                    Log.v("TAG",HexUtil.toHexString(tlv.getTag().bytes));

                    for (BerTlv tlv1 : tlv.getValues()) {

                        if (!tlv1.isConstructed()) {
                            Log.v("TAG",HexUtil.toHexString(tlv1.getTag().bytes));

                            if (HexUtil.toHexString(tlv1.getTag().bytes).equalsIgnoreCase(Integer.toHexString(RequestBuilder.ADFName))) {
                                // check ADF name
                                if (!RequestBuilder.hexToAscii(tlv1.getHexValue()).equals(RequestBuilder.ADFNameValue)) {
                                    // A wrong ADF name also stops decoding, and any PAN already
                                    // read is discarded.
                                    new AlertError().prompt(PaymentTypeScanQR.this, getResources().getString(R.string.invalid_adf_name), true);
                                    return;
                                }

                            }else if( HexUtil.toHexString(tlv1.getTag().bytes).equalsIgnoreCase(Integer.toHexString(RequestBuilder.CardPAN))){
                                // If the PAN tag appears more than once, the last one read is the
                                // one kept.
                                cardpan = RequestBuilder.hexToAscii(tlv1.getHexValue());


                            }else if( HexUtil.toHexString(tlv1.getTag().bytes).equalsIgnoreCase(Integer.toHexString(RequestBuilder.CardHolderName))){
                                RequestBuilder.hexToAscii(tlv1.getHexValue());


                            }


                        } else {
                            Log.v("TAG",HexUtil.toHexString(tlv1.getTag().bytes));


                            for (BerTlv tlv2 : tlv1.getValues()) {

                                if (!tlv2.isConstructed()) {
                                    Log.v("TAG", HexUtil.toHexString(tlv2.getTag().bytes));

                                    if (HexUtil.toHexString(tlv2.getTag().bytes).equalsIgnoreCase(Integer.toHexString(RequestBuilder.AuthCryptogram))) {
                                        // authorisation cryptogram
                                        cryptogram = RequestBuilder.hexToAscii(tlv2.getHexValue());

                                    }
                                } else {
                                    Log.v("TAG",HexUtil.toHexString(tlv2.getTag().bytes));

                                }

                            }
                        }
                    }
                }
            }
            // This is reached only when no check failed and no exception was thrown along the way.
            openReview(cardpan, cryptogram);

        } catch (Exception e){
            // Every exception, whether from Base64, the TLV parser or the hex conversion, ends in
            // the same invalid-code alert.
            new AlertError().prompt(PaymentTypeScanQR.this, getResources().getString(R.string.invalid_code), true);

        }
    }

    private void openReview(String cardpan, String cryptogram){
        // finish is called before the new activity starts, so this screen leaves the back stack
        // and Back from QRReview does not return to the scanner.
        finish();
        Intent intent = new Intent(this, QRReview.class);
        intent.putExtra("txnFor", "vas");
        intent.putExtra("prodCode", prodCode);
        intent.putExtra("prodSubCode", prodSubCode);
        intent.putExtra("prodAmt", amt);
        intent.putExtra(StaticValue.CSF_AMT, CSFAmt);
        intent.putExtra(StaticValue.TOTAL_AMT, totalAmt);
        intent.putExtra(StaticValue.MERCHANT_CHARGE, merchantCharge);
        intent.putExtra("accNo", accNo);
        intent.putExtra("phoneNo", phoneNo);
        intent.putExtra("actType", actType);
        intent.putExtra("paramsCatType", paramsCatType);
        intent.putExtra("prodDesc", prodDesc);
        intent.putExtra("authCryptogram", cryptogram);
        intent.putExtra("cardpan", cardpan);
        intent.putExtra(StaticValue.PRODUCT_CURRENCY, productCurrency);
        // The payment type is taken straight from this activity's own intent instead of being
        // stored in a field.
        intent.putExtra("paymentType", getIntent().getStringExtra("paymentType"));
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    public void kill_activity(){
        // Closing this activity is the only action taken, both for a cancelled scan and for the
        // Back key.
        finish();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity here, and the key event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            kill_activity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
