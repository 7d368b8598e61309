// Stand-in for Google Mobile Ads' NativeAd: nothing creates one, since no ad ever loads here.
package com.google.android.gms.ads.nativead

abstract class NativeAd
