/*
 * Callbacks through which Logout reports whether the logout request succeeded.
 */
package com.weltanor.onepay;

public interface LogoutListener {
    void logoutSuccess();
    void logoutEndedWithError(String errorMsg);
}
