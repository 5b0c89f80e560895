// Stand-in for the Maps clustering utility's ClusterManager (Google Play services are not available here): groups items on a
// simple zoom-dependent grid and has the renderer draw them; dispatches marker taps to the item / cluster listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    // Items closer than about this many pixels at the current zoom share a grid cell (256 px world at zoom 0).
    private static final double CELL_PIXELS = 100;

    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    private final ArrayList<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private float clusteredZoom = Float.NaN;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private OnClusterClickListener<T> onClusterClickListener;

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        MarkerManager markerManager = new MarkerManager(map);
        this.markers = markerManager.newCollection();
        this.clusterMarkers = markerManager.newCollection();
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Markers stay until the next cluster(). */
    public void clearItems() {
        items.clear();
    }

    /** Groups the items by grid cell at the camera's zoom and has the renderer redraw all markers. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double cellSize = CELL_PIXELS / 256 * 360 / Math.pow(2, clusteredZoom);
        Map<String, GridCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            // Mercator y in degrees, so a cell is square on the map.
            double y = Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(position.latitude) / 2)));
            String cell = Math.floor(position.longitude / cellSize) + "/" + Math.floor(y / cellSize);
            cells.computeIfAbsent(cell, key -> new GridCluster<>()).items.add(item);
        }
        renderer.onClustersChanged(new LinkedHashSet<>(cells.values()));
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        markers.clear();
        clusterMarkers.clear();
        this.renderer = renderer;
        cluster();
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.onClusterItemClickListener = listener;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.onClusterClickListener = listener;
    }

    /** Re-clusters when the zoom has changed since the last cluster(). */
    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
    }

    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {

        private final ArrayList<T> items = new ArrayList<>();

        /** The mean position of the items. */
        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
