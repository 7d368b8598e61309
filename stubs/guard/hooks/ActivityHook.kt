// Stand-in for injected instrumentation that runs before each cached view lookup: does nothing here.
package guard.hooks

import android.app.Activity

object ActivityHook {
    fun onFindView(activity: Activity) {}
}
