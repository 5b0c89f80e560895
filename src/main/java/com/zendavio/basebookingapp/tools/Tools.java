/*
 * Static helpers for the booking screens: date, period, distance and money text; rounding start
 * times; reading app-link URLs; converting between coordinate types; drawing marker bitmaps for
 * map elements and clusters; mapping server check results to messages; and filtering map elements
 * into Place suggestions for the search view. The only shared value is MARKER_SIZE. Both marker
 * methods pick a colour and then call drawMarker. filterAndSortMapElements feeds the Place list
 * used by the search suggestions.
 */
package com.zendavio.basebookingapp.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.fragments.AbstractMapFragment;
import com.zendavio.cocosoftrestapi.entities.CostEstimate;
import com.zendavio.cocosoftrestapi.entities.CostEstimateResult;
import com.zendavio.cocosoftrestapi.entities.Item;
import com.zendavio.cocosoftrestapi.entities.MapElement;
import com.zendavio.cocosoftrestapi.entities.ReservationOffer;
import com.zendavio.cocosoftrestapi.entities.c2_25.EstimateResult;
import com.zendavio.cocosoftrestapi.entities.c2_25.PriceInfo;
import com.zendavio.cocosoftrestapi.enums.CheckResult;
import com.zendavio.cocosoftrestapi.enums.MapElementType;

import org.joda.time.DateTime;
import org.joda.time.Period;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tools {

    /**
     * Marker bitmap edge length in pixels; drawMarker derives the inset, radius, text size and
     * baseline from it.
     */
    private static final int MARKER_SIZE = 48;

    public static String formatShortDateOnly(Context context, DateTime dateTime) {
        // Uses the device's short date format for the context's locale, after converting the Joda
        // DateTime to a java.util.Date.
        return android.text.format.DateFormat.getDateFormat(context).format(dateTime.toDate());
    }

    public static String formatTimeOnly(Context context, DateTime dateTime) {
        // Follows the device's 12- or 24-hour clock setting.
        return android.text.format.DateFormat.getTimeFormat(context).format(dateTime.toDate());
    }

    /**
     * The two largest fields of the period, with an ellipsis when a smaller one is left out, e.g. "2 h 30 min" or
     * "1 d 2 h …"; a period between dates a month or more apart has months, e.g. "1 mo 1 d …".
     */
    public static String formatPeriodEllipsis(Context context, Period period) {
        // normalizedStandard carries overflowing fields upward, e.g. 150 minutes becomes 2 hours
        // 30 minutes, and can produce weeks, which is why weeks are folded in below.
        Period normalized = period.normalizedStandard();
        // Years count as 12 months and weeks as 7 days, so only four units remain, e.g. 1 year 2
        // months 1 week 3 days gives 14 mo and 10 d.
        int[] values = {12 * normalized.getYears() + normalized.getMonths(), normalized.getDays() + 7 * normalized.getWeeks(),
                normalized.getHours(), normalized.getMinutes()};
        String[] units = {"mo", "d", "h", "min"};
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Zero fields are skipped, so 1 day 0 hours 5 minutes gives the parts "1 d" and "5
            // min" and prints "1 d 5 min" without an ellipsis.
            if (values[i] != 0) {
                parts.add(values[i] + " " + units[i]);
            }
        }
        if (parts.isEmpty()) {
            // Also covers periods under a minute, since seconds and milliseconds are never shown.
            return "0 min";
        }
        String text = TextUtils.join(" ", parts.subList(0, Math.min(2, parts.size())));
        // The ellipsis appears only when at least a third non-zero unit was dropped.
        return parts.size() > 2 ? text + " …" : text;
    }

    /**
     * Rounds up to the next full unit, e.g. 10:07 with 15 minutes gives 10:15; 10:15:00 stays.
     */
    public static DateTime roundToQUnit(DateTime dateTime, int minutesPerUnit) {
        // Seconds and milliseconds are cut first, and any leftover moves to the next minute, so
        // 10:07:01 counts as 10:08 before the unit rounding.
        DateTime fullMinute = dateTime.withSecondOfMinute(0).withMillisOfSecond(0);
        if (fullMinute.isBefore(dateTime)) {
            fullMinute = fullMinute.plusMinutes(1);
        }
        // minutesPerUnit must be positive, since zero makes the modulo throw. With 15: 10:08 gives
        // rest 8 and adds 7 to reach 10:15; 10:55 gives rest 10 and adds 5, which plusMinutes
        // carries over to 11:00.
        int rest = fullMinute.getMinuteOfHour() % minutesPerUnit;
        return rest == 0 ? fullMinute : fullMinute.plusMinutes(minutesPerUnit - rest);
    }

    /**
     * The command of an app link: "new_reservation" for zendavio://new_reservation?start=...
     */
    public static String urlQueryCommand(String url) {
        // Android's Uri reads the part after "//" as the host, which is where the command sits;
        // this returns null when the link has no host part.
        return Uri.parse(url).getHost();
    }

    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new LinkedHashMap<>();
        // The raw encoded query is split on & and = before decoding, so an encoded & or = inside a
        // value stays part of that value.
        String query = Uri.parse(url).getEncodedQuery();
        if (query == null) {
            return queryPairs;
        }
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            // Pairs with no '=' or with an empty key are skipped. A repeated key keeps its first
            // position in the LinkedHashMap but takes the later value, e.g. a=1&a=2 gives a=2.
            if (index > 0) {
                // URLDecoder also turns '+' into a space, as in form encoding.
                queryPairs.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return queryPairs;
    }

    public static String messageFormat(String pattern, Object... arguments) {
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the pattern
        // must be written twice.
        return MessageFormat.format(pattern, arguments);
    }

    public static String formatDistance(Context context, int metres) {
        // Below 1000 the value is shown as whole metres; from 1000 on it is kilometres with one
        // decimal, e.g. 1549 gives "1.5 km", with the default locale's decimal separator.
        if (metres < 1000) {
            return metres + " m";
        }
        return String.format(Locale.getDefault(), "%.1f km", metres / 1000.0);
    }

    public static String formatMoneyAmount(double amount, String currencySymbol) {
        // Two decimals and then the symbol, e.g. 12.5 with "EUR" gives "12.50 EUR" in an English
        // locale.
        return String.format(Locale.getDefault(), "%.2f %s", amount, currencySymbol);
    }

    /**
     * A category's price for the period: the estimate, else the older cost estimate; null without either.
     */
    public static String getPriceText(int categoryId, EstimateResult estimateResult, CostEstimateResult costEstimateResult,
                                      String currencySymbol) {
        if (estimateResult != null) {
            PriceInfo priceInfo = estimateResult.getPriceInfoForCategoryId(categoryId);
            if (priceInfo != null) {
                return priceInfo.getPreferredTotalText();
            }
        }
        if (costEstimateResult != null) {
            CostEstimate costEstimate = costEstimateResult.getEstimateForCategoryId(categoryId);
            if (costEstimate != null) {
                // Only this fallback formats the amount here; the PriceInfo path returns whatever
                // text PriceInfo supplies.
                return Tools.formatMoneyAmount(costEstimate.getTotal(), currencySymbol);
            }
        }
        return null;
    }

    public static Location latLngToLocation(LatLng latLng) {
        // Location needs a provider string; an empty one is passed, since only latitude and
        // longitude are set.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * The stations of the elements, each once: a station's own id, a car's station id.
     */
    public static ArrayList<Integer> getAllLocationIdsFromMapElements(List<MapElement> mapElements) {
        ArrayList<Integer> locationIds = new ArrayList<>();
        for (MapElement mapElement : mapElements) {
            // A station's own id is its location id. Any other element takes the station id of its
            // representative item, which can be null for a car without a station.
            Integer locationId = mapElement.getType() == MapElementType.Location ? Integer.valueOf(mapElement.getId())
                    : mapElement.getRepresentativeItem().getLocationId();
            // Null ids are dropped and first-seen order is kept; contains compares Integer values
            // with equals, so the same id from two cars is added once.
            if (locationId != null && !locationIds.contains(locationId)) {
                locationIds.add(locationId);
            }
        }
        return locationIds;
    }

    /**
     * The fuel or charge level as text, null when the car does not report it.
     */
    public static String interpretFuelLevel(Context context, Item item) {
        // The level is an Integer, so null is possible; otherwise it is printed with a percent
        // sign, e.g. 80 gives "80 %".
        if (item.getFuelLevel() == null) {
            return null;
        }
        return item.getFuelLevel() + " %";
    }

    public static boolean shouldLicensePlateBeVisible(Item item) {
        // Hidden only for a null or empty plate; a plate of spaces still counts as visible.
        return item.getLicencePlate() != null && !item.getLicencePlate().isEmpty();
    }

    public static String getAnalyticsStringForOffer(ReservationOffer offer) {
        // Gives e.g. "category 3;location 7" for a class booking or "item 12" without a location.
        // The category or item must be non-null for whichever branch is taken.
        return (offer.isClassbooked() ? "category " + offer.getCategory().getId() : "item " + offer.getItem().getId())
                + (offer.getLocation() == null ? "" : ";location " + offer.getLocation().getId());
    }

    /**
     * A marker: a dot for a car, a square with its number of shown cars for a station. Green is available, grey is
     * filtered out, orange is selected; with a mixed fleet an electric car gets a blue dot.
     */
    public static BitmapDescriptor getDescriptorForMapElement(MapElement mapElement, MapFilter mapFilter, boolean selected,
                                                              boolean displayAsStation, boolean mixedFleet) {
        // The available count decides the base colour and is also the number drawn on station
        // squares.
        int available = mapFilter.getNumberOfAvailableItems(mapElement);
        int color = available > 0 ? Color.rgb(46, 139, 87) : Color.GRAY;
        // Blue applies only to an available car in a mixed fleet, so a grey car stays grey. The
        // selection check comes after it and overrides every other colour.
        if (available > 0 && mixedFleet && mapElement.getType() == MapElementType.Item
                && mapElement.getRepresentativeItem().getElectric()) {
            color = Color.rgb(30, 100, 200);
        }
        if (selected) {
            color = Color.rgb(255, 140, 0);
        }
        // displayAsStation draws even a car element as a numbered square.
        boolean station = displayAsStation || mapElement.getType() == MapElementType.Location;
        // Dots get null text, so drawMarker skips the label.
        return BitmapDescriptorFactory.fromBitmap(drawMarker(color, station, station ? String.valueOf(available) : null));
    }

    public static BitmapDescriptor getDescriptorForCluster(Cluster<MapElement> cluster, AbstractMapFragment fragment) {
        int available = 0;
        // Sums the filtered availability of all elements in the cluster, e.g. three stations with
        // 2, 0 and 1 cars give a green circle showing 3.
        for (MapElement mapElement : cluster.getItems()) {
            available += fragment.getNumberOfAvailableItemsFiltered(mapElement);
        }
        int color = available > 0 ? Color.rgb(46, 139, 87) : Color.GRAY;
        return BitmapDescriptorFactory.fromBitmap(drawMarker(color, false, String.valueOf(available)));
    }

    private static Bitmap drawMarker(int color, boolean square, String text) {
        // ARGB_8888 keeps the pixels outside the shape transparent.
        Bitmap bitmap = Bitmap.createBitmap(MARKER_SIZE, MARKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        if (square) {
            // The 4-pixel inset leaves a 40-pixel square in the 48-pixel bitmap; the circle below
            // has radius 20, the same margin.
            canvas.drawRect(4, 4, MARKER_SIZE - 4, MARKER_SIZE - 4, paint);
        } else {
            canvas.drawCircle(MARKER_SIZE / 2f, MARKER_SIZE / 2f, MARKER_SIZE / 2f - 4, paint);
        }
        if (text != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(MARKER_SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text is 24 px and centred horizontally. The baseline at 68% of the height (32.64 px)
            // places the digits near the vertical middle.
            canvas.drawText(text, MARKER_SIZE / 2f, MARKER_SIZE * 0.68f, paint);
        }
        return bitmap;
    }

    public static int getErrorStringRessourceIdForCheckResult(CheckResult checkResult) {
        // checkResult must be non-null, because switching on null throws. Each listed value has
        // its own message, and any other value falls back to the summary string.
        switch (checkResult) {
            case beginMaximum:
                return R.string.check_result_beginMaximum;
            case beginMinimum:
                return R.string.check_result_beginMinimum;
            case bookingQuotaCheck:
                return R.string.check_result_bookingQuotaCheck;
            case changeReservationData:
                return R.string.check_result_changeReservationData;
            case changeStartDatebackBeforeBegin:
                return R.string.check_result_changeStartDatebackBeforeBegin;
            case changeStartPostponeBeforeBegin:
                return R.string.check_result_changeStartPostponeBeforeBegin;
            case changeStopDatebackAfterEnd:
                return R.string.check_result_changeStopDatebackAfterEnd;
            case changeStopDatebackBeforeBegin:
                return R.string.check_result_changeStopDatebackBeforeBegin;
            case changeStopPostponeAfterEnd:
                return R.string.check_result_changeStopPostponeAfterEnd;
            case changeStopPostponeBeforeBegin:
                return R.string.check_result_changeStopPostponeBeforeBegin;
            case durationMaximum:
                return R.string.check_result_durationMaximum;
            case durationMinimum:
                return R.string.check_result_durationMinimum;
            case nonMovableReservationsWillBeCancelled:
                return R.string.check_result_nonMovableReservationsWillBeCancelled;
            case revokeReservation:
                return R.string.check_result_revokeReservation;
            case itemNormallyNotAllowedForCustomer:
                return R.string.check_result_itemNormallyNotAllowedForCustomer;
            case manualDispatchedItemChange:
                return R.string.check_result_manualDispatchedItemChange;
            case bookedItemAvailableForChange:
                return R.string.check_result_bookedItemAvailableForChange;
            case terminationDate:
                return R.string.check_result_terminationDate;
            default:
                return R.string.check_result_summary;
        }
    }

    /**
     * The map elements whose name contains the text (case-insensitive) as places, nearest to the
     * location first when it is known, at most limit. No elements (not loaded yet) give no places.
     */
    public static ArrayList<Place> filterAndSortMapElements(ArrayList<MapElement> mapElements, String text, int limit, Location location) {
        ArrayList<Place> places = new ArrayList<>();
        if (mapElements == null) {
            return places;
        }
        // Both sides are lowercased with the default locale; an empty text matches every element
        // with a name, while elements with a null name never match.
        String lowerText = text.toLowerCase(Locale.getDefault());
        ArrayList<MapElement> found = new ArrayList<>();
        for (MapElement mapElement : mapElements) {
            if (mapElement.getName() != null && mapElement.getName().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                found.add(mapElement);
            }
        }
        if (location != null) {
            // Without a location the matches keep their input order.
            Collections.sort(found, new MapElementComparator(location));
        }
        // The limit is clamped to the number of matches, so a zero or negative limit gives an
        // empty list.
        for (int i = 0; i < Math.min(limit, found.size()); i++) {
            // false marks these places as not being history entries.
            places.add(new Place(found.get(i), false));
        }
        return places;
    }

    /**
     * The text with every case-insensitive occurrence of the query in bold.
     */
    public static CharSequence highlight(String query, String text) {
        SpannableString spannable = new SpannableString(text);
        // An empty query would match at every position without moving i forward, so it returns
        // early with the text unstyled.
        if (query == null || query.isEmpty()) {
            return spannable;
        }
        int i = 0;
        while (i + query.length() <= text.length()) {
            // regionMatches with ignoreCase compares character by character, so the bold span is
            // exactly the query's length even when the case differs.
            if (text.regionMatches(true, i, query, 0, query.length())) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), i, i + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Jumping past a match keeps occurrences from overlapping: "aaa" with the query
                // "aa" bolds only the first two letters.
                i += query.length();
            } else {
                i++;
            }
        }
        return spannable;
    }
}
