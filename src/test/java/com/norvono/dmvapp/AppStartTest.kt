/*
 * Each test launches SplashActivity from the manifest's launch intent. It then advances the
 * Robolectric main looper by fixed amounts to get past the splash delays, and builds MainActivity
 * from the intent the splash started. The first-run tests choose a state in the dialog by
 * filtering it down to a single row. The location test swaps Geocoder for a shadow that always
 * answers Texas. The last test marks the first run as done before launching.
 */
package com.norvono.dmvapp

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.ui.MainActivity
import com.norvono.dmvapp.ui.SplashActivity
import com.norvono.dmvapp.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/**
 * Starts the app as Android does: App, then the launcher activity of the manifest, up to the home
 * screen. `mvn -B test -Dtest=AppStartTest` is the README's command to start it.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * This is the Application that Robolectric builds from the manifest; launch asserts that it is
     * an App.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    /**
     * idleFor runs main-looper tasks that fall due within the given time and advances the fake
     * clock, so splash delays pass without real waiting.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun launch(): ActivityController<SplashActivity> {
        assertTrue(context is App)
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        // setup drives the activity through create, start, resume and visible. Window focus is not
        // part of that, so it is delivered separately on the next line.
        val controller = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        controller.windowFocusChanged(true)
        return controller
    }

    /** The state dialog the first run opens once the splash has animated. */
    private fun statesDialog(): Dialog {
        // 1500 ms is the time the test allows for the splash animation before the dialog appears.
        // getLatestDialog returns the dialog shown most recently.
        idle(1500)
        return ShadowDialog.getLatestDialog()
    }

    private fun reachHome(splash: SplashActivity): MainActivity {
        // The shadow only records the started intent and does not launch anything, so the test
        // builds MainActivity from that intent itself. It also checks that the splash finished
        // itself.
        idle(2000)
        val home = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        println("Reached the home screen: ${main.supportActionBar!!.title}, ${main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount} rows")
        return main
    }

    private fun firstRow(main: MainActivity): String {
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        // RecyclerView creates view holders only after a layout pass. Without one,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        layOut(rows)
        return rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.name).text.toString()
    }

    private fun pickCalifornia(dialog: Dialog) {
        // The filter text "cal" is expected to leave exactly one row, which the assertion checks
        // before that row is clicked.
        dialog.findViewById<EditText>(R.id.filter).setText("cal")
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        layOut(list)
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun firstRunPicksStateAndDeviceLanguageThenHome() {
        val splash = launch().get()
        pickCalifornia(statesDialog())
        assertEquals("California", splash.findViewById<TextView>(R.id.stateText).text.toString())
        // 4 is the index saved for California under the English key; the test pins it to that
        // number.
        assertEquals(4, PreferenceUtil.getStateIndex(context, PreferenceUtil.LOCALE_EN))
        assertEquals(PreferenceUtil.LOCALE_EN, PreferenceUtil.getLocale(context))
        assertEquals("Practice", firstRow(reachHome(splash)))
        assertFalse(PreferenceUtil.isFirstTime(context))
    }

    @Test
    fun firstRunOnASpanishDeviceTurnsSpanish() {
        // "+es" adds a Spanish language qualifier to the current configuration before launch, so
        // the device language is Spanish.
        RuntimeEnvironment.setQualifiers("+es")
        val splash = launch().get()
        pickCalifornia(statesDialog())
        assertEquals(PreferenceUtil.LOCALE_ES, PreferenceUtil.getLocale(context))
        // "Práctica" is the same first row as "Practice" in the English test, now with Spanish
        // resources in effect.
        assertEquals("Práctica", firstRow(reachHome(splash)))
    }

    /** A geocoder that places every location in Texas. */
    @Implements(Geocoder::class)
    class TexasGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { adminArea = "Texas" })
    }

    @Test
    @Config(shadows = [TexasGeocoder::class])
    fun chooseAutomaticallyFindsTheStateOrSaysItCannot() {
        val splash = launch().get()
        val dialog = statesDialog()
        // Permissions are granted, but no location is known yet, so the first tap must show the
        // not-found toast and leave the dialog open.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        dialog.findViewById<View>(R.id.btChooseAutomatically).performClick()
        assertEquals(context.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Robolectric keeps locations per LocationManager: set them on the screen's own
        val locationManager = splash.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The coordinates do not matter for the result, since the shadow geocoder answers Texas
        // for any location.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 30.27
            longitude = -97.74
        })
        dialog.findViewById<View>(R.id.btChooseAutomatically).performClick()
        assertEquals("Texas", splash.findViewById<TextView>(R.id.stateText).text.toString())
        assertEquals(43, PreferenceUtil.getStateIndex(context, PreferenceUtil.LOCALE_ES))
        reachHome(splash)
    }

    @Test
    fun laterRunsGoStraightHome() {
        // Clearing the first-time flag first means no state dialog opens. The 1000 ms here plus
        // the 2000 ms in reachHome let the splash move on.
        PreferenceUtil.setPrefsFirstTime(context)
        val splash = launch().get()
        idle(1000)
        reachHome(splash)
    }
}
