/*
 * Binds two switches to the notification sound and vibration preferences held by PreferenceUtil,
 * loading the saved values first and writing each change straight back. The up arrow in the
 * toolbar closes the screen.
 */
package com.norvono.dmvapp.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.norvono.dmvapp.R
import com.norvono.dmvapp.util.PreferenceUtil

class NotificationSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        setSupportActionBar(findViewById(R.id.toolBar))
        setTitle(R.string.app_audio_vibration_title)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val notificationSound = findViewById<SwitchCompat>(R.id.notification_sound_switch)
        val notificationVibration = findViewById<SwitchCompat>(R.id.notification_vibration_switch)

        // The checked state is set before the listeners exist, so loading the saved values does
        // not trigger a write.
        notificationSound.isChecked = PreferenceUtil.getNotificationSound(applicationContext)
        notificationVibration.isChecked = PreferenceUtil.getNotificationVibration(applicationContext)

        // Each flip is stored at once using the application context, which outlives this activity.
        notificationSound.setOnCheckedChangeListener { _, isChecked ->
            PreferenceUtil.setNotificationSound(applicationContext, isChecked)
        }

        notificationVibration.setOnCheckedChangeListener { _, isChecked ->
            PreferenceUtil.setNotificationVibration(applicationContext, isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item is handled here; super still runs afterwards, and its result is
        // returned.
        if (item.itemId == android.R.id.home)
            finish()

        return super.onOptionsItemSelected(item)
    }

}
