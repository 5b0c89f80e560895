/*
 * Holds general switches for images, prices and the price detail dialog, plus the
 * payment-management link and the call-centre number, as private fields read only through getters.
 */
package com.zendavio.basebookingapp.configurations;

public class GeneralConfiguration {

    private boolean useLastImageForCircle;
    private boolean usePrices;
    private boolean enablePriceDetailDialog;
    private String profilePaymentManagementUrl;
    private String callcenterPhoneNumber;

    public Boolean getUseLastImageForCircle() {
        return useLastImageForCircle;
    }

    public boolean getUsePrices() {
        return usePrices;
    }

    public boolean getEnablePriceDetailDialog() {
        return enablePriceDetailDialog;
    }

    public String getProfilePaymentManagementUrl() {
        return profilePaymentManagementUrl;
    }

    /**
     * Appended to tel: by onCallcenterButtonClicked to open the dialer with this number.
     */
    public String getCallcenterPhoneNumber() {
        return callcenterPhoneNumber;
    }
}
