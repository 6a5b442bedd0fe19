/*
 * Receives DoSaleCommit's outcome: the successful response, or a session-expiry logout.
 */
package com.weltanor.onepay.mVas;

import org.json.JSONObject;

public interface DoSaleCommitListener {
    void OnSuccess(JSONObject object);
    void OnLogout();
}
