/*
 * Shows a bottom-sheet list of id/text values and reports the one tapped. create() stores a copy
 * of the list and a callback. initViews builds a ValueAdapter over the list, hands it to
 * onAdapterReady and attaches it to the RecyclerView. A tap runs the callback, then the
 * onValueClicked hook, then dismisses the dialog.
 */
package app.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView

open class ChooseValueDialog : BaseBottomDialog() {
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Both must be set before the view is created, as create() does; initViews reads them. A dialog
     * that the system recreates has neither, so it closes.
     */
    protected lateinit var values: List<Value>
    protected lateinit var valueSelectListener: (Value) -> Unit
    private lateinit var adapter: ValueAdapter

    override val layoutId: Int
        get() = com.caloriescounter.tracker.healthy.R.layout.layout_dialog_choose_value

    override fun initViews() {
        if (!::values.isInitialized) return dismiss()
        adapter = ValueAdapter(values)
        onAdapterReady(adapter)
        (findCachedViewById(R.id.rvValues) as RecyclerView).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
        // This is set after the adapter is attached, but rows read the listener only at tap time,
        // so the order does not lose taps.
        adapter.setListener {
            valueSelectListener.invoke(it)
            onValueClicked(it)
            dismiss()
        }
    }

    // Finds a view of this dialog by id and caches it until the view is destroyed
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        // A null result, either before the view exists or for an unknown id, is not cached, so a
        // later call searches again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /**
     * This is called before the adapter is attached, so a subclass can adjust the adapter first;
     * the base version does nothing.
     */
    open fun onAdapterReady(adapter: ValueAdapter) {

    }

    open fun onValueClicked(data: Value) {

    }

    override fun clearViewCache() {
        // No override calls super, so this clears only viewCache. The call from
        // super.onDestroyView() already reaches this override.
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        fun create(
            data: List<Value>,
            response: (Value) -> Unit
        ) = ChooseValueDialog().apply {
            // toList() copies the list, so later changes to the caller's list do not reach the
            // dialog.
            values = data.toList()
            valueSelectListener = response
        }
    }

    data class Value(val id: Int, val value: String)
    class ValueAdapter(private var values: List<Value>) :
        RecyclerView.Adapter<ValueAdapter.ViewHolder>() {

        private var listener: ((Value) -> Unit)? = null
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(com.caloriescounter.tracker.healthy.R.layout.layout_item_dialog_choose_value, parent, false)
            )
        }

        fun setListener(onClick: (Value) -> Unit) {
            this.listener = onClick
        }

        override fun getItemCount(): Int = values.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val valueText: TextView = itemView.findViewById<FontTextView>(R.id.tvValue)

            fun bind(position: Int) {
                valueText.setText(values[position].value)
                // Each bind replaces the row's click handler, so a recycled row reports the item
                // it now shows.
                itemView.setOnClickListener {
                    listener?.invoke(values[position])
                }
            }
        }
    }

}
