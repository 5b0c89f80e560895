/*
 * Whether a customer is active or inactive.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum CustomerState {
    Active, Inactive
}
