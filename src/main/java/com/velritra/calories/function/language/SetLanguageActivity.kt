/*
 * Lets the user pick an app language from a single-selection list, then applies it and routes
 * onward. init starts the native ad request, attaches an adapter that renders sectionLanguage, and
 * fills that section with preselection on row 0. The done button sets the locale from the selected
 * item and then finishes. It next opens onboarding, main or the guide input screen, depending on
 * stored preferences. A Remote Config value chooses how ads load, and all three load paths report
 * to the same adListener, which hides the ad frame or renders the ad.
 */
package com.velritra.calories.function.language

import admodels.AdError
import admodels.NativeAdItem
import ads.AdCallback
import ads.AdManager
import android.os.Build
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import app.language.picker.LanguageAdapter
import app.language.picker.LanguageItem
import app.language.picker.LanguageRegistry
import locale.LocaleHelper
import app.options.AdPlacement
import app.options.Navigator
import app.options.stringOrDefault
import app.options.setGone
import prefs.PreferenceHelper
import sections.ListSection
import sections.SectionedAdapter
import sections.SelectionMode
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import java.util.Locale
import com.velritra.calories.R as CaloR

class SetLanguageActivity : BaseViewModelActivity<BaseViewModel>() {

    /**
     * lazy gives one shared section object to the adapter, the list setup and the done handler, so
     * a selection made in the list is what the handler reads.
     */
    private val sectionLanguage by lazy { ListSection<LanguageItem>() }

    private var layoutRes: Int = R.layout.activity_set_language

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun init() {
        loadLanguageAd()
        setupRecyclerView()
        setupLanguageList()

        findViewById<AppCompatImageView>(CaloR.id.ivDone).setOnClickListener {
            // stringOrDefault keeps null out of the Locale constructor, which would throw on a null
            // language.
            LocaleHelper.setLocale(
                applicationContext,
                Locale(sectionLanguage.selectedItems.firstOrNull()?.symbol.stringOrDefault())
            )

            // A missing key reads as false, so a user with no stored flag is sent to onboarding.
            val onboardingDone = PreferenceHelper.getInstance()
                .get("on_boarding", Boolean::class.java, false)

            if (!onboardingDone) {
                Navigator.openOnBoarding(this)
            } else if (PreferenceHelper.getInstance().contains("personal-data")) {
                CaloApplication
                    .getInstance()
                    .getPersonalData()
                Navigator.openMain(this)
            } else {
                Navigator.openGuideInput(this)
            }

            // Finishing keeps back navigation from returning to the picker once the next screen
            // opens.
            finish()
        }
    }

    /**
     * The listener is built with the activity, but its callbacks look up views and so act only
     * after the layout is set.
     */
    private val adListener = object : AdCallback() {
        override fun onAdFailedToLoad(error: AdError?) {
            super.onAdFailedToLoad(error)
            findViewById<FrameLayout>(CaloR.id.flAdsNative)?.setGone()
        }

        override fun onNativeAdLoaded(nativeAd: NativeAdItem) {
            super.onNativeAdLoaded(nativeAd)
            AdManager.getInstance().populateNativeAdView(
                this@SetLanguageActivity,
                nativeAd,
                findViewById(CaloR.id.flNativeContainer),
                findViewById(CaloR.id.shimmerNativeAd)
            )
        }
    }

    private fun loadLanguageAd() {
        // Any value other than sametime or alternate, including the old default, takes the else
        // branch, which requests only the second of the two units.
        val loadMode = Firebase.remoteConfig
            .getString(AdPlacement.NATIVE_LANGUAGE_2.key).stringOrDefault("old")

        // The remote value picks how the two ad units are requested
        when (loadMode) {
            "sametime" -> AdManager.getInstance().loadNativeAdSametime(
                this,
                "ca-app-pub-0000000000000000/0000000002",
                "ca-app-pub-0000000000000000/0000000003",
                R.layout.ads_native_language,
                adListener
            )

            "alternate" -> AdManager.getInstance().loadNativeAdAlternate(
                this,
                "ca-app-pub-0000000000000000/0000000002",
                "ca-app-pub-0000000000000000/0000000003",
                R.layout.ads_native_language,
                adListener
            )

            else -> AdManager.getInstance().loadNativeAd(
                this,
                "ca-app-pub-0000000000000000/0000000003",
                R.layout.ads_native_language,
                adListener
            )
        }
    }

    private fun setupLanguageList() {
        // Before API 24 (N) the locales list is not available, so the single locale field is read
        // instead.
        val languageCode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resources.configuration.locales[0].language
            } else {
                resources.configuration.locale.language
            }

        val shownLanguages = LanguageRegistry.flagLanguages.toMutableList()
        val supportedLanguages = LanguageRegistry.allLanguages

        // A supported device language is moved or added to the top of the list
        var position = supportedLanguages.indexOfFirst { it.symbol == languageCode }
        if (position > -1) {
            var existingIndex = shownLanguages.indexOfFirst { it.symbol == languageCode }
            if (existingIndex > -1) {
                shownLanguages.add(0, shownLanguages.removeAt(existingIndex))
            } else {
                shownLanguages.add(0, supportedLanguages[position])
            }
        }
        sectionLanguage.setItems(shownLanguages)
        // Row 0 is preselected, which is the device language whenever that language is supported,
        // so done works without a tap.
        sectionLanguage.select(0)
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(CaloR.id.rvLanguage).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = SectionedAdapter().apply {
                addAdapter(LanguageAdapter())
                addSection(sectionLanguage)
                // Single selection matches the done handler, which reads only the first selected
                // item.
                setSelectionMode(SelectionMode.SINGLE)
            }
        }
    }
}
