/*
 * Routes a tapped OneSignal push notification to an activity chosen from its additional data. A
 * "screen" value selects the practice, question bank, exam, home or traffic-sign screen. Any other
 * value, a missing key or missing data opens MainActivity. Every launch uses the context passed to
 * the constructor, which App supplies as the application context.
 */
package com.norvono.dmvapp

import android.content.Context
import android.content.Intent
import android.util.Log
import com.norvono.dmvapp.ui.MainActivity
import com.norvono.dmvapp.ui.exam.ExamActivity
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.ui.question_bank.QuestionBankActivity
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignMenuActivity
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import org.json.JSONObject

class NotificationOpenedHandler(
    val context: Context
) : OneSignal.OSNotificationOpenedHandler {

    // This fires when a notification is opened by tapping on it.
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        val actionType = result!!.action.type
        val data: JSONObject? = result.notification.additionalData

        data?.let {
            // optString with a null fallback yields null when the key is absent, which sends
            // control to the run block below. For example, {"screen":"exam"} opens ExamActivity,
            // while {"screen":"quiz"} falls to the else branch.
            data.optString("screen", null)?.let {
                Log.i("OneSignalExample", "customkey set with value: $it")

                val appIntent = when (it) {
                    "practice" -> {
                        Intent(context, PracticeActivity::class.java)
                    }
                    "bank" -> {
                        Intent(context, QuestionBankActivity::class.java)
                    }
                    "exam" -> {
                        Intent(context, ExamActivity::class.java)
                    }
                    "home" -> {
                        Intent(context, MainActivity::class.java)
                    }
                    "sign" -> {
                        Intent(context, TrafficSignMenuActivity::class.java)
                    }
                    else -> {
                        Intent(context, MainActivity::class.java)
                    }
                }
                // NEW_TASK is needed because the launch comes from a non-activity context;
                // REORDER_TO_FRONT brings an existing instance of the target forward instead of
                // stacking a new one.
                appIntent.flags =
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(appIntent)
            } ?: run {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } ?: run {
            // With no additional data, an action-button press is only logged; the app still opens
            // on MainActivity.
            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionId)
            }
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }


}
