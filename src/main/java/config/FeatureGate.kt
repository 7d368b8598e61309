package config

import ads.AdManager
import android.app.Activity
import android.view.View
import billing.BillingManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * Whether an ad placement is switched on in remote config (keys of app.options.AdPlacement).
 */
object FeatureGate {
    fun isEnabled(key: String): Boolean = Firebase.remoteConfig.getBoolean(key)

    /** The slot is hidden for a paying user, when the placement is off, or when no banner loads. */
    fun loadBanner(activity: Activity, adUnitId: String, remoteKey: String, container: View?) {
        if (BillingManager.getInstance().isPurchased() || !isEnabled(remoteKey)) {
            container?.visibility = View.GONE
        } else {
            AdManager.getInstance().loadBanner(activity, adUnitId, container)
        }
    }
}
