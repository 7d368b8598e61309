/*
 * Binds each FoodEntry to a row with its name, calories, an optional quantity label, and delete
 * and edit actions. Taps on the actions go to a nullable UserFoodListener with the row's current
 * entry; without a listener they do nothing. After each bind the row posts a step that stretches
 * its action column to the content height.
 */
package app.ui.diary

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import app.data.FoodEntry
import formatting.CalorieFormatter
import app.options.formatQuantity
import app.options.isNonEmpty
import app.options.setGone
import app.options.setVisible

/**
 * The same listener, possibly null, is passed to every holder.
 */
class UserFoodAdapter(
    private val listener: UserFoodListener?
) : ItemBinder<FoodEntry, UserFoodAdapter.UserFoodViewHolder>() {

    override fun isForItem(item: Any?): Boolean {
        return item is FoodEntry
    }

    override fun bindItem(
        viewHolder: UserFoodViewHolder,
        item: FoodEntry
    ) {
        viewHolder.bind(item)
    }

    override fun createHolder(parent: ViewGroup): UserFoodViewHolder {
        val view = inflate(parent, R.layout.layout_item_user_food)
        return UserFoodViewHolder(view, listener)
    }

    interface UserFoodListener {
        fun onFoodDelete(entry: FoodEntry)
        fun onFoodEdit(entry: FoodEntry)
    }

    class UserFoodViewHolder(
        itemView: View,
        private val listener: UserFoodListener?
    ) : BinderViewHolder<FoodEntry>(itemView) {

        init {
            itemView.findViewById<LinearLayout>(id.llDelete).setOnClickListener(::onDeleteClick)
            itemView.findViewById<LinearLayout>(id.llEdit).setOnClickListener(::onEditClick)
        }

        // Stretch the action column to the height of the content row
        private fun updateHeight() {
            // Copies the measured height of clContent into the layout params of llActions;
            // assigning them back makes the view lay out again.
            itemView.findViewById<LinearLayout>(id.llActions).apply {
                val newParams = itemView.findViewById<LinearLayout>(R.id.llActions).layoutParams
                newParams.height = itemView.findViewById<ConstraintLayout>(R.id.clContent).height
                layoutParams = newParams
            }
        }

        fun bind(item: FoodEntry) {
            itemView.findViewById<FontTextView>(id.tvFoodName).apply {
                text = item.title
            }

            itemView.findViewById<FontTextView>(id.tvCalo).apply {
                text = CalorieFormatter.formatCalories(item.totalCalories).toString()
            }

            // Quantity text appears only for a non-empty label; otherwise the view is gone and
            // takes no space.
            if (item.label.isNonEmpty()) {
                itemView.findViewById<FontTextView>(id.tvQuantity).apply {
                    setVisible()
                    text = item.label.formatQuantity()
                }
            } else {
                itemView.findViewById<FontTextView>(id.tvQuantity).apply {
                    setGone()
                }
            }

            // Posted so it runs after the row is laid out and clContent has a measured height;
            // called directly, the height could still be zero or left over from a previous item.
            itemView.findViewById<ConstraintLayout>(id.clContent).post { updateHeight() }
        }

        private fun onDeleteClick(view: View) {
            // Reads the item bound at tap time, so a recycled row reports its current entry.
            listener?.onFoodDelete(item)
        }

        private fun onEditClick(view: View) {
            listener?.onFoodEdit(item)
        }
    }
}
