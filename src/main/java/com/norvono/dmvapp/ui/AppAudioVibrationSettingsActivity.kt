/*
 * Shows two switches that read and write the app's own sound and vibration preferences through
 * PreferenceUtil, so a change takes effect as soon as a switch is flipped, with no save step. The
 * up arrow in the toolbar closes the screen.
 */
package com.norvono.dmvapp.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.norvono.dmvapp.R
import com.norvono.dmvapp.util.PreferenceUtil

class AppAudioVibrationSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_vibration_settings)
        setSupportActionBar(findViewById(R.id.toolBar))
        setTitle(R.string.app_audio_vibration_title)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val notificationSound = findViewById<SwitchCompat>(R.id.notification_sound_switch)
        val notificationVibration = findViewById<SwitchCompat>(R.id.notification_vibration_switch)

        // The stored values are applied before the listeners are attached, so setting them here
        // does not write back to the preferences.
        notificationSound.isChecked = PreferenceUtil.getAppSound(applicationContext)
        notificationVibration.isChecked = PreferenceUtil.getAppVibration(applicationContext)

        notificationSound.setOnCheckedChangeListener { _, isChecked ->
            PreferenceUtil.setAppSound(applicationContext, isChecked)
        }

        notificationVibration.setOnCheckedChangeListener { _, isChecked ->
            PreferenceUtil.setAppVibration(applicationContext, isChecked)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, but the call still falls through to the superclass
        // for every item.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

}
