/*
 * Carries the overdue-payment state inside Profile: a warning level, ranging from none up to
 * exceeding the provider maximum, and the critical overdue amount.
 */
package com.zendavio.cocosoftrestapi.entities;

import com.zendavio.cocosoftrestapi.enums.WarningLevelEnum;
import java.io.Serializable;

public class OverduePaymentsSummary implements Serializable {

    private WarningLevelEnum warningLevelEnum;
    private MoneyAmount criticalOverdueAmount;

    public WarningLevelEnum getWarningLevelEnum() {
        return warningLevelEnum;
    }

    public MoneyAmount getCriticalOverdueAmount() {
        return criticalOverdueAmount;
    }
}
