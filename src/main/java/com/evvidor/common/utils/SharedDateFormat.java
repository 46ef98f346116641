package com.evvidor.common.utils;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SimpleDateFormat that threads can share: one of them at a time formats or parses with it.
 */
public class SharedDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    /**
     * Only format and parse are synchronized; setters such as setTimeZone or applyPattern are not.
     */
    public SharedDateFormat(String pattern) {
        super(pattern);
    }

    public SharedDateFormat(String pattern, Locale locale) {
        super(pattern, locale);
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
