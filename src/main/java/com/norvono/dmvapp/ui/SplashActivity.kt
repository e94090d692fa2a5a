/*
 * Runs the launch screen, which either plays an intro and asks for a state or goes straight to an
 * interstitial ad and the main screen, depending on PreferenceUtil.isFirstTime. On the first-run
 * path, a focus change starts animate, which opens the states dialog; a manual pick or
 * onLocationFound leads to handleLanguages, which stores a locale and posts changeLocale.
 * changeLocale hides the intro and loads an ad whose close leads through moveToNextScreen to
 * startMain. The appReady flag, read by the ad callbacks, decides whether an ad result moves the
 * flow on at once, and handler holds the delayed runnables that onStop removes.
 */
package com.norvono.dmvapp.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.animation.BounceInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norvono.dmvapp.MyLocationManagerActivity
import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.StateAdapter
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.LocaleManager
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.util.Locale

/**
 * Extends MyLocationManagerActivity, whose startLocationFetch is triggered from the states dialog
 * and whose onLocationFound is overridden here.
 */
class SplashActivity : MyLocationManagerActivity() {


    /**
     * Holds the loaded interstitial between onAdLoaded and showAd; null means none is ready or it
     * was already shown.
     */
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Keeps animate from starting again when the window regains focus on the first run.
     */
    private var animationStarted = false
    /**
     * While false, the ad callbacks only store the ad and do not call their close callback;
     * animate clears it and changeLocale sets it again.
     */
    private var appReady = false
    /**
     * Set by handleLanguages so onRestart knows a state was chosen and the cancelled locale change
     * must be posted again.
     */
    private var statePicked = false
    /**
     * Shared by handleLanguages, showAd and onRestart, so onStop can remove their runnables from
     * this one queue.
     */
    private val handler = Handler()
    /**
     * Reads the locale from preferences when it runs, so it applies what handleLanguages stored
     * just before posting it.
     */
    private val handleLanguagesRunnable: Runnable = Runnable {
        changeLocale(PreferenceUtil.getLocale(this@SplashActivity))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        FbLogger.logScreen(this, "Splash screen")

        // Both branches show the progress bar; only a returning launch starts loading ads from
        // here.
        if (PreferenceUtil.isFirstTime(this)) {
            findViewById<ProgressBar>(R.id.pbSplash).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.pbSplash).visibility = View.VISIBLE
            // After 1000 ms the Mobile Ads SDK is initialized and an ad requested; when it closes,
            // startMain runs.
            handler.postDelayed({
                MobileAds.initialize(this@SplashActivity)
                loadInterstitialAdd { startMain() }
            }, 1000)
        }

        // These three preference writes run on every launch, whichever branch was taken.
        PreferenceUtil.setFirstOpen(this, true)
        PreferenceUtil.likeDialogDisplayed(this, false)
        PreferenceUtil.setSessionAdDisplayed(this, false)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On a returning launch each focus change sets appReady and calls showAd; if the ad is not
        // loaded yet showAd does nothing, and onAdLoaded shows it later because appReady is now
        // true.
        if (PreferenceUtil.isFirstTime(this)) {
            if (hasFocus && !animationStarted) {
                animate()
            }
        } else {
            appReady = true
            showAd { startMain() }
        }
    }

    private fun animate() {
        animationStarted = true
        val circle = findViewById<ImageView>(R.id.background)
        circularReveal(circle)
        // tempWelcome starts at the bottom edge of the screen so the bounce animation lifts it to
        // the y of the final welcome view.
        findViewById<TextView>(R.id.tempWelcome).y = resources.displayMetrics.heightPixels.toFloat()
        findViewById<ImageView>(R.id.tempIcon).animate().translationY(findViewById<ImageView>(R.id.icon).y).setStartDelay(300).alpha(1f).setDuration(500).setInterpolator(BounceInterpolator()).start()
        findViewById<TextView>(R.id.tempWelcome).animate().translationY(findViewById<TextView>(R.id.welcome).y).setStartDelay(300).alpha(1f).setDuration(500).setInterpolator(BounceInterpolator()).start()
        // A local Handler rather than the field, so onStop's removeCallbacks does not cancel this
        // step.
        val handler = Handler()
        // After 1500 ms the temporary views give way to the main layout and the states dialog
        // opens.
        handler.postDelayed({
            findViewById<RelativeLayout>(R.id.tempHolder).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mainHolder).alpha = 1.0f
            findViewById<TextView>(R.id.message).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.state).visibility = View.VISIBLE
            val state = findViewById<LinearLayout>(R.id.state)
            showStates(state)
        }, 1500)
        // Keeps ad callbacks from advancing the flow while the user is still choosing a state.
        appReady = false
    }

    private fun circularReveal(circle: View) {
        try {
            // The reveal is centred on the bottom-right corner; the radius is the screen diagonal,
            // e.g. 1080 by 1920 gives about 2203 px, reaching the opposite corner so the whole
            // screen is covered.
            val cx = resources.displayMetrics.widthPixels
            val cy = resources.displayMetrics.heightPixels
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble())
            val anim: Animator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                anim = ViewAnimationUtils.createCircularReveal(circle, cx, cy, 0f, finalRadius.toFloat())
                circle.visibility = View.VISIBLE
                anim.start()
            } else {
                // Below Lollipop a one-second fade from 0.3 to full alpha stands in for the
                // circular reveal.
                circle.visibility = View.VISIBLE
                val alpha = ObjectAnimator.ofFloat(circle, "alpha", 0.3f, 1f)
                alpha.duration = 1000
                val animatorSet = AnimatorSet()
                animatorSet.play(alpha)
                animatorSet.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Kept as a field so onLocationFound can dismiss the dialog when a location answers first.
     */
    private var statesDialog: Dialog? = null
    fun showStates(stateView: View) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_state_dialog, null)
        statesDialog = Dialog(this)
        if (statesDialog?.window != null) {
            // requestFeature must run before setContentView; Android throws if content was already
            // added.
            statesDialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            statesDialog?.setContentView(dialogView)
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            val adapter = StateAdapter(this, object : StateAdapter.ItemClickListener {
                // A manual pick writes the state name into the state row and continues the same
                // way as onLocationFound.
                override fun onClick(state: String) {
                    statesDialog?.dismiss()
                    stateView.findViewById<TextView>(R.id.stateText).text = state
                    findViewById<ProgressBar>(R.id.pbSplash).visibility = View.VISIBLE
                    handleLanguages()
                }
            })
            dialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            dialogView.findViewById<View>(R.id.close).setOnClickListener { statesDialog?.dismiss() }
            dialogView.findViewById<EditText>(R.id.filter).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A null text filters with an empty string.
                    if (s != null) {
                        adapter.filterText(s)
                    } else {
                        adapter.filterText("")
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            // The result arrives later through onLocationFound.
            dialogView.findViewById<Button>(R.id.btChooseAutomatically).setOnClickListener { startLocationFetch() }
            try {
                // Showing a dialog on a finishing or destroyed activity can throw a window token
                // error, so it is shown only while the activity is alive.
                if (!isFinishing && !isDestroyed) {
                    statesDialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    companion object {
        /**
         * Delay in milliseconds before handleLanguagesRunnable runs, used by handleLanguages and
         * onRestart.
         */
        const val NEXT_SCREEN_NAV_DELAY = 800L
    }

    //states
    override fun onLocationFound(index: Int, stateName: String) {
        // Mirrors a manual pick: closes the states dialog, shows the found state name and moves on
        // to handleLanguages.
        findViewById<ProgressBar>(R.id.pbSplash).visibility = View.VISIBLE
        statesDialog?.dismiss()
        val stateLayout = findViewById<LinearLayout>(R.id.state)
        stateLayout.findViewById<TextView>(R.id.stateText).text = stateName
        handleLanguages()
    }

    //languages

    private fun handleLanguages() {
        // Resources.getSystem gives the device locale, not the app's; only the language code is
        // compared, so es-MX selects Spanish and any other language, such as fr, falls back to
        // English.
        val systemLang = Resources.getSystem().configuration.locale
        val en = Locale("en")
        val es = Locale("es")
        if (systemLang.language == en.language) {
            PreferenceUtil.setLocale(this, PreferenceUtil.LOCALE_EN)
            findViewById<TextView>(R.id.languageText).text = getString(R.string.english)
        } else if (systemLang.language == es.language) {
            PreferenceUtil.setLocale(this, PreferenceUtil.LOCALE_ES)
            findViewById<TextView>(R.id.languageText).text = getString(R.string.spanish)
        } else {
            PreferenceUtil.setLocale(this, PreferenceUtil.LOCALE_EN)
            findViewById<TextView>(R.id.languageText).text = getString(R.string.english)
        }
        // changeLocale runs 800 ms later. onStop cancels it if the activity stops first, and
        // onRestart posts it again.
        statePicked = true
        handler.postDelayed(handleLanguagesRunnable, NEXT_SCREEN_NAV_DELAY)


    }

    /**
     * Also removes runnable so a pending progress bar change does not run while stopped.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(handleLanguagesRunnable)
        handler.removeCallbacks(runnable)
    }

    override fun onRestart() {
        super.onRestart()
        // The first-run flow ends in changeLocale; one that onStop cancelled runs on return.
        if (statePicked && PreferenceUtil.isFirstTime(this)) handler.postDelayed(handleLanguagesRunnable, NEXT_SCREEN_NAV_DELAY)
    }

    /**
     * Hides the progress bar; showAd posts it 500 ms after showing an ad.
     */
    val runnable = Runnable {
        findViewById<ProgressBar>(R.id.pbSplash)?.visibility = View.GONE
    }

    /**
     * The current locale is highlighted, with any value other than LOCALE_EN marked as Spanish; a
     * choice stores the locale, updates the label and calls changeLocale at once rather than
     * through the delayed runnable.
     */
    fun showLanguageDialog(languageView: View) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.layout_language, null)
        val dialog = Dialog(this)
        if (dialog.window != null) {
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(dialogView)
            dialogView.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
            if (PreferenceUtil.getLocale(this) == PreferenceUtil.LOCALE_EN) {
                dialogView.findViewById<TextView>(R.id.english).setTextColor(resources.getColor(R.color.black))
                dialogView.findViewById<ImageView>(R.id.tickEnglish).visibility = View.VISIBLE
            } else {
                dialogView.findViewById<TextView>(R.id.spanish).setTextColor(resources.getColor(R.color.black))
                dialogView.findViewById<ImageView>(R.id.tickSpanish).visibility = View.VISIBLE
            }
            dialogView.findViewById<LinearLayout>(R.id.spanishLayout).setOnClickListener {
                PreferenceUtil.setLocale(this@SplashActivity, PreferenceUtil.LOCALE_ES)
                languageView.findViewById<TextView>(R.id.languageText).text = getString(R.string.spanish)
                dialog.dismiss()
                changeLocale(PreferenceUtil.LOCALE_ES)
            }
            dialogView.findViewById<LinearLayout>(R.id.englishLayout).setOnClickListener {
                PreferenceUtil.setLocale(this@SplashActivity, PreferenceUtil.LOCALE_EN)
                languageView.findViewById<TextView>(R.id.languageText).text = getString(R.string.english)
                dialog.dismiss()
                changeLocale(PreferenceUtil.LOCALE_EN)
            }

            dialog.show()
        }

    }

    /**
     * Applies the locale, hides every intro view and requests a new ad; since appReady is now
     * true, a failed load calls moveToNextScreen(false) at once, and a loaded ad is shown first
     * and calls it on dismissal.
     */
    private fun changeLocale(locale: String) {
        LocaleManager.setNewLocale(this, locale)
        PreferenceUtil.setPrefsFirstTime(this)
        FbLogger.logLanguageSelection(this, locale)
        val pb = findViewById<ProgressBar>(R.id.pbSplash)
        pb?.visibility = View.VISIBLE
        appReady = true
        findViewById<ImageView>(R.id.background).visibility = View.GONE
        findViewById<LinearLayout>(R.id.mainHolder).visibility = View.GONE
        findViewById<ImageView>(R.id.icon).visibility = View.GONE
        findViewById<TextView>(R.id.welcome).visibility = View.GONE
        findViewById<TextView>(R.id.message).visibility = View.GONE
        findViewById<LinearLayout>(R.id.state).visibility = View.GONE
        findViewById<LinearLayout>(R.id.language).visibility = View.GONE
        loadInterstitialAdd { moveToNextScreen(false) }
    }

    /**
     * Without a connection the internet dialog takes over; with showAds true an ad is shown before
     * startMain, otherwise the progress bar is hidden and the main screen starts directly.
     */
    private fun moveToNextScreen(showAds: Boolean) {
        if (!Utils.hasInternetConnection(this)) {
            showInternetDialog()
        } else if (showAds) {
            showAd { startMain() }
        } else {
            val pb = findViewById<ProgressBar>(R.id.pbSplash)
            pb?.visibility = View.GONE
            startMain()
        }
    }

    /**
     * finish removes the splash so back navigation does not return to it.
     */
    fun startMain() {
        setupRateDialogLaunchCount()
        MainActivity.start(this)
        finish()
    }

    private fun setupRateDialogLaunchCount() {
        // Adds one to the stored count, e.g. 4 becomes 5.
        val launchCount = PreferenceUtil.getLaunchCount(this) + 1
        PreferenceUtil.setLaunchCount(this, launchCount)
    }


    private fun loadInterstitialAdd(onCloseCallback: () -> Unit) {
        if (!PreferenceUtil.isFirstTime(this))
            findViewById<ProgressBar>(R.id.pbSplash).visibility = View.VISIBLE
        val adLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                adFailedToLoad = true
                // When the flow is waiting, a failed load calls the close callback directly so the
                // user still reaches the next screen.
                if (appReady) onCloseCallback()
            }

            override fun onAdLoaded(ad: InterstitialAd) {
                super.onAdLoaded(ad)
                mInterstitialAd = ad
                if (appReady) {
                    showAd(onCloseCallback)
                }
            }
        }
        // The ad unit id comes from string resources; results arrive in adLoadCallback.
        InterstitialAd.load(this, getString(R.string.ad_mob_interstitial_unit_id), AdRequest.Builder().build(), adLoadCallback)
    }

    private var adFailedToLoad = false

    private fun showAd(onCloseCallback: () -> Unit) {
        // Does nothing when no ad has loaded; onAdLoaded calls it again once one arrives if
        // appReady is set.
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // The caller's next step runs only after the user dismisses the ad.
                    onCloseCallback()
                }
            }
            mInterstitialAd?.show(this)
            // An ad shows once: dropped here, it is not shown again by a later focus change.
            mInterstitialAd = null
            // Hides the progress bar 500 ms after the ad is shown.
            handler.postDelayed(runnable, 500)
        }
    }


    private var waitDialog: Dialog? = null


    private fun showInternetDialog() {
        // The dialog cannot be cancelled; try again checks the connection once more and either
        // reopens the dialog or goes straight to startMain without an ad.
        AlertDialog.Builder(this)
                .setTitle(R.string.no_intenet)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(R.string.try_again) { _, _ ->
                    if (!Utils.hasInternetConnection(this)) {
                        showInternetDialog()
                    } else {
                        startMain()
                    }
                }
                .setCancelable(false)
                .show()


    }

    override fun onDestroy() {
        // Dismisses waitDialog when one is set before the activity is torn down.
        waitDialog?.let {
            waitDialog!!.dismiss()
        }
        super.onDestroy()
    }
}
