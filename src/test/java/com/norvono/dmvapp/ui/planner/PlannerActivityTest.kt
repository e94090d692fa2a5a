/*
 * Drives the exam-date flow under Robolectric. AddPlannerActivity first refuses to confirm without
 * a date. It then accepts a day fed to its calendar listener, stores it through PreferenceUtil and
 * finishes. The intent it started is used to build PlannerActivity, which must show the saved date
 * and a practice counter that follows changes made in LocalQuestionsDataSource.
 */
package com.norvono.dmvapp.ui.planner

import android.widget.CalendarView
import android.widget.TextView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PlannerActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    @Test
    fun pickedDateIsSavedAndShownWithThePracticeProgress() {
        val add = Robolectric.buildActivity(AddPlannerActivity::class.java).setup().get()
        add.findViewById<TextView>(R.id.btConfirm).performClick()
        // Confirming before any day is picked shows the err_provide_date toast and leaves the
        // screen open.
        assertEquals(context.getString(R.string.err_provide_date), ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        // a day picked on the calendar
        val calendarView = add.findViewById<CalendarView>(R.id.calendarView)
        // CalendarView offers no public way to fire its date listener, so the test reads the
        // private delegate and its listener by reflection and calls onSelectedDayChange itself;
        // the lookup depends on those private field names.
        val delegate = ReflectionHelpers.getField<Any>(calendarView, "mDelegate")
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(delegate, "mOnDateChangeListener")
            .onSelectedDayChange(calendarView, 2027, Calendar.MARCH, 15)
        add.findViewById<TextView>(R.id.btConfirm).performClick()
        // The date is kept as epoch millis, so it is turned back into a Calendar in the default
        // zone and only year, month and day are compared; months are zero-based, so MARCH is 2.
        val saved = Calendar.getInstance().apply { timeInMillis = PreferenceUtil.getExamDate(context) }
        assertEquals(listOf(2027, Calendar.MARCH, 15), listOf(saved[Calendar.YEAR], saved[Calendar.MONTH], saved[Calendar.DAY_OF_MONTH]))
        assertTrue(add.isFinishing)

        // Building PlannerActivity from the intent AddPlannerActivity started checks that
        // confirming leads there and passes along whatever extras it set.
        val planner = Robolectric.buildActivity(PlannerActivity::class.java, shadowOf(add).nextStartedActivity).setup().get()
        assertEquals("March 15, 2027", planner.findViewById<TextView>(R.id.examDate).text.toString())
        val progress = planner.findViewById<TextView>(R.id.progress)
        // The counter is filled in after the screen opens, so waitUntil polls it; 12 is the
        // question count the other screens also show.
        waitUntil("counters") { progress.text.toString() == "0 of 12 questions practised" }
        // Question 4 is marked practised straight in the store, outside the UI, and the count must
        // rise to 1, so the screen reacts to later changes rather than reading once.
        runBlocking { LocalQuestionsDataSource.getInstance(context).setPractice("en", 4, true) }
        waitUntil("practiced") { progress.text.toString() == "1 of 12 questions practised" }
    }
}
