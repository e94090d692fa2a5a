/*
 * Owns the app's SQLite database: on first creation it builds four tables, two question tables
 * that share one column layout, one sign table and one exam table, then seeds the question and
 * sign tables from a bundled JSON asset. An upgrade drops all four tables and reruns creation, so
 * every version bump rebuilds and reseeds from the asset, and rows written at run time are lost.
 * The public methods pick a table name and a readable or writable handle and pass both to the
 * matching per-table helper, which holds the SQL.
 */
package com.norvono.dmvapp.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.Consts
import org.json.JSONArray
import org.json.JSONObject

class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context, Consts.DATABASE_NAME, null, Consts.DATABASE_VERSION) {

    private val TAG = DatabaseHelper::class.java.simpleName

    /**
     * These names are passed into every helper call; the EN and ES tables are created from the
     * same questionsHelper column list, so both always have the same schema.
     */
    val TABLE_NAME_EN = "question_en"
    val TABLE_NAME_ES = "question_es"
    val TABLE_TRAFFIC_SIGN = "traffic_sign"
    val TABLE_EXAM = "exam"

    private val questionsHelper = QuestionsHelper()
    private val trafficSignsHelper = TrafficSignsHelper()
    private val examHelper = ExamHelper()

    /**
     * Read only from fillContent, so only when the tables are first created or rebuilt by an
     * upgrade.
     */
    private val CONTENT_FILE = "content.json"

    //this function create table first time
    override fun onCreate(db: SQLiteDatabase?) {
        // Each table's columns come from its helper, so schema changes belong there; plain CREATE
        // TABLE fails if the table exists, which is why onUpgrade drops every table first.
        val CREATE_TABLE = "CREATE TABLE $TABLE_NAME_EN" +
                " ( ${questionsHelper.columns} )"
        db!!.execSQL(CREATE_TABLE)
        Log.i(TAG, "Table EN created successfully!!")

        db.execSQL("CREATE TABLE $TABLE_NAME_ES ( ${questionsHelper.columns} )")
        Log.i(TAG, "Table ES created successfully!!")

        db.execSQL(
            "CREATE TABLE $TABLE_TRAFFIC_SIGN ( ${trafficSignsHelper.columns} )"
        )
        Log.i(TAG, "Table Traffic Signs created successfully!!")

        db.execSQL(
            "CREATE TABLE $TABLE_EXAM ( ${examHelper.columns} )"
        )
        Log.i(TAG, "Table Exam created successfully!!")
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception while seeding rolls
        // back the tables made above as well.
        fillContent(db)
    }

    /**
     * Fills the question and sign tables from the bundled content file. The open database is
     * passed on, since writableDatabase may not be asked for while it is being created.
     */
    private fun fillContent(db: SQLiteDatabase) {
        // The whole asset is read into one string; a missing file, malformed JSON or a missing
        // "en", "es" or "signs" array throws here or below.
        val content = JSONObject(context.assets.open(CONTENT_FILE).bufferedReader().use { it.readText() })
        questionsHelper.insertAll(db, TABLE_NAME_EN, readQuestions(content.getJSONArray("en")))
        questionsHelper.insertAll(db, TABLE_NAME_ES, readQuestions(content.getJSONArray("es")))
        val signs = content.getJSONArray("signs")
        // Each sign needs image, detail and category, since getString throws on a missing key; no
        // id is given, so ids come from the table.
        trafficSignsHelper.insertAll(db, TABLE_TRAFFIC_SIGN, (0 until signs.length()).map {
            val sign = signs.getJSONObject(it)
            TrafficSign(image = sign.getString("image"), detail = sign.getString("detail"), category = sign.getString("category"))
        })
    }

    /** A three-option question gets "" as its fourth option; no image is "". */
    private fun readQuestions(array: JSONArray): List<PracticeQuestion> = (0 until array.length()).map {
        // question, answer and category are required; options are padded or cut to four, e.g.
        // ["A","B","C"] becomes ["A","B","C",""] and a fifth option is dropped.
        val item = array.getJSONObject(it)
        val options = item.getJSONArray("options")
        PracticeQuestion(
            0, item.getString("question"), item.getInt("answer"), Array(4) { i -> options.optString(i, "") },
            item.optString("image", ""), item.optString("exp", ""), item.getString("category")
        )
    }

    //called when the database needs to be upgraded(version incremented)
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // oldVersion and newVersion are not compared: any upgrade, e.g. 3 to 4, clears all four
        // tables and rebuilds them from the asset.
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_NAME_EN")
        Log.i(TAG, "Table EN deleted")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME_ES")
        Log.i(TAG, "Table ES deleted")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_TRAFFIC_SIGN")
        Log.i(TAG, "Table Traffic sign deleted")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_EXAM")
        Log.i(TAG, "Table Traffic sign deleted")
        onCreate(db)
    }


    //insert a list of questions in table
    fun insertAllEN(list: List<PracticeQuestion>) {
        // SQLiteOpenHelper caches the open database, so asking for writableDatabase on each call
        // does not reopen the file.
        questionsHelper.insertAll(this.writableDatabase, TABLE_NAME_EN, list)
    }

    fun insertAllES(list: List<PracticeQuestion>) {
        questionsHelper.insertAll(this.writableDatabase, TABLE_NAME_ES, list)
    }

    fun deleteAllEN() {
        questionsHelper.deleteAll(writableDatabase, TABLE_NAME_EN)
    }

    fun deleteAllES() {
        questionsHelper.deleteAll(writableDatabase, TABLE_NAME_ES)
    }

    fun getAllEN(): MutableList<PracticeQuestion> {
        return questionsHelper.getAll(readableDatabase, TABLE_NAME_EN)
    }

    fun getAllES(): MutableList<PracticeQuestion> {
        return questionsHelper.getAll(readableDatabase, TABLE_NAME_ES)
    }

    /**
     * count is passed straight to the helper, which decides how the set is chosen from the EN
     * table.
     */
    fun getPracticeSetEN(count: Int): MutableList<PracticeQuestion> {
        return questionsHelper.getPracticeSet(readableDatabase, TABLE_NAME_EN, count)
    }

    fun getPracticeSetES(count: Int): MutableList<PracticeQuestion> {
        return questionsHelper.getPracticeSet(readableDatabase, TABLE_NAME_ES, count)
    }

    fun getCountEN(): Int {
        return questionsHelper.getCount(readableDatabase, TABLE_NAME_EN)
    }

    fun getCountES(): Int {
        return questionsHelper.getCount(readableDatabase, TABLE_NAME_ES)
    }

    fun getFavsEN(): MutableList<PracticeQuestion> {
        return questionsHelper.getFavs(readableDatabase, TABLE_NAME_EN)
    }

    fun getFavsES(): MutableList<PracticeQuestion> {
        return questionsHelper.getFavs(readableDatabase, TABLE_NAME_ES)
    }

    /**
     * Unlike insertAll, setFavourite takes the table name last.
     */
    fun setFavouriteEN(id: Int, value: Boolean) {
        questionsHelper.setFavourite(writableDatabase, id, value, TABLE_NAME_EN)
    }

    fun setFavouriteES(id: Int, value: Boolean) {
        questionsHelper.setFavourite(readableDatabase, id, value, TABLE_NAME_ES)
    }

    fun insertAllSigns(list: List<TrafficSign>) {
        trafficSignsHelper.insertAll(writableDatabase, TABLE_TRAFFIC_SIGN, list)
    }

    fun deleteAllSigns() {
        trafficSignsHelper.deleteAll(writableDatabase, TABLE_TRAFFIC_SIGN)
    }

    fun getAllSigns(category: String): MutableList<TrafficSign> {
        return trafficSignsHelper.getAll(readableDatabase, TABLE_TRAFFIC_SIGN, category)
    }

    fun getCountSigns(category: String): Int {
        return trafficSignsHelper.getCount(readableDatabase, TABLE_TRAFFIC_SIGN, category)
    }

    fun setFavouriteSign(id: Int, value: Boolean) {
        trafficSignsHelper.setFavourite(writableDatabase, id, value, TABLE_TRAFFIC_SIGN)
    }

    fun getFavouriteSigns(): MutableList<TrafficSign> {
        return trafficSignsHelper.getFavs(readableDatabase, TABLE_TRAFFIC_SIGN)
    }

    /**
     * Each Triple is bound as total, correct count, then state, in that order, by
     * ExamHelper.insertAll.
     */
    fun insertAllExamType(list: List<Triple<Long, Long, String>>) {
        examHelper.insertAll(writableDatabase, TABLE_EXAM, list)
    }

    fun deleteAllExams() {
        examHelper.deleteAll(readableDatabase, TABLE_EXAM)
    }

    // exam row ids start at 1
    fun getExamDetails(indexFromZero: Int): Pair<Int, Int>? {
        // Converts a zero-based position to a row id, e.g. index 0 looks up id 1; returns null
        // when no row has that id. AUTOINCREMENT does not reuse ids after deleteAllExams, so new
        // rows then start above the highest id ever used.
        return examHelper.getCounts(readableDatabase, TABLE_EXAM, indexFromZero + 1)
    }
}
