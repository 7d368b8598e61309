// Stand-in for the ads SDK's Application base class.
package base

import android.app.Application

open class AppBase : Application()
