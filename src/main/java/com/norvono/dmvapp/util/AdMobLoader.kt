/*
 * Loads one interstitial ad and shows it as soon as it has loaded. The caller learns the outcome
 * through two callbacks: onClosedCallback after the user dismisses the ad, onErrorCallback if
 * loading fails. Each call builds its own ad object, so calls share no state.
 */
package com.norvono.dmvapp.util

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

object AdMobLoader {
    fun loadInterstitialAdd(adId: String, context: Context, onClosedCallback:()->Unit, onErrorCallback:()->Unit ) {
        var mInterstitialAd: InterstitialAd? = null
        if (mInterstitialAd == null) {
            mInterstitialAd = InterstitialAd(context)
            mInterstitialAd?.adUnitId = adId
        }
        mInterstitialAd?.loadAd(AdRequest.Builder().build())
        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                onClosedCallback()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                onErrorCallback()
            }
            // Showing happens here, so the ad appears without any further call from the caller.
            override fun onAdLoaded() {
                super.onAdLoaded()
                mInterstitialAd?.show()
            }
        }
    }
}
