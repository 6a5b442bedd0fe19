/*
 * Callback contract: onReturnString receives a result string, and getResult hands a string back.
 */
package com.weltanor.onepay.Utils;

public interface PrinterCallback {
    void onReturnString(final String result);
    String getResult();
}
