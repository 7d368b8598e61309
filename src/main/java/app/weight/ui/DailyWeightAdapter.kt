/*
 * Binds WeightEntry rows into swipeable list items that show the date, weight and journal note.
 * Edit and delete taps are forwarded to an ItemActionListener. Each row also shows an arrow for
 * whether the weight is above or below the user's target weight. The arrow's colour depends on
 * whether the goal is to gain weight.
 */
package app.weight.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.caloriescounter.tracker.healthy.R
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.velritra.calories.CaloApplication
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import formatting.CalorieFormatter
import app.options.floatOrDefault
import app.options.formatDate
import app.options.intOrDefault
import app.options.setInvisible
import app.options.setVisible
import app.weight.data.WeightEntry

class DailyWeightAdapter(

    private val listener: ItemActionListener
) : ItemBinder<WeightEntry, DailyWeightAdapter.DailyWeightViewHolder>() {

    /**
     * Only WeightEntry instances are claimed; any other object, null included, is left to other
     * binders.
     */
    override fun isForItem(item: Any?): Boolean {
        return item is WeightEntry
    }

    override fun createHolder(viewGroup: ViewGroup): DailyWeightViewHolder {
        val root = inflate(viewGroup, R.layout.layout_item_daily_weight)
        return DailyWeightViewHolder(root, listener)
    }

    override fun bindItem(vh: DailyWeightViewHolder, item: WeightEntry) {
        vh.bind(item)
    }

    /**
     * Payloads are ignored and every partial update does a full rebind.
     */
    override fun bindItemWithPayloads(vh: DailyWeightViewHolder, item: WeightEntry, payloads: MutableList<Any>?) {
        bindItem(vh, item)
    }

    class DailyWeightViewHolder(
        itemView: View,
        private val listener: ItemActionListener
    ) : BinderViewHolder<WeightEntry>(itemView) {
        /**
         * Target and goal are read once per holder, so changes to personal data reach only holders
         * created afterwards.
         */
        private val targetWeight: Float =
            CaloApplication.getInstance().getPersonalData()?.targetWeight.floatOrDefault()
        /**
         * The goal falls back to 3 when personal data or its goalType is null.
         */
        private val goalType: Int = intOrDefault(
            CaloApplication.getInstance().getPersonalData()?.goalType,
            3
        )

        /**
         * Click listeners are set once and act on the holder's current item at tap time, so they
         * stay correct after recycling.
         */
        init {
            itemView.findViewById<LinearLayout>(id.layoutEdit).setOnClickListener {
                listener.onEdit(item)
            }
            itemView.findViewById<LinearLayout>(id.layoutDelete).setOnClickListener {
                listener.onDelete(item)
                // Closes the swiped row after deleting so the item does not stay open.
                itemView.findViewById<SwipeRevealLayout>(id.swipeLayout).close(true)
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: WeightEntry) {
            // A recycled holder may still be swiped open, so it is reset without animation before
            // rebinding.
            itemView.findViewById<SwipeRevealLayout>(id.swipeLayout).close(false)
            itemView.findViewById<FontTextView>(id.tvDate).text =
                item.date.formatDate("MMM dd, yyyy")
            itemView.findViewById<FontTextView>(id.tvWeight).text =
                CalorieFormatter.format(item.weight.toString()) + " kg"
            val journalText = itemView.findViewById<FontTextView>(id.tvJournal)
            CalorieFormatter.showNote(journalText, item.journal)
            // Goals 4 and 5 count as gaining: with a target of 60 and goal 4, a weight of 58 shows
            // the down arrow in red, while other goals show it in the primary colour.
            val isGainGoal = goalType == 4 || goalType == 5
            if (item.weight < targetWeight) {
                val state = itemView.findViewById<AppCompatImageView>(id.ivState)
                state.setVisible()
                state.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isGainGoal) R.color.red else R.color.primary
                    )
                )
                state.setImageResource(R.drawable.ic_reduce)
            } else if (item.weight > targetWeight) {
                val state = itemView.findViewById<AppCompatImageView>(id.ivState)
                state.setVisible()
                state.setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        if (isGainGoal) R.color.primary else R.color.red
                    )
                )
                state.setImageResource(R.drawable.ic_increase)
            } else {
                val state = itemView.findViewById<AppCompatImageView>(id.ivState)
                state.setInvisible()
            }
        }
    }

    interface ItemActionListener {
        fun onEdit(weightEntry: WeightEntry)
        fun onDelete(weightEntry: WeightEntry)
    }
}
