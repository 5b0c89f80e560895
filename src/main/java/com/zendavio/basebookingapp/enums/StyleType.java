package com.zendavio.basebookingapp.enums;

/**
 * The look of an activity: normal screens have an action bar, the map draws below the status bar without one.
 */
public enum StyleType {
    normal, map
}
