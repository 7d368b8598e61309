/*
 * Shows one meal session in the diary list: a header with the meal name, icon, item count and
 * calorie total, plus a collapsible nested list of its food entries. SessionAdapter is the outer
 * binder, and each SessionViewHolder builds its own nested RecyclerView around a SectionedAdapter
 * that pairs a UserFoodAdapter with the holder's foodSection. Row actions from that nested list
 * reach the holder through FoodActionListener. It changes both foodSection and the session's foods
 * list, refreshes the header, then reports to SessionListener. The expanded flag lives on the
 * FoodSession itself, so it survives rebinding.
 */
package app.ui.diary

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontTextView
import sections.ItemBinder
import sections.BinderViewHolder
import sections.SectionedAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import sections.ListSection
import app.chart.FoodSession
import app.ui.dialog.DeleteDialogFactory
import app.ui.dialog.EditDialogFactory
import app.data.FoodEntry
import formatting.CalorieFormatter
import app.options.OptionLabels
import app.options.isNonEmptyCollection
import app.options.setGone
import app.options.setVisible
import app.options.setVisibleOrHidden

class SessionAdapter(
    private val listener: SessionListener
) : ItemBinder<FoodSession, SessionAdapter.SessionViewHolder>() {

    override fun isForItem(item: Any?): Boolean {
        return item is FoodSession
    }

    override fun bindItem(
        viewHolder: SessionViewHolder,
        item: FoodSession
    ) {
        viewHolder.bind(item)
    }

    override fun createHolder(parent: ViewGroup): SessionViewHolder {
        val view = inflate(parent, R.layout.layout_item_session)
        return SessionViewHolder(view, listener)
    }

    /**
     * onFoodChanged and onFoodRemoved fire only after the holder has updated its own lists and
     * header.
     */
    interface SessionListener {
        fun onFoodChanged(meal: FoodEntry)
        fun onSessionAddClick(session: FoodSession)
        fun onFoodRemoved(meal: FoodEntry)
    }

    class SessionViewHolder(
        itemView: View,
        private val listener: SessionListener
    ) : BinderViewHolder<FoodSession>(itemView) {

        /**
         * Data source of the nested list, kept index-aligned with item.foods; replaceItem relies
         * on this when it writes one index into both.
         */
        private val foodSection = ListSection<FoodEntry>()

        init {
            val sectionedAdapter = SectionedAdapter()
            // The action listener holds this holder, so edits and deletes in child rows change
            // this session's lists.
            val actionListener = FoodActionListener(itemView, this)

            sectionedAdapter.addAdapter(UserFoodAdapter(actionListener))
            sectionedAdapter.addSection(foodSection)

            itemView.findViewById<RecyclerView>(id.rvFood).apply {
                layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                // The !! throws if the divider drawable cannot be resolved.
                val divider = ContextCompat.getDrawable(itemView.context, R.drawable.divider_item)!!
                addItemDecoration(DividerItemDecoration(itemView.context, RecyclerView.VERTICAL).apply { setDrawable(divider) })
                adapter = sectionedAdapter
            }

            itemView.findViewById<AppCompatImageView>(id.ivAdd).apply {
                setOnClickListener(::onAddClick)
            }

            itemView.findViewById<LinearLayout>(id.llCountFood).apply {
                setOnClickListener { view ->
                    toggleSection(itemView, view)
                }
            }
        }

        private fun onAddClick(
            view: View
        ) {
            listener.onSessionAddClick(item)
        }

        private fun toggleSection(
            itemView: View,
            view: View
        ) {
            // The flag is stored on the FoodSession, so a recycled holder that rebinds it restores
            // the same state through refreshSummary.
            item.isExpanded = !item.isExpanded

            if (item.isExpanded) {
                itemView.findViewById<RecyclerView>(id.rvFood).setVisible()
            } else {
                itemView.findViewById<RecyclerView>(id.rvFood).setGone()
            }

            // The arrow sits at 0 degrees when expanded and 180 when collapsed, animated over 200
            // ms; refreshSummary sets the same angles without animation.
            itemView.findViewById<AppCompatImageView>(id.ivArrow)
                .animate()
                .rotation(if (item.isExpanded) 0f else 180f)
                .setDuration(200)
                .start()

            itemView.invalidate()
            itemView.requestLayout()
        }

        private fun refreshSummary() {
            val mealSummary = itemView.findViewById<LinearLayout>(id.llCountFood)
            val total = itemView.findViewById<FontTextView>(id.tvSumCalo)
            val unit = itemView.findViewById<FontTextView>(id.tvUnitCalo)

            // With foods, the header shows count and total: two entries of 120 and 80 calories
            // give a count formatted with 2 and a sum of 200 passed to CalorieFormatter. With no
            // foods, the list and whole summary row are hidden whatever the expanded flag says.
            if (item.foods.isNonEmptyCollection()) {
                itemView.findViewById<RecyclerView>(id.rvFood).setVisibleOrHidden(item.isExpanded)
                unit.setVisible()
                total.setVisible()
                mealSummary.setVisible()

                val arrowIcon = itemView.findViewById<AppCompatImageView>(id.ivArrow)
                arrowIcon.rotation = if (item.isExpanded) 0f else 180f

                itemView.findViewById<TextView>(id.tvCountFood).apply {
                    text = itemView.context.getString(
                        R.string.d_items
                    ).format(item.foods.size)
                }

                itemView.findViewById<TextView>(id.tvSumCalo).apply {
                    val sumCal = item.foods.sumOf { it.totalCalories }
                    text = CalorieFormatter.formatCalories(sumCal).toString()
                }
            } else {
                itemView.findViewById<RecyclerView>(id.rvFood).setGone()
                unit.setGone()
                total.setGone()
                mealSummary.setGone()
            }
        }

        private fun replaceItem(meal: FoodEntry) {
            // Matches by uuid rather than equality, so an edited copy of an entry still finds its
            // old position.
            val index = foodSection.data.indexOfFirst {
                it.uuid == meal.uuid
            }

            // Update section list
            foodSection.setItem(index, meal)

            // Update session food list
            item.foods[index] = meal

            // The header is refreshed only after both lists change, since it reads item.foods.
            refreshSummary()
            listener.onFoodChanged(meal)
        }

        fun bind(item: FoodSession) {
            itemView.findViewById<TextView>(id.tvSessionName).apply {
                text = OptionLabels.getMealName(itemView.context, item.mealId)
            }

            itemView.findViewById<AppCompatImageView>(id.ivSession).apply {
                setImageResource(OptionLabels.getMealIconRes(item.mealId))
            }

            foodSection.setItems(item.foods)

            itemView.findViewById<TextView>(id.tvUnitCalo).apply {
                text = OptionLabels.getCurrentEnergyUnitName(itemView.context)
            }

            refreshSummary()
        }

        // Removes a food from the session, or opens a dialog whose result replaces it
        class FoodActionListener(
            private val itemView: View,
            private val holder: SessionViewHolder
        ) : UserFoodAdapter.UserFoodListener {

            override fun onFoodDelete(food: FoodEntry) {
                // Removes from the section first, then the session list, keeping both aligned;
                // refreshSummary must follow because it counts item.foods.
                holder.foodSection.removeItem(food)

                holder.item.foods.remove(food)

                holder.refreshSummary()

                holder.listener.onFoodRemoved(food)
            }

            override fun onFoodEdit(food: FoodEntry) {
                // The cast throws ClassCastException unless itemView's context is a
                // FragmentActivity.
                val fragmentManager = (itemView.context as FragmentActivity).supportFragmentManager
                // Synced entries open the dialog from DeleteDialogFactory and others the one from
                // EditDialogFactory; either callback hands the entry to replaceItem.
                if (food.synced) {
                    val deleteDialog = DeleteDialogFactory.create(food) {
                        holder.replaceItem(food)
                    }
                    deleteDialog.show(fragmentManager)
                } else {
                    val editDialog = EditDialogFactory.create(food) {
                        holder.replaceItem(food)
                    }
                    editDialog.show(fragmentManager)
                }
            }
        }
    }
}
