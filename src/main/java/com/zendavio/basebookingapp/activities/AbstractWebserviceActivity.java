/*
 * Shared base for the app's screens: onCreate loads a settings file once per process, points the
 * backend and geocoder clients at its URLs, restores the cached login (or falls back to a trial
 * login) and then asks the backend for the profile. Subclasses supply the theme style, the
 * up-button behaviour and onBaseInitialized, which runs only when that profile request succeeds.
 * Login, profile and selected customer live in CacheAdapter, so every screen sees the same values.
 * Requests go through one Volley queue tagged with the activity and are cancelled in onDestroy,
 * and the class also offers shared dialog, colour and link helpers.
 */
package com.zendavio.basebookingapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.view.ViewCompat;

import com.android.volley.Request;
import com.google.android.gms.maps.model.Polygon;
import com.google.gson.Gson;
import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.configurations.ProviderConfiguration;
import com.zendavio.basebookingapp.configurations.RuntimeConfiguration;
import com.zendavio.basebookingapp.enums.StyleType;
import com.zendavio.basebookingapp.tools.CacheAdapter;
import com.zendavio.basebookingapp.tools.arcgis_api.ARCRequest;
import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.requests.GetProfile;
import com.zendavio.cocosoftrestapi.session.Login;
import com.zendavio.cocosoftrestapi.session.RequestParameter;
import com.zendavio.cocosoftrestapi.session.VolleySingleton;

import org.joda.time.DateTime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import de.javakaffee.kryoserializers.jodatime.JodaDateTimeSerializer;
import io.paperdb.Paper;

/**
 * The base of every screen: reads the settings file, sets up the backend's login and loads the user's profile, then
 * calls onBaseInitialized.
 */
public abstract class AbstractWebserviceActivity extends AppCompatActivity {

    /**
     * Static, so the file is parsed by the first screen created and every later screen reuses the
     * same object.
     */
    private static Configurations configurations;

    /**
     * Filled and read by other code through getGeoFences; this class only holds the list.
     */
    private final ArrayList<Polygon> geoFences = new ArrayList<>();
    /**
     * At most one progress dialog is tracked; showProgressDialog closes the previous one before
     * opening another.
     */
    private ProgressDialog progressDialog;

    public abstract StyleType getStyleType();

    public abstract boolean useHomeAsBack();

    /**
     * Called once the profile of the login in use is loaded.
     */
    public abstract void onBaseInitialized();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate so the window is built with it; the map
        // style uses the theme without an action bar.
        setTheme(getStyleType() == StyleType.map ? R.style.AppTheme_NoActionBar : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // Paper needs init before a serializer is added or anything is read, and CacheAdapter is
        // used a few lines below.
        Paper.init(this);
        // Kryo's default field copy loses DateTime's chronology; it must be registered before Paper's first use.
        Paper.addSerializer(DateTime.class, new JodaDateTimeSerializer());
        if (configurations == null) {
            configurations = readConfigurations();
        }
        // Both base URLs are set before any request is queued, so the profile request below
        // already goes to the configured backend.
        RequestParameter.getInstance().setBaseUrl(getRuntimeConfiguration().getBackendBaseUrl());
        ARCRequest.setBaseUrl(getRuntimeConfiguration().getGeocoderBaseUrl());
        Login login = CacheAdapter.getLogin();
        // A login cached from an earlier sign-in wins; without one the trial login from the
        // settings file is used.
        RequestParameter.getInstance().setLogin(login != null ? login : getRuntimeConfiguration().getTrialLogin());
        // The null check matters for the map style, whose theme has no action bar.
        if (useHomeAsBack() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Asynchronous: onCreate returns before the profile arrives, and subclasses must wait for
        // onBaseInitialized before using it.
        loadProfile();
    }

    /**
     * Gson fills Configurations by matching the JSON keys to its field names; a missing file ends
     * in IllegalStateException, which stops the screen from starting.
     */
    private Configurations readConfigurations() {
        try (Reader reader = new InputStreamReader(getAssets().open("configuration.json"), "UTF-8")) {
            return new Gson().fromJson(reader, Configurations.class);
        } catch (IOException e) {
            throw new IllegalStateException("configuration.json missing", e);
        }
    }

    private void loadProfile() {
        addRequestToQueue(new GetProfile(this) {
            @Override
            protected void deliverResponse(Profile profile) {
                CacheAdapter.setProfile(profile);
                // The profile is cached first, so getProfile already returns it inside
                // onBaseInitialized.
                onBaseInitialized();
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                // On failure only an error dialog is shown and onBaseInitialized is never called
                // for this screen.
                showError(requestError.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes the screen when the subclass asked for it; otherwise the item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home && useHomeAsBack()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    public ProviderConfiguration getProviderConfiguration() {
        return configurations.providerConfiguration;
    }

    public RuntimeConfiguration getRuntimeConfiguration() {
        return configurations.runtimeConfiguration;
    }

    public Profile getProfile() {
        return CacheAdapter.getProfile();
    }

    /**
     * The customer chosen last, or the profile's first one.
     */
    public Customer getSelectedCustomer() {
        // Example: customers with ids 4 and 7 and a stored id of 7 give the second; a stored id of
        // 9 matches none and gives the first. No profile or no customers gives null.
        Profile profile = getProfile();
        if (profile == null || profile.getCustomers().isEmpty()) {
            return null;
        }
        int selectedId = CacheAdapter.getSelectedCustomerId();
        for (Customer customer : profile.getCustomers()) {
            if (customer.getId() == selectedId) {
                return customer;
            }
        }
        return profile.getCustomers().get(0);
    }

    /**
     * @return whether the customer differs from the one selected before
     */
    public boolean setSelectedCustomer(Customer customer) {
        // The comparison runs before the new id is stored, so it sees the old selection.
        boolean changed = !customer.equals(getSelectedCustomer());
        CacheAdapter.setSelectedCustomerId(customer.getId());
        return changed;
    }

    /**
     * Keeps a login that the backend accepted, with its profile; its first customer becomes the selected one.
     */
    public void setLogin(Login login, Profile profile) {
        // Cache and request parameters are both updated, so the login survives a restart and also
        // goes out with the next request.
        CacheAdapter.setLogin(login);
        CacheAdapter.setProfile(profile);
        RequestParameter.getInstance().setLogin(login);
        // With no customers the previously stored customer id is left as it is.
        if (!profile.getCustomers().isEmpty()) {
            setSelectedCustomer(profile.getCustomers().get(0));
        }
    }

    /**
     * The login in use changed while a screen was away: the profile is loaded again for it.
     */
    public void onLoginChanged() {
        log("onLoginChanged");
        // Unlike loadProfile, a successful response here only refreshes the cache and does not
        // call onBaseInitialized again.
        addRequestToQueue(new GetProfile(this) {
            @Override
            protected void deliverResponse(Profile profile) {
                CacheAdapter.setProfile(profile);
            }

            @Override
            public void deliverRequestError(RequestError requestError) {
                showError(requestError.getMessage());
            }
        });
    }

    public void addRequestToQueue(Request<?> request) {
        // The activity goes in with the request, and onDestroy passes the same activity to
        // cancelRequests.
        VolleySingleton.getInstance().addRequestToQueue(request, this);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, so queued requests tied to this screen are dropped
        // while it is being torn down.
        VolleySingleton.getInstance().cancelRequests(this);
        super.onDestroy();
    }

    public void openURLInChromeCustomTab(String title, String url) {
        // getPackageName with null looks for an installed browser that supports custom tabs;
        // without one the link goes to a plain VIEW intent.
        if (CustomTabsClient.getPackageName(this, null) != null) {
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void colorizeButton(AppCompatButton button, int backgroundColor, int textColor) {
        // ViewCompat applies the tint on API levels where the button itself has no tint setter.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(backgroundColor));
        button.setTextColor(textColor);
    }

    public int getTextColorPrimary() {
        // Resolves textColorPrimary from the current theme; 0 is returned when the attribute
        // cannot be read as a colour.
        TypedArray attributes = obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = attributes.getColor(0, 0);
        // The TypedArray must be recycled after the colour is read.
        attributes.recycle();
        return color;
    }

    public int getDialogStyle() {
        return R.style.AppTheme_Dialog;
    }

    /**
     * Analytics events go to the app's log.
     */
    public void trackSearch(String query, String screen, int numberOfResults) {
        // Example: query "bus", screen "map" and 3 results log: search on map: "bus" gave 3
        // results.
        log("search on " + screen + ": \"" + query + "\" gave " + numberOfResults + " results");
    }

    /**
     * The zone polygons drawn on the map.
     */
    public ArrayList<Polygon> getGeoFences() {
        return geoFences;
    }

    /**
     * Stand-in for the keyless-entry (smart access) box, a device this app has no connection to here: there are no
     * finished trips to report to it.
     */
    public void sendAllSmartAccessFinishes() {
        log("sendAllSmartAccessFinishes: no keyless-entry box connected");
    }

    public void showError(String message) {
        // The OK button has no listener; tapping it only closes the dialog.
        new AlertDialog.Builder(this, getDialogStyle())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showProgressDialog(int messageRes) {
        // Closing the old dialog first keeps a second one from staying open with no reference left
        // to dismiss it.
        hideProgressDialog();
        // Indeterminate and without a title.
        progressDialog = ProgressDialog.show(this, null, getString(messageRes), true);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The settings file's two parts.
     */
    private static class Configurations {
        ProviderConfiguration providerConfiguration;
        RuntimeConfiguration runtimeConfiguration;
    }
}
