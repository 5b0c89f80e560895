/*
 * The failure handed to deliverRequestError: either the backend's own code and message, or the
 * HTTP status (or -1) with the error text that AbstractRequest.toRequestError builds.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class RequestError implements Serializable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public RequestError() {
    }

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
