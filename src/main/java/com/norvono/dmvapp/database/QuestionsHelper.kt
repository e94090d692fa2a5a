/*
 * QuestionsHelper stores practice questions in an SQLite table whose name each caller supplies,
 * and reads them back. The columns string sets the table layout. insertAll writes rows in that
 * column order, and every reader maps cursor positions 0 to 10 back to a PracticeQuestion by the
 * same order, so the layout, the insert column list and the reader indexes must change together.
 * The favourite flag is stored as the text "true" or "false"; setFavourite writes it and getFavs
 * matches it. getCount closes the database it receives, so other work on that handle has to happen
 * first.
 */
package com.norvono.dmvapp.database

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.norvono.dmvapp.model.PracticeQuestion

class QuestionsHelper {

    val TAG = QuestionsHelper::class.java.simpleName
    val KEY_ID = "id"
    val KEY_QUESTION = "question"
    val KEY_ANSWER = "answer"
    val KEY_OPTION_A = "a"
    val KEY_OPTION_B = "b"
    val KEY_OPTION_C = "c"
    val KEY_OPTION_D = "d"
    val KEY_IMAGE = "image"
    val KEY_EXPLANATION = "exp"
    val KEY_CATEGORY = "category"
    val KEY_FAVOURITE = "favourite"

    /**
     * These are column definitions for a CREATE TABLE body. SQLite assigns id, which is why
     * insertAll leaves it out.
     */
    val columns = KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_QUESTION + " TEXT, " + KEY_ANSWER + " INTEGER" +
        ", " + KEY_OPTION_A + " TEXT, " + KEY_OPTION_B + " TEXT, " + KEY_OPTION_C + " TEXT" + ", " + KEY_OPTION_D + " TEXT" +
        ", " + KEY_IMAGE + " TEXT, " + KEY_EXPLANATION + " TEXT, " + KEY_CATEGORY + " TEXT, " + KEY_FAVOURITE + " TEXT"

    /**
     * All rows are inserted inside one transaction through a single compiled statement that is
     * rebound for each question. Every question needs at least four options, because options[0] to
     * options[3] are read directly.
     */
    fun insertAll(db: SQLiteDatabase, table: String, list: List<PracticeQuestion>) {
        db.beginTransaction()
        val stmt = db.compileStatement(
            "INSERT INTO " + table +
                " (" + KEY_QUESTION + ", " + KEY_ANSWER + ", " +
                KEY_OPTION_A + ", " + KEY_OPTION_B + ", " + KEY_OPTION_C + ", " + KEY_OPTION_D + ", " +
                KEY_IMAGE + ", " + KEY_EXPLANATION + ", " + KEY_CATEGORY + ", " + KEY_FAVOURITE + " ) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
        )

        for (i in list.indices) {
            val question = list[i]
            // Concatenating with "" always yields a String, so a null question is stored as the
            // text "null" rather than as SQL NULL.
            stmt.bindString(1, "" + question.question)
            stmt.bindLong(2, question.answer.toLong())
            stmt.bindString(3, question.options[0])
            stmt.bindString(4, question.options[1])
            stmt.bindString(5, question.options[2])
            stmt.bindString(6, question.options[3])
            stmt.bindString(7, question.image.toString())
            stmt.bindString(8, question.explanation.toString())
            stmt.bindString(9, question.category.toString())
            // The flag is bound as the text "true" or "false", the exact value getFavs later
            // filters on.
            stmt.bindString(10, question.isFavourite.toString())
            stmt.executeInsert()
            // Clearing the bindings stops one row's values from carrying into the next execution
            // of the reused statement.
            stmt.clearBindings()
        }
        stmt.close()
        db.setTransactionSuccessful()
        db.endTransaction()
    }
    /**
     * This removes every row but keeps the table. Because id is AUTOINCREMENT, SQLite does not
     * reuse old ids for rows inserted later.
     */
    fun deleteAll(db: SQLiteDatabase, tableName: String) {
        db.execSQL("DELETE FROM $tableName")
    }

    fun getAll(db: SQLiteDatabase, tableName: String): MutableList<PracticeQuestion> {
        val list = ArrayList<PracticeQuestion>()

        // Select All Query
        val selectQuery = "SELECT * FROM $tableName"
        val cursor = db.rawQuery(selectQuery, null)
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The index positions rely on SELECT * returning columns in the order the columns
                // string created them: id 0, question 1, answer 2, options 3 to 6, image 7,
                // explanation 8, category 9, favourite 10.
                var id = cursor.getInt(0)
                var question = cursor.getString(1)
                var answer: Int = cursor.getInt(2)
                var optionA = cursor.getString(3)
                var optionB = cursor.getString(4)
                var optionC = cursor.getString(5)
                var optionD = cursor.getString(6)
                var image = cursor.getString(7)
                var explanation = cursor.getString(8)
                var category = cursor.getString(9)
                // toBoolean yields true only for the text "true", ignoring case. Any other stored
                // value reads as false.
                var isFavourite = cursor.getString(10).toBoolean()
                val options: Array<String> = arrayOf(optionA, optionB, optionC, optionD)
                // The object is built from seven values, and the favourite flag is applied
                // afterwards.
                val practiceQuestion = PracticeQuestion(id, question, answer, options, image, explanation, category)
                practiceQuestion.isFavourite = isFavourite
                list.add(practiceQuestion)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    fun getPracticeSet(db: SQLiteDatabase, tableName: String, count: Int): MutableList<PracticeQuestion> {
        val list = ArrayList<PracticeQuestion>()
        // The query returns up to count distinct rows in random order. For example, count 20 on a
        // 15-row table returns all 15 rows shuffled. A negative count means no limit in SQLite.
        val cursor : Cursor? = db.rawQuery("SELECT * FROM $tableName ORDER BY RANDOM() LIMIT $count", null)

        if(cursor!=null){
            if (cursor.moveToFirst()) {
                do {
                    var id = cursor.getInt(0)
                    var question = cursor.getString(1)
                    var answer: Int = cursor.getInt(2)
                    var optionA = cursor.getString(3)
                    var optionB = cursor.getString(4)
                    var optionC = cursor.getString(5)
                    var optionD = cursor.getString(6)
                    var image = cursor.getString(7)
                    var explanation = cursor.getString(8)
                    var category = cursor.getString(9)
                    var isFavourite = cursor.getString(10).toBoolean()
                    val options: Array<String> = arrayOf(optionA, optionB, optionC, optionD)
                    val practiceQuestion = PracticeQuestion(id, question, answer, options, image, explanation, category)
                    practiceQuestion.isFavourite = isFavourite
                    list.add(practiceQuestion)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }else{
            // If the cursor is null, an empty list is returned and the event is only logged.
            Log.i("DatabaseHelper", "Cursor is null ")
        }
        return list
    }

    fun getCount(db: SQLiteDatabase,tableName: String): Int {
        // The count covers every row of the table. The database is then closed, so the caller's
        // handle can no longer be used.
        val count = DatabaseUtils.queryNumEntries(db, tableName)
        db.close()
        return count.toInt()
    }

    fun getFavs(db: SQLiteDatabase, tableName: String): MutableList<PracticeQuestion> {
        val list = ArrayList<PracticeQuestion>()
        // The comparison is an exact text match on "true", so only rows whose flag was written
        // through Boolean.toString are returned.
        val cursor : Cursor? = db.rawQuery("SELECT * FROM $tableName WHERE $KEY_FAVOURITE = ?", arrayOf("true"))

        if(cursor!=null){
            if (cursor.moveToFirst()) {
                do {
                    var id = cursor.getInt(0)
                    var question = cursor.getString(1)
                    var answer: Int = cursor.getInt(2)
                    var optionA = cursor.getString(3)
                    var optionB = cursor.getString(4)
                    var optionC = cursor.getString(5)
                    var optionD = cursor.getString(6)
                    var image = cursor.getString(7)
                    var explanation = cursor.getString(8)
                    var category = cursor.getString(9)
                    var isFavourite = cursor.getString(10).toBoolean()
                    val options: Array<String> = arrayOf(optionA, optionB, optionC, optionD)
                    val practiceQuestion = PracticeQuestion(id, question, answer, options, image, explanation, category)
                    practiceQuestion.isFavourite = isFavourite
                    list.add(practiceQuestion)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }else{
            Log.i("DatabaseHelper", "Cursor is null ")
        }
        return list
    }

    fun setFavourite(db: SQLiteDatabase, id: Int, value: Boolean, tableName: String): Unit {
        val cv = ContentValues().apply {
            put(KEY_FAVOURITE, value.toString())
        }
        // The update targets the single row with the matching id and returns how many rows
        // changed. An unknown id gives 0, which is only logged, and nothing is thrown.
        val noRowsUpdated = db.update(
            tableName,
            cv,
            "$KEY_ID=?",
            arrayOf(id.toString()))
        if(noRowsUpdated>0)
            Log.i(TAG, "marked favourite to qId $id")
        else
            Log.i(TAG, "Failed to mark favourite to qId $id")
    }
}
