/*
 * A Room DAO for the per-question state rows, each filtered by locale. The Flow queries re-emit
 * whenever QuestionState changes, while the suspend queries read once.
 */
package com.norvono.dmvapp.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.norvono.dmvapp.model.QuestionState
import kotlinx.coroutines.flow.Flow

@Dao
interface QuestionsStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: QuestionState): Long

    /**
     * Matches the row by its primary key id, not by questionId.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(obj: QuestionState): Int

    @Query("SELECT * FROM QuestionState WHERE locale = :locale")
    suspend fun getAll(locale: String): List<QuestionState>

    @Query("SELECT * FROM QuestionState WHERE locale = :locale")
    fun getAllFlow(locale: String): Flow<List<QuestionState>>

    @Query("SELECT * FROM QuestionState WHERE locale = :locale AND isPracticed = 1")
    fun getPracticedFlow(locale: String): Flow<List<QuestionState>>

    @Query("SELECT * FROM QuestionState WHERE questionId = :id AND locale = :locale")
    suspend fun getById(id: Int, locale: String): QuestionState?
}
