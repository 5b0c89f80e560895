/*
 * Tests how the reservation period is chosen and kept. The time bar opens
 * BookingParametersActivity, and its result reloads the map. Links, the settings, free-floating
 * mode and the clock also shape the period. BookingParametersActivity is built from the captured
 * intent, and its result is passed back by hand with receiveResult. Tests that change shared
 * configuration by reflection, or shift Joda's clock, restore it in finally.
 */
package com.zendavio.basebookingapp;

import static android.os.Looper.getMainLooper;
import static com.zendavio.basebookingapp.activities.BookingParametersActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zendavio.basebookingapp.activities.*;
import com.zendavio.basebookingapp.configurations.ProviderConfiguration;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.basebookingapp.views.DurationView;
import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.session.Login;
import java.text.SimpleDateFormat;
import java.time.Duration;
import org.joda.time.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PeriodTest extends AppTest {

    /**
     * A missing view makes this throw instead of returning null.
     */
    String t(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Intent askedForParameters() {
        // Consumes the next activity started for a result and checks that it is
        // BookingParametersActivity.
        Intent i = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookingParametersActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    BookingParametersActivity parameters(Intent i) {
        return Robolectric.buildActivity(BookingParametersActivity.class, i).setup().get();
    }

    @Test
    public void timeBarOpensParametersAndTheirResultReloads() {
        startApp(null);
        activity.findViewById(R.id.map_reservation_time).performClick();
        Intent i = askedForParameters();
        var p = parameters(i);
        ((EditText) p.findViewById(R.id.booking_parameters_edit_km)).setText("25");
        p.findViewById(R.id.booking_parameters_button_start_date).performClick();
        var d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        var s = new DateTime(i.getSerializableExtra(EXTRA_DATE_START)).plusDays(7);
        // DatePicker months start at 0 and Joda months at 1, so one is subtracted.
        d.updateDate(s.getYear(), s.getMonthOfYear() - 1, s.getDayOfMonth());
        // Clicking the positive button confirms the date the way the user would.
        d.onClick(d, DatePickerDialog.BUTTON_POSITIVE);
        p.findViewById(R.id.booking_parameters_button_ok).performClick();
        shadowOf(activity).receiveResult(i, RESULT_OK, shadowOf(p).getResultIntent());
        // day 7: all cars taken; end moved to start + minimum
        waitFor(() -> shown(R.id.map_no_vehicles_linearLayout));
        assertEquals("1 h", t(R.id.reservation_time_duration));
        // The 25 km entered in the parameters shows on the time bar.
        assertEquals("25.0 km", t(R.id.reservation_time_distance));
        activity.findViewById(R.id.map_no_vehicles_warning_label).performClick();
        // The warning label opens the parameters again.
        askedForParameters();
    }

    @Test
    public void aLinkWithoutAPlannedDistanceShowsNone() {
        startApp("zendavio://new_reservation?plannedDistance=-1");
        // A planned distance of -1 leaves the distance text empty.
        assertEquals("", t(R.id.reservation_time_distance));
    }

    @Test
    public void parametersRoundToUnitKeepMinimumAndReturnExtras() {
        // Tomorrow 10:07 to 10:27, a 20-minute period with no km.
        DateTime s = DateTime.now().plusDays(1).withTime(10, 7, 0, 0);
        var p = parameters(new Intent(application, BookingParametersActivity.class)
                .putExtra(EXTRA_DATE_START, s.toDate()).putExtra(EXTRA_DATE_END, s.plusMinutes(20).toDate())
                .putExtra(EXTRA_KM, -1));
        p.findViewById(R.id.booking_parameters_button_ok).performClick();
        var r = shadowOf(p).getResultIntent();
        assertEquals(RESULT_OK, shadowOf(p).getResultCode());
        // 10:07 is rounded up to 10:15. The 20 minutes are below the minimum, so the end becomes
        // 11:15, and -1 km comes back as 0.
        assertEquals(s.withTime(10, 15, 0, 0).toDate(), r.getSerializableExtra(EXTRA_DATE_START));
        assertEquals(s.withTime(11, 15, 0, 0).toDate(), r.getSerializableExtra(EXTRA_DATE_END));
        assertEquals(0, r.getIntExtra(EXTRA_KM, -1));
    }

    @Test
    public void noVehiclesOffersShiftsAndAChoiceReloads() {
        var f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        var h = DateTime.now().withMinuteOfHour(0).plusDays(7);
        // Hauptbahnhof a week ahead, from the next hour for 2 h, a time when no car is free.
        startApp("zendavio://new_reservation?locationId=1&start=" + f.format(h.plusHours(1).toDate()) + "&end="
                + f.format(h.plusHours(3).toDate()));
        waitFor(() -> shown(R.id.map_no_vehicles_linearLayout) && shown(R.id.map_element_location_offers_textView));
        TextView o = activity.findViewById(R.id.map_element_location_offers_textView);
        ((Spanned) o.getText()).getSpans(0, o.length(), ClickableSpan.class)[0].onClick(o);
        askedForParameters();
        activity.findViewById(R.id.map_no_vehicles_move_forward_button).performClick();
        var l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Five shift choices are offered.
        assertEquals(5, l.getCount());
        shadowOf(l).performItemClick(4); // 4 h later, past the bookings
        waitFor(() -> !shown(R.id.map_no_vehicles_linearLayout));
    }

    @Test
    public void freeFloatingRunsFromNowForHandsOnTimeWithoutBarAndControls() throws Exception {
        // SettingsActivity is built only to reach the provider configuration. The test relies on
        // MainActivity reading this same object.
        var c = Robolectric.buildActivity(SettingsActivity.class).create().get().getProviderConfiguration();
        var ff = ProviderConfiguration.class.getDeclaredField("freeFloating");
        ff.setAccessible(true);
        ff.set(c, true);
        try {
            startApp(null);
            assertFalse(shown(R.id.map_reservation_time));
            assertFalse(shown(R.id.map_controls_layout));
            // In free-floating mode the period is 20 minutes from now.
            assertEquals("20 min", t(R.id.reservation_time_duration));
        } finally {
            ff.set(c, false);
        }
    }

    @Test
    public void timerReloadMovesPastStartToNowKeepingLength() {
        // Joda's clock runs 3 h behind during the start, so the app's period begins in the past.
        // The clock is restored before the looper advances.
        DateTimeUtils.setCurrentMillisOffset(-3 * 3600000);
        try {
            startApp(null);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // 30 s of looper time lets the reload timer fire. The start moves to now, rounded to 15
        // minutes, and the length is kept.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        var now = Tools.formatTimeOnly(application, Tools.roundToQUnit(DateTime.now(), 15));
        waitFor(() -> t(R.id.reservation_time_from_time).equals(now));
        assertEquals("2 h", t(R.id.reservation_time_duration));
    }

    @Test
    public void loginChangedMeanwhileReloadsOnResumeOnce() {
        startApp(null);
        // Changing the login while the map is resumed makes the next onResume reload, with the
        // progress bar shown.
        activity.setLogin(new Login("demo", "demo1234"),
                new Gson().fromJson("{customers:[{id:101,drivers:[{id:'d1'}]}]}", Profile.class));
        map.onResume();
        assertTrue(shown(R.id.map_progress_bar));
        waitFor(() -> !shown(R.id.map_progress_bar) && "demo".equals(activity.getProfile().getUsername()));
        // The login has not changed again, so this resume starts no reload.
        map.onResume();
        assertFalse(shown(R.id.map_progress_bar));
    }

    @Test
    public void firstFixAndLocationButtonZoomToUserAndNearestElements() {
        startApp(null);
        // the user, Marienplatz, the Fiat; not Schwabing
        var c = googleMap().getCameraPosition().target;
        // The target is the centre of the bounds around the user and the two nearest elements:
        // latitudes 48.1315 to 48.1402 give 48.13585, and longitudes 11.5600 to 11.5760 give
        // 11.568.
        assertEquals(48.13585, c.latitude, 1e-4);
        assertEquals(11.568, c.longitude, 1e-4);
        googleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        // A later fix leaves the camera where the user put it; only the first fix zooms.
        map.onLocationChanged(map.getCurrentLocation());
        assertEquals(0, googleMap().getCameraPosition().target.latitude, 0);
        activity.findViewById(R.id.map_fab_my_location).performClick();
        // The my-location button brings back the same view as the first fix.
        assertEquals(c, googleMap().getCameraPosition().target);
    }

    @Test
    public void settingsSetDefaultDurationOfFirstPeriod() {
        startApp(null);
        shadowOf((ListView) activity.findViewById(R.id.main_drawer_list)).performItemClick(1);
        var i = shadowOf(activity).getNextStartedActivity();
        map.onLayersClicked();
        // The layers button starts the same settings screen as drawer item 1.
        assertEquals(i.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        var s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        Spinner h = s.findViewById(R.id.view_duration_spinner_hours), m = s.findViewById(R.id.view_duration_spinner_minutes);
        // Position 2 is the default of 2 h. Minutes go in steps of 15.
        assertEquals(2, h.getSelectedItemPosition());
        assertEquals(4, m.getCount()); // 0, 15, 30, 45
        // This chooses 0 h 30 min.
        h.setSelection(0);
        m.setSelection(2);
        shadowOf(getMainLooper()).idle();
        ((DurationView) s.findViewById(R.id.settings_duration)).setMinutesPerUnit(15); // rebuilt spinners keep 30 min
        shadowOf(getMainLooper()).idle();
        assertEquals(2, m.getSelectedItemPosition());
        startApp(null);
        // The stored 30 minutes are below the minimum, so the next start uses 1 h.
        assertEquals("1 h", t(R.id.reservation_time_duration)); // 30 min is below the minimum
    }
}
