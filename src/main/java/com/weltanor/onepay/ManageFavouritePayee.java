/*
 * Shows one saved favourite payee, passed in as a JSON string extra, and lets the user rename it
 * or delete it through signed server requests. edit and cancelEdit switch the screen between view
 * and edit mode. save and the delete dialog lead to editFav or deleteFav, and each of these
 * records its operation in opName before sending. When the server replies, requestCompleted uses
 * opName to choose the success toast or the failure title. The activity also acts as its own
 * idle-logout listener: an idle timeout or a session-expired reply calls Logout, and a successful
 * logout returns to Login with the task cleared.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.LogOutTimerUtil;
import com.weltanor.onepay.Utils.PriceFormat;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the Volley, logout and idle-timer listener, so network replies,
 * logout results and idle timeouts all come back to this same instance.
 */
public class ManageFavouritePayee extends AppCompatActivity implements VolleyListener , LogoutListener, LogOutTimerUtil.LogOutListener {

    /**
     * Parsed once in onCreate. editFav and deleteFav read FavTxnID, FavBeneAmt and FavNickName
     * from it again, so it must hold those keys. It stays null if the extra is not valid JSON.
     */
    private JSONObject favDetail;
    private TextView nickName;
    private EditText editNickname;
    private View editBtn, actionBtn;
    private Button deleteBtn;
    private VolleyListener volleylistener;
    private ProgressDialog loading;
    /**
     * Set to the update or delete operation name just before each request. requestCompleted
     * compares it to decide which message to show, so it must be assigned before the request is
     * sent.
     */
    private String opName;
    /**
     * The nickname as it arrived in the intent. It is used to prefill the edit box and is not
     * changed by a save, because a successful save closes the screen.
     */
    private String nickname;
    private LogoutListener logoutListener;
    /**
     * Set to true just before each request. The next call to onUserInteraction sees it, stops the
     * idle timer instead of restarting it, and then clears it.
     */
    private boolean isIdleStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_favourite_payee);

        setUpToolbar();

        volleylistener = this;
        logoutListener = this;

        TextView prodName, accNo;
        editBtn = findViewById(R.id.editBtn);
        deleteBtn = findViewById(R.id.delete);
        actionBtn = findViewById(R.id.actionBtn);
        editNickname = findViewById(R.id.editNickname);
        prodName = findViewById(R.id.prodName);
        accNo = findViewById(R.id.accNo);
        nickName = findViewById(R.id.nickName);

        try {
            // A missing key throws JSONException, which is only printed. Labels filled before the
            // failing key keep their text, and later labels stay blank.
            favDetail = new JSONObject(getIntent().getStringExtra("favouriteDetail"));
            prodName.setText(favDetail.getString("FavProdName").toUpperCase());
            accNo.setText(favDetail.getString("FavBeneAcctNo"));
            nickName.setText(favDetail.getString("FavNickName"));

            nickname = favDetail.getString("FavNickName");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Enters edit mode only. Nothing is sent until save is pressed.
     */
    public void edit (View view){
        //edit nickname
        UIHandle(true);
    }

    public void save (View view){
        //submit edit nickname
        String nickname = editNickname.getText().toString();
        // Only a zero-length string is rejected. Text made only of spaces, such as "  ", is not
        // empty and is sent to the server as the new nickname.
        if ( nickname.isEmpty()){
            // nickname empty -- alert error
            new AlertError().prompt(ManageFavouritePayee.this, "", getResources().getString(R.string.fill_the_form), false);

        }else{
            editFav(nickname);
        }
    }

    public void cancelEdit (View view){
        UIHandle(false);
    }

    public void delete (View view){
        deleteConfirmation();

    }

    /**
     * With true, the delete button, the nickname label and the action area are hidden, and the
     * edit box and its buttons are shown. With false, the view is switched back. Cancelling does
     * not clear the typed text, but entering edit mode again refills the box from the original
     * nickname.
     */
    private void UIHandle(boolean isEdit){
        if (isEdit){
            deleteBtn.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
            actionBtn.setVisibility(View.GONE);

            editBtn.setVisibility(View.VISIBLE);
            editNickname.setVisibility(View.VISIBLE);
            editNickname.setText(nickname);
            editNickname.requestFocus();

        }else{
            deleteBtn.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            actionBtn.setVisibility(View.VISIBLE);

            editBtn.setVisibility(View.GONE);
            editNickname.setVisibility(View.GONE);
        }
    }

    private void deleteConfirmation (){
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptView = inflater.inflate(R.layout.activity_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptView);

        TextView title, msg;

        title = promptView.findViewById(R.id.title);
        msg = promptView.findViewById(R.id.promptMsg);

        title.setText(getResources().getString(R.string.conformation));
        msg.setText(getResources().getString(R.string.sure_delete_fav));

        // The dialog is not cancelable, so it closes only through its buttons. OK goes straight to
        // deleteFav, which sends the request at once.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        deleteFav();

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void editFav (String nickname){
        // opName is assigned before the request so that a fast reply is still routed to the update
        // branch.
        opName = RequestBuilder.opName_updateFavPayee;

        try {
            // This makes the user's next interaction stop the idle timer while the request is
            // running.
            isIdleStop = true;
            PriceFormat priceFormat = new PriceFormat();
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            RequestBuilder requestBuilder = new RequestBuilder();

            String sessionID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
            String mID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
            String tID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
            String channel = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);
            String authKey = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);

            String refID = requestBuilder.generateRefID();
            // The signature is the SHA-512 of sessionID, authKey, mID and refID joined in that
            // exact order. refID is new for each request, so two requests with the same session
            // still get different hashes.
            String hashStr = new SHA512().hash(sessionID + authKey + mID + refID);

            // The request carries the favourite's transaction ID, the typed nickname and the
            // amount converted by priceCentFormat. A missing FavTxnID or FavBeneAmt throws
            // JSONException, which is only printed, and no request is sent.
            JSONObject jsonObject = requestBuilder.updateFavPayee(sessionID, hashStr, channel, refID, mID, tID,favDetail.getString("FavTxnID"), nickname, priceFormat.priceCentFormat(favDetail.getString("FavBeneAmt")));
            // The reply comes back through volleylistener, which is this activity, so
            // requestStarted, requestCompleted or requestEndedWithError follow.
            new VolleyClient(ManageFavouritePayee.this, volleylistener).request(RequestBuilder.opName_updateFavPayee, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteFav (){
        // Recorded so that requestCompleted shows the delete messages for this reply.
        opName = RequestBuilder.opName_deleteFavPayee;

        try {
            isIdleStop = true;
            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            PriceFormat priceFormat = new PriceFormat();
            RequestBuilder requestBuilder = new RequestBuilder();

            String sessionID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
            String mID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
            String tID = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID);
            String channel = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL);
            String authKey = sharedPreferencesUtils.getStringSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);

            String refID = requestBuilder.generateRefID();
            String hashStr = new SHA512().hash(sessionID + authKey + mID + refID);

            // Unlike editFav, the delete request sends the stored FavNickName, not anything typed
            // in the edit box.
            JSONObject jsonObject = requestBuilder.deleteFavPayee(sessionID, hashStr, channel, refID, mID, tID,
                    favDetail.getString("FavTxnID"),favDetail.getString("FavNickName"), priceFormat.priceCentFormat(favDetail.getString("FavBeneAmt")));
            new VolleyClient(ManageFavouritePayee.this, volleylistener).request(RequestBuilder.opName_deleteFavPayee, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled, which blocks further taps until requestCompleted or
     * requestEndedWithError dismisses it.
     */
    @Override
    public void requestStarted() {
        // start progress dialog
        loading = new ProgressDialog(ManageFavouritePayee.this);
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {


        try {
            // The loading dialog is dismissed first, so it closes even if reading ErrMsg throws
            // below.
            if (loading != null)
                loading.dismiss();

            Log.v("TAG", "-----GET FAV SUCCESS-----");
            Log.v("TAG", response.toString());

            // set response
            String errMsg = response.getString("ErrMsg");
            // An empty ErrMsg counts as success for both operations, and the screen closes after a
            // short toast.
            if (errMsg.isEmpty()) {
                if (opName != null) {
                    if (opName.equals(RequestBuilder.opName_updateFavPayee)) {
                        Toast.makeText(this,"Successfully Edit Info", Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (opName.equals(RequestBuilder.opName_deleteFavPayee)){
                        Toast.makeText(this,"Successfully Deleted", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else { // ErrMsg contain message

                // When Logout.checkSession treats the message as a session timeout, a dialog that
                // cannot be cancelled is shown, and its only button leads to doLogout.
                if (Logout.checkSession(errMsg)) // session out

                {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View promptView = inflater.inflate(R.layout.activity_prompt, null);

                    TextView title, msg;

                    title = promptView.findViewById(R.id.title);
                    msg = promptView.findViewById(R.id.promptMsg);
                    title.setText(getResources().getString(R.string.title_session_exp));
                    msg.setText(getResources().getString(R.string.session_exp));

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setView(promptView);

                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            doLogout();

                                        }
                                    });

// create an alert dialog
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else {
                    // For any other error, the failure title is chosen from opName, and the
                    // server's ErrMsg text is shown as the message.
                    if (opName.equals(RequestBuilder.opName_updateFavPayee)) {
                        onError(getResources().getString(R.string.title_update_fav_failed), errMsg);
                    }else if (opName.equals(RequestBuilder.opName_deleteFavPayee)) {
                        onError(getResources().getString(R.string.title_delete_fav_failed), errMsg);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError e) {
        Log.v("TAG", "VOLLEY ERROR");
        if (loading != null)
            loading.dismiss();

        // networkResponse is null when no HTTP response arrived, for example on a timeout. In that
        // case only the exception message is shown. Otherwise the message reads like "Status Code:
        // 500: " followed by the error text.
        NetworkResponse response = e.networkResponse;

        Log.v("TAG", "network response: "+response);

        if (e.networkResponse == null)
            onError(getResources().getString(R.string.get_report_failed), e.getMessage() );
        else
            onError(getResources().getString(R.string.get_report_failed),  "Status Code: " + response.statusCode + ": " + e.getMessage());

    }

    // dialog handler
    private void onError(String title, String msg) {
        // The final true is passed to AlertError.prompt. save and dialogMessage pass false.
        new AlertError().prompt(ManageFavouritePayee.this, title, msg, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The idle logout timer is started each time the activity becomes visible. This activity
        // is the listener that receives the timeout.
        LogOutTimerUtil.startLogoutTimer(this, this);
        Log.e("TAG", "OnStart () &&& Starting timer");
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Normally any touch restarts the idle timer. Right after a request was sent, the first
        // touch stops it instead, and because the flag is cleared below, the following touch
        // restarts it again.
        if(!isIdleStop) {
            LogOutTimerUtil.startLogoutTimer(this, this);
        }
        else{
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

    // logout timer
    public void doLogout() {
        // The logout is started through runOnUiThread, so it runs on the main thread whichever
        // thread calls doLogout, whether the timer or the session dialog.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Logout reports back through logoutListener, which is this activity, so
                // logoutSuccess or logoutEndedWithError follows.
                Logout lg = new Logout(ManageFavouritePayee.this, logoutListener);
                lg.doLogout("");
            }
        });

    }

    @Override
    public void logoutSuccess() {
        Intent intent = new Intent(this, Login.class);
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from Login
        // cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void logoutEndedWithError(String msg) {
        // A failed logout leaves the user on this screen with an error dialog.
        dialogMessage(getResources().getString(R.string.logout_failed), msg);
    }

    private void dialogMessage(String title, String msg) {

        new AlertError().prompt(ManageFavouritePayee.this, title, msg, false);

    }

    /**
     * The toolbar's own title is turned off and the home button is shown as an up arrow.
     */
    private void setUpToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        // to set the title manually
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // On Lollipop and later, the navigation icon is tinted white with SRC_ATOP, which
            // keeps its shape but replaces its colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable upArrow = mToolbar.getNavigationIcon();
                upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
