package com.ralvino.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String digests.
 */
public class HashUtil {

    /**
     * MD5 of the UTF-8 bytes as lowercase hex. Leading zero digits are not written, so the result
     * can be shorter than 32 characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fixed-length (32 hex digits) name for a string, e.g. a cache file name for a URL.
     */
    public static String hash(String text) {
        String md5 = md5(String.valueOf(text));
        StringBuilder builder = new StringBuilder();
        for (int i = md5.length(); i < 32; i++) {
            builder.append('0');
        }
        return builder.append(md5).toString();
    }
}
