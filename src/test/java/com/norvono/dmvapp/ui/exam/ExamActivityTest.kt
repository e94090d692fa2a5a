/*
 * Runs the timed exam through ExamActivity, ExamViewModel, ResultActivity and ScoreCardActivity.
 * Questions load in the view model, and start hides the instructions. Each answer is a click on
 * one of four option rows followed by next, and the last next starts the result screen with a pass
 * flag and the questions. Pass marks depend on the state stored in preferences, so tests set a
 * state index before opening. Wrong and unanswered questions go to the quiz list, and a retest
 * from the scorecard asks the same questions again without instructions.
 */
package com.norvono.dmvapp.ui.exam

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.await
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.ui.ResultActivity
import com.norvono.dmvapp.ui.score.ScoreCardActivity
import com.norvono.dmvapp.util.PreferenceUtil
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExamActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The option rows in order, so a one-based correctAnswer n maps to rows[n - 1].
     */
    private val rows = listOf(R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4)

    @Before
    fun setUp() = resetSingletons()

    /**
     * Moves the main looper's clock on, which drives the question timer and any delayed work after
     * next.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun open(intent: Intent): Pair<ExamActivity, List<PracticeQuestion>> {
        val activity = Robolectric.buildActivity(ExamActivity::class.java, intent).setup().get()
        // Waits for the view model's questions, so tests know the order and the right answers the
        // screen uses.
        return activity to await(ViewModelProvider(activity).get(ExamViewModel::class.java).observeQuestions())
    }

    /** Answers every question: true right, false wrong, null none; returns the result screen's intent, if opened. */
    private fun answer(activity: ExamActivity, questions: List<PracticeQuestion>, choice: (Int) -> Boolean?): Intent? {
        for (i in questions.indices) {
            // A wrong answer clicks the first row, or the second when the first is right: right =
            // 1 clicks rows[1], right = 3 clicks rows[0].
            val right = questions[i].correctAnswer
            when (choice(i)) {
                true -> activity.findViewById<View>(rows[right - 1]).performClick()
                false -> activity.findViewById<View>(rows[if (right == 1) 1 else 0]).performClick()
                null -> {}
            }
            activity.findViewById<View>(R.id.next).performClick()
            // Idling 600 ms lets delayed work after next run before the next question is clicked.
            idle(600)
        }
        // Null when no activity was started, as when the exam has more questions left than were
        // answered.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Runs a whole exam in one state, answering the first rightAnswers questions correctly, and
     * returns the pass flag.
     */
    private fun exam(state: Int, rightAnswers: Int): Boolean {
        PreferenceUtil.setStateIndex(context, PreferenceUtil.LOCALE_EN, state)
        val (activity, questions) = open(ExamActivity.startIntent(context, false))
        activity.findViewById<View>(R.id.start).performClick()
        return answer(activity, questions) { it < rightAnswers }!!.getBooleanExtra("result", false)
    }

    @Test
    fun examScoresAndShowsResultAndScorecard() {
        val (activity, questions) = open(ExamActivity.startIntent(context, false))
        val instructions = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadData.data
        // lastLoadData is the HTML the activity passed to the web view; both figures must appear
        // in bold in it.
        assertTrue(instructions, instructions.contains("<b>30</b>") && instructions.contains("<b>6</b>"))

        activity.findViewById<View>(R.id.start).performClick()
        assertEquals("1/12", activity.findViewById<TextView>(R.id.counter).text.toString())
        val timer = activity.findViewById<TextView>(R.id.timer)
        // idle(0) runs the first timer tick, so the starting value can be read.
        idle(0)
        val before = timer.text.toString().toInt()
        idle(2000)
        assertTrue(timer.text.toString().toInt() < before)
        // the time running out moves on, unanswered
        idle(60_000)
        assertEquals("2/12", activity.findViewById<TextView>(R.id.counter).text.toString())

        // Back during the exam shows a confirmation dialog instead of finishing.
        activity.onBackPressed()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertFalse(activity.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()

        // question 2 wrong, the rest right
        val result = answer(activity, questions.drop(1)) { it != 0 }!!
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertTrue(result.getBooleanExtra("result", false))
        val wrong = questions[1]
        // the unanswered question counts as wrong too
        assertEquals(setOf(questions[0].id, wrong.id), runBlocking { LocalQuestionsDataSource.getInstance(context).getQuizList("en") }.map { it.id }.toSet())

        // The result intent from the exam is used to build ResultActivity, so its extras are
        // tested end to end.
        val resultScreen = Robolectric.buildActivity(ResultActivity::class.java, result).setup().get()
        assertEquals(context.getString(R.string.exam_passed), resultScreen.findViewById<TextView>(R.id.result).text.toString())
        resultScreen.findViewById<View>(R.id.scorecard).performClick()
        val scorecard = Robolectric.buildActivity(ScoreCardActivity::class.java, shadowOf(resultScreen).nextStartedActivity).setup().get()
        val list = scorecard.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(12, list.adapter!!.itemCount)
        layOut(list)
        // Scorecard rows follow question order: row 0 is the question that timed out, and row 1 is
        // the one answered wrongly.
        val unanswered = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(R.mipmap.ic_unanswered_result, shadowOf(unanswered.findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        val wrongRow = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The marked answer is the option the helper clicked: index 1 if the right answer was the
        // first option, else index 0.
        assertEquals("Your answer : ${wrong.options[if (wrong.correctAnswer == 1) 1 else 0]}", wrongRow.findViewById<TextView>(R.id.marked).text.toString())
        assertEquals("Right answer : ${wrong.options[wrong.correctAnswer - 1]}", wrongRow.findViewById<TextView>(R.id.correct).text.toString())
    }

    @Test
    fun turningThePhoneKeepsThePageAndAnswers() {
        val controller = Robolectric.buildActivity(ExamActivity::class.java, ExamActivity.startIntent(context, false)).setup()
        val activity = controller.get()
        val questions = await(ViewModelProvider(activity).get(ExamViewModel::class.java).observeQuestions())
        activity.findViewById<View>(R.id.start).performClick()
        answer(activity, questions.take(3)) { true }

        // Landscape plus configurationChange recreates the activity; idle(0) lets the recreated
        // one settle.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        idle(0)
        val turned = controller.get()
        // After three right answers the counter is at question 4 and the correct count is 3, so
        // the page and the score survive recreation.
        assertEquals("4/12", turned.findViewById<TextView>(R.id.counter).text.toString())
        assertEquals("3", turned.findViewById<TextView>(R.id.correct).text.toString())
        val result = answer(turned, questions.drop(3)) { true }!!
        assertTrue(result.getBooleanExtra("result", false))
        // The result carries all 12 questions, including those answered before the turn.
        assertEquals(12, result.getParcelableArrayListExtra<PracticeQuestion>("questions")!!.size)
    }

    /**
     * Each exam call is a full sitting in one state; the two calls per state test each side of its
     * pass rule.
     */
    @Test
    fun passRuleBranches() {
        // Alaska needs 4: reached, or missed with a pass mark under 6
        assertTrue(exam(1, 4))
        // Three right is one short of the mark.
        assertFalse(exam(1, 3))
        // Michigan needs 24 of more questions than the 12 asked: all right passes, else not
        assertTrue(exam(22, 12))
        // Eleven of twelve fails under this rule.
        assertFalse(exam(22, 11))
    }

    @Test
    fun shuffleKeepsTheRightAnswerAndOrderedOptions() {
        // The questions as stored, keyed by id, to compare with the view model's shuffled copy.
        val original = runBlocking { LocalQuestionsDataSource.getInstance(context).getAllQuestions("en") }.associateBy { it.id }
        // Built directly, without an activity, so fetchQuestions and its LiveData are tested
        // alone.
        val viewModel = ExamViewModel(context)
        viewModel.fetchQuestions("en", 12, false)
        val questions = await(viewModel.observeQuestions())
        assertEquals(12, questions.size)
        for (question in questions) {
            val before = original.getValue(question.id)
            // The text at the right answer's position must be the same as before, so shuffling
            // moves correctAnswer along with its option.
            assertEquals(before.options[before.answer - 1], question.options[question.correctAnswer - 1])
            assertEquals(question.answer, question.correctAnswer)
            // Empty options are left out of the comparison, since a three-option question keeps an
            // empty fourth slot.
            assertEquals(before.options.filter { it.isNotEmpty() }.toSet(), question.options.filter { it.isNotEmpty() }.toSet())
            // Questions with a "None of the above" or "All of the above" option, matched without
            // regard to case, must keep their order.
            if (before.options.any { it.equals("None of the above", true) || it.equals("All of the above", true) }) {
                assertEquals(before.options.toList(), question.options.toList())
            }
        }
    }

    @Test
    fun retestAsksTheSameQuestionsAgainAndTryAgainStartsNew() {
        // Pennsylvania needs 3, under the default 6, in both sittings
        PreferenceUtil.setStateIndex(context, PreferenceUtil.LOCALE_EN, 38)
        val (first, questions) = open(ExamActivity.startIntent(context, false))
        first.findViewById<View>(R.id.start).performClick()
        // Every answer is wrong, so the first sitting fails.
        val result = answer(first, questions) { false }!!
        assertFalse(result.getBooleanExtra("result", true))

        // The result's extras are copied into a scorecard intent, so the scorecard gets the failed
        // sitting's questions.
        val scorecard = Robolectric.buildActivity(
            ScoreCardActivity::class.java,
            Intent(context, ScoreCardActivity::class.java).putExtras(result)
        ).setup().get()
        scorecard.findViewById<View>(R.id.retest).performClick()
        val retestIntent = shadowOf(scorecard).nextStartedActivity
        // The retest intent carries retest = true; opened, it must skip the instructions and ask
        // the same questions in the same order.
        assertTrue(retestIntent.getBooleanExtra("retest", false))
        val (retest, again) = open(retestIntent)
        assertEquals(View.GONE, retest.findViewById<View>(R.id.instructionLayout).visibility)
        assertEquals(View.VISIBLE, retest.findViewById<View>(R.id.questionLayout).visibility)
        assertEquals(questions.map { it.id }, again.map { it.id })
        // leaving a retest asks first, as the first sitting does
        retest.onBackPressed()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertFalse(retest.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        // Three right answers reach the mark in the retest.
        assertTrue(answer(retest, again) { it < 3 }!!.getBooleanExtra("result", false))

        // A second scorecard from the same result checks that try again starts an exam with retest
        // false.
        val other = Robolectric.buildActivity(ScoreCardActivity::class.java, Intent(context, ScoreCardActivity::class.java).putExtras(result)).setup().get()
        other.findViewById<View>(R.id.try_again).performClick()
        assertFalse(shadowOf(other).nextStartedActivity.getBooleanExtra("retest", true))
    }
}
