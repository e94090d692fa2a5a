/*
 * Covers the traffic sign screens: the category menu, one category's sign grid, the full-size
 * sign, and the favourite broadcast. The first test walks from menu to grid to full view through
 * the intents each screen starts. It checks that favourites set from the grid and from the full
 * view go to one per-locale store, which the grid then shows. The menu's ad row is checked where
 * the native ad fails. The second test sends favourite broadcasts whose index is outside the grid
 * and expects every heart to stay black.
 */
package com.norvono.dmvapp.ui.traffic_signs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.ui.TrafficSignFullActivity
import com.norvono.dmvapp.ui.TrafficSignsActivity
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrafficSignMenuActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val source get() = LocalQuestionsDataSource.getInstance(context)

    @Before
    fun setUp() = resetSingletons()

    private fun favourites(locale: String) = runBlocking { source.getFavouriteSigns(locale).map { it.id }.toSet() }

    /**
     * Returns the resource id the heart drawable was created from, compared against ic_heart_red
     * or ic_heart_black.
     */
    private fun heart(row: View) = shadowOf(row.findViewById<ImageView>(R.id.favourite).drawable).createdFromResId

    @Test
    fun categoriesSignsAndFullViewShareTheFavourite() {
        PreferenceUtil.setLocale(context, PreferenceUtil.LOCALE_ES)
        val menu = Robolectric.buildActivity(TrafficSignMenuActivity::class.java).setup().get()
        val categories = menu.findViewById<RecyclerView>(R.id.recyclerView)
        // Seven menu rows, the last of them, at position 6, the ad row.
        assertEquals(7, categories.adapter!!.itemCount)
        layOut(categories)
        assertEquals("Señales antiguas", categories.findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<TextView>(R.id.title).text.toString())
        // the native ad fails, so the row falls back to an AdMob banner
        val adRow = categories.findViewHolderForAdapterPosition(6)!!.itemView
        // Laid out again so the row reflects the fallback made once the native ad's posted error
        // has run.
        layOut(categories)
        assertEquals(View.GONE, adRow.findViewById<View>(R.id.nativeBannerAdContainer).visibility)
        val adMob = adRow.findViewById<RelativeLayout>(R.id.adMobView)
        assertEquals(View.VISIBLE, adMob.visibility)
        assertTrue(adMob.getChildAt(0) is AdView)
        // bound again, as scrolling back does, the row still holds one banner
        categories.adapter!!.bindViewHolder(categories.findViewHolderForAdapterPosition(6)!!, 6)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, adMob.childCount)

        // old signs open with the school signs after them
        categories.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val signsIntent = shadowOf(menu).nextStartedActivity
        // Position 2 is the old signs category, passed as the "old_signs" extra.
        assertEquals("old_signs", signsIntent.getStringExtra("category"))
        val signs = Robolectric.buildActivity(TrafficSignsActivity::class.java, signsIntent).setup().get()
        val grid = signs.findViewById<RecyclerView>(R.id.recyclerView)
        // That category shows 4 signs, two old designs and two school signs; names are compared as
        // a set so order does not matter.
        waitUntil("signs") { grid.adapter?.itemCount == 4 }
        layOut(grid)
        val names = (0 until 4).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() }
        assertEquals(setOf("Stop (old design)", "Railroad crossing (old design)", "School crossing", "School zone"), names.toSet())

        // the heart in the grid saves the favourite for this locale
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.favourite).performClick()
        // One tap on the first heart must leave exactly one Spanish favourite.
        waitUntil("grid favourite") { favourites("es").size == 1 }

        // a sign opens full size; its heart saves and the grid shows it
        layOut(grid)
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val fullIntent: Intent = shadowOf(signs).nextStartedActivity
        assertEquals(TrafficSignFullActivity::class.java.name, fullIntent.component!!.className)
        // The full view gets the grid position as "index" along with the sign itself.
        assertEquals(3, fullIntent.getIntExtra("index", -1))
        val sign = fullIntent.getParcelableExtra<TrafficSign>("sign")!!
        val full = Robolectric.buildActivity(TrafficSignFullActivity::class.java, fullIntent).setup().get()
        assertEquals(sign.detail, full.findViewById<TextView>(R.id.name).text.toString())
        full.findViewById<View>(R.id.favourite).performClick()
        // Read without waiting, so the full view's save has landed when its click returns; English
        // favourites stay empty.
        assertTrue(sign.id in favourites("es"))
        assertTrue(favourites("en").isEmpty())
        layOut(grid)
        // After another layout pass the grid's row 3 shows the red heart for the change made in
        // the full view.
        assertEquals(R.mipmap.ic_heart_red, heart(grid.findViewHolderForAdapterPosition(3)!!.itemView))
    }

    @Test
    fun broadcastOutsideTheListChangesNothing() {
        val signs = Robolectric.buildActivity(
            TrafficSignsActivity::class.java,
            Intent(context, TrafficSignsActivity::class.java).putExtra("category", "warning")
        ).setup().get()
        val grid = signs.findViewById<RecyclerView>(R.id.recyclerView)
        // The warning category holds 2 signs, positions 0 and 1.
        waitUntil("signs") { grid.adapter?.itemCount == 2 }
        // -1 and 2 lie just outside that range, one below and one above.
        for (index in listOf(-1, 2)) {
            context.sendBroadcast(Intent("FavChangeReceiver").putExtra("index", index).putExtra("fav", true))
        }
        layOut(grid)
        assertEquals(R.mipmap.ic_heart_black, heart(grid.findViewHolderForAdapterPosition(0)!!.itemView))
        assertEquals(R.mipmap.ic_heart_black, heart(grid.findViewHolderForAdapterPosition(1)!!.itemView))
    }
}
