package com.velritra.calories.function

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.room.AppDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/** Drives the screens the way the app runs them: Rx, coroutines and Room work off the main thread. */
object ScreenTesting {
    private val dbThread = Executors.newSingleThreadExecutor()

    /** Runs the main looper (and its frames) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    /** Room refuses the main thread, so the tests read and write it on their own thread. */
    fun <T> db(block: AppDatabase.() -> T): T = dbThread.submit<T> { AppDatabase.getInstance().block() }.get()

    /** A press and release, for views that act on touch rather than on click. */
    fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, it, 1f, 1f, 0))
        }
    }

    fun RecyclerView.row(position: Int): View {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks an entry of the ItemSelectPopup that was opened last. */
    fun pickFromPopup(position: Int) {
        val popup: PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<RecyclerView>(R.id.rvItem).row(position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
