package app.options

import android.os.SystemClock
import android.view.View

// Ignores clicks that arrive sooner than minIntervalMs after the last accepted one.
class SafeClickListener(private val minIntervalMs: Int = 1000, private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        // elapsedRealtime is monotonic, so wall-clock changes can't skew the interval. Rejected
        // clicks don't restart it.
        if (SystemClock.elapsedRealtime() - lastClickTime < minIntervalMs) { return }
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
