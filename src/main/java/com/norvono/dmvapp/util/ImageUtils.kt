package com.norvono.dmvapp.util

import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources

object ImageUtils {

    /** Shows a vector drawable, inflated through AppCompat so it works on every API level. */
    fun setVectorDrawable(imageView: ImageView, resId: Int) {
        imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.context, resId))
    }
}
