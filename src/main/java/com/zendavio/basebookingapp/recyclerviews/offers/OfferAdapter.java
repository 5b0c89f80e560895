/*
 * Builds list rows for reservation offers directly from the given list, which is held by
 * reference. The adapter has no setters and calls no notify method, so after changes to the list
 * or to the prices the caller must notify or replace it. Each bind loads the offer's picture,
 * picks the name and the price, and sends a tap back to the map fragment.
 */
package com.zendavio.basebookingapp.recyclerviews.offers;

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
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;

import java.util.ArrayList;

/**
 * The station sheet's rows: one per offer, with picture, name (the car, or its category when the offer is
 * class-booked) and price. A tap opens the offer. All given offers are shown; the filter and the station are
 * taken as the fragment passes them but not needed for the rows.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    private final AbstractMapFragment fragment;
    private final int layoutRes;
    /**
     * Held by reference; row positions index it directly.
     */
    private final ArrayList<ReservationOffer> offers;
    /**
     * Both price sources are final and fixed at construction; newer estimates need a new adapter.
     */
    private final CostEstimateResult costEstimateResult;
    private final EstimateResult estimateResult;
    private final String currencySymbol;

    public OfferAdapter(AbstractMapFragment fragment, int layoutRes, ArrayList<ReservationOffer> offers, MapFilter mapFilter,
                        CostEstimateResult costEstimateResult, EstimateResult estimateResult, String currencySymbol,
                        MapElement locationMapElement) {
        this.fragment = fragment;
        this.layoutRes = layoutRes;
        this.offers = offers;
        this.costEstimateResult = costEstimateResult;
        this.estimateResult = estimateResult;
        this.currencySymbol = currencySymbol;
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        final ReservationOffer offer = offers.get(position);

        ImageLoaderTools.loadImageForReservationOffer(fragment.getParent(), offer, holder.imageView, true, ImageSize.listThumbnail);
        // For an offer that is not class-booked, getItem must return an item, or this line throws.
        holder.nameTextView.setText(offer.isClassbooked() ? offer.getCategory().getName() : offer.getItem().getName());

        String price = getPriceText(offer);
        holder.priceTextView.setText(price);
        // The price view is hidden, not left empty, when no price is found.
        holder.priceTextView.setVisibility(price != null ? View.VISIBLE : View.GONE);

        // A new listener on each bind captures this row's offer, so a recycled holder opens the
        // offer it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onReservationOfferClicked(offer);
            }
        });
    }

    /**
     * The offer's own price; without one, the estimate for its category (estimates before the older cost
     * estimates). Null when there is no price.
     */
    private String getPriceText(ReservationOffer offer) {
        // The offer's own price wins, even when estimates for its category exist.
        if (offer.getPriceInfo() != null) {
            return offer.getPriceInfo().getPreferredTotalText();
        }
        // getCategory must return a category here; its id picks the estimate.
        int categoryId = offer.getCategory().getId();
        return Tools.getPriceText(categoryId, estimateResult, costEstimateResult, currencySymbol);
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;
        final TextView nameTextView;
        final TextView priceTextView;

        OfferViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            imageView = (ImageView) itemView.findViewById(R.id.list_item_offer_imageView);
            nameTextView = (TextView) itemView.findViewById(R.id.list_item_offer_textView_name);
            priceTextView = (TextView) itemView.findViewById(R.id.list_item_offer_textView_price);
        }
    }
}
