/*
 * Turns a moment into a minute-precise text label for analytics events, taking either a Joda
 * DateTime or a java.util.Date.
 */
package com.zendavio.basebookingapp.analytics;

import org.joda.time.DateTime;

import java.util.Date;

public class AnalyticsTools {

    public static String formatDateForEventLabel(DateTime dateTime) {
        // HH is the 24-hour clock, the DateTime's own zone is used and seconds are dropped, so two
        // events within one minute get the same label.
        return dateTime.toString("yyyy-MM-dd HH:mm");
    }

    public static String formatDateForEventLabel(Date date) {
        // The Date is wrapped in a DateTime in the default zone, so both overloads share one
        // pattern.
        return formatDateForEventLabel(new DateTime(date));
    }
}
