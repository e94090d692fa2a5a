/*
 * Base for application-scoped view models; logNonFatal reports a caught exception to Firebase
 * Crashlytics as a non-fatal event.
 */
package com.norvono.dmvapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics

open class BaseViewModel(private val appContext: Application) :
    AndroidViewModel(appContext) {

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    fun logNonFatal(e: Exception) {
        crashlytics.recordException(e)
    }

}
