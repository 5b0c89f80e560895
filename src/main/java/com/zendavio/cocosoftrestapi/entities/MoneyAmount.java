/*
 * Pairs a numeric money value with its text form; both are read-only and set only by parsing.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class MoneyAmount implements Serializable {

    private double value;
    private String text;

    public double getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
