// Stand-in for the Firebase start-up (FirebaseApp.initializeApp): keeps the app context for the Firebase stand-ins.
package startup

import android.content.Context

object ContextInit {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
