/*
 * Binds a DailySummary to the diary's summary card: remaining, consumed and burned energy, each
 * shown through CalorieFormatter, plus a percentage line. Each holder builds one ExplainPopup up
 * front and opens it below the percentage text when that text is tapped.
 */
package app.ui.diary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import app.chart.DailySummary
import app.ui.dialog.ExplainPopup
import formatting.CalorieFormatter
import app.options.DimensionHelper
import app.options.OptionLabels

class SummaryDiaryAdapter : ItemBinder<DailySummary, SummaryDiaryAdapter.SummaryViewHolder>() {

    override fun isForItem(item: Any?): Boolean {
        return item is DailySummary
    }

    override fun bindItem(viewHolder: SummaryViewHolder, item: DailySummary) {
        viewHolder.bind(item)
    }

    override fun createHolder(parent: ViewGroup): SummaryViewHolder {
        val view = inflate(parent, R.layout.layout_summary_diary)
        return SummaryViewHolder(view)
    }

    class SummaryViewHolder(itemView: View) : BinderViewHolder<DailySummary>(itemView) {

        /**
         * Created once per holder with the explanation text and reused on every tap.
         */
        private val explainPopup = ExplainPopup(
            itemView.context,
            itemView.context.getString(R.string.ms_explain_edi)
        )

        init {
            itemView.findViewById<FontTextView>(id.tvEdi).apply {
                setOnClickListener { view ->
                    showExplanation(view)
                }
            }
        }

        private fun showExplanation(view: View) {
            // The resize follows the show call because PopupWindow.update has no effect while the
            // popup is not showing; the size is 240 by 95 dp converted to pixels.
            explainPopup.showAsDropDown(itemView.findViewById<FontTextView>(id.tvEdi))

            val tvExplain = itemView.findViewById<FontTextView>(id.tvEdi)
            explainPopup.update(
                tvExplain,
                DimensionHelper.dpToPx(240),
                DimensionHelper.dpToPx(95)
            )
        }

        fun bind(item: DailySummary) {
            itemView.findViewById<TextView>(id.tvRemainingUnit).apply {
                // Unit labels join the current energy unit name and a localized word with a space.
                text = "${OptionLabels.getCurrentEnergyUnitName(itemView.context)} ${itemView.context.getString(R.string.remaining)}"
            }

            itemView.findViewById<TextView>(id.tvConsumedUnit).apply {
                text = "${OptionLabels.getCurrentEnergyUnitName(itemView.context)} ${itemView.context.getString(R.string.consumed)}"
            }

            itemView.findViewById<FontTextView>(id.tvRemaining).apply {
                text = CalorieFormatter.formatCalories(item.remaining).toString()
            }

            itemView.findViewById<FontTextView>(id.tvConsumed).apply {
                text = CalorieFormatter.formatCalories(item.current).toString()
            }

            itemView.findViewById<FontTextView>(id.tvBurned).apply {
                text = CalorieFormatter.formatCalories(item.burned).toString()
            }

            itemView.findViewById<TextView>(id.tvEdi).apply {
                // The percent gets a "%" suffix before it is inserted, so a percent of 45 becomes
                // "45%" inside the s_of_edi text.
                text = itemView.context.getString(R.string.s_of_edi).format("${item.percent}%")
            }
        }
    }
}
