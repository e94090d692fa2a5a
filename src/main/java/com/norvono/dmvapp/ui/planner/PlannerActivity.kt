/*
 * Shows the saved exam date as a long localized date, plus a practiced-of-total counter for the
 * current locale. The change button opens AddPlannerActivity and closes this screen. The question
 * list is loaded once on the IO dispatcher. After that, the practiced-states flow is collected in
 * lifecycleScope, so the counter redraws on each emission until the activity is destroyed.
 */
package com.norvono.dmvapp.ui.planner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.data.local.LocalStateDataSource
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.util.PreferenceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** The saved exam date and how many of the locale's questions are practiced. */
class PlannerActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PlannerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_planner)
        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.exam_planner)
        // The millisecond value is turned into a calendar date in the device's time zone. With no
        // saved date (-1), the instant is one millisecond before the epoch, which in a zone west
        // of UTC formats as 31 December 1969.
        val date = Instant.ofEpochMilli(PreferenceUtil.getExamDate(this)).atZone(ZoneId.systemDefault()).toLocalDate()
        findViewById<TextView>(R.id.examDate).text = date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG))
        findViewById<Button>(R.id.changeDate).setOnClickListener {
            AddPlannerActivity.start(this)
            finish()
        }
        val locale = PreferenceUtil.getLocale(this)
        lifecycleScope.launch {
            val questions = withContext(Dispatchers.IO) {
                LocalQuestionsDataSource.getInstance(this@PlannerActivity).getAllQuestions(locale)
            }
            // Only states whose questionId belongs to this locale's questions are counted. For
            // example, with 100 questions and 5 states, one of them for an id outside the set, the
            // counter reads 4 of 100.
            val ids = questions.map { it.id }.toSet()
            // collect suspends for as long as the flow stays open, so any code placed after it in
            // this coroutine would not run while the screen is alive.
            LocalStateDataSource.getInstance(this@PlannerActivity).getAllPracticedQuestionsStateFlow(locale).collect { states ->
                showCounters(PracticeCounters(questions.size, states.count { it.questionId in ids }, questions))
            }
        }
    }

    private fun showCounters(counters: PracticeCounters) {
        // The format arguments go practiced first, then total, matching the order in
        // practiced_of_total.
        findViewById<TextView>(R.id.progress).text =
            getString(R.string.practiced_of_total, counters.practiced, counters.total)
    }
}
