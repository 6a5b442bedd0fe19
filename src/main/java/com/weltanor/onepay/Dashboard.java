/*
 * Home screen activity that shows the signed-in merchant's details and balance and routes to the
 * other screens. onCreate reads the MID and TID from preferences, clears the local database when
 * Login reports a different previous terminal, fills the header views, puts FragmentTransactions
 * in the container on a fresh start and sends a balance query. The three Volley callbacks serve
 * only that query: they show a progress dialog, then store and show the balance, force a logout on
 * an expired session, or show the error. The idle logout timer is started in onStart and restarted
 * on each touch unless FragmentConfigure has asked to skip one. Every logout path ends in
 * logoutSuccess, which restarts Login in a new task.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.BackButtonAction;
import com.weltanor.onepay.Utils.DateTime;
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

/**
 * Home screen: the merchant's name, balance and JomPAY details, the product catalogue in the
 * fragment container, and the buttons to the other jobs. It takes part in the idle logout.
 */
public class Dashboard extends AppCompatActivity implements
        VolleyListener,
        LogoutListener,
        LogOutTimerUtil.LogOutListener,
        FragmentConfigure.OnTouchStopIdle {

    /**
     * Created by requestStarted and dismissed by either completion callback; it stays null until
     * the first request starts, hence the null checks.
     */
    private ProgressDialog loading;
    /**
     * Both listeners hold this activity once onCreate has run; queryBalance and the logout calls
     * pass them on, so they must not be used before then.
     */
    private VolleyListener volleylistener;
    private LogoutListener logoutListener;
    /**
     * Set to true by FragmentConfigure through isStopIdle and cleared by onUserInteraction after a
     * single touch.
     */
    private boolean isStopIdle = false;
    private SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setUpToolbar();

        volleylistener = this;
        logoutListener = this;

        // The current terminal's identifiers, compared below with the ones Login passed in the
        // intent.
        String MID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String TID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);

        // Login sends the MID/TID of the previous sign-in; another terminal's product list is
        // dropped so the catalogue fetches its own.
        String previousMID = getIntent().getStringExtra("previousMID");
        String previousTID = getIntent().getStringExtra("previousTID");
        // Nothing is deleted unless both extras are present; if either one differs, the data is
        // cleared. For example, previous MID "A" and TID "1" against a current MID "A" and TID "2"
        // clears it.
        if (previousMID != null && previousTID != null && (!previousMID.equals(MID) || !previousTID.equals(TID))) {
            DatabaseHandler.getInstance(this).deleteDB();
        }

        ((TextView) findViewById(R.id.userFullName)).setText(sharedPreferencesUtils.getStringSharedPreferences(this,
                SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_USERFULLNAME));
        ((TextView) findViewById(R.id.jompayBillerCode)).setText(sharedPreferencesUtils.getStringSharedPreferences(this,
                SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_JOMPAYBILLERCODE));
        ((TextView) findViewById(R.id.jompayRef1)).setText(sharedPreferencesUtils.getStringSharedPreferences(this,
                SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_JOMPAYREF1));
        tvBalance = (TextView) findViewById(R.id.accBalance);

        // After a recreation the fragment manager restores whichever fragment was showing,
        // together with its back stack; replacing it here as well would throw away an open
        // favourites or printer screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, new FragmentTransactions())
                    .commit();
        }

        // Runs once per onCreate; coming back from another activity does not refresh the balance.
        queryBalance();
    }

    /**
     * Reads the session, MID, TID and channel from the info preferences and the auth key from the
     * auth preferences, then sends queryBal; the reply arrives in requestCompleted or
     * requestEndedWithError.
     */
    private void queryBalance() {
        String sessionID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
        String mid = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String tid = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
        String channel = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);
        String authKey = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);

        // The RefID is both sent and hashed: sessionID, auth key, MID and RefID in that order.
        String refID = RequestBuilder.generateTerminalTxnID();
        // TID and channel go into the request but not into the hash, so changing them does not
        // change the token.
        String authToken = new SHA512().hash(sessionID + authKey + mid + refID);

        JSONObject request = new RequestBuilder().queryBal(sessionID, authToken, channel, tid, mid, "", refID);

        // A new client is made for each request, with this activity as listener, so the loading
        // dialog and the result handling below apply to it.
        VolleyClient volleyClient = new VolleyClient(this, volleylistener);
        volleyClient.request(RequestBuilder.opName_queryBal, request);
    }

    public void howToTopup(View view) {
        startActivity(new Intent(this, HowToTopup.class));
    }

    /**
     * "Dashboard" as FromPage makes a tap open the manage screen rather than pay, because the
     * fragment pays only for "Transaction"; the back stack entry lets Back return to the
     * catalogue.
     */
    public void favourites(View view) {
        Fragment fragment = new FragmentFavouritePayeeList();
        Bundle bundle = new Bundle();
        bundle.putString("FromPage", "Dashboard");
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, fragment, "fragmentFav")
                .addToBackStack(null).commit();
    }

    /**
     * Added to the back stack so onBackPressed pops back to the catalogue instead of asking to
     * exit.
     */
    public void printer(View view) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, new FragmentConfigure())
                .addToBackStack(null).commit();
    }

    public void lastTxn(View view) {
        String MID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
        String TID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);

        // ViewLastTxn reads the stored transaction without a check, so it opens only when one is
        // stored for this MID and TID.
        if (DatabaseHandler.getInstance(this).getLastTxn(MID, TID) != null) {
            startActivity(new Intent(this, ViewLastTxn.class));
        } else {
            dialogMessage(getResources().getString(R.string.dashboard_title_last_txn),
                    getResources().getString(R.string.dashboard_no_last_txn));
        }
    }

    public void logout(View view) {
        new Logout(this, logoutListener).doLogout("");
    }

    /**
     * The report choice: one of the nine reports and a date range, today by default.
     */
    public void reports(View view) {
        LayoutInflater li = LayoutInflater.from(this);
        View reportView = li.inflate(R.layout.dialog_report_choice, null);

        // The spinner shows these IDs as its items, so a spinner position is also an index into
        // this array; the OK handler relies on that to map the selection back.
        final String[] reportIDs = new String[]{
                StaticValue.REPORT_ID_SALES_REPORT,
                StaticValue.REPORT_ID_PROD_SALES_REPORT,
                StaticValue.REPORT_ID_COMMISSION_REPORT,
                StaticValue.REPORT_ID_DAILY_SPINPOOL_SUMMARY,
                StaticValue.REPORT_ID_DAILY_SPINPOOL_DETAIL,
                StaticValue.REPORT_ID_DETAIL_TXN_REPORT,
                StaticValue.REPORT_ID_RMS_SETTLEMENT_REPORT,
                StaticValue.REPORT_ID_DAILY_SETTLEMENT_REPORT,
                StaticValue.REPORT_ID_PROD_SETTLEMENT_REPORT};

        final Spinner reportType = (Spinner) reportView.findViewById(R.id.reportType);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, reportIDs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reportType.setAdapter(adapter);

        // Both dates start as today in yyyy-MM-dd format; whatever the user types is passed on as
        // is.
        String today = new DateTime().getDate("yyyy-MM-dd");
        final EditText startDate = (EditText) reportView.findViewById(R.id.startDate);
        final EditText endDate = (EditText) reportView.findViewById(R.id.endDate);
        startDate.setText(today);
        endDate.setText(today);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(reportView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Dashboard.this, ListSalesReport.class);
                intent.putExtra(StaticValue.REPORT_ID, reportIDs[reportType.getSelectedItemPosition()]);
                intent.putExtra(StaticValue.START_DATE, startDate.getText().toString());
                intent.putExtra(StaticValue.END_DATE, endDate.getText().toString());
                startActivity(intent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A new, non-cancelable dialog is made for each request, so only the completion callbacks can
     * close it.
     */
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
            if (loading != null)
                loading.dismiss();

            Log.v("TAG", "-----QUERY BALANCE SUCCESS-----");
            Log.v("TAG", response.toString());

            // An empty ErrMsg means success. If a key is missing, JSONException is thrown and only
            // printed: the dialog is already dismissed, and the balance and stored value stay as
            // they were.
            String errMsg = response.getString("ErrMsg");
            if (errMsg.isEmpty()) {
                String csBalance = response.getString("csBalance");
                // The raw server string is stored under PREFS_ACC_BAL; only the view shows the
                // two-decimal format.
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_ACC_BAL, csBalance);
                tvBalance.setText(new PriceFormat().priceTwoDecimalPlaces(csBalance));
            } else if (Logout.checkSession(errMsg)) {
                LayoutInflater inflater = LayoutInflater.from(this);
                final View promptView = inflater.inflate(R.layout.activity_prompt, null);
                ((TextView) promptView.findViewById(R.id.title)).setText(getResources().getString(R.string.title_session_exp));
                ((TextView) promptView.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.session_exp));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptView);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        doLogout();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                dialogMessage(getResources().getString(R.string.dashboard_title_query_bal_failed), errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG", "VOLLEY ERROR");
        if (loading != null)
            loading.dismiss();

        NetworkResponse networkResponse = error.networkResponse;
        Log.v("TAG", "network response: " + networkResponse);

        // Without an HTTP response, for example on a timeout or with no connection, only the error
        // message is shown. With one, the status code is put in front, e.g. a 500 reply reads
        // "Status Code: 500: " followed by the message.
        if (error.networkResponse == null)
            dialogMessage(getResources().getString(R.string.dashboard_title_query_bal_failed), error.getMessage());
        else
            dialogMessage(getResources().getString(R.string.dashboard_title_query_bal_failed),
                    "Status Code: " + networkResponse.statusCode + ": " + error.getMessage());
    }

    private void dialogMessage(String title, String msg) {
        new AlertError().prompt(this, title, msg, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This activity is both the context and the listener, so when the timer runs out it calls
        // doLogout here.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // While isStopIdle is true, one interaction skips restarting the logout timer.
        if (!isStopIdle) {
            LogOutTimerUtil.startLogoutTimer(this, this);
            Log.e("TAG", "User interacting with screen");
        }
        // Reset after every touch, so the flag skips exactly one restart; the fragment has to set
        // it again for the next one.
        isStopIdle = false;
    }

    /**
     * Called by FragmentConfigure just before it scans or connects a printer.
     */
    @Override
    public void isStopIdle(boolean isStopIdle) {
        this.isStopIdle = isStopIdle;
    }

    /**
     * Reached from the idle timer and from the session-expiry OK button; runOnUiThread lets a
     * caller on any thread start the logout, and it runs at once when already on the UI thread.
     */
    @Override
    public void doLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Logout(Dashboard.this, logoutListener).doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent intent = new Intent(Dashboard.this, Login.class);
        // Clearing the task removes Dashboard from the stack, so Back on Login cannot return to
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void logoutEndedWithError(String error) {
        dialogMessage(getResources().getString(R.string.logout_failed), error);
    }

    /**
     * Uses the layout's toolbar as the action bar and hides the default title text.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the favourites or printer screen first; on the catalogue it asks to exit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            new BackButtonAction(this, this).exitConfirmation();
        }
    }
}
