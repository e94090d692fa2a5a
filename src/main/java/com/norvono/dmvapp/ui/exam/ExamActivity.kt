/*
 * Runs a timed multiple-choice exam screen. It asks ExamViewModel for the instruction pair, uses
 * that pair to fetch questions and fill the instruction page, then shows one question at a time
 * with a 60-second countdown for each. Tapping an option stores a choice from 1 to 4 in selected.
 * The next button or the end of the timer hands that choice to the view model, whose AnswerState
 * updates drive the counter, the scores and the displayed question. When the state's current index
 * passes the question count, the result is judged against requiredToPass and sent with the
 * questions to ResultActivity. The observers are registered before prepareInstruction runs, and
 * leaving a started exam asks for confirmation first.
 */
package com.norvono.dmvapp.ui.exam

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.AnswerState
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.ui.LollipopFixedWebView
import com.norvono.dmvapp.ui.ResultActivity
import com.norvono.dmvapp.util.DebouncingOnClickListener
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils

class ExamActivity : BaseActivity() {
    /**
     * Questions of the current exam, indexed from 0 while the counter shown on screen starts at 1;
     * replaced by each observeQuestions emission and emptied by getList.
     */
    private var list: ArrayList<PracticeQuestion> = ArrayList()
    /**
     * Chosen option from 1 to 4, or 0 for none; reset to 0 on each advance, so a timeout with
     * nothing tapped sends 0.
     */
    private var selected = 0
    /**
     * Decides whether back and up navigation show the confirmation dialog.
     */
    private var examStarted = false
    private lateinit var locale: String
    private var countDownTimer: CountDownTimer? = null
    private lateinit var viewModel: ExamViewModel
    private var retestMode = false
    /**
     * Pass mark, 6 until the instruction pair supplies its second value; openResultScreen reads it
     * when judging the result.
     */
    private var requiredToPass = 6
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.activity_exam)
        locale = PreferenceUtil.getLocale(this)
        viewModel = ViewModelProvider(this).get(ExamViewModel::class.java)
        retestMode = intent.getBooleanExtra("retest", false)
        // Start swaps the instruction page for the question page and starts the first timer.
        findViewById<Button>(R.id.start).setOnClickListener {
            startExam()
            examStarted = true
        }
        // Advancing goes through nextQuestion, the same path the timer's end takes.
        findViewById<Button>(R.id.next).setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                nextQuestion()
            }
        })
        // Each of the four option rows highlights itself with the accent colour, clears the other
        // three and records its 1-based number in selected, so tapping another row replaces the
        // choice.
        findViewById<LinearLayout>(R.id.ll1).setOnClickListener { v ->
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<LinearLayout>(R.id.ll2).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll3).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll4).setBackgroundColor(Color.TRANSPARENT)
            selected = 1
        }
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener { v ->
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<LinearLayout>(R.id.ll1).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll3).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll4).setBackgroundColor(Color.TRANSPARENT)
            selected = 2
        }
        findViewById<LinearLayout>(R.id.ll3).setOnClickListener { v ->
            findViewById<LinearLayout>(R.id.ll1).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll2).setBackgroundColor(Color.TRANSPARENT)
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<LinearLayout>(R.id.ll4).setBackgroundColor(Color.TRANSPARENT)
            selected = 3
        }
        findViewById<LinearLayout>(R.id.ll4).setOnClickListener { v ->
            findViewById<LinearLayout>(R.id.ll1).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll2).setBackgroundColor(Color.TRANSPARENT)
            findViewById<LinearLayout>(R.id.ll3).setBackgroundColor(Color.TRANSPARENT)
            v.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            selected = 4
        }
        FbLogger.logScreen(this, "Exam screen")
        // The dialog appears only without a connection; the exam setup below proceeds either way.
        showInternetDialog()
        viewModel.observeQuestions().observe(this) {
            list = it
            // In retest mode the instructions are skipped and the exam starts as soon as questions
            // arrive, with the counter reset after the first question is drawn; leaving it then
            // asks first, as a started exam does.
            if (retestMode) {
                startExam()
                examStarted = true
                viewModel.resetCounter()
            } else {
                list = it
                preloadImages()
            }
        }
        // The pair's first value is the number of questions to fetch, and the second is the pass
        // mark.
        viewModel.observeInstructions().observe(
            this
        ) { it: Pair<Int, Int>? ->
            if (it != null) {
                // Starts the question fetch, whose result arrives in the observeQuestions observer
                // above.
                init(it.first)
                // A retest is scored against the same pass mark; only the instructions are skipped.
                requiredToPass = it.second
                if (!retestMode) {
                    val instruction = getString(R.string.instruction_string)
                    // "**" takes the question count, "##" the number required to pass
                    val instructionString =
                        instruction.replace("**", it.first.toString(), ignoreCase = false)
                            .replace("##", it.second.toString(), ignoreCase = false)
                    // Loaded as HTML with UTF-8 so that markup in the instruction string renders.
                    findViewById<LollipopFixedWebView>(R.id.webView).loadData(
                        instructionString,
                        "text/html; charset=UTF-8",
                        null
                    )
                }
            }
        }
        viewModel.answersLiveData.observe(this) { state: AnswerState? ->
            if (state != null) {
                // Example with 10 questions: current 10 relabels the button to finish, current 11
                // submits, and any lower value redraws that question and the scores.
                if (state.current == list.size) {
                    findViewById<Button>(R.id.next).text = getString(R.string.finish)
                }
                if (state.current > list.size) {
                    submit()
                } else {
                    invalidateUI(state.current, state.correctCounter, state.incorrectCount)
                }
            }
        }
        viewModel.prepareInstruction()
        PreferenceUtil.setFirstOpen(this, true)
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: OK closes the screen, while
     * continue dismisses the dialog and keeps the screen open.
     */
    private fun showInternetDialog() {
        if (Utils.hasInternetConnection(this)) return
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.no_intenet)
            .setMessage(R.string.no_internet_warning_prompt)
            .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface?, i: Int -> finish() }
            .setNegativeButton(R.string.continue_anyway) { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            .setCancelable(false).create()
        // Button colours are set in the show listener because the dialog's buttons exist only once
        // it is shown.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setTextColor(resources.getColor(R.color.black))
            val negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative.setTextColor(resources.getColor(R.color.icons))
        }
        dialog.show()
    }

    /**
     * Clears the per-exam state before fetching, so each instruction emission starts a fresh exam
     * that has not yet begun.
     */
    private fun init(questionToFetch: Int) {
        examStarted = false
        selected = 0
        countDownTimer = null
        getList(questionToFetch)
    }

    private fun getList(count: Int) {
        list = ArrayList()
        // Reads the retest flag from the launching intent rather than from retestMode; both come
        // from the same extra.
        viewModel.fetchQuestions(locale, count, intent.getBooleanExtra("retest", false))
    }

    private fun preloadImages() {
    }

    private fun startExam() {
        findViewById<View>(R.id.bottomLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.timerLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.instructionLayout).visibility = View.GONE
        findViewById<View>(R.id.questionLayout).visibility = View.VISIBLE
        // Shows question 1 with zero scores; later redraws come from AnswerState updates.
        invalidateUI(1)
        startTimer()
    }

    private fun startTimer() {
        // Gives one minute per question and ticks each second; the label shows whole seconds left,
        // so 59999 ms shows 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.timer).text = (millisUntilFinished / 1000).toString()
            }

            // A timeout submits whatever is selected, which is 0 if nothing was tapped.
            override fun onFinish() {
                nextQuestion()
            }
        }.start()
    }

    private fun nextQuestion() {
        // Order matters: the old timer is cancelled before the choice is sent, a fresh minute
        // starts, and selected is cleared only after the view model has received it.
        try {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
            viewModel.nextQuestion(selected)
            startTimer()
            selected = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scores default to 0 for the first draw; all four rows are cleared so no highlight carries
     * over to the next question.
     */
    private fun invalidateUI(current: Int, correctCount: Int = 0, incorrectCount: Int = 0) {
        findViewById<TextView>(R.id.counter).text =
            current.toString() + "/" + list.size
        findViewById<TextView>(R.id.correct).text = correctCount.toString()
        findViewById<TextView>(R.id.incorrect).text = incorrectCount.toString()
        findViewById<LinearLayout>(R.id.ll1).setBackgroundColor(Color.TRANSPARENT)
        findViewById<LinearLayout>(R.id.ll2).setBackgroundColor(Color.TRANSPARENT)
        findViewById<LinearLayout>(R.id.ll3).setBackgroundColor(Color.TRANSPARENT)
        findViewById<LinearLayout>(R.id.ll4).setBackgroundColor(Color.TRANSPARENT)
        updateQuestionUI(current)
    }

    private fun updateQuestionUI(current: Int) {
        // current is 1-based, so with 10 questions a current of 11, or an empty list, leaves the
        // screen unchanged instead of indexing past the end.
        if (list.size == 0 || list.size <= current - 1) {
            return
        }
        val questionObj = list[current - 1]
        // options must hold four entries; a blank fourth entry hides its row, so a question can
        // show only three choices.
        val options = questionObj.options
        findViewById<TextView>(R.id.question).text = "Q. " + questionObj.question
        findViewById<TextView>(R.id.option1).text = options[0]
        findViewById<TextView>(R.id.option2).text = options[1]
        findViewById<TextView>(R.id.option3).text = options[2]
        findViewById<TextView>(R.id.option4).text = options[3]
        if (Utils.isEmpty(options[3])) {
            findViewById<View>(R.id.ll4).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll4).visibility = View.VISIBLE
        }
        // image must be non-null; an empty name hides the image view.
        val image = questionObj.image!!
        if (!Utils.isEmpty(image)) {
            findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            // Cleared first so the previous question's picture is not seen while the new one
            // loads.
            findViewById<ImageView>(R.id.image).setImageBitmap(null)
            // No Glide load is started for an activity that is finishing.
            if (!isFinishing) {
                // Images are PNG files in the assets images folder, named by questionObj.image; a
                // failed load shows the no-internet mipmap.
                Glide.with(this)
                    .load(Uri.parse("file:///android_asset/images/" + questionObj.image + ".png"))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions().error(R.mipmap.no_intenet))
                    .into(findViewById<ImageView>(R.id.image))
            }
        } else findViewById<ImageView>(R.id.image).visibility = View.GONE
    }

    private fun submit() {
        openResultScreen()
    }

    private fun openResultScreen() {
        // Does nothing if the view model has no AnswerState yet.
        val state = viewModel.answersLiveData.value
        if (state != null) {
            val intent = Intent(this, ResultActivity::class.java)
            // The exam passes if correct answers reach requiredToPass. Below that, a pass mark
            // under 6 fails, while a mark of 6 or more still passes when every question was
            // answered correctly. Example: with a mark of 6, 5 questions and 5 correct, the result
            // is true; with a mark of 4 and 3 correct, it is false.
            if (state.correctCounter >= requiredToPass) {
                intent.putExtra("result", true)
            } else if (6 > requiredToPass) {
                intent.putExtra("result", false)
            } else if (state.correctCounter == list.size) {
                intent.putExtra("result", true)
            } else {
                intent.putExtra("result", false)
            }
            val bundle = Bundle()
            // The answered questions go along as a parcelable list under the key questions.
            bundle.putParcelableArrayList("questions", list)
            intent.putExtras(bundle)
            startActivity(intent)
            val stateArr = resources.getStringArray(R.array.states)
            // The state name for the result log is looked up in the states array by the index
            // saved for this locale.
            val stateName =
                stateArr[PreferenceUtil.getStateIndex(this@ExamActivity, locale)]
            FbLogger.logExamResult(
                this@ExamActivity,
                locale,
                stateName,
                list.size,
                state.correctCounter
            )
            // The screen finishes after launching the results, so back does not return to a
            // completed exam.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timer so its onFinish cannot advance a destroyed screen.
        if (countDownTimer != null) countDownTimer!!.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up navigation asks for confirmation only once the exam has started; otherwise the
        // default handling applies.
        if (item.itemId == android.R.id.home && examStarted) {
            showWarningDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (examStarted) {
            showWarningDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Yes closes the screen and no dismisses the dialog; unlike the internet dialog, this one can
     * be cancelled.
     */
    private fun showWarningDialog() {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.warning)
            .setMessage(R.string.exam_close_message)
            .setPositiveButton(R.string.yes) { dialogInterface: DialogInterface?, i: Int -> finish() }
            .setNegativeButton(R.string.no) { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            .create()
        dialog.setOnShowListener {
            val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setTextColor(resources.getColor(R.color.icons))
            val noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            noButton.setTextColor(resources.getColor(R.color.black))
        }
        dialog.show()
    }

    companion object {
        const val TAG: String = "ExamActivity"
        /**
         * CLEAR_TOP reuses an existing ExamActivity in the task and removes the activities above
         * it; the retest extra selects retest mode.
         */
        fun start(context: Context, retest: Boolean) {
            val intent = Intent(context, ExamActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("retest", retest)
            context.startActivity(intent)
        }

        /**
         * Builds the same intent as start without launching it, for callers that launch it
         * themselves.
         */
        fun startIntent(context: Context, retest: Boolean): Intent {
            val intent = Intent(context, ExamActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("retest", retest)
            return intent
        }
    }
}
