/*
 * Sets up process-wide services at startup: ThreeTen time-zone data, OneSignal push with the
 * handler for opened notifications, and, on Android 8 and later, the "Daily Schedule" channel that
 * the daily reminder posts to. Every base context and configuration change also passes through
 * LocaleManager.
 */
package com.norvono.dmvapp

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.norvono.dmvapp.util.LocaleManager
import com.jakewharton.threetenabp.AndroidThreeTen
import com.onesignal.OneSignal

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must run before any ThreeTen date-time API is used.
        AndroidThreeTen.init(this@App)

        //OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setNotificationOpenedHandler(NotificationOpenedHandler(applicationContext))
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)

        // The channel AlarmReceiver posts the daily reminder to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id string must match the one in AlarmReceiver's builder; creating a channel that
            // already exists keeps the user's changes to it.
            val channel = NotificationChannel("Daily Schedule", getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(base!!))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
    }

    companion object {
        const val TAG = "App"
    }

}
