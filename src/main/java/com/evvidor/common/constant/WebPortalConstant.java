package com.evvidor.common.constant;

import com.evvidor.common.utils.SharedDateFormat;

import java.text.SimpleDateFormat;

public class WebPortalConstant {

    /** Date format of the web pages. */
    public static final SimpleDateFormat viewDateFormat = new SharedDateFormat("dd/MM/yyyy");
    /** Date and time format of the database. */
    public static final SimpleDateFormat dbDateFormat = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
    /** Date format of the database. */
    public static final SimpleDateFormat dbOnlyDateFormat = new SharedDateFormat("yyyy-MM-dd");

    /** Prefer contact flags, one bit each. */
    public static final int ivEmail = 1;
    /**
     * Combine the flags with bitwise OR and test them with AND, e.g. ivEmail | ivSms = 3, and 3 &
     * ivPhone = 0.
     */
    public static final int ivSms = 2;
    public static final int ivDm = 4;
    public static final int ivPhone = 8;
}
