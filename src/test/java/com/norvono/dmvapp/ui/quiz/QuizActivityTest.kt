/*
 * Tests QuizActivity, which shows the questions flagged as quiz for the current locale. setUp
 * gives every MediaPlayer a 100 ms length, so the success sound ends at a known time. A shared
 * helper flags questions 2 and 5, answers the first page right, runs the main looper past the
 * sound, then waits for that question's flag to clear and checks that the counter has moved on. It
 * runs in Spanish and with the app sound off. An empty quiz shows a dialog whose positive button
 * starts PracticeActivity and finishes the quiz.
 */
package com.norvono.dmvapp.ui.quiz

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.currentPage
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val source get() = LocalQuestionsDataSource.getInstance(context)

    @Before
    fun setUp() {
        resetSingletons()
        // the success sound plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    private fun open() = Robolectric.buildActivity(QuizActivity::class.java).setup().get()

    /**
     * A set, so comparisons ignore the order the store returns.
     */
    private fun quizIds(locale: String) = runBlocking { source.getQuizList(locale).map { it.id }.toSet() }

    @Test
    fun quizHoldsTheWrongAnswersUntilAnsweredRight() {
        PreferenceUtil.setLocale(context, PreferenceUtil.LOCALE_ES)
        // Question 7 is flagged in English only; after the Spanish run the English set is still
        // {7}, so answering in one locale leaves the other untouched.
        runBlocking { source.setQuiz("en", 7, true) }
        // the success sound ends, then the question leaves the quiz and the pager moves on
        rightAnswerLeavesTheQuiz("es")
        assertEquals(setOf(7), quizIds("en"))
    }

    @Test
    fun rightAnswerWithAppSoundOffLeavesTheQuizToo() {
        PreferenceUtil.setAppSound(context, false)
        rightAnswerLeavesTheQuiz("en")
    }

    /** Questions 2 and 5 in the quiz: the first page answered right leaves it, and the pager moves on. */
    private fun rightAnswerLeavesTheQuiz(locale: String) {
        runBlocking { source.setQuiz(locale, 2, true); source.setQuiz(locale, 5, true) }
        val activity = open()
        val counter = activity.findViewById<TextView>(R.id.counter)
        // Waits until both flagged questions are loaded and the first is shown.
        waitUntil("questions") { counter.text.toString() == "1/2 " }
        val page = currentPage(activity)
        val question = page.requireArguments().getParcelable<PracticeQuestion>("question")!!
        val rows = listOf(R.id.llOption1, R.id.llOption2, R.id.llOption3, R.id.llOption4)
        page.requireView().findViewById<View>(rows[question.answer - 1]).performClick()
        // 200 ms is twice the sound's length, so the completion callback has run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // If the first page holds question 2, only {5} remains.
        waitUntil("cleared") { quizIds(locale) == setOf(2, 5) - question.id }
        assertEquals("2/2 ", counter.text.toString())
    }

    @Test
    fun emptyQuizOffersPractice() {
        val activity = open()
        // The dialog appears only once the empty list has loaded, so it is polled for.
        waitUntil("dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // This dialog is android.app.AlertDialog, the kind ShadowAlertDialog records, unlike the
        // androidx dialog in the practice test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, next.component!!.className)
        assertEquals(true, activity.isFinishing)
    }
}
