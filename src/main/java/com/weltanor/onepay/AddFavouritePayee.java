/*
 * Shows a form that saves a favourite payee. Product details and a prefilled account number come
 * from the launching intent, and the amount field is shown only for the BIL category. submit
 * validates the form and stores the nickname, account and amount in fields, then addFav signs and
 * sends an addFavPayee request. The shared loading dialog is shown by requestStarted and dismissed
 * by the completion callbacks. On success the screen is replaced by Dashboard; a session-expiry
 * message triggers the logout flow, and other errors appear in a dialog. The idle logout timer is
 * restarted on start and on each user interaction.
 */
package com.weltanor.onepay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.CurrencyTextWatcher;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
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

public class AddFavouritePayee extends AppCompatActivity implements VolleyListener, LogoutListener, LogOutTimerUtil.LogOutListener {
    /**
     * addFav sets this to true, so the first interaction after submitting stops the logout timer;
     * every interaction then resets it to false.
     */
    private boolean isIdleStop = false;
    private EditText ETaccNo, ETAmt;
    private ProgressDialog loading;
    /**
     * Both listener fields hold this activity; onCreate assigns them before any request or logout
     * can use them.
     */
    private VolleyListener volleylistener;
    private LogoutListener logoutListener;
    /**
     * onCreate overwrites several of these defaults with intent extras, which are null when an
     * extra is missing.
     */
    private String prodCatType = "", nickname = "", prodName = "", prodInfo = "",
            prodCode = "", prodSubcode = "", accNo = "", beneAccName = "", beneAmtDue = "";
    /**
     * The integer parsed from priceCentFormat's output, or 0 when the amount field is blank.
     */
    private int amt = 0;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow therefore behaves like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite_payee);

        setUpToolbar();

        volleylistener = this;
        logoutListener = this;
        ETaccNo = (EditText) findViewById(R.id.accNo);
        ETAmt = (EditText) findViewById(R.id.amt);

        prodCatType = getIntent().getStringExtra(StaticValue.CATEGORY_TYPE);
        prodName = getIntent().getStringExtra("prodName");
        prodCode = getIntent().getStringExtra("prodCode");
        prodSubcode = getIntent().getStringExtra("prodSubCode");
        accNo = getIntent().getStringExtra("accNo");

        // Only the BIL category shows the amount field with a CurrencyTextWatcher. Other
        // categories relabel the account field as a phone number and hide the amount.
        if (prodCatType.equals(StaticValue.BIL)) {
            ETaccNo.setHint("Account Number");
            ETaccNo.setText(accNo);
            ETAmt.setVisibility(View.VISIBLE);
            ETAmt.addTextChangedListener(new CurrencyTextWatcher());
        } else {
            ETaccNo.setHint("Phone Number");
            ETaccNo.setText(accNo);
            ETAmt.setVisibility(View.GONE);
        }

        TextView ETprodName = (TextView) findViewById(R.id.prodName);
        ETprodName.setText(prodName.toUpperCase());
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Tints the navigation icon white with SRC_ATOP so the icon's shape stays and only its
            // colour changes.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The public void method(View) signature fits an android:onClick handler declared in the
     * layout.
     */
    public void submit(View view) {
        EditText ETnickname = (EditText) findViewById(R.id.nickName);
        accNo = ETaccNo.getText().toString();
        nickname = ETnickname.getText().toString();
        if (ETAmt.getText().toString().isEmpty()){
            amt = 0;
        } else {
            String strAmt = new PriceFormat().priceCentFormat(ETAmt.getText().toString());
            // parseInt accepts only an integer string within int range; any other formatted text
            // throws NumberFormatException.
            amt = Integer.parseInt(strAmt);
        }

        //validation
        if (!accNo.isEmpty() && !nickname.isEmpty()) {
            addFav();
        } else {
            AlertError dialog = new AlertError();
            dialog.prompt(this, "", getResources().getString(R.string.fill_required_form), false);
        }
    }

    private void addFav() {
        // Set before the request starts, so the touch that dismisses the result stops the idle
        // timer instead of restarting it.
        isIdleStop = true;
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
        RequestBuilder request = new RequestBuilder();
        String sessionID = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_SESSIONID);
        String mid = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_MID);
        String tid = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_TID);
        String channelCode = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_INFO, PREFS_CHANNEL);
        String authKey = sharedPreferencesUtils.getStringSharedPreferences(this, MY_PREFS_AUTH, PREFS_AUTH_KEY);

        String origID = request.generateRefID();

        // The digest covers the session ID, auth key, merchant ID and reference ID in that order;
        // payee details are sent without being part of it.
        String plaintext = sessionID + authKey + mid + origID;
        String hash = new SHA512().hash(plaintext);

        JSONObject params = request.addFavPayee(sessionID, hash, channelCode, origID, mid, tid,
                mid, nickname, amt, prodName, prodInfo, prodCode, prodSubcode, accNo, beneAccName, beneAmtDue);

        // The stored listener is this activity, so the response comes back to requestCompleted or
        // requestEndedWithError.
        VolleyClient volleyClient = new VolleyClient(this, volleylistener);
        volleyClient.request(RequestBuilder.opName_addFavPayee, params);
    }

    @Override
    public void requestStarted() {
        loading = new ProgressDialog(this);
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            if (loading != null) {
                loading.dismiss();
            }

            Log.v("TAG", "-----ADD FAV SUCCESS-----");
            Log.v("TAG", response.toString());
            // getString throws JSONException when ErrMsg is missing; the catch only prints it,
            // leaving the form open.
            String errMsg = response.getString("ErrMsg");

            // Unlike a plain error, success is tested first here; the session check applies only
            // to non-empty messages.
            if (errMsg.isEmpty()) {
                Toast.makeText(this, "Successfully Add New Favourite", Toast.LENGTH_SHORT).show();
                gotoDashboard();
            } else {

                // A session-expiry message gets a prompt that cannot be cancelled, whose OK button
                // logs out; any other message goes to onError.
                if (Logout.checkSession(errMsg)) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.activity_prompt, null);
                    TextView title = (TextView) dialogView.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.title_session_exp));
                    TextView promptMsg = (TextView) dialogView.findViewById(R.id.promptMsg);
                    promptMsg.setText(getResources().getString(R.string.session_exp));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setView(dialogView);
                    alertDialog.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            doLogout();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    onError(getResources().getString(R.string.title_add_fav_failed), errMsg);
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

        // With no HTTP response, such as a timeout, only the Volley message is shown; otherwise it
        // reads e.g. "Status Code: 404: <message>".
        if (error.networkResponse == null) {
            onError(getResources().getString(R.string.title_add_fav_failed), error.getMessage());
        } else {
            onError(getResources().getString(R.string.title_add_fav_failed), "Status Code: " + String.valueOf(networkResponse.statusCode) + ": " + error.getMessage());
        }

    }

    private void onError(String title, String errMsg) {
        AlertError alertError = new AlertError();
        alertError.prompt(this, title, errMsg, true);
    }

    protected void onStart() {
        super.onStart();
        // The logout timer is restarted each time the form becomes visible.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    public void onUserInteraction() {
        super.onUserInteraction();
        // Each interaction restarts the timer unless a submit has just set isIdleStop.
        if (!isIdleStop) {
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
        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logout logout = new Logout(AddFavouritePayee.this, logoutListener);
                logout.doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent intent = new Intent(this, Login.class);
        // Clearing the task removes this form and everything under it, so Back cannot return after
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

    private void gotoDashboard() {
        // finish only marks this activity to close, so startActivity still runs, and Back from
        // Dashboard does not reopen the finished form.
        finish();

        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
    }


}
