/*
 * A process-wide singleton that reads question content with raw SQL from DatabaseHelper and merges
 * it with the Room state rows of LocalStateDataSource. The list getters all start from
 * getAllQuestions and filter the merged list, while the setters write state through stateLock.
 * Signs get their favourite flag from one DAO lookup each.
 */
package com.norvono.dmvapp.data.local

import android.content.Context
import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.domain.usecases.MergeQuestionStateUseCase
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.QuestionENLocal
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.Consts
import com.norvono.dmvapp.util.PreferenceUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Local datasource of the content (questions and signs of DatabaseHelper) with the user's state
 * of LocalStateDataSource merged in, so every screen sees one favourite, quiz and practiced flag
 * per locale.
 */
class LocalQuestionsDataSource(context: Context) {

    private val databaseHelper = DatabaseHelper(context.applicationContext)
    private val stateDataSource = LocalStateDataSource.getInstance(context.applicationContext)
    private val mergeQuestionState = MergeQuestionStateUseCase()
    /** Each upsert reads a question's row and writes it back whole, so two at once would lose one. */
    private val stateLock = Mutex()

    /** Both languages share one row shape, so the Spanish rows are read as QuestionENLocal too. */
    private fun readQuestions(locale: String): List<QuestionENLocal> {
        // Any locale other than LOCALE_EN reads the Spanish table.
        val table = if (locale == PreferenceUtil.LOCALE_EN) databaseHelper.TABLE_NAME_EN else databaseHelper.TABLE_NAME_ES
        val list = ArrayList<QuestionENLocal>()
        databaseHelper.readableDatabase.rawQuery("SELECT * FROM $table", null).use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by position 0 to 9, so the table's column order must match the
                // constructor's parameter order.
                list.add(
                    QuestionENLocal(
                        cursor.getInt(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9)
                    )
                )
            }
        }
        return list
    }

    /**
     * first() takes the current state snapshot rather than subscribing, and every call re-reads
     * the whole content table.
     */
    suspend fun getAllQuestions(locale: String): List<PracticeQuestion> =
        mergeQuestionState(readQuestions(locale), stateDataSource.getAllQuestionsStateFlow(locale).first())

    /** count distinct questions in a random order; all of them when there are fewer. */
    suspend fun getPracticeSet(locale: String, count: Int): List<PracticeQuestion> =
        getAllQuestions(locale).shuffled().take(count)

    /**
     * Only questions whose merged state has the quiz flag set.
     */
    suspend fun getQuizList(locale: String): List<PracticeQuestion> =
        getAllQuestions(locale).filter { it.isQuiz }

    suspend fun getFavouriteQuestions(locale: String): List<PracticeQuestion> =
        getAllQuestions(locale).filter { it.isFavourite }

    suspend fun setQuiz(locale: String, id: Int, quiz: Boolean) =
        stateLock.withLock { stateDataSource.upsertQuiz(locale, id, quiz) }

    suspend fun setPractice(locale: String, id: Int, practiced: Boolean) =
        stateLock.withLock { stateDataSource.upsertPractice(locale, id, practiced) }

    suspend fun setFavourite(locale: String, id: Int, favourite: Boolean) =
        stateLock.withLock { stateDataSource.upsertFavourite(locale, id, favourite) }

    suspend fun getAllSigns(category: String, locale: String): List<TrafficSign> {
        val dao = stateDataSource.stateDB.trafficSignsStateDao()
        // One DAO query per sign; a sign with no state row counts as not favourite.
        return databaseHelper.getAllSigns(category).onEach {
            it.favourite = dao.getById(it.id, locale)?.isFavorite ?: false
        }
    }

    /**
     * Case-insensitive substring match on detail: "stop" matches "Stop sign ahead".
     */
    suspend fun getAllSignsByText(locale: String, category: String, text: String): List<TrafficSign> =
        getAllSigns(category, locale).filter { it.detail.contains(text, ignoreCase = true) }

    /**
     * The sign categories plus "school", one full category read each, keeping only favourites.
     */
    suspend fun getFavouriteSigns(locale: String): List<TrafficSign> =
        (Consts.trafficCategory + "school").flatMap { getAllSigns(it, locale) }.filter { it.favourite }

    /**
     * Unlike the question setters, this one does not take stateLock.
     */
    suspend fun setFavouriteSign(locale: String, id: Int, favourite: Boolean) =
        stateDataSource.upsertFavouriteSign(locale, id, favourite)

    companion object {
        @Volatile
        private var INSTANCE: LocalQuestionsDataSource? = null

        // The application context is used inside, so an activity passed here is not retained; the
        // second check under the lock keeps racing callers to one instance.
        fun getInstance(context: Context): LocalQuestionsDataSource =
            INSTANCE
                ?: synchronized(this) {
                    INSTANCE
                        ?: LocalQuestionsDataSource(context).also { INSTANCE = it }
                }
    }
}
