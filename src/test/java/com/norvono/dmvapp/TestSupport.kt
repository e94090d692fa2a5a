package com.norvono.dmvapp

import android.os.Looper
import androidx.lifecycle.LiveData
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.data.local.LocalStateDataSource
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The data sources are process-wide singletons: each test starts with its own fresh databases. */
fun resetDataSources() {
    for (type in listOf(LocalStateDataSource::class.java, LocalQuestionsDataSource::class.java)) {
        type.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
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
