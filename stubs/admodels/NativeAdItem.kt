// Stand-in for the ads wrapper's native-ad model: a loaded ad and the layout to show it in.
package admodels

import com.google.android.gms.ads.nativead.NativeAd

class NativeAdItem(val layoutRes: Int, val nativeAd: NativeAd)
