/*
 * Spinner adapter over a customer list, with the closed and dropped-down rows built by one binder
 * that uses Android's built-in spinner layouts and their text1 view.
 */
package com.zendavio.basebookingapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavio.basebookingapp.R;
import com.zendavio.cocosoftrestapi.entities.Customer;
import com.zendavio.cocosoftrestapi.enums.CustomerType;

import java.util.List;

/**
 * Spinner adapter over the customers of the profile. Each row shows the customer's name and, when
 * showCustomerType is set, its type, e.g. "Smith Ltd (Business)".
 */
public class CustomerAdapter extends BaseAdapter {

    private final Context context;
    private final List<Customer> customers;
    /**
     * Fixed per adapter; BookingParametersActivity passes false, so only names are shown there.
     */
    private final boolean showCustomerType;

    public CustomerAdapter(Context context, List<Customer> customers, boolean showCustomerType) {
        this.context = context;
        this.customers = customers;
        this.showCustomerType = showCustomerType;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The customer's own id is returned as the item id, not its position.
        return customers.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layoutRes) {
        // A recycled row is reused as it is; only its text is replaced.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getText(getItem(position)));
        return view;
    }

    private String getText(Customer customer) {
        if (!showCustomerType) {
            return customer.getName();
        }
        // Any type other than Business is labelled as private.
        int typeRes = customer.getType() == CustomerType.Business ? R.string.map_customer_business : R.string.map_customer_private;
        return customer.getName() + " (" + context.getString(typeRes) + ")";
    }
}
