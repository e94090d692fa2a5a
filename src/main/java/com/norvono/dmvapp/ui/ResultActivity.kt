/*
 * Reads the pass flag and the question list from the launching intent, then shows a matching icon
 * and message. The scorecard button passes the same list on to ScoreCardActivity.
 */
package com.norvono.dmvapp.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.score.ScoreCardActivity

/**
 * Says whether the exam ("result") was passed and opens the scorecard of its "questions".
 */
class ResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // If the "result" extra is missing, it reads as false, so the screen shows the failed icon
        // and text.
        val passed = intent.getBooleanExtra("result", false)
        // If there is no "questions" extra, an empty list is used, so the scorecard still opens,
        // just with nothing to show.
        val questions = intent.getParcelableArrayListExtra<PracticeQuestion>("questions") ?: arrayListOf()
        findViewById<ImageView>(R.id.icon)
            .setImageResource(if (passed) R.mipmap.ic_correct_result else R.mipmap.ic_incorrect_result)
        findViewById<TextView>(R.id.result).setText(if (passed) R.string.exam_passed else R.string.exam_failed)
        findViewById<Button>(R.id.scorecard).setOnClickListener {
            startActivity(Intent(this, ScoreCardActivity::class.java).putParcelableArrayListExtra("questions", questions))
            // Finishing here takes the result off the back stack, so Back from the scorecard does
            // not return to it.
            finish()
        }
    }
}
