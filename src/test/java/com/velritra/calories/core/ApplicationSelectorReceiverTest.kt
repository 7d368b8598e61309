/*
 * Sends broadcasts to ApplicationSelectorReceiver and checks its static componentFound flag: true
 * after an intent with EXTRA_CHOSEN_COMPONENT, false after one with an unrelated extra, so each
 * broadcast overwrites the flag.
 */
package com.velritra.calories.core

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApplicationSelectorReceiverTest {
    @Test
    fun recordsWhetherTheChooserPickedAComponent() {
        val app = RuntimeEnvironment.getApplication()
        fun send(key: String, value: android.os.Parcelable) {
            app.sendBroadcast(Intent(app, ApplicationSelectorReceiver::class.java).putExtra(key, value))
            // Idling the main looper delivers the broadcast before the flag is read.
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("p", "p.C"))
        assertEquals(true, ApplicationSelectorReceiver.componentFound)
        send("k", Intent())
        assertEquals(false, ApplicationSelectorReceiver.componentFound)
    }
}
