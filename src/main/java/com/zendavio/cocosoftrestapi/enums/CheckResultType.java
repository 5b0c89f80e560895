/*
 * Outcome of one check in a ReservationOffer's checkResult map.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum CheckResultType {
    Ok, Warning, NotOk
}
