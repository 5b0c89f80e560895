package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class MapTest extends AppTest {

    @Test
    public void startShowsTheFreeStationsAndCarsOfTheDefaultPeriod() {
        startApp(null);
        RecyclerView list = activity.findViewById(R.id.map_element_list_recycler_view);
        // four stations and the free-floating Fiat; Ostbahnhof's only car is reserved, so it lists three
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("2 h", ((TextView) activity.findViewById(R.id.reservation_time_duration)).getText().toString());
    }
}
