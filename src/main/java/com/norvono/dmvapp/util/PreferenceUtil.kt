/*
 * Every accessor opens the same private preferences file and writes with apply. apply updates the
 * in-memory values at once and writes to disk in the background, so a read right after a write in
 * this process already sees the new value. A per-locale key is its prefix plus the locale code:
 * the state index for "es" lives under "state_index_es". The reminder methods join the stored hour
 * and minute with alarm scheduling through AlarmReceiver.
 */
package com.norvono.dmvapp.util

import android.app.AlarmManager
import android.content.Context
import android.content.SharedPreferences
import com.norvono.dmvapp.AlarmReceiver
import java.util.Calendar

/**
 * The app's settings and progress, kept in one SharedPreferences file. Values that differ per
 * language (state, last practice question) are stored under a key that ends with the locale.
 */
object PreferenceUtil {
    /**
     * LOCALE_EN is also the value getLocale returns when no locale has been saved.
     */
    const val LOCALE_EN = "en"
    const val LOCALE_ES = "es"

    private const val PREFS_NAME = "dmv_prefs"
    private const val KEY_LOCALE = "locale"
    private const val KEY_STATE_INDEX = "state_index_"
    private const val KEY_QUESTION_INDEX = "question_index_"
    private const val KEY_FIRST_TIME = "first_time"
    private const val KEY_FIRST_OPEN = "first_open"
    private const val KEY_LIKE_DIALOG = "like_dialog_displayed"
    private const val KEY_SESSION_AD = "session_ad_displayed"
    private const val KEY_LAUNCH_COUNT = "launch_count"
    private const val KEY_APP_SOUND = "app_sound"
    private const val KEY_APP_VIBRATION = "app_vibration"
    private const val KEY_NOTIFICATION_SOUND = "notification_sound"
    private const val KEY_NOTIFICATION_VIBRATION = "notification_vibration"
    private const val KEY_REMINDER_ACTIVE = "reminder_active"
    private const val KEY_REMINDER_HOUR = "reminder_hour"
    private const val KEY_REMINDER_MINUTE = "reminder_minute"
    private const val KEY_EXAM_DATE = "exam_date"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The !! cannot fail on this key's own writes: a default is supplied, and within this object
     * only setLocale writes KEY_LOCALE, always with a non-null String.
     */
    fun getLocale(context: Context): String = prefs(context).getString(KEY_LOCALE, LOCALE_EN)!!

    fun setLocale(context: Context, locale: String) =
        prefs(context).edit().putString(KEY_LOCALE, locale).apply()

    /**
     * Returns 0 until a state is saved for this locale. Each locale keeps its own index, so
     * switching language does not carry the state choice over.
     */
    fun getStateIndex(context: Context, locale: String): Int =
        prefs(context).getInt(KEY_STATE_INDEX + locale, 0)

    fun setStateIndex(context: Context, locale: String, index: Int) =
        prefs(context).edit().putInt(KEY_STATE_INDEX + locale, index).apply()

    /**
     * Like the state index, this is kept separately for each locale and starts at 0.
     */
    fun getQuestionIndex(context: Context, locale: String): Int =
        prefs(context).getInt(KEY_QUESTION_INDEX + locale, 0)

    fun setQuestionIndex(context: Context, locale: String, index: Int) =
        prefs(context).edit().putInt(KEY_QUESTION_INDEX + locale, index).apply()

    /** True until the first run has saved a state and a language (setPrefsFirstTime). */
    fun isFirstTime(context: Context): Boolean = prefs(context).getBoolean(KEY_FIRST_TIME, true)

    fun setPrefsFirstTime(context: Context) =
        prefs(context).edit().putBoolean(KEY_FIRST_TIME, false).apply()

    fun setFirstOpen(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_FIRST_OPEN, value).apply()

    fun likeDialogDisplayed(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_LIKE_DIALOG, value).apply()

    fun setSessionAdDisplayed(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_SESSION_AD, value).apply()

    /**
     * Starts at 0. This object only stores the count it is given and never increments it itself.
     */
    fun getLaunchCount(context: Context): Int = prefs(context).getInt(KEY_LAUNCH_COUNT, 0)

    fun setLaunchCount(context: Context, count: Int) =
        prefs(context).edit().putInt(KEY_LAUNCH_COUNT, count).apply()

    /**
     * Sound and both notification settings default to true, so they are on until turned off. The
     * reminder flag defaults to false instead.
     */
    fun getAppSound(context: Context): Boolean = prefs(context).getBoolean(KEY_APP_SOUND, true)

    fun setAppSound(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_APP_SOUND, value).apply()

    fun getAppVibration(context: Context): Boolean =
        prefs(context).getBoolean(KEY_APP_VIBRATION, true)

    fun setAppVibration(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_APP_VIBRATION, value).apply()

    fun getNotificationSound(context: Context): Boolean =
        prefs(context).getBoolean(KEY_NOTIFICATION_SOUND, true)

    fun setNotificationSound(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_SOUND, value).apply()

    fun getNotificationVibration(context: Context): Boolean =
        prefs(context).getBoolean(KEY_NOTIFICATION_VIBRATION, true)

    fun setNotificationVibration(context: Context, value: Boolean) =
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_VIBRATION, value).apply()

    /** Saves the time and schedules the reminder daily from its next occurrence. */
    fun setDailyReminder(context: Context, hour: Int, minute: Int) {
        // The hour and minute must be saved before the next line, because getDailyReminder reads
        // them back from preferences rather than taking them as arguments.
        prefs(context).edit().putBoolean(KEY_REMINDER_ACTIVE, true)
            .putInt(KEY_REMINDER_HOUR, hour).putInt(KEY_REMINDER_MINUTE, minute).apply()
        // A time equal to the current moment also counts as past. For example, at 22:00 a reminder
        // set for 07:30 gives today at 07:30, which is not after now, so a day is added and the
        // first alarm fires tomorrow at 07:30.
        val next = getDailyReminder(context)
        // A time already past today rolls to tomorrow.
        if (!next.after(Calendar.getInstance())) next.add(Calendar.DAY_OF_MONTH, 1)
        // The alarm repeats every INTERVAL_DAY milliseconds after that first trigger.
        AlarmReceiver().setScheduleAlarm(context, next.timeInMillis, AlarmManager.INTERVAL_DAY)
    }

    fun cancelDailyReminder(context: Context) {
        // Only the active flag is cleared; the saved hour and minute stay, so a later read of
        // getDailyReminder still returns the old time.
        prefs(context).edit().putBoolean(KEY_REMINDER_ACTIVE, false).apply()
        AlarmReceiver().cancelAlarm(context)
    }

    fun isDailyReminderActive(context: Context): Boolean =
        prefs(context).getBoolean(KEY_REMINDER_ACTIVE, false)

    /** Today at the saved reminder time. */
    fun getDailyReminder(context: Context): Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, prefs(context).getInt(KEY_REMINDER_HOUR, 0))
        set(Calendar.MINUTE, prefs(context).getInt(KEY_REMINDER_MINUTE, 0))
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    /**
     * Stores whatever Long it is given. PlannerActivity reads this value back through
     * Instant.ofEpochMilli.
     */
    fun setExamDate(context: Context, timestamp: Long) =
        prefs(context).edit().putLong(KEY_EXAM_DATE, timestamp).apply()

    /** The exam date in epoch milliseconds; -1 when none is saved. */
    fun getExamDate(context: Context): Long = prefs(context).getLong(KEY_EXAM_DATE, -1)
}
