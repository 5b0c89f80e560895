/*
 * Drives the map screen's floating search bar, filter sheet and list sheet under Robolectric and
 * checks what the app shows in response: selected elements, camera moves, search history, list
 * counts, marker state and sheet states. The helpers work on the current activity. pick focuses
 * the bar, types a query, waits for a suggestion row with the given text, clicks it, then waits
 * for the bar to lose focus. start launches the app and fetches the search view and its suggestion
 * list again, so the fields point at the views of the latest start. Each test calls start first,
 * and some call it again to check what survives a restart.
 */
package com.zendavio.basebookingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends AppTest {

    /**
     * Id of the text view in each suggestion row that holds the suggestion's text; row() matches
     * rows on it.
     */
    private static final int BODY = com.arlib.floatingsearchview.R.id.body;
    private static final int HIDDEN = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * In these tests a sheet counts as open when it is in the collapsed state, not expanded.
     */
    private static final int OPEN = BottomSheetBehavior.STATE_COLLAPSED;
    private FloatingSearchView search;
    private RecyclerView rows;

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Scans only the row views the RecyclerView has attached, so a suggestion scrolled out of view
     * is not found; the first row with exactly matching text wins, otherwise null.
     */
    private View row(String body) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), BODY).equals(body)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private void pick(String query, String body) {
        search.setSearchFocused(true);
        search.setSearchText(query);
        // Waiting first means the click never lands on a null row while the suggestion list is
        // still being filled.
        waitFor(() -> row(body) != null);
        row(body).performClick();
        // The trailing wait makes sure the selection has been handled before the caller asserts on
        // its effects.
        waitFor(() -> !search.isSearchBarFocused());
    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException if the view has no bottom sheet
     * behavior.
     */
    private int state(int id) {
        return BottomSheetBehavior.from(activity.findViewById(id)).getState();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void back() {
        activity.onBackPressed();
        waitFor(() -> true);
    }

    private void tap(View view, float x, float y) {
        // Sends only a down event at view-local x, y with no matching up, so handlers that react
        // to the press fire but no click is completed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(() -> true);
    }

    private int listed() {
        // Counts every item in the list sheet's adapter, including items that are not on screen.
        return ((RecyclerView) activity.findViewById(R.id.map_element_list_recycler_view)).getAdapter().getItemCount();
    }

    /** The free cars that a station's marker shows. */
    private int available(String station) {
        // Only the first Location with that name counts; -1 when none matches, so a misspelt
        // station fails an equality assert instead of throwing.
        for (MapElement element : map.getMapElements(MapElementType.Location)) {
            if (element.getName().equals(station)) {
                return map.getNumberOfAvailableItemsFiltered(element);
            }
        }
        return -1;
    }

    private void start() {
        startApp(null);
        search = activity.findViewById(R.id.map_floating_search_view);
        rows = search.findViewById(com.arlib.floatingsearchview.R.id.suggestions_list);
    }

    @Test
    public void searchSelectsElementsMovesToAddressesAndKeepsHistory() {
        start();
        pick("mar", "Marienplatz");
        assertEquals("Marienplatz", text(map.getView(), R.id.map_element_location_textView_name));
        pick("garten", "Englischer Garten, Munich");
        // LatLng.equals compares with Double.compare, so the camera target must match these
        // doubles exactly.
        assertEquals(new LatLng(48.1655, 11.605), googleMap().getCameraPosition().target);
        pick("Marienplatz 1", "Marienplatz 1, Munich");
        assertEquals(new LatLng(48.1374, 11.5755), googleMap().getCameraPosition().target);
        start();
        // After the restart an empty query still offers Marienplatz, so picks must outlive the
        // activity.
        pick("", "Marienplatz");
        search.setSearchFocused(true);
        // Four picks were made, two of them Marienplatz, and the wait expects three rows.
        waitFor(() -> rows.getChildCount() == 3);
        ImageView icon = row("Marienplatz").findViewById(com.arlib.floatingsearchview.R.id.left_icon);
        // The icon is checked by the resource id Robolectric recorded when the drawable was
        // loaded.
        assertEquals(R.drawable.ic_info_history, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filterChangesMarkersAndListAndIsKeptAcrossStarts() {
        start();
        click(R.id.map_fab_filter);
        // The fuel level row stays hidden while freeFloating is false; it is switched on below.
        assertFalse(shown(R.id.map_filter_layout_fuel_level));
        click(R.id.map_filter_switch_combustor);
        assertEquals(2, listed());
        assertEquals(0, available("Hauptbahnhof"));
        for (Marker m : googleMap().getMarkers()) {
            if (m.getPosition().equals(new LatLng(48.1315, 11.576))) {
                // Compared with a 0.01 tolerance, since 0.3f is not exact in binary.
                assertEquals(0.3f, m.getAlpha(), 0.01);
            }
        }
        click(R.id.map_filter_switch_combustor);
        click(R.id.map_filter_switch_ev);
        assertEquals(3, listed());
        assertEquals(0, available("Schwabing"));
        assertEquals(1, available("Marienplatz"));
        // The button toggles everything: the first press empties the list (0) and the second
        // restores all 3.
        click(R.id.map_filter_deselect_select_button);
        assertEquals(0, listed());
        click(R.id.map_filter_deselect_select_button);
        assertEquals(3, listed());
        ((ViewGroup) activity.findViewById(R.id.map_filter_list_categories)).getChildAt(2).performClick();
        assertEquals(2, listed());
        // Writes the private field on the provider configuration; the finally block puts it back
        // even when an assertion fails, so later code reading the same object does not see the
        // flag.
        ReflectionHelpers.setField(activity.getProviderConfiguration(), "freeFloating", true);
        try {
            start();
            // Still 2 after the restart, so the category choice made above is kept.
            assertEquals(2, listed());
            assertFalse(((CompoundButton) activity.findViewById(R.id.map_filter_switch_ev)).isChecked());
            click(R.id.map_fab_filter);
            click(R.id.map_filter_switch_ev);
            assertEquals(4, listed());
            View slider = activity.findViewById(R.id.map_filter_slider_fuel_level);
            // Presses at 52% of the slider's width, 10 px from its top; on a 1000 px slider that
            // is x = 520. The count drops from 4 to 3.
            tap(slider, slider.getWidth() * 0.52f, 10);
            assertEquals(3, listed());
        } finally {
            ReflectionHelpers.setField(activity.getProviderConfiguration(), "freeFloating", false);
        }
    }

    @Test
    public void listMenuItemOpensTheSheetWithDistanceAndPrice() {
        start();
        ((ViewGroup) search.findViewById(com.arlib.floatingsearchview.R.id.menu_view)).getChildAt(0).performClick();
        waitFor(() -> state(R.id.layout_list_bottom_sheet) == OPEN);
        // Index 1 is the second row view on screen, not an adapter position.
        View row = ((RecyclerView) activity.findViewById(R.id.map_element_list_recycler_view)).getChildAt(1);
        assertEquals("Marienplatz", text(row, R.id.list_item_map_element_textView_name));
        assertEquals("1.2 km", text(row, R.id.list_item_map_element_textView_distance));
        assertEquals("12.00 €", text(row, R.id.list_item_map_element_textView_price));
    }

    @Test
    public void backClosesSearchThenFilterThenListAndOutsideTapsCloseSheets() {
        start();
        map.onListClicked();
        click(R.id.map_fab_filter);
        search.setSearchFocused(true);
        // Back closes the most recent layer first: search focus, then the filter sheet, then the
        // list sheet.
        back();
        assertFalse(search.isSearchBarFocused());
        assertEquals(OPEN, state(R.id.layout_filter_bottom_sheet));
        back();
        assertEquals(HIDDEN, state(R.id.layout_filter_bottom_sheet));
        assertEquals(OPEN, state(R.id.layout_list_bottom_sheet));
        back();
        assertEquals(HIDDEN, state(R.id.layout_list_bottom_sheet));
        click(R.id.map_fab_filter);
        View screen = activity.getWindow().getDecorView();
        // 10 px from the left and 10 px above the bottom, inside the open sheet, so it must not
        // close.
        tap(screen, 10, screen.getHeight() - 10);
        // Accepts any state other than hidden, not just collapsed.
        assertFalse(state(R.id.layout_filter_bottom_sheet) == HIDDEN);
        // Near the top-left corner, outside the sheet, so the sheet closes.
        tap(screen, 10, 10);
        assertEquals(HIDDEN, state(R.id.layout_filter_bottom_sheet));
        map.onListClicked();
        waitFor(() -> state(R.id.layout_list_bottom_sheet) == OPEN);
        tap(screen, 10, 10);
        assertEquals(HIDDEN, state(R.id.layout_list_bottom_sheet));
    }
}
