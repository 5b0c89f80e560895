/*
 * The user actions reported as analytics events; trackUXEvent logs a constant by its name, so
 * renaming one changes the logged text.
 */
package com.zendavio.basebookingapp.analytics;

public enum AnalyticsUXAction {
    booking_parameters_init, booking_parameters_changed,
    map_filter_clicked, map_filter_changed,
    map_search_clicked, search_map_element_selected, search_address_selected,
    map_element_list_clicked, map_element_selected, map_offer_selected,
    message_of_the_day_clicked, price_details_clicked
}
