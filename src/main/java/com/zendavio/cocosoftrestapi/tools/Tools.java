package com.zendavio.cocosoftrestapi.tools;

import com.zendavio.cocosoftrestapi.entities.Reservation;

public class Tools {

    /**
     * Turns the backend's BBCode into HTML for Html.fromHtml: [b], [i], [u], [url=x]..[/url],
     * [url]x[/url] and line breaks.
     */
    public static String bbcode(String text) {
        return text.replace("\n", "<br>")
                .replaceAll("(?i)\\[(/?[biu])\\]", "<$1>")
                .replaceAll("(?i)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>")
                .replaceAll("(?i)\\[url=(.*?)\\]", "<a href=\"$1\">")
                .replaceAll("(?i)\\[/url\\]", "</a>");
    }

    // class bookings show the category, not the car
    public static boolean showItemForReservation(Reservation reservation) {
        return !reservation.isClassbooked() && reservation.getItem() != null;
    }
}
