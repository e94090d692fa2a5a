package com.norvono.dmvapp.util

import android.content.Context
import android.net.ConnectivityManager

object Utils {

    @Suppress("DEPRECATION")
    fun hasInternetConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** True for null, empty or blank text. */
    fun isEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

    /** 7 becomes "07". */
    fun twoDigit(value: Int): String = String.format("%02d", value)

    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(dp * context.resources.displayMetrics.density)

    /** A question's image, bundled in the assets. */
    fun getImageUrl(image: String?): String = "file:///android_asset/images/$image.png"

    /** A traffic sign's image, bundled in the assets under its category. */
    fun getTrafficImageUrl(category: String, image: String): String =
        "file:///android_asset/images/$category/$image.png"
}
