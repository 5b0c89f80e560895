/*
 * Builds the list rows for map elements. The constructor and each setter store one input and call
 * refresh, which rebuilds the visible subset from the fragment's list through the filter and
 * redraws all rows. Binding reads the current location and price sources at that moment, so one
 * setter call changes every row at once. The element list is held by reference, and refresh walks
 * it again each time.
 */
package com.zendavio.basebookingapp.recyclerviews.map_elements;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.enums.ImageSize;
import com.zendavio.basebookingapp.fragments.AbstractMapFragment;
import com.zendavio.basebookingapp.tools.ImageLoaderTools;
import com.zendavio.basebookingapp.tools.MapFilter;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;

import java.util.ArrayList;

/**
 * The list sheet's rows: the map elements that pass the filter, in the order of the given list, each with
 * picture, name, distance from the user and price. A tap selects the element on the map.
 */
public class MapElementAdapter extends RecyclerView.Adapter<MapElementAdapter.MapElementViewHolder> {

    /**
     * Supplies the context (getParent) for loading images and formatting distances, and receives
     * the row taps.
     */
    private final AbstractMapFragment fragment;
    private final int layoutRes;
    /**
     * Held by reference, not copied; when the fragment sorts it in place, the next refresh takes
     * up the new order.
     */
    private final ArrayList<MapElement> mapElements;
    /**
     * Replaced on every refresh; getItemCount and onBindViewHolder index only this list.
     */
    private ArrayList<MapElement> visibleMapElements = new ArrayList<>();
    /**
     * Must not be null: refresh calls isVisible on it for every element.
     */
    private MapFilter mapFilter;
    /**
     * Null while no position is known; rows then hide their distance.
     */
    private Location location;
    private CostEstimateResult costEstimateResult;
    private EstimateResult estimateResult;
    private final String currencySymbol;

    public MapElementAdapter(AbstractMapFragment fragment, int layoutRes, ArrayList<MapElement> mapElements,
                             MapFilter mapFilter, Location location, CostEstimateResult costEstimateResult,
                             EstimateResult estimateResult, String currencySymbol) {
        this.fragment = fragment;
        this.layoutRes = layoutRes;
        this.mapElements = mapElements;
        this.mapFilter = mapFilter;
        this.location = location;
        this.costEstimateResult = costEstimateResult;
        this.estimateResult = estimateResult;
        this.currencySymbol = currencySymbol;
        // Fills visibleMapElements before the RecyclerView first asks for the item count.
        refresh();
    }

    public void setMapFilter(MapFilter mapFilter) {
        this.mapFilter = mapFilter;
        refresh();
    }

    public void setLocation(Location location) {
        this.location = location;
        refresh();
    }

    public void setCostEstimates(CostEstimateResult costEstimateResult) {
        this.costEstimateResult = costEstimateResult;
        refresh();
    }

    public void setEstimateResult(EstimateResult estimateResult) {
        this.estimateResult = estimateResult;
        refresh();
    }

    /**
     * Filters the list again, since the fragment may have sorted it in place or changed the filter.
     */
    private void refresh() {
        visibleMapElements = new ArrayList<>();
        for (MapElement mapElement : mapElements) {
            if (mapFilter.isVisible(mapElement)) {
                visibleMapElements.add(mapElement);
            }
        }
        // Redraws all rows, because any setter may change the distance or price of each row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleMapElements.size();
    }

    @Override
    public MapElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given only for layout parameters; the RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new MapElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MapElementViewHolder holder, int position) {
        final MapElement mapElement = visibleMapElements.get(position);

        ImageLoaderTools.loadImageForMapElement(fragment.getParent(), mapElement, holder.imageView, true, ImageSize.listThumbnail);
        holder.nameTextView.setText(mapElement.getName());

        if (location != null) {
            // Distance in metres, truncated by the cast; for example 1234.7 m becomes 1234.
            int metres = (int) location.distanceTo(Tools.latLngToLocation(mapElement.getPosition()));
            holder.distanceTextView.setText(Tools.formatDistance(fragment.getParent(), metres));
            holder.distanceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceTextView.setVisibility(View.GONE);
        }

        String price = getPriceText(mapElement);
        holder.priceTextView.setText(price);
        // The price view is hidden, not left empty, when getPriceText returns null.
        holder.priceTextView.setVisibility(price != null ? View.VISIBLE : View.GONE);

        // A new listener on each bind captures this row's element, so a recycled holder reports
        // the element it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClusterItemClick(mapElement);
            }
        });
    }

    /**
     * The price of the element's representative category (a station without one: its first free car's
     * category); estimates are preferred to the older cost estimates. Null when there is no price.
     */
    private String getPriceText(MapElement mapElement) {
        Integer categoryId = mapElement.getRepresentativeCategoryId();
        // Takes the first category only when no representative is set and the list is not empty;
        // for example categories [7, 3] give 7.
        if (categoryId == null && !mapElement.getCategories().isEmpty()) {
            categoryId = mapElement.getCategories().get(0);
        }
        // Neither a representative nor any category: the row gets no price.
        if (categoryId == null) {
            return null;
        }
        return Tools.getPriceText(categoryId, estimateResult, costEstimateResult, currencySymbol);
    }

    public static class MapElementViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final TextView nameTextView;
        final TextView distanceTextView;
        final TextView priceTextView;

        MapElementViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            imageView = (ImageView) itemView.findViewById(R.id.list_item_map_element_imageView);
            nameTextView = (TextView) itemView.findViewById(R.id.list_item_map_element_textView_name);
            distanceTextView = (TextView) itemView.findViewById(R.id.list_item_map_element_textView_distance);
            priceTextView = (TextView) itemView.findViewById(R.id.list_item_map_element_textView_price);
        }
    }
}
