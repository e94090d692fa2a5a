package com.norvono.dmvapp.ui

/** The home screen. */
class MainActivity : BaseActivity() {

    companion object {
        /** Native ads to mix into lists; none load here, so it stays empty. */
        val mNativeAds = ArrayList<Any>()
    }
}
