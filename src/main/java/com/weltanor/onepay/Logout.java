/*
 * Sends a logout request for a given or stored user and reports the outcome to a LogoutListener.
 * doLogout builds a SHA-512 token from the stored session ID, default auth key, channel, username
 * and stored device key; VolleyClient then calls back into this object. An empty ErrMsg clears the
 * auth and info preferences before logoutSuccess. Any other text, or a network error, goes to
 * logoutEndedWithError.
 */
package com.weltanor.onepay;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout implements VolleyListener{
    private Context context;
    private ProgressDialog loading;
    private VolleyListener volleylistener;
    private LogoutListener logoutListener;

    public Logout(Context context, LogoutListener logoutListener) {
        this.context = context;
        this.volleylistener = this;
        this.logoutListener = logoutListener;
    }

    /**
     * Returns true when errMsg contains "PLS LOGOUT" or equals "Hash mismatch" exactly; a null
     * errMsg throws.
     */
    public static boolean checkSession(String errMsg) {
        if (errMsg.contains("PLS LOGOUT") || errMsg.equals("Hash mismatch")) {
            return true;
        } else {
            return false;
        }
    }

    public void doLogout(String usrname) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
        String sessionid = sharedPreferencesUtils.getStringSharedPreferences(context, SharedPreferencesUtils.MY_PREFS_INFO,
                SharedPreferencesUtils.PREFS_SESSIONID);
        String deviceKey = sharedPreferencesUtils.getStringSharedPreferences(context, SharedPreferencesUtils.MY_PREFS_INFO,
                SharedPreferencesUtils.PREFS_DEVICE_KEY);
        String authKey = RequestBuilder.default_sAuthKey;
        // An empty argument falls back to the username stored at the last successful login.
        String username = usrname.isEmpty() ? sharedPreferencesUtils.getStringSharedPreferences(context, sharedPreferencesUtils.MY_PREFS_INFO,
                SharedPreferencesUtils.PREFS_USERNAME) : usrname;
        // Unlike the login token, this one starts with the session ID and leaves out the password.
        String SHA512token = sessionid + authKey + RequestBuilder.default_wscChannel + username + deviceKey;
        SHA512 sha512 = new SHA512();
        String authtoken = sha512.hash(SHA512token);
        JSONObject requestObject = new RequestBuilder().logout(sessionid, authtoken, username, deviceKey);

        VolleyClient volleyClient = new VolleyClient(context, volleylistener);
        volleyClient.request(RequestBuilder.opName_logout, requestObject);
    }

    @Override
    public void requestStarted() {
        String loadingMsg = "Logout...";
        loading = new ProgressDialog(context);
        loading.setMessage(loadingMsg);
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * A missing ErrMsg key throws JSONException, which is only printed, so the listener receives
     * no call.
     */
    @Override
    public void requestCompleted(JSONObject response) {
        try {
            if (loading != null)
                loading.dismiss();

            Log.v("TAG", "-----LOGOUT SUCCESS-----");
            Log.v("TAG", response.toString());

            String errMsg = response.getString("ErrMsg");

            if(errMsg.isEmpty())
            {
                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
                sharedPreferencesUtils.clearSharedPreferences(context, sharedPreferencesUtils.MY_PREFS_AUTH);
                sharedPreferencesUtils.clearSharedPreferences(context, sharedPreferencesUtils.MY_PREFS_INFO);

                logoutListener.logoutSuccess();
            }
            else
            {
                logoutListener.logoutEndedWithError(errMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network failures always reach logoutEndedWithError, with the status code prefixed when a
     * response exists.
     */
    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG", "VOLLEY ERROR");

        if (loading != null)
            loading.dismiss();

        NetworkResponse networkResponse = error.networkResponse;

        Log.v("TAG", "network response: " + networkResponse);

        if(error.networkResponse == null)
        {
            logoutListener.logoutEndedWithError(error.getMessage());
        }
        else
        {
            logoutListener.logoutEndedWithError("Status Code: " + networkResponse.statusCode + ": " + error.getMessage());
        }
    }
}
