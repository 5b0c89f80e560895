/*
 * Tells a station from a free-floating car; MapElement equality compares it together with the id.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum MapElementType {
    Location, Item
}
