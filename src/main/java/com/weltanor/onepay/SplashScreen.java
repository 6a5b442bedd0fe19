/*
 * Startup screen that asks the server whether the client app needs an update before letting the
 * user in. onCreate registers the activity as its own Volley listener and sends a version-check
 * request. The dialog is handled in the listener callbacks: requestStarted shows a progress dialog
 * that cannot be cancelled, and requestCompleted or requestEndedWithError dismisses it. A reply
 * with no error and no update opens Login in a fresh task. An update flag opens a prompt that
 * leads to the store page or exits, and an error shows an alert.
 */
package com.weltanor.onepay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements VolleyListener {

    /**
     * A new dialog is created in each requestStarted; both result callbacks dismiss it, and their
     * null checks cover a result that arrives without a start.
     */
    private ProgressDialog loading;
    /**
     * Holds this activity so that VolleyClient reports back to the callbacks below; it is assigned
     * in onCreate before the first request.
     */
    private VolleyListener volleylistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        volleylistener = this;
        doCheckAppUpdate();
    }

    //onClick buttons
    public void initialize(View view) {
        // Sends the same version check again, so the user can retry after an error or a failed
        // parse.
        doCheckAppUpdate();
    }

    // asks to update to the lite version from the store, or exit
    private void updateAppConformation() {
        // Reuses the shared prompt layout and fills its title and message views with the
        // update-confirmation strings.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.title)).setText(getResources().getString(R.string.title_update_app_confirmation));
        ((TextView) view.findViewById(R.id.promptMsg)).setText(getResources().getString(R.string.update_app_confirmation));

        // With cancelable false, back and outside touches do nothing, so the user must choose
        // Update Now or Exit.
        builder.setCancelable(false)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = "com.weltanor.onepayLite";
                        try {
                            // Tries the store app's market URI first; if no activity handles it,
                            // the same listing opens through the Play Store web address.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Exit ends this activity and also removes its task from the recent apps
                        // list.
                        finishAndRemoveTask();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void doCheckAppUpdate() {
        String packageName = "com.weltanor.onepayLite";
        // Builds the request from an empty first argument, the package name and a fixed client
        // version; the reply's ErrMsg and HasUpdate fields are read in requestCompleted.
        JSONObject op = new RequestBuilder().checkClientAppVersion("", packageName, "1.1.46");
        Log.v("TAG", "--------- doCheckAppUpdate ---------");
        Log.v("TAG", op.toString());
        // The operation name and payload go to VolleyClient, which answers through the
        // volleylistener callbacks.
        new VolleyClient(SplashScreen.this, volleylistener).request(RequestBuilder.opName_checkClientAppVersion, op);
    }

    @Override
    public void requestStarted() {
        loading = new ProgressDialog(SplashScreen.this);
        loading.setMessage("Initialization");
        loading.setCancelable(false);
        loading.show();
    }

    @Override
    public void requestCompleted(JSONObject data) {
        try {
            if (loading != null) {
                loading.dismiss();
            }
            Log.v("TAG", "-----CHECK VERSION SUCCESS-----");
            Log.v("TAG", data.toString());
            // Success means an empty ErrMsg, and only then is HasUpdate checked. It must be
            // exactly "1" to show the prompt, so any other value, for example "0", goes straight
            // to Login.
            String errMsg = data.getString("ErrMsg");
            if (errMsg.isEmpty()) {
                if (data.getString("HasUpdate").equals("1")) {
                    updateAppConformation();
                } else {
                    //no need to update
                    //goto login class
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    // CLEAR_TASK together with NEW_TASK makes Login the root of a new task and
                    // removes this splash, so pressing back from Login does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                onError(getResources().getString(R.string.appupdate_failed), errMsg);
            }
        } catch (JSONException e) {
            // A missing ErrMsg or HasUpdate key ends up here with only a log entry; the dialog is
            // already dismissed and the user stays on the splash screen.
            e.printStackTrace();
        }
    }

    @Override
    public void requestEndedWithError(VolleyError error) {
        Log.v("TAG", "VOLLEY ERROR");
        if (loading != null) {
            loading.dismiss();
        }
        // In Volley, a null networkResponse means no HTTP reply arrived, so only the message is
        // shown; otherwise the status code is added, giving text such as "Status Code: 500: "
        // followed by the message.
        NetworkResponse response = error.networkResponse;
        Log.v("TAG", "network response: " + response);
        if (error.networkResponse == null) {
            onError(getResources().getString(R.string.login_failed), error.getMessage());
        } else {
            onError(getResources().getString(R.string.login_failed), "Status Code: " + response.statusCode + ": " + error.getMessage());
        }
    }

    private void onError(String title, String msg) {
        // The title and message are shown in an AlertError prompt on this activity, with false
        // passed as its last argument.
        new AlertError().prompt(SplashScreen.this, title, msg, false);
    }
}
