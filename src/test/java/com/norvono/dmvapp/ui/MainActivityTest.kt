/*
 * Checks the home list: it has one row per screen, and clicking each row starts the expected
 * activity. The planner row switches target once an exam date is saved. After the language is
 * changed in settings while home is stopped, the list is redrawn in Spanish. Singletons are reset
 * before each test so the view models start on this test's Application.
 */
package com.norvono.dmvapp.ui

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.HomeItemHolder
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.ui.exam.ExamActivity
import com.norvono.dmvapp.ui.favorite.FavouriteActivity
import com.norvono.dmvapp.ui.planner.AddPlannerActivity
import com.norvono.dmvapp.ui.planner.PlannerActivity
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.ui.question_bank.QuestionBankActivity
import com.norvono.dmvapp.ui.quiz.QuizActivity
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignMenuActivity
import com.norvono.dmvapp.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    /**
     * Lays out the list first so the row has a view holder to click; nextStartedActivity takes the
     * started intent off the queue, so each call sees only its own click.
     */
    private fun opened(main: MainActivity, row: Int): String {
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        layOut(rows)
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return shadowOf(main).nextStartedActivity.component!!.className
    }

    @Test
    fun eachRowOpensItsScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screens = listOf(
            PracticeActivity::class.java, QuizActivity::class.java, ExamActivity::class.java,
            QuestionBankActivity::class.java, TrafficSignMenuActivity::class.java, FavouriteActivity::class.java,
            NearByActivity::class.java, AddPlannerActivity::class.java, SettingsActivity::class.java
        )
        // The row count must match the list, so a home row added without extending screens fails
        // here.
        assertEquals(screens.size, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        screens.forEachIndexed { row, screen -> assertEquals(screen.name, opened(main, row)) }

        // with an exam date saved, the planner row shows it
        PreferenceUtil.setExamDate(context, 1_800_000_000_000)
        // Row 7 is the planner row, which opened AddPlannerActivity above, before any date was
        // stored.
        assertEquals(PlannerActivity::class.java.name, opened(main, 7))
    }

    @Test
    fun homeRedrawsInTheLanguageChosenInSettings() {
        // Home is set up, then paused and stopped, as when another screen covers it, so the
        // language changes while it is in the background.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.language).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.spanishLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Restarting and resuming must pick up the new locale, which the first row's label then
        // shows.
        home.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = home.get().findViewById<RecyclerView>(R.id.recyclerView)
        layOut(rows)
        assertEquals("Práctica", (rows.findViewHolderForAdapterPosition(0) as HomeItemHolder).name.text.toString())
    }
}
