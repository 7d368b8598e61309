/*
 * Runs the onboarding pager. init builds an empty fragment adapter, wires the Next button and the
 * page callback, then fills the pager with one fragment per page from OptionLabels. Next moves
 * forward one page, and on the last page it opens the guide input screen and closes this one. A
 * native ad is requested alongside, and its slot is hidden when the user has purchased, when the
 * gate is off, or when loading fails.
 */
package com.velritra.calories.function.onboarding

import adlisteners.NativeAdCallback
import admodels.NativeAdItem
import ads.AdManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.ui2.BaseActivity
import app.ui2.FragmentListAdapter
import billing.BillingManager
import com.ads.control.admob.AdmobAds
import com.caloriescounter.tracker.healthy.R
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import config.FeatureGate
import intro.OnBoardingFragment
import com.facebook.shimmer.ShimmerFrameLayout
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import viewpager.dots.ViewPager2Attacher
import prefs.PreferenceHelper
import app.options.AdPlacement
import app.options.Navigator
import app.options.OptionLabels
import app.options.intOrDefault
import app.options.setGone

class OnBoardingActivity : BaseActivity() {

    private lateinit var pagerAdapter: FragmentListAdapter
    /**
     * Caption text and image value for each page; index i matches pager position i, and the page
     * callback reads it by that position.
     */
    private var onBoardingItems: List<Pair<String, Int>> = emptyList()
    /**
     * Each view getter calls findViewById on every access instead of keeping a cached reference.
     */
    private val vpOnBoarding: ViewPager2 get() = findViewById(R.id.vpOnBoarding)
    private val dotsIndicator: DotsIndicator get() = findViewById(R.id.dotsIndicator)
    private val tvNext: View get() = findViewById(R.id.tvNext)
    private val tvContent: TextView get() = findViewById(R.id.tvContent)
    private val flAdsNative: FrameLayout get() = findViewById(R.id.flAdsNative)
    private val flAds: FrameLayout get() = findViewById(R.id.flAds)
    private val shimmerFrameLayout: ShimmerFrameLayout get() = findViewById(R.id.shimmerFrameLayout)

    override fun getLayoutId(): Int = R.layout.activity_on_boarding

    /**
     * Order matters: pagerAdapter must exist before loadPages calls setFragments. The on_boarding
     * flag is written when the screen opens, not when it completes, so it is set even if the user
     * leaves early.
     */
    override fun init() {
        setupViewPager()
        setupListeners()
        loadPages()
        loadNativeAd()
        PreferenceHelper.getInstance().put("on_boarding", true)
    }

    private fun setupViewPager() {
        pagerAdapter = FragmentListAdapter(this)
        vpOnBoarding.adapter = pagerAdapter
        ViewPager2Attacher().attach(dotsIndicator, vpOnBoarding)
    }

    private fun setupListeners() {
        tvNext.setOnClickListener {
            val currentPosition = vpOnBoarding.currentItem
            // With three pages, positions run 0 to 2. A tap at position 2 equals totalItems - 1
            // and finishes onboarding; any earlier tap moves one page forward.
            val totalItems = vpOnBoarding.adapter?.itemCount.intOrDefault()
            if (currentPosition == totalItems - 1) {
                completeOnboarding()
            } else {
                vpOnBoarding.currentItem = currentPosition + 1
            }
        }

        vpOnBoarding.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the caption under the pager in step with swipes as well as with Next taps.
                tvContent.text = onBoardingItems[position].first
            }
        })
    }

    private fun loadPages() {
        onBoardingItems = OptionLabels.getOnboardingPages(this)

        val fragments: List<Fragment> = onBoardingItems.map { (content, image) ->
            val bundle = bundleOf(
                "content" to content,
                "image" to image,
            )
            OnBoardingFragment.newInstance(bundle)
        }

        pagerAdapter.setFragments(fragments)
        // Sets the first caption directly. Reading index 0 requires getOnboardingPages to return
        // at least one page.
        tvContent.text = onBoardingItems[0].first
    }

    private fun loadNativeAd() {
        // No ad is requested for buyers or when the NATIVE_ONBOARDING gate is off, and in either
        // case the whole flAdsNative container is hidden.
        if (!BillingManager.getInstance().isPurchased() &&
            FeatureGate.isEnabled(AdPlacement.NATIVE_ONBOARDING.key)
        ) {
            AdmobAds.getInstance().loadNativeAd(
                this,
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                object : NativeAdCallback() {
                    override fun onAdFailedToLoad(e: LoadAdError?) {
                        super.onAdFailedToLoad(e)
                        flAdsNative.setGone()
                    }

                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        super.onNativeAdLoaded(unifiedNativeAd)
                        // Renders the loaded ad with the ads_native_on_boarding layout into flAds,
                        // passing shimmerFrameLayout along to AdManager.
                        AdManager.getInstance().populateNativeAdView(
                            this@OnBoardingActivity,
                            NativeAdItem(R.layout.ads_native_on_boarding, unifiedNativeAd),
                            flAds,
                            shimmerFrameLayout,
                        )
                    }
                },
            )
        } else {
            flAdsNative.setGone()
        }
    }

    private fun completeOnboarding() {
        Navigator.openGuideInput(this)
        // finish removes this activity from the back stack, so Back from the guide screen does not
        // return to onboarding.
        finish()
    }
}
