package com.evvidor.common.utils;

import com.evvidor.common.constant.WebPortalConstant;
import com.evvidor.common.exception.DateTimeFormatException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;

public class DateTimeUtils {
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    public static final String DATETIME_FORMAT_NO_SEC = "dd/MM/yyyy HH:mm";
    public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
    public final static SimpleDateFormat dateFormat = new SharedDateFormat(
            DATE_FORMAT);
    public final static SimpleDateFormat dateTimeFormat = new SharedDateFormat(
            DATETIME_FORMAT);

    /**
     * A parse failure prints the stack trace and returns null.
     */
    public static Date convertDate(String input, String fromFormat,
                                   Locale fromLocale, String toFormat, Locale toLocale) {

        Date date = null;

        try {

            date = new SimpleDateFormat(fromFormat, fromLocale).parse(input);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return date;
    }

    public static Date parseDate(String str, String pattern) {
        Date parsedDate = null;

        try {
            // A null result means the text did not match the pattern.
            parsedDate = DateUtils.parseDate(str, new String[]{pattern});
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }

    public static Date roundDown(Date d) {

        if (d == null) {
            return null;
        }
        return DateUtils.truncate(d, Calendar.DATE);
    }

    public static Date roundUp(Date d) {

        if (d == null) {
            return null;
        }
        // truncate zeroes the milliseconds too, so the result is 23:59:59.000 of the same day.
        Date r = DateUtils.truncate(d, Calendar.DATE);
        r.setHours(23);
        r.setMinutes(59);
        r.setSeconds(59);
        return r;
    }

    public static boolean isBetween(Date date, Date start, Date end) {

        if ((date == null) || (start == null) || (end == null)) {
            return false;
        }

        // The product is positive only when date lies strictly between the bounds, in either
        // order; a date equal to a bound gives 0 and so false.
        if ((start.compareTo(date) * date.compareTo(end)) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Expects dd/MM/yyyy: "25/12/2566" gives "2023-12-25"; shorter input or a non-numeric year
     * throws.
     */
    public static String convertDateString(String date) {
        String year = date.substring(6, 10);
        String month = date.substring(3, 5);
        String day = date.substring(0, 2);
        int newYear = Integer.parseInt(year) - 543;
        return new StringBuilder(Integer.toString(newYear)).append('-').append(month).append('-').append(day).toString();
    }

    /**
     * Null gives null, but text that does not parse throws instead of returning null.
     */
    public static Date convertRequestStringToDate(String dateString) throws DateTimeFormatException {

        Date ret = null;
        if (dateString == null) {
            return ret;
        } else {
            try {
                ret = WebPortalConstant.viewDateFormat.parse(dateString);
            } catch (Exception ex) {
                throw new DateTimeFormatException(String.format("Date '%1$s' can't parse to date object.", dateString));
            }
        }
        return ret;
    }

    public static String convertDateToRequestString(Date date) {
        try {
            if (date == null) {
                return null;
            } else {
                return WebPortalConstant.viewDateFormat.format(date);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String convertDateToDBStr(Date date) {
        if (date != null) {
            return WebPortalConstant.dbDateFormat.format(date);
        }
        return null;
    }

    /**
     * Tries the date-time form first, then the date-only form; null when neither parses.
     */
    public static Date convertDBStrToDate(String date) {
        Date ret = null;
        try {
            if (date == null) {
                ret = null;
            } else {
                ret = WebPortalConstant.dbDateFormat.parse(date);
            }
        } catch (ParseException e) {
            try {
                ret = WebPortalConstant.dbOnlyDateFormat.parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }

        return ret;
    }

    /**
     * fieldList must hold upper-case field names. Each matching field needs a getter and a String
     * setter declared on the class itself; fields without them, or that fail, are skipped without
     * notice. The object is changed in place and returned.
     */
    public static Object convertDBDateStringToRequestString(Object obj, List<String> fieldList) {
        try {
            for (Field field : obj.getClass().getDeclaredFields()) {
                if (fieldList.contains(field.getName().toUpperCase())) {
                    try {
                        String methodSetName = "set";
                        String methodGetName = "get";
                        // Only the first character is upper-cased, since the name equals "set" or
                        // "get" just for that one pass: field dueDate gives setDueDate and
                        // getDueDate.
                        for (char c : field.getName().toCharArray()) {
                            if (methodSetName.equalsIgnoreCase("SET")) {
                                methodSetName = new StringBuilder(methodSetName).append(String.valueOf(c).toUpperCase()).toString();
                            } else {
                                methodSetName = new StringBuilder(methodSetName).append(String.valueOf(c)).toString();
                            }
                            if (methodGetName.equalsIgnoreCase("GET")) {
                                methodGetName = new StringBuilder(methodGetName).append(String.valueOf(c).toUpperCase()).toString();
                            } else {
                                methodGetName = new StringBuilder(methodGetName).append(String.valueOf(c)).toString();
                            }
                        }
                        final Method methodSet = obj.getClass().getDeclaredMethod(methodSetName, new Class[]{String.class});
                        final Method methodGet = obj.getClass().getDeclaredMethod(methodGetName, null);
                        final Object[] cParam = new Object[1];
                        // A value that does not parse becomes null.
                        cParam[0] = DateTimeUtils.convertDateToRequestString(DateTimeUtils.convertDBStrToDate((String) methodGet.invoke(obj, null)));
                        methodSet.invoke(obj, cParam);
                    } catch (Exception ignored) {
                    }
                }
            }
            return obj;
        } catch (Exception e) {
            return obj;
        }
    }


    /**
     * Null input or any error gives an empty string; the shared format keeps concurrent calls
     * apart.
     */
    public static String formatDate(final Date value) {
        try {
            return dateFormat.format(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDate(final Date value, String pattern) {
        try {
            // A new format per call; a bad pattern also gives an empty string.
            return new SimpleDateFormat(pattern).format(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDateTime(final Date value) {
        try {
            return dateTimeFormat.format(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseFormatTime(String dateString) throws ParseException {
        if (StringUtils.isEmpty(dateString) || dateString == null) {
            return StringUtils.EMPTY;
        }
        // Text that does not parse gives an empty string, not an exception.
        return parseFormatDateTime(DateTimeUtils.convertDBStrToDate(dateString));
    }

    public static String parseFormatDateTime(Date dateObj) throws ParseException {
        if (dateObj == null) {
            return StringUtils.EMPTY;
        }
        return new SimpleDateFormat("HH:mm").format(dateObj);
    }

    public static String convertDateFormatToRequestString(String dateString) {

        // Null or empty gives null, as does text that does not parse.
        if (StringUtils.isEmpty(dateString)) {
            return null;
        }
        return convertDateToRequestString(convertDBStrToDate(dateString));
    }

    public static String convertDateStringToDateStringFormat(String dateString, String patternIn) {

        return DateTimeUtils.convertDateToRequestString(DateTimeUtils.parseDate(dateString, patternIn));

    }
}
