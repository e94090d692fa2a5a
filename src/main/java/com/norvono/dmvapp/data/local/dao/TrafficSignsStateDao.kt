/*
 * Room access to per-sign favourite rows, looked up by sign id and locale; getById gives null for
 * a sign with no row yet.
 */
package com.norvono.dmvapp.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.norvono.dmvapp.model.TrafficSignState

@Dao
interface TrafficSignsStateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(obj: TrafficSignState): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(obj: TrafficSignState): Int

    @Query("SELECT * FROM TrafficSignState WHERE questionId = :id AND locale = :locale")
    suspend fun getById(id: Int, locale: String): TrafficSignState?
}
