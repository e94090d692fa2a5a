/*
 * Tests the settings screen. The state and language rows show stored preferences and change them.
 * Help items open a dialog, content screens, a mail and a share. Two switch screens store sound
 * and vibration values that a new instance reads back. Picking a state stores its index under both
 * locales. Picking Spanish recreates the activity through the same controller, so the recreated
 * instance is checked for its translated title and the values it kept.
 */
package com.norvono.dmvapp.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    /**
     * Each settings row includes a TextView with the id spinner that shows the current choice.
     */
    private fun spinner(activity: SettingsActivity, id: Int) =
        activity.findViewById<View>(id).findViewById<TextView>(R.id.spinner).text.toString()

    @Test
    fun settingsShowAndChangeStateAndLanguage() {
        // Index 43 is stored for English before the screen opens, so the shown state must come
        // from the preference.
        PreferenceUtil.setStateIndex(context, PreferenceUtil.LOCALE_EN, 43)
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        assertEquals("Texas", spinner(activity, R.id.state))
        assertEquals("English", spinner(activity, R.id.language))

        activity.findViewById<View>(R.id.state).performClick()
        val states = ShadowDialog.getLatestDialog()
        // Typing in the filter narrows the state list; "flo" must leave a single match.
        states.findViewById<EditText>(R.id.filter).setText("flo")
        val list = states.findViewById<RecyclerView>(R.id.recyclerView)
        // Laid out after filtering, so the one remaining row has a view holder to click.
        layOut(list)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Florida", spinner(activity, R.id.state))
        // The screen ran in English, yet the pick is stored for both locales, so switching
        // language keeps the state.
        assertEquals(9, PreferenceUtil.getStateIndex(context, PreferenceUtil.LOCALE_EN))
        assertEquals(9, PreferenceUtil.getStateIndex(context, PreferenceUtil.LOCALE_ES))

        activity.findViewById<View>(R.id.language).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.spanishLayout).performClick()
        // Idling lets the posted recreation run before the locale and the new instance are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PreferenceUtil.LOCALE_ES, PreferenceUtil.getLocale(context))
        // After the language switch, controller.get returns the recreated activity.
        val recreated = controller.get()
        assertEquals("Ajustes y ayuda", recreated.supportActionBar!!.title)
        assertEquals("Español", spinner(recreated, R.id.language))
        assertEquals("Florida", spinner(recreated, R.id.state))
    }

    @Test
    fun helpItemsOpenTheirScreens() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.disclaimer).performClick()
        val disclaimer = ShadowDialog.getLatestDialog() as AlertDialog
        // The disclaimer is an AlertDialog, so its text sits in the platform's message view.
        assertEquals(context.getString(R.string.disclaimer_string), disclaimer.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Each help item starts CommonVisitActivity; the action bar title shows which content was
        // asked for.
        for ((item, title) in listOf(R.id.forms to R.string.forms, R.id.offices to R.string.rto_offices, R.id.process to R.string.process_of_driving_licence)) {
            activity.findViewById<View>(item).performClick()
            // The intent that was started is used to build a new CommonVisitActivity, so its
            // extras are tested end to end.
            val screen = Robolectric.buildActivity(CommonVisitActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            assertEquals(context.getString(title), screen.supportActionBar!!.title)
        }

        // The rate row starts a chooser that wraps a message/rfc822 intent addressed to the
        // support email.
        activity.findViewById<View>(R.id.rate).performClick()
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, rate.action)
        val mail = rate.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals(context.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        activity.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(context.getString(R.string.share_string)))
    }

    @Test
    fun soundAndVibrationSwitchesKeepTheirValues() {
        // Each screen is paired with a reader of its two preferences; both screens use the same
        // switch ids.
        for ((screen, read) in listOf(
            NotificationSettingsActivity::class.java to { listOf(PreferenceUtil.getNotificationSound(context), PreferenceUtil.getNotificationVibration(context)) },
            AppAudioVibrationSettingsActivity::class.java to { listOf(PreferenceUtil.getAppSound(context), PreferenceUtil.getAppVibration(context)) }
        )) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            // Clicking the sound switch must store sound off and leave vibration on.
            activity.findViewById<View>(R.id.notification_sound_switch).performClick()
            assertEquals(listOf(false, true), read())
            // A new instance must set both switches from the stored values.
            val reopened = Robolectric.buildActivity(screen).setup().get()
            assertEquals(false, reopened.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.notification_sound_switch).isChecked)
            assertEquals(true, reopened.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.notification_vibration_switch).isChecked)
        }
    }
}
