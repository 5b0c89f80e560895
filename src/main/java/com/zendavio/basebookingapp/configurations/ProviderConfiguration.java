/*
 * Holds the provider's booking rules, fleet flags, currency symbol and backend features, with the
 * booking rules and the backend features in two nested holders.
 */
package com.zendavio.basebookingapp.configurations;

/**
 * The booking provider's rules and backend, read from the app's settings file.
 */
public class ProviderConfiguration {

    private ReservationParameter reservationParameter;
    /**
     * Passed to the marker icon descriptor whenever AbstractMapFragment redraws an element's
     * marker.
     */
    private boolean mixedFleet;
    /**
     * Returned by AbstractMapFragment.isFreeFloatingOnly on each call.
     */
    private boolean freeFloating;
    /**
     * Handed to Tools.formatMoneyAmount for each amount shown in the estimate dialog.
     */
    private String currencySymbol;
    private Versions versions;

    public ReservationParameter getReservationParameter() {
        return reservationParameter;
    }

    public boolean isMixedFleet() {
        return mixedFleet;
    }

    public boolean isFreeFloating() {
        return freeFloating;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public Versions getVersions() {
        return versions;
    }

    public static class ReservationParameter {

        private int minutesPerUnit;
        private int durationMinimum;
        private int handsOnTimeInMinutes;

        /**
         * Divisor in ReservationConfiguration's extension filter, so it must not be zero; with 15,
         * the values 30 and 60 stay and 20 is dropped because 20 % 15 is 5.
         */
        public int getMinutesPerUnit() {
            return minutesPerUnit;
        }

        /**
         * In minutes.
         */
        public int getDurationMinimum() {
            return durationMinimum;
        }

        public int getHandsOnTimeInMinutes() {
            return handsOnTimeInMinutes;
        }
    }

    /**
     * What the provider's backend version offers.
     */
    public static class Versions {

        private boolean resourceEstimate;
        private boolean correctMapModelView;

        public boolean hasResourceEstimate() {
            return resourceEstimate;
        }

        public boolean hasCorrectMapModelView() {
            return correctMapModelView;
        }
    }
}
