package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import org.junit.Test;

public class MapTest extends AppTest {

    @Test
    public void startShowsTheFreeStationsAndCarsOfTheDefaultPeriodWithPrices() throws Exception {
        startApp(null);
        Object versions = activity.getProviderConfiguration().getVersions();
        Field model = versions.getClass().getDeclaredField("correctMapModelView");
        Field estimate = versions.getClass().getDeclaredField("resourceEstimate");
        model.setAccessible(true);
        estimate.setAccessible(true);
        boolean[] was = {model.getBoolean(versions), estimate.getBoolean(versions)};
        try {
            // the map view model, then older backends: booking data and map elements, with estimates or cost estimates
            for (int i = 0; i < 3; i++) {
                if (i > 0) {
                    model.setBoolean(versions, false);
                    estimate.setBoolean(versions, i == 1);
                    startApp(null);
                }
                RecyclerView list = activity.findViewById(R.id.map_element_list_recycler_view);
                assertEquals(5, googleMap().getMarkers().size());
                // four stations and the free-floating Fiat; Ostbahnhof's only car is reserved, so it lists three
                assertEquals(4, list.getAdapter().getItemCount());
                waitFor(() -> "8.00 €".equals(price(list)));
                assertEquals("2 h", ((TextView) activity.findViewById(R.id.reservation_time_duration)).getText().toString());
            }
        } finally {
            model.setBoolean(versions, was[0]);
            estimate.setBoolean(versions, was[1]);
        }
    }

    /** The price shown in the list's first row (Hauptbahnhof, a Compact for 2 h). */
    private static String price(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        return ((TextView) row.itemView.findViewById(R.id.list_item_map_element_textView_price)).getText().toString();
    }
}
