/*
 * Reads and writes app settings and session data in Paper's default book, one key per value. Each
 * getter reads storage on every call and this class keeps no copy, so a write is seen by the next
 * read. Getters supply a default where the code gives one (0 km, customer -1, a default MapFilter,
 * an empty geofence map) and return null otherwise.
 */
package com.zendavio.basebookingapp.tools;

import android.content.Context;

import com.zendavio.cocosoftrestapi.entities.GeoFence;
import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.session.Login;

import org.joda.time.Period;

import java.util.HashMap;
import java.util.List;

import io.paperdb.Paper;

/**
 * What the app keeps across starts, in Paper's default book. Paper.init must have run (the base activity does it).
 */
public class CacheAdapter {

    /**
     * These strings name entries already on disk; renaming one loses the value stored under it.
     */
    private static final String KEY_LAST_USED_KM = "last_used_km";
    private static final String KEY_DEFAULT_DURATION = "default_duration";
    private static final String KEY_MAP_FILTER = "map_filter";
    private static final String KEY_MESSAGE_OF_THE_DAY_HASH = "message_of_the_day_hash";
    private static final String KEY_GEOFENCES = "geofences";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_SELECTED_CUSTOMER_ID = "selected_customer_id";

    /**
     * The context parameter is not used; Paper.book is reached statically.
     */
    public static int getLastUsedKM(Context context) {
        // 0 until a value has been written.
        return Paper.book().read(KEY_LAST_USED_KM, 0);
    }

    public static void setLastUsedKM(Context context, int km) {
        Paper.book().write(KEY_LAST_USED_KM, km);
    }

    /**
     * Period.ZERO itself until a duration was stored, so callers may compare with ==. Kept as ISO text: Kryo's field
     * copy of a Period makes new field types, which Period.equals compares by identity.
     */
    public static Period getDefaultDuration() {
        String period = Paper.book().read(KEY_DEFAULT_DURATION);
        return period == null ? Period.ZERO : Period.parse(period);
    }

    public static void setDefaultDuration(Period period) {
        Paper.book().write(KEY_DEFAULT_DURATION, period.toString());
    }

    public static MapFilter getMapFilter() {
        // A new MapFilter with its defaults when none has been stored.
        return Paper.book().read(KEY_MAP_FILTER, new MapFilter());
    }

    public static void setMapFilter(MapFilter mapFilter) {
        Paper.book().write(KEY_MAP_FILTER, mapFilter);
    }

    public static String getMessageOfTheDayHash() {
        // Null until a hash has been stored.
        return Paper.book().read(KEY_MESSAGE_OF_THE_DAY_HASH);
    }

    public static void setMessageOfTheDayHash(String hash) {
        Paper.book().write(KEY_MESSAGE_OF_THE_DAY_HASH, hash);
    }

    /**
     * Geofences are kept by location id; a newer one replaces the one kept for its location.
     */
    public static void addGeoFences(List<GeoFence> geoFences) {
        // Merges into the stored map, keeping fences of other locations; for example stored {1: A}
        // plus [B for 1, C for 2] gives {1: B, 2: C}, and within one list a later fence wins for
        // the same location.
        HashMap<Integer, GeoFence> cached = Paper.book().read(KEY_GEOFENCES, new HashMap<Integer, GeoFence>());
        for (GeoFence geoFence : geoFences) {
            cached.put(geoFence.getLocationId(), geoFence);
        }
        Paper.book().write(KEY_GEOFENCES, cached);
    }

    public static GeoFence getGeoFence(int locationId) {
        // Null when no fence is stored for that location.
        return Paper.book().read(KEY_GEOFENCES, new HashMap<Integer, GeoFence>()).get(locationId);
    }

    public static boolean containsAnyGeofences() {
        return !Paper.book().read(KEY_GEOFENCES, new HashMap<Integer, GeoFence>()).isEmpty();
    }

    public static Login getLogin() {
        // Null until a login has been stored.
        return Paper.book().read(KEY_LOGIN);
    }

    public static void setLogin(Login login) {
        Paper.book().write(KEY_LOGIN, login);
    }

    public static Profile getProfile() {
        // Null until a profile has been stored.
        return Paper.book().read(KEY_PROFILE);
    }

    public static void setProfile(Profile profile) {
        Paper.book().write(KEY_PROFILE, profile);
    }

    public static int getSelectedCustomerId() {
        // -1 until a customer has been chosen.
        return Paper.book().read(KEY_SELECTED_CUSTOMER_ID, -1);
    }

    public static void setSelectedCustomerId(int customerId) {
        Paper.book().write(KEY_SELECTED_CUSTOMER_ID, customerId);
    }
}
