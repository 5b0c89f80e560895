/*
 * Customizes the cluster renderer: before a single marker or a cluster is drawn, it asks Tools for
 * the icon and sets the alpha from the current filter. The filter is a field replaced through
 * setMapFilter, while the selection, the provider configuration and the free-floating mode are
 * read from the fragment at draw time. The two alpha helpers are static and public, so they can be
 * called without a renderer.
 */
package com.zendavio.basebookingapp.tools;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zendavio.basebookingapp.fragments.AbstractMapFragment;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

import java.util.Collection;

/**
 * Draws map elements and their clusters with the app's markers; what the filter hides is dimmed.
 */
public class MapElementRenderer extends DefaultClusterRenderer<MapElement> {

    /**
     * Alpha of markers the filter hides; shown markers get 1.
     */
    private static final float ALPHA_FILTERED = 0.3f;

    private final AbstractMapFragment fragment;
    /**
     * Starts as a default filter, so drawing before setMapFilter still has a filter to read.
     */
    private MapFilter mapFilter = new MapFilter();

    public MapElementRenderer(Context context, GoogleMap map, ClusterManager<MapElement> clusterManager,
                              AbstractMapFragment fragment) {
        super(context, map, clusterManager);
        this.fragment = fragment;
    }

    public void setMapFilter(MapFilter mapFilter) {
        // Only replaces the field; markers already drawn keep their look, and the new filter
        // applies to markers rendered after this.
        this.mapFilter = mapFilter;
    }

    public static float getAlphaForMapElement(MapElement mapElement, MapFilter mapFilter) {
        return mapFilter.isVisible(mapElement) ? 1f : ALPHA_FILTERED;
    }

    public static float getAlphaForMapElementCluster(Collection<MapElement> mapElements, MapFilter mapFilter) {
        // Fully opaque as soon as one element passes; for example 1 shown of 5 gives 1, while 0 of
        // 5, or an empty cluster, gives 0.3.
        for (MapElement mapElement : mapElements) {
            if (mapFilter.isVisible(mapElement)) {
                return 1f;
            }
        }
        return ALPHA_FILTERED;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapElement mapElement, MarkerOptions markerOptions) {
        // The selected look is chosen by equals against the fragment's selected item.
        markerOptions.icon(Tools.getDescriptorForMapElement(mapElement, mapFilter,
                mapElement.equals(fragment.getSelectedClusterItem()), false,
                fragment.getProviderConfiguration().isMixedFleet()));
        // As in MapFragment.applyMapFilter: cars are dimmed, stations show their shown cars in the icon.
        if (mapElement.getType() == MapElementType.Item) {
            markerOptions.alpha(getAlphaForMapElement(mapElement, mapFilter));
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapElement> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(Tools.getDescriptorForCluster(cluster, fragment));
        // Clusters are dimmed only on free-floating maps; otherwise the marker keeps its default
        // alpha.
        if (fragment.isFreeFloatingOnly()) {
            markerOptions.alpha(getAlphaForMapElementCluster(cluster.getItems(), mapFilter));
        }
    }
}
