// Stand-in for the ads library's AdMob facade: no ad ever loads, every native request reports a failure.
package com.ads.control.admob

import adlisteners.NativeAdCallback
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.LoadAdError

class AdmobAds private constructor() {
    /** The ads library's three init switches (M0, N0, L0); stored only. */
    private val flags = BooleanArray(3)

    fun loadNativeAd(context: Context?, adUnitId: String, callback: NativeAdCallback) {
        Handler(Looper.getMainLooper()).post {
            callback.onAdFailedToLoad(LoadAdError(3, "No ad: ads are not available in this build", "stand-in"))
        }
    }

    fun M0(enabled: Boolean) {
        flags[0] = enabled
    }

    fun N0(enabled: Boolean) {
        flags[1] = enabled
    }

    fun L0(enabled: Boolean) {
        flags[2] = enabled
    }

    companion object {
        private val instance = AdmobAds()

        @JvmStatic
        fun getInstance(): AdmobAds = instance
    }
}
