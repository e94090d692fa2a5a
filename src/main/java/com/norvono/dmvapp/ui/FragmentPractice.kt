/*
 * Shows one multiple-choice practice question with up to four options and an optional image, and
 * grades the first tap. getInstance packs the question into the fragment's arguments, onCreate
 * reads it back, and onCreateView binds the views and sets a click handler on each option row. A
 * correct tap turns green and calls CorrectTickListener, after the success sound if app sound is
 * on. A wrong tap turns red, marks the right row green, and may shake and vibrate. The view setup
 * finishes by requesting a native banner ad, with an AdMob large banner as the fallback if that
 * request fails.
 */
package com.norvono.dmvapp.ui

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class FragmentPractice : Fragment() {

    private val TAG = FragmentPractice::class.java.simpleName

    companion object {
        /**
         * Argument key shared by getInstance, which writes the question, and onCreate, which reads
         * it.
         */
        private var keyQuestion = "question"

        /**
         * The question travels in the arguments bundle rather than a constructor, so Android can
         * rebuild the fragment with the same question.
         */
        @JvmStatic
        fun getInstance(practiceQuestion: PracticeQuestion): FragmentPractice =
                FragmentPractice().apply {
                    arguments = Bundle().apply {
                        putParcelable(keyQuestion, practiceQuestion)
                    }
                }
    }

    /**
     * Set in onCreate; onCreateView relies on the lifecycle running onCreate first.
     */
    private lateinit var practiceQuestion: PracticeQuestion
    /**
     * Null means a correct answer raises no callback.
     */
    private var correctTickListener: CorrectTickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without the question argument, so instances should come
        // from getInstance.
        practiceQuestion = arguments!!.getParcelable(keyQuestion)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_practice, null).apply {

            findViewById<TextView>(R.id.question).text = "Q. ${practiceQuestion.question}"

            // The array order matches the 1-based answer field: answer 3 maps to index 2,
            // option_three.
            val viewOptions: Array<View> = arrayOf(findViewById(R.id.option_one),
                    findViewById(R.id.option_two),
                    findViewById(R.id.option_three),
                    findViewById(R.id.option_four))

            // The question must carry at least four option strings, or indexing throws here.
            findViewById<TextView>(R.id.option1).text = practiceQuestion.options[0]
            findViewById<TextView>(R.id.option2).text = practiceQuestion.options[1]
            findViewById<TextView>(R.id.option3).text = practiceQuestion.options[2]
            findViewById<TextView>(R.id.option4).text = practiceQuestion.options[3]

            // Example: with answer 2, index 1 gets the correct-answer handler and indexes 0, 2 and
            // 3 get the wrong-answer handler.
            viewOptions.forEachIndexed { index, view ->
                if (index + 1 == practiceQuestion.answer) {
                    view.setOnClickListener {
                        it.setBackgroundColor(resources.getColor(R.color.green))
                        // Clearing every row's listener makes the question answerable only once.
                        viewOptions[0].setOnClickListener(null)
                        viewOptions[1].setOnClickListener(null)
                        viewOptions[2].setOnClickListener(null)
                        viewOptions[3].setOnClickListener(null)
                        // With app sound on, onCorrect follows the success sound; with it off,
                        // it is raised at once.
                        if (PreferenceUtil.getAppSound(context!!)) {
                            playSuccess()
                        } else if (correctTickListener != null) correctTickListener!!.onCorrect()
                    }

                } else {
                    view.setOnClickListener {
                        it.setBackgroundColor(resources.getColor(R.color.red))
                        // Converts the 1-based answer to an array index; an answer outside 1 to 4
                        // would throw here.
                        val greenView: View = viewOptions[practiceQuestion.answer - 1]
                        greenView.setBackgroundColor(resources.getColor(R.color.green))
                        viewOptions[0].setOnClickListener(null)
                        viewOptions[1].setOnClickListener(null)
                        viewOptions[2].setOnClickListener(null)
                        viewOptions[3].setOnClickListener(null)
                        // The vibration preference gates both the shake animation and the device
                        // buzz inside vibrate.
                        if (PreferenceUtil.getAppVibration(context!!)) {
                            vibrate(it)
                        }
                    }

                }
            }

            // An empty fourth option hides that row, so a question can have three choices.
            if (Utils.isEmpty(practiceQuestion.options[3])) {
                viewOptions[3].visibility = View.GONE
            } else {
                viewOptions[3].visibility = View.VISIBLE
            }
            // The image field must be non-null; an empty value hides the image view.
            if (!Utils.isEmpty(practiceQuestion.image!!)) {
                findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                // Clears any earlier bitmap before Glide starts the load.
                findViewById<ImageView>(R.id.image).setImageBitmap(null)
                // If the load fails, Glide shows the no_intenet mipmap instead.
                Glide.with(requireContext())
                        .load(Utils.getImageUrl(practiceQuestion.image!!))
                        .apply(RequestOptions().error(R.mipmap.no_intenet))
                        .into(findViewById(R.id.image))
            } else {
                findViewById<ImageView>(R.id.image).visibility = View.GONE
            }

            // The inflated root is passed on as the container for both the native ad and the
            // fallback banner.
            loadAd(this)
        }
    }

    /**
     * Fallback used when the native ad fails: it hides the native banner container and adds a
     * LARGE_BANNER AdView to banner_container. It returns early when the fragment has no context,
     * for example after detaching.
     */
    private fun loadBannerAd(view: View) {
        val context = context ?: return

        val nativeAdLayout = view.findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
        nativeAdLayout.visibility = View.GONE

        val adContainer: RelativeLayout = view.findViewById(R.id.banner_container)

        // Each call creates and adds a new AdView to the container.
        val adView = AdView(view.context)
        adView.setAdSize(AdSize.LARGE_BANNER)
        adView.adUnitId = context.getString(R.string.am_banner_practice_large_banner)
        adContainer.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadAd(adView: View) {
        // The placement id comes from a string resource.
        val nbAd = NativeBannerAd(context, getString(R.string.fb_native_template_120_practice_screen))

        nbAd.loadAd()

        nbAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                // Logs the ad network's message and code, then switches to the AdMob banner.
                Log.i("FBADLOADING ERROR", error!!.errorMessage + " code: " + error.errorCode)
                // Fall back to an AdMob banner
                loadBannerAd(adView)
            }

            // Both onAdLoaded and onMediaDownloaded call inflateAd. Because inflateAd unregisters
            // the ad and empties the container first, a second call replaces the first layout
            // instead of stacking a copy.
            override fun onAdLoaded(ad: Ad?) {
                adView.visibility = View.VISIBLE;
                Log.i("FBADLOADING ERROR", "Loaded successfully");

                // inflate unified ad
                inflateAd(nbAd, adView)
            }

            override fun onMediaDownloaded(ad: Ad?) {
                adView.visibility = View.VISIBLE;
                inflateAd(nbAd, adView)
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }


        })
    }


    /**
     * Builds the ad layout inside native_ad_container, fills in the title, social context,
     * sponsored label and call-to-action, then registers the title and button for clicks. Any
     * exception is printed and swallowed, so the container keeps whatever it held at that point.
     */
    private fun inflateAd(nativeBannerAd: NativeBannerAd, adViewContainer: View) {
        try {
            nativeBannerAd.unregisterView()

            // The layout is inflated without attaching, so it can be added explicitly once the
            // container has been emptied.
            val adView = LayoutInflater.from(adViewContainer.context).inflate(R.layout.fb_unified_ad_layout, adViewContainer.findViewById(R.id.native_ad_container), false)

            adView.background = ContextCompat.getDrawable(adView.context, R.drawable.fb_ads_background)

            adViewContainer.findViewById<NativeAdLayout>(R.id.native_ad_container).removeAllViews()
            adViewContainer.findViewById<NativeAdLayout>(R.id.native_ad_container).addView(adView)

            // Add the AdChoices icon
            val adChoicesContainer: LinearLayout = adView.findViewById(R.id.ad_choices_container)
            val adChoicesView = AdChoicesView(context, nativeBannerAd, true)
            // Index 0 places the AdChoices icon first in its container.
            adChoicesContainer.addView(adChoicesView, 0)

            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
            nativeAdTitle.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
            nativeAdSocialContext.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
            sponsoredLabel.setTextColor(ContextCompat.getColor(adView.context, android.R.color.black))
            val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
            val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

            // Set the Text.
            if (nativeBannerAd.hasCallToAction()) {
                nativeAdCallToAction.visibility = View.VISIBLE
                nativeAdCallToAction.text = nativeBannerAd.adCallToAction
            } else {
                // INVISIBLE keeps the button's space, so the rest of the ad layout does not shift.
                nativeAdCallToAction.visibility = View.INVISIBLE
            }

            nativeAdTitle.text = nativeBannerAd.advertiserName
            nativeAdSocialContext.text = nativeBannerAd.adSocialContext
            sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

            // Create a list of clickable views
            val clickableViews = ArrayList<View>()
            // Only the title and the call-to-action button are registered as clickable.
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)

            // Register the Title and CTA button to listen for clicks.
            nativeBannerAd.registerViewForInteraction(
                    adView,
                    nativeAdIcon as MediaView,
                    clickableViews)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns this so it can be chained after getInstance.
     */
    fun setCorrectTickListener(correctTickListener: CorrectTickListener?): FragmentPractice {
        this.correctTickListener = correctTickListener
        return this
    }

    /**
     * onCorrect fires only when playback completes, and the player is released in that same
     * completion callback.
     */
    private fun playSuccess() {
        var mediaPlayer: MediaPlayer = MediaPlayer.create(activity, R.raw.success)
        mediaPlayer.start()
        mediaPlayer.setOnCompletionListener {
            mediaPlayer.release()
            if (correctTickListener != null) correctTickListener!!.onCorrect()
        }
    }

    private fun vibrate(v: View) {
        // CycleInterpolator(2f) swings the view through two sine cycles toward -20px, and the sine
        // ends at zero, so the view finishes where it started.
        v.animate()
                .setInterpolator(CycleInterpolator(2f))
                .translationX(-20f)
                .start()
        val vb = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // On API 26 and above, a 300 ms one-shot VibrationEffect is used, and -1 is
        // VibrationEffect.DEFAULT_AMPLITUDE. Older versions use the deprecated millisecond
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vb.vibrate(VibrationEffect.createOneShot(300, -1))
        } else vb.vibrate(300)
    }

    /**
     * Raised at most once per fragment, because correct taps clear every option listener.
     */
    interface CorrectTickListener {
        fun onCorrect()
    }

}
