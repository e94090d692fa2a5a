/*
 * Shows all practice questions for the saved locale in a shuffled list, warns the user when there
 * is no internet connection, and shows or preloads an interstitial ad. The RecyclerView adapter
 * holds the same list object that fetchTextQuestion fills in place. The adapter must therefore be
 * created before the fetch, which then notifies it to redraw.
 */
package com.norvono.dmvapp.ui.question_bank

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.MyAdLoader
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import java.util.Collections
import kotlinx.coroutines.runBlocking

class QuestionBankActivity: BaseActivity() {

    private val TAG = QuestionBankActivity::class.java.simpleName
    private lateinit var adapter: TextQuestionAdapter
    /**
     * Shared with the adapter and only changed in place, so the adapter always sees the current
     * contents without being recreated.
     */
    private val list = ArrayList<PracticeQuestion>()
    private val MAX_AD_COUNT = 1
    private var lastAddedIndex = 9

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_bank)
        this.setSupportActionBar(findViewById(R.id.toolBar))
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.title = getString(R.string.activity_question_bank)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // This must come before fetchTextQuestion, which calls notifyDataSetChanged on this
        // lateinit field and would throw if it were unset.
        adapter = TextQuestionAdapter(this, list)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        fetchTextQuestion()
        FbLogger.logScreen(this, "Question bank screen")
        showInternetDialog()
        showAd()
    }

    private fun showAd(){
        // Show the cached interstitial if ready, otherwise start loading one
        if (MyAdLoader.mInterstitialAd != null && MyAdLoader.mInterstitialAd!!.isLoaded){
            MyAdLoader.mInterstitialAd!!.show()
        }else {
            MyAdLoader.loadInterstitialAdd(this)
        }
    }

    private fun showInternetDialog(){
        if(!Utils.hasInternetConnection(this)) {
            val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.no_intenet)
                    .setMessage(R.string.no_internet_warning_prompt)
                    .setPositiveButton(R.string.ok, { _, _ -> finish() })
                    .setNegativeButton(R.string.continue_anyway, { dialog, _ -> dialog.dismiss() })
                    .setCancelable(false)

            val alertDialog = builder.create()
            // Buttons can be looked up only once the dialog is shown, so their colors are set in
            // this listener.
            alertDialog.setOnShowListener {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.black))
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.icons))
            }
            alertDialog.show()
        }
    }

    private fun fetchTextQuestion(){
        val questionsDataSource = LocalQuestionsDataSource.getInstance(this)

        // runBlocking holds the calling thread until the suspending query returns.
        list.addAll(runBlocking { questionsDataSource.getAllQuestions(PreferenceUtil.getLocale(this@QuestionBankActivity)) })

        // The list is shuffled each time the screen is created, so the order differs between
        // visits.
        Collections.shuffle(list)
        adapter.notifyDataSetChanged()
    }
}
