/*
 * Application class that sets up process-wide services at startup and exposes itself through a
 * static accessor. onCreate stores the instance, then sets up analytics, crash reporting and
 * remote config, opens the database, loads the saved unit, starts billing with three subscription
 * ids and finally configures ads. The base context and every getApplicationContext result are
 * wrapped by LocaleHelper, so resources resolved through them follow the app's chosen locale. The
 * user profile is read lazily from preferences and cached in memory.
 */
package com.velritra.calories

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import com.ads.control.admob.AppOpenManager
import com.ads.control.admob.AdmobAds
import com.caloriescounter.tracker.healthy.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.velritra.calories.function.buy_subs.BuySubsActivity
import com.velritra.calories.function.privacy.PrivacyActivity
import com.velritra.calories.function.splash.SplashActivity
import com.velritra.calories.room.AppDatabase
import buildinfo.AppConfig
import com.google.firebase.ktx.Firebase
import base.AppBase
import locale.LocaleHelper
import model.UserProfile
import adconfig.AdConfig
import adconfig.AdConfigKey
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import prefs.PreferenceHelper
import startup.ContextInit
import ads.AdManager
import billing.BillingManager

class CaloApplication : AppBase() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: CaloApplication? = null

        /**
         * Throws a NullPointerException if called before onCreate has stored the instance, so it
         * must not be used from code that runs earlier.
         */
        fun getInstance(): CaloApplication = instance!!
    }

    /**
     * Profile cache, null until getPersonalData loads it or setPersonalData fills it.
     */
    private var personalData: UserProfile? = null
    var unit: Int = 0
    private val localeManager = LocaleHelper
    var remoteConfig: FirebaseRemoteConfig? = null
        private set

    private fun initAds() {
        AdManager.getInstance().init(this, AdConfig(
            this,
            0,
            if (AppConfig.build_debug) "develop" else "production"
        ).apply {
            setConfigKey(AdConfigKey("YOUR_APP_TOKEN"))
            setAdUnitId("YOUR_AD_UNIT_ID")
        }, false)

        AppOpenManager.getInstance().apply {
            enableAppResume()
            disableAppResumeWithActivity(BuySubsActivity::class.java)
            disableAppResumeWithActivity(SplashActivity::class.java)
            disableAppResumeWithActivity(PrivacyActivity::class.java)
        }

        AdmobAds.getInstance().apply {
            M0(true)
            N0(true)
            L0(true)
        }
    }

    private fun initSubscriptions() {
        BillingManager.getInstance().initBilling(instance, arrayListOf(), arrayListOf(
            "calories.vip.weekly.trial3",
            "calories.vip.monthly.trial3",
            "calories.vip.yearly.trial3"
        ))
    }

    private fun initFirebase() {
        ContextInit.init(applicationContext)
        FirebaseAnalytics.getInstance(applicationContext).setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings { }
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(configSettings)
        // Only an exception thrown by the call itself lands in the catch and is logged as an
        // analytics event; the returned task is not awaited, so startup goes on whether or not the
        // fetched values arrive.
        try {
            remoteConfig.fetchAndActivate()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseAnalytics.getInstance(applicationContext).logEvent("fetch_remote_config_false", Bundle())
        }
        this.remoteConfig = remoteConfig
    }

    override fun onCreate() {
        super.onCreate()
        // Must come first: initSubscriptions passes this field, and getInstance fails until it is
        // set.
        instance = this
        initFirebase()
        AppDatabase.getInstance()
        // Saved unit preference, 0 when nothing was stored.
        unit = PreferenceHelper.getInstance().get("unit", Int::class.java, 0)
        initSubscriptions()
        initAds()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeManager.updateConfiguration(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(localeManager.wrapContext(base))
    }

    /**
     * Each call returns a locale-wrapped context, so code using the application context also gets
     * localized resources.
     */
    override fun getApplicationContext(): Context {
        return LocaleHelper.applyLocale(super.getApplicationContext())
    }

    fun getPersonalData(): UserProfile? {
        // Reads preferences only while the cache is null; if the lookup yields null, the next call
        // reads again.
        if (personalData == null) {
            personalData = PreferenceHelper.getInstance().get("personal-data", UserProfile::class.java)
        }
        return personalData
    }

    /**
     * Replaces only the in-memory copy; later getPersonalData calls return it without reading
     * preferences.
     */
    fun setPersonalData(profile: UserProfile) {
        personalData = profile
    }
}
