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

            digest = new BigInteger(1, md.digest()).toString(16);
            return digest;
        } catch (NoSuchAlgorithmException e) {
            CrashlyticsLogger.logException(e);
            return digest;
        }
    }
}
