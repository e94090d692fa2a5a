/*
 * Tests the favourites screen. With nothing saved it shows the empty-state view and hides the
 * chooser. With a question and a sign saved, the chooser opens either a text list or an image
 * list. Unfavouriting from a list clears the stored flag, and back returns to the chooser.
 * Favourites load off the main thread, so tests wait on LiveData or view state before checking.
 */
package com.norvono.dmvapp.ui.favorite

import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.await
import com.norvono.dmvapp.data.local.LocalQuestionsDataSource
import com.norvono.dmvapp.layOut
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.ui.traffic_signs.ImageQuestionAdapter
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

@RunWith(RobolectricTestRunner::class)
class FavouriteActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use looks the singleton up after resetSingletons has run, not once when
     * the test object is built.
     */
    private val source get() = LocalQuestionsDataSource.getInstance(context)

    @Before
    fun setUp() = resetSingletons()

    private fun open() = Robolectric.buildActivity(FavouriteActivity::class.java, FavouriteActivity.startIntent(context, false))
        .setup().get()

    @Test
    fun emptyStateWithNoFavourites() {
        val activity = open()
        val favourites = await(ViewModelProviders.of(activity).get(FavoriteViewModel::class.java).observeFavorites())
        assertTrue(favourites.list.isEmpty() && favourites.listSigns.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flower).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chooser).visibility)
    }

    @Test
    fun chooserOpensEitherListAndUnfavouritingRemoves() {
        runBlocking {
            source.setFavourite("en", 3, true)
            source.setFavouriteSign("en", source.getAllSigns("guide", "en")[0].id, true)
        }
        var activity = open()
        val chooser = activity.findViewById<View>(R.id.chooser)
        // Favourites load off the main thread, so wait for the chooser to appear rather than check
        // at once.
        waitUntil("chooser") { chooser.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flower).visibility)

        activity.findViewById<View>(R.id.questions).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The question list uses the question bank's text adapter, named through the alias at the
        // end of the file.
        assertTrue(list.adapter is TextQuestionAdapterType)
        assertEquals(1, list.adapter!!.itemCount)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.favorite).performClick()
        // The unfavourite write is done off the main thread, so poll the data source until it is
        // empty.
        waitUntil("unfavourite") { runBlocking { source.getFavouriteQuestions("en").isEmpty() } }

        // Back inside a list returns to the chooser rather than closing.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, chooser.visibility)
        activity.findViewById<View>(R.id.signs).performClick()
        assertTrue(list.adapter is ImageQuestionAdapter)
        assertEquals(1, list.adapter!!.itemCount)

        // reopened, only the sign is left, and it shows at once
        activity = open()
        val reopened = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("signs only") { reopened.adapter is ImageQuestionAdapter }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.chooser).visibility)
    }
}

/**
 * Alias for the question bank's TextQuestionAdapter, used in the adapter type check above.
 */
private typealias TextQuestionAdapterType = com.norvono.dmvapp.ui.question_bank.TextQuestionAdapter
