package com.weltanor.onepay.Utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import java.math.BigDecimal;

/**
 * Keeps an amount field as its digits shifted into two decimals: typing "1" shows "0.01", then
 * "5" shows "0.15", and deleting the last digit of "0.15" shows "0.01". Anything that is not a
 * digit is dropped. The cursor goes to the end after each change.
 *
 * It works on the Editable it is handed, so one instance needs no EditText; attach a new instance
 * to each field.
 */
public class CurrencyTextWatcher implements TextWatcher {
    /** True while this watcher rewrites the text, so its own change is not handled again. */
    private boolean editing = false;

    public CurrencyTextWatcher() {
    }

    /**
     * The digits of text read as cents: "" gives "0.00", "1" "0.01", "1050" "10.50" and "10.505"
     * "105.05".
     */
    private static String toAmount(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                digits.append(c);
        }
        if (digits.length() == 0)
            return "0.00";
        return new BigDecimal(digits.toString()).movePointLeft(2).setScale(2).toPlainString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing)
            return;
        editing = true;
        try {
            String amount = toAmount(s);
            if (!amount.contentEquals(s)) {
                s.replace(0, s.length(), amount);
            }
            Selection.setSelection(s, s.length());
        } finally {
            editing = false;
        }
    }
}
