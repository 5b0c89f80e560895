/*
 * A driver identified by a string id and shown by name.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.Objects;

public class Driver implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two drivers with null ids equal, and equal ids match even when the
        // names differ.
        return o instanceof Driver && Objects.equals(((Driver) o).id, id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    // shown as is in the driver spinner
    @Override
    public String toString() {
        return name;
    }
}
