/*
 * One image reference that holds only its URL.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;

public class Image implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }
}
