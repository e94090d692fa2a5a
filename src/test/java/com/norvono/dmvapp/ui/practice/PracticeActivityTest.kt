/*
 * Exercises PracticeActivity under Robolectric, opened through startIntent with the flag false.
 * Helpers open the screen, pick an option row by zero-based index, read a row's background colour
 * and load one stored question by locale and id. Each test taps through the pager and checks both
 * the views and the flags stored in LocalQuestionsDataSource. Stored flags are polled with
 * waitUntil rather than read once after the click.
 */
package com.norvono.dmvapp.ui.practice

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvono.dmvapp.R
import com.norvono.dmvapp.currentPage
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PracticeActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored field, so each use asks getInstance again after
     * resetSingletons has run in setUp.
     */
    private val source get() = LocalQuestionsDataSource.getInstance(context)

    @Before
    fun setUp() {
        resetSingletons()
    }

    /**
     * setup takes the activity through create, start and resume; each call makes a new activity
     * over the same store, which the resume test relies on.
     */
    private fun open(): PracticeActivity =
        Robolectric.buildActivity(PracticeActivity::class.java, PracticeActivity.startIntent(context, false))
            .setup().get()

    /**
     * The index is zero-based while PracticeQuestion.answer is one-based, hence answer - 1 at the
     * call sites: answer 3 picks llOption3.
     */
    private fun row(page: View, index: Int): View =
        page.findViewById(listOf(R.id.llOption1, R.id.llOption2, R.id.llOption3, R.id.llOption4)[index])

    /**
     * The cast holds only while rows are coloured with a plain ColorDrawable; any other background
     * throws ClassCastException.
     */
    private fun colorOf(view: View) = (view.background as ColorDrawable).color

    /**
     * runBlocking lets the suspend read run inside a waitUntil condition; first throws
     * NoSuchElementException if that id is not in the locale's list.
     */
    private fun stored(locale: String, id: Int) = runBlocking { source.getAllQuestions(locale).first { it.id == id } }

    @Test
    fun answeringMarksRowsAndStoresPracticeAndQuiz() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The counter reads one-based position over total, with the trailing space the screen
        // writes.
        assertEquals("1/12 ", activity.findViewById<TextView>(R.id.counter).text.toString())

        // right answer: its row turns green and the question is stored as practiced
        var page = currentPage(activity)
        // Each page fragment carries its question in the "question" argument, so the test learns
        // the right answer from the same data the page shows.
        var question = page.requireArguments().getParcelable<PracticeQuestion>("question")!!
        row(page.requireView(), question.answer - 1).performClick()
        assertEquals(ContextCompat.getColor(context, R.color.green), colorOf(row(page.requireView(), question.answer - 1)))
        val practicedId = question.id
        waitUntil("practiced") { stored("en", practicedId).isPracticed }

        // wrong answer: that row turns red, the right one green, and the question goes to the quiz
        activity.findViewById<View>(R.id.next).performClick()
        page = currentPage(activity)
        question = page.requireArguments().getParcelable("question")!!
        // Picks a wrong row by zero-based index: with answer 1 (index 0) it takes index 1,
        // otherwise index 0; answer 3 gives index 0.
        val wrong = if (question.answer == 1) 1 else 0
        row(page.requireView(), wrong).performClick()
        assertEquals(ContextCompat.getColor(context, R.color.red), colorOf(row(page.requireView(), wrong)))
        assertEquals(ContextCompat.getColor(context, R.color.green), colorOf(row(page.requireView(), question.answer - 1)))
        val quizId = question.id
        waitUntil("quiz") { stored("en", quizId).isQuiz }
        // The quiz flag is kept per locale: flagging the English question leaves the Spanish
        // question with the same id unflagged.
        assertTrue(!stored("es", quizId).isQuiz)

        // a tap on the right row then moves on
        row(page.requireView(), question.answer - 1).performClick()
        // A wrong answer keeps the page; the later tap on the right row advances it. The pager
        // went from 0 to 1 through next, so moving on lands on 2.
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun favouriteHoldsAfterReopeningAndResumeMovesThere() {
        var activity = open()
        activity.findViewById<View>(R.id.next).performClick()
        // The question on pager item 1, reached through next, is the one made favourite.
        val id = currentPage(activity).requireArguments().getParcelable<PracticeQuestion>("question")!!.id
        activity.findViewById<View>(R.id.favourite).performClick()
        waitUntil("favourite") { stored("en", id).isFavourite }

        // A new activity over the same store asks through an AlertDialog whether to resume; the
        // positive button moves there, and idling the main looper runs the work that click posts.
        activity = open()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Resuming lands on item 1, where the favourite was set, shown as "2/12 ".
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("2/12 ", activity.findViewById<TextView>(R.id.counter).text.toString())
        val heart = shadowOf(activity.findViewById<ImageView>(R.id.favourite).drawable)
        // Robolectric's drawable shadow records the resource a drawable came from, so the heart is
        // checked by its resource id.
        assertEquals(R.mipmap.ic_heart_red, heart.createdFromResId)
    }

    @Test
    fun jumpListAndPrevWrap() {
        val activity = open()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        activity.findViewById<View>(R.id.prev).performClick()
        // Prev on the first item wraps to the last, index 11 of 12.
        assertEquals(11, pager.currentItem)

        activity.showJumpWindow(activity.findViewById(R.id.counter))
        val list = activity.getJumpWindow()!!.contentView as RecyclerView
        // Without a layout pass the list has no view holders and findViewHolderForAdapterPosition
        // returns null.
        layOut(list)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // Row 4 of the jump list moves the pager to item 4, which the counter shows one-based as
        // "5/12 ".
        assertEquals(4, pager.currentItem)
        assertEquals("5/12 ", activity.findViewById<TextView>(R.id.counter).text.toString())
    }

    @Test
    fun spanishShowsTheSpanishQuestions() {
        // The locale is set before opening because the screen reads it when it is created.
        PreferenceUtil.setLocale(context, PreferenceUtil.LOCALE_ES)
        val activity = open()
        assertEquals("Práctica", activity.supportActionBar!!.title)
        assertEquals("1/12 ", activity.findViewById<TextView>(R.id.counter).text.toString())
        val text = currentPage(activity).requireView().findViewById<TextView>(R.id.tvQuestion).text
        // Spanish questions start with the inverted question mark after the "Q. " prefix; the
        // message shows the actual text on failure.
        assertTrue(text.toString(), text.startsWith("Q. ¿"))
    }
}
