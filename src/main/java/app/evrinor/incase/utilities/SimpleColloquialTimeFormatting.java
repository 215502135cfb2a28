/*
 * Says how long ago a time was in everyday words: "just now", "5 minutes ago", "yesterday", or
 * the date for anything older than a week.
 */
package app.evrinor.incase.utilities;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

public class SimpleColloquialTimeFormatting {

    private final Context context;

    public SimpleColloquialTimeFormatting(Context context) {
        this.context = context;
    }

    public String niceTimeSince(Date time) {
        if (time == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
        } else if (minutes < 24 * 60) {
            long hours = minutes / 60;
            return hours == 1 ? "1 hour ago" : hours + " hours ago";
        } else if (minutes < 48 * 60) {
            return "yesterday";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + " days ago";
        }
        return android.text.format.DateFormat.getMediumDateFormat(context).format(time);
    }
}
