/*
 * Contract for passing a back press to an implementer, which answers with a boolean.
 */
package com.weltanor.onepay.Utils;

public interface IOnBackPressed {
    boolean onBackPressed();
}
