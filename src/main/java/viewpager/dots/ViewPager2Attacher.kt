/*
 * Connects the dots indicator to a ViewPager2. The adapter is the pager's RecyclerView adapter.
 * ViewPager2Pager passes current item, count and scroll progress between the indicator and the
 * pager. AdapterChangeObserver fires the refresh callback on every kind of adapter data
 * notification.
 */
package viewpager.dots

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import com.tbuonomo.viewpagerdotsindicator.OnPageChangeListenerHelper

class ViewPager2Attacher : DotsAttacher<ViewPager2, RecyclerView.Adapter<*>>() {

    override fun getAdapter(attachable: ViewPager2): RecyclerView.Adapter<*>? = attachable.adapter

    override fun createPager(attachable: ViewPager2, adapter: RecyclerView.Adapter<*>): BaseDotsIndicator.Pager =
        ViewPager2Pager(attachable)

    /**
     * Reads current item, count and emptiness from the live adapter on each access, so a swapped
     * adapter is seen at once.
     */
    class ViewPager2Pager(private val pager: ViewPager2) : BaseDotsIndicator.Pager {
        // Keeps the callback registered in addOnPageChangeListener so removeOnPageChangeListener can unregister that same instance. While
        // null, it does nothing.
        private var pageCallback: ViewPager2.OnPageChangeCallback? = null
        override fun setCurrentItem(currentItem: Int, shouldAnimate: Boolean) {
            pager.setCurrentItem(currentItem, shouldAnimate)
        }

        override val currentItem: Int get() = pager.currentItem

        // Only the latest callback is remembered. A second call replaces the stored reference, and
        // removeOnPageChangeListener then unregisters just that newest one.
        override fun addOnPageChangeListener(onPageChangeListenerHelper: OnPageChangeListenerHelper) {
            pageCallback = PageChangeCallback(onPageChangeListenerHelper)
            pager.registerOnPageChangeCallback(pageCallback!!)
        }

        // With no adapter set, isNotEmpty and isEmpty are both false and count is 0.
        override val isNotEmpty: Boolean get() = (pager.adapter?.itemCount ?: 0) > 0

        override val isEmpty: Boolean get() = pager.adapter?.let { it.itemCount == 0 } ?: false

        override val count: Int get() = pager.adapter?.itemCount ?: 0

        // pageCallback is kept after unregistering, so a later call unregisters the same instance
        // again.
        override fun removeOnPageChangeListener() {
            pageCallback?.let {
                pager.unregisterOnPageChangeCallback(it)
            }
        }

        class PageChangeCallback(private val listenerHelper: OnPageChangeListenerHelper) :
            ViewPager2.OnPageChangeCallback() {
            /**
             * Only the page position and fractional offset reach the helper. The pixel offset is
             * dropped, and page selection and scroll-state events keep the base class behaviour.
             */
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                listenerHelper.onPageScrolled(position, positionOffset)
            }
        }
    }

    override fun registerObserver(
        attachable: ViewPager2,
        adapter: RecyclerView.Adapter<*>,
        onChanged: () -> Unit
    ) {
        // Each call registers a new observer on the adapter.
        adapter.registerAdapterDataObserver(AdapterChangeObserver(onChanged))
    }

    /**
     * Full changes, range changes with or without a payload, inserts, moves and removes each call
     * the callback once per notification.
     */
    class AdapterChangeObserver(private val callback: () -> Unit) :
        RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            super.onChanged()
            callback.invoke()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            callback.invoke()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            callback.invoke()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount)
            callback.invoke()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            callback.invoke()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            super.onItemRangeChanged(positionStart, itemCount, payload)
            callback.invoke()
        }
    }
}
