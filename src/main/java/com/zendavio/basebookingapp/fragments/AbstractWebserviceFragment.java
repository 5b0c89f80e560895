/*
 * Base for screens hosted in AbstractWebserviceActivity, passing most calls to that activity:
 * configurations, profile and selected customer, the request queue, error and progress dialogs. On
 * top it sets up the customer spinner, checks for the trial login, opens the login dialog with
 * this screen as its target, logs analytics events and offers small view helpers. Subclasses
 * supply their menu item, name, reload and loading display. getParent casts the host activity, so
 * these helpers need the fragment attached to that activity type.
 */
package com.zendavio.basebookingapp.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.activities.AbstractWebserviceActivity;
import com.zendavio.basebookingapp.adapter.CustomerAdapter;
import com.zendavio.basebookingapp.analytics.AnalyticsUXAction;
import com.zendavio.basebookingapp.configurations.ProviderConfiguration;
import com.zendavio.basebookingapp.configurations.RuntimeConfiguration;
import com.zendavio.basebookingapp.enums.CustomerSelectionMode;
import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.entities.Profile;
import com.zendavio.cocosoftrestapi.entities.RequestError;
import com.zendavio.cocosoftrestapi.session.Login;
import com.zendavio.cocosoftrestapi.session.RequestParameter;
import com.zendavio.cocosoftrestapi.session.VolleySingleton;

import java.util.Date;

/**
 * The base of the app's screens in the main activity: the backend, the profile and its customers, dialogs, the login
 * dialog and analytics.
 */
public abstract class AbstractWebserviceFragment extends Fragment {

    private static final String TAG_LOGIN_DIALOG = "login_dialog";

    public abstract int getMenuItemId();

    public abstract String getName();

    public abstract boolean inDrive();

    public abstract void onReload();

    public abstract void setLoading(boolean isLoading);

    public AbstractWebserviceActivity getParent() {
        // Null while detached, so every helper that goes through the activity needs the fragment
        // attached.
        return (AbstractWebserviceActivity) getActivity();
    }

    public void log(String message) {
        // The tag is the concrete class's simple name, so each screen logs under its own tag.
        Log.d(getClass().getSimpleName(), message);
    }

    public RequestParameter getRequestParameter() {
        // The shared request settings, including the current login that isInTrialMode compares
        // against.
        return RequestParameter.getInstance();
    }

    public ProviderConfiguration getProviderConfiguration() {
        return getParent().getProviderConfiguration();
    }

    public RuntimeConfiguration getRuntimeConfiguration() {
        return getParent().getRuntimeConfiguration();
    }

    public Profile getProfile() {
        return getParent().getProfile();
    }

    public Customer getSelectedCustomer() {
        return getParent().getSelectedCustomer();
    }

    public boolean setSelectedCustomer(Customer customer) {
        // The activity decides and returns whether the selection was taken.
        return getParent().setSelectedCustomer(customer);
    }

    public CustomerSelectionMode getCustomerSelectionMode() {
        return getRuntimeConfiguration().getCustomerSelectionMode();
    }

    /**
     * Fills the spinner with the profile's customers and selects the current one. Every report goes to
     * onCustomerSelected, the first one (the current customer) too, so an inactive current customer is warned about
     * from the start. The third argument of MapFragment's call is not used.
     */
    public void setupCustomerSpinner(Spinner spinner, boolean showCustomerType, boolean unused) {
        final CustomerAdapter adapter = new CustomerAdapter(getParent(), getProfile().getCustomers(), showCustomerType);
        spinner.setAdapter(adapter);
        // The selected customer's index in the profile's list sets the spinner's start position.
        spinner.setSelection(getProfile().getCustomers().indexOf(getSelectedCustomer()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the position back to its Customer.
                onCustomerSelected((Customer) adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onCustomerSelected(Customer customer) {
        // The base only stores the choice in the activity; subclasses can override this to react
        // to it.
        setSelectedCustomer(customer);
    }

    /**
     * Browsing with the trial login from the settings: booking needs a real login first.
     */
    public boolean isInTrialMode() {
        // True only while the request parameters hold the configured trial login.
        return getRuntimeConfiguration().getTrialLogin().equals(getRequestParameter().getLogin());
    }

    public void addRequestToQueue(Request<?> request) {
        // Every request goes through the activity's queue.
        getParent().addRequestToQueue(request);
    }

    public VolleySingleton getVolleySingleton() {
        return VolleySingleton.getInstance();
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled with this fragment as the key before the fragment is destroyed.
        getVolleySingleton().cancelRequests(this);
        super.onDestroy();
    }

    public void onError(RequestError requestError) {
        // Closes any progress dialog before the error is shown.
        hideProgressDialog();
        showError(requestError.getMessage());
    }

    public void showError(String message) {
        getParent().showError(message);
    }

    public void showError(int messageRes) {
        showError(getString(messageRes));
    }

    public void showInfo(int messageRes) {
        // Shows the message without a title.
        showInfoDialog(null, getString(messageRes));
    }

    public void showInfoDialog(String title, String message) {
        // The OK button has no listener and only closes the dialog.
        new AlertDialog.Builder(getParent(), getParent().getDialogStyle())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showProgressDialog(int messageRes) {
        getParent().showProgressDialog(messageRes);
    }

    public void hideProgressDialog() {
        getParent().hideProgressDialog();
    }

    /**
     * Asks for a login; the bundle comes back as the dialog's arguments in onLoginSuccessful.
     */
    public void showLoginDialog(Bundle bundle) {
        LoginDialogFragment dialog = LoginDialogFragment.createInstance(bundle);
        // The target fragment lets the dialog find this screen again.
        dialog.setTargetFragment(this, 0);
        // The tag is the one hideLoginDialog looks up.
        dialog.show(getParentFragmentManager(), TAG_LOGIN_DIALOG);
    }

    public void hideLoginDialog() {
        LoginDialogFragment dialog = (LoginDialogFragment) getParentFragmentManager().findFragmentByTag(TAG_LOGIN_DIALOG);
        // If no login dialog is shown, nothing happens.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing here; a screen that opens the login dialog overrides this to carry on after the
     * login.
     */
    public void onLoginSuccessful(Login login, LoginDialogFragment fragment) {
    }

    /**
     * Analytics events go to the app's log.
     */
    public void trackUXEvent(AnalyticsUXAction action) {
        // Logs an empty label after the action.
        trackUXEvent(action, "");
    }

    public void trackUXEvent(AnalyticsUXAction action, String label) {
        // Example: map_filter_clicked with label x logs UX event map_filter_clicked x.
        log("UX event " + action + " " + label);
    }

    public void setLastUIAction(String action) {
        log("UI action " + action);
    }

    public String formatDateOnly(Date date) {
        // Date only, in the user's locale and date format settings.
        return android.text.format.DateFormat.getDateFormat(getParent()).format(date);
    }

    public boolean isDarkTheme() {
        // Masks the night-mode bits of the current configuration; true only for night yes, false
        // for no and for undefined.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Tints an image view's icon in the app's icon colour.
     */
    public void paintIconInView(View view) {
        ImageView imageView = (ImageView) view;
        // Mutating first gives this view its own drawable, so the tint does not spread to other
        // views using the same icon.
        imageView.setImageDrawable(DrawableCompat.wrap(imageView.getDrawable().mutate()));
        DrawableCompat.setTint(imageView.getDrawable(), getResources().getColor(R.color.main_icon));
    }

    public void onCallcenterButtonClicked() {
        String number = getRuntimeConfiguration().getGeneralConfiguration().getCallcenterPhoneNumber();
        // Opens the dialer with the number filled in; the user still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void useSlideUpTransition() {
        // Takes effect only right after a startActivity or finish call on the activity.
        getParent().overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
    }

    public void useNextTransition() {
        getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void onReloadClicked(View view) {
        // The reload button goes straight to the subclass's onReload.
        onReload();
    }

    public void onMenuClicked(View view) {
    }

    /**
     * @return whether the screen handled the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return whether the screen consumed the touch event
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
