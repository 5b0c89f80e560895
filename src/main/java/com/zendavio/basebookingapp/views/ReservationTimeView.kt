/*
 * Inflates a reservation-time layout into this view, tints its arrow icon, and shows start and end
 * dates and times, the duration between them and a distance text. Both constructors inflate, then
 * call initUI, then updateUI. Assigning a different value to from, until or distance refills all
 * six text fields through updateUI.
 */
package com.zendavio.basebookingapp.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zendavio.basebookingapp.R
import com.zendavio.basebookingapp.tools.Tools
import org.joda.time.DateTime
import org.joda.time.Period

class ReservationTimeView : LinearLayout {

    @kotlin.jvm.JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        // Attaching the layout must come before initUI and updateUI, because their findViewById
        // lookups only find children once the layout is inflated.
        inflater.inflate(R.layout.view_reservation_time, this, true)
        initUI()
        // The property initializers below have already run by this point, so from, until and
        // distance hold their defaults here.
        updateUI()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_reservation_time, this, true)
        initUI()
        updateUI()
    }


    private fun initUI() {
        // set icon color
        val originalDrawable = resources.getDrawable(R.drawable.ic_right_arrow)
        val color = resources.getColor(R.color.accent)
        // SRC_IN keeps the drawable's shape and replaces its colors with the accent color.
        originalDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        val arrowHeadImageView = findViewById<ImageView>(R.id.reservation_time_arrowhead_image)
        arrowHeadImageView.setImageDrawable(originalDrawable)
    }

    private fun updateUI() {
        findViewById<TextView>(R.id.reservation_time_from_date).setText(Tools.formatShortDateOnly(context, from))
        findViewById<TextView>(R.id.reservation_time_from_time).setText(Tools.formatTimeOnly(context, from))
        findViewById<TextView>(R.id.reservation_time_until_date).setText(Tools.formatShortDateOnly(context, until))
        findViewById<TextView>(R.id.reservation_time_until_time).setText(Tools.formatTimeOnly(context, until))
        // The period runs from from to until, so an until earlier than from gives a negative
        // period.
        findViewById<TextView>(R.id.reservation_time_duration).setText(Tools.formatPeriodEllipsis(context, Period(from, until)))
        findViewById<TextView>(R.id.reservation_time_distance).setText(distance)
    }


    /**
     * Property from
     */
    var from : DateTime = DateTime.now()
        set(date) {
            // An equal value returns early and skips refilling all six fields.
            if (date != field) {
                field = date
                updateUI()
            }
        }

    /**
     * Property until
     */
    var until : DateTime = DateTime.now()
        set(date) {
            if (date != field) {
                field = date
                updateUI()
            }
        }

    /**
     * Property distance
     */
    var distance : String = ""
        set(dist) {
            if (dist != field) {
                field = dist
                updateUI()
            }
        }
}
