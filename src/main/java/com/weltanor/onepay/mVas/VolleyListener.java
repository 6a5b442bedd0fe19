/*
 * Callbacks VolleyClient invokes: once before queuing, then on response or error.
 */
package com.weltanor.onepay.mVas;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyListener {
    void requestStarted();
    void requestCompleted(JSONObject jsonObject);
    void requestEndedWithError(VolleyError error);
}
