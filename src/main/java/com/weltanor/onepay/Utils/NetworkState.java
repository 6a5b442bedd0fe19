/*
 * Queries the active network through ConnectivityManager for three uses: whether a connected
 * network exists, a user-facing description of the connection, and a signal strength number. The
 * description and the strength branch on Wi-Fi versus mobile. They read the SSID or RSSI from
 * WifiManager, or the operator name or GSM cell dBm from TelephonyManager. Each method takes a
 * Context and keeps no state between calls.
 */
package com.weltanor.onepay.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;

import java.util.List;

public class NetworkState {

    //check Internet connectivity
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network and a present but unconnected one both give false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    //network type
    public String getNetworkName(Context context) {
        ConnectivityManager cMag = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cMag.getActiveNetworkInfo();
        // No active network gives the "No Internet Connectivity" text. An active network of any
        // other type, such as Ethernet, gives null, so callers must handle both outcomes.
        if (network != null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifi.getConnectionInfo();
                return "You are connected to a WiFi Network \n" + wInfo.getSSID();
            } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String NetworkType = tm.getNetworkOperatorName();
                return "You are connected to a Mobile Network \n"+NetworkType;
            }else
                return null;

        } else {
            return "No Internet Connectivity";
        }
    }

    public int networkSpeed(Context mContext){
        // Stays 0 whenever no strength can be read: no network, another network type, missing
        // location permission, API below 17, or a non-GSM first cell. Readings in dBm are normally
        // negative, so 0 stands apart from them.
        int strength = 0;

        ConnectivityManager cMag = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cMag.getActiveNetworkInfo();
        if (network != null) {
            if(network.getType() == ConnectivityManager.TYPE_WIFI){
                WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifi.getConnectionInfo();
                // Wi-Fi RSSI in dBm, for example -55.
                strength =  wInfo.getRssi();
            }
            else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                CellInfoGsm cellinfogsm = null;
                CellSignalStrengthGsm gsm = null;

                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                // The cell list needs the location permission; only a GSM first cell gives a strength.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                        List<CellInfo> cells = tm.getAllCellInfo();
                        // Only the first entry is inspected, after guarding against a null or
                        // empty list.
                        if (cells != null && !cells.isEmpty() && cells.get(0) instanceof CellInfoGsm) {
                            cellinfogsm = (CellInfoGsm) cells.get(0);
                        }
                    }
                    // Each step needs the previous one to be non-null. A non-GSM first cell, such
                    // as LTE, leaves gsm null and the strength at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellinfogsm != null){
                        gsm = cellinfogsm.getCellSignalStrength();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && gsm != null){
                        strength =  gsm.getDbm();
                    }

                }
            }
        }

        return strength;
    }
}
