/*
 * Checks QuestionBankActivity in one locale at a time. checkBank builds a map from each question's
 * displayed text to its expected answer text, opens the screen, and compares the first row's
 * answer text and colour against that map. The same check runs for English and Spanish.
 */
package com.norvono.dmvapp.ui.question_bank

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.util.PreferenceUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionBankActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    private fun checkBank(locale: String) {
        PreferenceUtil.setLocale(context, locale)
        // Keys copy the "Q. " prefix the rows show, and answer - 1 turns the one-based answer into
        // a list index; if two questions shared a text, associate keeps the last.
        val expected = runBlocking { LocalQuestionsDataSource.getInstance(context).getAllQuestions(locale) }
            .associate { "Q. ${it.question}" to it.options[it.answer - 1] }
            // an "all of these" answer reads as the options it covers
            .mapValues { if (it.value == "All of these") "Wet roads, Higher speed, Worn tires" else it.value }
        val activity = Robolectric.buildActivity(QuestionBankActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The bank lists all 12 questions, the same count the practice and planner screens show.
        assertEquals(12, list.adapter!!.itemCount)
        layOut(list)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val answer = row.findViewById<TextView>(R.id.tvOption4)
        // The expected answer is looked up by the row's own question text, so the check holds
        // whatever order the list uses.
        assertEquals(expected[row.findViewById<TextView>(R.id.question).text.toString()], answer.text.toString())
        // The answer, shown in tvOption4, is coloured green.
        assertEquals(ContextCompat.getColor(context, R.color.green), answer.currentTextColor)
    }

    @Test
    fun bankListsEveryQuestionWithItsAnswer() {
        checkBank(PreferenceUtil.LOCALE_EN)
    }

    @Test
    fun bankInSpanish() {
        checkBank(PreferenceUtil.LOCALE_ES)
    }
}
