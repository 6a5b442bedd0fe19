package com.weltanor.onepay.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes the app's private preference files. MY_PREFS_* name a file and PREFS_* a key
 * inside it. A missing string reads as "" and a missing set reads as an empty set, never null.
 */
public class SharedPreferencesUtils {
    // Preference files
    public static final String MY_PREFS_AUTH            = "MyPrefsAuth";
    public static final String MY_PREFS_INFO            = "MyPrefsInfo";
    /** The MID and TID of the last successful login. Logout does not clear this file. */
    public static final String MY_PREFS_PREV_INFO       = "MyPrefsPrevInfo";
    public static final String MY_PREFS_USERNAME_INFO   = "MyPrefsUsernameInfo";
    public static final String MY_PREFS_BLUETOOTH       = "MyPrefsBluetooth";

    // Keys
    public static final String PREFS_AUTH_KEY           = "AuthKey";
    public static final String PREFS_DEVICE_KEY         = "DeviceKey";
    public static final String PREFS_USERNAME           = "Username";
    public static final String PREFS_USERFULLNAME       = "UserFullname";
    public static final String PREFS_MID                = "MID";
    public static final String PREFS_TID                = "TID";
    public static final String PREFS_CHANNEL            = "Channel";
    public static final String PREFS_SESSIONID          = "SessionID";
    public static final String PREFS_ACC_BAL            = "AccBal";
    public static final String PREFS_JOMPAYBILLERCODE   = "JomPayBillerCode";
    public static final String PREFS_JOMPAYREF1         = "JomPayRef1";
    public static final String PREFS_SET_USERNAME_LIST  = "SetUsernameList";
    public static final String PREFS_USERNAME_LAST_LOGIN = "UsernameLastLogin";
    public static final String PREFS_DEVICE_ADDRESS     = "DeviceAddress";

    public SharedPreferencesUtils() {
    }

    private SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getStringSharedPreferences(Context context, String prefName, String key) {
        return prefs(context, prefName).getString(key, "");
    }

    public void setSharedPreferences(Context context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).apply();
    }

    /**
     * Removes every key of the file. Reads made after this call already see it empty.
     */
    public void clearSharedPreferences(Context context, String prefName) {
        prefs(context, prefName).edit().clear().apply();
    }

    /**
     * Returns a modifiable copy, empty when the key is absent.
     */
    public Set<String> getStringSetSharedPreferences(Context context, String prefName, String key) {
        Set<String> stored = prefs(context, prefName).getStringSet(key, null);
        return stored == null ? new HashSet<String>() : new HashSet<>(stored);
    }

    /**
     * Stores a copy, so later changes to the caller's set are not written through.
     */
    public void setStringSetSharedPreference(Context context, String prefName, String key, Set<String> values) {
        prefs(context, prefName).edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
