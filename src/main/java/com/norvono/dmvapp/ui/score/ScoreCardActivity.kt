/*
 * Shows the result of a finished exam as a list of the questions handed in through the "questions"
 * extra, and lets the user retake the exam or try again. ScorecardAdapter draws each question row
 * and reports heart taps back through toggleFavorite, which passes them to
 * FavoriteViewModel.setFavorite. The two buttons open ExamActivity with a true or false flag and
 * then finish this screen. The handler and the two ad runnables share the flags and the native ad
 * container, and onStop clears any pending runnables.
 */
package com.norvono.dmvapp.ui.score

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.ui.exam.ExamActivity
import com.norvono.dmvapp.ui.favorite.FavoriteViewModel
import com.norvono.dmvapp.ui.question_bank.TextQuestionAdapter
import com.norvono.dmvapp.util.FbLogger

class ScoreCardActivity : BaseActivity(), TextQuestionAdapter.FavoriteCallback {

    private val handler = Handler()

    /**
     * Set only by exitAdDisplayRunnable, once it has shown the native ad container.
     */
    private var onBackPressedAdDisplayed = false

    private var onBackPressedAdFailed = false

    private var retestAdDisplayed = false

    /**
     * Each of these getters calls findViewById on every access, so it always returns the view in
     * the current content layout.
     */
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val retest: Button get() = findViewById(R.id.retest)
    private val try_again: Button get() = findViewById(R.id.try_again)
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val adLoadingContainer: View? get() = findViewById(R.id.adLoadingContainer)


    companion object {
        const val TAG = "ScoreCardActivity"
        const val FAKE_AD_DELAY: Long = 2000
    }

    private lateinit var viewModel: FavoriteViewModel

    /**
     * Marks the exit ad as shown, closes the loading dialog if there is one, and reveals the
     * native ad container if the layout has it.
     */
    private val exitAdDisplayRunnable = Runnable {
        onBackPressedAdDisplayed = true
        adLoadingProgressDialog?.dismiss()
        findViewById<ConstraintLayout>(R.id.fbNativeAdContainer)?.visibility = View.VISIBLE
    }

    private val retestAdDisplayRunnable = Runnable {
        retestAdDisplayed = true
        adLoadingProgressDialog?.dismiss()
        findViewById<ConstraintLayout>(R.id.fbNativeAdContainer)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_score_card)


        viewModel = ViewModelProviders.of(this).get(FavoriteViewModel::class.java)

        // A missing intent, extras or list gives an empty list, so the screen still opens with no
        // rows.
        val questions = intent?.extras?.getParcelableArrayList<PracticeQuestion>("questions") ?: arrayListOf()


        val scorecardAdapter = ScorecardAdapter(this, questions)
        scorecardAdapter.favCallback = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = scorecardAdapter



        retest.setOnClickListener {
            // Disabled at once so a quick second tap cannot start a second exam; onResume turns it
            // back on.
            retest.isEnabled = false
            openExamScreen()
        }

        try_again.setOnClickListener {
            openTryAgain()
        }

        titleText.text = getString(R.string.scorecard)




        FbLogger.logScreen(this, "Scorecard screen")
    }

    override fun onResume() {
        super.onResume()
        retest.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // Drops any runnable still queued on the handler, so neither one can touch the dialog or
        // views after the activity has stopped.
        handler.removeCallbacks(exitAdDisplayRunnable)
        handler.removeCallbacks(retestAdDisplayRunnable)
    }

    private fun openExamScreen() {




        adLoadingContainer?.visibility = View.GONE
        retest.isEnabled = true
        // Passes true, where try again passes false; finishing means back from the exam does not
        // return to this scorecard.
        ExamActivity.start(this, true)
        finish()
    }

    private fun openTryAgain() {
        ExamActivity.start(this, false)
        finish()
    }





    override fun onBackPressed() {


        super.onBackPressed()
    }


    /**
     * Called by the adapter after it has already flipped q.isFavourite, so the view model gets the
     * new state.
     */
    override fun toggleFavorite(q: PracticeQuestion) {
        viewModel.setFavorite(q)
    }


}
