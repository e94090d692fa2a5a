/*
 * Checks that the "screen" value in an opened notification's data picks the activity that starts.
 * Each payload goes to OneSignal.notificationOpened, and the next started activity is compared
 * with the expected one. An unknown screen, a missing screen or missing data all lead to
 * MainActivity.
 */
package com.norvono.dmvapp

import com.norvono.dmvapp.ui.MainActivity
import com.norvono.dmvapp.ui.exam.ExamActivity
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.ui.question_bank.QuestionBankActivity
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignMenuActivity
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationOpenedHandlerTest {

    @Test
    fun openedNotificationRoutesByItsScreen() {
        // The shadow records started intents, and nextStartedActivity takes one per payload, so
        // each pass of the loop checks only the intent its own payload produced.
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val routes = listOf(
            """{"data": {"screen": "exam"}}""" to ExamActivity::class.java,
            """{"data": {"screen": "bank"}}""" to QuestionBankActivity::class.java,
            """{"data": {"screen": "practice"}}""" to PracticeActivity::class.java,
            """{"data": {"screen": "sign"}}""" to TrafficSignMenuActivity::class.java,
            """{"data": {"screen": "home"}}""" to MainActivity::class.java,
            """{"data": {"screen": "unknown"}}""" to MainActivity::class.java,
            """{"data": {}}""" to MainActivity::class.java,
            """{"actionId": "open"}""" to MainActivity::class.java
        )
        for ((payload, screen) in routes) {
            // App gave OneSignal the handler when it started
            OneSignal.notificationOpened(JSONObject(payload))
            // The payload is used as the assertion message, so a failure names the route that went
            // wrong.
            assertEquals(payload, screen.name, application.nextStartedActivity.component!!.className)
        }
    }
}
