package com.norvono.dmvapp.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.ScorecardAdapter
import com.norvono.dmvapp.model.Question
import com.norvono.dmvapp.util.AdMobLoader
import com.norvono.dmvapp.util.FbLogger
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import kotlinx.android.synthetic.main.activity_score_card.*

class ScoreCardActivity : BaseActivity() {

    // Replaced (the old one destroyed) by every loadFBInterstitialIdAd call, and only set once a
    // button or back is pressed, so it may be uninitialized at destroy time.
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var fbAdPlacement: String
    private lateinit var adMobAdPlacement: String

    companion object {

        const val TAG = "ScoreCardActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score_card)
        fbAdPlacement = getString(R.string.fb_interstitial_complete_exam_finish)
        adMobAdPlacement = getString(R.string.am_interstitial_exam_complete_home)
        val questions = intent.extras.getParcelableArrayList<Question>("questions")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ScorecardAdapter(this, questions)
        home.setOnClickListener {
            // Leaving waits for the ad: the Facebook interstitial is dismissed, or it fails and
            // the AdMob fallback finishes either way.
            loadFBInterstitialIdAd(fbAdPlacement, { finish() }, { AdMobLoader.loadInterstitialAdd(adMobAdPlacement, this, { finish() }, { finish() }) })
        }
        try_again.setOnClickListener {
            loadFBInterstitialIdAd(fbAdPlacement, { openTryAgain() }, { AdMobLoader.loadInterstitialAdd(adMobAdPlacement, this, { openTryAgain() }, { openTryAgain() }) })
        }
        titleText.text = getString(R.string.scorecard)
        FbLogger.logScreen(this, "Scorecard screen")
    }

    // Finishing after starting the exam keeps this scorecard out of the back stack.
    fun openTryAgain() {
        ExamActivity.start(this, true)
        finish()
    }

    // onLoadCallback runs only when the shown ad is dismissed, not when it loads; onErrorCallback
    // runs when loading fails.
    fun loadFBInterstitialIdAd(fbInterstitialId: String, onLoadCallback: () -> Unit, onErrorCallback: () -> Unit) {
        Log.i(TAG, "Starting interstitial ad loading.")
        // An earlier ad still loading is destroyed, so it neither shows nor runs its action.
        if (this::interstitialAd.isInitialized) interstitialAd.destroy()
        // Create the interstitial with the given placement id.
        interstitialAd = InterstitialAd(this, fbInterstitialId)
        // Set a listener to get notified when the ad is displayed, dismissed, clicked
        // or when an error occurred.
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
                Log.i(TAG, "Interstitial ad displayed.");
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.i(TAG, "Interstitial ad dismissed.");
                onLoadCallback()
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                onErrorCallback()
            }

            // The ad is shown as soon as it loads, so the caller's action is deferred until the
            // user closes it.
            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.i(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // Show the ad
                interstitialAd.show();
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.i(TAG, "Interstitial ad clicked!");
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.i(TAG, "Interstitial ad impression logged!");
            }
        })

        interstitialAd.loadAd()
    }

    override fun onBackPressed() {
        // The default back handling runs only after the ad closes or both ad sources fail.
        loadFBInterstitialIdAd(fbAdPlacement, { super.onBackPressed() }, {
            AdMobLoader.loadInterstitialAdd(adMobAdPlacement, this, { super.onBackPressed() }, {
                super.onBackPressed()
            })
        })
    }

    override fun onDestroy() {
        // isInitialized avoids the exception from reading a lateinit that was never assigned.
        if (this::interstitialAd.isInitialized && interstitialAd != null) {
            interstitialAd.destroy()
        }
        super.onDestroy()
    }
}
