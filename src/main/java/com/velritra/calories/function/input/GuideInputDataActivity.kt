/*
 * Shows an intro screen before data entry, with a start button and an optional native ad. init
 * wires the button first and then starts the ad request. The button opens the input-data screen
 * and closes this one. Purchasers, or a disabled placement, get the ad frame hidden with no
 * request. Otherwise the ad callbacks run later and either hide the frame on failure or give the
 * loaded ad to AdManager to render.
 */
package com.velritra.calories.function.input

import admodels.NativeAdItem
import ads.AdManager
import android.util.Log
import android.widget.FrameLayout
import billing.BillingManager
import com.caloriescounter.tracker.healthy.R
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.core.views.FontTextView
import adlisteners.NativeAdCallback
import app.options.AdPlacement
import app.options.Navigator
import app.options.setGone
import app.options.setTouchFeedback
import config.FeatureGate
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import com.velritra.calories.R as CaloR

class GuideInputDataActivity : BaseViewModelActivity<BaseViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_guide_input_data

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun init() {
        setupStartButton()
        loadNativeAd()
    }

    private fun setupStartButton() {
        // The same view is looked up twice, once for touch feedback and once for the click
        // listener.
        findViewById<FontTextView>(CaloR.id.tvStart).setTouchFeedback()
        findViewById<FontTextView>(CaloR.id.tvStart).setOnClickListener {
            Navigator.openInputData(this)
            // Finishing takes this screen off the back stack, so pressing back on the input screen
            // does not come back here.
            this.finish()
        }
    }

    private fun loadNativeAd() {
        // Premium users and disabled placements get no ad
        if (BillingManager.getInstance().isPurchased() || !FeatureGate.isEnabled(AdPlacement.NATIVE_START.key)) {
            findViewById<FrameLayout>(CaloR.id.flAdsNative).setGone()
            return
        }
        // The ad arrives through the callback object below, so the screen is usable while the
        // request is pending.
        com.ads.control.admob.AdmobAds.getInstance().loadNativeAd(
            this,
            "ca-app-pub-0000000000000000/0000000001",
            object : NativeAdCallback() {
                override fun onAdFailedToLoad(
                    adError: LoadAdError?
                ) {
                    super.onAdFailedToLoad(adError)
                    Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                    // The safe call means nothing is hidden when the frame lookup gives null.
                    findViewById<FrameLayout>(CaloR.id.flAdsNative)?.setGone()
                }

                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    super.onNativeAdLoaded(unifiedNativeAd)
                    // The ad is wrapped with the head-media layout and handed over with the
                    // container and shimmer views, and AdManager builds the visible ad from them.
                    AdManager.getInstance().populateNativeAdView(
                        this@GuideInputDataActivity,
                        NativeAdItem(
                            R.layout.ads_native_head_media,
                            unifiedNativeAd
                        ),
                        findViewById(CaloR.id.flNativeContainer),
                        findViewById(CaloR.id.shimmerNativeAd)
                    )
                }
            }
        )
    }
}
