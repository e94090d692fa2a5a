package com.norvono.dmvapp.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.norvono.dmvapp.data.local.dao.QuestionsStateDao
import com.norvono.dmvapp.data.local.dao.TrafficSignsStateDao
import com.norvono.dmvapp.model.QuestionState
import com.norvono.dmvapp.model.TrafficSignState

/**
 * The user's state per question and per sign. Room's generated code for it is checked in as
 * AppStateDatabase_Impl.
 */
@Database(entities = [QuestionState::class, TrafficSignState::class], version = 1, exportSchema = false)
abstract class AppStateDatabase : RoomDatabase() {
    abstract fun questionsStateDao(): QuestionsStateDao

    abstract fun trafficSignsStateDao(): TrafficSignsStateDao
}
