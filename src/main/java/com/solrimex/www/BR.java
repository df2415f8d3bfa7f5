package com.solrimex.www;

/**
 * Data-binding ids of the bindable properties and binding variables (what the data-binding
 * compiler writes as BR). UserModel and UserBinding use the numbers directly.
 */
public class BR {
    public static final int _all = 0;
    public static final int password = 1;
    public static final int homeUrl = 2;
    public static final int avatar = 3;
    public static final int buttonText = 4;
    public static final int company = 5;
    public static final int expireTime = 6;
    public static final int loggedIn = 7;
    public static final int endTime = 8;
    public static final int pass = 9;
    public static final int tel = 10;
    public static final int user = 11;
    public static final int userId = 12;
    public static final int userName = 13;
}
