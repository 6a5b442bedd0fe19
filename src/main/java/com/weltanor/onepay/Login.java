/*
 * Drives the sign-in screen. Creation resolves a device key, starts GPS tracking and the Bluetooth
 * printer service, and tries to reconnect a stored printer; each start reloads the remembered
 * usernames. Login hashes the credentials, device key and location into a token, sends it through
 * VolleyClient and handles the reply in this activity's VolleyListener callbacks. Success replaces
 * the stored auth and info preferences and opens Dashboard. A reply containing "PLS LOGOUT" runs
 * Logout with this activity as its listener, which logs in again once the logout succeeds. The
 * picker and delete dialogs share usernameList with the saved username set.
 */
package com.weltanor.onepay;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.weltanor.onepay.BluetoothPrinter.BluetoothPrinter;
import com.weltanor.onepay.Utils.AlertError;
import com.weltanor.onepay.Utils.AppInfo;
import com.weltanor.onepay.Utils.GPS.GPSTracker;
import com.weltanor.onepay.Utils.GlobalValue;
import com.weltanor.onepay.Utils.SHA512;
import com.weltanor.onepay.Utils.SharedPreferencesUtils;
import com.weltanor.onepay.mVas.RequestBuilder;
import com.weltanor.onepay.mVas.StaticValue;
import com.weltanor.onepay.mVas.VolleyClient;
import com.weltanor.onepay.mVas.VolleyListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own VolleyListener for the login request and its own LogoutListener for the forced
 * logout, so both network flows report back to this same instance.
 */
public class Login extends AppCompatActivity implements VolleyListener, LogoutListener{

    private EditText et_username, et_password;
    private CheckBox checkBoxRememberMe;

    /**
     * Created in requestStarted and dismissed by either login callback; it is null until the first
     * request starts, which is why the callbacks check it.
     */
    private ProgressDialog loading;
    private VolleyListener volleylistener;

    /**
     * username and password are filled by login() from the text fields, and authkey by
     * getUUIDdeviceKey; doLogin and the retry in logoutSuccess read them as they stand.
     */
    private String username, password, authkey;
    /**
     * Shared helper used by getUUIDdeviceKey and deleteUser; other methods create their own local
     * helper.
     */
    private SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
    /**
     * Request code that onRequestPermissionsResult matches to recognise the phone-state permission
     * reply.
     */
    private final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Kept as a field so the row click handler and deleteUser can close the picker that chooseUser
     * opened.
     */
    private AlertDialog usernameDialog;

    /**
     * Empty until getUUIDdeviceKey runs; login() treats null or empty as not ready and only tries
     * to resolve the key again instead of sending.
     */
    private String deviceKey = "";

    private LogoutListener logoutListener;

    private GPSTracker gpsTracker;
    /**
     * In-memory copy of the remembered usernames. It starts empty, initView replaces it only when
     * the saved set has entries, and deleteUser edits it before writing it back.
     */
    private List<String> usernameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        String appVersion = new AppInfo(this).appVersion();

        // Shows "UAT v" plus the app version only when StaticValue.UAT_VERSION holds exactly "UAT
        // Version"; otherwise it shows "v" plus the version.
        String version = "UAT Version".equals(StaticValue.UAT_VERSION) ? "UAT v" + appVersion : "v" + appVersion;
        TextView tv_version = (TextView) findViewById(R.id.versionType);
        tv_version.setText(version);

        // volleylistener is handed to VolleyClient in doLogin and logoutListener to Logout, so
        // both point back at this activity.
        volleylistener = this;
        logoutListener = this;

        // Resolving the key here lets the first login tap usually find it ready; if it stays
        // empty, login() calls this again instead of sending.
        getUUIDdeviceKey();
        gpsTracker = new GPSTracker(this);

        // This only prompts the user; doLogin still reads whatever coordinates the tracker
        // reports, even if tracking stays off.
        if (!gpsTracker.getIsGPSTrackingEnabled()) {
            gpsTracker.showSettingsAlert();
        }

        // Starts the printer service first, then tries to reconnect the printer whose address was
        // saved earlier.
        new BluetoothPrinter(getApplicationContext()).startService();
        autoConnectPrinter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the saved usernames and rebinds
        // the input fields.
        initView();
    }

    private void initView()
    {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
        Set<String> usernameSet = sharedPreferencesUtils.getStringSetSharedPreferences(this,
                SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_SET_USERNAME_LIST);
        sharedPreferencesUtils.getStringSharedPreferences(this,
                SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_USERNAME_LAST_LOGIN);

        // An empty saved set keeps the existing list instead of replacing it.
        if(usernameSet.size() > 0)
            usernameList = new ArrayList<>(usernameSet);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        checkBoxRememberMe = (CheckBox) findViewById(R.id.checkBoxRememberMe);
    }

    /**
     * Invoked from the layout. It builds a fresh dialog on each tap that lists usernameList
     * through UserAdapter.
     */
    public void chooseUser(View view)
    {
        LayoutInflater li = LayoutInflater.from(this);
        View usernameView = li.inflate(R.layout.username_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(usernameView);
        usernameDialog = builder.create();

        ListView listView = (ListView) usernameView.findViewById(R.id.usernameList);
        listView.setAdapter(new UserAdapter(this, usernameList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row only fills the username field; the password still has to be typed.
                et_username.setText(usernameList.get(position));
                usernameDialog.cancel();
            }
        });

        usernameDialog.show();
    }

    /**
     * If the device key is missing, it resolves the key and returns without sending, so the user
     * must tap again. Otherwise it validates the fields and either logs in directly or first asks
     * whether to remember the name.
     */
    public void login(View view)
    {
        if(deviceKey == null || deviceKey.isEmpty())
        {
            getUUIDdeviceKey();
        }
        else
        {
            username = et_username.getText().toString();
            password = et_password.getText().toString();

            // A blank username or password shows an alert and sends nothing.
            if(username.isEmpty() || password.isEmpty())
            {
                AlertError alertError = new AlertError();
                alertError.prompt(Login.this, getResources().getString(R.string.login_failed),
                        getResources().getString(R.string.fill_login), false);
            }
            else if(usernameList.size() > 0)
            {
                // A saved name logs in at once; a name not yet saved is first asked about, at the
                // last index. For ["a","b"] and "c", the question comes at i=1.
                for(int i=0; i<usernameList.size(); i++)
                {
                    if(usernameList.get(i).equals(username))
                    {
                        doLogin();
                        break;
                    }
                    else if(usernameList.size() - 1 == i)
                    {
                        saveUsernameConformation();
                    }
                }
            }
            else
            {
                // With no saved names yet, every login asks whether to remember the name.
                saveUsernameConformation();
            }
        }
    }

    /**
     * Asks whether to remember a username that is not yet saved. Both buttons go on to log in; Yes
     * also ticks Remember me, so requestCompleted adds the name to the saved set on success.
     */
    private void saveUsernameConformation() {
        LayoutInflater li = LayoutInflater.from(this);
        View messageView = li.inflate(R.layout.activity_prompt, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageView);

        TextView title = (TextView) messageView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.conformation));

        TextView promptMsg = (TextView) messageView.findViewById(R.id.promptMsg);
        promptMsg.setText(getResources().getString(R.string.save_username_confirmation));

        // The dialog is non-cancelable, so the user must press one of the two buttons, and both
        // lead to doLogin.
        builder
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkBoxRememberMe.setChecked(true);
                        doLogin();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        doLogin();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Invoked from the layout; opens the HowToBecomeAMerchant screen.
     */
    public void openLearnMore(View view)
    {
        Intent intent = new Intent(this, HowToBecomeAMerchant.class);
        startActivity(intent);
    }

    /**
     * Builds and sends the login request. The outcome arrives asynchronously in requestStarted,
     * requestCompleted or requestEndedWithError.
     */
    private void doLogin()
    {
        /**
         * Location Tracking
         */
        double lat = gpsTracker.getLatitude();
        double lng = gpsTracker.getLongitude();

        // With lat 3.1 and lng 101.6 this gives "lat:3.1,lng:101.6"; the same string goes into
        // both the hash and the request body.
        final String location = "lat:" + lat + "," + "lng:" + lng;
        // Concatenates authkey, channel, username, password, device key and location in this order
        // with no separators, so changing the order or any part changes the SHA-512 token. authkey
        // comes from getUUIDdeviceKey, which onCreate runs before any login.
        final String hashToken = authkey+RequestBuilder.default_wscChannel+username+password+deviceKey+location;
        String authtoken = new SHA512().hash(hashToken);

        JSONObject requestObject = new RequestBuilder().login(username, password, authtoken, deviceKey, location);

        Log.v("TAG", "--------- Login ---------");

        VolleyClient volleyClient = new VolleyClient(Login.this, volleylistener);
        volleyClient.request(RequestBuilder.opName_login, requestObject);
    }

    /**
     * Reuses a stored device key when one exists. Otherwise it compares StaticValue.PROD_VERSION
     * with the text "UAT Version": on a match it reads the phone ID, and if not it uses
     * RequestBuilder.default_deviceKey_uat. Each call also resets authkey to the default auth key.
     */
    private void getUUIDdeviceKey() {
        deviceKey = sharedPreferencesUtils.getStringSharedPreferences(Login.this, SharedPreferencesUtils.MY_PREFS_INFO,
                SharedPreferencesUtils.PREFS_DEVICE_KEY);
        authkey = RequestBuilder.default_sAuthKey;

        if (deviceKey == null || deviceKey.isEmpty()) {
            if("UAT Version".equals(StaticValue.PROD_VERSION)) {
                // getUUID returns null while the phone-state permission is pending, which leaves
                // deviceKey null so that login() retries later.
                deviceKey = getUUID();
            }else{
                deviceKey = RequestBuilder.default_deviceKey_uat; //use for server UAT
            }
        }
    }

    /**
     * Without the phone-state permission it starts the permission request and returns null. With
     * the permission, it stores the TelephonyManager device ID in deviceKey and returns that ID.
     */
    private String getUUID() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives later in onRequestPermissionsResult, which calls this method
            // again on a grant.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
        } else {
            // permission has been granted, continue as usual
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceKey = tm.getDeviceId();
            return tm.getDeviceId();
        }

        return null;
    }

    /**
     * Shows a non-cancelable progress dialog while the login request runs; it is kept in loading
     * so the reply callbacks can close it.
     */
    @Override
    public void requestStarted()
    {
        String loadingMsg = "Login...";
        loading = new ProgressDialog(this);
        loading.setMessage(loadingMsg);
        loading.setCancelable(false);
        loading.show();
    }

    /**
     * An empty ErrMsg means success; any other text is treated either as a session conflict or as
     * a failure shown to the user. A missing key throws JSONException, which is only printed, so
     * the screen stays as it was.
     */
    @Override
    public void requestCompleted(JSONObject response)
    {
        try
        {
            if(loading != null)
                loading.dismiss();

            Log.v("TAG", "-----LOGIN SUCCESS-----");

            String errMsg = response.getString("ErrMsg");

            if(errMsg.isEmpty())
            {
                // Stores the reply's currency code in the GlobalValue singleton for later screens.
                GlobalValue.getInstance().setCurrencyType(response.getString("CurrencyCode"));

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
                // Clears the previous session's auth and info stores before the new values are
                // written; the separate previous-info store is left alone.
                sharedPreferencesUtils.clearSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_AUTH);
                sharedPreferencesUtils.clearSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_INFO);

                /** Response Data **/
                String authKey = response.getString("AuthKey");
                String userFullname = response.getString("UserDisplayName");
                String mid = response.getString("MID");
                String tid = response.getString("TID");
                String channel = response.getString("Channel");
                String sessionID = response.getString("SessionID");
                String billerCode = response.getString("JomPAYBillerCode");
                String reference = response.getString("JomPAYRef1");

                // Read before being overwritten below, so Dashboard receives the MID and TID from
                // the prior login rather than this one.
                String previousMid = sharedPreferencesUtils.getStringSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_PREV_INFO,
                        SharedPreferencesUtils.PREFS_MID);
                String previousTid = sharedPreferencesUtils.getStringSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_PREV_INFO,
                        SharedPreferencesUtils.PREFS_TID);

                /** Shared Preferences **/
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_AUTH, SharedPreferencesUtils.PREFS_AUTH_KEY, authKey);
                // The device key is persisted so that later launches and Logout reuse the same
                // key.
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_DEVICE_KEY, deviceKey);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_USERNAME, username);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_USERFULLNAME, userFullname);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_MID, mid);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_TID, tid);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_CHANNEL, channel);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_SESSIONID, sessionID);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_JOMPAYBILLERCODE, billerCode);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_INFO, SharedPreferencesUtils.PREFS_JOMPAYREF1, reference);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_PREV_INFO, SharedPreferencesUtils.PREFS_MID, mid);
                sharedPreferencesUtils.setSharedPreferences(this, SharedPreferencesUtils.MY_PREFS_PREV_INFO, SharedPreferencesUtils.PREFS_TID, tid);
                // Adds the name to a copy of usernameList; the HashSet collapses a name saved
                // twice into a single entry.
                if (checkBoxRememberMe.isChecked()) {
                    Set<String> usernameSet = new HashSet<>(usernameList);
                    usernameSet.add(username);
                    sharedPreferencesUtils.setStringSetSharedPreference(this, SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_SET_USERNAME_LIST, usernameSet);
                }


                Intent myIntent = new Intent(this, Dashboard.class);
                myIntent.putExtra("previousMID", previousMid);
                myIntent.putExtra("previousTID", previousTid);
                // Clearing the task means Back from Dashboard does not return to this login
                // screen.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Login.this.startActivity(myIntent);
            }
            else
            {
                // A reply containing "PLS LOGOUT" signals an existing session. Logout runs with
                // this activity as its listener, and logoutSuccess then sends the same login
                // again.
                if(errMsg.contains("PLS LOGOUT"))
                {
                    Logout logout = new Logout(this, logoutListener);
                    logout.doLogout(username);
                }
                else
                {
                    onError(getResources().getString(R.string.login_failed), errMsg);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports network failures and adds the HTTP status only when Volley has a response, for
     * example "Status Code: 500: " followed by the error message.
     */
    @Override
    public void requestEndedWithError(VolleyError error)
    {
        Log.v("TAG", "VOLLEY ERROR");

        if (loading != null)
            loading.dismiss();

        NetworkResponse networkResponse = error.networkResponse;

        Log.v("TAG", "network response: " + networkResponse);

        if(error.networkResponse == null)
            onError(getResources().getString(R.string.login_failed), error.getMessage());
        else
        {
            onError(getResources().getString(R.string.login_failed), "Status Code: " + networkResponse.statusCode + ": " + error.getMessage());
        }

    }

    /**
     * Called by Logout after the auth and info stores were cleared; it retries with the username
     * and password still held in the fields.
     */
    @Override
    public void logoutSuccess() {
        doLogin();
    }

    /**
     * Shows a fixed logout-failed message; the error text passed in is not displayed.
     */
    @Override
    public void logoutEndedWithError(String errorMsg) {
        onError(getResources().getString(R.string.logout_failed), getResources().getString(R.string.logout_fail_msg));
    }

    private void onError(String title, String msg)
    {
        AlertError alertError = new AlertError();
        alertError.prompt(Login.this, title, msg, false);
    }

    /**
     * Handles only the phone-state request code. A grant calls getUUID again to set deviceKey; a
     * denial or cancelled request leaves deviceKey unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getUUID();
                }
                return;
            }
        }
    }

    /**
     * Reconnects to the saved printer unless the printer already reports the connected state. It
     * registers mMessageReceiver for "bluetooth-state" broadcasts, opens the printer link if
     * needed, and scans and connects only when Bluetooth is enabled.
     */
    private void autoConnectPrinter()
    {
        // 3 is the connected state of the printer
        if(BluetoothPrinter.pl.getState() != 3)
        {
            // Lifts all StrictMode checks on the calling thread before the printer calls below run
            // on it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("bluetooth-state"));

            SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils();
            String macAddr = sharedPreferencesUtils.getStringSharedPreferences(this, sharedPreferencesUtils.MY_PREFS_BLUETOOTH,
                    sharedPreferencesUtils.PREFS_DEVICE_ADDRESS);

            // An empty saved address skips connecting; only the receiver remains registered.
            if (!macAddr.isEmpty())
            {
                if (!BluetoothPrinter.pl.IsOpen()) {
                    BluetoothPrinter.pl.open(this);
                }

                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null) {
                    // Device does not support Bluetooth
                    AlertError alertError = new AlertError();
                    alertError.prompt(Login.this, "Warning",
                            "Your device does not support bluetooth, you're not able to print the receipt.", false);
                    return;
                }

                // With Bluetooth off no connection is attempted, and nothing in this method
                // retries later.
                if (btAdapter.isEnabled())
                {
                    //auto scan paired bluetooth device
                    BluetoothPrinter.pl.scan();
                    BluetoothPrinter.pl.getDeviceList();
                    BluetoothPrinter.pl.connect(macAddr);
                }
            }
        }
    }

    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "bluetooth-state" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // State 3, the same value autoConnectPrinter checks, sets BluetoothPrinter.checkState and
        // stops the scan. A missing extra reads as 0 and does nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int state = intent.getIntExtra("state",0);
            Log.e("Bluetooth State", "Got message: " + "Bluetooth State: " + state);

            if (state == 3) {
                BluetoothPrinter.checkState = true;
                BluetoothPrinter.pl.stopScan();
            }
        }
    };

    /**
     * Asks for confirmation before removing the row at index. OK removes it from usernameList,
     * closes the picker and rewrites the saved set from the list; Cancel only closes this prompt.
     */
    private void deleteUser(final int index)
    {
        LayoutInflater li = LayoutInflater.from(this);
        View messageView = li.inflate(R.layout.activity_prompt, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageView);

        ((TextView) messageView.findViewById(R.id.title)).setVisibility(View.GONE);

        TextView promptMsg = (TextView) messageView.findViewById(R.id.promptMsg);
        promptMsg.setText(getResources().getString(R.string.alert_delete_user));

        builder

                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The picker is closed rather than refreshed, so the next chooseUser shows
                        // the shortened list.
                        usernameList.remove(index);
                        usernameDialog.cancel();

                        Set<String> usernameSet = new HashSet<>(usernameList);
                        sharedPreferencesUtils.setStringSetSharedPreference(Login.this,
                                SharedPreferencesUtils.MY_PREFS_USERNAME_INFO, SharedPreferencesUtils.PREFS_SET_USERNAME_LIST, usernameSet);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows one row per username, each with its own delete button. chooseUser passes usernameList
     * itself, so the adapter and the activity read the same list object.
     */
    public class UserAdapter extends ArrayAdapter<String>
    {
        List<String> usernames;

        public UserAdapter(Context context, List<String> usernames) {
            super(context, 0, usernames);
            this.usernames = usernames;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given. Each call rebinds the name and replaces the
            // click listener, so a recycled row deletes its current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_adapter, parent, false);
            }

            TextView usernameTV = (TextView)convertView.findViewById(R.id.username);
            usernameTV.setText(usernames.get(position));

            TextView btn_delete = (TextView)convertView.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteUser(position);
                }
            });

            return convertView;
        }
    }
}
