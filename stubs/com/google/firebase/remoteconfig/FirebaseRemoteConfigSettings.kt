// Stand-in for Firebase Remote Config's settings (the app sets none).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings {
    class Builder {
        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
