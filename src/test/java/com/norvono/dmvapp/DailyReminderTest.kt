/*
 * Robolectric tests for the daily reminder. The first sets 07:30 through SettingsActivity, fires
 * AlarmReceiver to check the notification, then turns the reminder off. The second shows that a
 * boot broadcast reschedules the saved time through BootReceiver. The third checks that
 * setDailyReminder rolls a time already past to the next day.
 */
package com.norvono.dmvapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.norvono.dmvapp.ui.SettingsActivity
import com.norvono.dmvapp.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTimePickerDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DailyReminderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every read fetches the service again instead of keeping one instance.
     */
    private val alarmManager get() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val alarms get() = shadowOf(alarmManager)
    /**
     * The test uses BootReceiver's enabled setting as the sign that a reminder will be rescheduled
     * after a reboot.
     */
    private val boot = ComponentName(context, BootReceiver::class.java)

    /**
     * Only the explicit ENABLED state counts. The DEFAULT state, which takes the manifest's value,
     * reads as not enabled here.
     */
    private fun bootEnabled() = context.packageManager.getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED

    @Test
    fun reminderIsScheduledFiresAndTurnsOff() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val reminder = activity.findViewById<View>(R.id.reminder)
        assertEquals(context.getString(R.string.turned_off), reminder.findViewById<TextView>(R.id.spinner).text.toString())

        reminder.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.time).performClick()
        val picker = ShadowTimePickerDialog.getLatestDialog() as android.app.TimePickerDialog
        // updateTime sets the picker to 07:30, and clicking the positive button delivers that time
        // to the screen's listener.
        picker.updateTime(7, 30)
        picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick()
        // The minutes and single-digit hour are shown with two digits, as in "07:30".
        assertEquals("Every day at 07:30", reminder.findViewById<TextView>(R.id.spinner).text.toString())

        // Robolectric keeps alarms per AlarmManager: read the one the screen used
        val screenAlarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        val alarm = screenAlarms.nextScheduledAlarm!!
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at[Calendar.HOUR_OF_DAY])
        assertEquals(30, at[Calendar.MINUTE])
        // The first trigger must lie between 1 ms and one day ahead. This holds whichever side of
        // 07:30 the test happens to run.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1..AlarmManager.INTERVAL_DAY)
        assertTrue(bootEnabled())

        // the alarm posts the reminder on its channel (from API 26 the channel holds sound and vibration)
        context.sendBroadcast(Intent(context, AlarmReceiver::class.java))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val manager = context.getSystemService(NotificationManager::class.java)
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).contentTitle)
        assertEquals("Daily Schedule", notification.channelId)
        assertTrue(manager.getNotificationChannel("Daily Schedule") != null)

        reminder.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.off).performClick()
        assertEquals(context.getString(R.string.turned_off), reminder.findViewById<TextView>(R.id.spinner).text.toString())
        // Turning the reminder off must both remove the alarm and disable the boot receiver.
        assertNull(screenAlarms.nextScheduledAlarm)
        assertTrue(!bootEnabled())
    }

    @Test
    fun bootSchedulesTheSavedReminderAgain() {
        // Calling PreferenceUtil directly saves the time and schedules on the application's
        // AlarmManager, the one that alarms reads.
        PreferenceUtil.setDailyReminder(context, 21, 15)
        // a reboot loses the alarm but keeps the enabled receiver
        alarms.scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation) }
        assertNull(alarms.nextScheduledAlarm)
        // setComponent delivers the boot broadcast only to BootReceiver.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val at = Calendar.getInstance().apply { timeInMillis = alarms.nextScheduledAlarm!!.triggerAtTime }
        assertEquals(21, at[Calendar.HOUR_OF_DAY])
        assertEquals(15, at[Calendar.MINUTE])
    }

    @Test
    fun aTimeAlreadyPastRollsToTomorrow() {
        // Worked example at 10:00:30. An offset of -2 minutes gives 09:58, which is past, so it
        // rolls to tomorrow: the wait is a day minus 2.5 minutes, within a day minus 3 minutes to
        // a day minus 2 minutes. An offset of +2 minutes gives 10:02 with seconds zeroed, so the
        // wait is 1.5 minutes, within 1 to 2 minutes.
        val minute = 60_000L
        for ((offset, expected) in listOf(-2 * minute to AlarmManager.INTERVAL_DAY - 2 * minute, 2 * minute to 2 * minute)) {
            val time = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() + offset }
            PreferenceUtil.setDailyReminder(context, time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE])
            val wait = alarms.nextScheduledAlarm!!.triggerAtTime - System.currentTimeMillis()
            assertTrue("$offset: $wait", wait in expected - minute..expected)
        }
    }
}
