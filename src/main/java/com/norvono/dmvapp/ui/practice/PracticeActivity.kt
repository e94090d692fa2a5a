/*
 * Loads every question saved for the chosen locale, shuffles them into a fixed order and shows one
 * per page in a ViewPager fed by PracticePagerAdapter. The next and prev buttons, the fragment's
 * callbacks and the jump popup all move by setting viewPager.currentItem. The page listener then
 * calls invalidateCounter, which refreshes the counter, the buttons and the heart icon, and saves
 * the position for the locale. On start, showResumeDialog offers to return to that saved position.
 * Favourite taps change the shared in-memory list and are saved through QuizViewModel, so the list
 * must be filled before the adapter or any index-based listener uses it.
 */
package com.norvono.dmvapp.ui.practice

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.transition.Slide
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.IndexAdapter
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.ui.quiz.QuizViewModel
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.MyAdLoader
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import java.util.Collections
import java.util.Random
import kotlinx.coroutines.runBlocking

class PracticeActivity : BaseActivity() {

    private val TAG = PracticeQuestion::class.java.simpleName
    /**
     * Set to false in onCreate and by both navigation buttons.
     */
    private var showingAd: Boolean = false
    /**
     * Null until showJumpWindow first runs. It holds the current popup so that a second tap or the
     * back key can close it.
     */
    private var jumpWindow: PopupWindow? = null
    /**
     * Shared by the pager adapter, the counter, the favourite button and the jump popup. A pager
     * position is the same as an index into this list.
     */
    private val list = ArrayList<PracticeQuestion>()
    private lateinit var locale: String
    private lateinit var viewModel: QuizViewModel
    /**
     * These getters call findViewById on each access, so they only work after setContentView.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val favourite: ImageView get() = findViewById(R.id.favourite)
    private val viewPager: ViewPager get() = findViewById(R.id.viewPager)
    private val next: Button get() = findViewById(R.id.next)
    private val prev: Button get() = findViewById(R.id.prev)
    private val fbNativeAd: View get() = findViewById(R.id.fbNativeAd)
    private val counter: TextView get() = findViewById(R.id.counter)

    companion object {
        // The flag is carried in the intent under the key "show_ad".
        fun startIntent(context: Context, showAd: Boolean): Intent {
            val intent = Intent(context, PracticeActivity::class.java)
            intent.putExtra("show_ad", showAd)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.practice)

        showingAd = false
        locale = PreferenceUtil.getLocale(this@PracticeActivity)
        // The adapter is created before the list is filled; it gets the questions further down,
        // after the shuffle.
        val adapter = PracticePagerAdapter(supportFragmentManager)

        // Both callbacks go through next.performClick, so they share its wraparound and ad-hiding
        // steps.
        adapter.setCorrectListener(object : PracticeQuestionFragment.CorrectTickListener {
            override fun onCorrect() {
                next.performClick()
            }

            override fun onNextQuestion() {
                next.performClick()
            }
        })

        // The view model is scoped to this activity. The load below uses runBlocking, which waits
        // on the main thread so the list is complete before it is shuffled and given to the
        // adapter.
        viewModel = ViewModelProviders.of(this).get(QuizViewModel::class.java)
        // The questions carry the state saved for this locale (favourite, quiz, practiced).
        list.addAll(runBlocking { LocalQuestionsDataSource.getInstance(this@PracticeActivity).getAllQuestions(locale) })

        // fixed seed gives the same order every time
        Collections.shuffle(list, Random(5))

        // Acts on the question at the current pager position. The icon is chosen from the flag
        // before it flips, so a question that was a favourite turns black.
        favourite.setOnClickListener {
            val currentQuestion = list[viewPager.currentItem]
            val isFavourite = currentQuestion.isFavourite

            // Un-marking shows a removal toast here. Marking goes through vibrate, which shows its
            // own toast.
            if (isFavourite) {
                favourite.setImageResource(R.mipmap.ic_heart_black)
                Toast.makeText(this@PracticeActivity, R.string.removed_from_favourite, Toast.LENGTH_SHORT).show()
            } else {
                vibrate()
                favourite.setImageResource(R.mipmap.ic_heart_red)
            }

            // Updates the in-memory question so invalidateCounter shows the right heart without
            // reloading from the database; the view model saves the flipped flag.
            currentQuestion.isFavourite = !isFavourite
            viewModel.setFavorite(currentQuestion)

            // answer is one-based, so 1 is subtracted to index the options.
            FbLogger.logFavouriteMark(this@PracticeActivity, "PracticeQuestion", currentQuestion.question,
                    currentQuestion.options.get(currentQuestion.answer - 1))
        }

        // The adapter gets the shuffled list, so page order matches list order.
        adapter.addQuestions(list)
        viewPager.adapter = adapter

        // Wraps to the start. With 50 questions, item 49 gives (49 + 1) % 50 = 0. The button is
        // hidden on the last page, but the fragment callbacks still reach this listener through
        // performClick.
        next.setOnClickListener {
            showingAd = false
            viewPager.visibility = View.VISIBLE
            // Any native ad view is hidden and the pager shown again before moving.
            fbNativeAd.visibility = View.GONE
            viewPager.currentItem = (viewPager.currentItem + 1) % list.size
        }

        prev.setOnClickListener {
            showingAd = false
            viewPager.visibility = View.VISIBLE
            fbNativeAd.visibility = View.GONE
            // Going back from the first item wraps to the last one, list.size - 1.
            if (viewPager.currentItem - 1 == -1) {
                viewPager.currentItem = list.size - 1
            } else {
                viewPager.currentItem = viewPager.currentItem - 1
            }
        }

        // Every page change, from any source, ends in invalidateCounter.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidateCounter()
            }
        })

        // The dialog reads the saved index before invalidateCounter runs, because that call saves
        // the current position, 0, over it.
        showResumeDialog()
        invalidateCounter()

        FbLogger.logScreen(this@PracticeActivity, "Practice screen")

        showInternetDialog()

        showAd()
    }

    private fun showAd() {
        // The interstitial is held in a shared MyAdLoader field. If it is not ready yet, a load is
        // started instead so a later call can show it.
        if (MyAdLoader.mInterstitialAd != null && MyAdLoader.mInterstitialAd!!.isLoaded) {
            MyAdLoader.mInterstitialAd!!.show()
        } else {
            MyAdLoader.loadInterstitialAdd(this)
        }
    }

    private fun showInternetDialog() {
        // The dialog cannot be cancelled, so the user must choose: OK closes the activity and
        // "continue anyway" just dismisses it.
        if (!Utils.hasInternetConnection(this@PracticeActivity)) {
            val dialog = AlertDialog.Builder(this@PracticeActivity)
                    .setTitle(R.string.no_intenet)
                    .setMessage(R.string.no_internet_warning_prompt)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        finish()
                    }
                    .setNegativeButton(R.string.continue_anyway) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .setCancelable(false)
                    .create()
            // Button colours are set once the dialog is showing, when its buttons can be fetched.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.icons))
            }

            dialog.show()
        }
    }

    /**
     * Shows a one-based position. At item 4 of 20 the text is "5/20 ". It also hides prev on the
     * first page and next on the last, and sets the heart from the current question. Any exception
     * is printed rather than thrown.
     */
    private fun invalidateCounter() {
        try {

            if (list.isNotEmpty()) {
                val totalQuestions = viewPager.currentItem.plus(1).toString() + "/" + list.size + " "
                counter.text = totalQuestions

                //check if previous or next buttons are required or not
                if (viewPager.currentItem == 0) {
                    prev.visibility = View.GONE
                } else {
                    prev.visibility = View.VISIBLE
                }

                if (viewPager.currentItem == list.size - 1) {
                    next.visibility = View.GONE
                } else {
                    next.visibility = View.VISIBLE
                }

                val isFavourite = list[viewPager.currentItem].isFavourite
                if (isFavourite) {
                    favourite.setImageResource(R.mipmap.ic_heart_red)
                } else {
                    favourite.setImageResource(R.mipmap.ic_heart_black)
                }

                // Saved per locale, so each language keeps its own resume point.
                PreferenceUtil.setQuestionIndex(this@PracticeActivity, locale, viewPager.currentItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showResumeDialog() {
        val index = PreferenceUtil.getQuestionIndex(this@PracticeActivity, locale)
        // Index 0 is the first question, so there is nothing to resume and no dialog is shown.
        if (index > 0) {
            androidx.appcompat.app.AlertDialog.Builder(this@PracticeActivity)
                    .setTitle(R.string.continue_question)
                    .setMessage(R.string.resume_message)
                    .setPositiveButton(R.string.yes) { _, _ -> moveToLastSeenIndex(index) }
                    .setNegativeButton(R.string.no) { dialogInterface, _ -> dialogInterface.dismiss() }.create().apply {
                        setOnShowListener {
                            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))
                            getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.icons))
                        }
                        show()
                    }
        }
    }

    /**
     * Jumps to the stored position and refreshes the counter at once, as well as through the page
     * listener.
     */
    private fun moveToLastSeenIndex(index: Int) {
        if (list.size >= index) {
            Log.i(TAG, "move to question $index")
            viewPager.currentItem = index
            invalidateCounter()
        }
    }

    fun getJumpWindow(): PopupWindow? {
        return jumpWindow
    }

    fun setJumpWindow(jumpWindow: PopupWindow?) {
        this.jumpWindow = jumpWindow
    }

    /**
     * Works as a toggle: if the popup is open it is closed, otherwise a new PopupWindow is built
     * on every open.
     */
    fun showJumpWindow(view: View) {
        if (jumpWindow != null && jumpWindow!!.isShowing) {
            jumpWindow!!.dismiss()
            return
        }

        jumpWindow = PopupWindow()
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.popup_menu, null)
        jumpWindow!!.contentView = popupView

        val layoutManager = LinearLayoutManager(this)
        popupView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The index list is given only the question count.
        val adapter = IndexAdapter(this@PracticeActivity, list.size)
        popupView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Scrolls the list so the current question is in view.
        layoutManager.scrollToPosition(viewPager.currentItem)

        adapter.itemClickListener = (object : IndexAdapter.ItemClickListener {
            override fun onClick(index: Int) {
                // Closes the popup stored in jumpWindow before jumping to the chosen question.
                getJumpWindow()!!.dismiss()
                viewPager.currentItem = index
            }
        })

        // The popup is 300 dp tall, converted to pixels, and wraps its width.
        val heightInDp = 300
        jumpWindow?.height = Utils.dpToPx(this@PracticeActivity, heightInDp)
        jumpWindow?.width = WindowManager.LayoutParams.WRAP_CONTENT

        // Slide transitions need API 23 or higher; older versions use the SlideIn animation style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            jumpWindow!!.enterTransition = Slide(Gravity.TOP)
            jumpWindow!!.exitTransition = Slide(Gravity.TOP)
        } else {
            jumpWindow!!.animationStyle = R.style.SlideIn
        }

        // Anchored at the top end corner, 80 dp down from the top.
        val position = Utils.dpToPx(this@PracticeActivity, 80)
        jumpWindow!!.showAtLocation(popupView, Gravity.TOP or Gravity.END, 0, position)
    }

    /**
     * Shares plain text with the store address built from packageName. If no app takes the intent,
     * the exception is printed, and the share is logged either way.
     */
    fun share(view: View) {
        val msg = getString(R.string.share_string) + "\n https://play.google.com/store/apps/details?id=" + packageName
        val sharingIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, msg)
        }

        try {
            startActivity(sharingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        FbLogger.logShare(this@PracticeActivity)
    }

    /**
     * Shows the "marked" toast and vibrates for 100 ms, using VibrationEffect from API 26 and the
     * older call below that.
     */
    private fun vibrate() {
        val msg = getString(R.string.marked_favourite)
        Toast.makeText(this@PracticeActivity, msg, Toast.LENGTH_SHORT).show()
        val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(100)
        }
    }

    override fun onBackPressed() {
        // Back closes an open jump popup first. Only when no popup is showing does it leave the
        // screen.
        if (jumpWindow != null && jumpWindow!!.isShowing) {
            jumpWindow!!.dismiss()
            return
        }
        super.onBackPressed()
    }

}
