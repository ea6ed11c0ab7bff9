package app.util;

import android.content.Context;

import com.ixsarix.uniphone.StringResourceIds;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Localised date and time strings for the call log and the SMS lists. Dates of today and
 * yesterday are shown relative to now; older dates with the given (or the system) date format.
 */
public final class DateFormatHelper {

    private DateFormatHelper() {
    }

    /**
     * @return Date and time in the system's short formats.
     */
    public static String formatDate(Context context, Date date) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // The date and the time are joined by one space, each in the user's system format.
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }

    /**
     * A date of today is shown as its time (or "today" when timeFormat is null), a date of
     * yesterday as "yesterday", any other date with dateFormat.
     */
    public static String formatDate(Context context, Date date, DateFormat timeFormat, DateFormat dateFormat) {
        int days = daysBeforeToday(date);
        // A future date gives a negative count and falls through to the date format.
        if (days == 0) {
            if (timeFormat != null) {
                return timeFormat.format(date);
            }
            return context.getString(StringResourceIds.atlas_time_today);
        }
        if (days == 1) {
            return context.getString(StringResourceIds.atlas_time_yesterday);
        }
        // A null dateFormat falls back to the system's short date format, so callers may pass
        // null.
        if (dateFormat == null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
        return dateFormat.format(date);
    }

    /**
     * Same as {@link #formatDate(Context, Date, DateFormat, DateFormat)}.
     */
    public static String formatDateTime(Context context, Date date, DateFormat timeFormat, DateFormat dateFormat) {
        return formatDate(context, date, timeFormat, dateFormat);
    }

    /**
     * @return "today", "yesterday" or the date in the system's long format (day headers).
     */
    public static String formatDay(Context context, Date date) {
        int days = daysBeforeToday(date);
        if (days == 0) {
            return context.getString(StringResourceIds.atlas_time_today);
        }
        if (days == 1) {
            return context.getString(StringResourceIds.atlas_time_yesterday);
        }
        return android.text.format.DateFormat.getLongDateFormat(context).format(date);
    }

    /**
     * @return The time in the system's time format (12 or 24 hours as the user set).
     */
    public static String formatTime(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * @return Whole calendar days between the date and today: 0 for today, 1 for yesterday,
     * negative for a date in the future.
     */
    private static int daysBeforeToday(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Same year: the difference of the days of the year. For example, then 3 March and now 5
        // March give 2, and a later date this year gives a negative count.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        }
        // Different years: now is stepped back one day, so a date of 31 December compared on 1
        // January gives 1.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return 1;
        }
        // Any other date in another year gives 2 for the past and -1 for the future, not the real
        // count. The callers only tell 0, 1 and the rest apart.
        return then.before(now) ? 2 : -1;
    }
}
