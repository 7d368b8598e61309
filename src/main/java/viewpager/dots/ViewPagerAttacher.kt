package viewpager.dots

import android.database.DataSetObserver
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import com.tbuonomo.viewpagerdotsindicator.OnPageChangeListenerHelper
import com.tbuonomo.viewpagerdotsindicator.g_2

/**
 * Binds the indicator to a classic ViewPager, whose adapter is a PagerAdapter.
 */
class ViewPagerAttacher : DotsAttacher<ViewPager, PagerAdapter>() {

    override fun getAdapter(attachable: ViewPager): PagerAdapter? = attachable.adapter

    override fun createPager(attachable: ViewPager, adapter: PagerAdapter): BaseDotsIndicator.Pager =
        ViewPagerPager(attachable)

    class ViewPagerPager(private val pager: ViewPager) : BaseDotsIndicator.Pager {
        // Keeps the listener added in c() so e() can remove that same instance. While null, e()
        // does nothing.
        private var pageCallback: ViewPager.OnPageChangeListener? = null
        override fun a(currentItem: Int, shouldAnimate: Boolean) {
            pager.setCurrentItem(currentItem, shouldAnimate)
        }

        override fun b(): Int = pager.currentItem

        override fun c(onPageChangeListenerHelper: OnPageChangeListenerHelper) {
            pageCallback = PageChangeListener(onPageChangeListenerHelper)
            pager.addOnPageChangeListener(pageCallback!!)
        }

        override fun d(): Boolean = g_2.b(pager)

        // Reports 0 pages when the ViewPager has no adapter.
        override fun getCount(): Int = pager.adapter?.count ?: 0

        override fun e() {
            pageCallback?.let {
                pager.removeOnPageChangeListener(it)
            }
        }

        class PageChangeListener(private val listenerHelper: OnPageChangeListenerHelper) :
            ViewPager.OnPageChangeListener {
            /**
             * Scroll-state and selection events are ignored. Only onPageScrolled is forwarded to
             * the helper.
             */
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                listenerHelper.b(position, positionOffset)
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
        // PagerAdapter reports every change through the single onChanged, for example after
        // notifyDataSetChanged.
        adapter.registerDataSetObserver(DataChangeObserver(onChanged))
    }

    class DataChangeObserver(private val callback: () -> Unit) : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            callback.invoke()
        }
    }
}
