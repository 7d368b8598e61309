/*
 * Connects the dots indicator to a classic ViewPager and its PagerAdapter. Item count comes from
 * adapter.count. Scroll progress is forwarded through an OnPageChangeListener, and data changes
 * arrive through a DataSetObserver that calls the refresh callback.
 */
package viewpager.dots

import android.database.DataSetObserver
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import com.tbuonomo.viewpagerdotsindicator.OnPageChangeListenerHelper

class ViewPagerAttacher : DotsAttacher<ViewPager, PagerAdapter>() {

    override fun getAdapter(attachable: ViewPager): PagerAdapter? = attachable.adapter

    override fun createPager(attachable: ViewPager, adapter: PagerAdapter): BaseDotsIndicator.Pager =
        ViewPagerPager(attachable)

    /**
     * Every property reads the pager's current adapter when accessed, rather than the adapter that
     * was passed to createPager.
     */
    class ViewPagerPager(private val pager: ViewPager) : BaseDotsIndicator.Pager {
        // Keeps the listener added in addOnPageChangeListener so removeOnPageChangeListener can remove that same instance. While null, it
        // does nothing.
        private var pageCallback: ViewPager.OnPageChangeListener? = null
        override fun setCurrentItem(currentItem: Int, shouldAnimate: Boolean) {
            pager.setCurrentItem(currentItem, shouldAnimate)
        }

        override val currentItem: Int get() = pager.currentItem

        // Each call stores only the newest listener. removeOnPageChangeListener therefore removes
        // that one alone.
        override fun addOnPageChangeListener(onPageChangeListenerHelper: OnPageChangeListenerHelper) {
            pageCallback = PageChangeListener(onPageChangeListenerHelper)
            pager.addOnPageChangeListener(pageCallback!!)
        }

        override val isNotEmpty: Boolean get() = (pager.adapter?.count ?: 0) > 0

        // With a null adapter, isEmpty and isNotEmpty are both false, and count is 0.
        override val isEmpty: Boolean get() = pager.adapter?.let { it.count == 0 } ?: false

        override val count: Int get() = pager.adapter?.count ?: 0

        override fun removeOnPageChangeListener() {
            pageCallback?.let {
                pager.removeOnPageChangeListener(it)
            }
        }

        class PageChangeListener(private val listenerHelper: OnPageChangeListenerHelper) :
            ViewPager.OnPageChangeListener {
            /**
             * Scroll-state changes and page selection are ignored; only scrolling reaches the
             * helper.
             */
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The pixel offset is not passed on; the helper gets the position and fractional
                // offset only.
                listenerHelper.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {

            }
        }
    }

    override fun registerObserver(
        attachable: ViewPager,
        adapter: PagerAdapter,
        onChanged: () -> Unit
    ) {
        adapter.registerDataSetObserver(DataChangeObserver(onChanged))
    }

    /**
     * Only onChanged is overridden, so invalidating the data set does not refresh the dots.
     */
    class DataChangeObserver(private val callback: () -> Unit) : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            callback.invoke()
        }
    }
}
