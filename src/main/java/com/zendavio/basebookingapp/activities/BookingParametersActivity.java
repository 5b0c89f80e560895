/*
 * Editor for a booking request's parameters: start, end, planned km and, in activity
 * customer-selection mode, the customer. Start and end arrive in the intent, and every change from
 * the date or time pickers passes through setPeriod, which rounds them and keeps the end at least
 * the minimum duration after the start before updating the four buttons. A customer picked in the
 * spinner is stored at once as the selected customer; the period and km are only handed back on
 * OK.
 */
package com.zendavio.basebookingapp.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.zendavio.basebookingapp.R;
import com.zendavio.basebookingapp.adapter.CustomerAdapter;
import com.zendavio.basebookingapp.enums.CustomerSelectionMode;
import com.zendavio.basebookingapp.enums.StyleType;
import com.zendavio.basebookingapp.tools.Tools;
import com.zendavio.cocosoftrestapi.entities.Customer;

import org.joda.time.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Lets the user change start, end, planned km and (in customer selection mode activity) the
 * customer. OK returns start, end and km with RESULT_OK.
 */
public class BookingParametersActivity extends AbstractWebserviceActivity {

    /**
     * These keys are read from the incoming intent and also used for the result data, so the
     * caller uses one set of names both ways.
     */
    public static final String EXTRA_DATE_START = "dateStart";
    public static final String EXTRA_DATE_END = "dateEnd";
    public static final String EXTRA_KM = "km";

    /**
     * Set only through setPeriod, so after onCreate both are always rounded and ordered.
     */
    private Date start;
    private Date end;
    private Button buttonStartDate;
    private Button buttonStartTime;
    private Button buttonEndDate;
    private Button buttonEndTime;
    private EditText editTextKm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_parameters);
        setTitle(R.string.booking_parameters_title);

        buttonStartDate = (Button) findViewById(R.id.booking_parameters_button_start_date);
        buttonStartTime = (Button) findViewById(R.id.booking_parameters_button_start_time);
        buttonEndDate = (Button) findViewById(R.id.booking_parameters_button_end_date);
        buttonEndTime = (Button) findViewById(R.id.booking_parameters_button_end_time);
        editTextKm = (EditText) findViewById(R.id.booking_parameters_edit_km);

        buttonStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(true);
            }
        });
        buttonStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime(true);
            }
        });
        buttonEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate(false);
            }
        });
        buttonEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickTime(false);
            }
        });
        findViewById(R.id.booking_parameters_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClicked();
            }
        });

        Intent intent = getIntent();
        // setPeriod writes the button labels, so it must run after the buttons are found above.
        setPeriod((Date) intent.getSerializableExtra(EXTRA_DATE_START), (Date) intent.getSerializableExtra(EXTRA_DATE_END));
        // a negative km means "not set yet": the field stays empty
        int km = intent.getIntExtra(EXTRA_KM, 0);
        // When the caller passes no km extra the default 0 is shown as "0".
        if (km >= 0) {
            editTextKm.setText(String.valueOf(km));
        }

        // In any other mode the customer row stays as the layout defines it.
        if (getRuntimeConfiguration().getCustomerSelectionMode() == CustomerSelectionMode.activity) {
            initializeCustomerSpinner();
        }
    }

    private void initializeCustomerSpinner() {
        final List<Customer> customers = getProfile().getCustomers();
        Spinner spinner = (Spinner) findViewById(R.id.booking_parameters_spinner_customer);
        spinner.setAdapter(new CustomerAdapter(this, customers, false));
        // The spinner starts on the customer getSelectedCustomer currently returns.
        spinner.setSelection(customers.indexOf(getSelectedCustomer()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored immediately, not only on OK, so backing out of the screen keeps the new
                // customer.
                setSelectedCustomer(customers.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.booking_parameters_layout_customer).setVisibility(View.VISIBLE);
    }

    private void pickDate(final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();
        // The calendar starts from the current value, so only the date changes and the time of day
        // is kept.
        calendar.setTime(isStart ? start : end);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                onDateChanged(isStart, calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();
        // Only hour and minute are replaced; the date stays, and setPeriod rounds the result
        // again.
        calendar.setTime(isStart ? start : end);
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                onDateChanged(isStart, calendar.getTime());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
    }

    /**
     * The other end of the period is passed as it is, so a new start can push the end forward
     * through setPeriod.
     */
    private void onDateChanged(boolean isStart, Date date) {
        if (isStart) {
            setPeriod(date, end);
        } else {
            setPeriod(start, date);
        }
    }

    /**
     * Rounds both dates to the provider's unit and moves the end to start + minimum duration when
     * it is earlier than that.
     */
    private void setPeriod(Date newStart, Date newEnd) {
        // Read on every call, so both rounding and the minimum use the provider's current
        // reservation parameters.
        int minutesPerUnit = getProviderConfiguration().getReservationParameter().getMinutesPerUnit();
        start = Tools.roundToQUnit(new DateTime(newStart), minutesPerUnit).toDate();
        end = Tools.roundToQUnit(new DateTime(newEnd), minutesPerUnit).toDate();

        // Example: start 10:00, minimum 60 minutes, end 10:30 gives minimumEnd 11:00, so end
        // becomes 11:00; an end of 12:00 is kept.
        Date minimumEnd = new DateTime(start)
                .plusMinutes(getProviderConfiguration().getReservationParameter().getDurationMinimum()).toDate();
        if (end.before(minimumEnd)) {
            end = minimumEnd;
        }

        buttonStartDate.setText(DateFormat.getDateFormat(this).format(start));
        buttonStartTime.setText(DateFormat.getTimeFormat(this).format(start));
        buttonEndDate.setText(DateFormat.getDateFormat(this).format(end));
        buttonEndTime.setText(DateFormat.getTimeFormat(this).format(end));
    }

    private void onOkClicked() {
        // An empty km field is returned as 0.
        String kmText = editTextKm.getText().toString();
        Intent data = new Intent();
        data.putExtra(EXTRA_DATE_START, start);
        data.putExtra(EXTRA_DATE_END, end);
        data.putExtra(EXTRA_KM, kmText.isEmpty() ? 0 : Integer.parseInt(kmText));
        // Only start, end and km go back; the customer was already stored while picking.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public StyleType getStyleType() {
        return StyleType.normal;
    }

    @Override
    public boolean useHomeAsBack() {
        return true;
    }

    @Override
    public void onBaseInitialized() {
        // not needed
    }
}
