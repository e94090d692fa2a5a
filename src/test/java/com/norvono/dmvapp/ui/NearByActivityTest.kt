/*
 * Tests the nearby-places screen. Tapping a place type or submitting a search builds a geo: query
 * intent for the maps package, and each search is saved to the recent-suggestions provider. When
 * no maps activity resolves the intent, a toast is shown instead. Back first shows an ad progress
 * dialog that closes after FAKE_AD_DELAY, and only a second back finishes the activity.
 */
package com.norvono.dmvapp.ui

import android.app.SearchManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.RecentContentProvider
import com.norvono.dmvapp.layOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NearByActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val maps = "com.google.android.apps.maps"

    /**
     * The activity encodes spaces in the place name as plus signs, so queries are given in that
     * form here to match.
     */
    private fun mapIntent(query: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$query")).setPackage(maps)

    /**
     * Registers a resolving activity for exactly this intent, so only queries installed here find
     * a handler.
     */
    private fun installMaps(query: String) {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = maps; name = "$maps.MapsActivity" } }
        shadowOf(context.packageManager).addResolveInfoForIntent(mapIntent(query), info)
    }

    @Test
    fun placeTypesAndSearchOpenTheMap() {
        installMaps("Gas+station")
        installMaps("dmv+office")
        val controller = Robolectric.buildActivity(NearByActivity::class.java, NearByActivity.startIntent(context, false)).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Twelve place types are listed, and row 2 is the gas station.
        assertEquals(12, list.adapter!!.itemCount)
        layOut(list)
        val gas = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Gas station", gas.findViewById<TextView>(R.id.text).text.toString())
        gas.performClick()
        assertEquals(mapIntent("Gas+station").data, shadowOf(activity).nextStartedActivity.data)

        // newIntent delivers the search to the running activity, as the search widget would,
        // instead of creating a new one.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dmv office"))
        assertEquals(mapIntent("dmv+office").data, shadowOf(activity).nextStartedActivity.data)
        // Queries the recent-search provider; display1 is the column that holds the saved search
        // text.
        val uri = Uri.parse("content://${RecentContentProvider.AUTHORITY}/suggestions")
        context.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            assertTrue(cursor.moveToFirst())
            assertEquals("dmv office", cursor.getString(cursor.getColumnIndexOrThrow("display1")))
        }
    }

    @Test
    fun withoutAMapsAppAToastAndBackShowsTheDialogFirst() {
        // No resolve info is registered in this test, so the map intent has no handler.
        val activity = Robolectric.buildActivity(NearByActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(context.getString(R.string.no_app_found_desc), ShadowToast.getTextOfLatestToast())

        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.adLoadingProgressDialog!!.isShowing)
        assertFalse(activity.isFinishing)
        // Moving the main looper on by FAKE_AD_DELAY lets the dialog's delayed dismissal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NearByActivity.FAKE_AD_DELAY))
        assertFalse(activity.adLoadingProgressDialog!!.isShowing)
        // With the dialog gone, this back finishes the activity.
        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }
}
