/*
 * Each method writes one info line under the FbLogger tag. None of them uses its Context
 * parameter, so any context can be passed.
 */
package com.norvono.dmvapp.util

import android.content.Context
import android.util.Log

/**
 * Usage events. No analytics service is linked, so each event goes to the log.
 */
object FbLogger {
    private const val TAG = "FbLogger"

    fun logScreen(context: Context, screen: String) {
        Log.i(TAG, "screen: $screen")
    }

    fun logShare(context: Context) {
        Log.i(TAG, "share")
    }

    fun logFavouriteMark(context: Context, type: String, text: String, detail: String?) {
        Log.i(TAG, "favourite $type: $text ($detail)")
    }

    fun logLanguageSelection(context: Context, locale: String) {
        Log.i(TAG, "language: $locale")
    }

    fun logStateSelection(context: Context, state: String) {
        Log.i(TAG, "state: $state")
    }

    fun logExamResult(context: Context, locale: String, state: String, total: Int, correct: Int) {
        // Correct comes before total in the message. For example, total 46 and correct 38 for
        // locale "en" log as "exam <state> (en): 38 of 46".
        Log.i(TAG, "exam $state ($locale): $correct of $total")
    }
}
