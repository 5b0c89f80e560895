package com.zendavio.basebookingapp.enums;

/**
 * How the map lets the user choose the customer: not at all, a spinner, private / business buttons, or the booking
 * parameters screen.
 */
public enum CustomerSelectionMode {
    gone, spinner, privateBusinessSwitch, activity
}
