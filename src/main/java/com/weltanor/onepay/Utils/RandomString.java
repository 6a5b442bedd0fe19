/*
 * nextString fills one buffer of the constructor's length with symbols the given Random picks,
 * each of the 62 equally likely.
 */
package com.weltanor.onepay.Utils;

import java.util.Random;

/**
 * Random strings of a fixed length drawn from A-Z, a-z and 0-9.
 */
public class RandomString {
    private static final String SYMBOLS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Random random;
    private final char[] buf;

    public RandomString(int length, Random random) {
        this.random = random;
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            // Calls on one instance overwrite the same buffer; the returned String is a separate
            // copy.
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
