/*
 * Shows the most recent locally stored transaction for the logged-in merchant and terminal, and
 * logs the user out after a period without interaction. onCreate reads the MID and TID saved in
 * shared preferences, asks DatabaseHandler for the last matching transaction, and copies its date,
 * IDs, product, account and amount into the views. LogOutTimerUtil's timer starts in onStart and
 * restarts on each user interaction unless isStopIdle is set. When the timer ends, doLogout runs
 * Logout on the UI thread and the result arrives through logoutSuccess or logoutEndedWithError.
 */
package com.weltanor.onepay;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weltanor.onepay.SqliteManager.DatabaseHandler;
import com.weltanor.onepay.SqliteManager.LastTxnInfo;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewLastTxn extends AppCompatActivity implements FragmentConfigure.OnTouchStopIdle, LogoutListener, LogOutTimerUtil.LogOutListener {

    /**
     * When true, the next user interaction skips restarting the logout timer; onUserInteraction
     * then clears it, so each true value suppresses only one restart.
     */
    private boolean isStopIdle = false;
    private LogoutListener logoutListener;
    private View content_main, content_fragment;
    private String[] seperatedDataIntoArray = new String[0];
    private List<String> sku = new ArrayList<>();
    private String printValue;
    private Handler hl_timeout = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_last_txn);
        setUpToolbar();
        logoutListener = this;

        content_main = findViewById(R.id.content_main);
        content_fragment = findViewById(R.id.content_fragment);
        // Starts hidden; onBackPressed uses its visibility to choose between hiding it and closing
        // the screen.
        content_fragment.setVisibility(View.GONE);

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
        String MID = sharedPreferencesUtils.getStringSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_INFO, sharedPreferencesUtils.PREFS_MID);
        String TID = sharedPreferencesUtils.getStringSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_INFO, sharedPreferencesUtils.PREFS_TID);

        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);

        // The lookup filters by both MID and TID, so a different terminal of the same merchant
        // shows its own last transaction.
        LastTxnInfo lastTxn = databaseHandler.getLastTxn(MID, TID);

        final TextView tvTxnDate = (TextView) findViewById(R.id.txnDate);
        final TextView tvTxnID = (TextView) findViewById(R.id.txnID);
        final TextView tvRefID = (TextView) findViewById(R.id.refID);
        final TextView tvProdBiller = (TextView) findViewById(R.id.prodBiller);
        final TextView tvPhoneAcc = (TextView) findViewById(R.id.beneficiary);
        final View layoutPhoneAcc = findViewById(R.id.layoutAccPhone);
        final TextView tvTxnAmt = (TextView) findViewById(R.id.amt);

        tvTxnDate.setText(lastTxn.getTxnDateTime());
        tvTxnID.setText(lastTxn.getTxnID());
        tvRefID.setText(lastTxn.getRefID());
        tvProdBiller.setText(lastTxn.getProd());

        String phoneAcc = lastTxn.getAccPhone();
        // An empty account or phone value hides its row rather than showing a blank field.
        if (phoneAcc.isEmpty()) {
            layoutPhoneAcc.setVisibility(View.GONE);
        } else {
            layoutPhoneAcc.setVisibility(View.VISIBLE);
            tvPhoneAcc.setText(phoneAcc);
        }

        PriceFormat nf = new PriceFormat();
        // The stored amount is shown to two decimal places, with no currency label on this screen.
        tvTxnAmt.setText(nf.priceTwoDecimalPlaces(lastTxn.getAmount()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarting the timer each time the activity becomes visible means the idle countdown
        // starts fresh after returning from another screen.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press restarts the countdown, so logout happens only after a full
        // timer period with no interaction.
        if (!isStopIdle) {
            LogOutTimerUtil.startLogoutTimer(this, this);
            Log.e("TAG", "User interacting with screen");
        }
        isStopIdle = false;
    }

    @Override
    public void isStopIdle(boolean isStopIdle) {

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
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes this activity as the listener, so Logout reports back through
                // logoutSuccess or logoutEndedWithError below.
                new Logout(ViewLastTxn.this, logoutListener).doLogout("");
            }
        });
    }

    @Override
    public void logoutSuccess() {
        Intent i = new Intent(ViewLastTxn.this, Login.class);
        // CLEAR_TOP with NEW_TASK brings Login to the front and removes the activities above it,
        // so back from Login does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void logoutEndedWithError(String error) {
        dialogMessage(getResources().getString(R.string.logout_failed), error);
    }

    private void dialogMessage(String title, String body) {
        new AlertError().prompt(this, title, body, false);
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The navigation icon is tinted after home-as-up is enabled, because that call is what
            // places the icon on the toolbar.
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        Log.v("TAG", "" + content_fragment.isShown());

        // If the fragment container is on screen, back only hides it and shows the transaction
        // details again; otherwise the activity closes.
        if (content_fragment.isShown()) {
            showFragment(true);
        } else {
            finish();
        }
    }

    /**
     * Passing true shows the details and hides the container. Passing false shows the container
     * and commits a new FragmentConfigure that replaces whatever it held.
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
            fragmentTransaction.replace(R.id.content_fragment, fragmentConfigure);
            fragmentTransaction.commit();
        }
    }
}
