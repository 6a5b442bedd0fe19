/*
 * Shows the purchase form for one product, configured from the first entry of a JSON product list
 * in the intent, and takes a sale from input to server reply. onCreate picks amount entry, a
 * denomination grid or account-only input from that entry's flags. submit checks the fields for
 * the chosen mode and calls checkQuery, which either sends an account query whose reply reaches
 * promptInfo, or opens showConfirmation directly. Confirmation resolves a payment type from a
 * bitmap, alone or through paymentTypeDialog, then doSale sends a hashed sale request. The opName
 * field tells the shared VolleyListener callbacks whether a reply belongs to a query or a sale.
 */
package com.weltanor.onepay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.LastTxnInfo;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.CurrencyTextWatcher;
import com.weltanor.onepay.Utils.DenoAdapter;
import com.weltanor.onepay.Utils.ExpandableHeightGridView;
import com.weltanor.onepay.Utils.GlobalValue;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VolleyListener for its own network replies and both logout interfaces; onCreate
 * stores this in volleylistener and logoutListener, which the request and logout helpers are
 * given.
 */
public class ProductDetail extends AppCompatActivity implements VolleyListener,LogoutListener, LogOutTimerUtil.LogOutListener {
    /**
     * Operation of the request in flight, set by queryAccInfo or doSale just before sending and
     * compared by requestCompleted and requestEndedWithError.
     */
    private String opName = "";
    /**
     * Index into product, kept as a string and parsed with Integer.parseInt by getSaleParams and
     * submit; empty means no denomination has been picked, and the non-denomination modes set it
     * to "0".
     */
    private String selectedProdIndex = "";
    private String accNo = "";
    private String email = "";
    /**
     * Amount sent in the sale request, in hundredths of merchantCharge as formatted by
     * getSaleParams; for example "10.00" becomes "1000".
     */
    private String prodAmt = "";
    private EditText et_accNo, et_amt, et_email;
    /**
     * Activation type; chooseDeno and the bottom-sheet buttons set one of the StaticValue
     * constants, while the amount-entry and account-only paths overwrite it with the product's raw
     * ActBitmap text.
     */
    private String actType = "";
    /**
     * Reference of the last request; each call to queryAccInfo or doSale draws a new one, and it
     * is part of the value hashed for that request.
     */
    private String refID = "";
    /**
     * Message shown by requestStarted; doSale and the retry path set it before sending, so the
     * dialog reads either "Loading..." or the retry number.
     */
    private String loadingText = "";
    private String productCurrency = "";
    private String paymentType = "";
    /**
     * Service charge of the chosen denomination, assigned only in chooseDeno; showConfirmation
     * adds it to the amount, and it is passed on to the success and QR screens.
     */
    private float CSFAmt;
    /**
     * Amount plus CSFAmt, computed in showConfirmation and passed on as a string to the later
     * screens.
     */
    private float totalAmt;
    /**
     * Product variants from the intent; the first entry supplies the shared configuration, and in
     * denomination mode each entry is one selectable amount.
     */
    private JSONArray product = new JSONArray();
    /**
     * Parameters of the last sale request, kept because retries resend it unchanged, the success
     * screen receives it, and storeRecepiptInfoInDB reads its date and time from it.
     */
    private JSONObject reqParams = new JSONObject();
    private ProgressDialog loading;
    private VolleyListener volleylistener;
    private List<String> deno = new ArrayList<>();
    /**
     * Mode flags set in onCreate: isDisplayAmtInput for free amount entry, isDisplayEmailInput
     * when the product asks for an email; submit branches on them.
     */
    private boolean isDisplayAmtInput, isDisplayEmailInput, isSMS = false, isAuto = false;
    /**
     * Counts resends after a sale fails with no network response.
     */
    private int retryTxnCounter = 0;
    /**
     * True when the denomination grid is shown; submit then takes its denomination branch and
     * showConfirmation shows the activation row.
     */
    private boolean isDisplayDeno = false;
    /**
     * First entry of product; its Cfg fields decide which inputs, account query, amount editing
     * and payment types this screen offers.
     */
    private JSONObject selectedProd;
    /**
     * prodCode and prodSubCode are filled from the selected entry by getSaleParams; amt holds the
     * amount before the service charge, as text.
     */
    private String favDetail, prodCode, prodSubCode, prodDesc, amt, paramsCatType;
    private View  accNoLayout;
    /**
     * Payment type codes split from CfgPymtTypeCode on "|", built when the confirmation is
     * accepted; paymentTypeDialog indexes it by how many accepted types come before the chosen
     * one.
     */
    private List<String> cfgPymtTypeCode = null;
    /**
     * Binary digits of CfgPymtTypeBitmap from hexToBinary, set when the confirmation is accepted
     * and read later by paymentTypeDialog and its buttons.
     */
    private char[] payTypeBMP;
    /**
     * Amount charged in the merchant's currency: the typed amount in amount mode and in
     * promptInfo, but the denomination's RRPAmt in denomination mode. getSaleParams derives
     * prodAmt from it.
     */
    private String merchantCharge;


    /* LOG OUT*/
    private LogoutListener logoutListener;
    /**
     * Request codes that onActivityResult uses to tell the scanner reply from the card reader
     * reply.
     */
    private static int OPEN_SCANNER = 1001, OPEN_READ_CARD = 1002;
    /**
     * Controls the bottom sheet holding the activation-type buttons; each button collapses it
     * after choosing, and onBackPressed collapses it before anything else.
     */
    BottomSheetBehavior sheetBehavior;
    @BindView(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;
    @BindView(R.id.print_pin)
    Button btn_print_pin;
    @BindView(R.id.auto)
    Button btn_auto;
    @BindView(R.id.sms)
    Button btn_sms;
    @BindView(R.id.print_sms)
    Button btn_pin_sms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // setUpToolbar and ButterKnife.bind both look up views, so they must follow
        // setContentView; layoutBottomSheet only exists after ButterKnife.bind, which
        // BottomSheetBehavior.from below needs.
        setUpToolbar();
        ButterKnife.bind(this);
        logoutListener = this;
        volleylistener = this;

        // The callback registered here ignores both state changes and sliding; the sheet's state
        // is read directly in onBackPressed instead.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        try {

            // The CATEGORY_TYPE and PRODUCT_DESC extras are passed on to the success and QR
            // screens; PRODUCT_DESC must be present, since toUpperCase is called on it directly.
            paramsCatType = getIntent().getStringExtra(StaticValue.CATEGORY_TYPE);
            prodDesc = getIntent().getStringExtra(StaticValue.PRODUCT_DESC).toUpperCase();
            final String imgid = getIntent().getStringExtra(StaticValue.IMG_ID);

            // PRODUCT_LIST must be a JSON array string; a malformed one throws JSONException,
            // caught at the end of onCreate, which leaves every input below unconfigured.
            product = new JSONArray(getIntent().getStringExtra(StaticValue.PRODUCT_LIST));
            final ImageView imageView = findViewById(R.id.logo);

            imageView.setPadding(4, 4, 4, 4);
            // Loads the product logo named by the IMG_ID extra into the header and falls back to
            // the bundled default image if loading fails.
            Picasso.get()
                    .load("http://logos.example/mobilelogo/" + imgid + ".png")
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            imageView.setImageResource(R.drawable.default_image);
                        }
                    });

            TextView prod_title = findViewById(R.id.prodName);
            prod_title.setText(prodDesc.toUpperCase());

            //PRODUCT DENO
            if (product.length() > 0) {
                // The currency and every Cfg flag come from the first entry; the other entries
                // only contribute their DenoAmt values to the grid.
                productCurrency = product.getJSONObject(0).getString("ProdCurrencyCode");
                try {
                    selectedProd = product.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                TextView productTitle = findViewById(R.id.productTitle);
                productTitle.setText(selectedProd.getString(StaticValue.PROD_DESC_LONG));

                accNoLayout = findViewById(R.id.accNoLayout);
                et_accNo = findViewById(R.id.accNo);

                String caption = selectedProd.getString("CfgBeneAcctCaption");
                // An empty CfgBeneAcctCaption hides the whole account block; otherwise the caption
                // becomes the field hint and the input bitmap below decides which controls appear.
                if (caption.isEmpty()) {
                    accNoLayout.setVisibility(View.GONE);
                } else{
                    accNoLayout.setVisibility(View.VISIBLE);
                    et_accNo.setHint(caption);
                    final ImageButton qrReader = findViewById(R.id.qrscanner);


                    // The bitmap needs at least two hex digits so that indices 5 to 7 exist. For
                    // "06" the digits are "00000110": index 7 is 0, index 6 shows the scanner
                    // button and the field, index 5 shows the field, and with both flags set the
                    // scanner button stays visible.
                    char[] accNoInputArray = hexToBinary(selectedProd.getString("CfgBeneAcctInputBitmap")).toCharArray();
                    boolean bit_i_check = false;
                    boolean bit_j_check = false;

                    if(accNoInputArray[7] == '1'){
                        et_accNo.setVisibility(View.VISIBLE);
                    } else {
                        et_accNo.setVisibility(View.GONE);
                    }
                    if(accNoInputArray[6] == '1' ){

                        qrReader.setVisibility(View.VISIBLE);
                        et_accNo.setVisibility(View.VISIBLE);

                        bit_i_check = true;
                    } else{
                        qrReader.setVisibility(View.GONE);
                    }
                    if(accNoInputArray[5] == '1'){
                        et_accNo.setVisibility(View.VISIBLE);

                        bit_j_check = true;
                    }
                    // Only when both index 6 and index 5 are set does the scanner button stay;
                    // otherwise the field is given new match-parent width params.
                    if(bit_i_check && bit_j_check){
                        ImageButton imgBtn = findViewById(R.id.qrscanner);
                        imgBtn.setVisibility(View.VISIBLE);
                    } else{
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        et_accNo.setLayoutParams(params);
                    }
                }
                et_email = findViewById(R.id.email);
                // Only a value of exactly 1 shows the email field and makes submit require it.
                if (selectedProd.getInt("CfgCustEmailEntry") == 1) {
                    isDisplayEmailInput = true;
                    et_email.setVisibility(View.VISIBLE);
                } else {
                    et_email.setVisibility(View.GONE);
                }

                final View amount_input = findViewById(R.id.amount_input);
                final EditText amtValue = findViewById(R.id.amtValue);
                //for currency input restriction
                amtValue.setText("0.00");
                amtValue.addTextChangedListener(new CurrencyTextWatcher());


                    // With CfgPymtAmtEntry 1, a first DenoAmt of 0 gives free amount entry and a
                    // non-zero one gives the grid. Without amount entry, DenoAmt 0 shows neither,
                    // which leaves account-only input, and non-zero shows the grid.
                    if (selectedProd.getInt("CfgPymtAmtEntry") == 1) {
                        final View denoPage = findViewById(R.id.pageDenoTxn);

                        if (selectedProd.getDouble("DenoAmt") == 0) {
                            //getDouble("DenoAmt") == 0 => Amount Input
                            isDisplayAmtInput = true;
                            denoPage.setVisibility(View.GONE);
                            amount_input.setVisibility(View.VISIBLE);

                            TextView prod_currency1 = findViewById(R.id.prod_currency1);
                            prod_currency1.setText("(" + productCurrency + ")");

                        } else {
                            final ExpandableHeightGridView gridView = findViewById(R.id.gridview);

                            amount_input.setVisibility(View.GONE);
                            denoPage.setVisibility(View.VISIBLE);
                            isDisplayDeno = true;

                            TextView prod_currency2 = findViewById(R.id.prod_currency2);
                            prod_currency2.setText("(" + productCurrency + ")");

                            // deno keeps the product order, so grid position i matches product
                            // entry i; chooseDeno maps a tapped position back by matching the
                            // amount text.
                            for (int i = 0; i < product.length(); i++) {
                                deno.add(product.getJSONObject(i).getString("DenoAmt"));
                            }
                            if (deno.size() > 0) {
                                gridView.setAdapter(new DenoAdapter(this, this, deno));
                                gridView.setExpanded(true);

                                // Sets the grid height to 110 pixels per row of four, since each
                                // index divisible by 4 starts a row. Five denominations hit d = 0
                                // and d = 4, giving 220; eight also give 220, and nine give 330.
                                int grid_size = 0;
                                for(int d =0; d<deno.size();d++){
                                    int rem = d%4;
                                    if(rem==0){
                                        Log.v("TAG",":::"+d);
                                        grid_size = grid_size + 110;
                                    }
                                }
                                Log.v("TAG","grid size"+grid_size);
                                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                                params.height = grid_size;
                                gridView.setLayoutParams(params);
                            }
                        }
                    } else {
                        amount_input.setVisibility(View.GONE);
                        final View denoPage = findViewById(R.id.pageDenoTxn);
                        if (selectedProd.getDouble("DenoAmt") == 0) {
                            denoPage.setVisibility(View.GONE);
                        } else {
                            final GridView gridView = findViewById(R.id.gridview);
                            denoPage.setVisibility(View.VISIBLE);
                            // Without amount entry the amount field is hidden along with its
                            // container, and unlike the branch above the grid is not set to
                            // expand; the height rule is the same.
                            amtValue.setVisibility(View.GONE);
                            isDisplayDeno = true;

                            TextView prod_currency2 = findViewById(R.id.prod_currency2);
                            prod_currency2.setText("("+productCurrency+")");

                            for (int i = 0; i < product.length(); i++) {
                                deno.add(product.getJSONObject(i).getString("DenoAmt"));
                            }
                            if (deno.size() > 0) {
                                gridView.setAdapter(new DenoAdapter(this, this, deno));
                                int grid_size = 0;
                                for(int d =0; d<deno.size();d++){
                                    int rem = d%4;
                                    if(rem==0){
                                        Log.v("TAG",":::"+d);
                                        grid_size = grid_size + 110;
                                    }
                                }
                                Log.v("TAG","grid size"+grid_size);
                                ViewGroup.LayoutParams params = gridView.getLayoutParams();
                                params.height = grid_size;
                                gridView.setLayoutParams(params);
                            }
                        }
                    }

            }
            // et_amt is the same amtValue view configured above, kept in a field for submit, the
            // scan results and the favourite prefill.
            et_amt = findViewById(R.id.amtValue);

            // A favourite prefills the account and a two-decimal amount.
            favDetail = getIntent().getStringExtra("favouriteDetail");
            // The prefill writes to et_accNo, which is only looked up when the product list is
            // non-empty.
            if (favDetail != null) {
                JSONObject fav = new JSONObject(favDetail);
                final PriceFormat pf = new PriceFormat();
                et_accNo.setText(fav.getString("FavBeneAcctNo"));
                et_amt.setText(pf.priceTwoDecimalPlaces(fav.getString("FavBeneAmt")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the idle logout timer each time the screen becomes visible; this activity serves
        // as the LogOutListener whose doLogout handles the timeout.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }


    /**
     * Restarts the logout timer on every user interaction, unless the idle
     * timer was stopped for a running sale.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // isIdleStop is only set by doSale and a successful sale reply; the first interaction
        // after that stops the timer instead of restarting it, and the reset below makes the next
        // interaction restart it.
        if(!isIdleStop) {
            LogOutTimerUtil.startLogoutTimer(this, this);
        } else {
            LogOutTimerUtil.stopLogoutTimer();
            Log.e("TAG", "Stop idle");
        }

        isIdleStop = false;

        Log.e("TAG", "User interacting with screen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TAG", "onPause()");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "onResume()");
    }

    /**
     * Set by doSale and by a successful sale reply, and cleared by the next onUserInteraction.
     */
    private boolean isIdleStop = false;

    @Override
    public void doLogout() {
        // Posts the logout to the UI thread so it proceeds the same way whether the idle timer or
        // the session-expiry dialog calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Logout(ProductDetail.this,logoutListener).doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent nextPage = new Intent(ProductDetail.this, Login.class);
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the task, so Back cannot
        // return here after logout.
        nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextPage);
    }

    @Override
    public void logoutEndedWithError(String errorMsg) {
        // Shows the logout failure with its message; the user stays on this screen.
        dialogMessage(getResources().getString(R.string.logout_failed), errorMsg);
    }

    private void dialogMessage(String title, String msg) {
        AlertError alert = new AlertError();
        alert.prompt(this,title,msg,false);
    }

    /**
     * Finds the first product entry whose DenoAmt text equals the tapped value, so with duplicate
     * amounts the earliest entry wins. It records that entry's index and CSFAmt, then disables
     * button3 when ActBitmap is "0" or defaults actType to AUTO otherwise. A pos outside deno
     * throws IndexOutOfBoundsException.
     */
    public void chooseDeno(int pos) {
        try {
            Button btn = findViewById(R.id.button3);

            for (int i = 0; i < product.length(); i++) {
                if (product.getJSONObject(i).getString("DenoAmt").equals(deno.get(pos))) {
                    selectedProdIndex = String.valueOf(i);

                    String bitmap = product.getJSONObject(i).getString("ActBitmap");
                    hexToBinary(bitmap);

                    String csfAmt = product.getJSONObject(i).getString("CSFAmt");
                    // Picking another amount replaces the service charge, so showConfirmation
                    // always uses the charge of the latest denomination chosen.
                    CSFAmt = Float.parseFloat(csfAmt);

                    // Text comparison: only the exact string "0" counts as no supported activation
                    // type.
                    if (bitmap.equals("0")) {
                        Toast.makeText(this,getResources().getString(R.string.none_supported_act_type), Toast.LENGTH_SHORT).show();
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                        actType = StaticValue.AUTO;
                    }
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the hex value as a binary string left-padded with zeros to 4 characters per hex
     * digit. For example, "0A" gives "00001010" and "1F" gives "00011111". Callers index this
     * string from the left, so for a two-digit bitmap index 7 is the lowest bit. Empty or non-hex
     * input makes BigInteger throw NumberFormatException.
     */
    public String hexToBinary(String hex) {
        // Four binary digits per hex digit, so two hex digits need eight.
        int size = hex.length() * 4;
        BigInteger val = new BigInteger(hex, 16);
        // BigInteger.toString(2) drops leading zeros, hence the padding: "01" yields "1", and
        // seven zeros are added so that index 7 exists.
        String nib = val.toString(2);

        if(nib.length() < size) {
            int padLen = size - nib.length();

            String pad = "";
            for (int i = 0; i < padLen; i++) {
                pad = pad.concat("0");
            }
            nib = pad.concat(nib);

        }
        return nib;
    }



    /**
     * Each activation button sets actType, shows or hides the account block and collapses the
     * sheet; Print PIN alone hides the account block, and the other three show it.
     */
    @OnClick(R.id.auto)
    public void auto(){

        accNoLayout.setVisibility(View.VISIBLE);
        actType  = StaticValue.AUTO;
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toast.makeText(this,getResources().getString(R.string.auto_supported_act_type), Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * The account block is hidden here, but submit in denomination mode still reads whatever text
     * the field holds.
     */
    @OnClick(R.id.print_pin)
    public void printPin(){

        accNoLayout.setVisibility(View.GONE);
        actType = StaticValue.PRINT_PIN;
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toast.makeText(this,getResources().getString(R.string.printpin_supported_act_type), Toast.LENGTH_SHORT)
                .show();
    }

    @OnClick(R.id.sms)
    public void SMS() {

        accNoLayout.setVisibility(View.VISIBLE);
        actType = StaticValue.SMS;
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toast.makeText(this,getResources().getString(R.string.sms_supported_act_type), Toast.LENGTH_SHORT)
                .show();
    }

    @OnClick(R.id.print_sms)
    public void pinSMS() {

        accNoLayout.setVisibility(View.VISIBLE);
        actType = StaticValue.PIN_SMS;
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toast.makeText(this,getResources().getString(R.string.smsprintpin_supported_act_type), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Both results fill the account field and, when the amount field's own visibility flag is
     * VISIBLE, move focus there with the cursor at the end and raise the keyboard; results other
     * than RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == OPEN_SCANNER){
            if (resultCode == RESULT_OK) {
                // The scanner returns a JSON array string; only the first object's AccountNo is
                // used, and a malformed string is caught and logged.
                String result = data.getStringExtra("result");

                try {
                    JSONArray resultObject = new JSONArray(result);
                    JSONObject obj = resultObject.getJSONObject(0);

                    et_accNo.setText(obj.getString("AccountNo"));
                    if(et_amt.getVisibility() == View.VISIBLE){
                        et_amt.requestFocus();
                        et_amt.setSelection(et_amt.getText().length());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et_amt,InputMethodManager.SHOW_IMPLICIT);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == OPEN_READ_CARD){
            if (resultCode == RESULT_OK) {
                // The card reader returns the account number as plain text, used as is.
                String result = data.getStringExtra("result");
                et_accNo.setText(result);

                if(et_amt.getVisibility() == View.VISIBLE){

                    et_amt.setSelection(et_amt.getText().length());
                    et_amt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // This path forces the keyboard open with toggleSoftInput, while the scanner
                    // path only asks for it with SHOW_IMPLICIT.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);


                }
            }
        }
    }

    /**
     * Writes a scan result straight into the account field, looked up again by id rather than
     * through the et_accNo field.
     */
    public void showResultDialogue(String scanResult){
        final EditText et_accNo = findViewById(R.id.accNo);
        et_accNo.setText(scanResult);
    }

    /**
     * Products with CfgBeneAcctInqSupport 1 query the account first, and the confirmation is
     * opened later from promptInfo; all others confirm at once with no holder name. A JSON error
     * here is only logged, so no dialog appears.
     */
    private void checkQuery(){
        try {
            if(selectedProd.getInt("CfgBeneAcctInqSupport") == 1){
                //query
                queryAccInfo(selectedProd.getString("ProdCode"),selectedProd.getString("ProdSubCode"),amt);
            } else{
                // Passing null for the holder name hides that row in the confirmation.
                showConfirmation(accNo,amt,null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the product codes to the scanner screen and expects its reply under OPEN_SCANNER.
     */
    public void scanQRCode(View view) {
        Intent nextPage = new Intent(this,AccInputScanQRBarcode.class);
        try {
            nextPage.putExtra("prodCode", selectedProd.getString("ProdCode"));
            nextPage.putExtra("prodSubCode", selectedProd.getString("ProdSubCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivityForResult(nextPage,OPEN_SCANNER);
    }

    /**
     * Checks the inputs for whichever mode onCreate chose, copies them into accNo, amt, email and
     * merchantCharge, then hands over to checkQuery. Each failed check shows one prompt and stops,
     * so nothing is sent.
     */
    public void submit(View view) {

        AlertError alert = new AlertError();
        if (isDisplayAmtInput) {

            try {
                // In amount mode actType becomes the product's raw ActBitmap text rather than an
                // activation constant; the activation row is hidden outside denomination mode, so
                // no label is needed.
                actType = selectedProd.getString("ActBitmap");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // checkQuery may show the confirmation at once; it reads selectedProdIndex and merchantCharge.
            selectedProdIndex = "0";

            if(isDisplayEmailInput) {
                if (et_accNo.getText().toString() == null || et_accNo.getText().toString().isEmpty()
                        || et_amt.getText().toString() == null || et_amt.getText().toString().isEmpty()
                        || et_email.getText().toString() == null || et_email.getText().toString().isEmpty()) {
                    alert.prompt(this, "", getResources().getString(R.string.fill_the_form), false);
                } else {

                    amt = et_amt.getText().toString();
                    // In amount mode the merchant charge equals the typed amount, which
                    // getSaleParams later scales by 100. An amount of 0 or less is refused, so a
                    // "0.00" left in the field is caught here.
                    merchantCharge = amt;
                    Double amountCheck = Double.parseDouble(amt);
                    if (amountCheck <= 0) {
                        alert.prompt(this, "", getResources().getString(R.string.invalid_amt), false);
                    } else {
                        accNo = et_accNo.getText().toString();
                        email = et_email.getText().toString();


                        checkQuery();
                    }
                }
            } else{
                if (et_accNo.getText().toString() == null || et_accNo.getText().toString().isEmpty()
                        || et_amt.getText().toString() == null || et_amt.getText().toString().isEmpty()) {
                    alert.prompt(this, "", getResources().getString(R.string.fill_the_form), false);
                } else {
                    amt = et_amt.getText().toString();
                    merchantCharge = amt;
                    Double amountCheck = Double.parseDouble(amt);
                    if (amountCheck <= 0) {
                        alert.prompt(this, "", getResources().getString(R.string.invalid_amt), false);
                    } else {
                        accNo = et_accNo.getText().toString();
                        checkQuery();
                    }
                }
            }
        } else if (isDisplayDeno) {

            // Denomination mode requires a denomination, chosen by chooseDeno, and an activation
            // type, set by chooseDeno or one of the activation buttons.
            if (actType != null && !actType.isEmpty() && !selectedProdIndex.isEmpty()) {
                // In denomination mode the account field is read without a blank check, and the
                // amounts come from the chosen entry rather than the amount field: DenoAmt becomes
                // amt and RRPAmt becomes merchantCharge, both normalised by priceTwoDecimalPlaces.
                accNo = et_accNo.getText().toString();
                try {
                    amt = product.getJSONObject(Integer.parseInt(selectedProdIndex)).getString("DenoAmt");
                    merchantCharge = product.getJSONObject(Integer.parseInt(selectedProdIndex)).getString("RRPAmt");
                    final PriceFormat pf = new PriceFormat();
                    amt = pf.priceTwoDecimalPlaces(amt);
                    merchantCharge = pf.priceTwoDecimalPlaces(merchantCharge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Email is required only for the activation types whose buttons keep the account
                // block visible (AUTO, SMS, PIN_SMS); Print PIN skips that check.
                if (actType.equals(StaticValue.AUTO) || actType.equals(StaticValue.SMS) || actType.equals(StaticValue.PIN_SMS)) {

                    if (isDisplayEmailInput) {
                        if (et_email.getText().toString() == null || et_email.getText().toString().isEmpty()) {
                            alert.prompt(this, "", getResources().getString(R.string.fill_the_form), false);
                        } else {
                            checkQuery();
                        }
                    } else {
                        checkQuery();
                    }

                } else {
                    checkQuery();
                }

            } else {
                alert.prompt(this, "", getResources().getString(R.string.choose_act_type), false);
            }
        } else {
            try {
                actType = selectedProd.getString("ActBitmap");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Account-only mode takes the sale codes from the first entry; no amount is read from
            // the screen, so amt and merchantCharge keep whatever values they already hold.
            selectedProdIndex = "0";

            if (isDisplayEmailInput) {
                if (et_accNo.getText().toString() == null || et_accNo.getText().toString().isEmpty()
                        || et_email.getText().toString() == null || et_email.getText().toString().isEmpty()) {
                    alert.prompt(this, "", getResources().getString(R.string.fill_the_form), false);
                } else {
                    accNo = et_accNo.getText().toString();
                    email = et_email.getText().toString();
                    checkQuery();
                }
            } else {
                if (et_accNo.getText().toString() == null || et_accNo.getText().toString().isEmpty()) {
                    alert.prompt(this, "", getResources().getString(R.string.fill_the_form), false);
                } else {
                    accNo = et_accNo.getText().toString();
                    checkQuery();
                }
            }
        }

    }

    /**
     * Shows the account query result and lets the user set the amount before confirming. Misc1 is
     * read as the holder name and Misc2 as the outstanding amount; a missing field stops the reads
     * there and leaves the remaining default, an empty name or 0.0.
     */
    private void promptInfo(JSONObject resObj){

        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptView = inflater.inflate(R.layout.prompt_txn_info, null);

        String name = "";
        Double outstandingAmt = 0.00;
        try {
            name = resObj.getString("Misc1");
            outstandingAmt = Double.parseDouble(resObj.getString("Misc2"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String finalName = name;
        ((TextView) promptView.findViewById(R.id.accNameHolder)).setText(name);
        ((TextView) promptView.findViewById(R.id.outstandingAmt)).setText(String.valueOf(outstandingAmt));
        ((TextView) promptView.findViewById(R.id.product_currency)).setText(productCurrency);

        final EditText amtEdit = promptView.findViewById(R.id.amtValue);

        // String.valueOf gives Java's double form, so 12.5 shows as "12.5" and 40 as "40.0", not
        // two decimals.
        final String outstandingAmtF =  String.valueOf(outstandingAmt);


        Switch swtchOutstandingPayment = promptView.findViewById(R.id.pay_outstanding);
        // Turning the switch on fills in the outstanding amount; turning it off resets the field
        // to "0.00".
        swtchOutstandingPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    amtEdit.setText(outstandingAmtF);
                } else {
                    amtEdit.setText("0.00");
                }
            }
        });
        String initialAmt;
        // The switch is usable only when something is outstanding; at 0 or below it is disabled
        // and the field starts at "0.00".
        if(outstandingAmt > 0.00){
            initialAmt = String.valueOf(outstandingAmt);
            swtchOutstandingPayment.setEnabled(true);
        }else  {
            swtchOutstandingPayment.setEnabled(false);

            initialAmt = "0.00";
        }
        try {
            // Only CfgPymtAmtEditable 1 lets the user type an amount; when the field is disabled,
            // the switch can still change its text.
            if(selectedProd.getInt("CfgPymtAmtEditable") == 1){
                amtEdit.setEnabled(true);
            } else {
                amtEdit.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The initial text is set before CurrencyTextWatcher is attached, so the watcher only sees
        // later changes such as switch toggles and typing.
        amtEdit.setText(initialAmt);

        amtEdit.addTextChangedListener(new CurrencyTextWatcher());


        // setup a dialog window
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // Tapping outside does not close the dialog; Cancel closes it and discards the query
        // result, so a new submit sends a new query.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Continue",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Continue takes the field text as both amt and merchantCharge and
                                // moves on to the confirmation with the queried holder name.
                                amt = amtEdit.getText().toString();
                                merchantCharge= amt;

                                showConfirmation(accNo,amt,finalName);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds the confirmation from the current fields and, on OK, resolves the payment type. The
     * holder-name row appears only when a name is passed, which happens after a query, and the
     * beneficiary row only when accNo is not empty.
     */
    private void showConfirmation(String accNo, String amt_, String accHolderName){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptView = inflater.inflate(R.layout.prompt_txn_confirmation, null);

        View accNameHolder = promptView.findViewById(R.id.layoutAccHolderName);
        if(accHolderName != null) {
            accNameHolder.setVisibility(View.VISIBLE);
            ((TextView) promptView.findViewById(R.id.accNameHolder)).setText(accHolderName);
        } else {
            accNameHolder.setVisibility(View.GONE);
        }

        TextView beneficiary = promptView.findViewById(R.id.beneficiary);
        final LinearLayout layoutAccPhone = promptView.findViewById(R.id.layoutAccPhone);
        if (accNo.isEmpty()){
            layoutAccPhone.setVisibility(View.GONE);
        } else {
            layoutAccPhone.setVisibility(View.VISIBLE);
            beneficiary.setText(accNo);
        }

        // The total uses the amt field, while the amount shown is amt_; both callers pass the
        // field's current value. Example: CSFAmt 0.5 and amt "10.00" give totalAmt 10.5.
        totalAmt = CSFAmt + Float.parseFloat(amt);

        final PriceFormat pf = new PriceFormat();

        String merchantCurrency = GlobalValue.getInstance().getCurrencyType();

        LinearLayout layoutAmtPayment = promptView.findViewById(R.id.layoutAmtPayable);
        TextView amtMerchantCurrency = promptView.findViewById(R.id.merchant_currency);
        TextView amtMerchantPayment = promptView.findViewById(R.id.amtPayable);
        // The merchant-currency row, showing merchantCharge, appears only when GlobalValue's
        // currency differs from the product currency.
        if(merchantCurrency.equals(productCurrency)){
            layoutAmtPayment.setVisibility(View.GONE);
        } else {
            layoutAmtPayment.setVisibility(View.VISIBLE);
            amtMerchantPayment.setText(merchantCharge);
            amtMerchantCurrency.setText(merchantCurrency);
        }

        String activationType = "";
        // Maps actType to a label; the raw ActBitmap text used in amount modes matches none of the
        // constants and leaves the label empty, but that row is only shown in denomination mode.
        if(actType.equalsIgnoreCase(StaticValue.AUTO)){
            activationType = "Auto";
        }  else if(actType.equalsIgnoreCase(StaticValue.PRINT_PIN)){
            activationType = "Print PIN";
        } else if(actType.equalsIgnoreCase(StaticValue.SMS)){
            activationType = "SMS";
        } else if(actType.equalsIgnoreCase(StaticValue.PIN_SMS)){
            activationType = "Print PIN and SMS";
        }

        TextView tv_activationType = promptView.findViewById(R.id.activationType);
        LinearLayout layoutActiveType = promptView.findViewById(R.id.layoutactiveType);
        if(isDisplayDeno) {
            layoutActiveType.setVisibility(View.VISIBLE);
            tv_activationType.setText(activationType);
        } else{
            layoutActiveType.setVisibility(View.GONE);
        }

        ((TextView) promptView.findViewById(R.id.product_currency)).setText(productCurrency);
        ((TextView) promptView.findViewById(R.id.amt)).setText(amt_);

        TextView productCurrency2 = promptView.findViewById(R.id.product_currency2);
        TextView amtServiceCharges = promptView.findViewById(R.id.srvcAmt);
        TextView productCurrency3 = promptView.findViewById(R.id.product_currency3);
        TextView amtServicePayment = promptView.findViewById(R.id.totalAmt);

        amtServicePayment.setText(pf.priceTwoDecimalPlaces(String.valueOf(totalAmt)));
        amtServiceCharges.setText(pf.priceTwoDecimalPlaces(String.valueOf(CSFAmt)));

        productCurrency2.setText(productCurrency);
        productCurrency3.setText(productCurrency);

        ((TextView) promptView.findViewById(R.id.prodBiller)).setText(prodDesc);

        // setup a dialog window
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // OK is the last step before payment; it rebuilds cfgPymtTypeCode and payTypeBMP from the
        // product on every press.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {



                                try {

                                    //get all accepted payment type list
                                    cfgPymtTypeCode = new LinkedList<String>(Arrays.asList(selectedProd.getString("CfgPymtTypeCode").split("\\|")));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String payTypeBitmap = selectedProd.getString("CfgPymtTypeBitmap");

                                    // A bitmap of exactly "0" skips the payment choice with
                                    // payment_type_NA. Otherwise, a bitmap with only index 7 set
                                    // among indices 3 to 7 sells with the first code at once, and
                                    // anything else opens paymentTypeDialog; indices 0 to 2 are
                                    // not checked.
                                    if (payTypeBitmap.equals("0")) {
                                        paymentType = RequestBuilder.payment_type_NA;
                                        doSale();
                                    } else {
                                        // payTypeBMP is kept in a field because paymentTypeDialog
                                        // and its buttons read it after this handler returns.
                                        String getPayTypeHex = hexToBinary(payTypeBitmap);
                                        payTypeBMP = getPayTypeHex.toCharArray();

                                        // index 7: cash, 6: e-monei, 5: eBP, 4: MyDebit, 3: credit card
                                        if (payTypeBMP[7] == '1' && payTypeBMP[6] == '0' && payTypeBMP[5] == '0' && payTypeBMP[4] == '0' && payTypeBMP[3] == '0') {
                                            paymentType = cfgPymtTypeCode.get(0);
                                            doSale();
                                        } else {
                                            paymentTypeDialog();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Layout click handler; asks before leaving, like the back button.
     */
    public void cancel(View view) {
        cancelConfirmation();
    }

    /**
     * OK finishes the activity without sending anything; Cancel only closes the dialog.
     */
    private void cancelConfirmation(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptView = inflater.inflate(R.layout.activity_prompt, null);

        // setup a dialog window
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.conformation));
        ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.sure_cancel));

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ProductDetail.this.finish();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends an account information query for the product and amount; the reply comes back through
     * requestCompleted or requestEndedWithError.
     */
    private void queryAccInfo(String prodCode, String prodSubCode, String amt){

        // The opName field decides how requestCompleted routes the reply (promptInfo for a query).
        opName = RequestBuilder.opName_getTxnInfo;
        // A null amt, which is possible before any amount has been read, is sent as "0".
        String getamt = amt == null? "0":amt;

        SharedPreferencesUtils sp = new SharedPreferencesUtils();
        // Session, merchant, terminal, auth key and channel are read from shared preferences on
        // every request.
        String sessionId = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String mid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String tid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String authKey = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String channel = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);

        RequestBuilder req = new RequestBuilder();
        refID = req.generateRefID();
        // The hash is SHA512 over sessionId, authKey, mid and refID joined in that order, so the
        // fresh refID gives each query a new hash.
        String sha = sessionId+authKey+mid+refID;
        SHA512 hashSHA = new SHA512();
        String hash = hashSHA.hash(sha);

        // The query always declares payment_type_CS, whatever payment types the product accepts.
        String paymentType = RequestBuilder.payment_type_CS;
        JSONObject requestParams =  req.queryVasAccInfo(sessionId,hash, channel, mid, tid, "", accNo, refID, accNo, prodCode, prodSubCode, getamt, actType,  paymentType, "");
        new VolleyClient(this,volleylistener).request(RequestBuilder.opName_getTxnInfo,requestParams);
    }

    //==============================DO SALE===================================

    private void doSale() {
        // isIdleStop makes the next user interaction stop the logout timer rather than restart it
        // while the sale is in flight.
        opName = RequestBuilder.opName_sale;

        isIdleStop = true;
        // getSaleParams must run first because it fills prodCode, prodSubCode and prodAmt, which
        // req.sale below reads.
        getSaleParams();

        SharedPreferencesUtils sp = new SharedPreferencesUtils();
        String sessionId = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String mid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String tid = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String authKey = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);
        String channel = sp.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);

        RequestBuilder req = new RequestBuilder();
        // Each doSale draws a fresh refID and hash; only the automatic retries reuse the previous
        // ones.
        refID = req.generateRefID();
        String sha = sessionId + authKey+mid+refID;
        SHA512 hashSHA = new SHA512();
        String hash = hashSHA.hash(sha);

        String invoice = "";
        String custromerIP = "";

        // accNo is passed in two argument positions. The amount sent is prodAmt, derived from
        // merchantCharge by getSaleParams, not from amt.
        reqParams =  req.sale(sessionId,hash, channel, mid, tid, "", accNo, refID, accNo, prodCode, prodSubCode, prodAmt,actType, this.paymentType, invoice, custromerIP);

        loadingText = "Loading...";
        submitDoSale();
    }

    private void getSaleParams() {

        try {

            // selectedProdIndex must be a numeric string within range; empty text throws
            // NumberFormatException, and an index past the end throws JSONException, which is
            // caught and logged.
            prodCode = product.getJSONObject(Integer.parseInt(selectedProdIndex)).getString("ProdCode");
            prodSubCode = product.getJSONObject(Integer.parseInt(selectedProdIndex)).getString("ProdSubCode");
            // Converts merchantCharge to hundredths: "10.00" gives 1000.0, which the "0.#" pattern
            // formats as "1000". The pattern keeps at most one decimal digit and drops a trailing
            // ".0".
            double amt = Double.parseDouble(merchantCharge) * 100;
            DecimalFormat format = new DecimalFormat("0.#");
            prodAmt = format.format(amt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void submitDoSale(){
        // Sends reqParams exactly as built; the retry path calls this again without rebuilding it.
        new VolleyClient(this,volleylistener).request(RequestBuilder.opName_sale,reqParams);

    }

    //==============================VOLLEY===================================
    @Override
    public void requestStarted() {
        // Shows a non-cancelable progress dialog with loadingText; each call creates a new dialog
        // in the loading field, and the reply handlers dismiss whichever one is current.
        loading = new ProgressDialog(this);
        loading.setMessage(loadingText);
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {

        // The progress dialog is dismissed first, so the result dialogs or the next screen replace
        // it.
        try {
            if(loading!=null) {
                loading.dismiss();
            }

            Log.v("TAG", "-----SALE SUCCESS-----");
            Log.v("TAG",response.toString());

            // An empty ErrMsg means success; a reply without ErrMsg throws JSONException and is
            // only logged, so the screen stays as it is.
            String ErrMsg = response.getString("ErrMsg");
            if(ErrMsg.isEmpty()){
                // A query reply opens promptInfo; any other operation is treated as a sale and
                // opens TransactionSuccess, and this activity is not finished.
                if(opName.equals(RequestBuilder.opName_getTxnInfo)){
                    promptInfo(response);
                } else {
                    isIdleStop = true;
                    final Intent intent = new Intent(this, TransactionSuccess.class);
                    intent.putExtra(StaticValue.CATEGORY_TYPE, paramsCatType);
                    intent.putExtra(StaticValue.PRODUCT_DETAIL, response.toString());
                    intent.putExtra(StaticValue.PRODUCT_DESC, prodDesc);
                    intent.putExtra(StaticValue.PHONE_ACC_TXN, accNo);
                    intent.putExtra(StaticValue.TXN_AMT, amt);
                    intent.putExtra(StaticValue.CSF_AMT, String.valueOf(CSFAmt));
                    intent.putExtra(StaticValue.TOTAL_AMT, String.valueOf(totalAmt));
                    intent.putExtra(StaticValue.MERCHANT_CHARGE, merchantCharge);
                    intent.putExtra(StaticValue.PRODUCT_CURRENCY, productCurrency);
                    intent.putExtra("prodCode", prodCode);
                    intent.putExtra("prodSubCode", prodSubCode);
                    // The success screen gets the exact request JSON, including refID, along with
                    // the amounts computed on this screen.
                    intent.putExtra("requestParams", reqParams.toString());
                    startActivity(intent);
                }
            }else{

                // Logout.checkSession decides from ErrMsg whether the session has ended; if so, OK
                // is the only choice, and it logs out.
                if (Logout.checkSession(ErrMsg)) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    final View promptView = inflater.inflate(R.layout.activity_prompt, null);
                    ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.title_session_exp));
                    ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.session_exp));

                    // setup a dialog window
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                    alertDialogBuilder.setView(promptView);
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            doLogout();
                                        }
                                    });
                    // create an alert dialog
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Other errors are shown under the query or the sale title, chosen by opName,
                    // and the user may submit again.
                    if(opName.equals(RequestBuilder.opName_getTxnInfo)){

                        onError(getResources().getString(R.string.title_query_failed), response.getString("ErrMsg"));
                    }   else{

                        onError(getResources().getString(R.string.title_sale_failed), response.getString("ErrMsg"));
                    }

                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG","VOLLEY ERROR");

        if(loading!=null) {
            loading.dismiss();
        }

        // A null networkResponse means no HTTP reply arrived; a non-null one carries a status code
        // and is shown at once without any retry.
        NetworkResponse response = error.networkResponse;
        Log.v("TAG","network response: "+response);

        if (error.networkResponse == null) {

            // A failed account query is shown, not resent. Only sales that fail with no network
            // response are resent, up to three times: the counter goes 0, 1, 2 and the labels
            // read "Retry (1)" to "Retry (3)". Each resend reuses
            // reqParams, so the same refID and hash go out again. The counter is never reset, so
            // the three retries are shared by every sale of this activity instance.
            if (opName.equals(RequestBuilder.opName_getTxnInfo)) {
                // A failed query is shown with Volley's message; a new submit sends a fresh query.
                onError(getResources().getString(R.string.title_query_failed), error.getMessage());
            } else if (retryTxnCounter < 3) {

                loadingText = "Retry (" + (retryTxnCounter + 1) + ")";
                submitDoSale();
                retryTxnCounter++;

            } else {
                // Once the retries are used up, the request is saved as the last transaction, with
                // an empty receipt and transaction id, before the user is sent to the dashboard.
                storeRecepiptInfoInDB("","",prodDesc, accNo,amt, refID);

                LayoutInflater inflater = LayoutInflater.from(this);
                final View promptView = inflater.inflate(R.layout.activity_prompt, null);
                ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.title_sale_undefined));
                ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.sale_undefined));

                // setup a dialog window
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptView);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        gotoDashboard();
                                    }
                                });
                // create an alert dialog
                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            // Shows the HTTP status code and Volley's message under the sale-failed title.
            onError(getResources().getString(R.string.title_sale_failed), "Status Code: "+response.statusCode+": "+error.getMessage());
        }
    }

    /**
     * Offers one control per accepted payment type. cfgPymtTypeCode holds codes only for set bits,
     * ordered from index 7 down to index 3, so each button's code position is the number of set
     * bits at higher indices. Example: "07" sets indices 5, 6 and 7, so with codes "A|B|C" cash
     * gets A, the emonei buttons B and the ebp buttons C.
     */
    private void paymentTypeDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final View promptView = inflater.inflate(R.layout.activity_prompt_payment_mode, null);

        // setup a dialog window
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        // create an alert dialog
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog is shown before its buttons are wired and labelled; the changes below still
        // apply, because they act on views inside the shown dialog.
        alertDialog.show();

        //Cash
        Button btn_cash = promptView.findViewById(R.id.btn_cash);

        // The buttons capture this reference to the list built by the confirmation's OK handler.
        final List<String> finalCfgPymtTypeCode = cfgPymtTypeCode;
        btn_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Cash is visible only when index 7 is set, and it is the first accepted type, so
                // its code is at position 0.
                paymentType = finalCfgPymtTypeCode.get(0);
                doSale();
            }
        });

        //emonei
        final View emonei = promptView.findViewById(R.id.emonei);
        Button btn_emonei_card = promptView.findViewById(R.id.btn_em_card);
        btn_emonei_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // The emonei code follows cash when cash is accepted: position 1 if index 7 is
                // set, otherwise 0.
                if(payTypeBMP[7] != '1'){ //bit 8 checking
                    paymentType = finalCfgPymtTypeCode.get(0); //int = 0 (first postion)of list
                } else{
                    paymentType = finalCfgPymtTypeCode.get(1);
                }

                doSale();
            }
        });

        Button btn_emonei_qr = promptView.findViewById(R.id.btn_em_qr);
        btn_emonei_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if(payTypeBMP[7] != '1'){ //bit 8 checking
                    paymentType = finalCfgPymtTypeCode.get(0); //int = 0 (first postion)of list
                } else{
                    paymentType = finalCfgPymtTypeCode.get(1);
                }

                // getSaleParams refreshes prodCode and prodSubCode just before they are put into the
                // intent.
                getSaleParams();
                // The QR path hands the sale to PaymentTypeScanQR instead of calling doSale; its
                // prodAmt extra carries amt, not the scaled prodAmt field.
                Intent nextPage = new Intent(ProductDetail.this, PaymentTypeScanQR.class);
                nextPage.putExtra("txnFor", "vas");
                nextPage.putExtra("prodCode", prodCode);
                nextPage.putExtra("prodSubCode", prodSubCode);
                nextPage.putExtra("prodAmt", amt);
                nextPage.putExtra("CSFAmt", String.valueOf(CSFAmt));
                nextPage.putExtra("totalAmt", String.valueOf(totalAmt));
                nextPage.putExtra(StaticValue.MERCHANT_CHARGE, merchantCharge);
                nextPage.putExtra("accNo", accNo);
                nextPage.putExtra("actType", actType);
                nextPage.putExtra("paramsCatType", paramsCatType);
                nextPage.putExtra("prodDesc", prodDesc);
                nextPage.putExtra("paymentType", paymentType);
                nextPage.putExtra(StaticValue.PRODUCT_CURRENCY, productCurrency);
                startActivity(nextPage);
            }
        });

        //ebp
        View ebp = promptView.findViewById(R.id.ebp);
        Button btn_ebp_card = promptView.findViewById(R.id.btn_ebp_card);
        btn_ebp_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // The ebp position counts the accepted types at indices 7 and 6, giving 0, 1 or 2.
                if(payTypeBMP[7] != '1'){ //bit 8 checking
                    if (payTypeBMP[6] != '1') {
                        paymentType = finalCfgPymtTypeCode.get(0); //int = 0 acc to positon in list
                    } else {
                        paymentType = finalCfgPymtTypeCode.get(1);
                    }
                } else {
                    if (payTypeBMP[6] != '1') {
                        paymentType = finalCfgPymtTypeCode.get(1);
                    } else {
                        paymentType = finalCfgPymtTypeCode.get(2);
                    }
                }

                doSale();
            }
        });
        Button btn_ebp_qr = promptView.findViewById(R.id.btn_ebp_qr);
        btn_ebp_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if(payTypeBMP[7] != '1'){ //bit 8 checking
                    if (payTypeBMP[6] != '1') {
                        paymentType = finalCfgPymtTypeCode.get(0); //int = 0 acc to positon in list
                    } else {
                        paymentType = finalCfgPymtTypeCode.get(1);
                    }
                } else {
                    if (payTypeBMP[6] != '1') {
                        paymentType = finalCfgPymtTypeCode.get(1);
                    } else {
                        paymentType = finalCfgPymtTypeCode.get(2);
                    }
                }

                // Same position rule as the ebp card button, then the sale continues in
                // PaymentTypeScanQR with the same extras as the emonei QR path.
                getSaleParams();
                Intent nextPage = new Intent(ProductDetail.this, PaymentTypeScanQR.class);
                nextPage.putExtra("txnFor", "vas");
                nextPage.putExtra("prodCode", prodCode);
                nextPage.putExtra("prodSubCode", prodSubCode);
                nextPage.putExtra("prodAmt", amt);
                nextPage.putExtra("CSFAmt", String.valueOf(CSFAmt));
                nextPage.putExtra("totalAmt", String.valueOf(totalAmt));
                nextPage.putExtra(StaticValue.MERCHANT_CHARGE, merchantCharge);
                nextPage.putExtra("accNo", accNo);
                nextPage.putExtra("actType", actType);
                nextPage.putExtra("paramsCatType", paramsCatType);
                nextPage.putExtra("prodDesc", prodDesc);
                nextPage.putExtra("paymentType", paymentType);
                nextPage.putExtra(StaticValue.PRODUCT_CURRENCY, productCurrency);
                startActivity(nextPage);
            }
        });

        //mydebit
        Button btn_my_debit = promptView.findViewById(R.id.btn_mydebit);
        btn_my_debit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                // MyDebit counts the set bits at indices 7, 6 and 5, giving positions 0 to 3; the
                // nested tests spell out all eight combinations.
                if(payTypeBMP[7] != '1'){ //bit 8 checking
                    if (payTypeBMP[6] != '1') {
                        if (payTypeBMP[5] != '1') {
                            paymentType = finalCfgPymtTypeCode.get(0); //int = 0 (first postion)of list
                        } else {
                            paymentType = finalCfgPymtTypeCode.get(1);
                        }
                    } else {
                        if (payTypeBMP[5] != '1') {
                            paymentType = finalCfgPymtTypeCode.get(1);
                        } else {
                            paymentType = finalCfgPymtTypeCode.get(2);
                        }
                    }
                } else {
                    if (payTypeBMP[6] != '1') {
                        if (payTypeBMP[5] != '1') {
                            paymentType = finalCfgPymtTypeCode.get(1);
                        } else {
                            paymentType = finalCfgPymtTypeCode.get(2);
                        }
                    } else {
                        if (payTypeBMP[5] != '1') {
                            paymentType = finalCfgPymtTypeCode.get(2);
                        } else {
                            paymentType = finalCfgPymtTypeCode.get(3);
                        }
                    }
                }
                doSale();
            }
        });

        //creditcard
        Button btn_credit_card = promptView.findViewById(R.id.btn_creditcard);
        btn_credit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Credit card's position is the count of set bits among 7, 6, 5 and 4.
                int position = 0;
                // Example: "1F" gives "00011111", with indices 3 to 7 all set, so credit card
                // takes position 4.
                for (int bit = 4; bit <= 7; bit++) {
                    if (payTypeBMP[bit] == '1') {
                        position++;
                    }
                }
                // The position indexes finalCfgPymtTypeCode, which needs one code for each set bit
                // from index 7 to index 3.
                paymentType = finalCfgPymtTypeCode.get(position);
                doSale();
            }
        });

        List<String> cfgPymtTypeName = null;
        try {
            // Names are split the same way as codes and consumed from the front as each visible
            // control is labelled, so they must follow the same order, from index 7 down to index
            // 3.
            cfgPymtTypeName = new LinkedList<String>(Arrays.asList(selectedProd.getString("CfgPymtTypeName").split("\\|")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each set bit shows its control and takes the next name; the emonei and ebp groups put
        // the name on a title and keep separate card and QR buttons.
        if(payTypeBMP[7] == '1'){
            btn_cash.setVisibility(View.VISIBLE);
            btn_cash.setText(cfgPymtTypeName.get(0));
            cfgPymtTypeName.remove(0);
        } else {
            btn_cash.setVisibility(View.GONE);
        }
        if(payTypeBMP[6] == '1'){
            emonei.setVisibility(View.VISIBLE);
            TextView prod_payType = promptView.findViewById(R.id.brandTitle);
            prod_payType.setText(cfgPymtTypeName.get(0));
            cfgPymtTypeName.remove(0);
        } else {
            emonei.setVisibility(View.GONE);

        }
        if(payTypeBMP[5] == '1'){
            ebp.setVisibility(View.VISIBLE);
            TextView prod_payType = promptView.findViewById(R.id.brandTitleEBP);
            prod_payType.setText(cfgPymtTypeName.get(0));
            cfgPymtTypeName.remove(0);
        } else {
            ebp.setVisibility(View.GONE);

        }
        if(payTypeBMP[4] == '1'){
            btn_my_debit.setVisibility(View.VISIBLE);
            btn_my_debit.setText(cfgPymtTypeName.get(0));
            cfgPymtTypeName.remove(0);
        } else {
            btn_my_debit.setVisibility(View.GONE);
        }
        if(payTypeBMP[3] == '1'){
            btn_credit_card.setVisibility(View.VISIBLE);
            btn_credit_card.setText(cfgPymtTypeName.get(0));
            cfgPymtTypeName.remove(0);
        } else {
            btn_credit_card.setVisibility(View.GONE);
        }

    }

    /*================= RECEIPT TYPE =======================*/

    private void onError(String title, String msg){
        AlertError alert = new AlertError();
        alert.prompt(this,title,msg, false);
    }

    /**
     * Keeps a single last-transaction record per merchant and terminal id: an existing record is
     * deleted first, and the new one is added only if exactly one row was deleted; when none is
     * stored, it is added directly.
     */
    private void storeRecepiptInfoInDB(String receiptValue, String txnID, String prodName, String accNo, String amt, String refNo) {

        try {



            SharedPreferencesUtils sp = new SharedPreferencesUtils();

            String mid = sp.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_MID);
            String tid = sp.getStringSharedPreferences(this,
                    SharedPreferencesUtils.MY_PREFS_INFO,
                    SharedPreferencesUtils.PREFS_TID);

            // The last transaction is looked up by the merchant and terminal ids read above.
            DatabaseHandler db = DatabaseHandler.getInstance(this);
            LastTxnInfo lastTxnInfo = db.getLastTxn(mid, tid);

            if (lastTxnInfo != null) {

                int deletedCount = db.deleteLastTxn(lastTxnInfo.getId());

                if (deletedCount == 1) {

                    // The timestamp joins the TxnDate and TxnTime values of reqParams with a
                    // space; if either key is absent, JSONException stops the save and no record
                    // is added.
                    db.addLastTxn(new LastTxnInfo(
                            receiptValue,
                            mid,
                            tid,
                            txnID,
                            prodName,
                            accNo,
                            amt,
                            refNo,
                            reqParams.toString(),
                            reqParams.getString(RequestBuilder.key_TxnDate) + " " + reqParams.getString(RequestBuilder.key_TxnTime)));
                }

            } else {

                db.addLastTxn(new LastTxnInfo(
                        receiptValue,
                        mid,
                        tid,
                        txnID,
                        prodName,
                        accNo,
                        amt,
                        refNo,
                        reqParams.toString(),
                        reqParams.getString(RequestBuilder.key_TxnDate) + " " + reqParams.getString(RequestBuilder.key_TxnTime)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotoDashboard(){
        // finish runs before Dashboard starts, so Back from the dashboard does not return here.
        finish();
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded activation sheet; only when the sheet is not expanded
        // does it ask whether to cancel.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else {
            cancelConfirmation();
        }
    }

    private void setUpToolbar() {
        // Needs main_toolbar from the layout, so this must run after setContentView.
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){

            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The navigation icon exists once home-as-up is enabled above; it is then tinted
            // white.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so it also collapses the sheet or asks for
        // confirmation first.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
