/*
 * Posts a daily reminder notification when its alarm broadcast arrives, and schedules or cancels
 * that repeating alarm. setScheduleAlarm hands AlarmManager a PendingIntent (request code 1) aimed
 * at this receiver. Each firing reaches onReceive, which builds a notification on the "Daily
 * Schedule" channel; tapping it opens SplashActivity. Sound and vibration follow the
 * PreferenceUtil settings at the moment of firing. cancelAlarm rebuilds the same PendingIntent so
 * AlarmManager can match it, and both methods switch BootReceiver on or off along with the alarm.
 */
package com.norvono.dmvapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norvono.dmvapp.ui.SplashActivity
import com.norvono.dmvapp.util.PreferenceUtil

class AlarmReceiver : BroadcastReceiver() {

    private lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * Runs on every alarm firing; nothing in the incoming intent is read, so each broadcast
     * produces the same reminder.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        showDailyNotification(context!!)
    }

    /**
     * Show Daily Repeat Local notification
     */
    private fun showDailyNotification(context: Context) {

        val i = Intent(context, SplashActivity::class.java)
        // Android 12 (S) and later require a mutability flag on every PendingIntent, hence the
        // version split; either way a tap launches SplashActivity.
        val pIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context, -1, i,
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    context, -1, i,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

        // The channel id must equal the one App creates; auto-cancel removes the notification once
        // it is tapped.
        notificationBuilder =
            NotificationCompat.Builder(context, "Daily Schedule")
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.mipmap.ic_launcher
                    )
                )
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(context.getString(R.string.reminder_text))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(pIntent)
                .setAutoCancel(true) // cancel when clicked
                .setOnlyAlertOnce(true)

        notificationBuilder.setSound(getNotificationSound(context))
        notificationBuilder.setVibrate(getNotificationVibration(context))

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id -1 makes each new reminder replace the previous one instead of stacking,
        // and setOnlyAlertOnce keeps a replacement silent while the old one is still showing.
        notificationManager.notify(-1, notificationBuilder.build())
    }

    /**
     * time is the first trigger in wall-clock milliseconds and repeatTime is the interval;
     * RTC_WAKEUP wakes the device, and the inexact variant lets the system shift firings to batch
     * them.
     */
    fun setScheduleAlarm(context: Context, time: Long, repeatTime: Long) {

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val intent = Intent(context, AlarmReceiver::class.java)

        val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            time, repeatTime, pi
        )

        // Enables the BootReceiver component while an alarm is set; DONT_KILL_APP keeps the
        // running process alive through the state change.
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * This PendingIntent must match the one from setScheduleAlarm (same request code 1 and target
     * component) for cancel to find the alarm.
     */
    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context, 1,
                Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                context, 1,
                Intent(context, AlarmReceiver::class.java), PendingIntent.FLAG_CANCEL_CURRENT
            )
        }
        alarmManager.cancel(pi)

        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Uri.EMPTY stands for no sound when the preference is off.
     */
    private fun getNotificationSound(context: Context): Uri {
        var uri: Uri = Uri.EMPTY
        if (PreferenceUtil.getNotificationSound(context))
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        return uri
    }

    /**
     * Vibration patterns alternate wait and vibrate times in milliseconds: 500, 500, 500, 500
     * waits half a second, buzzes, pauses, then buzzes again. The single 0 pattern gives no buzz.
     */
    private fun getNotificationVibration(context: Context): LongArray {
        val ls = longArrayOf(0L)
        return if (PreferenceUtil.getNotificationVibration(context))
            longArrayOf(500, 500, 500, 500) else ls
    }

}
