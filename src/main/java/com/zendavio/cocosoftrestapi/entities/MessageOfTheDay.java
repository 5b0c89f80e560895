/*
 * Wraps the single message text that arrives inside Profile; it is read-only after parsing.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class MessageOfTheDay implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
