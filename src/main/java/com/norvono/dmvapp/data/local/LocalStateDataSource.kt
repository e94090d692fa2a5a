/*
 * Keeps per-locale user state for questions and traffic signs in a Room database, and hands it to
 * callers as Flows. Reads pass straight through to the DAOs. Each set…Flow method wraps a matching
 * suspend upsert that first looks up the row by id and locale, then either inserts a new row or
 * changes one flag on the existing row. The companion object keeps a single shared instance per
 * process.
 */
package com.norvono.dmvapp.data.local

import android.content.Context

import androidx.room.Room

import com.norvono.dmvapp.model.ChangeState
import com.norvono.dmvapp.model.QuestionState
import com.norvono.dmvapp.model.Result
import com.norvono.dmvapp.model.TrafficSignState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Local datasource containing user - app state data.
 */

class LocalStateDataSource(
    context: Context
) {

    /**
     * Built once per instance under the database name "content-state-db". getInstance keeps a
     * single instance, so every caller shares this database.
     */
    var stateDB: AppStateDatabase = Room.databaseBuilder(
        context,
        AppStateDatabase::class.java, "content-state-db"
    ).build()

     /**
      * Returns the DAO's Flow unchanged, filtered by locale.
      */
     fun getAllQuestionsStateFlow(locale: String): Flow<List<QuestionState>> =
        stateDB.questionsStateDao().getAllFlow(locale)

    fun getAllPracticedQuestionsStateFlow(locale: String): Flow<List<QuestionState>> =
        stateDB.questionsStateDao().getPracticedFlow(locale)

    /**
     * The flow is cold, so nothing is written until it is collected, and each collection runs the
     * upsert again. It emits loading first, then one success or error.
     */
    fun setFavouriteFlow(locale: String, id: Int, favourite: Boolean): Flow<Result<ChangeState>> =
        flow {
            emit(Result.loading())
            val insertSuccess = upsertFavourite(locale, id, favourite)

            // Insert returns a row id and update returns an affected-row count, so any value of
            // zero or more counts as success. For example, an update of one row returns 1, and an
            // update that matched no row returns 0, which also passes.
            if (insertSuccess >= 0) {
                emit(Result.success(ChangeState(true)))
            } else {
                emit(Result.error("Error saving favorite"))
            }
        }

    /**
     * If no row exists for this id and locale, a new row is inserted with only the favourite flag
     * taken from the caller. Otherwise the fetched row is changed and written back, so its quiz
     * and practiced flags stay as they were.
     */
    suspend fun upsertFavourite(locale: String, id: Int, favourite: Boolean): Long {
        val questionsStateDao = stateDB.questionsStateDao()
        // try update
        val existingQuestionState = questionsStateDao.getById(id, locale)

        if (existingQuestionState == null) {
           return  questionsStateDao.insert(QuestionState(questionId = id, isFavorite = favourite, isQuiz = false, isPracticed = false, locale = locale))
        } else {
            existingQuestionState.isFavorite = favourite
            // The update count is an Int, so it is widened to Long to match the insert branch's
            // return type.
            return questionsStateDao.update(existingQuestionState).toLong()
        }
    }

    /**
     * Same contract as setFavouriteFlow, but it sets the quiz flag.
     */
    fun setQuizFlow(locale: String, id: Int, toggle: Boolean): Flow<Result<ChangeState>> =
        flow {
            emit(Result.loading())
            val insertSuccess = upsertQuiz(locale, id, toggle)

            if (insertSuccess >= 0) {
                emit(Result.success(ChangeState(true)))
            } else {
                emit(Result.error("Error saving favorite"))
            }
        }

    /**
     * Uses the same lookup-then-insert-or-update path as upsertFavourite. A new row gets only the
     * quiz flag from the caller, with favourite and practiced set to false.
     */
    suspend fun upsertQuiz(locale: String, id: Int, toggle: Boolean): Long {
        val questionsStateDao = stateDB.questionsStateDao()
        // try update
        val existingQuestionState = questionsStateDao.getById(id, locale)
        if (existingQuestionState == null) {
            return questionsStateDao.insert(QuestionState(questionId = id, isFavorite = false, isQuiz = toggle, isPracticed = false, locale = locale))
        } else {
            existingQuestionState.isQuiz = toggle
            return questionsStateDao.update(existingQuestionState).toLong()
        }
    }

    /**
     * Same contract as setFavouriteFlow, but it sets the practiced flag.
     */
    fun setPracticeFlow(locale: String, id: Int, practiced: Boolean): Flow<Result<ChangeState>> =
        flow {
            emit(Result.loading())
            val insertSuccess = upsertPractice(locale, id, practiced)

            if (insertSuccess >= 0) {
                emit(Result.success(ChangeState(true)))
            } else {
                emit(Result.error("Error saving favorite"))
            }
        }

    /**
     * Same path again. A new row gets only the practiced flag from the caller.
     */
    suspend fun upsertPractice(locale: String, id: Int, practiced: Boolean): Long {
        val questionsStateDao = stateDB.questionsStateDao()
        // try update
        val existingQuestionState = questionsStateDao.getById(id, locale)
        if (existingQuestionState == null) {
            return questionsStateDao.insert(QuestionState(questionId = id, isFavorite = false, isQuiz = false, isPracticed = practiced, locale = locale))
        } else {
            existingQuestionState.isPracticed = practiced
            return questionsStateDao.update(existingQuestionState).toLong()
        }
    }

    fun setFavouriteSignFlow(locale: String, id: Int, favourite: Boolean): Flow<Result<ChangeState>> =
        flow {
            emit(Result.loading())
            val insertSuccess = upsertFavouriteSign(locale, id, favourite)

            if (insertSuccess >= 0) {
                emit(Result.success(ChangeState(true)))
            } else {
                emit(Result.error("Error saving favorite"))
            }
        }

    /**
     * Works on the traffic-sign DAO. A new row is built positionally from null, the id, the flag
     * and the locale.
     */
    suspend fun upsertFavouriteSign(locale: String, id: Int, favourite: Boolean): Long {
        val trafficSignsStateDao = stateDB.trafficSignsStateDao()
        // try update
        val existingTrafficSignState = trafficSignsStateDao.getById(id, locale)

        if (existingTrafficSignState == null) {
            return trafficSignsStateDao.insert(TrafficSignState(null, id, favourite, locale))
        } else {
            existingTrafficSignState.isFavorite = favourite
            return trafficSignsStateDao.update(existingTrafficSignState).toLong()
        }
    }

    companion object {
        /**
         * Volatile makes a write to INSTANCE from one thread visible to the unsynchronized read in
         * other threads.
         */
        @Volatile
        private var INSTANCE: LocalStateDataSource? = null

        /**
         * Uses double-checked locking. The second null check inside synchronized stops two racing
         * threads from each building an instance. The context is used only on the first call and
         * ignored on later ones.
         */
        fun getInstance(context: Context): LocalStateDataSource =
            INSTANCE
                ?: synchronized(this) {
                    INSTANCE
                        ?: LocalStateDataSource(context).also { INSTANCE = it }
                }
    }
}
