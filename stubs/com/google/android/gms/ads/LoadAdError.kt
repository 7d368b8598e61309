// Stand-in for Google Mobile Ads' LoadAdError: the reason a load failed.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String, val domain: String)
