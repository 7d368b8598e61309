/*
 * A dialog that shows GoalOption values as a single-choice list of radio rows and returns the
 * chosen one. newInstance keeps the list and the callback in fields and puts the id to preselect
 * into the arguments. initViews first sets up the sectioned adapter, then the buttons, and then
 * loads the items and selects one, so a row is always selected before Save can be pressed on a
 * non-empty list. ItemAdapter draws each row and changes the selection when a row is tapped, and
 * Save passes the selected option to the callback.
 */
package app.dialogs

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.R as CaloriesR
import com.velritra.calories.core.views.FontTextView
import sections.BinderViewHolder
import sections.ItemBinder
import sections.ListSection
import sections.SectionedAdapter
import app.options.DimensionHelper
import app.options.isNonEmptyCollection
import app.options.orEmptyList
import app.options.setTouchFeedback
import sections.SelectionMode
import app.dialog.BaseDialogFragment
import selection.GoalOption

class ChooseItemDialog : BaseDialogFragment() {

    /**
     * The one section shown in the list. It holds the options and keeps track of which row is
     * selected.
     */
    private val listItemSection = ListSection<GoalOption>()

    private var items: List<GoalOption>? = null

    private var onSaveListener: ((GoalOption) -> Unit)? = null

    private fun setupRecycler() {
        val sectionAdapter = SectionedAdapter()
        sectionAdapter.addAdapter(ItemAdapter())
        sectionAdapter.addSection(listItemSection)
        // SINGLE mode lets only one row be selected at a time.
        listItemSection.setSelectionMode(SelectionMode.SINGLE)
        requireView().findViewById<RecyclerView>(CaloriesR.id.recycler_goals).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = sectionAdapter
        }
    }

    private fun bindButtons() {
        requireView().findViewById<View>(CaloriesR.id.tvSave).apply {
            // Adds press feedback to the Save view, and then the click listener is attached below.
            setTouchFeedback(this)
        }

        requireView().findViewById<View>(CaloriesR.id.tv_cancel).setOnClickListener(::onCancelClick)
        requireView().findViewById<View>(CaloriesR.id.tvSave).setOnClickListener(::onSaveClick)
    }

    private fun preselectItem() {
        listItemSection.setItems(items.orEmptyList())
        // Select the item whose id was passed in, or the first one if it isn't in the list
        val index = listItemSection.data.indexOfFirst {
            // Bundle.getInt returns 0 when the key is missing. With values 1, 2, 3 and id 2 the
            // index is 1, and with id 7 it is -1, so the first row is selected.
            it.value == arguments?.getInt("id")
        }
        val safeIndex = if (index >= 0) index else 0
        listItemSection.select(safeIndex)
    }

    override fun initViews() {
        setupRecycler()
        bindButtons()
        preselectItem()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        // Depends on preselectItem having selected a row. Kotlin's first() throws when the
        // selection is empty.
        onSaveListener?.invoke(listItemSection.selectedItems.first())
        dismiss()
    }

    override val layoutId: Int get() {
        return R.layout.dialog_choose_item
    }

    override fun applyWindowLayout() {
        super.applyWindowLayout()
        // The width is the screen width minus 100dp. For example, a 1080 px screen at 3x density
        // gives 1080 − 300 = 780 px, and the height wraps the content.
        dialog?.window?.setLayout(DimensionHelper.getScreenWidth(requireContext()) - DimensionHelper.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        fun newInstance(data: List<GoalOption>, id: Int, onSave: (GoalOption) -> Unit): ChooseItemDialog {
            val dialog = ChooseItemDialog()
            dialog.onSaveListener = onSave
            dialog.arguments = bundleOf("id" to id)
            dialog.items = data
            return dialog
        }
    }

    class ItemAdapter : ItemBinder<GoalOption, ItemAdapter.ItemViewHolder>() {

        override fun isForItem(item: Any?): Boolean {
            return item is GoalOption
        }

        override fun bindItem(holder: ItemViewHolder, item: GoalOption) {
            holder.bindData(item)
        }

        override fun bindItemWithPayloads(holder: ItemViewHolder, item: GoalOption, payloads: MutableList<Any>?) {
            // A non-empty payload means only the selection changed, so just the radio is refreshed
            // and the label is not bound again.
            if (payloads.isNonEmptyCollection()) {
                holder.updateSelection()
            } else {
                bindItem(holder, item)
            }
        }

        override fun createHolder(parent: ViewGroup): ItemAdapter.ItemViewHolder {
            val itemView = inflate(parent, R.layout.layout_item_choose_value)
            return ItemViewHolder(itemView)
        }

        class ItemViewHolder(itemView: View) : BinderViewHolder<GoalOption>(itemView) {

            init {
                // The listener is attached once for each holder, not on every bind, so recycled
                // holders keep a single listener.
                itemView.setOnClickListener { onItemClick(this, it) }
            }

            fun bindData(item: GoalOption) {
                itemView.findViewById<FontTextView>(CaloriesR.id.tv_calories).apply {
                    text = item.label
                }
                itemView.findViewById<RadioButton>(CaloriesR.id.radio).isChecked = isSelected
            }

            fun updateSelection() {
                itemView.findViewById<RadioButton>(CaloriesR.id.radio).isChecked = isSelected
            }

            companion object {
                private fun onItemClick(holder: ItemViewHolder, view: View) {
                    // Tapping the row that is already selected does nothing, so the selection can
                    // be moved but never cleared.
                    if (!holder.isSelected) {
                        holder.select()
                    }
                }
            }
        }
    }
}
