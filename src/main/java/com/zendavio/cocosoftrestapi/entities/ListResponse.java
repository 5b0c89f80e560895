/*
 * A generic wrapper whose listData holds a list of entities of type T.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ListResponse<T> implements Serializable {

    private ArrayList<T> listData;

    public ArrayList<T> getListData() {
        return listData;
    }
}
