/*
 * Checks the local question data source against a real database under Robolectric: what a fresh
 * install ships, how favourite, quiz and practice state is merged onto questions and signs for one
 * locale, how practice sets are sampled, and how state rows are upserted. Each test first clears
 * the singletons so that getInstance builds a data source on this test's own Application. State
 * written through the set methods is read back through the get methods, so each test covers both
 * the write path and the merge path.
 */
package com.norvono.dmvapp.data.local

import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.resetSingletons
import com.norvono.dmvapp.util.Consts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalQuestionsDataSourceTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var source: LocalQuestionsDataSource

    @Before
    fun setUp() {
        resetSingletons()
        // Must run after resetSingletons, so the instance is built on this test's Application and
        // database.
        source = LocalQuestionsDataSource.getInstance(context)
    }

    @Test
    fun freshInstallHoldsTheBundledContent() {
        // Reads the bundled tables directly, without the data source, so these counts show the
        // shipped content and not merged state.
        val db = DatabaseHelper(context)
        assertEquals(12, db.getAllEN().size)
        assertEquals(12, db.getAllES().size)
        assertTrue(db.getAllES().any { it.question.startsWith("¿") })
        // Every traffic category and "school" must have at least two signs; the category is the
        // assertion message, so a failure names the thin one.
        for (category in Consts.trafficCategory + "school") {
            assertTrue(category, db.getAllSigns(category).size >= 2)
        }
        // a three-option question keeps an empty fourth option
        assertTrue(db.getAllEN().any { it.options.size == 4 && it.options[3] == "" })
    }

    @Test
    fun questionStateComesBackMergedForItsLocaleOnly() = runBlocking {
        val first = source.getAllQuestions("en")[0]
        val second = source.getAllQuestions("en")[1]
        source.setFavourite("en", first.id, true)
        source.setQuiz("en", first.id, true)
        source.setPractice("en", second.id, true)

        // Reads again after the writes; associateBy keys the rows by id, so the checks don't
        // depend on list order.
        val en = source.getAllQuestions("en").associateBy { it.id }
        assertTrue(en.getValue(first.id).isFavourite)
        assertTrue(en.getValue(first.id).isQuiz)
        // Practice was set on the second question only, so the first must stay unpractised: the
        // flags belong to one question each.
        assertFalse(en.getValue(first.id).isPracticed)
        assertTrue(en.getValue(second.id).isPracticed)
        assertEquals(listOf(first.id), source.getQuizList("en").map { it.id })
        assertEquals(listOf(first.id), source.getFavouriteQuestions("en").map { it.id })

        // The writes were made for "en" only, so empty "es" lists show that state is keyed by
        // locale as well as id.
        assertTrue(source.getQuizList("es").isEmpty())
        assertTrue(source.getFavouriteQuestions("es").isEmpty())

        // Clearing quiz must leave the favourite flag as it was, since each flag is stored on its
        // own.
        source.setQuiz("en", first.id, false)
        assertTrue(source.getQuizList("en").isEmpty())
        assertTrue(source.getFavouriteQuestions("en").isNotEmpty())
    }

    @Test
    fun signFavouriteComesBackForItsLocaleOnly() = runBlocking {
        val sign = source.getAllSigns("warning", "es")[0]
        source.setFavouriteSign("es", sign.id, true)

        assertTrue(source.getAllSigns("warning", "es").first { it.id == sign.id }.favourite)
        // Same sign id in the other locale: the favourite must not carry over.
        assertFalse(source.getAllSigns("warning", "en").first { it.id == sign.id }.favourite)
        assertEquals(listOf(sign.id), source.getFavouriteSigns("es").map { it.id })
        assertTrue(source.getFavouriteSigns("en").isEmpty())
    }

    @Test
    fun practiceSetHasCountDistinctQuestionsOrAllOfThem() = runBlocking {
        val five = source.getPracticeSet("en", 5)
        assertEquals(5, five.size)
        // Five ids that are five distinct values mean the sample has no repeats.
        assertEquals(5, five.map { it.id }.toSet().size)
        // Asking 30 from the 12 Spanish questions gives all 12 at most once each, neither failing
        // nor repeating.
        assertEquals(12, source.getPracticeSet("es", 30).map { it.id }.toSet().size)
    }

    @Test
    fun upsertOfAnExistingStateUpdatesItsRow() = runBlocking {
        val state = LocalStateDataSource.getInstance(context)
        state.upsertFavourite("en", 3, true)
        state.upsertQuiz("en", 3, true)
        state.upsertPractice("en", 3, true)
        state.upsertFavouriteSign("en", 4, true)
        // Setting and then clearing the sign favourite checks that the second upsert changes the
        // existing row.
        state.upsertFavouriteSign("en", 4, false)

        val rows = state.getAllQuestionsStateFlow("en").first()
        // Three upserts on question 3 must leave a single row with all three flags set.
        assertEquals(1, rows.size)
        assertTrue(rows[0].isFavorite && rows[0].isQuiz && rows[0].isPracticed)
        assertEquals(1, state.getAllPracticedQuestionsStateFlow("en").first().size)
        assertFalse(state.stateDB.trafficSignsStateDao().getById(4, "en")!!.isFavorite)
    }
}
