/*
 * Drives the first-run screens one activity at a time and checks where each sends the user next.
 * The splash screen's target depends on three preference keys, which @Before removes so every test
 * starts like a first launch; tests then store values to move the route on. opened pops the next
 * started activity and requires the queue to be empty afterwards, so a screen that opens two
 * screens fails.
 */
package com.velritra.calories.function

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.caloriescounter.tracker.healthy.R
import com.velritra.calories.CaloApplication
import com.velritra.calories.function.input.GuideInputDataActivity
import com.velritra.calories.function.input.InputDataActivity
import com.velritra.calories.function.language.SetLanguageActivity
import com.velritra.calories.function.main.MainActivity
import com.velritra.calories.function.onboarding.OnBoardingActivity
import com.velritra.calories.function.privacy.PrivacyActivity
import com.velritra.calories.function.splash.SplashActivity
import locale.LocaleHelper
import model.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import android.app.Activity
import android.os.Looper.getMainLooper
import prefs.PreferenceHelper

/** Splash routing, language picker, onboarding, input guide and the privacy page. */
@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    private val prefs = PreferenceHelper.getInstance()

    // The helper is a process-wide singleton, so what one test stored is still there in the next.
    @Before
    fun firstStart() = listOf("prefs_have_picked_language", "on_boarding", "personal-data").forEach(prefs::remove)

    /**
     * setup runs create, start and resume; idling afterwards runs whatever those steps posted.
     */
    private fun <A : Activity> start(controller: ActivityController<A>): A =
        controller.setup().get().also { shadowOf(getMainLooper()).idle() }

    /** The one screen the activity opened (asserting it opened no other), or null. */
    private fun opened(activity: Activity): String? {
        // nextStartedActivity removes what it returns, so the second read sees the queue after the
        // first screen.
        val next = shadowOf(activity).nextStartedActivity?.component?.className
        assertNull(shadowOf(activity).nextStartedActivity)
        return next
    }

    /**
     * The splash must both finish itself and open exactly one screen.
     */
    private fun routeFromSplash(): String? {
        val splash = start(Robolectric.buildActivity(SplashActivity::class.java))
        assertTrue(splash.isFinishing)
        return opened(splash)
    }

    @Test
    fun firstStartOpensTheLanguagePicker() {
        assertEquals(SetLanguageActivity::class.java.name, routeFromSplash())
        // Routing to the picker already stores the picked-language flag, so the next start goes
        // past it, as the next test shows.
        assertTrue(prefs.get("prefs_have_picked_language", Boolean::class.java))
    }

    @Test
    fun laterStartsFollowOnboardingAndTheStoredProfile() {
        // Each stored key moves the splash one step on: language picked leads to onboarding,
        // onboarding seen to the input guide, a stored profile to main.
        prefs.put("prefs_have_picked_language", true)
        assertEquals(OnBoardingActivity::class.java.name, routeFromSplash())

        prefs.put("on_boarding", true)
        assertEquals(GuideInputDataActivity::class.java.name, routeFromSplash())

        prefs.put("personal-data", UserProfile().apply { age = 30 })
        assertEquals(MainActivity::class.java.name, routeFromSplash())
        // The application then reports the stored profile, age 30 included.
        assertEquals(30, CaloApplication.getInstance().getPersonalData()?.age)
    }

    @Test
    @Config(qualifiers = "de")
    fun languagePickerListsTheDeviceLanguageFirstAndStoresThePick() {
        // The de qualifier makes German the device language, so it heads the list with English
        // after it.
        val activity = start(Robolectric.buildActivity(SetLanguageActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.rvLanguage)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals(activity.getString(R.string.german), row(0).findViewById<TextView>(R.id.y1).text)
        assertEquals(activity.getString(R.string.english), row(1).findViewById<TextView>(R.id.y1).text)

        // Choosing English and confirming stores en as the locale, opens onboarding and finishes
        // the picker.
        row(1).performClick()
        activity.findViewById<View>(R.id.ivDone).performClick()
        shadowOf(getMainLooper()).idle()

        assertEquals("en", LocaleHelper.getLocale(activity).language)
        assertEquals(OnBoardingActivity::class.java.name, opened(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onboardingPagesOnAndTheLastPageOpensTheGuide() {
        val activity = start(Robolectric.buildActivity(OnBoardingActivity::class.java))
        val pager = activity.findViewById<ViewPager2>(R.id.vpOnBoarding)
        val next = activity.findViewById<View>(R.id.tvNext)
        assertEquals(3, pager.adapter!!.itemCount)
        // Merely opening onboarding sets on_boarding, so the splash will not route here again.
        assertTrue(prefs.get("on_boarding", Boolean::class.java))

        // The first two clicks page forward, to page 1 then page 2, without starting anything;
        // only the click on the last of the three pages opens the guide.
        next.performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertEquals(activity.getString(R.string.on_boarding_2), activity.findViewById<TextView>(R.id.tvContent).text)
        next.performClick()
        shadowOf(getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)

        next.performClick()
        assertEquals(GuideInputDataActivity::class.java.name, opened(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun guideStartOpensTheInputSteps() {
        val activity = start(Robolectric.buildActivity(GuideInputDataActivity::class.java))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flAdsNative).visibility)
        activity.findViewById<View>(R.id.tvStart).performClick()
        assertEquals(InputDataActivity::class.java.name, opened(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun privacyPageLoadsTheRequestedAddress() {
        // The host only supplies a context and a started intent; that intent, with its bundle_url
        // extra, is replayed to build the privacy page.
        val host = start(Robolectric.buildActivity(GuideInputDataActivity::class.java))
        PrivacyActivity.launchTermsOfService(host)
        val intent = shadowOf(host).nextStartedActivity
        val page = start(Robolectric.buildActivity(PrivacyActivity::class.java, intent))
        val web = page.findViewById<WebView>(R.id.wvPrivacy)
        // The WebView must load exactly the extra's address, which in turn must not be empty.
        assertEquals(intent.getStringExtra("bundle_url"), shadowOf(web).lastLoadedUrl)
        assertFalse(intent.getStringExtra("bundle_url").isNullOrEmpty())
    }
}
