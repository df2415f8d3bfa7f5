package com.ralvino.util;

import com.solrimex.www.util.FileUtil;

/**
 * String digests.
 */
public class HashUtil {

    /**
     * MD5 of the text as 32 lowercase hex digits (FileUtil.stringMd5).
     */
    public static String md5(String text) {
        return FileUtil.stringMd5(text).toLowerCase();
    }

    /**
     * A fixed-length (32 hex digits) name for a string, e.g. a cache file name for a URL.
     */
    public static String hash(String text) {
        return md5(String.valueOf(text));
    }
}
