/*
 * Shows the user's saved favourites of two kinds: practice questions as a text list and traffic
 * signs as a three-column grid with native ads mixed in. onCreate loads both lists once for the
 * current locale. It then shows either a chooser, when both lists have items, or the only
 * non-empty list. The chooser buttons and back press switch between chooser and list, with
 * showingFavs tracking which one is open. A receiver, registered in onCreate and unregistered in
 * onDestroy, updates one sign's favourite flag by position and refreshes the grid.
 */
package com.norvono.dmvapp.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View

import com.norvono.dmvapp.R
import com.norvono.dmvapp.adapter.ImageQuestionAdapter
import com.norvono.dmvapp.adapter.TextQuestionAdapter
import com.norvono.dmvapp.database.DatabaseHelper
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.model.TrafficSign
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.MyAdLoader
import com.norvono.dmvapp.util.PreferenceUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_favourite.*

class FavouriteActivity : BaseActivity() {

    private val TAG = FavouriteActivity::class.java.simpleName
    private val list = ArrayList<PracticeQuestion>()
    private val listSigns = ArrayList<Any>()
    private var imageQuestionAdapter: ImageQuestionAdapter ?= null
    // True while a list rather than the chooser is on screen; onBackPressed reads it to decide
    // whether back returns to the chooser.
    private var showingFavs = false
    // Passed to ImageQuestionAdapter so the grid knows listSigns may hold ad objects as well as
    // TrafficSign items.
    private var hasAds = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite)
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.favourites)
        recyclerView.visibility = View.VISIBLE
        fetchFavouriteQuestion()


        registerReceiver(favChangeReceiver, IntentFilter("FavChangeReceiver"))
        FbLogger.logScreen(this, "Favourites screen")
        showAd()
    }

    // Shows the shared interstitial only if it has finished loading; otherwise it requests a load
    // and shows nothing this time.
    private fun showAd(){
        if(MyAdLoader.mInterstitialAd != null && MyAdLoader.mInterstitialAd!!.isLoaded) {
            MyAdLoader.mInterstitialAd!!.show()

        }else
            MyAdLoader.loadInterstitialAdd(this)
    }

    private fun fetchFavouriteQuestion(){
        val databaseHelper = DatabaseHelper(this)

        // Questions come from the English or the Spanish table by locale, while signs use the same
        // source in both branches.
        if (PreferenceUtil.getLocale(this) == PreferenceUtil.LOCALE_EN) {
            list.addAll( databaseHelper.favsEN)
            listSigns.addAll( databaseHelper.favouritSigns)

            var signIndex = 0
            val maxIndex = MainActivity.mNativeAds.size
            if(MainActivity.mNativeAds.size > 0 && listSigns.size > 6) {
                // Ads are added only when at least one is loaded and there are seven or more
                // signs.
                hasAds = true
                // an ad goes into every 7th slot; the size grows as ads are inserted
                var i = 6
                while (i < listSigns.size) {
                    // signIndex % maxIndex cycles through the loaded ads. With 14 signs and 2 ads,
                    // ad 0 goes in at 6 (size 15), ad 1 at 13 (size 16), and the loop stops at 20.
                    listSigns.add(i, MainActivity.mNativeAds[signIndex % maxIndex])
                    i += 7
                    signIndex += 1
                }
            }
        } else {
            list.addAll(databaseHelper.favsES)
            listSigns.addAll( databaseHelper.favouritSigns)

            var signIndex = 0
            val maxIndex = MainActivity.mNativeAds.size
            if(MainActivity.mNativeAds.size > 0 && listSigns.size > 6) {
                hasAds = true
                var i = 6
                while (i < listSigns.size) {
                    listSigns.add(i, MainActivity.mNativeAds[signIndex % maxIndex])
                    i += 7
                    signIndex += 1
                }
            }
        }

        when {
            // Order matters: the chooser wins when both lists have items. If both are empty no
            // branch runs, so hideFlower is not called.
            list.size > 0 && listSigns.size > 0 -> {
                showChooser()
                hideFlower()
            }
            list.size > 0 -> {
                showTextFavs()
                hideFlower()
            }
            listSigns.size > 0 -> {
                showSignFavs()
                hideFlower()
            }
        }

        questions.setOnClickListener {
            showTextFavs()
        }
        signs.setOnClickListener {
            showSignFavs()
        }
    }

    private fun hideFlower(){
        flower.visibility = View.GONE
        text.visibility = View.GONE
    }

    private fun showChooser(){
        chooser.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        hideFlower()

    }

    private fun showTextFavs(){
        recyclerView.visibility= View.VISIBLE
        showingFavs = true
        // A new adapter is built on every switch, so the list always shows the current contents of
        // list.
        val adapter = TextQuestionAdapter(this, list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        hideChooser()
    }

    private fun showSignFavs(){
        recyclerView.visibility= View.VISIBLE
        showingFavs = true
        imageQuestionAdapter = ImageQuestionAdapter(this, listSigns, hasAds)
        // The sign grid uses three columns, and its adapter is kept in a field so the receiver can
        // refresh it.
        recyclerView.layoutManager = GridLayoutManager(this,3)
        recyclerView.adapter = imageQuestionAdapter
        hideChooser()
    }

    private fun hideChooser(){
        chooser.visibility = View.GONE
    }

    override fun onBackPressed() {
        // While a list is open, back returns to the chooser instead of closing the screen, if
        // there are both kinds to choose from.
        if(showingFavs && list.size > 0 && listSigns.size > 0){
            showingFavs = false
            showChooser()
        }
        else
            super.onBackPressed()
    }

    val favChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i(TAG, "Receiving broadcast")
            // The index is a position in listSigns, which includes the inserted ads, so it must
            // point at a TrafficSign entry. The value -1 means the extra was missing.
            val index = intent!!.getIntExtra("index",-1)
            val fav = intent.getBooleanExtra("fav", false)
            if(index != -1 && index < listSigns.size){
                (listSigns[index] as TrafficSign).isFavourite = fav
            }
            imageQuestionAdapter!!.notifyDataSetChanged()

        }
    }

    override fun onDestroy() {
        // This pairs with the registerReceiver call in onCreate, so the receiver is not left
        // registered after the activity is destroyed.
        unregisterReceiver(favChangeReceiver)
        super.onDestroy()
    }
}
