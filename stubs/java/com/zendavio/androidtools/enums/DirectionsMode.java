// Stand-in for the maker's helper library com.zendavio.androidtools (not served): the travel modes of a directions request.
package com.zendavio.androidtools.enums;

public enum DirectionsMode {
    walking, driving, bicycling, transit
}
