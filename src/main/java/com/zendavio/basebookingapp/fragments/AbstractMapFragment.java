/*
 * Drives the map screen for its subclasses: onViewCreated asks for the map asynchronously,
 * onMapReady wires a cluster manager and renderer to it and then calls onMapInitReady, after which
 * subclasses hand over elements through showMapElementsOnMap. A marker tap sets
 * selectedClusterItem, redraws its icon and opens either the station sheet or the car card,
 * clearing any earlier selection first; a tap on the empty map clears it too. While resumed, GPS
 * fixes feed currentLocation and a main-thread handler checks every 30 seconds whether the reload
 * interval has passed since the last reload. Zones are fetched into CacheAdapter, drawn as
 * polygons and listed both in the activity and in activeGeoFences.
 */
package com.zendavio.basebookingapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.zendavio.androidtools.enums.DirectionsMode;
import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.activities.SettingsActivity;
import com.zendavio.basebookingapp.analytics.AnalyticsUXAction;
import com.zendavio.basebookingapp.enums.ImageSize;
import com.zendavio.basebookingapp.layers.LayerElement;
import com.zendavio.basebookingapp.tools.CacheAdapter;
import com.zendavio.basebookingapp.tools.ImageLoaderTools;
import com.zendavio.basebookingapp.tools.MapElementRenderer;
import com.zendavio.basebookingapp.tools.MapFilter;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.cocosoftrestapi.entities.CostEstimate;
import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.GeoFence;
import com.zendavio.cocosoftrestapi.entities.ListResponse;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;
import com.zendavio.cocosoftrestapi.entities.c2_25.PriceInfo;
import com.zendavio.cocosoftrestapi.enums.MapElementType;
import com.zendavio.cocosoftrestapi.requests.GetGeoFences;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map with its elements: markers and clusters, the selected car's info card and the selected station's sheet
 * with the element's action button, zones, the user's location and the timed reload.
 */
public abstract class AbstractMapFragment extends AbstractWebserviceFragment implements OnMapReadyCallback,
        LocationListener, ClusterManager.OnClusterItemClickListener<MapElement>,
        ClusterManager.OnClusterClickListener<MapElement> {

    /**
     * A higher zoom number shows a smaller area, so an element is framed closer than the user's
     * position at MY_LOCATION_ZOOM.
     */
    public static final float MAP_ELEMENT_ZOOM = 16f;
    private static final float MY_LOCATION_ZOOM = 15f;
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * How often reloadCheck wakes, not how often data reloads: with a 5 minute interval the reload
     * comes on the first check after the 5 minutes, at most 5.5 minutes after the last one.
     */
    private static final long RELOAD_CHECK_INTERVAL_MILLIS = 30 * 1000;

    private View view;
    private MapView mapView;
    private GoogleMap googleMap;
    private ClusterManager<MapElement> clusterManager;
    private MapElementRenderer mapElementRenderer;
    /**
     * The selected element or null; it is only ever set to a MapElement, which is why the casts to
     * MapElement below hold.
     */
    private ClusterItem selectedClusterItem;
    private Location currentLocation;
    /**
     * Ids of stations whose zones were drawn since the last clearGeoFences; an id is added on
     * every draw, so drawing one zone twice lists it twice.
     */
    private final ArrayList<Integer> activeGeoFences = new ArrayList<>();
    /**
     * Null until a subclass calls setLastReloadDateTime, and while it is null the timed reload
     * never fires.
     */
    private DateTime lastReloadDateTime;
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    private final Runnable reloadCheck = new Runnable() {
        @Override
        public void run() {
            // Read on each run, so a changed interval takes effect at the next check.
            int interval = getRuntimeConfiguration().getMapConfiguration().getReloadIntervalMinutes();
            // Example: a last reload at 10:00 with interval 5 fires on the first check after
            // 10:05. The time is not moved here, so unless onTimedReload leads to a new
            // setLastReloadDateTime the reload repeats on every later check.
            if (lastReloadDateTime != null && lastReloadDateTime.plusMinutes(interval).isBeforeNow()) {
                onTimedReload();
            }
            // Re-posts itself, so the check loops until onPause removes it; onResume posts the
            // first run.
            reloadHandler.postDelayed(this, RELOAD_CHECK_INTERVAL_MILLIS);
        }
    };

    /**
     * Called once the map, cluster manager and renderer exist; before that getGoogleMap and the
     * cluster getters return null and showMapElementsOnMap cannot work.
     */
    protected abstract void onMapInitReady();

    /**
     * Called for every fix, after currentLocation has been updated.
     */
    public abstract void onUpdateLocation(Location currentLocation);

    public abstract MapFilter getMapFilter();

    public abstract CostEstimateResult getCostEstimateResult();

    protected abstract EstimateResult getEstimateResult();

    public abstract int getFABImageResForMapElement(MapElement mapElement);

    public abstract void onMapElementFabClicked(MapElement mapElement);

    public abstract void fillMapElementInfoWindow(MapElement mapElement);

    /**
     * Called last in onMapElementClicked, after the card or sheet is filled and shown.
     */
    protected abstract void onMarkerSelected();

    /**
     * Called last in deselectSelectedClusterItem, after the selection is cleared and the icon
     * redrawn.
     */
    public abstract void onDeselectMarker(ClusterItem clusterItem);

    public abstract void onGeoFencesReady();

    /**
     * Called from reloadCheck on the main thread once the reload interval has passed.
     */
    protected abstract void onTimedReload();

    /**
     * True makes every element open the station sheet, cars included.
     */
    protected abstract boolean shouldDisplayMapElementsAsStation();

    protected abstract DirectionsMode getDirectionsMode();

    /**
     * Sets up the map screen's own views; the map itself follows in onViewCreated, once the subclass's views exist.
     */
    protected void initialize(View view) {
        // Kept because every card, sheet and button lookup below searches this root view.
        this.view = view;
        mapView = (MapView) view.findViewById(R.id.map);
        view.findViewById(R.id.map_fab_map_element).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current selection to the subclass; after a deselect with hideInfo
                // false the button stays visible while the selection is null.
                onMapElementFabClicked((MapElement) selectedClusterItem);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback comes later on the main thread, so googleMap stays null until onMapReady
        // runs.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // The cluster manager groups elements and the renderer draws them; both need the map, so
        // they can only be made here.
        clusterManager = new ClusterManager<>(getParent(), googleMap);
        mapElementRenderer = new MapElementRenderer(getParent(), googleMap, clusterManager, this);
        clusterManager.setRenderer(mapElementRenderer);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        // Marker taps and camera stops go to the cluster manager, which re-clusters after each pan
        // or zoom and turns taps into the onClusterItemClick or onClusterClick calls below.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map clears the selection and hides its card or sheet.
                deselectSelectedClusterItem(true);
            }
        });
        // Last, so subclasses start with a fully wired map.
        onMapInitReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers for GPS again, or asks for the permission if it is still missing.
        startLocationUpdates();
        // The first check comes 30 seconds after resuming, not at once.
        reloadHandler.postDelayed(reloadCheck, RELOAD_CHECK_INTERVAL_MILLIS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the reload loop and the location listener while the screen is paused, so neither
        // keeps running in the background.
        reloadHandler.removeCallbacks(reloadCheck);
        ((LocationManager) getParent().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    private void startLocationUpdates() {
        // Without the permission the request is sent and this returns; onRequestPermissionsResult
        // calls back here once it is granted.
        if (ContextCompat.checkSelfPermission(getParent(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        LocationManager locationManager = (LocationManager) getParent().getSystemService(Context.LOCATION_SERVICE);
        // Fixes at most every 5 seconds and only after moving 10 metres.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnownLocation != null) {
            // Shows a stored fix at once instead of waiting for the first update; GPS returns null
            // when it has none.
            onLocationChanged(lastKnownLocation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result as after a cancelled request, leaves location off until the
        // next resume asks again.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        onUpdateLocation(location);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void onMyLocationClicked() {
        if (currentLocation != null) {
            // Does nothing until a first fix has arrived.
            moveAndZoomToLatLng(Tools.locationToLatLng(currentLocation));
        }
    }

    public void moveAndZoomToLatLng(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MY_LOCATION_ZOOM));
    }

    public Point getScreenSize() {
        Point size = new Point();
        // The default display's size in pixels, used as the area to fit in onClusterClick.
        getParent().getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public ClusterManager<MapElement> getMapElementClusterManager() {
        return clusterManager;
    }

    public MapElementRenderer getMapElementRenderer() {
        return mapElementRenderer;
    }

    public boolean isFreeFloatingOnly() {
        // Read from the provider configuration on each call.
        return getProviderConfiguration().isFreeFloating();
    }

    public int getNumberOfAvailableItemsFiltered(MapElement mapElement) {
        return getMapFilter().getNumberOfAvailableItems(mapElement);
    }

    public void showMapElementsOnMap(ArrayList<MapElement> mapElements) {
        // The renderer gets the current filter before re-clustering, so the drawn icons match it.
        mapElementRenderer.setMapFilter(getMapFilter());
        // Replaces all items instead of merging, so the list passed in is the whole set shown.
        clusterManager.clearItems();
        clusterManager.addItems(mapElements);
        clusterManager.cluster();
    }

    public void clearMapElements() {
        // Does nothing before onMapReady, when no cluster manager exists yet.
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
    }

    public ClusterItem getSelectedClusterItem() {
        return selectedClusterItem;
    }

    @Override
    public boolean onClusterItemClick(MapElement mapElement) {
        onMapElementClicked(mapElement);
        // True consumes the tap, so the map adds no default info window or camera move of its own.
        return true;
    }

    @Override
    public boolean onClusterClick(Cluster<MapElement> cluster) {
        // Includes every element of the cluster, so the bounds span all of them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MapElement mapElement : cluster.getItems()) {
            builder.include(mapElement.getPosition());
        }
        Point screenSize = getScreenSize();
        // Fits those bounds into a screen-sized area with 150 pixels of padding, e.g. tapping a
        // cluster of three cars zooms until all three fit inside the margin.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), screenSize.x, screenSize.y, 150));
        return true;
    }

    /**
     * Selects the element: its marker is shown as selected, and a car's info card or a station's sheet opens.
     */
    public void onMapElementClicked(MapElement mapElement) {
        // The old selection is cleared first so its icon returns to normal before the new one is
        // marked.
        deselectSelectedClusterItem(true);
        selectedClusterItem = mapElement;
        // The icon depends on mapElement == selectedClusterItem, so the selection must be set
        // before this.
        updateMarkerIcon(mapElement);
        trackUXEvent(AnalyticsUXAction.map_element_selected, getMapElementEventLabelString(mapElement, getDistanceTo(mapElement)));
        // Stations always get the sheet; cars get it too when the subclass asks for station
        // display, otherwise the car card.
        if (mapElement.getType() == MapElementType.Location || shouldDisplayMapElementsAsStation()) {
            fillMapElementLocationBottomSheet(mapElement);
            showMapElementLocationInfo(mapElement);
        } else {
            fillMapElementInfoWindow(mapElement);
            showMapElementItemInfo(mapElement);
        }
        // Fills the distance in both the card and the sheet, whichever is showing.
        fillDistanceView(mapElement);
        onMarkerSelected();
    }

    public void deselectSelectedClusterItem(boolean hideInfo) {
        // With nothing selected there is no icon change and onDeselectMarker is not called.
        if (selectedClusterItem == null) {
            return;
        }
        MapElement mapElement = (MapElement) selectedClusterItem;
        // Cleared before updateMarkerIcon so the element is drawn unselected.
        selectedClusterItem = null;
        updateMarkerIcon(mapElement);
        // With hideInfo false the card or sheet and the action button stay as they are.
        if (hideInfo) {
            if (view.findViewById(R.id.map_element_location_layout).getVisibility() == View.VISIBLE) {
                hideMapElementLocationInfo(mapElement);
            }
            if (view.findViewById(R.id.map_info_window_layout).getVisibility() == View.VISIBLE) {
                hideMapElementItemInfo(mapElement);
            }
        }
        onDeselectMarker(mapElement);
    }

    private void updateMarkerIcon(MapElement mapElement) {
        // When the renderer has no marker for the element, nothing is redrawn.
        Marker marker = mapElementRenderer.getMarker(mapElement);
        if (marker != null) {
            marker.setIcon(Tools.getDescriptorForMapElement(mapElement, getMapFilter(), mapElement == selectedClusterItem,
                    false, getProviderConfiguration().isMixedFleet()));
        }
    }

    private int getDistanceTo(MapElement mapElement) {
        // Straight-line metres cut down by the int cast, or -1 without a fix; e.g. 1234.7 metres
        // gives 1234.
        return currentLocation == null ? -1 : (int) currentLocation.distanceTo(Tools.latLngToLocation(mapElement.getPosition()));
    }

    public String getMapElementEventLabelString(MapElement mapElement, int distance) {
        // Type, id and name separated by spaces, then a semicolon and the distance, ending in ;250
        // at 250 metres or ;-1 without a fix.
        return mapElement.getType() + " " + mapElement.getId() + " " + mapElement.getName() + ";" + distance;
    }

    public void showMapElementItemInfo(MapElement mapElement) {
        view.findViewById(R.id.map_info_window_layout).setVisibility(View.VISIBLE);
        showMapElementFab(mapElement);
    }

    public void hideMapElementItemInfo(MapElement mapElement) {
        view.findViewById(R.id.map_info_window_layout).setVisibility(View.GONE);
        // The action button hides with the card, just as with the sheet.
        view.findViewById(R.id.map_fab_map_element).setVisibility(View.GONE);
    }

    public void showMapElementLocationInfo(MapElement mapElement) {
        view.findViewById(R.id.map_element_location_layout).setVisibility(View.VISIBLE);
        showMapElementFab(mapElement);
    }

    public void hideMapElementLocationInfo(MapElement mapElement) {
        view.findViewById(R.id.map_element_location_layout).setVisibility(View.GONE);
        view.findViewById(R.id.map_fab_map_element).setVisibility(View.GONE);
    }

    /**
     * Layers are shown by the same info views as map elements; this screen loads none.
     */
    public void showLayerElementInfo(LayerElement layerElement) {
    }

    public void hideLayerElementInfo(LayerElement layerElement) {
    }

    private void showMapElementFab(MapElement mapElement) {
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.map_fab_map_element);
        // The subclass picks the button's icon for each element every time it is shown.
        fab.setImageResource(getFABImageResForMapElement(mapElement));
        fab.setVisibility(View.VISIBLE);
    }

    public void fillMapElementLocationBottomSheet(MapElement mapElement) {
        ((TextView) view.findViewById(R.id.map_element_location_textView_name)).setText(mapElement.getName());
        ((TextView) view.findViewById(R.id.map_element_location_textView_address)).setText(mapElement.getAddress());
        ImageLoaderTools.loadImageForMapElement(getParent(), mapElement,
                (ImageView) view.findViewById(R.id.map_element_location_imageView), true, ImageSize.listThumbnail);
    }

    /**
     * Shows how far the user is from the selected element, in the car's card or the station's sheet.
     */
    public void fillDistanceView(ClusterItem clusterItem) {
        if (!(clusterItem instanceof MapElement)) {
            return;
        }
        int distance = getDistanceTo((MapElement) clusterItem);
        // Without a fix both views are blanked, so an old distance never stays on screen.
        String text = distance < 0 ? "" : Tools.formatDistance(getParent(), distance);
        ((TextView) view.findViewById(R.id.map_info_window_textView_distance)).setText(text);
        ((TextView) view.findViewById(R.id.map_element_location_textView_distance)).setText(text);
    }

    /**
     * A remark that does not fit its line opens in full on a tap, and closes again on the next.
     */
    public void initRemarkLayout(View layoutAddInfo, boolean isMarqueed) {
        final TextView remark = (TextView) layoutAddInfo.findViewById(R.id.map_info_window_textView_remark);
        // Starts collapsed to one ellipsized line each time the layout is set up.
        remark.setMaxLines(1);
        remark.setEllipsize(TextUtils.TruncateAt.END);
        // When not marqueed the listener is removed, so taps do nothing and the remark stays on
        // one line.
        layoutAddInfo.setOnClickListener(!isMarqueed ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between one line and no line limit.
                remark.setMaxLines(remark.getMaxLines() == 1 ? Integer.MAX_VALUE : 1);
            }
        });
    }

    /**
     * Prices may arrive after the selection; the open car card is filled again.
     */
    public void updateInfoWindow() {
        // Only while a car card is showing; an open station sheet is left alone.
        if (selectedClusterItem != null && view.findViewById(R.id.map_info_window_layout).getVisibility() == View.VISIBLE) {
            fillMapElementInfoWindow((MapElement) selectedClusterItem);
        }
    }

    public void showEstimateDialog(CostEstimate costEstimate) {
        // Time, distance and total cost appear on three lines, each amount formatted with the
        // provider's currency symbol.
        String currency = getProviderConfiguration().getCurrencySymbol();
        showInfoDialog(getString(R.string.map_price_details),
                getString(R.string.map_price_time) + ": " + Tools.formatMoneyAmount(costEstimate.getTimeCost(), currency) + "\n"
                        + getString(R.string.map_price_distance) + ": " + Tools.formatMoneyAmount(costEstimate.getDistanceCost(), currency) + "\n"
                        + getString(R.string.map_price_total) + ": " + Tools.formatMoneyAmount(costEstimate.getTotal(), currency));
    }

    public void showPriceInfoDialog(PriceInfo priceInfo, int distanceMetres) {
        // Each price detail comes on its own line, then the distance formatted from metres and the
        // preferred total text.
        showInfoDialog(getString(R.string.map_price_details),
                TextUtils.join("\n", priceInfo.getDetails()) + "\n"
                        + getString(R.string.map_price_distance) + ": " + Tools.formatDistance(getParent(), distanceMetres) + "\n"
                        + getString(R.string.map_price_total) + ": " + priceInfo.getPreferredTotalText());
    }

    public void onReservationOfferClicked(ReservationOffer reservationOffer) {
        // Here the action name is only logged.
        setLastUIAction("onReservationOfferClicked");
    }

    /**
     * The search bar's settings item.
     */
    public void onLayersClicked() {
        startActivity(new Intent(getParent(), SettingsActivity.class));
    }

    public void startDirectionsViaIntent(LatLng destination, DirectionsMode directionsMode) {
        // The mode is the first letter of the DirectionsMode constant's name, so a constant named
        // driving would give mode=d.
        Uri uri = Uri.parse("google.navigation:q=" + destination.latitude + "," + destination.longitude
                + "&mode=" + directionsMode.name().charAt(0));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void setLastReloadDateTime(DateTime lastReloadDateTime) {
        // Sets the start of the reload interval; null stops timed reloads.
        this.lastReloadDateTime = lastReloadDateTime;
    }

    /**
     * The zones of these stations are fetched and kept; onGeoFencesReady then draws what is to be seen.
     */
    public void loadGeoFences(List<Integer> locationIds) {
        // Fetches the zones of all given stations in one request.
        addRequestToQueue(new GetGeoFences(getParent(), locationIds) {
            @Override
            protected void deliverResponse(ListResponse<GeoFence> response) {
                // Cached first, so onGeoFencesReady can draw them through showGeoFenceForLocation.
                CacheAdapter.addGeoFences(response.getListData());
                onGeoFencesReady();
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                // A failure is only logged; nothing is drawn and onGeoFencesReady is not called.
                log("geofences not loaded: " + requestError.getMessage());
            }
        });
    }

    public void loadGeoFence(final Integer locationId) {
        // A cached zone is drawn without a request.
        if (CacheAdapter.getGeoFence(locationId) != null) {
            showGeoFenceForLocation(locationId, true);
            return;
        }
        addRequestToQueue(new GetGeoFences(getParent(), Collections.singletonList(locationId)) {
            @Override
            protected void deliverResponse(ListResponse<GeoFence> response) {
                CacheAdapter.addGeoFences(response.getListData());
                // If the response holds no zone for this id, showGeoFenceForLocation returns null
                // and nothing is drawn.
                showGeoFenceForLocation(locationId, true);
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                log("geofence not loaded: " + requestError.getMessage());
            }
        });
    }

    /**
     * The ids of the stations whose zones are drawn.
     */
    public ArrayList<Integer> getActiveGeoFences() {
        // Returns the field itself, so a caller's changes to the list show here.
        return activeGeoFences;
    }

    public void clearGeoFences() {
        // Each polygon is removed from the map before the activity's list is emptied; emptying the
        // list alone would leave them drawn.
        for (Polygon polygon : getParent().getGeoFences()) {
            polygon.remove();
        }
        getParent().getGeoFences().clear();
        activeGeoFences.clear();
    }

    public void showGeoFenceForSelectedMapElement() {
        // Only the selected element's zone stays; all others are removed first.
        clearGeoFences();
        if (selectedClusterItem instanceof MapElement) {
            MapElement mapElement = (MapElement) selectedClusterItem;
            // A station uses its own id, a car its representative item's station id, which can be
            // null and is then skipped.
            Integer locationId = mapElement.getType() == MapElementType.Location ? Integer.valueOf(mapElement.getId())
                    : mapElement.getRepresentativeItem().getLocationId();
            if (locationId != null) {
                showGeoFenceForLocation(locationId, true);
            }
        }
    }

    /**
     * Draws a station's kept zone.
     *
     * @param addToGeoFences whether the polygon is added to the activity's drawn zones here, or by the caller
     * @return the polygon, or null when no zone is kept for the station
     */
    public Polygon showGeoFenceForLocation(Integer locationId, boolean addToGeoFences) {
        GeoFence geoFence = CacheAdapter.getGeoFence(locationId);
        // Nothing is drawn before the map is ready or for a station with no cached zone.
        if (geoFence == null || googleMap == null) {
            return null;
        }
        int color = getResources().getColor(R.color.accent);
        Polygon polygon = googleMap.addPolygon(new PolygonOptions().addAll(geoFence.getCoordinates())
                .strokeColor(color).strokeWidth(4).fillColor(ColorUtils.setAlphaComponent(color, 48)));
        // Counted as active even when the caller, not this method, keeps the polygon.
        activeGeoFences.add(locationId);
        if (addToGeoFences) {
            getParent().getGeoFences().add(polygon);
        }
        return polygon;
    }
}
