// Stand-in for Firebase's Kotlin entry object (receiver of Firebase.remoteConfig).
package com.google.firebase.ktx

object Firebase
