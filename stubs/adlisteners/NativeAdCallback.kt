// Stand-in for the ads library's native-ad load listener (Google Mobile Ads types).
package adlisteners

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

open class NativeAdCallback {
    open fun onAdFailedToLoad(error: LoadAdError?) {}

    open fun onNativeAdLoaded(nativeAd: NativeAd) {}
}
