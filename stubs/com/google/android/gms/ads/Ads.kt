// Stand-in for Google AdMob (com.google.android.gms:play-services-ads): an ad service this project
// cannot reach. Every load fails with "no fill" through its listener, posted on the main looper as
// the SDK does, so the screens go on without an ad. Only the members the app calls.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

internal fun postOnMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdClosed() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdLoaded() {}
}

/** The interstitial of the older SDK: never loaded, so isLoaded stays false. */
class InterstitialAd(val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded: Boolean = false

    fun loadAd(request: AdRequest) {
        postOnMain { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    fun show() {}
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

/** Why an ad did not load: here always "no fill". */
class LoadAdError internal constructor()

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

class AdSize private constructor() {
    companion object {
        @JvmField
        val LARGE_BANNER = AdSize()
    }
}

/** A banner view; it stays empty, as no ad loads. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null

    fun setAdSize(size: AdSize) {}

    fun loadAd(request: AdRequest) {}
}
