/*
 * Receives new messaging tokens and only passes them on to the base class.
 */
package com.velritra.calories.core

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
