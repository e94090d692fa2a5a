package com.norvono.dmvapp

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.data.local.LocalStateDataSource
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Each test is a new process with a new Application: the singletons that a real process creates
 * once (the data sources, and the view model factory that keeps the Application) start again.
 */
fun resetSingletons() {
    for (type in listOf(LocalStateDataSource::class.java, LocalQuestionsDataSource::class.java)) {
        type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

/** Runs the main looper until ok holds (background work of the view models posts to it). */
fun waitUntil(what: String = "condition", ok: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!ok()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
        Thread.sleep(5)
    }
}

fun <T> await(live: LiveData<T>, ok: (T?) -> Boolean = { it != null }): T {
    waitUntil("LiveData") { ok(live.value) }
    return live.value!!
}

/** Measures and lays out a view tree as a 1080x1920 screen would, so pagers and lists fill. */
fun layOut(view: View) {
    view.measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
    )
    view.layout(0, 0, 1080, 1920)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The page a ViewPager of fragments shows now. */
fun currentPage(activity: FragmentActivity): Fragment {
    layOut(activity.window.decorView)
    return activity.supportFragmentManager.fragments.single { it.isMenuVisible }
}
