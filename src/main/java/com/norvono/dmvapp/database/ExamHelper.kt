/*
 * Stores exam rows, each a total, a correct count and a state string, in a table whose schema it
 * defines, and reads one row back by id as a pair of counts. DatabaseHelper supplies the open
 * database and the table name on every call.
 */
package com.norvono.dmvapp.database

import android.database.sqlite.SQLiteDatabase

class ExamHelper {

    private val TAG = ExamHelper::class.java.simpleName

    /**
     * The stored column names are these string values, so raw SQL on this table must use image,
     * details and category.
     */
    val KEY_ID = "id"
    val KEY_TOTAL = "image"
    val KEY_CORRECT = "details"
    val KEY_STATE = "category"

    /**
     * Total and correct are TEXT columns, so SQLite stores the bound longs as text and getInt
     * converts them back when read.
     */
    val columns = "$KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "$KEY_TOTAL TEXT, $KEY_CORRECT TEXT, " +
            "$KEY_STATE TEXT"

    fun insertAll(db: SQLiteDatabase, table: String, list: List<Triple<Long, Long, String>>) {
        // One transaction around all inserts commits once instead of once per row.
        db.beginTransaction()
        val statement =
            db.compileStatement(
                "INSERT INTO $table " +
                        "($KEY_TOTAL, $KEY_CORRECT, $KEY_STATE" +
                        " ) VALUES (?, ?, ?)"
            )
        for (i in 0 until list.size) {
            val item = list[i]
            statement.bindLong(1, item.first)
            statement.bindLong(2, item.second)
            statement.bindString(3, item.third)
            statement.executeInsert()
            // Clearing bindings lets the one compiled statement be reused for the next row.
            statement.clearBindings()
        }
        statement.close()
        // setTransactionSuccessful must come before endTransaction, or every insert above is
        // rolled back.
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    fun deleteAll(db: SQLiteDatabase, tableName: String) {
        db.execSQL("DELETE FROM $tableName")
    }

    fun getCounts(db: SQLiteDatabase, tableName: String, id: Int): Pair<Int, Int>? {
        val cursor = db.rawQuery("SELECT * FROM $tableName" +
                " WHERE $KEY_ID = ?", arrayOf(id.toString()))
        if (cursor.moveToFirst()) {
            // Indexes follow the declared column order: id 0, total 1, correct 2.
            val total = cursor.getInt(1)
            val correct = cursor.getInt(2)
            cursor.close()
            return Pair(total, correct)
        }
        cursor.close()
        return null
    }
}
