/*
 * Edits a duration through three spinners, one each for days, hours and minutes, and keeps them in
 * step with a single period value. Picking an entry copies just that field into period. The period
 * setter then repositions all spinners through updateUI and calls periodChangedListener, but only
 * when the value really changes. Setting minutesPerUnit rebuilds the three DurationAdapters and
 * repositions them from period, so callers set it before assigning period.
 */
package com.zendavio.basebookingapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.zendavio.basebookingapp.R
import com.zendavio.basebookingapp.adapter.DurationAdapter
import org.joda.time.Period

/**
 * A view that displays a duration and lets the user choose a new duration.
 * It contains three spinners (days, hours, minutes).
 */

class DurationView : LinearLayout {

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * Listeners are attached first, then adapters are built with the initial interval of 1 and
     * positioned from the initial zero period, so every spinner starts at position 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_duration, this, true)
        orientation = VERTICAL
        initChangeListeners()
        updateAdapters()
        updateUI()
    }

    /**
     * Same setup as the three-argument constructor, for callers that pass a style resource.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int):
            super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_duration, this, true)
        orientation = VERTICAL
        initChangeListeners()
        updateAdapters()
        updateUI()
    }

    private fun initChangeListeners() {
        val spinnerDays = findViewById<Spinner>(R.id.view_duration_spinner_days)
        spinnerDays.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedPeriod = parent.getItemAtPosition(position) as Period
                // Only the days field is replaced: with period 1 day 3 hours and day entry 4
                // picked, period becomes 4 days 3 hours.
                val newPeriod = period.withDays(selectedPeriod.days)
                period = newPeriod
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // not needed
            }

        }

        val spinnerHours = findViewById<Spinner>(R.id.view_duration_spinner_hours)
        spinnerHours.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedPeriod = parent.getItemAtPosition(position) as Period
                // Keeps days and minutes and replaces hours with the picked entry.
                val newPeriod = period.withHours(selectedPeriod.hours)
                period = newPeriod
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // not needed
            }

        }

        val spinnerMinutes = findViewById<Spinner>(R.id.view_duration_spinner_minutes)
        spinnerMinutes.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedPeriod = parent.getItemAtPosition(position) as Period
                // The entry's minutes are already multiplied by the interval, so position 2 with
                // interval 15 gives 30.
                val newPeriod = period.withMinutes(selectedPeriod.minutes)
                period = newPeriod
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // not needed
            }

        }
    }


    /**
     * Replaces all three adapters without restoring selections from period; updateUI
     * repositions the spinners.
     */
    private fun updateAdapters() {
        val spinnerDays = findViewById<Spinner>(R.id.view_duration_spinner_days)
        spinnerDays.adapter = DurationAdapter(context, DurationAdapter.DAYS, minutesPerUnit)

        val spinnerHours = findViewById<Spinner>(R.id.view_duration_spinner_hours)
        spinnerHours.adapter = DurationAdapter(context, DurationAdapter.HOURS, minutesPerUnit)

        val spinnerMinutes = findViewById<Spinner>(R.id.view_duration_spinner_minutes)
        spinnerMinutes.adapter = DurationAdapter(context, DurationAdapter.MINUTES, minutesPerUnit)
    }

    private fun updateUI() {
        // set days
        val spinnerDays = findViewById<Spinner>(R.id.view_duration_spinner_days)
        val adapterDays = spinnerDays.adapter as DurationAdapter
        // setSelection can trigger the listeners above, which write back the field already held.
        // The equality check in the period setter turns that into no change and no notification.
        spinnerDays.setSelection(adapterDays.getIndex(period))

        // set hours
        val spinnerHours = findViewById<Spinner>(R.id.view_duration_spinner_hours)
        val adapterHours = spinnerHours.adapter as DurationAdapter
        spinnerHours.setSelection(adapterHours.getIndex(period))

        // set minutes
        val spinnerMinutes = findViewById<Spinner>(R.id.view_duration_spinner_minutes)
        val adapterMinutes = spinnerMinutes.adapter as DurationAdapter
        spinnerMinutes.setSelection(adapterMinutes.getIndex(period))
    }

    private var _minutesPerUnit = 1
    var minutesPerUnit: Int
        get() = _minutesPerUnit
        set(minuteInterval) {
            // Changing the interval alters the minutes spinner's entry count, so the adapters are
            // rebuilt and set back to period.
            _minutesPerUnit = minuteInterval
            // Rebuilds even when the interval is unchanged. With interval 15 the minutes spinner
            // shrinks to 4 entries, and a period of 30 minutes selects index 2.
            updateAdapters()
            updateUI()
        }

    private var _period = Period.ZERO
    var period: Period
        get() = _period
        set(newPeriod) {
            // updateUI runs before the listener is called, so the spinners already show newPeriod
            // when a caller such as SettingsActivity receives it.
            if(_period != newPeriod) {
                _period = newPeriod
                updateUI()
                periodChangedListener.invoke(newPeriod)
            }
        }

    /**
     * The default does nothing. It receives each new period only after a real change, never the
     * initial zero value.
     */
    var periodChangedListener: (Period) -> Unit = {}

}
