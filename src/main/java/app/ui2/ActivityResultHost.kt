package app.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * A screen or page that can start another activity and get its result back through a callback.
 */
interface ActivityResultHost {
    fun provideContext(): Context

    /** Only one launch is pending at a time: callback runs once, when the result arrives. */
    fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit)
}
