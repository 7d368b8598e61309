// Stand-in for the ads wrapper (splash, interstitial, native, banner): no ad ever loads or shows.
package ads

import adconfig.AdConfig
import admodels.AdError
import admodels.InterstitialAdHolder
import admodels.NativeAdItem
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Every load ends in its failure callback and a show with nothing to show ends in onAdClosed (an
 * interstitial's in onAdFailedToShow), each fired once and posted on the main thread, so the
 * waiting screen goes on as without ads.
 */
class AdManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var config: AdConfig? = null

    fun init(application: Application, config: AdConfig, debugLogging: Boolean) {
        this.config = config
    }

    /** There is no SDK to wait for, so the block runs at once. */
    fun runWhenReady(block: () -> Unit) {
        block()
    }

    fun loadSplash(activity: Activity, adUnitId: String, timeoutMs: Long, delayAfterLoadMs: Long, showWhenReady: Boolean, callback: AdCallback) {
        handler.post { callback.onAdFailed() }
    }

    fun loadSameTime(activity: Activity, idHigh: String, idLow: String, timeoutMs: Long, delayMs: Long, showWhenReady: Boolean, callback: AdCallback) {
        handler.post { callback.onAdFailed() }
    }

    fun loadAlternate(activity: Activity, idHigh: String, idLow: String, timeoutMs: Long, delayMs: Long, showWhenReady: Boolean, callback: AdCallback) {
        handler.post { callback.onAdFailed() }
    }

    fun loadSameTimeThree(activity: Activity, id1: String, id2: String, id3: String, timeoutMs: Long, delayMs: Long, showWhenReady: Boolean, callback: AdCallback) {
        handler.post { callback.onAdFailed() }
    }

    fun loadAlternateThree(activity: Activity, id1: String, id2: String, id3: String, timeoutMs: Long, delayMs: Long, callback: AdCallback) {
        handler.post { callback.onAdFailed() }
    }

    fun showFallbackAd(activity: Activity, callback: AdCallback) {
        handler.post { callback.onAdClosed() }
    }

    fun showAdAfterShown(activity: Activity, callback: AdCallback) {
        handler.post { callback.onAdClosed() }
    }

    fun showNextAd(activity: Activity, callback: AdCallback) {
        handler.post { callback.onAdClosed() }
    }

    /** No splash ad was loaded, so there is nothing to show again: fires nothing. */
    fun showAfterDelay(activity: Activity, callback: AdCallback, delayMs: Long) {}

    fun showAfterDelay2(activity: Activity, callback: AdCallback, delayMs: Long) {}

    fun showAfterDelay3(activity: Activity, callback: AdCallback, delayMs: Long) {}

    fun loadInterstitial(context: Context?, adUnitId: String): InterstitialAdHolder = InterstitialAdHolder(adUnitId)

    fun showInterstitial(context: Context?, ad: InterstitialAdHolder?, callback: AdCallback, reloadAfterShow: Boolean) {
        handler.post { callback.onAdFailedToShow(AdError("No interstitial loaded")) }
    }

    fun loadNativeAd(activity: Activity, adUnitId: String, layoutRes: Int, callback: AdCallback) {
        postNoNativeAd(callback)
    }

    fun loadNativeAdSametime(activity: Activity, id1: String, id2: String, layoutRes: Int, callback: AdCallback) {
        postNoNativeAd(callback)
    }

    fun loadNativeAdAlternate(activity: Activity, id1: String, id2: String, layoutRes: Int, callback: AdCallback) {
        postNoNativeAd(callback)
    }

    /** Only reached after a loaded ad, which never happens here: stops the placeholder and binds nothing. */
    fun populateNativeAdView(activity: Activity?, item: NativeAdItem, container: FrameLayout?, shimmer: ShimmerFrameLayout?) {
        shimmer?.stopShimmer()
        shimmer?.visibility = View.GONE
        container?.removeAllViews()
    }

    fun loadBanner(activity: Activity, adUnitId: String, container: View?) {
        container?.visibility = View.GONE
    }

    private fun postNoNativeAd(callback: AdCallback) {
        handler.post { callback.onAdFailedToLoad(AdError("No ad: ads are not available in this build")) }
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
