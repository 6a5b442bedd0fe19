/*
 * Scans a barcode or QR code through ZXing's IntentIntegrator with ScannerActivity as the capture
 * screen. The scan starts as soon as the activity is created. The scanned text is sent to the
 * server for a product check, and the server's BillInfo array goes back to the caller as the
 * activity result. A scan result flows through onActivityResult, then checkProdBarcodeQrcode, then
 * the VolleyListener callbacks, which share the loading dialog that requestStarted creates. An
 * expired session leads through doLogout to logoutSuccess, which restarts the app at Login.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

import static com.weltanor.onepay.Utils.SharedPreferencesUtils.MY_PREFS_AUTH;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.MY_PREFS_INFO;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.PREFS_AUTH_KEY;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.PREFS_CHANNEL;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.PREFS_MID;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.PREFS_SESSIONID;
import static com.weltanor.onepay.Utils.SharedPreferencesUtils.PREFS_TID;

public class AccInputScanQRBarcode extends AppCompatActivity implements VolleyListener, LogoutListener, LogOutTimerUtil.LogOutListener {

    /**
     * When true, the next user interaction calls stopLogoutTimer instead of startLogoutTimer;
     * onUserInteraction resets it to false after every interaction.
     */
    private boolean isIdleStop = false;
    /**
     * Stays null until requestStarted runs, which is why both completion callbacks check it before
     * dismissing.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_input_scan_q_r_barcode);

        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setCaptureActivity(ScannerActivity.class);
        // The scan is launched from onCreate, so the caller lands on the scanner at once and gets
        // this activity's result only after the scan and the server check.
        scanIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those fall through to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan was cancelled; the activity finishes without calling
            // setResult, so the caller receives RESULT_CANCELED.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show();
                finish();
            } else {
                checkProdBarcodeQrcode(result.getContents());
            }
        } else {
            // Not a scan result
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void checkProdBarcodeQrcode(String barcode) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
        RequestBuilder request = new RequestBuilder();

        // Values are read from the MY_PREFS_INFO store, except the auth key, which comes from
        // MY_PREFS_AUTH.
        String sessionId = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_SESSIONID);
        String merchantId = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_MID);
        String terminalId = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_TID);
        String authKey = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_AUTH, PREFS_AUTH_KEY);
        String channelCode = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_CHANNEL);

        // A fresh reference ID is made for each request and is used both in the digest and in the
        // request parameters.
        String origRefId = request.generateRefID();
        // The digest covers exactly these fields in this order, so reordering or adding a field
        // changes the hash.
        String plaintext = sessionId + authKey + channelCode + merchantId + terminalId + origRefId + barcode;
        // The auth key takes part only in this digest and is not among the parameters passed to
        // the request builder.
        String hash = new SHA512().hash(plaintext);
        // getStringExtra returns null if the launching intent did not supply these extras.
        String prodCode = getIntent().getStringExtra("prodCode");
        String prodSubCode = getIntent().getStringExtra("prodSubCode");

        JSONObject params = request.checkProdBarcodeQrcode(sessionId, hash, channelCode, terminalId, merchantId,
                prodCode, prodSubCode, barcode, origRefId);

        VolleyClient client = new VolleyClient(this, this);
        // The outcome arrives through requestCompleted or requestEndedWithError on this activity.
        client.request(RequestBuilder.opName_checkProdBarcodeQrcode, params);
    }

    @Override
    public void requestStarted() {
        loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        // The dialog cannot be cancelled, so the user cannot dismiss it while the request is in
        // flight.
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            if (loading != null) {
                loading.dismiss();
            }

            // getString throws JSONException if ErrMsg is absent; the catch below only prints it,
            // so the activity stays open with the dialog dismissed.
            String errMsg = response.getString("ErrMsg");

            // The session check runs before the empty-message test, so an expiry message always
            // leads to the logout prompt and never to the error dialog.
            if (Logout.checkSession(errMsg)) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.activity_prompt, null);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.title_session_exp));
                TextView promptMsg = (TextView) dialogView.findViewById(R.id.promptMsg);
                promptMsg.setText(getResources().getString(R.string.session_exp));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setView(dialogView);
                // Because the dialog cannot be cancelled, OK is the only way out, and it starts
                // the logout.
                alertDialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        doLogout();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                Log.v("TAG", "-----CheckProductBarcodeOrQR SUCCESS-----");
                Log.v("TAG", response.toString());
                // An empty ErrMsg means success. The BillInfo array is returned as its JSON text
                // under "result"; getJSONArray throws if BillInfo is missing.
                if (errMsg.isEmpty()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", String.valueOf(response.getJSONArray("BillInfo")));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    onError(getResources().getString(R.string.title_verify_barcode_qrcode_failed), errMsg);
                }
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

        final NetworkResponse networkResponse = error.networkResponse;
        Log.v("TAG", "network response: " + networkResponse);

        // networkResponse is null when no HTTP response came back, for example on a timeout.
        // Otherwise the status code is prefixed, giving e.g. "Status Code: 500: <message>".
        if (error.networkResponse == null) {
            onError(getResources().getString(R.string.title_verify_barcode_qrcode_failed), error.getMessage());
        } else {
            onError(getResources().getString(R.string.title_verify_barcode_qrcode_failed), "Status Code: " + String.valueOf(networkResponse.statusCode) + ": " + error.getMessage());
        }

    }

    private void onError(String title, String errMsg) {
        AlertError alertError = new AlertError();
        alertError.prompt(this, title, errMsg, true);
    }

    protected void onStart() {
        super.onStart();
        // The logout timer is started every time the activity becomes visible.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        if (!isIdleStop) {
            // With isIdleStop false, each touch calls startLogoutTimer again.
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

    @Override
    public void doLogout() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so Logout is always created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logout logout = new Logout(AccInputScanQRBarcode.this, AccInputScanQRBarcode.this);
                logout.doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent intent = new Intent(this, Login.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to this screen after
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void logoutEndedWithError(String errorMessage) {
        dialogMessage(getResources().getString(R.string.logout_failed), errorMessage);
    }

    private void dialogMessage(String title, String errMsg) {
        AlertError alertError = new AlertError();
        // Same prompt as onError, but with its last argument set to false.
        alertError.prompt(this, title, errMsg, false);
    }
}
