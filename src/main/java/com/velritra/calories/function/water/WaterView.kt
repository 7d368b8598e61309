package com.velritra.calories.function.water

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.options.OptionLabels
import app.water.data.DrinkWaterEntry
import com.caloriescounter.tracker.healthy.R

/**
 * Shows the glasses drunk of the day's target and the volume they make, with buttons that remove
 * or add one glass and report the new count to the listener.
 */
class WaterView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    interface OnWaterChangeListener {
        fun onProgressChanged(glass: Int)
    }

    private var listener: OnWaterChangeListener? = null
    private var data: DrinkWaterEntry? = null
    private var progress = 0

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_water, this)
        findViewById<View>(R.id.tvWaterMinus).setOnClickListener { changeGlass(-1) }
        findViewById<View>(R.id.tvWaterPlus).setOnClickListener { changeGlass(1) }
    }

    fun setListener(listener: OnWaterChangeListener) {
        this.listener = listener
    }

    /**
     * Shows an entry with its own glass count, e.g. another day's or one whose goal changed.
     */
    fun setData(data: DrinkWaterEntry) {
        progress = data.progress
        updateData(data)
    }

    /**
     * Redraws the texts after the entry's unit or volume changed; the glass count stays.
     */
    @SuppressLint("SetTextI18n")
    fun updateData(data: DrinkWaterEntry) {
        this.data = data
        val unit = OptionLabels.getVolumeUnitName(data.mode)
        findViewById<TextView>(R.id.tvWaterGlasses).text = "$progress/${data.target}"
        findViewById<TextView>(R.id.tvWaterVolume).text =
            "${progress * data.volume}/${data.target * data.volume} $unit"
    }

    // The count cannot go below 0; it may pass the target, which the week chart caps.
    private fun changeGlass(delta: Int) {
        val entry = data ?: return
        if (progress + delta < 0) return
        progress += delta
        listener?.onProgressChanged(progress)
        updateData(entry)
    }
}
