// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The real SDK starts
// only with the maker's Firebase project keys, which this project does not hold; this one writes
// each recorded exception to the log. Only the members the app calls.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal exception", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
