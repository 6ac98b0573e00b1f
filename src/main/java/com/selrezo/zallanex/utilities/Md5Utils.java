/*
 * Returns the MD5 hex digest of a string; if MD5 is unavailable, it logs the exception and returns
 * null.
 */
package com.selrezo.zallanex.utilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String s) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());

            // Signum 1 makes the digest positive, and %032x pads it with leading zeros to exactly
            // 32 lowercase hex characters.
            digest = String.format("%032x", new BigInteger(1, md.digest()));
            return digest;
        } catch (NoSuchAlgorithmException e) {
            CrashlyticsLogger.logException(e);
            return digest;
        }
    }
}
