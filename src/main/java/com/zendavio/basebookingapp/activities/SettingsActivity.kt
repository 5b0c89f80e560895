package com.zendavio.basebookingapp.activities

import android.os.Bundle
import com.zendavio.basebookingapp.R
import com.zendavio.basebookingapp.enums.StyleType
import com.zendavio.basebookingapp.tools.CacheAdapter
import kotlinx.android.synthetic.main.activity_settings.*
import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.Period

class SettingsActivity : AbstractWebserviceActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Set before period: assigning minutesPerUnit rebuilds the spinner adapters, and the
        // period assigned next is what positions them.
        settings_duration.minutesPerUnit = providerConfiguration.reservationParameter.minutesPerUnit
        settings_duration.period = CacheAdapter.getDefaultDuration()

        // Attached after the initial period so loading the cached value does not write it back.
        // Only the cache is clamped: with a 30 minute minimum and 15 selected, 30 is stored while
        // the view keeps 15.
        settings_duration.periodChangedListener = {
            val minimumDuration = Period().withMinutes(providerConfiguration.reservationParameter.durationMinimum)
            val currentTime = DateTime.now()
            val selectedDurationEnd = currentTime.withPeriodAdded(it, 1)
            val minimumEnd = currentTime.withPeriodAdded(minimumDuration, 1)
            val finalDuration = if(selectedDurationEnd < minimumEnd) {
                // if selected time is less than minimum duration, set it to minimum duration
                Interval(currentTime, minimumEnd).toPeriod()
            } else {
                // else set it to selected time
                it
            }

            CacheAdapter.setDefaultDuration(finalDuration)
        }
    }

    override fun getStyleType(): StyleType {
        return StyleType.normal
    }

    override fun useHomeAsBack(): Boolean {
        return true
    }

    override fun onBaseInitialized() {
        // not needed
    }
}
