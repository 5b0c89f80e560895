/*
 * Tests customer and driver choice, account warnings and two small formatting and storage rules.
 * With a stored login, the map shows a banner for overdue payments or an inactive customer, and
 * choosing another customer or driver reloads the list. reloadAfter detects a reload by the list
 * getting a new adapter object. One test routes the customer choice through
 * BookingParametersActivity and passes its result back by hand. Others check that the message of
 * the day shows once, that period formatting keeps months, and that the default duration
 * round-trips through CacheAdapter.
 */
package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavio.basebookingapp.activities.BookingParametersActivity;
import com.zendavio.basebookingapp.enums.CustomerSelectionMode;
import com.zendavio.basebookingapp.tools.CacheAdapter;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.cocosoftrestapi.session.Login;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class CustomerTest extends AppTest {

    @Test
    public void overdueBannerInactiveWarningAndANewCustomerOrDriverReloads() {
        // The login is stored before the first start, so the first load already runs as this user.
        CacheAdapter.setLogin(new Login("demo", "demo1234"));
        startApp(null);
        TextView banner = activity.findViewById(R.id.map_textView_inactive_customer);
        assertTrue(banner.getText().toString().contains("overdue payments of 42.50 €"));
        banner.performClick();
        // Tapping the banner opens the payment management URL from the general configuration.
        assertEquals(activity.getRuntimeConfiguration().getGeneralConfiguration().getProfilePaymentManagementUrl(),
                shadowOf(application).getNextStartedActivity().getDataString());
        // The first customer has no driver choice. The second has three drivers, positions 0 to 2.
        assertFalse(shown(R.id.map_layout_driver_selection));
        Spinner drivers = activity.findViewById(R.id.map_spinner_driver);
        reloadAfter(() -> ((Spinner) activity.findViewById(R.id.map_spinner_customer)).setSelection(1));
        assertTrue(banner.getText().toString().contains("inactive"));
        assertTrue(shown(R.id.map_layout_driver_selection));
        assertEquals(3, drivers.getCount());
        reloadAfter(() -> drivers.setSelection(2));
        // A fresh start still shows the inactive banner, so the chosen customer outlives the
        // activity.
        startApp(null);
        assertTrue(((TextView) activity.findViewById(R.id.map_textView_inactive_customer)).getText().toString().contains("inactive"));
    }

    @Test
    public void aCustomerChosenWithTheBookingParametersLoadsTheirPeriodAndGetsItsWarning() {
        CacheAdapter.setLogin(new Login("demo", "demo1234"));
        startApp(null);
        // The mode is set on the first launch's runtime configuration, and the second start picks
        // it up. It is put back to spinner in finally.
        ReflectionHelpers.setField(activity.getRuntimeConfiguration(), "customerSelectionMode", CustomerSelectionMode.activity);
        try {
            startApp(null);
            // Muster GmbH (inactive, three drivers) the day after tomorrow, then Max Mustermann a day later
            for (int customer = 1; customer >= 0; customer--) {
                // Customer 1 starts two days from now at 10:00, and customer 0 starts three days
                // from now; both periods last 2 h.
                DateTime start = DateTime.now().plusDays(3 - customer).withTime(10, 0, 0, 0);
                // In this mode, an ACTION_UP on the customer spinner opens
                // BookingParametersActivity. The dates are then added to the captured intent.
                activity.findViewById(R.id.map_spinner_customer).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent
                        .putExtra(BookingParametersActivity.EXTRA_DATE_START, start.toDate())
                        .putExtra(BookingParametersActivity.EXTRA_DATE_END, start.plusHours(2).toDate());
                BookingParametersActivity parameters = Robolectric.buildActivity(BookingParametersActivity.class, asked).setup().get();
                ((Spinner) parameters.findViewById(R.id.booking_parameters_spinner_customer)).setSelection(customer);
                // A condition that is always true just idles the looper once, so the selection's
                // effects run before OK is pressed.
                waitFor(() -> true);
                parameters.findViewById(R.id.booking_parameters_button_ok).performClick();
                // The parameters' result is passed back by hand, and the test waits for the reload
                // it causes.
                reloadAfter(() -> shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(parameters).getResultIntent()));
                assertEquals(Tools.formatShortDateOnly(activity, start),
                        ((TextView) activity.findViewById(R.id.reservation_time_from_date)).getText().toString());
                // The inactive banner must appear for customer 1 only.
                assertEquals(customer == 1, shown(R.id.map_layout_inactive_customer) && ((TextView) activity
                        .findViewById(R.id.map_textView_inactive_customer)).getText().toString().contains("inactive"));
            }
        } finally {
            ReflectionHelpers.setField(activity.getRuntimeConfiguration(), "customerSelectionMode", CustomerSelectionMode.spinner);
        }
    }

    /**
     * Holds on to the current adapter, runs the choice and waits until a different adapter is set.
     * A reload that reused the same adapter would time out.
     */
    private void reloadAfter(Runnable choice) {
        RecyclerView list = activity.findViewById(R.id.map_element_list_recycler_view);
        Object shown = list.getAdapter();
        choice.run();
        waitFor(() -> list.getAdapter() != shown);
    }

    @Test
    public void messageOfTheDayShowsOnceByItselfAndOnItsButton() {
        startApp(null);
        Dialog message = ShadowDialog.getLatestDialog();
        // The message of the day opens by itself on the first start.
        assertTrue(((TextView) message.findViewById(android.R.id.message)).getText().toString().startsWith("Welcome!\nNew electric"));
        message.dismiss();
        startApp(null);
        // Storage is cleared only before each test, so on the second start the message stays
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.map_fab_message_of_the_day).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void periodsOfAMonthOrMoreKeepTheirMonths() {
        DateTime start = new DateTime(2025, 2, 1, 10, 0);
        // From 1 Feb 2025, 28 days reach 1 Mar, exactly one month, giving "1 mo". Adding 30 days
        // and 2 h gives 1 month, 2 days and 2 hours, shown as "1 mo 2 d …" with the hours cut off.
        assertEquals("1 mo", Tools.formatPeriodEllipsis(application, new Period(start, start.plusDays(28))));
        assertEquals("1 mo 2 d …", Tools.formatPeriodEllipsis(application, new Period(start, start.plusDays(30).plusHours(2))));
    }

    @Test
    public void theStoredDefaultDurationStillEqualsItself() {
        // Joda's Period equality compares each field, so 1 day 2 h must come back as that, not as
        // 26 h.
        Period duration = Period.days(1).withHours(2);
        CacheAdapter.setDefaultDuration(duration);
        assertEquals(duration, CacheAdapter.getDefaultDuration());
    }
}
