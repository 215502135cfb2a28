/*
 * Converts dates to and from the ISO 8601 UTC text that the API exchanges.
 */
package app.evrinor.incase.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String toISO8601UTC(Date date) {
        return date == null ? null : format().format(date);
    }

    /**
     * Returns null for null or unreadable text.
     */
    public static Date fromISO8601UTC(String text) {
        if (text == null) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
