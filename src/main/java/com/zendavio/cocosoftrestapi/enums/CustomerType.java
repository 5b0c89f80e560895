/*
 * Kind of customer, either private or business.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum CustomerType {
    Private, Business
}
