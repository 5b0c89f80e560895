/*
 * Severity of overdue payments, from none up to exceeding the provider maximum.
 */
package com.zendavio.cocosoftrestapi.enums;

public enum WarningLevelEnum {
    None, WarningOverduePaymentsExist, ErrorOverduePaymentsExceedProviderMax
}
