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

    /**
     * length must be at least 1 and random must not be null.
     */
    public RandomString(int length, Random random) {
        if (length < 1)
            throw new IllegalArgumentException("length < 1: " + length);
        if (random == null)
            throw new NullPointerException("random");
        this.random = random;
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
