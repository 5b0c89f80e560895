/*
 * A customer with its type, state and drivers, identified by its numeric id alone.
 */
package com.zendavio.cocosoftrestapi.entities;

import com.zendavio.cocosoftrestapi.enums.CustomerState;
import com.zendavio.cocosoftrestapi.enums.CustomerType;
import java.io.Serializable;
import java.util.ArrayList;

public class Customer implements Serializable {

    private int id;
    private String name;
    private CustomerType type;
    private CustomerState state;
    private ArrayList<Driver> drivers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CustomerType getType() {
        return type;
    }

    public CustomerState getState() {
        return state;
    }

    public ArrayList<Driver> getDrivers() {
        return drivers;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, so two instances from different server answers with the same
        // id match even if their names differ.
        return o instanceof Customer && ((Customer) o).id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, consistent with equals.
        return id;
    }
}
