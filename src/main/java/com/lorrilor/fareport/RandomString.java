/*
 * Builds fixed-length strings by drawing every character on its own from a 62-symbol alphabet with
 * SecureRandom.
 */
package com.lorrilor.fareport;

import java.security.SecureRandom;

/**
 * Random alphanumeric text, used as the Local_ID of a draft.
 */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();

    public String nextString() {
        // The length is always 21, so there are 62^21 possible strings.
        char[] buf = new char[21];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
