/*
 * Shows one or more splash-screen ads and then sends the user to the next screen. onCreate waits
 * for billing to be ready and then calls loadInterSplash3. That method fetches remote config and
 * picks a loading strategy from the INTER_SPLASH_3 key. Any other value drops to loadInterSplash2,
 * which reads INTER_SPLASH_2, and from there to loadSplashAd. Every loader shares adCallback, and
 * each of its ending events leads to routeNext, either directly or after a chained ad closes.
 * adFinished records that the splash ad failed or was dismissed. routeNext reads preference flags
 * to pick the next screen and then finishes the activity.
 */
package com.velritra.calories.function.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.caloriescounter.tracker.healthy.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.language.SetLanguageActivity
import app.options.AdPlacement
import app.options.Navigator
import app.options.showAppOpenAd
import app.options.stringOrDefault
import prefs.PreferenceHelper
import ads.AdCallback
import ads.AdManager
import locale.LocaleHelper
import billing.BillingManager

class SplashActivity : AppCompatActivity() {

    /**
     * Last-resort loader, reached only when both remote keys hold neither "sametime" nor
     * "alternate". The load is deferred through runWhenReady. It passes true where the multi-unit
     * loaders pass false.
     */
    private fun loadSplashAd() {
        AdManager.getInstance().runWhenReady {
            AdManager.getInstance().loadSplash(
                this,
                "ca-app-pub-0000000000000000/1111111111",
                TIME_OUT_LOAD_AD, TIME_TO_SHOW_AD_AFTER_LOAD, true, adCallback
            )
        }
    }

    /**
     * Starts false and is set true only in onAdFailed and onAdDismissed. It is read only by the
     * first delayed ad in onResume, so a close from that ad before the splash ad resolves does not
     * leave the splash screen.
     */
    private var adFinished = false
    /**
     * Shared by every loader, so all strategies end in the same routing.
     */
    private val adCallback = object : AdCallback() {

        // Routing waits for the fallback ad's close rather than happening here.
        override fun onAdFailed() {
            super.onAdFailed()
            adFinished = true
            AdManager.getInstance().showFallbackAd(this@SplashActivity, object : AdCallback() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    routeNext()
                }
            })
        }

        override fun onAdImpression() {
            super.onAdImpression()

        }

        // A shown splash ad chains showAdAfterShown; only that ad's close routes onward.
        override fun onAdShown() {
            super.onAdShown()
            AdManager.getInstance()
                .showAdAfterShown(this@SplashActivity, object : AdCallback() {
                    override fun onAdClosed() {
                        super.onAdClosed()
                        routeNext()
                    }
                })
        }

        // Marks the splash as finished before chaining showNextAd, whose close routes onward.
        override fun onAdDismissed() {
            super.onAdDismissed()

            adFinished = true
            AdManager.getInstance().showNextAd(this@SplashActivity, object : AdCallback() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    routeNext()
                }
            })
        }

        override fun onAdClosed() {
            super.onAdClosed()
            routeNext()
        }
    }

    companion object {
        /**
         * 30000 ms is the load timeout and 5000 ms is the show delay; every loader receives both
         * values.
         */
        private const val TIME_OUT_LOAD_AD = 30000L
        private const val TIME_TO_SHOW_AD_AFTER_LOAD = 5000L
    }

    /**
     * Example: if the language flag reads false, it is written true and SetLanguageActivity opens.
     * Otherwise, if "on_boarding" is false or missing (default false), onboarding opens. If it is
     * true, the presence of "personal-data" chooses main over guide input.
     */
    private fun routeNext() {
        if (PreferenceHelper.getInstance().get("prefs_have_picked_language", Boolean::class.java)
        ) {
            if (!PreferenceHelper.getInstance().get(
                    "on_boarding",
                    Boolean::class.java, false
                )
            ) {
                Navigator.openOnBoarding(this@SplashActivity)
            } else if (PreferenceHelper.getInstance().contains("personal-data")) {
                // Personal data is loaded before the main screen opens.
                CaloApplication.getInstance().getPersonalData()
                Navigator.openMain(this@SplashActivity)
            } else {
                Navigator.openGuideInput(this@SplashActivity)
            }
        } else {
            PreferenceHelper.getInstance().put("prefs_have_picked_language", true)
            startActivity(Intent(this@SplashActivity, SetLanguageActivity::class.java))
        }
        // Runs in every branch, so the splash is not left on the back stack.
        finish()
    }

    /**
     * addOnCompleteListener fires whether the fetch succeeds or fails, so ad loading still
     * proceeds, using the XML defaults or earlier values.
     */
    private fun fetchRemoteConfig(onFetched: () -> Unit) {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        val settings = remoteConfigSettings {

        }
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            onFetched.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        showAppOpenAd()
        // If billing has not finished initialising, waitForInit receives the same loader together
        // with 5000.
        if (BillingManager.getInstance().initBillingFinish) {
            loadInterSplash3()
        } else {
            BillingManager.getInstance().waitForInit(
                { loadInterSplash3() },
                5000
            )
        }
    }

    /**
     * Schedules three delayed ads, each with 1000. Only the first checks adFinished before
     * routing.
     */
    override fun onResume() {
        super.onResume()
        AdManager.getInstance().showAfterDelay(this, object : AdCallback() {
            override fun onAdClosed() {
                super.onAdClosed()
                if (adFinished) {
                    routeNext()
                }
            }
        }, 1000)

        AdManager.getInstance().showAfterDelay2(this, object : AdCallback() {
            override fun onAdClosed() {
                super.onAdClosed()
                routeNext()
            }
        }, 1000)

        AdManager.getInstance().showAfterDelay3(this, object : AdCallback() {
            override fun onAdClosed() {
                super.onAdClosed()
                routeNext()
            }
        }, 1000)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Ends the whole process after the default back handling, instead of returning to a
        // previous screen.
        Runtime.getRuntime().exit(0)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context for the chosen locale. The !! throws if newBase is null.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase!!))
    }
    private fun loadInterSplash2() {
        fetchRemoteConfig {
            // stringOrDefault supplies "old" as the fallback, which reaches the else branch.
            val configValue = stringOrDefault(
                Firebase.remoteConfig
                    .getString(AdPlacement.INTER_SPLASH_2.key),
                "old"
            )

            // The remote value selects how the splash ads are loaded; any other value falls back to loadSplashAd
            when (configValue) {
                "sametime" -> {
                    // Two units are used, and the second is the same unit that loadSplashAd loads.
                    AdManager.getInstance().loadSameTime(
                        this,
                        "ca-app-pub-0000000000000000/2222222222",
                        "ca-app-pub-0000000000000000/1111111111",
                        TIME_OUT_LOAD_AD,
                        TIME_TO_SHOW_AD_AFTER_LOAD,
                        false,
                        adCallback
                    )
                }

                "alternate" -> {
                    AdManager.getInstance().loadAlternate(
                        this,
                        "ca-app-pub-0000000000000000/2222222222",
                        "ca-app-pub-0000000000000000/1111111111",
                        TIME_OUT_LOAD_AD,
                        TIME_TO_SHOW_AD_AFTER_LOAD,
                        false,
                        adCallback
                    )
                }

                else -> {
                    loadSplashAd()
                }
            }
        }
    }
    /**
     * First tier of the cascade.
     */
    private fun loadInterSplash3() {
        fetchRemoteConfig {
            val configValue = stringOrDefault(
                Firebase.remoteConfig
                    .getString(AdPlacement.INTER_SPLASH_3.key),
                "old"
            )

            // Example: with "old" in both keys, this fetch leads to loadInterSplash2, which
            // fetches config again and then calls loadSplashAd. That gives two fetchAndActivate
            // calls before any ad loads.
            when (configValue) {
                "sametime" -> {
                    AdManager.getInstance().loadSameTimeThree(
                        this,
                        "ca-app-pub-0000000000000000/3333333333",
                        "ca-app-pub-0000000000000000/2222222222",
                        "ca-app-pub-0000000000000000/1111111111",
                        TIME_OUT_LOAD_AD,
                        TIME_TO_SHOW_AD_AFTER_LOAD,
                        false,
                        adCallback
                    )
                }

                "alternate" -> {
                    // Unlike the other multi-unit loaders, this call passes no boolean.
                    AdManager.getInstance().loadAlternateThree(
                        this,
                        "ca-app-pub-0000000000000000/3333333333",
                        "ca-app-pub-0000000000000000/2222222222",
                        "ca-app-pub-0000000000000000/1111111111",
                        TIME_OUT_LOAD_AD,
                        TIME_TO_SHOW_AD_AFTER_LOAD,
                        adCallback
                    )
                }

                else -> {
                    // Drops to the second tier, which performs its own fetchRemoteConfig call.
                    loadInterSplash2()
                }
            }
        }
    }
}
