// Stand-in for the ads wrapper's callback (splash, interstitial and native events).
package ads

import admodels.AdError
import admodels.NativeAdItem

open class AdCallback {
    open fun onAdFailed() {}

    open fun onAdImpression() {}

    open fun onAdShown() {}

    open fun onAdDismissed() {}

    open fun onAdClosed() {}

    open fun onAdFailedToLoad(error: AdError?) {}

    open fun onAdFailedToShow(error: AdError?) {}

    open fun onNativeAdLoaded(nativeAd: NativeAdItem) {}
}
