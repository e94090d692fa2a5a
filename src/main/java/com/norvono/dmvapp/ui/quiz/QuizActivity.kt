/*
 * Runs a quiz as a swipeable ViewPager of question fragments, filled from the QuizViewModel's
 * LiveData list of PracticeQuestion objects. The observer replaces the local list, feeds the pager
 * adapter and refreshes the counter; every page change also goes through invalidateCounter, which
 * sets the "n/total" label, the prev/next/exit buttons and the favourite icon, and saves the
 * index. Answer callbacks from the fragments report back to the view model and reuse the next
 * button's click handler to advance. On an empty result the user is offered the practice screen;
 * without internet, a dialog offers to leave.
 */
package com.norvono.dmvapp.ui.quiz

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.AppAudioVibrationSettingsActivity
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.ui.practice.PracticeActivity
import com.norvono.dmvapp.ui.practice.PracticePagerAdapter
import com.norvono.dmvapp.ui.practice.PracticeQuestionFragment
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils

class QuizActivity : BaseActivity(){
    private val TAG = "QuizActivity"
    private lateinit var locale: String
    private lateinit var viewModel: QuizViewModel
    private var showingAd = false
    private var list: ArrayList<PracticeQuestion> = ArrayList()
    /**
     * These getters call findViewById on every access, so each use looks the view up again.
     */
    private val viewPager: ViewPager get() = findViewById(R.id.viewPager)
    private val next: Button get() = findViewById(R.id.next)
    private val prev: Button get() = findViewById(R.id.prev)
    private val btExit: Button get() = findViewById(R.id.btExit)
    private val notifications: View get() = findViewById(R.id.notifications)
    private val share: View get() = findViewById(R.id.share)
    private val counter: TextView get() = findViewById(R.id.counter)

    companion object {
        // Builds the launch intent with the given boolean stored under the "show_ad" extra.
        fun startIntent(context: Context, showAd: Boolean): Intent {
            val intent = Intent(context, QuizActivity::class.java)
            intent.putExtra("show_ad", showAd)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.quiz)
        showingAd = false
        locale = PreferenceUtil.getLocale(this)
        val adapter = PracticePagerAdapter(supportFragmentManager)
        // The listener reads viewModel only when called, so it can be attached before viewModel is
        // assigned below.
        adapter.setCorrectListener(object : PracticeQuestionFragment.CorrectTickListener{
            override fun onNextQuestion() {
                // Simulates a tap so advancing goes through the same handler as the next button.
                findViewById<Button>(R.id.next).performClick()
            }

            override fun onCorrect() {
               // Only with a loaded list is the current question passed to the view model, with
               // false as the second argument, before moving on; otherwise only the labels are
               // refreshed.
               if(list.isNotEmpty() && list.size >= viewPager.currentItem){
                   viewModel.setQuestionForQuiz(list[viewPager.currentItem],false)
                   next.performClick()
                   invalidateCounter()
               }else{
                   invalidateCounter()
               }
            }

        })
        // Scoped to this activity, so the view model and its loaded questions outlive
        // configuration changes; fetchQuizQuestion starts the load whose result arrives through
        // observeQuizQuestions.
        viewModel = ViewModelProviders.of(this).get(QuizViewModel::class.java)
        viewModel.fetchQuizQuestion()
        viewPager.adapter = adapter
        next.setOnClickListener {
            try {
                showingAd = false
                viewPager.visibility = View.VISIBLE
                // Any page move hides the native ad view and shows the pager again.
                findViewById<View>(R.id.fbNativeAd).visibility = View.GONE
                if (!list.isNullOrEmpty()){
                    // Does nothing on the last page, so the modulo never wraps: with 10 questions,
                    // page 3 goes to 4 and page 9 stays.
                    if (viewPager.currentItem != list.size - 1) {
                        viewPager.currentItem = (viewPager.currentItem + 1) % list.size
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        prev.setOnClickListener {
            try {
                showingAd = false
                viewPager.visibility = View.VISIBLE
                findViewById<View>(R.id.fbNativeAd).visibility = View.GONE
                // Wraps backwards: from page 0 with 10 questions it jumps to page 9.
                if (viewPager.currentItem - 1 == -1) viewPager.currentItem = list.size - 1 else viewPager.currentItem = viewPager.currentItem - 1
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        btExit.setOnClickListener {
            finish()
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidateCounter()
            }
        })
        notifications.setOnClickListener {
            startActivity(Intent(applicationContext, AppAudioVibrationSettingsActivity::class.java))
        }
        share.setOnClickListener {
            share()
        }
        FbLogger.logScreen(this, "Quiz screen")
        showInternetDialog()

        // The observer is tied to this activity's lifecycle, so updates stop once it is destroyed.
        viewModel.observeQuizQuestions().observe(this, Observer { practiceQuestions ->
            if (practiceQuestions!=null) {
                list = practiceQuestions
                adapter.addQuestions(practiceQuestions)
                // The pager reports no page change for its first page, so the counter is set here.
                invalidateCounter()
                if (list.isEmpty()) {
                    showEmptyDialog()
                }
            }
        })


    }

    fun share() {
        var shareBody = getString(R.string.share_string)
        // Appends the app's store listing address, built from the package name, to the shared
        // text.
        shareBody = "$shareBody\n https://play.google.com/store/apps/details?id=$packageName"
        val myIntent = Intent(Intent.ACTION_SEND)
        myIntent.type = "text/plain"
        myIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        // If no app handles ACTION_SEND, startActivity throws; the exception is printed and the
        // share is still logged.
        try {
            startActivity(myIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        FbLogger.logShare(this)
    }

    /**
     * check for internet
     */
    private fun showInternetDialog() {
        if (!Utils.hasInternetConnection(this)) {
            val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.no_intenet)
                    .setMessage(R.string.no_internet_warning_prompt)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        finish()
                    }
                    .setNegativeButton(R.string.continue_anyway) { dialog, which ->
                        dialog.dismiss()

                    }.setCancelable(false)
            val dialog = builder.create()
            // The dialog's buttons exist only once it is shown, so their colours are set in the
            // show listener.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.icons))
            }
            dialog.show()
        }
    }

    /**
     * finding current index and changing label
     */
    private fun invalidateCounter() {
        try {
            // Nothing is updated until questions are loaded, which keeps the indexing below in
            // range.
            if (list.isNullOrEmpty()) return
            // Shows a 1-based position: page 2 of 10 questions reads "3/10 ".
            counter.text = "${viewPager.currentItem + 1}/${list.size} "
            if (viewPager.currentItem == 0) {
                findViewById<View>(R.id.prev).visibility = View.GONE
            } else {
                findViewById<View>(R.id.prev).visibility = View.VISIBLE
            }
            if (viewPager.currentItem == list.size - 1) {
                findViewById<View>(R.id.next).visibility = View.GONE
            } else {
                findViewById<View>(R.id.next).visibility = View.VISIBLE
            }

            // Runs after the basic prev/next rules and overrides them: with more than 5 loaded
            // questions on the last page, only the exit button is shown. With 10 questions on page
            // 9, prev and next are hidden and exit appears; with 5 questions, prev stays visible
            // and exit stays hidden.
            viewModel.observeQuizQuestions().value?.let {
                if (it.size>5 &&viewPager.currentItem == list.size - 1) {
                    findViewById<View>(R.id.next).visibility = View.GONE
                    findViewById<View>(R.id.prev).visibility = View.GONE
                    findViewById<View>(R.id.btExit).visibility = View.VISIBLE

                } else {
                    findViewById<View>(R.id.btExit).visibility = View.GONE
                }
            }
            if (viewPager.currentItem == list.size - 1) {
                findViewById<View>(R.id.next).visibility = View.GONE
            } else {
                findViewById<View>(R.id.next).visibility = View.VISIBLE
            }
            val question = list[viewPager.currentItem]
            if (question.isFavourite) {
                findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.ic_heart_red)
            } else findViewById<ImageView>(R.id.favourite).setImageResource(R.mipmap.ic_heart_black)
            // Stores the current index per locale each time the page changes.
            PreferenceUtil.setQuestionIndex(this, locale, viewPager.currentItem)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * show vibration
     */
    private fun vibrate() {
        val label = getString(R.string.marked_favourite)
        Toast.makeText(this, label, Toast.LENGTH_SHORT).show()
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect is used from API 26 (O) on; older devices use the plain 100 ms vibrate
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(100)
        }
    }

    private fun showEmptyDialog() {
        // Not cancelable; "yes" opens the practice screen with false as its argument and closes
        // the quiz, while "no" only closes it.
        val builder = AlertDialog.Builder(this).setMessage(R.string.empty_quiz_dialog_text)
                .setPositiveButton(R.string.yes) { dialog, which ->
                    dialog.dismiss()
                    startActivity(PracticeActivity.startIntent(this, false))
                    finish()
                }
                .setNegativeButton(R.string.no) { dialog, which ->
                    dialog.dismiss()
                    finish()
                }.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

}
