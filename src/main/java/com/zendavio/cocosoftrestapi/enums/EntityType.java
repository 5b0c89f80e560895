/*
 * Names three entity kinds: station, category and car.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum EntityType {
    Location, Category, Item
}
