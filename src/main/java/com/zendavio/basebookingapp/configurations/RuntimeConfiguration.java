package com.zendavio.basebookingapp.configurations;

import com.zendavio.basebookingapp.enums.CustomerSelectionMode;
import com.zendavio.cocosoftrestapi.session.Login;

/**
 * How the app behaves and where it finds its servers, read from the app's settings file.
 */
public class RuntimeConfiguration {

    private String backendBaseUrl;
    private String geocoderBaseUrl;
    private Login trialLogin;
    private CustomerSelectionMode customerSelectionMode;
    private MapConfiguration mapConfiguration;
    private GeneralConfiguration generalConfiguration;
    private ReservationConfiguration reservationConfiguration;

    public String getBackendBaseUrl() {
        return backendBaseUrl;
    }

    public String getGeocoderBaseUrl() {
        return geocoderBaseUrl;
    }

    /**
     * Browsing without an account uses this login; booking then needs a real one.
     */
    public Login getTrialLogin() {
        return trialLogin;
    }

    public CustomerSelectionMode getCustomerSelectionMode() {
        return customerSelectionMode;
    }

    public MapConfiguration getMapConfiguration() {
        return mapConfiguration;
    }

    public GeneralConfiguration getGeneralConfiguration() {
        return generalConfiguration;
    }

    public ReservationConfiguration getReservationConfiguration() {
        return reservationConfiguration;
    }
}
