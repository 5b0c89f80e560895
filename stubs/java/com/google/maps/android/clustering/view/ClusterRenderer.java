// Stand-in for the Maps clustering utility's ClusterRenderer: draws a ClusterManager's clusters as markers.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {

    /** Replaces all markers drawn so far by markers for these clusters. */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster a cluster marker stands for, or null. */
    Cluster<T> getCluster(Marker marker);

    /** The item a single-item marker stands for, or null. */
    T getClusterItem(Marker marker);
}
