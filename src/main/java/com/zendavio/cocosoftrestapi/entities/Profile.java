/*
 * Answer of GET /profile: the username, the customer and category lists, the overdue-payments
 * summary and the message of the day. Gson fills the fields when it parses the answer; any part
 * the answer lacks stays null.
 */
package com.zendavio.cocosoftrestapi.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class Profile implements Serializable {

    private String username;
    private ArrayList<Customer> customers;
    private ArrayList<Category> categories;
    private OverduePaymentsSummary overduePaymentsSummary;
    private MessageOfTheDay messageOfTheDay;

    public String getUsername() {
        return username;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public OverduePaymentsSummary getOverduePaymentsSummary() {
        return overduePaymentsSummary;
    }

    public MessageOfTheDay getMessageOfTheDay() {
        return messageOfTheDay;
    }
}
