package com.evvidor.common.constant;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebPortalConstant {

    /** Date format of the web pages. */
    public static final SimpleDateFormat viewDateFormat = new SharedDateFormat("dd/MM/yyyy");
    /** Date and time format of the database. */
    public static final SimpleDateFormat dbDateFormat = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
    /** Date format of the database. */
    public static final SimpleDateFormat dbOnlyDateFormat = new SharedDateFormat("yyyy-MM-dd");

    /** Prefer contact flags, one bit each. */
    public static final int ivEmail = 1;
    public static final int ivSms = 2;
    public static final int ivDm = 4;
    public static final int ivPhone = 8;

    /** A date format that threads share: one of them at a time formats or parses with it. */
    private static class SharedDateFormat extends SimpleDateFormat {

        private static final long serialVersionUID = 1L;

        SharedDateFormat(String pattern) {
            super(pattern);
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
