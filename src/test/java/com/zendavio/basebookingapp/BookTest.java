/*
 * Tests browsing and booking from the map against the data StubServer serves. Clicking markers,
 * found by exact position, opens a car's info or a station's offers, zone and navigation. The
 * booking path logs in through the login dialog, runs BookActivity from the captured intent and
 * checks that a second booking is refused. Links of the new_reservation form are built with a
 * period 48 hours ahead and checked for preselected period, station and car. Helpers read texts
 * from an activity or dialog, the latest dialog's message, and the next started activity.
 */
package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zendavio.basebookingapp.activities.BookActivity;
import com.zendavio.basebookingapp.tools.CacheAdapter;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.session.Login;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BookTest extends AppTest {

    /**
     * The free-floating car's marker position. marker() finds it only by exact LatLng equality.
     */
    private static final LatLng FIAT = new LatLng(48.1315, 11.5760);

    private Marker marker(LatLng at) {
        for (Marker m : googleMap().getMarkers()) {
            if (m.getPosition().equals(at)) {
                return m;
            }
        }
        // Returns null when no marker sits at that exact point. The refusal test waits for this to
        // see the car removed.
        return null;
    }

    private String text(Object in, int id) {
        // Accepts a Dialog or an Activity; any other type throws ClassCastException. The result is
        // null when the view is missing.
        TextView v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private String dialog() {
        // Assumes a dialog has been shown. With none, the null falls through to the Activity
        // branch and throws.
        return text(ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    private Intent started() {
        // Peeks until something has started, then consumes it, so the next call sees the activity
        // after it.
        waitFor(() -> shadowOf(application).peekNextStartedActivity() != null);
        return shadowOf(application).getNextStartedActivity();
    }

    private int item(Intent offer) {
        // The BookActivity intent carries a ReservationOffer under "reservationOffer". This
        // returns the id of its item.
        return ((ReservationOffer) offer.getSerializableExtra("reservationOffer")).getItem().getId();
    }

    @Test
    public void aCarShowsItsInfoAndPriceDetails() {
        startApp(null);
        googleMap().clickMarker(marker(FIAT));
        int[] ids = {R.id.map_info_window_textView_title, R.id.map_info_window_textView_licence_plate,
                R.id.map_info_window_textView_category_name, R.id.map_info_window_textView_fuel_level,
                R.id.map_info_window_textView_price};
        String info = "";
        for (int id : ids) {
            // The fields are joined with semicolons so one assert checks all five in order.
            info += text(activity, id) + ";";
        }
        assertEquals("Fiat 500;M-CS 104;Compact;55 %;8.00 €;", info);
        // Clicking the price opens a dialog with the breakdown, for example 2.00 h × 4.00 € = 8.00
        // €.
        activity.findViewById(ids[4]).performClick();
        assertTrue(dialog().startsWith("Time: 2.00 h × 4.00 € = 8.00 €\nDistance: 0.0 km"));
    }

    @Test
    public void aStationShowsOffersAndZoneAndItsButtonLeadsTheWay() {
        startApp(null);
        googleMap().clickMarker(marker(new LatLng(48.1372, 11.5755)));
        RecyclerView offers = activity.findViewById(R.id.map_element_location_offers_recyclerView);
        // The offers load after the click, so the test waits until the adapter holds both rows.
        waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 2);
        assertEquals("Marienplatz", text(activity, R.id.map_element_location_textView_name));
        assertEquals(1, googleMap().getPolygons().size());
        assertEquals(new LatLng(48.1383, 11.5738), googleMap().getPolygons().get(0).getPoints().get(0));
        // a cell bound again to an offer without images shows the placeholder, not the image before
        RecyclerView.ViewHolder row = offers.getAdapter().createViewHolder(offers, 0);
        offers.getAdapter().bindViewHolder(row, 0);
        ImageView image = row.itemView.findViewById(R.id.list_item_offer_imageView);
        // The first bind loads a real image, so the test waits until the drawable is no longer the
        // placeholder. That makes the reset after clearing the second offer's images meaningful.
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_item_dummy_round);
        // Reaches into the adapter's private offers list to remove the images of the second offer.
        ReflectionHelpers.<List<ReservationOffer>>getField(offers.getAdapter(), "offers").get(1).getItem().getImages().clear();
        offers.getAdapter().bindViewHolder(row, 1);
        assertEquals(R.drawable.ic_item_dummy_round, shadowOf(image.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.map_fab_map_element).performClick();
        // With a station selected, the button starts navigation to the station's coordinates in
        // walking mode.
        assertEquals("google.navigation:q=48.1372,11.5755&mode=w", started().getDataString());
    }

    @Test
    public void trialLogsInFirstThenBooksOnceAndASecondBookingIsRefused() {
        startApp(null);
        googleMap().clickMarker(marker(FIAT));
        // Booking without a login opens the login dialog. The test waits until its button exists.
        activity.findViewById(R.id.map_fab_map_element).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_button) != null);
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.login_dialog_username)).setText("demo");
        login.findViewById(R.id.login_dialog_button).performClick();
        // A username with no password gets the error text, and the dialog stays open.
        waitFor(() -> "Wrong or missing login".equals(text(login, R.id.login_dialog_error)));
        ((TextView) login.findViewById(R.id.login_dialog_password)).setText("demo1234");
        login.findViewById(R.id.login_dialog_button).performClick();
        Intent intent = started();
        // Item 8 is the Fiat's offer, the same id the link test selects.
        assertEquals(8, item(intent));
        // Robolectric does not launch started activities, so BookActivity is built by hand from
        // the captured intent.
        Activity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        // The booking period must begin with the map's chosen start date and time.
        assertTrue(text(book, R.id.book_period).startsWith(text(activity, R.id.reservation_time_from_date)
                + " " + text(activity, R.id.reservation_time_from_time) + " – "));
        book.findViewById(R.id.book_button).performClick();
        waitFor(() -> book.getString(R.string.book_success).equals(dialog()));
        // The car is now booked, so trying it again from the map brings back the server's refusal.
        activity.findViewById(R.id.map_fab_map_element).performClick();
        waitFor(() -> "The vehicle is not free in this period.".equals(dialog()));
        Activity again = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        again.findViewById(R.id.book_button).performClick();
        // The second booking of the same offer is refused. BookActivity finishes with result code
        // 1211.
        waitFor(again::isFinishing);
        assertEquals(1211, shadowOf(again).getResultCode());
        // That result is passed to the fragment by hand, as request 1020. It shows the message and
        // drops the car's marker.
        map.onActivityResult(1020, 1211, null);
        assertEquals("This offer is not available anymore.", dialog());
        waitFor(() -> marker(FIAT) == null);
    }

    private void startLink(long minutes, String select) {
        CacheAdapter.setLogin(new Login("demo", "demo1234"));
        // Example: at 10:37 the current hour is floored and 48 is added, so the start is 10:00 two
        // days later.
        long start = (System.currentTimeMillis() / 3600000 + 48) * 3600000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // plannedDistance is 25 km, and select adds the station or item choice.
        startApp("zendavio://new_reservation?start=" + f.format(new Date(start)) + "&end="
                + f.format(new Date(start + minutes * 60000)) + "&plannedDistance=25&" + select);
        // The map's start time must show the link's start in the device's time format.
        assertEquals(android.text.format.DateFormat.getTimeFormat(activity).format(new Date(start)),
                text(activity, R.id.reservation_time_from_time));
    }

    @Test
    public void aLinkOpensItsPeriodAndCarAndFailedChecksShowTheirReasons() {
        // A 30-minute period shows as "30 min" and triggers the too-short check.
        startLink(30, "itemId=8");
        assertEquals("30 min 25.0 km", text(activity, R.id.reservation_time_duration) + " "
                + text(activity, R.id.reservation_time_distance));
        assertEquals("Fiat 500", text(activity, R.id.map_info_window_textView_title));
        waitFor(() -> "The booking is too short.".equals(dialog()));
    }

    @Test
    public void aLinkSelectsAStationAndOpensItsCarsOffer() {
        // Station 1 is Hauptbahnhof. Giving item 3 as well goes straight on to booking that car's
        // offer.
        startLink(120, "locationId=1&itemId=3");
        assertEquals("Hauptbahnhof", text(activity, R.id.map_element_location_textView_name));
        assertEquals(3, item(started()));
    }

    @Test
    public void freeFloatingShowsAllZones() {
        startApp(null);
        // The private flag is set by reflection and restored in finally, so a failed assert cannot
        // leave free floating on.
        ReflectionHelpers.setField(activity.getProviderConfiguration(), "freeFloating", true);
        try {
            map.onReload();
            // After a reload in free-floating mode, all four zones are drawn instead of one.
            waitFor(() -> googleMap().getPolygons().size() == 4);
        } finally {
            ReflectionHelpers.setField(activity.getProviderConfiguration(), "freeFloating", false);
        }
    }
}
