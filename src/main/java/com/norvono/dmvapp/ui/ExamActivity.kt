/*
 * Runs a timed multiple-choice exam screen with ads. It first shows instructions filled in with
 * the question count and pass mark. The start button swaps in the question panel, and each
 * question gets a 60-second countdown. Next, or the timer running out, records the chosen option,
 * updates the score and advances. After the last question it opens ResultActivity with a pass flag
 * and the answered list. A Facebook native ad is loaded, with an AdMob banner as fallback if it
 * fails, and an interstitial is shown unless the launching intent asked to skip it.
 */
package com.norvono.dmvapp.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.MyAdLoader
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_exam.*

class ExamActivity : BaseActivity() {

    private lateinit var list: ArrayList<PracticeQuestion>
    private lateinit var locale: String
    private lateinit var databaseHelper: DatabaseHelper
    // One-based position of the current question, so the current item is always list[count - 1].
    private var count = 1
    private var correctCount = 0
    private var incorrectCount = 0
    // Pass mark; the default is replaced in onCreate by the second value of the exam details.
    private var requiredToPass = 6
    // Zero means no option row has been tapped, and that zero is what gets recorded if Next or the
    // timer fires before a tap.
    private var selected = 0
    // Set when the exam starts; while true, back and home ask for confirmation instead of leaving.
    private var examStarted = false
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.activity_exam)
        databaseHelper = DatabaseHelper(this)
        locale = PreferenceUtil.getLocale(this)
        var instructions = getString(R.string.instruction_string)
        val stateIndex = PreferenceUtil.getStateIndex(this, locale)
        // The first value is used as the number of questions to fetch and the second as the pass
        // mark, so the fallback means 10 questions with 6 needed to pass.
        val details = databaseHelper.getExamDetails(stateIndex) ?: Pair(10, 6)
        requiredToPass = details.second
        // With details (10, 6), every "**" in the instruction HTML becomes "10" and every "##"
        // becomes "6".
        instructions = instructions.replace("**", details.first.toString()).replace("##", details.second.toString())
        webView.loadData(instructions, "text/html; charset=UTF-8", null)
        start.setOnClickListener {
            startExam()
            examStarted = true
        }
        next.setOnClickListener {
            nextQuestion()
        }

        // Each of the four option rows highlights itself, clears the other three and stores its
        // own number (1 to 4) in selected; the last tap before advancing is the one that counts.
        ll1.setOnClickListener { view ->
            view.setBackgroundColor(resources.getColor(R.color.colorAccent))
            ll2.setBackgroundColor(Color.TRANSPARENT)
            ll3.setBackgroundColor(Color.TRANSPARENT)
            ll4.setBackgroundColor(Color.TRANSPARENT)
            selected = 1
        }

        ll2.setOnClickListener { view ->
            view.setBackgroundColor(resources.getColor(R.color.colorAccent))
            ll1.setBackgroundColor(Color.TRANSPARENT)
            ll3.setBackgroundColor(Color.TRANSPARENT)
            ll4.setBackgroundColor(Color.TRANSPARENT)
            selected = 2
        }

        ll3.setOnClickListener { view ->
            ll1.setBackgroundColor(Color.TRANSPARENT)
            ll2.setBackgroundColor(Color.TRANSPARENT)
            view.setBackgroundColor(resources.getColor(R.color.colorAccent))
            ll4.setBackgroundColor(Color.TRANSPARENT)
            selected = 3
        }

        ll4.setOnClickListener { view ->
            ll1.setBackgroundColor(Color.TRANSPARENT)
            ll2.setBackgroundColor(Color.TRANSPARENT)
            ll3.setBackgroundColor(Color.TRANSPARENT)
            view.setBackgroundColor(resources.getColor(R.color.colorAccent))
            selected = 4
        }
        // Runs after the listeners are set and fills list with details.first questions for the
        // current locale.
        init(details.first)
        FbLogger.logScreen(this@ExamActivity, "Exam screen")
        showInternetDialog()
        loadAd()
        // A missing extra reads as false, so the interstitial is shown unless start() passed
        // skipAd as true.
        if (intent != null && !intent.getBooleanExtra("skip_first", false)) {
            showAdmobAd()
        }
    }

    // Shows the interstitial only if it is already loaded; if it is not loaded, or none exists, it
    // only requests a load, and nothing is shown now.
    private fun showAdmobAd() {
        MyAdLoader.mInterstitialAd?.apply {
            if (isLoaded) show()
            else MyAdLoader.loadInterstitialAdd(this@ExamActivity)
        } ?: MyAdLoader.loadInterstitialAdd(this@ExamActivity)
    }

    // Called only from the native ad's error callback, so the medium-rectangle banner appears only
    // when the Facebook ad fails.
    private fun loadBannerAd() {
        MobileAds.initialize(this@ExamActivity, getString(R.string.am_banner_exam_start_medium_rectangle))
        val adMobLayout = findViewById<RelativeLayout>(R.id.adMobView)
        val mAdView = AdView(this@ExamActivity)
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        mAdView.setAdUnitId(getString(R.string.ad_mob_exam_practice_banner_unit_id))
        adMobLayout.addView(mAdView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    private fun loadAd() {
        val nativeAd = NativeAd(this@ExamActivity, getString(R.string.fb_native_exam_big_template))
        // Both the media-downloaded and the loaded callbacks reveal the container and render the
        // ad.
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(p0: Ad?) {
                native_ad_container_container.visibility = View.VISIBLE
                inflateAd(nativeAd)
            }

            override fun onError(p0: Ad?, error: AdError?) {
                // On failure, the AdMob container is made visible before the banner is built into
                // it.
                Log.i("FBADLOADING ERROR", "${error!!.errorMessage} code: ${error.errorCode}")
                adMobView.visibility = View.VISIBLE
                loadBannerAd()
            }

            override fun onAdLoaded(p0: Ad?) {
                native_ad_container_container.visibility = View.VISIBLE
                Log.i("FBADLOADING ERROR", "Loaded successfully")
                inflateAd(nativeAd)
            }

            override fun onAdClicked(p0: Ad?) {
            }

            override fun onLoggingImpression(p0: Ad?) {
            }
        })
        nativeAd.loadAd();
    }

    // Renders the native ad into a view with a fixed dp500 height; any exception is printed and
    // the screen continues without the ad.
    private fun inflateAd(nativeAd: NativeAd) {
        try {
            val adView = NativeAdView.render(this, nativeAd);
            // Add the rendered ad view into the ad container.
            with(native_ad_container) {
                adView.background = ContextCompat.getDrawable(this@with.context, R.drawable.fb_ads_background)
                addView(adView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.dp500).toInt()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Returns at once when online; offline, it shows a dialog that cannot be cancelled, where OK
    // closes the screen and the other button keeps it open.
    private fun showInternetDialog() {
        if (Utils.hasInternetConnection(this@ExamActivity)) {
            return
        }
        val alertDialog = AlertDialog.Builder(this@ExamActivity)
                .setTitle(R.string.no_intenet)
                .setMessage(R.string.no_internet_warning_prompt)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which -> finish() })
                .setNegativeButton(R.string.continue_anyway, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .setCancelable(false)
                .create()
        // Button text colors are applied when the dialog is shown.
        alertDialog.setOnShowListener {
            val pbutton = (alertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            val nbutton = (alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
            pbutton.setTextColor(resources.getColor(R.color.black))
            nbutton.setTextColor(resources.getColor(R.color.icons))
        }
        alertDialog.show()
    }

    companion object {
        const val TAG = "ExamActivity"
        /**
         * Opens the exam with FLAG_ACTIVITY_CLEAR_TOP; skipAd is passed as "skip_first" and
         * suppresses the interstitial in onCreate.
         */
        fun start(context: Context, skipAd: Boolean) {
            val intent = Intent(context, ExamActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("skip_first", skipAd)
            context.startActivity(intent)
        }
    }

    // Resets all scoring state and reloads questions; it does not cancel a running timer or change
    // the visible panels.
    private fun init(questionToFetch: Int) {
        examStarted = false
        count = 1
        correctCount = 0
        incorrectCount = 0
        selected = 0
        countDownTimer = null
        getList(questionToFetch)
    }

    // The parameter shadows the count field; any locale other than LOCALE_EN gets the ES set.
    private fun getList(count: Int) {
        list = ArrayList()
        if (locale == PreferenceUtil.LOCALE_EN) {
            list.addAll(databaseHelper.getPracticeSetEN(count))
        } else {
            list.addAll(databaseHelper.getPracticeSetES(count))
        }
    }

    // Hides the instructions, shows the first question and starts its countdown.
    private fun startExam() {
        bottomLayout.visibility = View.VISIBLE
        timerLayout.visibility = View.VISIBLE
        instructionLayout.visibility = View.GONE
        questionLayout.visibility = View.VISIBLE
        invalidateUI()
        startTimer()
    }

    private fun startTimer() {
        // Counts down 60 seconds in 1-second ticks and shows whole seconds left, so 59,400 ms
        // displays "59". On finish it calls nextQuestion, which records whatever is selected, even
        // none.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(l: Long) {
                timer.text = "${l/1000}"
            }
            override fun onFinish() {
                nextQuestion()
            }
        }.start()
    }

    private fun nextQuestion() {
        try {
            // Runs before count advances: with 10 questions, answering question 9 gives count 9 ==
            // 9, so the button reads finish while question 10 is shown.
            if (count == list.size - 1) next.text = getString(R.string.finish)
            countDownTimer?.cancel()
            countDownTimer = null
            // The mark is stored on the question object itself, which is how the list passed to
            // ResultActivity carries the user's answers.
            list[count - 1].markedOption = selected
            if (selected == list[count - 1].answer) correctCount++
            else incorrectCount++
            count++
            if (count > list.size) {
                submit()
                return
            }
            invalidateUI()
            startTimer()
            // The reset comes after the new question is drawn; invalidateUI has already cleared
            // the highlights, so the screen and selected agree on no choice.
            selected = 0
        } catch (e: Exception) { }
    }

    private fun invalidateUI() {
        // Shows progress as position over total, for example "3/10".
        counter.text = "$count/${list.size}"
        correct.text = correctCount.toString()
        incorrect.text = incorrectCount.toString()
        ll1.setBackgroundColor(Color.TRANSPARENT)
        ll2.setBackgroundColor(Color.TRANSPARENT)
        ll3.setBackgroundColor(Color.TRANSPARENT)
        ll4.setBackgroundColor(Color.TRANSPARENT)
        updateQuestion()
    }

    private fun updateQuestion() {
        val question = list[count - 1]
        this.question.text = "Q. ${question.question}"
        // Each question needs at least four option entries, and the fourth row is hidden when its
        // text is empty.
        option1.text = question.options[0]
        option2.text = question.options[1]
        option3.text = question.options[2]
        option4.text = question.options[3]
        if (Utils.isEmpty(question.options[3])) {
            ll4.visibility = View.GONE
        } else {
            ll4.visibility = View.VISIBLE
        }
        if (!Utils.isEmpty(question.image!!)) {
            image.visibility = View.VISIBLE
            // Clears the previous question's picture so it isn't shown while the new one loads; a
            // failed load shows the no-internet image.
            image.setImageBitmap(null)
            // Glide is skipped once the activity is finishing.
            if (!this@ExamActivity.isFinishing) {
                Glide.with(this@ExamActivity).load(Utils.getImageUrl(question.image))
                        .apply(RequestOptions().error(R.mipmap.no_intenet))
                        .into(image)
            }
        } else {
            image.visibility = View.GONE
        }
    }

    private fun submit() {
        startScorecard()
    }

    // Passes when correctCount >= requiredToPass, so 6 right with a mark of 6 passes and 5 fails.
    // It then logs the result with the state name found by the stored state index and finishes, so
    // back cannot return to the exam.
    fun startScorecard() {
        val intent = Intent(this@ExamActivity, ResultActivity::class.java)
        if (correctCount >= requiredToPass)
            intent.putExtra("result", true)
        else
            intent.putExtra("result", false)
        val bundle = Bundle()
        bundle.putParcelableArrayList("questions", list)
        intent.putExtras(bundle)
        startActivity(intent)
        val stateArray = resources.getStringArray(R.array.states)
        val state = stateArray[PreferenceUtil.getStateIndex(this@ExamActivity, locale)]
        FbLogger.logExamResult(this@ExamActivity, locale, state, list.size, correctCount)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the countdown so its onFinish cannot call nextQuestion after the screen is gone.
        countDownTimer?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Up navigation during an exam is consumed and shows the warning; otherwise the default
        // handling runs.
        when (item!!.itemId) {
            android.R.id.home -> {
                if (examStarted) {
                    showWarning()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (examStarted) showWarning()
        else super.onBackPressed()
    }

    // Yes finishes the screen and drops all progress, with nothing sent to the result screen; No
    // only dismisses the dialog.
    private fun showWarning() {
        val alertDialog = android.support.v7.app.AlertDialog.Builder(this@ExamActivity)
                .setTitle(R.string.warning)
                .setMessage(R.string.exam_close_message)
                .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, which -> finish() })
                .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .create()
        alertDialog.setOnShowListener {
            val pbutton = (alertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            val nbutton = (alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
            pbutton.setTextColor(resources.getColor(R.color.icons))
            nbutton.setTextColor(resources.getColor(R.color.black))
        }
        alertDialog.show()
    }
}
