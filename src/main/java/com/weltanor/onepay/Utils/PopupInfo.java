/*
 * Wraps Toast display in three variants. shortPopup posts to the main looper, so it can be called
 * from a background thread. longPopup and dynamicPopup show the toast directly, so the caller must
 * be on a thread with a looper, normally the UI thread.
 */
package com.weltanor.onepay.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class PopupInfo {
    public void shortPopup(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void longPopup(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void dynamicPopup(Context context, String msg, int dynamicType) {
        // dynamicType is passed through as the Toast duration, so callers supply
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, msg, dynamicType).show();
    }
}
