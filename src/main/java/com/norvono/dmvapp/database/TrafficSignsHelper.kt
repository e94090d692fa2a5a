package com.norvono.dmvapp.database

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.norvono.dmvapp.model.TrafficSign

/**
 * CRUD  Operations on traffic_signs table
 */
class TrafficSignsHelper {
    private val TAG = TrafficSignsHelper::class.java.simpleName
    val KEY_ID = "id"
    val KEY_IMAGE = "image"
    val KEY_DETAILS = "details"
    val KEY_CATEGORY = "category"
    val KEY_FAVOURITE = "favourite"

    /**
     * Column order fixes the positions that getAll and getFavs read: 0 id, 1 image, 2 details, 3
     * category, 4 favourite.
     */
    val columns =
        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_IMAGE + " TEXT, " + KEY_DETAILS + " TEXT" +
                ", " + KEY_CATEGORY + " TEXT" +
                ", " + KEY_FAVOURITE + " TEXT"

    /**
     * Inserting traffic_signs into database
     * @param db SQLiteDatabase
     * @param table database table in which traffic sign to be inserted
     * @param list list of trafficSigns to be inserted
     */
    fun insertAll(db: SQLiteDatabase, table: String, list: List<TrafficSign>) {
        // One transaction wraps every insert. Rows are committed only if setTransactionSuccessful
        // is reached before endTransaction.
        db.beginTransaction()
        val stmt = db.compileStatement(
            "INSERT INTO " + table + " (" + KEY_IMAGE
                    + ", " + KEY_DETAILS + ", " + KEY_CATEGORY + ", " + KEY_FAVOURITE + " ) " +
                    "VALUES (?, ?, ?, ?)"
        )

        for (i in list.indices) {
            val sign = list[i]
            // The concatenation makes a null image the text "null".
            stmt.bindString(1, "" + sign.image)
            stmt.bindString(2, sign.detail)
            stmt.bindString(3, sign.category)
            // Favourite is written as "true" or "false". getFavs selects on the exact text "true".
            stmt.bindString(4, sign.favourite.toString())
            stmt.executeInsert()
            // Clearing the bindings keeps each row from inheriting the previous row's values.
            stmt.clearBindings()
        }
        stmt.close()
        db.setTransactionSuccessful()
        db.endTransaction()
    }

    /**
     * Delete all rows of given table
     * @param db SQLiteDatabase
     * @param tableName table to be deleted
     */
    fun deleteAll(db: SQLiteDatabase, tableName: String) {
        db.execSQL("DELETE FROM $tableName")
    }

    /**
     * Retrieving all traffic signs from table of given category
     * @param db SQLiteDatabase
     * @param tableName table from which trafficSigns will be retrieved
     * @param signCategory category of traffic sign to retrieved
     */
    fun getAll(db: SQLiteDatabase, tableName: String, signCategory: String): MutableList<TrafficSign> {
        val list = ArrayList<TrafficSign>()

        // Select All Query
        val selectQuery = "SELECT * FROM $tableName WHERE $KEY_CATEGORY = ?"
        // The category is passed as a bound argument, so only exact matches are returned. An
        // unknown category gives an empty list.
        val cursor = db.rawQuery(selectQuery, arrayOf(signCategory))
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                var id = cursor.getInt(0)
                var image = cursor.getString(1)
                var details = cursor.getString(2)
                var category = cursor.getString(3)
                // toBoolean() gives true only for "true", ignoring case.
                var isFavourite = cursor.getString(4).toBoolean()
                val sign = TrafficSign(id, image, details, category)
                sign.favourite = isFavourite
                list.add(sign)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Returns no of traffic signs of given category
     * @param db database
     * @param tableName table from which count of traffic signs to be retrieved
     * @param category category of sign to be taken
     */
    fun getCount(db: SQLiteDatabase,tableName: String, category: String): Int {
        val totalCount = DatabaseUtils.queryNumEntries(db, tableName)
        // Counts only rows whose category equals the given one. This is the value returned.
        val categoryCount = DatabaseUtils.queryNumEntries(db, tableName, "$KEY_CATEGORY = ?", arrayOf(category))
        // The db passed in is closed here, so callers must not reuse it afterwards.
        db.close()
        return categoryCount.toInt()
    }


    /**
     * Retrieving all favourite traffic signs from table
     * @param db SQLiteDatabase
     * @param tableName table from which trafficSigns will be retrieved
     */
    fun getFavs(db: SQLiteDatabase, tableName: String): MutableList<TrafficSign> {
        val list = ArrayList<TrafficSign>()

        // Select favourites Query
        val selectQuery = "SELECT * FROM $tableName WHERE $KEY_FAVOURITE = ?"
        // Returns only rows whose favourite text is exactly "true".
        val cursor = db.rawQuery(selectQuery, arrayOf("true"))
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                var id = cursor.getInt(0)
                var image = cursor.getString(1)
                var details = cursor.getString(2)
                var category = cursor.getString(3)
                var isFavourite = cursor.getString(4).toBoolean()
                val sign = TrafficSign(id, image, details, category)
                sign.favourite = isFavourite
                list.add(sign)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * Mark sign for favourite
     * @param db database
     * @param tableName table to be updated
     * @param id traffic sign id to be marked
     * @param value is favourite true or false
     */

    fun setFavourite(db: SQLiteDatabase, id: Int, value: Boolean, tableName: String): Unit {
        val data = ContentValues().apply {
            put(KEY_FAVOURITE, value.toString())
        }
        val noRowsUpdated = db.update(
            tableName,
            data,
            "$KEY_ID=?",
            arrayOf(id.toString())
        )
        // A result of 0 means no sign has this id.
        if(noRowsUpdated>0)
            Log.i(TAG, "marked favourite to qId $id")
        else
            Log.i(TAG, "Failed to mark favourite to qId $id")
    }
}
