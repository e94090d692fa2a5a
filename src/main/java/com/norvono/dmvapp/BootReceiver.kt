package com.norvono.dmvapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norvono.dmvapp.util.PreferenceUtil
import java.util.Calendar

/**
 * Alarms do not survive a reboot: this schedules the saved daily reminder again. AlarmReceiver
 * enables it only while a reminder is set.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && PreferenceUtil.isDailyReminderActive(context)) {
            val time = PreferenceUtil.getDailyReminder(context)
            PreferenceUtil.setDailyReminder(context, time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE])
        }
    }
}
