package com.velritra.calories.core

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class ApplicationSelectorReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Static and kept across broadcasts. It reflects only the last extra examined, so a later
         * non-ComponentName value resets it to false. It is not reset when the intent or extras
         * are null.
         */
        var componentFound = false
            /**
             * Function that will tells if the target component has been found (after a [.onReceive] result)
             * @return boolean if target component is found
             */
            get() = field

    }

    /**
     * Function that filter receiving Intent
     * @param context Context
     * @param intent Intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        println("appdev: BroadcastReceiver, onReceive")
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                val keys: Set<String>? = bundle.keySet()
                if (keys != null) {
                    for (key in keys) {
                        try {
                            @Suppress("DEPRECATION")
                            val component = intent.extras!!.get(key) as? ComponentName
                            componentFound =
                                component != null
                            println("appdev: BroadcastReceiver, component: $component")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
