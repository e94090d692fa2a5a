package com.norvono.dmvapp.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second tap coming within INTERVAL ms of the one it acted on.
 */
abstract class DebouncingOnClickListener : View.OnClickListener {
    private var lastClickTime = -INTERVAL

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < INTERVAL) return
        lastClickTime = now
        doClick(v)
    }

    abstract fun doClick(v: View)

    companion object {
        const val INTERVAL = 500L
    }
}
