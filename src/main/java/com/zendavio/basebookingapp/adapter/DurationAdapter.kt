/*
 * Supplies spinner entries for one field of a duration: whole days, whole hours, or minutes in
 * steps of minuteInterval, chosen by displayMode. Each entry is a Joda Period holding only that
 * field. getIndex maps a Period back to the position of its matching entry, so a spinner can be
 * set from a stored duration and its choice read back into one.
 */
package com.zendavio.basebookingapp.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zendavio.basebookingapp.tools.ViewHolder
import org.joda.time.Period

/**
 * This [ListAdapter] is mainly a Spinner adapter. It displays days, hours or minutes,
 * depending on @param displayMode
 */
class DurationAdapter(private val context: Context, val displayMode: Int, private val minuteInterval: Int) : BaseAdapter() {

    /**
     * Values for displayMode. Any other value gives an empty adapter, empty Periods and index -1.
     */
    companion object {
        const val DAYS = 0
        const val HOURS = 1
        const val MINUTES = 2
    }

    override fun getCount(): Int {
        return when (displayMode) {
            DAYS -> 365
            HOURS -> 24
            // Minutes come in steps, so with minuteInterval 15 there are 4 entries: 0, 15, 30 and
            // 45.
            MINUTES -> 60 / minuteInterval
            else -> 0
        }
    }

    override fun getItem(position: Int): Period {
        return when(displayMode) {
            DAYS -> Period().withDays(position)
            HOURS -> Period().withHours(position)
            MINUTES -> Period().withMinutes(position * minuteInterval)
            else -> Period()
        }
    }

    /**
     * since the adapter provides Period objects instead of Strings, we need to correctly calculate
     * the index of a given period
     */
    fun getIndex(period: Period) : Int {
        // Only the field matching displayMode is read, so a period of 1 day 2 hours gives 1 for
        // DAYS and 2 for HOURS. For minutes, integer division rounds down to a step: 40 minutes
        // with interval 15 gives 2, the 30-minute entry.
        return when(displayMode) {
            DAYS -> period.days
            HOURS -> period.hours
            MINUTES -> period.minutes / minuteInterval
            else -> -1
        }
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when the spinner passes one and inflates the platform's spinner
        // item layout only otherwise. The closed spinner shows its value in bold.
        val view : View = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false)
        val textView = ViewHolder.get<TextView>(view, android.R.id.text1)
        textView.setTypeface(null, Typeface.BOLD)
        textView.text = textForPosition(position)
        return view
    }

    override fun getDropDownView(position: Int, current: View?, parent: ViewGroup): View {
        val view = current ?: LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        val textView = ViewHolder.get<TextView>(view, android.R.id.text1)
        textView.text = textForPosition(position)
        return view
    }

    private fun textForPosition(position: Int): String {
        return when(displayMode) {
            DAYS -> position.toString()
            HOURS -> position.toString()
            // Labels match getItem, so a MINUTES row shows the minute count, not the position.
            MINUTES -> (position * minuteInterval).toString()
            else -> position.toString()
        }
    }

}
