/*
 * Keeps one shared interstitial ad in the companion object and reloads it each time it is closed,
 * so another ad is ready afterwards. The ad is created once, with the unit id from string
 * resources, and is reused on later loads.
 */
package com.norvono.dmvapp.util

import android.content.Context
import com.norvono.dmvapp.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class MyAdLoader {
    interface Callback{
        fun onClose()
    }

    companion object {
        /**
         * Shared by all callers; it is null until the first load and reused after that.
         */
        var mInterstitialAd: InterstitialAd? = null

        fun loadInterstitialAdd(context: Context) {
            if (mInterstitialAd == null) {
                mInterstitialAd = InterstitialAd(context)
                mInterstitialAd!!.adUnitId = context.getString(R.string.ad_mob_interstitial_unit_id)
            }
            mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            // Each load replaces the listener, and its close handler loads again, which sets a
            // fresh listener.
            mInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // Preload the next interstitial once the current one is dismissed
                    loadInterstitialAdd(context)
                }
            }
        }
    }
}
