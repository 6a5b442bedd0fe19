/*
 * Sends a commit-sale request and passes the server's answer back to a DoSaleCommitListener.
 * doSaleCommit reads the session ID, MID and auth key from shared preferences and hashes them with
 * the reference ID into a token. It builds the body with RequestBuilder.saleCommit and hands it to
 * a VolleyClient, with this object registered as the VolleyListener. requestStarted opens a
 * progress dialog, which both result callbacks dismiss through the shared loading field. An empty
 * ErrMsg leads to OnSuccess, a session error to a prompt whose OK calls OnLogout, and any other
 * failure to an AlertError prompt.
 */
package com.weltanor.onepay.mVas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Logout;
import com.weltanor.onepay.R;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DoSaleCommit implements VolleyListener {

    private Activity activity;
    private Context context;
    /**
     * Stays null until requestStarted runs, which is why both result callbacks check it before
     * dismissing.
     */
    private ProgressDialog loading;
    private VolleyListener volleylistener;
    private DoSaleCommitListener doSaleCommitListener;
    private JSONObject reqParams = new JSONObject();

    public DoSaleCommit(Activity activity, Context context, DoSaleCommitListener doSaleCommitListener){
        this.activity = activity;
        this.context = context;
        this.doSaleCommitListener = doSaleCommitListener;

        // Registers this object as the receiver of the client's callbacks, so requestStarted,
        // requestCompleted and requestEndedWithError below handle this request.
        this.volleylistener = this;
    }

    public void doSaleCommit (JSONObject reqParams, String txnID){
        try {
            this.reqParams = reqParams;

            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            String sessionID = sharedPreferencesUtils.getStringSharedPreferences(context, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID);
            String mid = sharedPreferencesUtils.getStringSharedPreferences(context, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID);
            String auth_key = sharedPreferencesUtils.getStringSharedPreferences(context, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY);

            SHA512 sha512 = new SHA512();
            // The token is the hash of sessionID, auth_key, mid and RefID joined in exactly that
            // order; any change in order or content yields a different token. Here mid comes from
            // preferences, while the MID sent in the body comes from reqParams.
            String authToken = sha512.hash(sessionID+auth_key+mid+reqParams.getString(RequestBuilder.key_RefID));

            RequestBuilder requestBuilder = new RequestBuilder();
            // Arguments follow saleCommit's parameter order, where mid comes before tid. getString
            // throws JSONException when any of these fifteen keys is missing from reqParams.
            // Execution then jumps to the catch: no request is sent, no dialog is shown and the
            // listener is never called.
            JSONObject params = requestBuilder.saleCommit(sessionID, authToken, reqParams.getString(RequestBuilder.key_channel), reqParams.getString(RequestBuilder.key_MID), reqParams.getString(RequestBuilder.key_TID),
                    reqParams.getString(RequestBuilder.key_ICID), reqParams.getString(RequestBuilder.key_AcctNumber), reqParams.getString(RequestBuilder.key_RefID),
                    reqParams.getString(RequestBuilder.key_PhoneNo), reqParams.getString(RequestBuilder.key_ProdCode), reqParams.getString(RequestBuilder.key_ProdSubCode),
                    reqParams.getString(RequestBuilder.key_Amt), reqParams.getString(RequestBuilder.key_ActType), reqParams.getString(RequestBuilder.key_PymtType),
                    reqParams.getString(RequestBuilder.key_Info),txnID);

            new VolleyClient(context, volleylistener).request(RequestBuilder.opName_saleCommit, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestStarted() {
        loading= new ProgressDialog(context);
        loading.setMessage("Loading...");
        // Non-cancelable, so the user cannot dismiss it; only requestCompleted or
        // requestEndedWithError closes it.
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try{
            if(loading !=null) {
                loading.dismiss();
            }

            String errMsg = "";
            Log.v("TAG","-----SALE SUCCESS-----");
            Log.v("TAG",response.toString());

            // A response without ErrMsg throws here. The catch then only prints the trace, and the
            // listener gets no callback, although the progress dialog has already been dismissed.
            errMsg = response.getString("ErrMsg");
            if(errMsg.isEmpty()){
                doSaleCommitListener.OnSuccess(response);
            }else {
                // Logout.checkSession decides from the message text whether the session has
                // expired; if it has, a custom prompt layout is inflated instead of the generic
                // error alert.
                if (Logout.checkSession(errMsg)) {
                    LayoutInflater factory = LayoutInflater.from(context);
                    final View view = factory.inflate(R.layout.activity_prompt, null);

                    TextView title = view.findViewById(R.id.title);
                    title.setText(context.getResources().getString(R.string.title_session_exp));

                    TextView promptMsg = view.findViewById(R.id.promptMsg);
                    promptMsg.setText(context.getResources().getString(R.string.session_exp));

                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setView(view);

                    AlertDialog ad;
                    // Making the dialog non-cancelable leaves OK as the only way out, so OnLogout
                    // is reached whenever the prompt is closed.
                    adb.setCancelable(false);
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            doSaleCommitListener.OnLogout();
                        }
                    });

                    ad = adb.create();
                    ad.show();
                } else {
                    // Any other server error is shown with the sale-failed title and the server's
                    // own message, and no listener method is called.
                    onError(context.getResources().getString(R.string.title_sale_failed), errMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG","VOLLEY ERROR");
        if(loading !=null) {
            loading.dismiss();
        }
        NetworkResponse networkResponse = error.networkResponse;
        Log.v("TAG", "network response: " + networkResponse);
        String errorMessage = null;
        // When there is no HTTP response, only Volley's message is shown, and that message may be
        // null. Otherwise the status code is prefixed; for example, status 500 gives "Status Code:
        // 500: " followed by the message.
        if (error.networkResponse == null) {
            errorMessage = error.getMessage();
            onError(context.getResources().getString(R.string.title_sale_failed), errorMessage);
        } else {
            String statusCode = String.valueOf(networkResponse.statusCode);
            errorMessage = "Status Code: " + statusCode + ": " + error.getMessage();
            onError(context.getResources().getString(R.string.title_sale_failed), errorMessage);
        }
    }

    /**
     * Shows the prompt on the activity passed to the constructor rather than on context; the final
     * false argument goes to AlertError.prompt unchanged.
     */
    private void onError(String title, String errMsg){
        AlertError alertError = new AlertError();
        alertError.prompt(activity, title, errMsg, false);
    }
}
