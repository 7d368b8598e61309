/*
 * Draws one day of a water chart per row: a day label, a value/goal text shown only for positive
 * values, and a bar whose height scales with the entry's fraction. A full bind also sets the row
 * width so seven rows fill the screen width minus a 60 dp margin. A bind with non-empty payloads
 * calls updateChart, which redoes only the value text and the bar height. Each holder looks views
 * up once and keeps them in its own map.
 */
package app.water2

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import app.options.DimensionHelper
import app.options.formatDate
import app.options.isNonEmptyCollection
import app.options.setGone
import app.options.setVisible
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import app.chart.ChartEntry

class WaterChartAdapter : ItemBinder<ChartEntry, WaterChartAdapter.WaterChartHolder>() {
    override fun bindItemWithPayloads(
        holder: WaterChartHolder,
        item: ChartEntry,
        payloads: List<Any>,
    ) {
        if (payloads.isNonEmptyCollection()) {
            holder.updateChart()
        } else {
            holder.bindItem(item)
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is ChartEntry
    }

    override fun bindItem(
        holder: WaterChartHolder,
        item: ChartEntry,
    ) {
        holder.bindItem(item)
    }

    override fun createHolder(parent: ViewGroup): WaterChartHolder {
        return WaterChartHolder(inflate(parent, R.layout.layout_item_chart_water))
    }

    class WaterChartHolder(view: View) : BinderViewHolder<ChartEntry>(view) {
        val views = mutableMapOf<Int, View>()
        /**
         * Tallest bar in pixels, the 180 dp row minus 72 dp for the labels; a fraction of 0.5
         * gives half of these 108 dp.
         */
        private val barMaxHeight = DimensionHelper.dpToPx(180) - DimensionHelper.dpToPx(72)

        @SuppressLint("SetTextI18n")
        fun updateChart() {
            // A value of zero or less hides the label with setGone, so it takes no space in the
            // row.
            if (item.value > 0) {
                (findCachedView(id.tvValue) as FontTextView).setVisible()
                (findCachedView(id.tvValue) as FontTextView).text = "${item.value}/${item.goal}"
            } else {
                (findCachedView(id.tvValue) as FontTextView).setGone()
            }
            val params =
                findCachedView(id.viewChart)!!.layoutParams
            // The height is truncated by toInt, so a bar shorter than one pixel becomes zero
            // height.
            params.height = (barMaxHeight * item.fraction).toInt()
        }

        @SuppressLint("SetTextI18n")
        fun bindItem(item: ChartEntry) {
            (findCachedView(id.tvDay) as FontTextView).text =
                item.timestamp.formatDate("EEE\ndd")
            // Same value/goal rule as updateChart, applied during a full bind.
            if (item.value > 0) {
                (findCachedView(id.tvValue) as FontTextView).setVisible()
                (findCachedView(id.tvValue) as FontTextView).text = "${item.value}/${item.goal}"
            } else {
                (findCachedView(id.tvValue) as FontTextView).setGone()
            }
            val params = itemView.layoutParams
            // Integer division by seven for seven visible days; if dpToPx(60) gives 180 on a 1080
            // px screen, each row is 900 / 7 = 128 px wide.
            params.width =
                (DimensionHelper.getScreenWidth(itemView.context) - DimensionHelper.dpToPx(60)) / 7
            val chartParams =
                findCachedView(id.viewChart)!!.layoutParams
            // Same height formula as updateChart, so a full bind and a payload update draw the bar
            // alike.
            chartParams.height = (barMaxHeight * item.fraction).toInt()
        }

        // Looks up a view in the container once and caches it; only found views are cached.
        fun findCachedView(viewId: Int): View? {
            views[viewId]?.let { return it }
            // A null container or an absent id returns null without caching, so the lookup is
            // tried again on the next call.
            val view = containerView?.findViewById<View>(viewId) ?: return null
            views[viewId] = view
            return view
        }
    }
}
