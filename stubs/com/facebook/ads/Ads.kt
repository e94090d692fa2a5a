// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk): an ad
// service this project cannot reach. Every load fails with "no fill" through its listener, posted
// on the main looper as the SDK does, so the screens fall back as their code says. The views are
// plain containers. Only the members the app calls.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

interface Ad

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        const val NO_FILL_ERROR_CODE = 1001
    }
}

interface NativeAdListener {
    fun onError(ad: Ad?, adError: AdError?)

    fun onAdLoaded(ad: Ad?)

    fun onMediaDownloaded(ad: Ad?)

    fun onAdClicked(ad: Ad?)

    fun onLoggingImpression(ad: Ad?)
}

/** A native ad; this one never loads, so it has no content. */
open class NativeAdBase(context: Context, placementId: String) : Ad {
    private var listener: NativeAdListener? = null
    val adCallToAction: String? = null
    val advertiserName: String? = null
    val adSocialContext: String? = null
    val sponsoredTranslation: String? = null

    fun setAdListener(listener: NativeAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            listener?.onError(this, AdError(AdError.NO_FILL_ERROR_CODE, "No fill"))
        }
    }

    fun hasCallToAction(): Boolean = false

    fun unregisterView() {}

    fun registerViewForInteraction(view: View, mediaView: MediaView, clickableViews: List<View>) {}
}

class NativeBannerAd(context: Context, placementId: String) : NativeAdBase(context, placementId)

class NativeAdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

open class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

class AdIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MediaView(context, attrs)

class AdChoicesView(context: Context, ad: NativeAdBase, expandable: Boolean) : FrameLayout(context)
