/*
 * Holds one process-wide currency type string, reached through the lazily created getInstance
 * singleton. getInstance is synchronized, so concurrent first calls create only one instance. The
 * currency is an empty string until setCurrencyType is called.
 */
package com.weltanor.onepay.Utils;

import android.app.Application;

public class GlobalValue extends Application {

    private static GlobalValue instance;

    // global variable
    private String currencyType = "";

    // Restrict the constructor from being instantiated
    private GlobalValue() {
    }

    public void setCurrencyType(String curr) {
        this.currencyType = curr;
    }

    public String getCurrencyType() {
        return this.currencyType;
    }

    public static synchronized GlobalValue getInstance() {
        if (instance == null) {
            instance = new GlobalValue();
        }
        return instance;
    }

}
