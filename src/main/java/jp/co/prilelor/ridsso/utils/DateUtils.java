/*
 * Parses date strings with a caller-chosen SimpleDateFormat pattern, using GMT by default, and
 * holds the RFC 1123 pattern used for HTTP Date headers.
 */
package jp.co.prilelor.ridsso.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * RFC 1123 に準拠した日付フォーマット文字列
     */
    public static final String FORMAT_RFC1123 = "EEE',' dd' 'MMM' 'yyyy HH':'mm':'ss zzz";

    private DateUtils() {
    }

    public static Date parse(final String format, final String strDate, final Locale locale)
        throws ParseException {
        return parse(format, strDate, locale, TimeZone.getTimeZone("GMT"));
    }

    public static Date parse(final String format, final String strDate, final Locale locale,
        final TimeZone timeZone) throws ParseException {
        // An empty pattern or input returns null instead of throwing, so callers must handle a
        // null Date as well as ParseException.
        if (TextUtils.isEmpty(format) ||
            TextUtils.isEmpty(strDate)) {
            return null;
        }

        // A new formatter is built on each call, so no formatter state is shared between threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(timeZone);
        sdf.setCalendar(new GregorianCalendar(timeZone));
        return sdf.parse(strDate);
    }
}
