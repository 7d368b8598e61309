/*
 * Runs the traversers made by ViewTraverserFactory over a laid-out activity. The callback records
 * each visited view with the traverser handed to it, so tests check both order and which traverser
 * handles the next level. Views a and c sit at z 2, b at z 0, and c is offset by margins.
 */
package app.viewscan

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import admeasurement.AdSession
import admeasurement.AdSessionRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewScanTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val root = FrameLayout(activity)
    private val a = View(activity).apply { z = 2f }
    private val b = View(activity).apply { z = 0f }
    private val c = View(activity).apply { z = 2f }
    private val visits = mutableListOf<Pair<View, ViewTraverser>>()
    private val cb = ViewTraverser.ViewCallback { v, vt, _, _ -> visits += v to vt }

    init {
        listOf(a, b).forEach { root.addView(it, FrameLayout.LayoutParams(10, 10)) }
        root.addView(c, FrameLayout.LayoutParams(10, 20).apply { leftMargin = 30; topMargin = 40 })
        activity.setContentView(root)
        // Idling the main looper lets setContentView lay out the views, so their positions are
        // known.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rootTraverserVisitsEachSessionRootOnceWithTheGroupTraverser() {
        AdSessionRegistry.getInstance().getAdSessions().apply { clear(); add(AdSession("s1", a)); add(AdSession("s2", b)) }
        val factory = ViewTraverserFactory()
        factory.rootTraverser.traverse(null, JSONObject(), cb, false, false)
        // Two sessions whose views share one window give a single visit, its decor view, paired
        // with the group traverser.
        assertEquals(listOf(activity.window.decorView to factory.viewGroupTraverser), visits)
    }

    @Test
    fun groupTraverserVisitsChildrenByIndexOrByZAndMeasuresOnScreen() {
        val vt = ViewTraverserFactory().viewGroupTraverser
        vt.traverse(root, JSONObject(), cb, true, false)
        vt.traverse(root, JSONObject(), cb, false, false)
        // The call with true orders by z, lowest first with ties in index order, giving b, a, c;
        // the call with false keeps index order a, b, c.
        assertEquals(listOf(b, a, c, a, b, c), visits.map { it.first })
        visits.forEach { assertSame(vt, it.second) }
        assertEquals("""{"x":30,"y":40,"width":10,"height":20}""", vt.getViewRect(c).toString())
    }
}
