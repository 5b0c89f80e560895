/*
 * Tests how the map loads on each backend path and that reordered or abandoned loads still work.
 * Private flags in the provider's versions object choose between the map view model request and
 * the older pair of booking data and map elements requests. They are set by reflection and
 * restored afterwards. startOnOlderBackend installs a reordering queue through answerAfter before
 * the second start, so one response kind is delivered only after the other. price reads the first
 * list row by binding a fresh view holder.
 */
package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.zendavio.cocosoftrestapi.requests.GetBookingData;
import com.zendavio.cocosoftrestapi.requests.GetMapElements;
import com.zendavio.cocosoftrestapi.requests.c2_28.GetMapViewModel;
import com.zendavio.cocosoftrestapi.session.VolleySingleton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MapTest extends AppTest {

    @Test
    public void startShowsTheFreeStationsAndCarsOfTheDefaultPeriodWithPrices() throws Exception {
        startApp(null);
        Object versions = activity.getProviderConfiguration().getVersions();
        Field model = versions.getClass().getDeclaredField("correctMapModelView");
        Field estimate = versions.getClass().getDeclaredField("resourceEstimate");
        model.setAccessible(true);
        estimate.setAccessible(true);
        // The original flags are saved so finally can restore them for the rest of the run.
        boolean[] was = {model.getBoolean(versions), estimate.getBoolean(versions)};
        try {
            // the map view model, then older backends: booking data and map elements, with estimates or cost estimates
            for (int i = 0; i < 3; i++) {
                // Round 0 keeps the current flags. Round 1 turns the model off and the estimate
                // on. Round 2 turns both off.
                if (i > 0) {
                    model.setBoolean(versions, false);
                    estimate.setBoolean(versions, i == 1);
                    // A new start is needed so the changed flags decide which requests the load
                    // makes.
                    startApp(null);
                }
                RecyclerView list = activity.findViewById(R.id.map_element_list_recycler_view);
                assertEquals(5, googleMap().getMarkers().size());
                // four stations and the free-floating Fiat; Ostbahnhof's only car is reserved, so it lists three
                assertEquals(4, list.getAdapter().getItemCount());
                // Prices can arrive after the list itself, so the test waits for them.
                waitFor(() -> "8.00 €".equals(price(list)));
                assertEquals("2 h", ((TextView) activity.findViewById(R.id.reservation_time_duration)).getText().toString());
            }
        } finally {
            model.setBoolean(versions, was[0]);
            estimate.setBoolean(versions, was[1]);
        }
    }

    /** Starts with the link on an older backend, with prices or none, the held kind answered after the other. */
    private void startOnOlderBackend(boolean prices, Class<?> held, Class<?> other, String link) {
        // The first start only makes the configuration objects reachable; the second start with
        // the link does the real load.
        startApp(null);
        ReflectionHelpers.setField(activity.getProviderConfiguration().getVersions(), "correctMapModelView", false);
        ReflectionHelpers.setField(activity.getRuntimeConfiguration().getGeneralConfiguration(), "usePrices", prices);
        // Must come before the second start so that start's requests go through the reordering
        // queue.
        answerAfter(held, other);
        startApp(link);
    }

    @Test
    public void aLinkSelectsItsCarWhenTheBookingDataIsAnsweredLast() {
        // Prices are off, and booking data is held back until the map elements have answered.
        startOnOlderBackend(false, GetBookingData.class, GetMapElements.class, "zendavio://new_reservation?itemId=8");
        waitFor(() -> "Fiat 500".equals(((TextView) activity.findViewById(R.id.map_info_window_textView_title)).getText().toString()));
    }

    @Test
    public void aStationLinkKeepsThePricesWhenTheMapElementsAreAnsweredLast() {
        startOnOlderBackend(true, GetMapElements.class, GetBookingData.class, "zendavio://new_reservation?locationId=2");
        assertEquals("Marienplatz", ((TextView) activity.findViewById(R.id.map_element_location_textView_name)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.map_element_list_recycler_view);
        waitFor(() -> "8.00 €".equals(price(list)));
    }

    @Test
    public void leavingTheMapDuringALoadLeavesNoCrash() {
        startApp(null);
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(), "mRequestQueue");
        boolean[] answered = {false};
        // The listener sees the map view model request finish even after the activity is gone.
        queue.addRequestFinishedListener(request -> answered[0] |= GetMapViewModel.class.isInstance(request));
        map.onReload();
        activity.onBackPressed();
        // The activity is destroyed while the reload is still in flight. The test passes if the
        // answer then arrives without a crash.
        controller.pause().stop().destroy();
        waitFor(() -> answered[0]);
    }

    /** The price shown in the list's first row (Hauptbahnhof, a Compact for 2 h). */
    private static String price(RecyclerView list) {
        // A raw Adapter type lets the test create and bind a row without knowing the view holder
        // class.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.list_item_map_element_textView_price)).getText().toString();
    }
}
