/*
 * Drives the main booking map screen. It loads bookable vehicles and stations for a chosen time
 * window and customer, and shows them on the map, in a list sheet and in search suggestions. A
 * tapped element becomes reservation offers. Loading starts in onMapInitReady or after a parameter
 * change and runs through loadData, whose callbacks feed onMapElementsReady and the estimate
 * handlers; these share start, end, bookingData, mapElements and the estimate fields, and can
 * arrive in any order, so each re-runs selectElementFromOpenWithParameters. A reservation is two
 * requests: post a ReservationRequest, then fetch offers for the returned id.
 */
package com.zendavio.basebookingapp.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.zendavio.androidtools.GeneralTools;
import com.zendavio.androidtools.ViewTools;
import com.zendavio.androidtools.enums.DirectionsMode;
import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.activities.BookActivity;
import com.zendavio.basebookingapp.activities.BookingParametersActivity;
import com.zendavio.basebookingapp.activities.MainActivity;
import com.zendavio.basebookingapp.adapter.CustomerAdapter;
import com.zendavio.basebookingapp.adapter.DriverAdapter;
import com.zendavio.basebookingapp.adapter.ExtensionValueAdapter;
import com.zendavio.basebookingapp.analytics.AnalyticsTools;
import com.zendavio.basebookingapp.analytics.AnalyticsUXAction;
import com.zendavio.basebookingapp.configurations.MapConfiguration;
import com.zendavio.basebookingapp.enums.CustomerSelectionMode;
import com.zendavio.basebookingapp.enums.ImageSize;
import com.zendavio.basebookingapp.layers.LayerElement;
import com.zendavio.basebookingapp.recyclerviews.map_elements.MapElementAdapter;
import com.zendavio.basebookingapp.recyclerviews.offers.OfferAdapter;
import com.zendavio.basebookingapp.tools.BookDataWrapper;
import com.zendavio.basebookingapp.tools.CacheAdapter;
import com.zendavio.basebookingapp.tools.HistoryEntry;
import com.zendavio.basebookingapp.tools.ImageLoaderTools;
import com.zendavio.basebookingapp.tools.MakeReservationCallback;
import com.zendavio.basebookingapp.tools.MapElementComparator;
import com.zendavio.basebookingapp.tools.MapElementRenderer;
import com.zendavio.basebookingapp.tools.MapFilter;
import com.zendavio.basebookingapp.tools.Place;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCAddressCandidatesRequest;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCAddressCandidatesResult;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCAddressCandidatesResultCandidate;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCSuggestion;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCSuggestionsRequest;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCSuggestionsResult;
import com.zendavio.basebookingapp.views.ReservationTimeView;
import com.zendavio.cocosoftrestapi.entities.BookingData;
import com.zendavio.cocosoftrestapi.entities.Category;
import com.zendavio.cocosoftrestapi.entities.CostEstimate;
import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.entities.Driver;
import com.zendavio.cocosoftrestapi.entities.Item;
import com.zendavio.cocosoftrestapi.entities.ListResponse;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.entities.ReservationRequest;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;
import com.zendavio.cocosoftrestapi.entities.c2_25.PriceInfo;
import com.zendavio.cocosoftrestapi.entities.c2_28.MapViewModel;
import com.zendavio.cocosoftrestapi.enums.CheckResult;
import com.zendavio.cocosoftrestapi.enums.CheckResultType;
import com.zendavio.cocosoftrestapi.enums.CustomerState;
import com.zendavio.cocosoftrestapi.enums.CustomerType;
import com.zendavio.cocosoftrestapi.enums.MapElementType;
import com.zendavio.cocosoftrestapi.enums.WarningLevelEnum;
import com.zendavio.cocosoftrestapi.requests.GetBookingData;
import com.zendavio.cocosoftrestapi.requests.GetCostEstimates;
import com.zendavio.cocosoftrestapi.requests.GetMapElements;
import com.zendavio.cocosoftrestapi.requests.GetReservationOffers;
import com.zendavio.cocosoftrestapi.requests.PostReservationRequest;
import com.zendavio.cocosoftrestapi.requests.c2_25.GetEstimates;
import com.zendavio.cocosoftrestapi.requests.c2_28.GetMapViewModel;
import com.zendavio.cocosoftrestapi.session.Login;

import io.apptik.widget.MultiSlider;
import io.paperdb.Paper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.Period;

public class MapFragment extends AbstractMapFragment
        implements MakeReservationCallback {

    /**
     * Number of recent places offered as suggestions while the query is empty;
     * getNewSearchSuggestions takes the first four of the sorted history, so ten stored entries
     * still yield four suggestions.
     */
    public static final int HISTORY_SUGGESTIONS_COUNT = 4;
    /**
     * Upper bound on stored history entries; addPlaceToHistory keeps only the thirty most recently
     * used before writing the list back to Paper.
     */
    public static final int SUGGESTIONS_HISTORY_SIZE = 30;
    /**
     * Request code for BookingParametersActivity; onActivityResult reloads with the returned
     * start, end and distance only for this code together with RESULT_OK.
     */
    public static final int REQUEST_NEW_BOOKING_PARAMETERS = 1234;

    /**
     * Request code for BookActivity; under this code a RESULT_OFFER_NOT_AVAILABLE result shows an
     * info message and reloads the map.
     */
    private static final int REQUEST_OPEN_OFFER = 1020;

    /**
     * Set once zoomToMyLocationAndXMapElements has framed the user and nearby elements, so later
     * location fixes and reloads do not move the camera again by themselves.
     */
    private boolean hasZoomed = false;

    /**
     * Index of the current map elements by id, rebuilt in onMapElementsReady; history entries that
     * hold only a map element id are resolved through it and are dropped while it is null.
     */
    private SparseArray<MapElement> mapElementSparseArray;

    private BookingData bookingData;
    private Location lastLocation;

    /**
     * Older per-category cost estimates, filled only on the path without resource estimates;
     * fillMapElementInfoWindow and the adapters read it alongside estimateResult.
     */
    private CostEstimateResult costEstimateResult;

    private MapElementAdapter mapElementAdapter;
    private ArrayList<MapElement> mapElements;

    /**
     * Current reservation window; loadData, onReload and the move back and forward dialogs replace
     * both ends together, and both go into reservation requests and the booking parameters screen.
     */
    private Date start;
    private Date end;

    /**
     * Login seen when the view was built; onResume compares it with the current login to notice a
     * change made while this screen was away.
     */
    private Login lastUsedLogin;

    private Spinner spinnerDriver;
    private DriverAdapter driverAdapter;

    /**
     * Driver whose id goes into reservation requests; while null, requests are sent without a
     * driver id.
     */
    private Driver selectedDriver;

    private TextView offersTextView;


    /**
     * Two heights for the offers list: full fills the parent, min uses the
     * map_element_location_recyclerview_min_height dimension.
     */
    private enum RecyclerViewHeight {full, min}

    private RecyclerView mapElementRecyclerView;

    private ProgressBar offersProgressBar;
    private RecyclerView offersRecyclerView;


    private Spinner spinner_customer;
    private ReservationTimeView reservationTimeView;
    private View view;
    private BottomSheetBehavior mBottomSheetBehaviorFilter;
    private View bottomSheetViewFilter;
    private View bottomSheetViewList;
    private BottomSheetBehavior mBottomSheetBehaviorList;
    private FloatingActionButton floatingActionButtonFilter;
    private FloatingActionButton floatingActionButtonMyLocation;
    private FloatingActionButton floatingActionButtonMessageOfTheDay;

    private MultiSlider.Thumb minFuelLevelThumb;
    private MultiSlider.Thumb maxFuelLevelThumb;

    /**
     * Deep-link targets from the start arguments or URL. They stay set until
     * selectElementFromOpenWithParameters or checkForDeepLinkingItemId consumes them, so they
     * survive callbacks that arrive before both booking data and map elements are present.
     */
    private Integer itemIdToBeSelected = null;
    private Integer locationIdToBeSelected = null;

    private EstimateResult estimateResult;
    /**
     * Retry budget for address candidate lookups, reset to 1 on each address suggestion click;
     * onARCAddressCandidateLoaded retries one empty answer and reports an error on the second.
     */
    private int reloads = 1;
    private FloatingSearchView floatingSearchView;
    /**
     * Cached history suggestions; built on first use and rebuilt after new map elements arrive or
     * a place is added to history.
     */
    private ArrayList<Place> historySuggestions;

    /**
     * Reason for the banner shown above the map; none hides it.
     */
    enum WarningViewReason {none, inactive, overdueWarning, overdueError}

    /**
     * Last reason rendered by showWarningView; repeating it only toggles visibility, and
     * onFocusCleared uses it to bring the banner back after search focus hid it.
     */
    private WarningViewReason currentWarningReason = WarningViewReason.none;
    /**
     * Arguments of the login dialog after a successful login; when they hold
     * KEY_LAST_SELECTED_MAP_ELEMENT_ID, the next onMapElementsReady reselects that element, starts
     * its booking and then clears this field.
     */
    private Bundle loginBundle;

    /**
     * Bundle key under which onMapElementFabClicked stores the tapped element's id before showing
     * the login dialog in trial mode.
     */
    public static final String KEY_LAST_SELECTED_MAP_ELEMENT_ID = "lastSelectedMapElementId";

    /**
     * Slides the view up by its own height while fading it out, and sets it GONE only when the
     * animation ends so it stays drawn during the slide; setListener replaces any listener left by
     * an earlier animate() on the same view.
     */
    private static void hideViewToTop(final View v) {

        v.animate().translationY(-v.getHeight()).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds the fragment with optional arguments, which onCreate reads for start, end,
     * plannedDistance, itemId and locationId.
     */
    public static MapFragment createInstance(Bundle bundle) {
        MapFragment instance = new MapFragment();
        if (bundle != null) {
            instance.setArguments(bundle);
        }

        return instance;
    }

    /**
     * The view is made visible before animating so the slide back to translation 0 and the fade to
     * alpha 1 are seen, undoing hideViewToTop.
     */
    private static void showViewFromTop(final View v) {
        v.setVisibility(View.VISIBLE);

        v.animate().translationY(0).alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        v.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Planned distance in km, held in CacheAdapter rather than a field, so each call reads the
     * value last stored there; negative values count as no distance in getPlannedDistance, and -1
     * makes onMapInitReady fall back to loadDataInitial.
     */
    private int getKm() {
        return CacheAdapter.getLastUsedKM(getParent());
    }

    private void setKm(int km) {
        CacheAdapter.setLastUsedKM(getParent(), km);
    }

    /**
     * Called when the fragment is first created
     *
     * @param savedInstanceState the former saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are applied after the URL, so a value present in both places ends up taken
        // from the arguments.
        Bundle extras = getArguments();

        // A deep link handed to the hosting activity as url_string; only the new_reservation
        // command is acted on.
        String openWithUrl = this.getParent().getIntent().getStringExtra("url_string");

        // Pattern for start and end in both the link query and the arguments; a value that fails
        // to parse leaves the field as it was, because each parse has its own try.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        if (openWithUrl != null) {
            if ("new_reservation".equals(Tools.urlQueryCommand(openWithUrl))) {
                Map<String, String> queryMap = new HashMap<>();
                // If splitting fails, the map stays empty, every later get returns null and each
                // field keeps its previous value.
                try {
                    queryMap = Tools.splitQuery(openWithUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Free-floating mode always books from now for a fixed time, so start, end and
                // distance from the link are not used there.
                if (!this.isFreeFloatingOnly()) {
                    try {
                        start = dateFormat.parse(queryMap.get("start"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        end = dateFormat.parse(queryMap.get("end"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        this.setKm(Integer.parseInt(queryMap.get("plannedDistance")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Parsed in its own try, so a missing itemId leaves the location id lookup
                    // below unaffected.
                    itemIdToBeSelected = Integer.parseInt(queryMap.get("itemId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    locationIdToBeSelected = Integer.parseInt(queryMap.get("locationId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Blanking the extra keeps the same link from being applied again when the
                // fragment is created anew on the same intent.
                this.getParent().getIntent().putExtra("url_string", "");
            }
        }

        if (extras != null) {
            // Same fields as the link; plannedDistance falls back to the last stored km when the
            // key is absent.
            if (!this.isFreeFloatingOnly()) {
                /* Loading of previous search parameters */
                try {
                    start = dateFormat.parse(extras.getString("start"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    end = dateFormat.parse(extras.getString("end"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    this.setKm(extras.getInt("plannedDistance", CacheAdapter.getLastUsedKM(getParent())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                itemIdToBeSelected = extras.getInt("itemId");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                locationIdToBeSelected = extras.getInt("locationId");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView");
        // Inflate the layout for this fragment
        view = inflater.inflate(
                R.layout.fragment_map, container, false);


        // Remembered so onResume can tell whether the login changed in the meantime.
        lastUsedLogin = getRequestParameter().getLogin();

        initialize(view);

        // An empty maps_api_key resource only triggers an error message; the rest of the view is
        // still set up.
        if (this.getString(R.string.maps_api_key).isEmpty()) {

            this.showError("No maps api key configured!");

        }

        // Both the time summary and the no-vehicles label open BookingParametersActivity to change
        // the window.
        view.findViewById(R.id.map_reservation_time).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onTimesClicked(view);
                    }
                });

        view.findViewById(R.id.map_no_vehicles_warning_label).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onTimesClicked(view);
                    }
                });

        view.findViewById(R.id.map_button_private).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onPrivateButtonClicked(view);
                    }
                });

        view.findViewById(R.id.map_button_business).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onBusinessButtonClicked(view);
                    }
                });

        view.findViewById(R.id.map_no_vehicles_move_back_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onMoveBackClicked(view);
                    }
                });

        view.findViewById(R.id.map_no_vehicles_move_forward_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onMoveForwardClicked(view);
                    }
                });

        // The adapter starts with an empty driver list; initializeDriverView fills it for the
        // selected customer.
        spinnerDriver = (Spinner) view
                .findViewById(R.id.map_spinner_driver);

        driverAdapter = new DriverAdapter(getParent(), new ArrayList<Driver>());

        spinnerDriver.setAdapter(driverAdapter);

        // A pick from the spinner goes through setSelectedDriver with true, which clears the map
        // and reloads for that driver.
        spinnerDriver
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        log("SpinnerDriver onItemSelected: " + position);
                        setSelectedDriver(driverAdapter.getItem(position), true);
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });

        reservationTimeView = (ReservationTimeView) view
                .findViewById(R.id.map_reservation_time);

        // The filter FAB appears only when filtering is enabled and there is a category or
        // fuel-level filter to offer.
        boolean filterViewVisible = isFilterViewVisible();

        floatingActionButtonFilter = (FloatingActionButton) view.findViewById(R.id.map_fab_filter);

        floatingActionButtonMessageOfTheDay = (FloatingActionButton) view.findViewById(R.id.map_fab_message_of_the_day);

        floatingActionButtonMessageOfTheDay.setVisibility(shouldShowMessageOfTheDay() ? View.VISIBLE : View.GONE);

        if (!filterViewVisible) {
            floatingActionButtonFilter.setVisibility(View.GONE);
        }

        // Both sheets must be set up before dispatchTouchEvent or onBackPressed read their
        // behaviors; each initializer starts its sheet hidden.
        initializeFilterBottomSheet();

        initializeListBottomSheet();

        // Free-floating has no time window to edit; with exactly one customer that has exactly one
        // driver there is nothing to choose, so the whole controls row is hidden as well.
        if (this.isFreeFloatingOnly()) {
            view.findViewById(R.id.map_reservation_time).setVisibility(View.GONE);
            if (getProfile().getCustomers().size() == 1 && getProfile().getCustomers().get(0).getDrivers().size() == 1) {
                view.findViewById(R.id.map_controls_layout).setVisibility(View.GONE);
            }
        }

        floatingActionButtonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open element info sheet is closed before the filter sheet is shown.
                if (getSelectedClusterItem() != null) {
                    deselectSelectedClusterItem(true);
                }
                trackUXEvent(AnalyticsUXAction.map_filter_clicked);
                showFilterBottomSheet();
            }
        });

        floatingActionButtonMyLocation = (FloatingActionButton) view.findViewById(R.id.map_fab_my_location);

        floatingActionButtonMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyLocationClicked();
            }
        });

        floatingActionButtonMessageOfTheDay = (FloatingActionButton) view.findViewById(R.id.map_fab_message_of_the_day);


        floatingActionButtonMessageOfTheDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageOfTheDayClicked();
            }
        });
        /*Lists on RecyclerView*/
        mapElementRecyclerView = (RecyclerView) view.findViewById(R.id.map_element_list_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParent());
        mapElementRecyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not resize it.
        mapElementRecyclerView.setHasFixedSize(true);

        offersRecyclerView = (RecyclerView) view.findViewById(R.id.map_element_location_offers_recyclerView);
        offersTextView = (TextView) view.findViewById(R.id.map_element_location_offers_textView);
        Spanned htmlText = Html.fromHtml(com.zendavio.cocosoftrestapi.tools.Tools.bbcode(getString(R.string.offers_no_offers_found)));
        offersTextView.setText(makeAllLinksClickable(htmlText));
        offersTextView.setMovementMethod(LinkMovementMethod.getInstance());
        offersProgressBar = (ProgressBar) view.findViewById(R.id.map_element_location_offers_progressBar);

        // One decoration instance is added to both lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mapElementRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        mapElementRecyclerView.addItemDecoration(dividerItemDecoration);
        offersRecyclerView.addItemDecoration(dividerItemDecoration);

        // The profile's overdue payment level picks the initial banner; the amount text stays
        // empty when no critical amount is given.
        if (this.getProfile() != null && this.getProfile().getOverduePaymentsSummary() != null) {
            if (this.getProfile().getOverduePaymentsSummary().getWarningLevelEnum() != null) {
                WarningLevelEnum warningLevelEnum = this.getProfile().getOverduePaymentsSummary().getWarningLevelEnum();
                String amount = "";
                if (this.getProfile().getOverduePaymentsSummary().getCriticalOverdueAmount() != null) {
                    amount = this.getProfile().getOverduePaymentsSummary().getCriticalOverdueAmount().getText();
                }
                switch (warningLevelEnum) {
                    case None: this.showWarningView(WarningViewReason.none, amount);
                        break;
                    case WarningOverduePaymentsExist: this.showWarningView(WarningViewReason.overdueWarning, amount);
                        break;
                    case ErrorOverduePaymentsExceedProviderMax: this.showWarningView(WarningViewReason.overdueError, amount);
                        break;
                }
            }
        }

        // Passing false sets up layouts and drivers without reloading; the first load comes from
        // onMapInitReady.
        initializeCustomerSelection(false);

        initializeSearchView();

        return view;
    }

    /**
     * Replaces the span with a new clickable span
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder,
            final URLSpan span) {
        // Range and flags are read before the URLSpan is removed, so the new ClickableSpan covers
        // exactly the same text with the same span behavior.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().equals("app://reservationtime")) {
                    showBookingParametersActivity();
                } else {
                    getParent().openURLInChromeCustomTab("", span.getURL());
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Copies the Spanned into a builder and replaces each URLSpan; the spans are collected once
     * before the loop, so replacing them does not disturb the iteration.
     */
    protected SpannableStringBuilder makeAllLinksClickable(Spanned html) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
        URLSpan[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        return strBuilder;
    }

    public void trackSuggestionMapElementClicked(MapElement mapElement) {
        // Distance goes into the label in whole metres, as Location.distanceTo truncated to int,
        // or -1 when no position is known.
        int distanceForAnalytics = -1;
        if (getCurrentLocation() != null) {
            distanceForAnalytics = (int) getCurrentLocation()
                    .distanceTo(Tools.latLngToLocation(mapElement.getPosition()));
        }
        trackUXEvent(AnalyticsUXAction.search_map_element_selected,
                getMapElementEventLabelString(mapElement, distanceForAnalytics));

    }

    public void trackAddressSuggestionClicked(ARCSuggestion suggestion) {
        // The label is the suggestion's text.
        trackUXEvent(AnalyticsUXAction.search_address_selected, suggestion.text);
    }

    /**
     * Must run after view is inflated; it attaches the drawer from the parent cast to
     * MainActivity, so the parent has to be a MainActivity.
     */
    public void initializeSearchView() {

        floatingSearchView = (FloatingSearchView) view.findViewById(R.id.map_floating_search_view);

        floatingSearchView.attachNavigationDrawerToMenuButton(((MainActivity) getParent()).getDrawer());

        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                log("onSearchTextChanged");
                // An emptied query shows history suggestions again; any other text starts a search
                // capped at five places, and the result arrives later through publishPlaces.
                if (newQuery.length() < 1) {
                    floatingSearchView.swapSuggestions(getNewSearchSuggestions());
                } else {
                    floatingSearchView.showProgress();
                    findPlaces(newQuery, 5);
                }


            }
        });

        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                log("onSuggestionClicked");
                // A map element place zooms to and selects the element at once; an address place
                // needs coordinates first, fetched by loadAddressCandidates with one retry
                // allowed.
                if (searchSuggestion instanceof Place) {
                    Place place = (Place) searchSuggestion;
                    MapElement mapElement = place.mapElement;
                    if (mapElement != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory
                                .newLatLngZoom(mapElement.getPosition(), MAP_ELEMENT_ZOOM);
                        getGoogleMap().animateCamera(cameraUpdate);

                        trackSuggestionMapElementClicked(mapElement);

                        onClusterItemClick(mapElement);
                    } else {
                        reloads = 1;
                        loadAddressCandidates(place);
                    }
                    // Either kind is recorded in history, which also rebuilds historySuggestions.
                    addPlaceToHistory(place);
                }
            }

            @Override
            public void onSearchAction(String currentQuery) {

            }

        });


        floatingSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                // Long suggestions are cut in the middle after two lines.
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                textView.setMaxLines(2);
                if (item instanceof Place) {
                    Place place = (Place) item;

                    MapElement mapElement = place.mapElement;

                    // History entries get a history icon, map elements their thumbnail, addresses
                    // no image; the part of the text matching the query is highlighted.
                    if (place.isHistoryEntry) {
                        leftIcon.setImageDrawable(ViewTools.getTintedDrawable(
                                getParent(), R.drawable.ic_info_history, R.color.main_icon));
                    } else {
                        if (mapElement != null) {
                            ImageLoaderTools.loadImageForMapElement(getParent(), mapElement,
                                    leftIcon, false, ImageSize.smallListThumbnail);
                        } else {
                            leftIcon.setImageBitmap(null);
                        }
                    }

                    textView.setText(Tools.highlight(floatingSearchView.getQuery(), item.getBody()));
                }
            }
        });


        // Focusing the search closes the selected element and hides the message FAB and the
        // warning banner; clearing focus brings both back.
        floatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                trackUXEvent(AnalyticsUXAction.map_search_clicked);
                floatingSearchView.swapSuggestions(getNewSearchSuggestions());
                deselectSelectedClusterItem(true);
                hideMessageOfTheDayFAB();
                view.findViewById(R.id.map_layout_inactive_customer).setVisibility(View.GONE);
            }

            @Override
            public void onFocusCleared() {
                showMessageOfTheDayFAB();
                floatingSearchView.setSearchBarTitle("");
                // The reason passed equals currentWarningReason, so showWarningView returns early
                // after restoring visibility and never formats the null amount.
                showWarningView(currentWarningReason, null);
            }
        });

        floatingSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // The list item opens the element list sheet; the settings item opens the layers.
                if (item.getItemId() == R.id.menu_map_search_list) {
                    onListClicked();
                }
                if (item.getItemId() == R.id.menu_map_search_settings) {
                    onLayersClicked();
                }
            }
        });

    }

    /**
     * Takes up to HISTORY_SUGGESTIONS_COUNT places from the front of the cached, already sorted
     * history and sorts that copy by Place's natural order; ten entries give the first four.
     */
    public List<Place> getNewSearchSuggestions() {
        if (historySuggestions == null) {
            historySuggestions = generateHistorySearchSuggestions();
        }
        ArrayList<Place> returnSuggestions = new ArrayList<>();
        for (int i = 0; i < Math.min(historySuggestions.size(), HISTORY_SUGGESTIONS_COUNT); i++) {
            returnSuggestions.add(i, historySuggestions.get(i));
        }
        Collections.sort(returnSuggestions);
        return returnSuggestions;
    }

    /**
     * Turns stored history into places: address entries always resolve, map element entries only
     * when that id is in the current mapElementSparseArray, so elements not loaded for this window
     * are skipped. lastUsed is copied before sorting by Place's natural order.
     */
    public ArrayList<Place> generateHistorySearchSuggestions() {
        ArrayList<HistoryEntry> history = getPlacesHistory();

        ArrayList<Place> returnSuggestions = new ArrayList<>();

        for (HistoryEntry entry : history) {
            Place place = null;
            if (entry.arcSuggestion != null) {
                place = new Place(entry.arcSuggestion, true);
            } else {
                if (mapElementSparseArray != null) {
                    MapElement mapElement = mapElementSparseArray.get(entry.mapElementId, null);
                    if (mapElement != null) {
                        place = new Place(mapElement, true);
                    }
                }
            }
            if (place != null) {
                place.lastUsed = entry.lastUsed;
                returnSuggestions.add(place);
            }

        }
        Collections.sort(returnSuggestions);
        return returnSuggestions;
    }

    /**
     * Binds the element list sheet and starts it hidden.
     */
    private void initializeListBottomSheet() {
        bottomSheetViewList = view.findViewById(R.id.layout_list_bottom_sheet);
        mBottomSheetBehaviorList = BottomSheetBehavior.from(bottomSheetViewList);

        hideListBottomSheet();


    }

    /**
     * Wrapped so a call made while the behavior is unset does nothing instead of throwing.
     */
    public void hideListBottomSheet() {
        try {
            mBottomSheetBehaviorList.setState(BottomSheetBehavior.STATE_HIDDEN);
        } catch (Exception e) {

        }
    }

    /**
     * More than seven elements open fully expanded with a close icon, white on a dark theme and
     * black otherwise, since the collapsed state is skipped; shorter lists open collapsed with no
     * navigation icon.
     */
    public void showListBottomSheet() {
        try {
            if (this.isCollapsedMapElementListSkipped()) {
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.map_element_list_toolbar);
                toolbar.setNavigationIcon(isDarkTheme() ? ViewTools.getTintedDrawable(getParent(), R.drawable.ic_action_close, android.R.color.white) : ViewTools.getTintedDrawable(getParent(), R.drawable.ic_action_close, android.R.color.black));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideListBottomSheet();
                    }
                });
                mBottomSheetBehaviorList.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                Toolbar toolbar = (Toolbar) view.findViewById(R.id.map_element_list_toolbar);
                toolbar.setNavigationIcon(null);
                mBottomSheetBehaviorList.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        } catch (Exception e) {

        }
    }

    public boolean isFilterViewVisible() {
        // True only when filtering is enabled and at least one of the category or fuel-level
        // filters applies.
        return this.getMapConfiguration().getFilterEnabled() & (this.isCategoryFilterVisible() || isFilterByFuelLevelVisible());
    }

    public boolean shouldShowMessageOfTheDay() {
        // True only when enabled and the profile has a non-empty message; the checks run left to
        // right, so later calls are reached only when earlier parts are non-null.
        return this.getMapConfiguration().getMessageOfTheDayEnabled() && this.getProfile().getMessageOfTheDay() != null
                && this.getProfile().getMessageOfTheDay().getMessage() != null
                && !this.getProfile().getMessageOfTheDay().getMessage().isEmpty();
    }

    /**
     * Compares the hex MD5 of the current message with the hash stored when a message was last
     * shown; a new or changed message differs and opens once, after which onMessageOfTheDayClicked
     * stores its hash.
     */
    public boolean shouldShowMessageOfTheDayAutomatically() {

        if (!shouldShowMessageOfTheDay()) {
            return false;
        }

        String messageOfTheDayHash = CacheAdapter.getMessageOfTheDayHash();
        String msgMD5Hash = new String(Hex.encodeHex(DigestUtils.md5(this.getProfile().getMessageOfTheDay().getMessage())));
        boolean shouldShowMessage = !msgMD5Hash.equals(messageOfTheDayHash);

        return shouldShowMessage;
    }

    public Boolean isFilterByFuelLevelVisible() {
        // Fuel-level filtering is offered only in free-floating mode and when configured.
        return this.isFreeFloatingOnly() && this.getMapConfiguration().getFilterByFuelLevelEnabled();
    }


    public boolean isCategoryFilterVisible() {
        // Needs more than one category, since with one there is nothing to filter.
        return getMapConfiguration().getFilterByCategoriesEnabled() && getProfile().getCategories() != null && getProfile().getCategories().size() > 1;
    }


    public MapConfiguration getMapConfiguration() {
        return getRuntimeConfiguration().getMapConfiguration();
    }

    /**
     * True while at least one category is still shown; five categories with two hidden give true,
     * so the button reads deselect all.
     */
    private boolean isDeselectAllEnabled() {
        return getMapFilter().getHiddenCategories().size() < getProfile().getCategories().size();
    }

    private void updateSelectDeselectButton() {
        Button button = (Button) view.findViewById(R.id.map_filter_deselect_select_button);
        if (isDeselectAllEnabled()) {
            button.setText(getParent().getText(R.string.map_filter_deselect_all));
        } else {
            button.setText(getParent().getText(R.string.map_filter_select_all));
        }
    }

    /**
     * Builds the filter sheet from the stored MapFilter; each control writes its change back with
     * CacheAdapter.setMapFilter before applyMapFilter, so the stored filter and the map stay in
     * step.
     */
    public void initializeFilterBottomSheet() {
        bottomSheetViewFilter = view.findViewById(R.id.layout_filter_bottom_sheet);


        final MapFilter mapFilter = getMapFilter();

        if (isFilterByFuelLevelVisible()) {

            MultiSlider multiSlider = (MultiSlider) view.findViewById(R.id.map_filter_slider_fuel_level);
            // Fuel levels move in steps of 5 between two thumbs placed at the stored min and max;
            // clearThumbs first drops thumbs from any earlier setup.
            multiSlider.setStep(5);
            multiSlider.clearThumbs();
            minFuelLevelThumb = multiSlider.addThumb(mapFilter.getMinFuelLevel());
            maxFuelLevelThumb = multiSlider.addThumb(mapFilter.getMaxFuelLevel());
            multiSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
                @Override
                public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                    MapFilter mapFilter = getMapFilter();
                    // The moved thumb is compared with the two stored thumb references to decide
                    // which bound changes.
                    if (thumb.equals(minFuelLevelThumb)) {
                        mapFilter.setMinFuelLevel(value);
                    } else if (thumb.equals(maxFuelLevelThumb)) {
                        mapFilter.setMaxFuelLevel(value);
                    }
                    trackUXEvent(AnalyticsUXAction.map_filter_changed, "fuellevel min: " + mapFilter.getMinFuelLevel() + " max: " + mapFilter.getMaxFuelLevel());
                    CacheAdapter.setMapFilter(mapFilter);
                    applyMapFilter(mapFilter);
                }
            });
        } else {
            view.findViewById(R.id.map_filter_layout_fuel_level).setVisibility(View.GONE);

        }

        // Engine-type switches appear only for mixed fleets; tapping a row forwards to its switch
        // so the whole row acts as a toggle.
        if (getProviderConfiguration().isMixedFleet()) {
            paintIconInView(view.findViewById(R.id.map_filter_imageView_combustor));
            paintIconInView(view.findViewById(R.id.map_filter_imageView_ev));

            final LinearLayout layout_combustor = (LinearLayout) view.findViewById(R.id.map_filter_layout_combustor);
            final SwitchCompat switchCompat_combustor = (SwitchCompat) view.findViewById(R.id.map_filter_switch_combustor);
            layout_combustor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCompat_combustor.performClick();
                }
            });

            // Checked state is set before the listener is attached, so setting it up does not
            // rewrite the filter.
            switchCompat_combustor.setChecked(mapFilter.isShowCombustors());
            switchCompat_combustor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MapFilter mapFilter = getMapFilter();
                    mapFilter.setShowCombustors(isChecked);
                    CacheAdapter.setMapFilter(mapFilter);
                    applyMapFilter(mapFilter);
                }
            });

            final LinearLayout layout_ev = (LinearLayout) view.findViewById(R.id.map_filter_layout_ev);
            final SwitchCompat switchCompat_ev = (SwitchCompat) view.findViewById(R.id.map_filter_switch_ev);
            layout_ev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCompat_ev.performClick();
                }
            });

            switchCompat_ev.setChecked(mapFilter.isShowEVs());
            switchCompat_ev.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MapFilter mapFilter = getMapFilter();
                    mapFilter.setShowEVs(isChecked);
                    CacheAdapter.setMapFilter(mapFilter);
                    applyMapFilter(mapFilter);
                }
            });
        } else {
            view.findViewById(R.id.map_filter_layout_ev_combustor).setVisibility(View.GONE);
        }

        // The sorted category list returned here is reused by the button handler to hide them all.
        if (isCategoryFilterVisible()) {
            final ArrayList<Category> categories = updateCategoryFilterViews(mapFilter);
            updateSelectDeselectButton();
            Button button = (Button) view.findViewById(R.id.map_filter_deselect_select_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapFilter mapFilter = getMapFilter();
                    // Hides every category while any is still shown, otherwise clears the hidden
                    // set to show all; the rows are rebuilt so the switches match.
                    if (isDeselectAllEnabled()) {
                        for (Category category : categories) {
                            mapFilter.getHiddenCategories().add(category.getId());
                        }
                    } else {
                        mapFilter.getHiddenCategories().clear();
                    }
                    CacheAdapter.setMapFilter(mapFilter);
                    updateCategoryFilterViews(mapFilter);
                    updateSelectDeselectButton();
                    applyMapFilter(mapFilter);
                }
            });
        } else {
            view.findViewById(R.id.map_filter_deselect_select_button).setVisibility(View.GONE);
            view.findViewById(R.id.map_filter_layout_categories).setVisibility(View.GONE);
        }

        // The sheet gets an automatic peek height and starts hidden.
        mBottomSheetBehaviorFilter = BottomSheetBehavior.from(bottomSheetViewFilter);

        mBottomSheetBehaviorFilter.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);


        hideFilterBottomSheet();
    }

    /**
     * Rebuilds one switch row per profile category, sorted by name; removeAllViews runs first so
     * repeated calls do not duplicate rows.
     */
    private ArrayList<Category> updateCategoryFilterViews(MapFilter mapFilter) {
        //Categories
        this.view.findViewById(R.id.map_filter_deselect_select_button).setVisibility(View.VISIBLE);
        LinearLayout categoriesList = (LinearLayout) this.view.findViewById(R.id.map_filter_list_categories);
        categoriesList.removeAllViews();

        final ArrayList<Category> categories = getProfile().getCategories();

        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category o1, Category o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });


        LayoutInflater inflater = getParent().getLayoutInflater();
        for (final Category category : categories) {
            ViewGroup layout_category = (ViewGroup) inflater.inflate(R.layout.list_item_category_switch, categoriesList, false);
            ImageView category_icon = (ImageView) layout_category.findViewById(R.id.list_item_category_imageView);
            TextView category_name = (TextView) layout_category.findViewById(R.id.list_item_category_textView_name);
            ImageView category_info = (ImageView) layout_category.findViewById(R.id.list_item_category_imageView_info);
            final SwitchCompat category_switch = (SwitchCompat) layout_category.findViewById(R.id.list_item_category_switch);
            layout_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category_switch.performClick();
                }
            });
            ImageLoaderTools.loadImageForImageEntity(getParent(), category, category_icon, false, ImageSize.smallListThumbnail);

            // The info icon appears only for categories with a remark and opens that remark in a
            // dialog.
            boolean hasRemark = category.hasRemark();
            if (hasRemark) {
                category_info.setVisibility(View.VISIBLE);
                paintIconInView(category_info);
                category_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog(category.getName(), category.getRemark());
                    }
                });
            } else {
                category_info.setVisibility(View.GONE);
            }
            category_name.setText(category.getName());

            // A switch is on when its category id is not in the hidden set; it is set before the
            // listener, so it does not fire here.
            category_switch.setChecked(!mapFilter.getHiddenCategories().contains(category.getId()));

            category_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MapFilter mapFilter = getMapFilter();
                    // Each toggle edits the hidden set, persists it, reapplies it to map and list,
                    // and refreshes the select or deselect label.
                    if (isChecked) {
                        mapFilter.getHiddenCategories().remove(category.getId());
                        trackUXEvent(AnalyticsUXAction.map_filter_changed, "show category " + category.getId() + " " + category.getName());
                    } else {
                        mapFilter.getHiddenCategories().add(category.getId());
                        trackUXEvent(AnalyticsUXAction.map_filter_changed, "hide category " + category.getId() + " " + category.getName());
                    }
                    CacheAdapter.setMapFilter(mapFilter);
                    applyMapFilter(mapFilter);
                    updateSelectDeselectButton();
                }
            });

            categoriesList.addView(layout_category);
        }
        return categories;
    }

    /**
     * Read from CacheAdapter on every call rather than held here, which is why each listener
     * fetches it again before changing it.
     */
    @Override
    public MapFilter getMapFilter() {
        return CacheAdapter.getMapFilter();
    }

    /**
     * Pushes the filter to the list adapter and the renderer, then restyles the markers already on
     * the map instead of rebuilding the clusters.
     */
    public void applyMapFilter(MapFilter mapFilter) {
        if (mapElementAdapter != null) {
            mapElementAdapter.setMapFilter(mapFilter);
        }
        // If the renderer cannot take the filter, the method stops here and existing markers keep
        // their look.
        try {
            this.getMapElementRenderer().setMapFilter(mapFilter);
        } catch (Exception e) {
            return;
        }


        if (this.getMapElementClusterManager() != null) {
            for (Marker marker : this.getMapElementClusterManager().getClusterMarkerCollection().getMarkers()) {
                Cluster<MapElement> cluster = this.getMapElementRenderer().getCluster(marker);
                if (cluster != null) {
                    // Free-floating clusters are dimmed by alpha; station clusters get a fresh
                    // icon from Tools.getDescriptorForCluster.
                    if (this.isFreeFloatingOnly()) {
                        marker.setAlpha(MapElementRenderer.getAlphaForMapElementCluster(cluster.getItems(), mapFilter));
                    } else {

                        marker.setIcon(Tools.getDescriptorForCluster(cluster, this));
                    }
                }
            }
            for (Marker marker : this.getMapElementClusterManager().getMarkerCollection().getMarkers()) {
                MapElement mapElement = this.getMapElementRenderer().getClusterItem(marker);
                if (mapElement != null) {
                    // Single vehicle markers are faded by alpha; other element types get an icon
                    // built from the filter and the mixed-fleet flag.
                    if (mapElement.getType() == MapElementType.Item) {


                        marker.setAlpha(MapElementRenderer.getAlphaForMapElement(mapElement, mapFilter));
                    } else {
                        marker.setIcon(Tools.getDescriptorForMapElement(mapElement, mapFilter, false, false, this.getProviderConfiguration().isMixedFleet()));
                    }
                }

            }
        }
    }

    public void showFilterBottomSheet() {
        try {
            mBottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } catch (Exception e) {

        }
    }

    public void hideFilterBottomSheet() {
        try {
            mBottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts outside an open sheet closes that sheet and is consumed, so the map
        // does not react to it too; the filter sheet is checked first and at most one sheet closes
        // per touch.
        if (event.getAction()
                == MotionEvent.ACTION_DOWN) {

            if (mBottomSheetBehaviorFilter.getState() == BottomSheetBehavior.STATE_EXPANDED
                    || mBottomSheetBehaviorFilter.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                Rect outRect = new Rect();
                // Raw event coordinates are screen-based, matching the global visible rectangle of
                // the sheet.
                bottomSheetViewFilter.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    mBottomSheetBehaviorFilter.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return true;
                }
            }

            // Same rule for the list sheet, reached only when the filter sheet did not take the
            // touch.
            if (mBottomSheetBehaviorList.getState() == BottomSheetBehavior.STATE_EXPANDED
                    || mBottomSheetBehaviorList.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                Rect outRect = new Rect();
                bottomSheetViewList.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    mBottomSheetBehaviorList.setState(BottomSheetBehavior.STATE_HIDDEN);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Sets up the customer control for the configured mode. When reload is true it reloads unless
     * initializeDriverView reported a changed driver list; privateBusinessSwitch hides driver
     * selection and leaves reloadData true.
     */
    private void initializeCustomerSelection(boolean reload) {
        View layout = view.findViewById(R.id.map_layout_customer_selection);
        View layout_private = view.findViewById(R.id.map_layout_customer_selection_private);
        View layout_business = view.findViewById(R.id.map_layout_customer_selection_business);
        spinner_customer = (Spinner) view.findViewById(R.id.map_spinner_customer);
        boolean reloadData = true;

        switch (this.getCustomerSelectionMode()) {
            case gone: {
                layout.setVisibility(View.GONE);
                layout_private.setVisibility(View.GONE);
                layout_business.setVisibility(View.GONE);
                reloadData = initializeDriverView(this.getSelectedCustomer());
                break;
            }
            case spinner: {
                setupCustomerSpinner(this.spinner_customer, false, false);
                layout.setVisibility(View.VISIBLE);
                layout_private.setVisibility(View.GONE);
                layout_business.setVisibility(View.GONE);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        spinner_customer.performClick();
                    }
                });
                view.findViewById(R.id.map_seperator_customer).setVisibility(View.VISIBLE);
                reloadData = initializeDriverView(this.getSelectedCustomer());
                break;
            }
            case privateBusinessSwitch: {
                layout.setVisibility(View.GONE);
                view.findViewById(R.id.map_layout_driver_selection).setVisibility(View.GONE);
                layout_private.setVisibility(View.VISIBLE);
                layout_business.setVisibility(View.VISIBLE);

                AppCompatButton button_private = (AppCompatButton) view.findViewById(R.id.map_button_private);
                AppCompatButton button_business = (AppCompatButton) view.findViewById(R.id.map_button_business);

                // The button of the selected customer's type gets the accent colours, the other
                // one background and primary text.
                if (this.getSelectedCustomer().getType().equals(CustomerType.Private)) {
                    getParent().colorizeButton(button_private, this.getResources().getColor(R.color.accent), this.getResources().getColor(R.color.button_text));
                    getParent().colorizeButton(button_business, this.getResources().getColor(R.color.background), this.getParent().getTextColorPrimary());
                } else {
                    getParent().colorizeButton(button_business, this.getResources().getColor(R.color.accent), this.getResources().getColor(R.color.button_text));
                    getParent().colorizeButton(button_private, this.getResources().getColor(R.color.background), this.getParent().getTextColorPrimary());
                }
                break;
            }
            // Activity mode shows only the selected customer in the spinner; a touch that ends
            // opens BookingParametersActivity, and returning false lets the spinner still handle
            // the event.
            case activity: {
                layout_private.setVisibility(View.GONE);
                layout_business.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                List<Customer> customers = new ArrayList<>();
                if (this.getSelectedCustomer() != null) {
                    customers.add(this.getSelectedCustomer());
                    this.spinner_customer.setAdapter(new CustomerAdapter(this.getParent(), customers, false));
                    this.spinner_customer.setSelection(0);
                }

                this.spinner_customer.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                            showBookingParametersActivity();
                        }
                        return false;
                    }
                });

                reloadData = initializeDriverView(this.getSelectedCustomer());

                break;
            }
            // Unknown modes never reload.
            default: {
                reloadData = false;
                break;
            }
        }
        if (reloadData && reload) {
            onReloadClicked(null);
        }
    }

    /**
     * Visibility is always updated, but text and click handlers are rebuilt only when the reason
     * changes; callers that pass an empty or null amount for an unchanged reason therefore leave
     * the shown amount alone.
     */
    private void showWarningView(WarningViewReason warningReason, String overdueAmountText) {

        View layoutInactive = view.findViewById(R.id.map_layout_inactive_customer);
        layoutInactive.setVisibility(warningReason != WarningViewReason.none ? View.VISIBLE : View.GONE);

        if (warningReason == this.currentWarningReason) {
            return;
        }
        this.currentWarningReason = warningReason;
        switch (warningReason) {
            case none:
                break;
            // An inactive account links to the call center; the overdue cases format the amount
            // into the message and link to the payment management URL, with no action when that
            // URL is empty.
            case inactive: {
                ((TextView) view.findViewById(R.id.map_textView_inactive_customer))
                        .setText(Html.fromHtml(com.zendavio.cocosoftrestapi.tools.Tools.bbcode(getString(R.string.map_customer_account_inactive_message))));
                view.findViewById(R.id.map_textView_inactive_customer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCallcenterButtonClicked();
                    }
                });
                break;
            }
            case overdueWarning: {

                String overdueWarningText = Tools.messageFormat(getString(R.string.overdue_warning), overdueAmountText);

                ((TextView) view.findViewById(R.id.map_textView_inactive_customer))
                        .setText(Html.fromHtml(com.zendavio.cocosoftrestapi.tools.Tools.bbcode(overdueWarningText)));
                view.findViewById(R.id.map_textView_inactive_customer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String link = getRuntimeConfiguration().getGeneralConfiguration().getProfilePaymentManagementUrl();
                        if (!TextUtils.isEmpty(link)) {
                            getParent().openURLInChromeCustomTab("My Invoices", link);
                        }
                    }
                });
                break;
            }
            case overdueError: {

                String overdueErrorText = Tools.messageFormat(getString(R.string.overdue_error), overdueAmountText);

                ((TextView) view.findViewById(R.id.map_textView_inactive_customer))
                        .setText(Html.fromHtml(com.zendavio.cocosoftrestapi.tools.Tools.bbcode(overdueErrorText)));
                view.findViewById(R.id.map_textView_inactive_customer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String link = getRuntimeConfiguration().getGeneralConfiguration().getProfilePaymentManagementUrl();
                        if (!TextUtils.isEmpty(link)) {
                            getParent().openURLInChromeCustomTab("My Invoices", link);
                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onCustomerSelected(Customer newCustomer) {
        log("onCustomerSelected: " + newCustomer);
        setLastUIAction("onCustomerSelected");
        boolean isNewCustomer = setSelectedCustomer(newCustomer);


        if (newCustomer.getState() != CustomerState.Active) {

            showWarningView(WarningViewReason.inactive, "");
        } else {
            showWarningView(this.currentWarningReason != WarningViewReason.inactive ? this.currentWarningReason : WarningViewReason.none, "");
        }

        // In activity mode the spinner holds only the selected customer, so it is rebuilt for the
        // new one.
        if (this.getCustomerSelectionMode() == CustomerSelectionMode.activity) {
            List<Customer> customers = new ArrayList<>();
            if (this.getSelectedCustomer() != null) {
                customers.add(this.getSelectedCustomer());
                this.spinner_customer.setAdapter(new CustomerAdapter(this.getParent(), customers, false));
                this.spinner_customer.setSelection(0);
            }
        }

        initializeDriverViewAndProbablyReload(isNewCustomer, newCustomer);
    }

    /**
     * Reloads only for a different customer whose driver list matched the adapter; when
     * initializeDriverView returns false, nothing is reloaded here.
     */
    private void initializeDriverViewAndProbablyReload(boolean isNewCustomer, Customer customer) {
        boolean createNewDriverAdapter = initializeDriverView(customer);

        if (isNewCustomer && createNewDriverAdapter) {
            log("initializeDriverViewAndProbablyReload");
            clearMapElements();
            onReloadClicked(null);
        }
    }

    /**
     * Returns false only when the customer has several drivers and the adapter held a different
     * list; otherwise true, including one driver, chosen without a reload, and no driver list,
     * where the row is hidden and selectedDriver is kept.
     */
    public boolean initializeDriverView(Customer customer) {
        log("initializeDriverView");
        boolean createNewDriverAdapter = true;
        if (customer.getDrivers() != null) {
            if (customer.getDrivers().size() == 1) {
                view.findViewById(R.id.map_layout_driver_selection).setVisibility(View.GONE);
                setSelectedDriver(customer.getDrivers().get(0), false);
            } else {
                view.findViewById(R.id.map_layout_driver_selection).setVisibility(View.VISIBLE);
                view.findViewById(R.id.map_layout_driver_selection).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        spinnerDriver.performClick();
                    }
                });

                // With the same list, the spinner's current choice stays selected, or the first
                // driver when the spinner has no selection.
                if (driverAdapter.getDrivers().equals(customer.getDrivers())) {
                    if (spinnerDriver.getSelectedItemPosition() != -1) {
                        selectedDriver = driverAdapter.getItem(spinnerDriver.getSelectedItemPosition());
                    } else {
                        selectedDriver = driverAdapter.getItem(0);
                    }

                } else {
                    createNewDriverAdapter = false;
                }

                driverAdapter.setDrivers(customer.getDrivers());
            }
        } else {
            view.findViewById(R.id.map_layout_driver_selection).setVisibility(View.GONE);
        }
        return createNewDriverAdapter;
    }

    /**
     * containedInNewCustomer true comes from a spinner pick and clears the map before reloading;
     * false only records the driver.
     */
    private void setSelectedDriver(Driver driver, boolean containedInNewCustomer) {
        log("setSelectedDriver (" + containedInNewCustomer + ")");
        this.selectedDriver = driver;

        if (containedInNewCustomer) {
            clearMapElements();
            onReloadClicked(null);
        }
    }

    private void printDateToTextView(Date date, TextView textView) {
        // Date formatted by formatDateOnly followed by the device's locale time format.
        textView.setText(this.formatDateOnly(date) + " " + android.text.format.DateFormat.getTimeFormat(getParent()).format(date));
    }

    /**
     * Does nothing unless start, end and a selected customer are present. Stores the window and
     * distance, shows them, and requests either one map view model or, on older servers, booking
     * data and map elements as two parallel requests.
     */
    public void loadData(final Date start, final Date end, final int km) {
        if (start != null) {
            if (end != null) {
                if (getSelectedCustomer() != null) {

                    java.text.DateFormat format = java.text.DateFormat.getDateTimeInstance();

                    String startString = format.format(start);
                    String endString = format.format(end);

                    log("loadData(start: " + startString + ", end: " + endString + ", km: " + km + ")");

                    this.start = start;
                    this.end = end;


                    this.setKm(km);
                    setLoading(true);

                    showDates(start, end);

                    // The combined model gets distance in metres, km * 1000, so 12 km is sent as
                    // 12000; prices are skipped in free-floating mode or when prices are disabled.
                    if (getProviderConfiguration().getVersions().hasCorrectMapModelView()) {
                        boolean requiresPolygonCoordinates = CacheAdapter.containsAnyGeofences();
                        boolean withoutPrices = this.isFreeFloatingOnly();
                        if (!withoutPrices) {
                            withoutPrices = !getRuntimeConfiguration().getGeneralConfiguration().getUsePrices();
                        }
                        addRequestToQueue(new GetMapViewModel(getParent(), this.getSelectedCustomer(), start, end, km * 1000, false,
                                requiresPolygonCoordinates, withoutPrices) {

                            @Override
                            protected void deliverResponse(MapViewModel mapViewModel) {
                                onMapViewModelCompleted(mapViewModel, start, end);
                            }

                            @Override
                            public void deliverRequestError(RequestError requestError) {
                                onError(requestError);
                                setLoading(false);
                            }
                        });
                    } else {
                        // These two requests finish in separate callbacks in either order; each
                        // error clears the loading indicator.
                        addRequestToQueue(new GetBookingData(getParent(),
                                this.getSelectedCustomer().getId(), start, end) {

                            @Override
                            protected void deliverResponse(BookingData response) {
                                onGetBookingDataCompleted(response, start, end, km);
                            }

                            @Override
                            public void deliverRequestError(RequestError requestError) {
                                onError(requestError);
                                setLoading(false);
                            }
                        });

                        addRequestToQueue(new GetMapElements(getParent(), this
                                .getSelectedCustomer().getId(), start, end) {

                            @Override
                            protected void deliverResponse(
                                    ListResponse<MapElement> response) {
                                onMapElementsReady(response.getListData(), start, end, true);
                            }

                            @Override
                            public void deliverRequestError(
                                    RequestError requestError) {
                                onError(requestError);
                                setLoading(false);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Geofences are requested separately only when the model carries none; otherwise they are
     * cached and shown right away.
     */
    private void onMapViewModelCompleted(MapViewModel mapViewModel, Date start, Date end) {
        this.bookingData = mapViewModel.getBookingData();
        onEstimatesLoaded(mapViewModel.getEstimateResult());
        onMapElementsReady(mapViewModel.getMapElements(), start, end, mapViewModel.getGeoFences() == null || mapViewModel.getGeoFences().isEmpty());
        if (mapViewModel.getGeoFences() != null) {
            CacheAdapter.addGeoFences(mapViewModel.getGeoFences());
            this.onGeoFencesReady();
        }
    }

    public void showDates(Date start, Date end) {
        reservationTimeView.setFrom(new DateTime(start));
        reservationTimeView.setUntil(new DateTime(end));
        // Distance is shown only when positive and is converted to metres for
        // Tools.formatDistance; 0 or a negative km leaves it empty.
        if (this.getPlannedDistance() != null && this.getPlannedDistance() > 0) {
            reservationTimeView.setDistance(Tools.formatDistance(getParent(), this.getPlannedDistance() * 1000));
        } else {
            reservationTimeView.setDistance("");
        }
    }

    @Override
    public void setLoading(boolean isloading) {
        View progressBar = view
                .findViewById(R.id.map_progress_bar);
        if (isloading) {
            if (floatingSearchView.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces everything shown with the new elements. The id index is rebuilt before history
     * suggestions, which resolve through it; then list and map are filled, the initial zoom and
     * any pending deep-link selection are tried, and geofences for all locations are loaded when
     * requested.
     */
    private void onMapElementsReady(final ArrayList<MapElement> mapElements, Date start, Date end, boolean loadGeoFences) {
        clearMapElements();
        this.setLastReloadDateTime(DateTime.now());
        this.mapElements = mapElements;

        mapElementSparseArray = new SparseArray<>();
        for (MapElement mapElement : this.mapElements) {
            mapElementSparseArray.put(mapElement.getId(), mapElement);
        }
        historySuggestions = generateHistorySearchSuggestions();
        showMapElementsInRecyclerView(mapElements);
        doInitialZoomIfNotDoneYet();
        this.start = start;
        this.end = end;
        setLoading(false);
        showMapElementsOnMap(mapElements);

        selectElementFromOpenWithParameters();

        if (loadGeoFences) {
            this.loadGeoFences(Tools
                    .getAllLocationIdsFromMapElements(mapElements));
        }

        this.hideLoginDialog();
        this.hideProgressDialog();

        // After a trial-mode login, the element tapped before logging in is selected and its
        // booking started again; the bundle is cleared so this happens once.
        if (loginBundle != null && loginBundle.containsKey(KEY_LAST_SELECTED_MAP_ELEMENT_ID)) {
            final int mapElementId = loginBundle.getInt(KEY_LAST_SELECTED_MAP_ELEMENT_ID);
            for (MapElement mapElement : mapElements) {
                if (mapElement.getId() == mapElementId) {
                    this.onClusterItemClick(mapElement);
                    onMapElementFabClicked(mapElement);
                    break;
                }
            }
            loginBundle = null;
        }
    }

    private void selectElementFromOpenWithParameters() {
        // Runs only once booking data with a default booking type and the element list are both
        // present; every loading callback calls it because either may arrive first.
        if (bookingData != null && bookingData.getDefaultBookingType() != null && mapElements != null) {
            // A found item is selected, its booking started and both ids dropped. When it is not
            // found, the item id is dropped only if no location id is pending; otherwise it is
            // kept for checkForDeepLinkingItemId to match against that location's offers.
            if (itemIdToBeSelected != null) {
                MapElement mapElement = findMapElementByItemId(itemIdToBeSelected);
                if (mapElement != null) {
                    onMapElementClicked(mapElement);
                    onMapElementFabClicked(mapElement);
                    locationIdToBeSelected = null;
                    itemIdToBeSelected = null;
                }
                if (locationIdToBeSelected == null) {
                    itemIdToBeSelected = null;
                }
            }
            // The location id is consumed even when no matching location is in this result.
            if (locationIdToBeSelected != null) {
                MapElement mapElement = findMapElementByLocationId(locationIdToBeSelected);
                if (mapElement != null) {
                    onMapElementClicked(mapElement);
                }
                locationIdToBeSelected = null;
            }
        }
    }

    private MapElement findMapElementByItemId(Integer itemIdToBeSelected) {
        for (MapElement mapElement : mapElements) {
            // Matches Item elements by their representative item's id; returns null when none
            // matches.
            if (mapElement.getType() == MapElementType.Item && mapElement.getRepresentativeItem().getId() == itemIdToBeSelected) {
                return mapElement;
            }
        }
        return null;
    }

    private MapElement findMapElementByLocationId(Integer locationIdToBeSelected) {
        for (MapElement mapElement : mapElements) {
            // Location elements are matched by their own id.
            if (mapElement.getType() == MapElementType.Location && mapElement.getId() == locationIdToBeSelected) {
                return mapElement;
            }
        }
        return null;
    }


    private void showMapElementsInRecyclerView(ArrayList<MapElement> mapElements) {
        // A fresh adapter is built on each load with the current filter, position, both estimate
        // kinds and the currency symbol.
        mapElementAdapter = new MapElementAdapter(this, R.layout.list_item_map_element, mapElements, getMapFilter(), getCurrentLocation(), getCostEstimateResult(), this.getEstimateResult(), this.getProviderConfiguration().getCurrencySymbol());

        mapElementRecyclerView.setAdapter(mapElementAdapter);

        mBottomSheetBehaviorList.setSkipCollapsed(this.isCollapsedMapElementListSkipped());
    }

    private boolean isCollapsedMapElementListSkipped() {
        // More than seven elements, e.g. eight, open the list expanded and skip the collapsed
        // state.
        return mapElements.size() > 7;
    }

    /**
     * Older server path. After booking data arrives, estimates are requested for all its category
     * ids joined by commas, so ids 3 and 7 become "3,7", unless free-floating or prices are off;
     * estimate errors are ignored.
     */
    private void onGetBookingDataCompleted(BookingData response, Date start, Date end, int km) {
        this.bookingData = response;
        selectElementFromOpenWithParameters();
        ArrayList<Integer> list = new ArrayList<>();
        for (Category category : response.getCategories()) {
            list.add(category.getId());
        }
        String ids = TextUtils.join(",", list);

        if (!this.isFreeFloatingOnly()) {
            if (getRuntimeConfiguration().getGeneralConfiguration().getUsePrices()) {
                if (getProviderConfiguration().getVersions().hasResourceEstimate()) {
                    // Resource estimates get the distance in metres, km * 1000, while the older
                    // cost estimate request gets the km value unchanged.
                    addRequestToQueue(new GetEstimates(getParent(), getSelectedCustomer(), ids, start, end, km * 1000, false) {

                        @Override
                        protected void deliverResponse(EstimateResult response) {
                            onEstimatesLoaded(response);
                        }

                        @Override
                        public void deliverRequestError(RequestError requestError) {
                        }
                    });
                } else {
                    addRequestToQueue(new GetCostEstimates(getParent(), getSelectedCustomer(), ids, start, end, km, false) {

                        @Override
                        protected void deliverResponse(CostEstimateResult response) {
                            onCostEstimatesLoaded(response);
                        }

                        @Override
                        public void deliverRequestError(RequestError requestError) {
                        }
                    });
                }
            }
        }

    }

    @Override
    public CostEstimateResult getCostEstimateResult() {
        return costEstimateResult;
    }

    @Deprecated
    private void onCostEstimatesLoaded(CostEstimateResult response) {
        costEstimateResult = response;
        updateInfoWindow();
        if (mapElementAdapter != null) {
            mapElementAdapter.setCostEstimates(response);
        }

        selectElementFromOpenWithParameters();
    }

    /**
     * Same flow as onCostEstimatesLoaded for the newer estimate result.
     */
    private void onEstimatesLoaded(EstimateResult response) {
        estimateResult = response;
        updateInfoWindow();
        if (mapElementAdapter != null) {
            mapElementAdapter.setEstimateResult(response);
        }

        selectElementFromOpenWithParameters();
    }

    @Override
    protected EstimateResult getEstimateResult() {
        return estimateResult;
    }

    public void onMakeReservationClicked(
            MapElement selectedSource,
            Date start, Date end, int reservationType, String driverId, MakeReservationCallback callback) {
        // Records the UI action before building and sending the reservation request.
        this.setLastUIAction("onMakeReservationClicked");
        makeReservation(selectedSource, start, end, reservationType, driverId, callback);
    }

    @Override
    public void onMapElementFabClicked(MapElement selectedSource) {
        if (selectedSource.getType() == MapElementType.Location) {
            startDirectionsViaIntent(selectedSource.getPosition(), DirectionsMode.walking);
        } else {
            if (this.isInTrialMode()) {
                int selectedMapElementId = selectedSource.getId();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_LAST_SELECTED_MAP_ELEMENT_ID, selectedMapElementId);
                showLoginDialog(bundle);
            } else {
                if (bookingData != null && bookingData.getDefaultBookingType() != null) {
                    showProgressDialog(R.string.general_please_wait);

                    this.setLastUIAction("onMapElementFabClicked");

                    if (selectedDriver != null) {
                        onMakeReservationClicked(selectedSource, start,
                                end, bookingData.getDefaultBookingType().getId(), selectedDriver.getId(), this);
                    } else {
                        onMakeReservationClicked(selectedSource, start,
                                end, bookingData.getDefaultBookingType().getId(), null, this);
                    }
                }
            }
        }
    }

    @Override
    public void onLoginSuccessful(Login login, LoginDialogFragment fragment) {
        loginBundle = fragment.getArguments();
        this.deselectSelectedClusterItem(true);
        this.initializeCustomerSelection(true);
    }

    @Override
    protected void onMapInitReady() {
        if (mapElements != null) {
            this.clearMapElements();
            showDates(start, end);
            // Free-floating with active geofences reloads the fence for the first element's
            // location; otherwise the active list is emptied before the redraw.
            if (getActiveGeoFences().size() > 0 && this.isFreeFloatingOnly() && mapElements.size() > 0) {
                Integer locationId = mapElements.get(0).getRepresentativeItem().getLocationId();
                this.loadGeoFence(locationId);
            } else {
                getActiveGeoFences().clear();
            }
            onMapElementsReady(mapElements, start, end, false);
        } else {
            if (start != null && end != null && getKm() != -1) {
                this.loadData(start, end, getKm());
                trackBookingParametersAnalyticsEvent(AnalyticsUXAction.booking_parameters_init, start, end, getKm() * 1000);
            } else {
                loadDataInitial();
            }
        }

    }

    /**
     * Free-floating uses now until now plus the hands-on time with km 0. Otherwise a stored
     * default duration is seeded once from the configured standard length, and start and end are
     * rounded by Tools.roundToQUnit to the provider's minutes per unit.
     */
    private void loadDataInitial() {
        log("loadDataInitial");
        DateTime now = DateTime.now();
        if (this.isFreeFloatingOnly()) {
            start = now.toDate();
            end = now.plusMinutes(this.getProviderConfiguration().getReservationParameter().getHandsOnTimeInMinutes()).toDate();
            this.setKm(0);
            loadDataForFreeFloating(true);

        } else {

            int minutesPerUnit = this.getProviderConfiguration().getReservationParameter().getMinutesPerUnit();

            if (CacheAdapter.getDefaultDuration() == Period.ZERO) {
                DateTime untilDate = DateTime.now();
                // The configured default length in minutes becomes a Period via an Interval
                // starting now.
                Interval intervalDuration = new Interval(untilDate, untilDate.withPeriodAdded(new Period().withMinutes(getRuntimeConfiguration().getReservationConfiguration().getDefaultStandardBookingLengthMinutes()), 1));
                CacheAdapter.setDefaultDuration(intervalDuration.toPeriod());
            }
            DateTime endDate = now.withPeriodAdded(CacheAdapter.getDefaultDuration(), 1);

            start = Tools.roundToQUnit(now,
                    minutesPerUnit).toDate();
            end = Tools.roundToQUnit(endDate,
                    minutesPerUnit).toDate();

            trackBookingParametersAnalyticsEvent(AnalyticsUXAction.booking_parameters_init, start, end, getKm() * 1000);

            loadData(start, end, getKm());
        }
    }

    /**
     * The window is now until now plus the hands-on minutes at 0 km; initial selects the init
     * event, otherwise the changed event is tracked.
     */
    private void loadDataForFreeFloating(boolean initial) {
        DateTime now = DateTime.now();
        DateTime end = now.plusMinutes(this.getProviderConfiguration().getReservationParameter().getHandsOnTimeInMinutes());
        this.loadData(now.toDate(), end.toDate(), 0);

        AnalyticsUXAction uxAction = AnalyticsUXAction.booking_parameters_init;
        if (!initial) {
            uxAction = AnalyticsUXAction.booking_parameters_changed;
        }
        trackBookingParametersAnalyticsEvent(uxAction, now, end, 0);
    }

    private void trackBookingParametersAnalyticsEvent(AnalyticsUXAction uxAction, DateTime start, DateTime end, int km) {
        // The event label reads start;end;distance, with callers passing the distance in metres.
        trackUXEvent(uxAction,
                AnalyticsTools.formatDateForEventLabel(start) + ";" + AnalyticsTools.formatDateForEventLabel(end) + ";" + km);
    }

    private void trackBookingParametersAnalyticsEvent(AnalyticsUXAction uxAction, Date start, Date end, int km) {
        trackUXEvent(uxAction,
                AnalyticsTools.formatDateForEventLabel(start) + ";" + AnalyticsTools.formatDateForEventLabel(end) + ";" + km);
    }

    @Override
    public int getFABImageResForMapElement(MapElement mapElement) {
        int imageRes;
        // Exactly one available item after filtering gets the book-car icon; any other count,
        // including zero, gets the choose-car icon.
        if (getNumberOfAvailableItemsFiltered(mapElement) == 1) {
            // if there is one car only, show car image
            imageRes = R.drawable.ic_floating_action_book_car;
        } else {
            // if there are multiple cars on this location, show the select list image
            imageRes = R.drawable.ic_floating_action_choose_car;

        }
        return imageRes;
    }

    private void showBookingParametersActivity() {
        // Hands over the current window and km; the answer comes back in onActivityResult under
        // REQUEST_NEW_BOOKING_PARAMETERS.
        final Intent i = new Intent(getParent(), BookingParametersActivity.class);
        i.putExtra(BookingParametersActivity.EXTRA_DATE_START, start);
        i.putExtra(BookingParametersActivity.EXTRA_DATE_END, end);
        i.putExtra(BookingParametersActivity.EXTRA_KM, getKm());
        startActivityForResult(i, REQUEST_NEW_BOOKING_PARAMETERS);
        useSlideUpTransition();
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();
        // A login changed elsewhere resets the selection and reloads for the new login; the
        // message of the day opens by itself if it changed since it was last shown.
        if (lastUsedLogin != null && !lastUsedLogin.equals(getRequestParameter().getLogin())) {
            lastUsedLogin = getRequestParameter().getLogin();
            this.deselectSelectedClusterItem(true);
            this.initializeCustomerSelection(true);
            getParent().onLoginChanged();
        }
        if (shouldShowMessageOfTheDayAutomatically()) {
            onMessageOfTheDayClicked();
        }
    }

    @Override
    public void onReload() {
        log("onReload");
        // Nothing is loaded while offline.
        if (!GeneralTools.isOnline(getParent())) {
            return;
        }
        if (this.isFreeFloatingOnly()) {
            loadDataForFreeFloating(false);
        } else {
            // A null start is seeded from the current time rounded to the unit.
            if (start == null) {
                start = Tools.roundToQUnit(DateTime.now(),
                        this.getProviderConfiguration().getReservationParameter().getMinutesPerUnit()).toDate();
            }

            // A start already in the past moves to the rounded current time and keeps the same
            // length; a 10:00 to 12:00 window reloaded at 10:20 becomes two hours from the rounded
            // current time.
            if (start.before(new Date())) {
                Duration duration = new Duration(new DateTime(start),
                        new DateTime(end));
                start = Tools.roundToQUnit(DateTime.now(),
                        this.getProviderConfiguration().getReservationParameter().getMinutesPerUnit()).toDate();
                end = new DateTime(start).withDurationAdded(
                        duration, 1).toDate();
            }

            loadData(start, end, this.getKm());
        }

        getParent().sendAllSmartAccessFinishes();

    }

    @Override
    public void onDeselectMarker(ClusterItem clusterItem) {
        // Station booking clears the fences on deselect, while free-floating falls back to showing
        // every fence.
        if (!this.isFreeFloatingOnly()) {
            this.clearGeoFences();
        } else {
            showAllGeofences();
        }

    }

    public void onListClicked() {
        this.trackUXEvent(AnalyticsUXAction.map_element_list_clicked);
        showListBottomSheet();
    }

    private BookDataWrapper createBookDataWrapper() {
        // Bundles the window, booking data, both estimate kinds, the optional driver id and km for
        // BookActivity.
        return new BookDataWrapper(start, end, bookingData, costEstimateResult, this.getEstimateResult(), getSelectedDriverIdIfPossible(),
                this.getKm());
    }

    private String getSelectedDriverIdIfPossible() {
        String selectedDriverId = null;
        if (this.selectedDriver != null) {
            selectedDriverId = this.selectedDriver.getId();
        }
        return selectedDriverId;
    }

    @Override
    public void onUpdateLocation(Location currentLocation) {

        // Only the first fix, when no location was known, can trigger the initial zoom; every fix
        // updates list distances and the distance view of the selected element.
        boolean didNotKnowLocationBefore = this.lastLocation == null;

        this.lastLocation = currentLocation;

        if (mapElementAdapter != null) {
            mapElementAdapter.setLocation(currentLocation);
        }
        fillDistanceView(this.getSelectedClusterItem());

        if (didNotKnowLocationBefore) {
            doInitialZoomIfNotDoneYet();
        }
    }

    private void doInitialZoomIfNotDoneYet() {
        // Needs both a location and loaded elements; whichever arrives last triggers it, and
        // hasZoomed keeps it to once.
        if (!hasZoomed && this.lastLocation != null && this.mapElements != null) {
            zoomToMyLocationAndXMapElements();
        }
    }

    @Override
    public void onMyLocationClicked() {
        this.setLastUIAction("onMyLocationClicked");
        // With elements and a known location the button frames both; otherwise the base class
        // handles it.
        if (mapElements != null && lastLocation != null) {
            zoomToMyLocationAndXMapElements();
        } else {
            super.onMyLocationClicked();
        }
    }

    /**
     * Shows the message in a dialog and stores its MD5 hex hash, so
     * shouldShowMessageOfTheDayAutomatically stays false until the message text changes.
     */
    public void onMessageOfTheDayClicked() {
        this.setLastUIAction("onMessageOfTheDayClicked");
        this.trackUXEvent(AnalyticsUXAction.message_of_the_day_clicked);
        if (shouldShowMessageOfTheDay()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParent(), getParent().getDialogStyle());
            builder
                    .setMessage(Html.fromHtml(com.zendavio.cocosoftrestapi.tools.Tools.bbcode(this.getProfile().getMessageOfTheDay().getMessage())))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.show();
            // The dialog's message TextView is looked up only after show() has built it;
            // LinkMovementMethod makes its links tappable.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            String msgMD5Hash = new String(Hex.encodeHex(DigestUtils.md5(this.getProfile().getMessageOfTheDay().getMessage())));
            CacheAdapter.setMessageOfTheDayHash(msgMD5Hash);
        }
    }

    /**
     * Sorts elements with MapElementComparator around lastLocation, keeps vehicles and locations
     * with free items, or all elements if none qualify, then frames the user plus the first N,
     * where N is the configured extract size capped by the list size; extract 3 with ten
     * candidates frames the user and the first three.
     */
    private void zoomToMyLocationAndXMapElements() {
        Collections.sort(mapElements, new MapElementComparator(lastLocation));

        LatLng myLocation = Tools.locationToLatLng(lastLocation);

        List<MapElement> mapElementsAvailableForZoom = new ArrayList<>();

        for (MapElement mapElement : mapElements) {
            if (mapElement.getType() != MapElementType.Location || mapElement.getNumberOfAvailableItems() > 0) {
                mapElementsAvailableForZoom.add(mapElement);
            }
        }

        if (mapElementsAvailableForZoom.isEmpty()) {
            mapElementsAvailableForZoom.addAll(mapElements);
        }

        int zoomToNearestMapElements = Math.min(this.getMapConfiguration().getMapOffersInExtract(), mapElementsAvailableForZoom.size());

        // With no elements to include, the camera just centers on the user.
        if (zoomToNearestMapElements == 0) {
            this.hasZoomed = true;
            this.moveAndZoomToLatLng(myLocation);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(myLocation); // at least include my location

            // Elements without a position are skipped but still count toward N.
            for (int i = zoomToNearestMapElements - 1; i >= 0; i--) {
                MapElement mapElement = mapElementsAvailableForZoom.get(i);
                if (mapElement.getPosition() != null) {
                    builder.include(mapElement.getPosition());
                }
            }
            this.hasZoomed = true;

            this.animateCameraToLatLngBounds(builder.build());
        }

    }

    public void onTimesClicked(View view) {
        this.setLastUIAction("onTimesClicked");
        showBookingParametersActivity();
    }

    /**
     * Builds a ReservationRequest from a map element or an offer. Items are requested directly; a
     * location is requested by its single item when exactly one item is available both filtered
     * and unfiltered, otherwise by location id so a car can be chosen. Offers use category plus
     * location when class-booked, else the item.
     */
    public void makeReservation(Object source, Date start,
                                Date end, int reservationType, final String driverId, final MakeReservationCallback callback) {
        ReservationRequest reservationRequest = new ReservationRequest();
        if (source instanceof MapElement) {
            MapElement mapElement = (MapElement) source;

            if (mapElement.getType() == MapElementType.Item) {
                reservationRequest.setItemId(mapElement.getId());
            } else {
                if (getNumberOfAvailableItemsFiltered(mapElement) == 1
                        && mapElement.getNumberOfAvailableItems() == 1) {
                    reservationRequest.setItemId(mapElement.getRepresentativeItem().getId());
                } else {
                    // otherwise request by location so the user can choose the car
                    reservationRequest.setLocationId(mapElement.getId());
                }
            }
            reservationRequest.setCityId(mapElement.getCityId());
        } else if (source instanceof ReservationOffer) {
            ReservationOffer reservationOffer = (ReservationOffer) source;
            if (reservationOffer.isClassbooked()) {
                reservationRequest.setCategoryId(reservationOffer.getCategory().getId())
                        .setLocationId(reservationOffer.getLocation().getId());
            } else {
                reservationRequest.setItemId(reservationOffer.getItem().getId());
            }
            reservationRequest.setCityId(reservationOffer.getCity().getId());

        }
        reservationRequest.setCustomerId(this.getSelectedCustomer().getId());
        // Free-floating ignores the given window and books from now for the hands-on time.
        if (this.isFreeFloatingOnly()) {
            reservationRequest.setFrom(new Date()).setUntil(DateTime.now().plusMinutes
                    (this.getProviderConfiguration().getReservationParameter().getHandsOnTimeInMinutes()).toDate());
        } else {
            reservationRequest.setFrom(start).setUntil(end);
        }

        reservationRequest.setDriverId(driverId);

        reservationRequest.setReservationType(reservationType);

        startReservationRequestRequest(reservationRequest, callback);
    }

    /**
     * Second step: fetches the offers for the request id and hands them to the callback; the
     * request is tagged with this fragment, so cancelRequests(this) can drop it.
     */
    public void startGetReservationOffersRequest(int requestId, final MakeReservationCallback callback) {

        getVolleySingleton().addRequestToQueue(new GetReservationOffers(getParent(), requestId) {

            @Override
            protected void deliverResponse(
                    ListResponse<ReservationOffer> response) {
                callback.onMakeReservationSuccessful(response.getListData());
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                onError(requestError);
            }
        }, this);
    }

    /**
     * First step: posts the request; the returned id starts the offer fetch.
     */
    public void startReservationRequestRequest(ReservationRequest
                                                       reservationRequest, final MakeReservationCallback callback) {

        getVolleySingleton().addRequestToQueue(new PostReservationRequest(getParent(),
                reservationRequest) {
            @Override
            public void deliverRequestId(int requestId) {
                startGetReservationOffersRequest(requestId, callback);
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                onError(requestError);
            }
        }, this);

    }

    @Override
    public void onMakeReservationSuccessful(ArrayList<ReservationOffer> reservationOffers) {
        ArrayList<ReservationOffer> offersWithoutErrors = new ArrayList<>();
        ArrayList<ReservationOffer> offersWithErrors = new ArrayList<>();
        // An empty list means the offer is gone, shown as not available any more.
        if (reservationOffers.isEmpty()) {
            onOffersEmpty();
        } else {
            for (ReservationOffer reservationOffer : reservationOffers) {
                if (reservationOffer.getCheckResult().get(CheckResult.summary).equals(CheckResultType.NotOk)) {
                    offersWithErrors.add(reservationOffer);
                } else {
                    offersWithoutErrors.add(reservationOffer);
                }
            }
            if (offersWithoutErrors.isEmpty()) {
                setLoading(false);
                hideProgressDialog();
                HashSet<CheckResult> reasons = new HashSet<>();
                for (ReservationOffer reservationOffer : offersWithErrors) {
                    reasons.addAll(reservationOffer.getCheckResultsForCheckResultType(CheckResultType.NotOk));
                }
                // The summary entry is removed so that only individual reasons produce messages.
                reasons.remove(CheckResult.summary);
                List<String> errorMessages = new ArrayList<>();
                for (CheckResult checkResult : reasons) {
                    errorMessages.add(getString(Tools.getErrorStringRessourceIdForCheckResult(checkResult)));
                }
                showError(TextUtils.join("\n", errorMessages));
            } else {
                openOffers(offersWithoutErrors);
            }
        }
    }

    public void onOffersEmpty() {
        showError(getString(R.string.info_reservation_offer_is_not_available_anymore));
        hideProgressDialog();
    }

    /**
     * A single offer opens BookActivity unless its summary is NotOk, in which case its reasons are
     * shown instead; an empty list shows a no-item error.
     */
    public void openOffers(ArrayList<ReservationOffer> offers) {
        if (offers != null) {
            if (offers.size() == 1) {
                final Intent intent = new Intent(getParent(), BookActivity.class);
                ReservationOffer reservationOffer = offers.get(0);
                trackUXEvent(AnalyticsUXAction.map_offer_selected, Tools.getAnalyticsStringForOffer(reservationOffer));
                if (reservationOffer.getCheckResult().get(CheckResult.summary) == CheckResultType.NotOk) {

                    HashSet<CheckResult> reasons = new HashSet<>();
                    reasons.addAll(reservationOffer.getCheckResultsForCheckResultType(CheckResultType.NotOk));
                    reasons.remove(CheckResult.summary);
                    List<String> errorMessages = new ArrayList<>();
                    for (CheckResult checkResult : reasons) {
                        errorMessages.add(getString(Tools.getErrorStringRessourceIdForCheckResult(checkResult)));
                    }
                    showError(TextUtils.join("\n", errorMessages));
                    return;

                } else {
                    intent.putExtra("reservationOffer", reservationOffer);
                    intent.putExtra("bookDataWrapper", createBookDataWrapper());

                    startActivityForResult(intent, REQUEST_OPEN_OFFER);
                    useNextTransition();
                }

            } else if (offers.size() == 0) {
                showError(R.string.error_message_no_item_found);
            }

            hideProgressDialog();
        } else {
            showError(R.string.error_message_no_item_found);
            hideProgressDialog();
        }
    }

    @Override
    protected void onMarkerSelected() {
        // Selecting a marker shows the geofence of the selected element.
        showGeoFenceForSelectedMapElement();
    }

    /**
     * Called when the drawer menu is clicked
     *
     * @param view the view clicked
     */
    @Override
    public void onMenuClicked(View view) {
        // The parent must be a MainActivity for the drawer to open.
        MainActivity mainActivity = (MainActivity) getParent();
        mainActivity.openDrawer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult");
        // New parameters: in activity mode the customer is applied again first, then the map is
        // cleared and reloaded, unless initializeDriverView reports a changed driver list.
        if (requestCode == REQUEST_NEW_BOOKING_PARAMETERS && resultCode
                == Activity.RESULT_OK) {
            setLastReloadDateTime(DateTime.now());
            Date start = (Date) data
                    .getSerializableExtra(BookingParametersActivity.EXTRA_DATE_START);
            Date end = (Date) data
                    .getSerializableExtra(BookingParametersActivity.EXTRA_DATE_END);
            int km = data.getIntExtra(BookingParametersActivity.EXTRA_KM, 0);
            if (start != null && end != null) {
                this.trackBookingParametersAnalyticsEvent(AnalyticsUXAction.booking_parameters_changed, start, end, km * 1000);
                if (this.getCustomerSelectionMode() == CustomerSelectionMode.activity) {
                    onCustomerSelected(this.getSelectedCustomer());
                }

                if (this.getSelectedCustomer().getDrivers() != null) {
                    if (this.initializeDriverView(this.getSelectedCustomer())) {

                        clearMapElements();
                        loadData(start, end, km);
                    }
                } else {

                    clearMapElements();
                    loadData(start, end, km);
                }
            }

        } else if (requestCode == REQUEST_OPEN_OFFER
                && resultCode == BookActivity.RESULT_OFFER_NOT_AVAILABLE) {
            // The offer was taken meanwhile, so the user is told and the map reloads to show
            // current availability.
            setLastReloadDateTime(DateTime.now());
            showInfo(R.string.info_reservation_offer_is_not_available_anymore);
            onReloadClicked(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onGeoFencesReady() {
        log("onGeoFencesReady");
        ClusterItem clusterItem = this.getSelectedClusterItem();
        // Reads as a selected map element or station booking: station booking always shows the
        // fence for the selection, and free-floating shows all fences when nothing is selected.
        if (clusterItem != null && clusterItem instanceof MapElement || !this.isFreeFloatingOnly()) {
            showGeoFenceForSelectedMapElement();
        } else {

            showAllGeofences();
        }
    }

    public void showAllGeofences() {
        // Clears shown fences, draws one polygon per location in the current elements and stores
        // each drawn polygon in the parent's geofence list.
        this.clearGeoFences();
        for (Integer locationId : Tools.getAllLocationIdsFromMapElements(mapElements)) {
            Polygon polygon = showGeoFenceForLocation(locationId, false);
            if (polygon != null) {
                this.getParent().getGeoFences().add(polygon);
            }
        }
    }

    @Override
    protected void onTimedReload() {
        log("onTimedReload");
        onReloadClicked(null);
    }

    @Override
    public boolean onBackPressed() {

        // Back first leaves search focus, then closes the filter sheet, then the list sheet, each
        // one consuming the press; the base class handles it only once all are closed.
        try {
            if (floatingSearchView.isSearchBarFocused()) {
                floatingSearchView.setSearchFocused(false);
                return true;
            }
        } catch (Exception e) {
        }

        try {
            if (mBottomSheetBehaviorFilter.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                hideFilterBottomSheet();
                return true;
            }
        } catch (Exception e) {
        }

        try {
            if (mBottomSheetBehaviorList.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                hideListBottomSheet();
                return true;
            }
        } catch (Exception e) {
        }
        return super.onBackPressed();
    }

    @Override
    public int getMenuItemId() {
        return 100;
    }

    @Override
    public String getName() {
        return "Map";
    }

    @Override
    public boolean inDrive() {
        return false;
    }

    @Override
    protected boolean shouldDisplayMapElementsAsStation() {
        return false;
    }


    @Override
    protected DirectionsMode getDirectionsMode() {
        return DirectionsMode.walking;
    }

    private void findPlaces(String filterString, int limit) {
        // Empty text never starts a search.
        if (filterString.length() >= 1) {
            findPlacesWithARCGIS(filterString, limit);
        }
    }

    /**
     * Local matches among the loaded elements come first; if they already fill limit, no request
     * is sent. Otherwise an ARCSuggestionsRequest fills the remaining slots, with the current
     * position and 20000 passed when a position is known; two local matches with limit five leave
     * three.
     */
    private void findPlacesWithARCGIS(final String filterString, final int limit) {
        log("findPlacesWithARCGIS " + filterString);
        final ArrayList<Place> places = Tools.filterAndSortMapElements(mapElements, filterString, limit, this.getCurrentLocation());
        if (places.size() == limit) {
            publishPlaces(filterString, places);
        } else {
            Location currentLocation = this.getCurrentLocation();
            if (currentLocation != null) {
                final ARCSuggestionsRequest request =
                        new ARCSuggestionsRequest(filterString, Tools.locationToLatLng(currentLocation), 20000, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                floatingSearchView.hideProgress();
                                // no special handling
                            }
                        }) {
                            @Override
                            protected void deliverResponse(ARCSuggestionsResult response) {
                                onARCSuggestionsLoaded(response, places, filterString, limit);
                            }
                        };
                log("Request: " + request.getUrl());
                addRequestToQueue(request);
            } else {
                final ARCSuggestionsRequest request =
                        new ARCSuggestionsRequest(filterString, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                floatingSearchView.hideProgress();
                                // no special handling
                            }
                        }) {
                            @Override
                            protected void deliverResponse(ARCSuggestionsResult response) {
                                onARCSuggestionsLoaded(response, places, filterString, limit);
                            }
                        };
                log("Request: " + request.getUrl());
                addRequestToQueue(request);
            }
        }
    }

    private void onARCSuggestionsLoaded(ARCSuggestionsResult result, ArrayList<Place> places, String filterString, int limit) {
        // Appends remote suggestions after the local places until limit is reached.
        for (ARCSuggestion suggestion : result.suggestions) {
            if (places.size() >= limit) {
                break;
            }
            Place place = new Place();
            place.suggestion = suggestion;
            places.add(place);
        }
        publishPlaces(filterString, places);
    }

    /**
     * Marks places that match a stored history entry by element id or equal suggestion, then shows
     * them only while the search bar is still focused, since answers can arrive after the user
     * left it; progress is hidden either way.
     */
    private void publishPlaces(String filterString, List<Place> places) {
        this.getParent().trackSearch(filterString, "map", places.size());
        // History marking waits until historySuggestions has been built.
        if (this.historySuggestions != null) {
            for (HistoryEntry entry : getPlacesHistory()) {
                for (Place place : places) {
                    if (entry.mapElementId != null && place.mapElement != null) {
                        if (place.mapElement.getId() == entry.mapElementId) {
                            place.isHistoryEntry = true;
                        }
                    }
                    if (entry.arcSuggestion != null && place.suggestion != null) {
                        if (place.suggestion.equals(entry.arcSuggestion)) {
                            place.isHistoryEntry = true;
                        }
                    }
                }
            }
        }
        if (floatingSearchView.isSearchBarFocused()) {
            floatingSearchView.swapSuggestions(places);
        }
        floatingSearchView.hideProgress();
    }

    private void loadAddressCandidates(final Place place) {

        // Resolves a suggestion into coordinates, passing the current position along when one is
        // known.
        Location currentLocation = this.getCurrentLocation();
        if (currentLocation == null) {
            ARCAddressCandidatesRequest request =
                    new ARCAddressCandidatesRequest(place.suggestion, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            floatingSearchView.hideProgress();
                            // no special handling
                        }
                    }) {
                        @Override
                        protected void deliverResponse(ARCAddressCandidatesResult response) {
                            onARCAddressCandidateLoaded(response, place);
                        }
                    };

            log("Request: " + request.getUrl());
            addRequestToQueue(request);
        } else {
            ARCAddressCandidatesRequest request =
                    new ARCAddressCandidatesRequest(place.suggestion, Tools.locationToLatLng(currentLocation), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            floatingSearchView.hideProgress();
                            // no special handling
                        }
                    }) {
                        @Override
                        protected void deliverResponse(ARCAddressCandidatesResult response) {
                            onARCAddressCandidateLoaded(response, place);
                        }
                    };

            log("Request: " + request.getUrl());
            addRequestToQueue(request);
        }
    }

    /**
     * Uses the first candidate: a real extent frames its bounds, otherwise the camera moves to its
     * point. An empty answer retries once: reloads 1 passes the check and drops to 0, and a second
     * empty answer fails the check and shows an error.
     */
    private void onARCAddressCandidateLoaded(ARCAddressCandidatesResult result, Place place) {
        if (result != null && result.getCandidates() != null && result.getCandidates().length != 0) {
            ARCAddressCandidatesResultCandidate candidate = result.getCandidates()[0];

            this.setLastUIAction("placeSelected");

            trackAddressSuggestionClicked(place.suggestion);

            if (candidate.getExtent().isReal()) {
                LatLngBounds latLngBounds = candidate.getExtent().toLatLngBounds();
                this.animateCameraToLatLngBounds(latLngBounds);
            } else {
                LatLng newLatLng = candidate.getLocation().toLatLng();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(newLatLng);
                getGoogleMap().animateCamera(cameraUpdate);
            }
        } else {
            if (reloads-- == 1) {
                loadAddressCandidates(place);
            } else {
                this.showError("Sorry, place details not found");
            }
        }
    }

    public void animateCameraToLatLngBounds(LatLngBounds latLngBounds) {
        // Frames the bounds within the screen size with 150 px padding over 300 ms, using 600 for
        // a zero dimension; exceptions are swallowed.
        try {
            if (getGoogleMap() != null) {
                Point screenSize = getScreenSize();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, screenSize.x > 0 ? screenSize.x : 600,
                        screenSize.y > 0 ? screenSize.y : 600, 150);
                getGoogleMap().animateCamera(cameraUpdate, 300, null);
            }
        } catch (Exception e) {
        }
    }

    private ArrayList<HistoryEntry> getPlacesHistory() {
        // History lives in the Paper book history under history_entries; an empty list comes back
        // when nothing was stored.
        return Paper.book("history").read("history_entries", new ArrayList<HistoryEntry>());
    }

    /**
     * Stores an element id or the address suggestion stamped with now, removes an older entry that
     * HistoryEntry.equals finds equal, re-sorts newest first and keeps the first thirty before
     * writing back.
     */
    private void addPlaceToHistory(Place place) {
        List<HistoryEntry> placesHistory = getPlacesHistory();
        HistoryEntry newEntry = new HistoryEntry();
        if (place.mapElement != null) {
            newEntry.mapElementId = place.mapElement.getId();
        } else {
            newEntry.arcSuggestion = place.suggestion;
        }

        newEntry.lastUsed = DateTime.now();
        placesHistory.remove(newEntry);
        placesHistory.add(newEntry);
        // Sort by most recently used
        Collections.sort(placesHistory, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry o1, HistoryEntry o2) {
                return o2.lastUsed.compareTo(o1.lastUsed);
            }
        });
        // Save only X entries
        if (placesHistory.size() > SUGGESTIONS_HISTORY_SIZE) {
            placesHistory = placesHistory.subList(0, Math.min(SUGGESTIONS_HISTORY_SIZE, placesHistory.size()));
        }
        Paper.book("history").write("history_entries", placesHistory);
        historySuggestions = generateHistorySearchSuggestions();
    }

    /**
     * A location's sheet lists offers for that location. Pending offer requests, tagged with this
     * fragment, are cancelled first, so answers for a previously opened location do not arrive here.
     */
    @Override
    public void fillMapElementLocationBottomSheet(final MapElement mapElement) {
        // The sheet starts at min height showing only the progress bar until offers arrive.
        super.fillMapElementLocationBottomSheet(mapElement);
        setHeightOfRecyclerView(RecyclerViewHeight.min);
        offersRecyclerView.setVisibility(View.GONE);
        offersProgressBar.setVisibility(View.VISIBLE);
        offersTextView.setVisibility(View.GONE);
        MakeReservationCallback makeReservationCallback = new MakeReservationCallback() {
            @Override
            public void onMakeReservationSuccessful(ArrayList<ReservationOffer> reservationOffers) {
                // Drops offers whose item already appears as its own Item element on the map, so
                // the location lists only the rest.
                ArrayList<ReservationOffer> filteredOffers = new ArrayList<>(reservationOffers);
                List<MapElement> items = getMapElements(MapElementType.Item);
                for (ReservationOffer reservationOffer : reservationOffers) {
                    for (MapElement itemMapElement : items) {
                        if (reservationOffer.getItem().getId() == itemMapElement.getRepresentativeItem().getId()) {
                            filteredOffers.remove(reservationOffer);
                            break;
                        }
                    }
                }
                showFilteredOffers(filteredOffers, mapElement);
            }
        };
        getVolleySingleton().cancelRequests(this);
        // Without a default booking type no request can be built, so the sheet shows the no-offers
        // text.
        if (bookingData == null || bookingData.getDefaultBookingType() == null) {
            showFilteredOffers(new ArrayList<ReservationOffer>(), mapElement);
            return;
        }
        if (selectedDriver != null) {
            onMakeReservationClicked(mapElement, start,
                    end, bookingData.getDefaultBookingType().getId(),
                    selectedDriver.getId(), makeReservationCallback);
        } else {
            onMakeReservationClicked(mapElement, start,
                    end, bookingData.getDefaultBookingType().getId(),
                    null, makeReservationCallback);
        }
    }

    public void showFilteredOffers(ArrayList<ReservationOffer> reservationOffers, MapElement locationMapElement) {
        // Three or more offers use full height, fewer the min height, so two offers stay at min;
        // an empty list shows the no-offers text instead.
        if (reservationOffers.size() >= 3) {
            setHeightOfRecyclerView(RecyclerViewHeight.full);
        } else {
            setHeightOfRecyclerView(RecyclerViewHeight.min);
        }
        OfferAdapter adapter = new OfferAdapter(this, R.layout.list_item_offer, reservationOffers, getMapFilter(), getCostEstimateResult(), getEstimateResult(), this.getProviderConfiguration().getCurrencySymbol(), locationMapElement);
        offersRecyclerView.setAdapter(adapter);
        offersProgressBar.setVisibility(View.GONE);
        if (reservationOffers.size() == 0) {
            offersRecyclerView.setVisibility(View.GONE);
            offersTextView.setVisibility(View.VISIBLE);
        } else {
            offersRecyclerView.setVisibility(View.VISIBLE);
            offersTextView.setVisibility(View.GONE);
        }

        // A pending deep-link item id is matched against these offers.
        checkForDeepLinkingItemId(reservationOffers);

    }

    public void checkForDeepLinkingItemId(ArrayList<ReservationOffer> reservationOffers) {
        // The id is cleared after one attempt whether or not an offer matched.
        if (itemIdToBeSelected != null) {
            for (ReservationOffer offer : reservationOffers) {
                if (offer.getItem().getId() == itemIdToBeSelected) {
                    onReservationOfferClicked(offer);
                    break;
                }
            }
            itemIdToBeSelected = null;
        }
    }

    public Integer getPlannedDistance() {
        // A negative stored km maps to null.
        if (this.getKm() >= 0) {
            return getKm();
        } else {
            return null;
        }
    }

    public void setHeightOfRecyclerView(RecyclerViewHeight height) {
        ViewGroup.LayoutParams params = offersRecyclerView.getLayoutParams();
        switch (height) {
            case full:
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case min:
                params.height = (int) getResources().getDimension(R.dimen.map_element_location_recyclerview_min_height);
                break;
        }
        offersRecyclerView.setLayoutParams(params);
    }

    public List<MapElement> getMapElements(MapElementType mapElementType) {
        // Filters the current elements by type; mapElements must already be loaded.
        ArrayList<MapElement> filteredMapElements = new ArrayList<>();
        for (MapElement mapElement : mapElements) {
            if (mapElement.getType() == mapElementType) {
                filteredMapElements.add(mapElement);
            }
        }
        return filteredMapElements;
    }

    @Override
    public void onReservationOfferClicked(ReservationOffer item) {
        // A tapped offer goes through openOffers as a one-element list.
        super.onReservationOfferClicked(item);
        ArrayList<ReservationOffer> reservationOffers = new ArrayList<>();
        reservationOffers.add(item);
        openOffers(reservationOffers);
    }

    private void hideFloatingSearchView() {
        hideViewToTop(floatingSearchView);
    }

    private void showFloatingSearchView() {
        showViewFromTop(floatingSearchView);
    }

    @Override
    public void showMapElementLocationInfo(MapElement mapElement) {
        // While an info sheet is open, search and FABs are hidden and the progress bar cleared;
        // exceptions are ignored.
        super.showMapElementLocationInfo(mapElement);
        try {
            hideFloatingSearchView();
            hideFABs();
            setLoading(false);
        } catch (Exception e) {
        }

    }

    @Override
    public void showMapElementItemInfo(MapElement mapElement) {
        super.showMapElementItemInfo(mapElement);
        try {
            hideFloatingSearchView();
            setLoading(false);
            hideFABs();
        } catch (Exception e) {
        }

    }

    @Override
    public void showLayerElementInfo(LayerElement layerElement) {
        super.showLayerElementInfo(layerElement);
        try {
            hideFloatingSearchView();
            hideFABs();
            setLoading(false);
        } catch (Exception e) {
        }

    }

    @Override
    public void hideMapElementLocationInfo(MapElement mapElement) {
        // Closing the sheet brings the FABs and the search view back.
        super.hideMapElementLocationInfo(mapElement);
        try {
            showFABs();
            showFloatingSearchView();
        } catch (Exception e) {
        }

    }

    @Override
    public void hideLayerElementInfo(LayerElement layerElement) {
        super.hideLayerElementInfo(layerElement);
        try {
            showFABs();
            showFloatingSearchView();
        } catch (Exception e) {
        }

    }

    @Override
    public void hideMapElementItemInfo(MapElement mapElement) {
        super.hideMapElementItemInfo(mapElement);
        try {
            showFABs();
            showFloatingSearchView();
        } catch (Exception e) {
        }

    }

    public void showFABs() {
        // Filter and message FABs follow the same conditions as at setup; the message FAB also
        // stays hidden while a query is typed.
        if (isFilterViewVisible()) {
            floatingActionButtonFilter.show();
        }
        floatingActionButtonMyLocation.show();
        showMessageOfTheDayFAB();
    }

    public void showMessageOfTheDayFAB() {
        if (shouldShowMessageOfTheDay() && this.floatingSearchView.getQuery().isEmpty()) {
            floatingActionButtonMessageOfTheDay.show();
        }
    }

    public void hideFABs() {
        if (isFilterViewVisible()) {
            floatingActionButtonFilter.hide();
        }
        floatingActionButtonMyLocation.hide();
        hideMessageOfTheDayFAB();
    }

    public void hideMessageOfTheDayFAB() {
        if (shouldShowMessageOfTheDay()) {
            floatingActionButtonMessageOfTheDay.hide();
        }
    }

    @Override
    public void fillMapElementInfoWindow(MapElement selectedMapElement) {

        // Fills the info window from the element and its representative item; the title first set
        // from the element is replaced by the item's name.
        ImageView picture_imageView = (ImageView) view.findViewById(R.id.map_info_window_imageView);
        ImageLoaderTools.loadImageForMapElement(getParent(), selectedMapElement, picture_imageView, false, ImageSize.full);

        TextView title_textView = (TextView) view.findViewById(R.id.map_info_window_textView_title);
        title_textView.setText(selectedMapElement.getName());
        TextView price_textView = (TextView) view.findViewById(R.id.map_info_window_textView_price);
        TextView fuel_level_textView = (TextView) view.findViewById(R.id.map_info_window_textView_fuel_level);
        View fuel_level_layout = view.findViewById(R.id.map_info_window_layout_fuel_level);
        // The price view and its click handler are reset, so nothing from the previously shown
        // element remains.
        price_textView.setVisibility(View.GONE);
        price_textView.setOnClickListener(null);

        final View layoutAddInfo = view.findViewById(R.id.map_info_window_layout_add_info);
        if (layoutAddInfo != null) {
            if (GeneralTools.stringExists(selectedMapElement.getDescription())) {
                layoutAddInfo.setVisibility(View.VISIBLE);
                TextView textViewRemark = (TextView) view.findViewById(R.id.map_info_window_textView_remark);
                GeneralTools.putTextToTextViewInclLinks(textViewRemark,
                        selectedMapElement.getDescription());

                initRemarkLayout(layoutAddInfo, ViewTools.isMarqueed(textViewRemark));

            } else {
                layoutAddInfo.setVisibility(View.GONE);
            }
        }

        Item representativeItem = selectedMapElement.getRepresentativeItem();

        title_textView.setText(representativeItem.getName());

        TextView license_plate_textView = (TextView) view.findViewById(R.id.map_info_window_textView_licence_plate);
        if (Tools.shouldLicensePlateBeVisible(representativeItem)) {
            license_plate_textView.setText(representativeItem.getLicencePlate());
            license_plate_textView.setVisibility(View.VISIBLE);
        } else {
            license_plate_textView.setVisibility(View.GONE);
        }

        TextView category_name_textView = (TextView) view.findViewById(R.id.map_info_window_textView_category_name);
        // Category name appears only when the filter is offered; if the category is not found, the
        // view's visibility is left as it was.
        if (this.isFilterViewVisible()) {
            Category category = getCategoryById(selectedMapElement.getRepresentativeCategoryId());
            if (category != null) {
                category_name_textView.setVisibility(View.VISIBLE);
                category_name_textView.setText(category.getName());
            }
        } else {
            category_name_textView.setVisibility(View.GONE);
        }


        // The fuel row shows only when Tools.interpretFuelLevel returns text; its icon depends on
        // whether the item is electric.
        String fuel_level = Tools.interpretFuelLevel(getParent(), representativeItem);
        if (fuel_level != null) {
            fuel_level_layout.setVisibility(View.VISIBLE);
            ImageView fuel_level_imageView = (ImageView) view.findViewById(R.id.map_info_window_imageView_fuel_level);
            if (representativeItem.getElectric()) {
                // EV
                fuel_level_imageView.setImageResource(R.drawable.ic_info_fuel_level_ev);
            } else {
                // Gas
                fuel_level_imageView.setImageResource(R.drawable.ic_info_gas);
            }
            fuel_level_textView.setText(fuel_level);
        } else {
            fuel_level_layout.setVisibility(View.GONE);
        }


        // Price uses the element's first category id; a newer estimate, when present, overwrites
        // the text and click handler set from the older cost estimate.
        List<Integer> categoryIds = selectedMapElement.getCategories();
        CostEstimateResult costEstimateResult = getCostEstimateResult();
        if (costEstimateResult != null) {
            final CostEstimate costEstimate = costEstimateResult.getEstimateForCategoryId(categoryIds.get(0));
            if (costEstimate != null) {
                price_textView.setVisibility(View.VISIBLE);
                price_textView.setText(Tools.formatMoneyAmount(costEstimate.getTotal(), this.getProviderConfiguration().getCurrencySymbol()));
                if (this.getRuntimeConfiguration().getGeneralConfiguration().getEnablePriceDetailDialog()) {
                    price_textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEstimateDialog(costEstimate);
                        }
                    });
                }
            }
        }

        EstimateResult estimateResult = getEstimateResult();
        if (estimateResult != null) {
            final PriceInfo priceInfo = estimateResult.getPriceInfoForCategoryId(categoryIds.get(0));
            if (priceInfo != null) {
                price_textView.setVisibility(View.VISIBLE);
                price_textView.setText(priceInfo.getPreferredTotalText());
                if (this.getRuntimeConfiguration().getGeneralConfiguration().getEnablePriceDetailDialog() && priceInfo.getDetails() != null) {
                    price_textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackUXEvent(AnalyticsUXAction.price_details_clicked, "estimate");
                            // Price details receive the distance in metres.
                            showPriceInfoDialog(priceInfo, getKm() * 1000);
                        }
                    });
                }
            }
        }

    }

    private Category getCategoryById(Integer id) {
        // Linear search of the profile's categories; null when absent.
        for (Category category : this.getProfile().getCategories()) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public void onPrivateButtonClicked(View view) {
        this.selectCustomerWithType(CustomerType.Private);
    }

    public void onBusinessButtonClicked(View view) {
        this.selectCustomerWithType(CustomerType.Business);
    }

    /**
     * Walks the profile's customers and selects each one of the requested type that differs from
     * the current selection; since the selection moves during the walk, it ends on the last
     * customer of that type. isNewCustomer stays false only when no such customer exists or the
     * only one was already selected.
     */
    private void selectCustomerWithType(CustomerType customerType) {
        boolean isNewCustomer = false;

        for (Customer customer : this.getProfile().getCustomers()) {
            if (customer.getType() == customerType && !this.getSelectedCustomer().equals(customer)) {
                this.setSelectedCustomer(customer);
                isNewCustomer = true;
            }
        }

        initializeCustomerSelection(isNewCustomer);
    }

    @Override
    public void showMapElementsOnMap(ArrayList<MapElement> mapElements) {
        super.showMapElementsOnMap(mapElements);

        showNoVehiclesWarning(mapElements);

    }

    private void showNoVehiclesWarning(List<MapElement> mapElements) {
        // Any non-location element counts as available, a location only with free items;
        // free-floating never shows the warning.
        boolean hasAvailableItems = false;
        for (MapElement mapElement : mapElements) {
            if (mapElement.getType() != MapElementType.Location) {
                hasAvailableItems = true;
                break;
            }

            if (mapElement.getNumberOfAvailableItems() > 0) {
                hasAvailableItems = true;
                break;
            }
        }

        if (hasAvailableItems || this.isFreeFloatingOnly()) {
            this.view.findViewById(R.id.map_no_vehicles_linearLayout).setVisibility(View.GONE);
        } else {
            this.view.findViewById(R.id.map_no_vehicles_linearLayout).setVisibility(View.VISIBLE);

            List<Integer> possibleExtensionValues = getPossibleExtensionValues(true);

            // Moving back is enabled only if some shift keeps the start in the future.
            this.view.findViewById(R.id.map_no_vehicles_move_back_button).setEnabled(possibleExtensionValues.size() > 0);

            TextView warningLabel = (TextView) this.view.findViewById(R.id.map_no_vehicles_warning_label);

            // The minimum duration is used as minutes: 30 gives 30 * 2 * 60 * 1000 = 3,600,000 ms,
            // so windows of an hour or more get the text suggesting a shorter window.
            if (end.getTime() - start.getTime() >= this.getProviderConfiguration().getReservationParameter().getDurationMinimum() * 2 * 60 * 1000) {
                warningLabel.setText(getParent().getText(R.string.map_no_vehicles_warning_shorter));
            } else {
                warningLabel.setText(getParent().getText(R.string.map_no_vehicles_warning));
            }
        }


    }

    /**
     * Configured shift values in minutes for the unit size. With negative true, values that would
     * move start into the past are removed, walking backwards so removal by index skips nothing; a
     * start 45 minutes ahead with 30, 60 and 120 leaves 30.
     */
    private ArrayList<Integer> getPossibleExtensionValues(boolean negative) {

        ArrayList<Integer> extensionValuesAsList = getRuntimeConfiguration().getReservationConfiguration().getPossibleExtensionValuesAsList(this.getProviderConfiguration().getReservationParameter().getMinutesPerUnit());
        if (negative) {
            for (int i = extensionValuesAsList.size() - 1; i >= 0; i--) {
                DateTime dateTime = new DateTime(start).withPeriodAdded(new Period().withMinutes(extensionValuesAsList.get(i)), -1);
                if (dateTime.isBeforeNow()) {
                    extensionValuesAsList.remove(i);
                }
            }
        }
        return extensionValuesAsList;
    }

    private void onMoveBackClicked(View view) {
        final ArrayList<Integer> extensionValuesAsList = getPossibleExtensionValues(true);

        if (extensionValuesAsList.size() == 0) {
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getParent(), getParent().getDialogStyle());
        builderSingle.setTitle(R.string.map_no_vehicles_move_back_action);

        final ExtensionValueAdapter extensionValueAdapter = new ExtensionValueAdapter(getParent(), extensionValuesAsList);

        builderSingle.setAdapter(extensionValueAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both ends move back by the chosen minutes, keeping the length, so 60 turns 10:00
                // to 12:00 into 09:00 to 11:00 before reloading.
                DateTime dateTimeStart = new DateTime(start).withPeriodAdded(new Period().withMinutes(extensionValueAdapter.getItem(which)), -1);

                DateTime dateTimeEnd = new DateTime(end).withPeriodAdded(new Period().withMinutes(extensionValueAdapter.getItem(which)), -1);

                loadData(dateTimeStart.toDate(), dateTimeEnd.toDate(), getKm());
            }
        });
        builderSingle.create().show();
    }

    public void onMoveForwardClicked(View view) {
        // Forward shifts need no past check, since the start only moves later.
        final ArrayList<Integer> extensionValuesAsList = getPossibleExtensionValues(false);

        if (extensionValuesAsList.size() == 0) {
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getParent(), getParent().getDialogStyle());
        builderSingle.setTitle(R.string.map_no_vehicles_move_forward_action);

        final ExtensionValueAdapter extensionValueAdapter = new ExtensionValueAdapter(getParent(), extensionValuesAsList);

        builderSingle.setAdapter(extensionValueAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DateTime dateTimeStart = new DateTime(start).withPeriodAdded(new Period().withMinutes(extensionValueAdapter.getItem(which)), 1);

                DateTime dateTimeEnd = new DateTime(end).withPeriodAdded(new Period().withMinutes(extensionValueAdapter.getItem(which)), 1);

                loadData(dateTimeStart.toDate(), dateTimeEnd.toDate(), getKm());
            }
        });
        builderSingle.create().show();
    }
}
