/*
 * onCreate records the language, fills HomeAdapter with a fixed list of rows, and routes each row
 * tap through open by its title string id. onRestart compares the recorded language with the saved
 * one and rebuilds the screen when they differ.
 */
package com.norvono.dmvapp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.HomeAdapter
import com.norvono.dmvapp.model.HomeMenuItem
import com.norvono.dmvapp.ui.exam.ExamActivity
import com.norvono.dmvapp.ui.favorite.FavouriteActivity
import com.norvono.dmvapp.ui.planner.AddPlannerActivity
import com.norvono.dmvapp.ui.planner.PlannerActivity
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.ui.question_bank.QuestionBankActivity
import com.norvono.dmvapp.ui.quiz.QuizActivity
import com.norvono.dmvapp.ui.traffic_signs.TrafficSignMenuActivity
import com.norvono.dmvapp.util.PreferenceUtil
import java.util.LinkedList

/** The home screen: one row per screen of the app. */
class MainActivity : BaseActivity() {

    /** The language the rows were drawn in. */
    private lateinit var locale: String

    /**
     * Shared with other screens through the companion, so it lives as long as the process.
     */
    companion object {
        /** Native ads to mix into lists; none load here, so it stays empty. */
        val mNativeAds = ArrayList<Any>()

        /**
         * Starts the home screen from any context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recorded before the layout is built so onRestart can tell whether the rows were drawn in
        // an older language.
        locale = PreferenceUtil.getLocale(this)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        // The callback's first argument is the tapped row's title id; its second is ignored.
        val adapter = HomeAdapter(this, LinkedList()) { text, _ -> open(text) }
        // Each row's title id is also its key in open, so a new row needs a matching branch there
        // or tapping it does nothing.
        adapter.menuList = listOf(
            HomeMenuItem(R.string.practice, R.string.home_practice, R.mipmap.home_practice),
            HomeMenuItem(R.string.quiz, R.string.home_quiz, R.mipmap.home_quiz),
            HomeMenuItem(R.string.activity_exam, R.string.home_exam, R.mipmap.home_exam),
            HomeMenuItem(R.string.activity_question_bank, R.string.home_question_bank, R.mipmap.home_question_bank),
            HomeMenuItem(R.string.traffic_signs, R.string.home_traffic_signs, R.mipmap.home_traffic_signs),
            HomeMenuItem(R.string.favourites, R.string.home_favourites, R.mipmap.home_favourites),
            HomeMenuItem(R.string.near_by, R.string.home_near_by, R.mipmap.home_near_by),
            HomeMenuItem(R.string.exam_planner, R.string.home_exam_planner, R.drawable.ic_exam_planner),
            HomeMenuItem(R.string.settings_and_help, R.string.home_settings, R.mipmap.home_settings)
        )
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /** Settings may have switched the language meanwhile; redraw in the new one. */
    override fun onRestart() {
        super.onRestart()
        // recreate runs attachBaseContext again, which picks up the new language.
        if (locale != PreferenceUtil.getLocale(this)) recreate()
    }

    /** Opens the screen of the row whose title is text. */
    private fun open(text: Int) {
        // Ids with no branch fall through without opening anything.
        when (text) {
            R.string.practice -> startActivity(PracticeActivity.startIntent(this, true))
            R.string.quiz -> startActivity(QuizActivity.startIntent(this, true))
            R.string.activity_exam -> ExamActivity.start(this, false)
            R.string.activity_question_bank -> startActivity(Intent(this, QuestionBankActivity::class.java))
            R.string.traffic_signs -> startActivity(Intent(this, TrafficSignMenuActivity::class.java))
            R.string.favourites -> startActivity(FavouriteActivity.startIntent(this, true))
            R.string.near_by -> startActivity(NearByActivity.startIntent(this, true))
            // A saved exam date above 0 opens the planner; 0 or less opens the screen for adding
            // one.
            R.string.exam_planner ->
                if (PreferenceUtil.getExamDate(this) > 0) PlannerActivity.start(this) else AddPlannerActivity.start(this)
            R.string.settings_and_help -> startActivity(Intent(this, SettingsActivity::class.java))
        }
    }
}
