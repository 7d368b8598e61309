/*
 * Checks that ViewPagerAttacher and ViewPager2Attacher keep the DotsIndicator's dot count equal to
 * the adapter's item count as items are added. It also checks that moving the indicator's pager
 * moves the ViewPager2. One activity holds a LinearLayout with the dots and the pager. idle() runs
 * queued main-looper work, so each count is checked only after that work has run.
 */
package viewpager.dots

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DotsAttacherTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = LinearLayout(activity).also { activity.setContentView(it) }
    private val dots = DotsIndicator(activity).also { layout.addView(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The dots sit in the indicator's first child, one child view per dot.
     */
    private fun dotCount() = (dots.getChildAt(0) as ViewGroup).childCount

    @Test
    fun viewPagerDotsFollowTheAdapter() {
        // getCount reads this variable, so raising it and calling notifyDataSetChanged makes the
        // adapter grow from 3 pages to 5.
        var pages = 3
        val adapter = object : PagerAdapter() {
            override fun getCount() = pages
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                View(activity).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        val vp = ViewPager(activity).apply { id = View.generateViewId(); this.adapter = adapter }
        layout.addView(vp, 300, 300)
        ViewPagerAttacher().attach(dots, vp)
        idle()
        assertEquals(3, dotCount())
        pages = 5
        adapter.notifyDataSetChanged()
        idle()
        assertEquals(5, dotCount())
    }

    @Test
    fun viewPager2DotsFollowTheAdapterAndMoveThePager() {
        val vp2 = ViewPager2(activity)
        layout.addView(vp2, 300, 300)
        // Attaching to a ViewPager2 that has no adapter throws IllegalStateException.
        assertTrue(runCatching { ViewPager2Attacher().attach(dots, vp2) }.exceptionOrNull() is IllegalStateException)
        var items = 2
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, -1) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        vp2.adapter = adapter
        ViewPager2Attacher().attach(dots, vp2)
        idle()
        assertEquals(2, dotCount())
        items = 4
        // Reporting two items inserted at position 2 grows the adapter from 2 items to 4.
        adapter.notifyItemRangeInserted(2, 2)
        idle()
        assertEquals(4, dotCount())
        // attach sets dots.pager; setting its item to 1 without smooth scrolling moves vp2 to page
        // 1.
        dots.pager!!.setCurrentItem(1, false)
        idle()
        assertEquals(1, vp2.currentItem)
    }
}
